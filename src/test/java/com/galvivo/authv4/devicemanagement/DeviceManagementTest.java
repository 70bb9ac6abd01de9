package com.galvivo.authv4.devicemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;
import com.galvivo.ui.R;
import com.galvivo.ui.devicemanagement.A1_SubscriptionGuideUi;
import com.galvivo.ui.devicemanagement.C0_GuestErrorGuideUi;
import com.galvivo.ui.devicemanagement.C1_DeviceManagementInfoUi;
import com.galvivo.standalone.HiveLifecycle;
import kotlin.Unit;
import java.util.Objects;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import platform.AuthHost;
import platform.AuthRoutes;
import platform.PostedPages;

/** The app manages its players' devices: the sign-in checks the device, the device list manages them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PostedPages.class)
public class DeviceManagementTest {

	private AuthHost host;

	@Before
	public void setUp() throws Exception {
		host = new AuthHost();
		host.routes.deviceManagement = true;
		host.setUpAuthV4();
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	private View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void providerPlayersFirstSignInShowsTheSubscriptionGuide() throws Exception {
		ResultAPI[] signIn = new ResultAPI[1];
		AuthV4.INSTANCE.signIn(AuthV4.ProviderType.TWITTER, (result, player) -> signIn[0] = result);
		assertTrue(host.until(() -> {
			if (host.pageUrl() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()) host.pageOpens("hive://gamerid?player=");
			return host.screen() != null && host.screen().findViewById(com.galvivo.ui.R.id.hive_device_management_cancel_button) != null;
		}));
		AuthHost.press(host.screen().findViewById(com.galvivo.ui.R.id.hive_device_management_cancel_button));
		assertTrue(host.until(() -> signIn[0] != null));
		assertTrue(signIn[0].toString(), signIn[0].isSuccess());
	}

	/** The view [id] of the screen opened last, once it shows (the gamer id page answered on the way). */
	private View await(int id) throws InterruptedException {
		View[] view = new View[1];
		assertTrue(host.until(() -> {
			if (host.pageUrl() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()) host.pageOpens("hive://gamerid?player=");
			view[0] = host.screen() == null || host.screen().isFinishing() ? null : host.screen().findViewById(id);
			return view[0] != null && view[0].getVisibility() == View.VISIBLE;
		}));
		return view[0];
	}

	/** On the code's screen, the player types the code the server sent by SMS, and confirms it. */
	/** The signed-in guest's player, with this phone's number and this device registered. */
	private AuthRoutes.Player guestOnThisPhone() throws Exception {
		AuthHost.SignIn guest = host.signIn(AuthV4.ProviderType.GUEST);
		AuthRoutes.Player player = host.routes.players.get(guest.player.getPlayerId());
		player.phone = "82 1012345678";
		player.devices.add(new JSONObject().put("seq", "1").put("device_key", DeviceManagement.INSTANCE.getKey()).put("device_name", "This phone").put("add_date", "2024-01-02 03:04:05"));
		return player;
	}

	private void typeSmsCode() throws InterruptedException {
		View screen = await(R.id.hive_device_management_resend_button).getRootView();
		String code = host.routes.smsCodes.values().stream().filter(Objects::nonNull).findFirst().get();
		((TextView) screen.findViewById(R.id.hive_device_management_button_input)).setText(code);
		AuthHost.press(screen.findViewById(R.id.hive_device_management_active_button));
		assertTrue(host.until(() -> host.screen().getWindow().getDecorView() != screen));
	}

	@Test
	public void subscriptionVerifiesThePhoneBySmsAndRegistersThisDevice() throws Exception {
		ResultAPI[] signIn = new ResultAPI[1];
		AuthV4.INSTANCE.signIn(AuthV4.ProviderType.TWITTER, (result, player) -> signIn[0] = result);
		AuthHost.press(await(R.id.hive_device_management_active_button));
		View consent = await(R.id.hive_device_management_btn_check).getRootView();
		AuthHost.press(consent.findViewById(R.id.hive_device_management_btn_check));
		assertTrue(host.until(() -> consent.findViewById(R.id.hive_device_management_active_button).isEnabled()));
		AuthHost.press(consent.findViewById(R.id.hive_device_management_active_button));
		View phone = await(R.id.hive_device_management_phone_code_spinner).getRootView();
		((TextView) phone.findViewById(R.id.hive_device_management_button_input)).setText("1012345678");
		AuthHost.press(phone.findViewById(R.id.hive_device_management_active_button));
		typeSmsCode();
		AuthHost.press(await(R.id.hive_device_management_active_button));
		assertTrue(host.until(() -> signIn[0] != null));
		assertTrue(signIn[0].toString(), signIn[0].isSuccess());
		AuthRoutes.Player player = host.routes.players.get(AuthV4.INSTANCE.getPlayerInfo().getPlayerId());
		assertEquals("82 1012345678", player.phone);
		assertEquals(DeviceManagement.INSTANCE.getKey(), player.devices.get(0).getString("device_key"));
	}

	@Test
	public void deviceListRenamesAndRemovesAnotherDevice() throws Exception {
		AuthRoutes.Player player = guestOnThisPhone();
		player.devices.add(new JSONObject().put("seq", "2").put("device_key", "other").put("device_name", "Old tablet").put("add_date", "2023-01-02 03:04:05"));

		ResultAPI[] shown = new ResultAPI[1];
		AuthV4.INSTANCE.showDeviceManagement(result -> shown[0] = result);
		assertTrue(host.until(() -> host.screen() != null && find(host.screen().getWindow().getDecorView(), "Remove") != null));
		TextView name = (TextView) find(host.screen().getWindow().getDecorView(), "Old tablet");
		name.setText("Kitchen tablet");
		AuthHost.press(find(host.screen().getWindow().getDecorView(), "Rename"));
		assertTrue(host.until(() -> !name.isAttachedToWindow()));
		assertEquals("Kitchen tablet", player.devices.get(1).optString("device_name"));
		AuthHost.press(find(host.screen().getWindow().getDecorView(), "Remove"));
		assertTrue(host.until(() -> player.devices.size() == 1));
		assertEquals("1", player.devices.get(0).getString("seq"));

		AuthHost.press(host.screen().findViewById(com.galvivo.ui.R.id.hive_device_management_button_close));
		assertTrue(host.until(() -> shown[0] != null));
		assertTrue(shown[0].isSuccess());
	}

	@Test
	public void deviceCallsWithoutATokenStillNameTheirDevice() throws Exception {
		HiveLifecycle.HiveAccount account = new HiveLifecycle.HiveAccount();
		DeviceManagementNetwork.INSTANCE.deviceGetSeq(account, "key-1");
		DeviceManagementNetwork.INSTANCE.deviceModify(account, "2", "Kitchen tablet", response -> Unit.INSTANCE);
		assertTrue(host.until(() -> host.server.received("authv4/device/modify").size() == 1));
		assertEquals("key-1", host.server.received("authv4/device/get_seq").get(0).getString("device_key"));
		JSONObject modify = host.server.received("authv4/device/modify").get(0);
		assertEquals("2", modify.getString("seq"));
		assertEquals("Kitchen tablet", modify.getString("device_name"));
	}

	@Test
	public void stoppingTheDeviceManagementVerifiesThePhoneBySms() throws Exception {
		AuthRoutes.Player player = guestOnThisPhone();

		ResultAPI[] shown = new ResultAPI[1];
		AuthV4.INSTANCE.showDeviceManagement(result -> shown[0] = result);
		View list = await(R.id.hive_device_management_cancel_button).getRootView();
		AuthHost.press(list.findViewById(R.id.hive_device_management_cancel_button));
		assertTrue(host.until(() -> host.screen().getWindow().getDecorView() != list));
		AuthHost.press(await(R.id.hive_device_management_active_button));
		typeSmsCode();
		AuthHost.press(await(R.id.hive_device_management_active_button));
		assertTrue(host.until(() -> shown[0] != null));
		assertTrue(shown[0].isSuccess());
		assertNull(player.phone);
		assertTrue(player.devices.isEmpty());
	}

	@Test
	public void guestsDeviceListIsTheGuestGuide() throws Exception {
		host.signIn(AuthV4.ProviderType.GUEST);
		ResultAPI[] shown = new ResultAPI[1];
		AuthV4.INSTANCE.showDeviceManagement(result -> shown[0] = result);
		assertTrue(host.until(() -> host.screen() != null && find(host.screen().getWindow().getDecorView(),
				host.screen().getString(com.galvivo.ui.R.string.hive_device_management_c0_title)) != null));
		AuthHost.press(host.screen().findViewById(com.galvivo.ui.R.id.hive_device_management_active_button));
		assertTrue(host.until(() -> shown[0] != null));
		assertTrue(shown[0].isSuccess());
	}
}
