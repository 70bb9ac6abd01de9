package com.galvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.galvivo.auth.AuthImpl;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import platform.AuthHost;
import platform.PostedPages;

/** The v1 sign-in: initialize, a guest's and a member's login and logout, the choice between two accounts. */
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
		return login(type, null);
	}

	/** A login's result, current account, login type and used account; the member [member] logs in on the login page. */
	private Object[] login(Auth.LoginType type, String member) throws InterruptedException {
		Object[] answer = new Object[4];
		Auth.INSTANCE.login(type, listener(answer));
		host.until(() -> {
			if (member != null) host.memberPage(member);
			return answer[0] != null;
		});
		return answer;
	}

	private static Auth.AuthLoginListener listener(Object[] answer) {
		return new Auth.AuthLoginListener() {
			@Override
			public void onAuthLogin(ResultAPI result, Auth.LoginType loginType, Auth.Account current, Auth.Account used) {
				answer[0] = result;
				answer[1] = current;
				answer[2] = loginType;
				answer[3] = used;
			}
		};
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
	public void memberLogsInOnTheLoginPageAndOut() throws Exception {
		host.initializeAuth();
		Object[] account = login(Auth.LoginType.ACCOUNT, "1001");
		assertTrue(account[0].toString(), ((ResultAPI) account[0]).isSuccess());
		assertEquals(Auth.LoginType.ACCOUNT, account[2]);
		assertEquals(host.routes.account("1001"), ((Auth.Account) account[1]).getVid());
		assertEquals("1001", ((Auth.Account) account[1]).getUid());

		ResultAPI[] logout = new ResultAPI[1];
		Auth.INSTANCE.logout(result -> logout[0] = result);
		assertTrue(host.until(() -> {
			host.memberPage("1001");
			return logout[0] != null;
		}));
		assertNull(AuthImpl.INSTANCE.getCurrentAccount());
	}

	@Test
	public void membersAccountUsedElsewhereIsChosenOnTheSelectPage() throws Exception {
		String used = host.routes.account("1001");
		host.initializeAuth();
		String guest = ((Auth.Account) login(Auth.LoginType.GUEST)[1]).getVid();
		Object[] account = login(Auth.LoginType.ACCOUNT, "1001");
		assertEquals(Auth.LoginType.SELECT, account[2]);
		assertEquals(used, ((Auth.Account) account[3]).getVid());

		Object[] chosen = new Object[4];
		Auth.INSTANCE.showLoginSelection(Map.of("vid", guest, "level", 3), Map.of("vid", used, "level", 40), listener(chosen));
		String page = host.server.url() + "/logincenter/select";
		assertTrue(host.until(() -> page.equals(host.pageUrl()) && ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(host.postedData(), host.postedData().contains(guest) && host.postedData().contains(used));
		host.pageOpens("c2s://logincenter?vid=" + used);
		assertTrue(host.until(() -> chosen[0] != null));
		assertTrue(chosen[0].toString(), ((ResultAPI) chosen[0]).isSuccess());
		assertEquals(used, ((Auth.Account) chosen[1]).getVid());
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
