// The library's example, game (issue 11): the GameV4 calls of the Google player, each printed. The host's part: the
// device has Play services; the game hands in the Google providers; the player signs in with Google (AuthHost) and
// closes Play Games' screen.
package platform;

import android.app.Activity;
import android.content.pm.PackageInfo;
import com.galvivo.AuthV4;
import com.galvivo.GameV4;
import com.galvivo.HiveActivity;
import com.galvivo.authv4.provider.AuthV4ProviderAdapter;
import com.galvivo.authv4.provider.AuthV4ProviderGoogle;
import com.galvivo.game.provider.GameV4ProviderAdapter;
import com.galvivo.game.provider.GameV4ProviderGoogle;
import java.util.function.Consumer;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

class GameExample {

	private static void print(String job, Object result) {
		System.out.println("[library] game " + job + ": " + result);
	}

	/** Runs [call] and prints its answer once it comes. */
	private static void job(AuthHost host, String name, Consumer<Consumer<Object>> call) throws Exception {
		Object[] answer = new Object[1];
		call.accept(result -> answer[0] = result);
		host.until(() -> answer[0] != null);
		print(name, answer[0]);
	}

	static void run(Activity activity, PlatformServer server) throws Exception {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		Shadows.shadowOf(activity.getPackageManager()).installPackage(playServices);
		AuthHost host = new AuthHost(server, activity);
		AuthV4ProviderAdapter.Companion.setExtAuthV4Provider(AuthV4.ProviderType.GOOGLE, AuthV4ProviderGoogle.INSTANCE);
		GameV4ProviderAdapter.Companion.setExtGameProvider(GameV4.ProviderType.GOOGLE, GameV4ProviderGoogle.INSTANCE);
		// The sign-in's example left the server managing devices: this game does not.
		host.routes.deviceManagement = false;
		host.setUpAuthV4();
		AuthHost.SignIn google = host.signIn(AuthV4.ProviderType.GOOGLE);
		print("sign-in with Google", google.result);

		GameV4 game = GameV4.INSTANCE;
		GameV4.ProviderType type = GameV4.ProviderType.GOOGLE;
		print("connected", game.isConnected(type));
		job(host, "player id (Google is not in the server's sign-in list)", out -> game.getPlayerId(type, (r, playerId, authCode) -> out.accept(r + " " + playerId)));
		job(host, "reveal achievement", out -> game.achievementsReveal(type, "secret_cave", out::accept));
		job(host, "unlock achievement", out -> game.achievementsUnlock(type, "first_win", out::accept));
		job(host, "increment achievement by 5", out -> game.achievementsIncrement(type, "collector", 5, out::accept));
		job(host, "submit score 1200", out -> game.leaderboardsSubmitScore(type, "power", 1200L, out::accept));
		job(host, "achievements screen closed", out -> {
			game.showAchievements(type, out::accept);
			ShadowActivity.IntentForResult screen = Shadows.shadowOf(activity).getNextStartedActivityForResult();
			print("achievements screen opened", screen.intent.getAction());
			HiveActivity.INSTANCE.onActivityResult(activity, screen.requestCode, Activity.RESULT_CANCELED, null);
		});
		job(host, "leaderboards screen closed", out -> {
			game.showLeaderboards(type, out::accept);
			ShadowActivity.IntentForResult screen = Shadows.shadowOf(activity).getNextStartedActivityForResult();
			print("leaderboards screen opened", screen.intent.getAction());
			HiveActivity.INSTANCE.onActivityResult(activity, screen.requestCode, Activity.RESULT_CANCELED, null);
		});
		job(host, "sign-out", out -> AuthV4.INSTANCE.signOut(out::accept));
		AuthV4ProviderAdapter.Companion.setExtAuthV4Provider(AuthV4.ProviderType.GOOGLE, null);
		GameV4ProviderAdapter.Companion.setExtGameProvider(GameV4.ProviderType.GOOGLE, null);
	}
}
