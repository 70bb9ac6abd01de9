package com.galvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.galvivo.auth.AuthImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import platform.AuthHost;
import platform.PostedPages;

/** The v1 sign-in: initialize, a guest's login and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PostedPages.class)
public class AuthTest {

	private AuthHost host;

	@Before
	public void setUp() throws Exception {
		host = new AuthHost();
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	private Object[] login(Auth.LoginType type) throws InterruptedException {
		Object[] answer = new Object[2];
		Auth.INSTANCE.login(type, new Auth.AuthLoginListener() {
			@Override
			public void onAuthLogin(ResultAPI result, Auth.LoginType loginType, Auth.Account current, Auth.Account used) {
				answer[0] = result;
				answer[1] = current;
			}
		});
		host.until(() -> answer[0] != null);
		return answer;
	}

	@Test
	public void initializeThenGuestLoginAndLogout() throws Exception {
		ResultAPI initialize = host.initializeAuth();
		assertTrue(String.valueOf(initialize), initialize.isSuccess());
		assertTrue(AuthImpl.INSTANCE.isInitialize());

		Object[] guest = login(Auth.LoginType.GUEST);
		assertTrue(guest[0].toString(), ((ResultAPI) guest[0]).isSuccess());
		String vid = ((Auth.Account) guest[1]).getVid();
		assertTrue(vid, vid.startsWith("guest-"));
		assertEquals(vid, ((Auth.Account) login(Auth.LoginType.AUTO)[1]).getVid());

		ResultAPI[] logout = new ResultAPI[1];
		Auth.INSTANCE.logout(result -> logout[0] = result);
		assertTrue(host.until(() -> logout[0] != null));
		assertTrue(logout[0].isSuccess());
		assertNull(AuthImpl.INSTANCE.getCurrentAccount());
	}

	@Test
	public void loginBeforeInitializeIsRefused() throws Exception {
		assertEquals(ResultAPI.Companion.getNEED_INITIALIZE(), ((ResultAPI) login(Auth.LoginType.GUEST)[0]).getErrorCode());
	}

	@Test
	public void blacklistedGuestSeesTheBlockAndFails() throws Exception {
		host.initializeAuth();
		Object[] guest = login(Auth.LoginType.GUEST);
		host.routes.blacklist.add(((Auth.Account) guest[1]).getVid());
		Object[] answer = new Object[2];
		Auth.INSTANCE.login(Auth.LoginType.GUEST, new Auth.AuthLoginListener() {
			@Override
			public void onAuthLogin(ResultAPI result, Auth.LoginType loginType, Auth.Account current, Auth.Account used) {
				answer[0] = result;
			}
		});
		assertTrue(host.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.galvivo.auth.MaintenanceDialog));
		((com.galvivo.auth.MaintenanceDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButtons().get(0).performClick();
		assertTrue(host.until(() -> answer[0] != null));
		assertEquals(ResultAPI.Code.AuthUserInBlacklist, ((ResultAPI) answer[0]).getCode());
	}
}
