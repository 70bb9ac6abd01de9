package com.galvivo.social.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.galvivo.Configuration;
import com.galvivo.ResultAPI;
import com.galvivo.SocialFacebook;
import com.galvivo.SocialHive;
import com.galvivo.SocialV4;
import com.galvivo.base.HiveInitProvider;
import com.prilerex.hiveprotocol.UrlManager;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import platform.PlatformServer;
import platform.SocialHost;

/** The social providers' jobs (SocialV4, SocialFacebook, the social web pages' provider calls) on their SDKs' stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialV4ProviderTest {
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer();
		System.setProperty(UrlManager.SERVER_URL, server.url());
		Robolectric.setupContentProvider(HiveInitProvider.class, "com.rentevo.monster.global.HiveInitProvider");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Configuration.INSTANCE.setContext(activity);
		LoginManager.getInstance().logOut();
		// The device has Play services (Google's sign-in).
		android.content.pm.PackageInfo playServices = new android.content.pm.PackageInfo();
		playServices.packageName = "com.google.android.gms";
		org.robolectric.Shadows.shadowOf(activity.getPackageManager()).installPackage(playServices);
	}

	@After
	public void tearDown() {
		com.galvivo.standalone.HiveLifecycle.INSTANCE.onSignOut();
		com.galvivo.authv4.AuthV4Impl.INSTANCE.setPlayerInfo(null);
		LoginManager.getInstance().logOut();
		System.clearProperty(UrlManager.SERVER_URL);
		server.stop();
	}

	@Test
	public void facebookPostAndInvitationDialog() throws Exception {
		AtomicReference<ResultAPI> posted = new AtomicReference<>();
		SocialFacebook.postFacebookWithContentURL("https://game.example/event", posted::set);
		SocialHost.answer(SocialHost.startNext(), Activity.RESULT_OK, null);
		assertTrue(SocialHost.await(posted).isSuccess());

		GraphRequest.addFriend("20002", "Facebook Friend");
		SocialFacebook.SocialFacebookMessage invitation = new SocialFacebook.SocialFacebookMessage();
		invitation.recipients = new String[] {"20002"};
		invitation.message = "join me";
		AtomicReference<List<String>> invited = new AtomicReference<>();
		SocialFacebook.showInvitationDialog(invitation, (result, users) -> invited.set(result.isSuccess() ? users : List.of()));
		SocialHost.answer(SocialHost.startNext(), Activity.RESULT_OK, null);
		assertEquals(List.of("20002"), SocialHost.await(invited));

		AtomicReference<List<SocialFacebook.ProfileFacebook>> friends = new AtomicReference<>();
		SocialFacebook.getFriends((result, profiles) -> friends.set(profiles));
		assertEquals("Facebook Friend", SocialHost.await(friends).get(0).username);
	}

	@Test
	public void webPageProviderCalls() throws Exception {
		AtomicReference<JSONObject> profile = new AtomicReference<>();
		SocialHive.INSTANCE.requestSocial("facebook", "social/request_user_profile", null, (result, json) -> profile.set(json));
		JSONObject json = SocialHost.await(profile);
		assertEquals(0, json.getInt("error_code"));
		assertEquals("Facebook User", json.getString("username"));

		AtomicReference<JSONObject> canceled = new AtomicReference<>();
		SocialHive.INSTANCE.requestSocial("facebook", "social/share_app_activity", new JSONObject().put("url", "https://game.example"),
				(result, answer) -> canceled.set(answer));
		SocialHost.answer(SocialHost.startNext(), Activity.RESULT_CANCELED, null);
		assertEquals(2004, SocialHost.await(canceled).getInt("error_code"));

		AtomicReference<JSONObject> unknown = new AtomicReference<>();
		SocialHive.INSTANCE.requestSocial("line", "social/request_friends", null, (result, answer) -> unknown.set(answer));
		assertEquals(SocialV4ProviderAdapter.HUB_E_SOCIAL_NOTSUP, SocialHost.await(unknown).getInt("error_code"));
	}

	@Test
	public void qqAndGoogleProviders() throws Exception {
		AtomicReference<JSONObject> token = new AtomicReference<>();
		SocialHive.INSTANCE.requestSocial("qq", "social/request_user_token", null, (result, json) -> token.set(json));
		SocialHost.startNext();
		JSONObject qq = SocialHost.await(token);
		assertEquals(0, qq.getInt("error_code"));
		assertTrue(qq.getString("token").length() > 0);
		AtomicReference<JSONObject> logout = new AtomicReference<>();
		SocialHive.INSTANCE.requestSocial("qq", "social/logout", null, (result, json) -> logout.set(json));
		assertEquals(1, SocialHost.await(logout).getInt("result"));

		SocialV4ProviderAdapter google = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.GOOGLE);
		AtomicReference<List<SocialV4ProviderAdapter.SocialV4GoogleProfile>> profile = new AtomicReference<>();
		google.getMyGoogleProfile((result, profiles) -> profile.set(profiles));
		assertTrue(SocialHost.await(profile).get(0).getDisplayName().length() > 0);
		// Google's sign-in gives no friends.
		AtomicReference<ResultAPI> friends = new AtomicReference<>();
		google.getGoogleFriends((result, profiles) -> friends.set(result));
		assertEquals(ResultAPI.Code.AuthV4ProviderNotSupportGetFriends, SocialHost.await(friends).getCode());
	}

	@Test
	public void communityDialog() throws Exception {
		AtomicReference<ResultAPI> notSignedIn = new AtomicReference<>();
		SocialV4.INSTANCE.showCommunity(SocialV4.ProviderType.HIVE, notSignedIn::set);
		assertEquals(ResultAPI.Code.SocialNeedSignIn, SocialHost.await(notSignedIn).getCode());

		SocialHost.signInV4();
		AtomicReference<ResultAPI> shown = new AtomicReference<>();
		SocialV4.INSTANCE.showCommunity(SocialV4.ProviderType.HIVE, shown::set);
		Activity host = SocialHost.startNext();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(com.galvivo.ui.Resource.INSTANCE.getViewId(host, "hive_authv4_close_button")).performClick();
		assertTrue(SocialHost.await(shown).isSuccess());
	}

	@Test
	public void sharePhotoOnFacebookOnly() throws Exception {
		AtomicReference<ResultAPI> shared = new AtomicReference<>();
		SocialV4.INSTANCE.sharePhoto(SocialV4.ProviderType.FACEBOOK, shared::set);
		Activity share = SocialHost.startNext();
		SocialHost.answer(SocialHost.startNext(), Activity.RESULT_OK, new Intent().setData(SocialHost.picture()));
		SocialHost.answer(share, Activity.RESULT_OK, null);
		assertTrue(String.valueOf(shared.get()), SocialHost.await(shared).isSuccess());

		AtomicReference<ResultAPI> other = new AtomicReference<>();
		SocialV4.INSTANCE.sharePhoto(SocialV4.ProviderType.GOOGLE, other::set);
		assertEquals(ResultAPI.Code.SocialInvalidParam, SocialHost.await(other).getCode());
	}
}
