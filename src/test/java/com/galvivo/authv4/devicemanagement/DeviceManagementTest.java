package com.galvivo.authv4.devicemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.galvivo.AuthV4;
import com.galvivo.ResultAPI;
import com.galvivo.ui.devicemanagement.A1_SubscriptionGuideUi;
import com.galvivo.ui.devicemanagement.C0_GuestErrorGuideUi;
import com.galvivo.ui.devicemanagement.C1_DeviceManagementInfoUi;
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

	@Test
	public void deviceListRemovesAnotherDevice() throws Exception {
		AuthHost.SignIn guest = host.signIn(AuthV4.ProviderType.GUEST);
		AuthRoutes.Player player = host.routes.players.get(guest.player.getPlayerId());
		player.phone = "82 1012345678";
		player.devices.add(new JSONObject().put("seq", "1").put("device_key", DeviceManagement.INSTANCE.getKey()).put("device_name", "This phone").put("add_date", "2024-01-02 03:04:05"));
		player.devices.add(new JSONObject().put("seq", "2").put("device_key", "other").put("device_name", "Old tablet").put("add_date", "2023-01-02 03:04:05"));

		ResultAPI[] shown = new ResultAPI[1];
		AuthV4.INSTANCE.showDeviceManagement(result -> shown[0] = result);
		assertTrue(host.until(() -> host.screen() != null && find(host.screen().getWindow().getDecorView(), "Remove") != null));
		AuthHost.press(find(host.screen().getWindow().getDecorView(), "Remove"));
		assertTrue(host.until(() -> player.devices.size() == 1));
		assertEquals("1", player.devices.get(0).getString("seq"));

		AuthHost.press(host.screen().findViewById(com.galvivo.ui.R.id.hive_device_management_button_close));
		assertTrue(host.until(() -> shown[0] != null));
		assertTrue(shown[0].isSuccess());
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
