// The library's example, sign-in part: one call of each job of AuthV4 and Auth, the game's part, with the player's
// part on the screens they open (AuthHost), each result printed.
package platform;

import android.app.Activity;
import com.galvivo.Auth;
import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;
import org.robolectric.shadows.ShadowDialog;

class AuthExample {

	static void print(String job, Object result) {
		System.out.println("[library] auth " + job + ": " + result);
	}

	static void run(Activity activity, PlatformServer server) throws Exception {
		AuthHost host = new AuthHost(server, activity);
		print("setup (permission notice, agreement)", host.setUpAuthV4());

		AuthHost.SignIn guest = host.signIn(AuthV4.ProviderType.GUEST);
		print("sign-in as a guest", guest.result + " " + guest.player);
		Object[] answer = new Object[2];
		AuthV4.INSTANCE.signOut(result -> answer[0] = result);
		host.until(() -> answer[0] != null);
		print("sign-out", answer[0]);
		AuthHost.SignIn twitter = host.signIn(AuthV4.ProviderType.TWITTER);
		print("sign-in with Twitter (gamer id page)", twitter.result + " " + twitter.player);
		com.galvivo.authv4.AuthV4Impl.INSTANCE.memoryReset();
		AuthHost.SignIn auto = host.signIn(AuthV4.ProviderType.AUTO);
		print("automatic sign-in", auto.result + " " + auto.player);

		AuthV4.INSTANCE.connect(AuthV4.ProviderType.APPLE, (result, conflict) -> answer[1] = result);
		host.until(() -> answer[1] != null);
		print("connect Apple", answer[1] + " " + AuthV4.INSTANCE.getPlayerInfo());
		AuthRoutes.Player other = host.routes.newPlayer();
		host.routes.bind(other, "weibo", "weibo-user");
		answer[1] = null;
		AuthV4.INSTANCE.connect(AuthV4.ProviderType.WEIBO, (result, conflict) -> answer[1] = result + " with " + conflict);
		host.until(() -> answer[1] != null);
		print("connect Weibo, another player's", answer[1]);
		answer[1] = null;
		AuthV4.INSTANCE.resolveConflict(result -> answer[1] = result);
		host.until(() -> answer[1] != null);
		print("resolve the conflict (keep this player)", answer[1]);
		answer[1] = null;
		AuthV4.INSTANCE.disconnect(AuthV4.ProviderType.APPLE, result -> answer[1] = result);
		host.until(() -> answer[1] != null);
		print("disconnect Apple", answer[1]);

		long playerId = AuthV4.INSTANCE.getPlayerInfo().getPlayerId();
		answer[1] = null;
		AuthV4.INSTANCE.showProfile(playerId, result -> answer[1] = result);
		closePage(host, "profile", () -> answer[1] != null);
		answer[1] = null;
		AuthV4.INSTANCE.showInquiry(result -> answer[1] = result);
		closePage(host, "inquiry", () -> answer[1] != null);
		answer[1] = null;
		AuthV4.INSTANCE.showMyInquiry(result -> answer[1] = result);
		closePage(host, "my inquiry", () -> answer[1] != null);
		answer[1] = null;
		AuthV4.INSTANCE.showChatbotInquiry("{}", result -> answer[1] = result);
		closePage(host, "chatbot inquiry", () -> answer[1] != null);
		answer[1] = null;
		AuthV4.INSTANCE.showTerms(result -> answer[1] = result);
		host.until(() -> ShadowDialog.getLatestDialog() instanceof com.galvivo.auth.TermsDialog);
		((com.galvivo.auth.TermsDialog) ShadowDialog.getLatestDialog()).getCloseButton().performClick();
		host.until(() -> answer[1] != null);
		print("terms", answer[1]);

		host.routes.maintenance.add(AuthRoutes.notice("Maintenance at 4 am", 3));
		answer[1] = null;
		AuthV4.INSTANCE.checkMaintenance(false, (result, list) -> answer[1] = result + " " + list);
		host.until(() -> answer[1] != null);
		print("maintenance notices", answer[1]);
		answer[1] = null;
		AuthV4.INSTANCE.checkBlacklist(false, (result, list) -> answer[1] = result + " " + list);
		host.until(() -> answer[1] != null);
		print("blacklist", answer[1]);

		// Device management: off on the server, then on with two devices of the player's.
		answer[1] = null;
		AuthV4.INSTANCE.showDeviceManagement(result -> answer[1] = result);
		host.until(() -> answer[1] != null);
		print("device management (off on the server)", answer[1]);
		host.routes.deviceManagement = true;
		Object[] flag = new Object[1];
		com.galvivo.Configuration.INSTANCE.getMetaData("device_mgt_flag", true, (result, value) -> flag[0] = value);
		host.until(() -> flag[0] != null);
		AuthRoutes.Player player = host.routes.players.get(AuthV4.INSTANCE.getPlayerInfo().getPlayerId());
		player.phone = "82 1012345678";
		player.devices.add(new org.json.JSONObject().put("seq", "1").put("device_key", com.galvivo.authv4.devicemanagement.DeviceManagement.INSTANCE.getKey())
				.put("device_name", "This phone").put("add_date", "2024-01-02 03:04:05"));
		player.devices.add(new org.json.JSONObject().put("seq", "2").put("device_key", "other").put("device_name", "Old tablet").put("add_date", "2023-01-02 03:04:05"));
		answer[1] = null;
		AuthV4.INSTANCE.showDeviceManagement(result -> answer[1] = result);
		android.view.View[] button = new android.view.View[1];
		host.until(() -> (button[0] = host.screen() == null ? null : find(host.screen().getWindow().getDecorView(), "Remove")) != null);
		print("device management shows", host.shown());
		AuthHost.press(button[0]);
		host.until(() -> player.devices.size() == 1);
		AuthHost.press(host.screen().findViewById(com.galvivo.ui.R.id.hive_device_management_button_close));
		host.until(() -> answer[1] != null);
		print("device management (the old tablet removed, closed)", answer[1] + " " + player.devices);

		AuthV4.INSTANCE.requestPermissionViewData((result, data) -> print("permission view data", result + " " + data));
		answer[1] = null;
		AuthV4.INSTANCE.showAdultConfirm(result -> answer[1] = result);
		host.until(() -> host.pageUrl() != null && ShadowDialog.getLatestDialog().isShowing());
		host.pageOpens("hive://adultconfirm?done=1");
		host.until(() -> answer[1] != null);
		print("adult confirm", answer[1]);

		// The v1 sign-in runs where AuthV4 doesn't: AuthV4's reset ends it.
		AuthV4.INSTANCE.reset();
		host.until(() -> !com.galvivo.authv4.AuthV4Impl.INSTANCE.isSetup());
		print("v1 initialize", host.initializeAuth());
		Object[] login = new Object[1];
		Auth.AuthLoginListener v1Login = new Auth.AuthLoginListener() {
			@Override
			public void onAuthLogin(ResultAPI result, Auth.LoginType type, Auth.Account current, Auth.Account used) {
				login[0] = result + " " + current;
			}
		};
		Auth.INSTANCE.login(Auth.LoginType.GUEST, v1Login);
		host.until(() -> login[0] != null);
		print("v1 guest login", login[0]);
		login[0] = null;
		Auth.INSTANCE.login(Auth.LoginType.ACCOUNT, v1Login);
		host.until(() -> {
			host.memberPage("1001");
			return login[0] != null;
		});
		print("v1 member login (the member's login page)", login[0]);
		login[0] = null;
		Auth.INSTANCE.logout(result -> login[0] = result);
		host.until(() -> {
			host.memberPage("1001");
			return login[0] != null;
		});
		print("v1 logout", login[0]);
		AuthHost.forgetFunnels();
	}

	private static android.view.View find(android.view.View view, String text) {
		if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void closePage(AuthHost host, String name, java.util.function.BooleanSupplier answered) throws InterruptedException {
		host.until(() -> host.pageUrl() != null && ShadowDialog.getLatestDialog().isShowing());
		String url = host.pageUrl();
		ShadowDialog.getLatestDialog().findViewById(com.galvivo.ui.R.id.hive_authv4_close_button).performClick();
		host.until(answered);
		print(name + " (" + url + ", closed)", "done");
	}
}
