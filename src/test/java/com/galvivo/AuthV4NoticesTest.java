package com.galvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.galvivo.auth.MaintenanceDialog;
import com.galvivo.authv4.AuthV4Impl;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import platform.AuthHost;
import platform.AuthRoutes;
import platform.PostedPages;

/** Maintenance and blacklist notices, the blocked country and the agreement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PostedPages.class)
public class AuthV4NoticesTest {

	private AuthHost host;

	@Before
	public void setUp() throws Exception {
		host = new AuthHost();
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void maintenanceNoticeThatOnlyInformsLetsTheSetupGoOnOneThatExitsEndsIt() throws Exception {
		host.routes.maintenance.add(AuthRoutes.notice("Maintenance soon", 3));
		assertTrue(host.setUpAuthV4().isSuccess());
		assertTrue(ShadowDialog.getLatestDialog() instanceof MaintenanceDialog);

		AuthV4Impl.INSTANCE.setSetup(false);
		host.routes.maintenance.set(0, AuthRoutes.notice("Maintenance now", 2));
		ResultAPI setup = host.setUpAuthV4();
		assertEquals(ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit, setup.getCode());
		assertFalse(AuthV4Impl.INSTANCE.isSetup());
	}

	@Test
	public void blockedCountryEndsTheSetup() throws Exception {
		host.routes.blockedCountry.add(AuthRoutes.notice("Not in your country", 2));
		assertEquals(ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit, host.setUpAuthV4().getCode());
	}

	@Test
	public void deniedAgreementEndsTheSetup() throws Exception {
		assertEquals(ResultAPI.Code.AuthV4CancelDialog, host.setUpAuthV4(false).getCode());
	}

	@Test
	public void setupWithoutTheServerFails() throws Exception {
		host.server.stop();
		ResultAPI setup = host.setUpAuthV4();
		assertEquals(ResultAPI.Code.AuthV4NetworkError, setup.getCode());
	}

	@Test
	public void checkMaintenanceShowsTheNoticesAndGivesThem() throws Exception {
		host.setUpAuthV4();
		host.routes.maintenance.add(AuthRoutes.notice("Maintenance soon", 3));
		ResultAPI[] result = new ResultAPI[1];
		ArrayList<?>[] notices = new ArrayList<?>[1];
		AuthV4.INSTANCE.checkMaintenance(true, (r, list) -> {
			result[0] = r;
			notices[0] = list;
		});
		assertTrue(host.until(() -> ShadowDialog.getLatestDialog() instanceof MaintenanceDialog && ShadowDialog.getLatestDialog().isShowing()));
		assertNull(result[0]); // the game hears of the notices once they are closed
		((MaintenanceDialog) ShadowDialog.getLatestDialog()).getButtons().get(0).performClick();
		assertTrue(host.until(() -> result[0] != null));
		assertEquals(1, notices[0].size());
		assertEquals("Maintenance soon", ((AuthV4.AuthV4MaintenanceInfo) notices[0].get(0)).getTitle());
	}

	@Test
	public void blacklistedPlayersSignInShowsTheBlockAndFails() throws Exception {
		host.setUpAuthV4();
		AuthHost.SignIn guest = host.signIn(AuthV4.ProviderType.GUEST);
		ResultAPI[] signOut = new ResultAPI[1];
		AuthV4.INSTANCE.signOut(result -> signOut[0] = result);
		host.until(() -> signOut[0] != null);
		host.routes.blacklist.add(String.valueOf(guest.player.getPlayerId()));

		AuthHost.SignIn blocked = new AuthHost.SignIn();
		AuthV4.INSTANCE.signIn(AuthV4.ProviderType.GUEST, (result, player) -> blocked.result = result);
		assertTrue(host.until(() -> ShadowDialog.getLatestDialog() instanceof MaintenanceDialog && ShadowDialog.getLatestDialog().isShowing()));
		MaintenanceDialog dialog = (MaintenanceDialog) ShadowDialog.getLatestDialog();
		assertEquals("Blocked", dialog.getInfo().getTitle());
		dialog.getButtons().get(0).performClick();
		assertTrue(host.until(() -> blocked.result != null));
		assertEquals(ResultAPI.Code.AuthV4UserInBlacklist, blocked.result.getCode());
	}

	@Test
	public void permissionNoticeListsTheDeniedPermissionsOnce() throws Exception {
		ResultAPI[] setup = new ResultAPI[1];
		AuthV4.INSTANCE.setup((result, isAutoSignIn, did, providers) -> setup[0] = result);
		assertTrue(host.until(() -> host.screen() != null));
		String shown = AuthHost.texts(host.screen().getWindow().getDecorView());
		assertTrue(shown, shown.contains("Phone") && shown.contains("SMS"));
		AuthHost.press(host.screen().findViewById(com.galvivo.ui.R.id.hive_permission_dialog_main_button));
		host.until(() -> {
			if (ShadowDialog.getLatestDialog() instanceof com.galvivo.authv4.AuthV4AgreementDialog && ShadowDialog.getLatestDialog().isShowing()) {
				((com.galvivo.authv4.AuthV4AgreementDialog) ShadowDialog.getLatestDialog()).getAgreeButton().performClick();
			}
			return setup[0] != null;
		});
		assertTrue(setup[0].isSuccess());

		ResultAPI[] data = new ResultAPI[1];
		AuthV4.INSTANCE.requestPermissionViewData((result, viewData) -> data[0] = result);
		assertEquals(ResultAPI.Code.AuthV4SkipPermissionView, data[0].getCode());

		int screens = host.screens.size();
		AuthV4Impl.INSTANCE.setSetup(false);
		assertTrue(host.setUpAuthV4().isSuccess());
		assertEquals("the notice is not shown again", screens, host.screens.size());
	}
}
