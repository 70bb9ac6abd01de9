package com.galvivo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import com.galvivo.Configuration;
import com.galvivo.ResultAPI;
import com.galvivo.SocialHive;
import com.galvivo.base.HiveInitProvider;
import com.prilerex.hiveprotocol.UrlManager;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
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
import platform.SocialRoutes;

/** The v1 social jobs through SocialHive, against the social servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialHiveTest {
	private PlatformServer server;
	private SocialRoutes social;

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer();
		social = SocialRoutes.of(server);
		System.setProperty(UrlManager.SERVER_URL, server.url());
		Robolectric.setupContentProvider(HiveInitProvider.class, "com.rentevo.monster.global.HiveInitProvider");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Configuration.INSTANCE.setContext(activity);
		SocialHost.signIn("v1-me");
	}

	@After
	public void tearDown() {
		com.galvivo.standalone.HiveLifecycle.INSTANCE.onSignOut();
		System.clearProperty(UrlManager.SERVER_URL);
		server.stop();
	}

	static class Answer {
		final ResultAPI result;
		final Object data;

		Answer(ResultAPI result, Object data) {
			this.result = result;
			this.data = data;
		}
	}

	private static SocialHive.AsyncRequestListener into(AtomicReference<Answer> ref) {
		return (result, json) -> ref.set(new Answer(result, json));
	}

	private static SocialHive.ProfileListener profiles(AtomicReference<Answer> ref) {
		return (result, list) -> ref.set(new Answer(result, list));
	}

	@SuppressWarnings("unchecked")
	private static List<SocialHive.ProfileHive> list(Answer answer) {
		return (List<SocialHive.ProfileHive>) answer.data;
	}

	private Answer myProfile() throws Exception {
		AtomicReference<Answer> ref = new AtomicReference<>();
		SocialHive.INSTANCE.getMyProfile(false, profiles(ref));
		return SocialHost.await(ref);
	}

	@Test
	public void profiles() throws Exception {
		Answer me = myProfile();
		assertTrue(me.result.isSuccess());
		String myUid = list(me).get(0).getUid();
		assertEquals("Player " + myUid, list(me).get(0).getUserName());

		AtomicReference<Answer> set = new AtomicReference<>();
		SocialHive.INSTANCE.setMyProfile("hello", profiles(set));
		assertTrue(SocialHost.await(set).result.isSuccess());
		assertEquals("hello", list(myProfile()).get(0).getComment());

		String other = social.addUser("v1-other", "");
		AtomicReference<Answer> others = new AtomicReference<>();
		SocialHive.INSTANCE.getProfiles(Collections.singletonList(other), profiles(others));
		assertEquals("Player " + other, list(SocialHost.await(others)).get(0).getUserName());
	}

	@Test
	public void friendsRequestsAndRejections() throws Exception {
		String me = list(myProfile()).get(0).getUid();
		String inGame = social.addUser("v1-in", Configuration.INSTANCE.getAppId());
		String outOfGame = social.addUser("v1-out", "");
		String rejected = social.addUser("v1-rejected", "");
		social.addFriendRequest(inGame, me);
		social.addFriendRequest(outOfGame, me);
		social.addFriendRequest(rejected, me);

		AtomicReference<Answer> requests = new AtomicReference<>();
		SocialHive.INSTANCE.getFriendRequests(new SocialHive.FriendsReceiveListParam(0), into(requests));
		assertEquals(3, ((JSONObject) SocialHost.await(requests).data).getJSONArray("request_list").length());

		AtomicReference<Answer> reject = new AtomicReference<>();
		SocialHive.INSTANCE.rejectFriendRequest(new SocialHive.FriendsRejectRequestParam(rejected), into(reject));
		assertTrue(SocialHost.await(reject).result.isSuccess());
		for (String friend : new String[] {inGame, outOfGame}) {
			AtomicReference<Answer> accept = new AtomicReference<>();
			SocialHive.INSTANCE.requestFriend(new SocialHive.FriendsRequestParam(friend, 0), into(accept));
			assertEquals("friend", ((JSONObject) SocialHost.await(accept).data).getString("status"));
		}

		assertEquals(List.of(inGame), friendUids(SocialHive.FriendType.IN_GAME, inGame));
		assertEquals(List.of(outOfGame), friendUids(SocialHive.FriendType.OUT_GAME, inGame));
		assertEquals(List.of(inGame, outOfGame), friendUids(SocialHive.FriendType.ALL_GAME, inGame));
	}

	private List<String> friendUids(SocialHive.FriendType type, String inGame) throws Exception {
		AtomicReference<Answer> ref = new AtomicReference<>();
		SocialHive.INSTANCE.getFriends(type, false, profiles(ref));
		Answer answer = SocialHost.await(ref);
		assertTrue(answer.result.isSuccess());
		List<String> uids = new ArrayList<>();
		for (SocialHive.ProfileHive friend : list(answer)) {
			uids.add(friend.getUid());
			assertTrue(friend.getVid().startsWith("v1-"));
			assertEquals(friend.getUid().equals(inGame), friend.getGameFriend());
		}
		return uids;
	}

	@Test
	public void messagesInvitationsAndNotificationCounts() throws Exception {
		String me = list(myProfile()).get(0).getUid();
		String friend = social.addUser("v1-friend", "");

		AtomicReference<Answer> invitation = new AtomicReference<>();
		SocialHive.INSTANCE.sendInvitationMessage(new SocialHive.MessageContent(friend, "come and play", null, null, true),
				result -> invitation.set(new Answer(result, null)));
		assertTrue(SocialHost.await(invitation).result.isSuccess());
		AtomicReference<Answer> invited = new AtomicReference<>();
		SocialHive.INSTANCE.getInvitations(null, into(invited));
		assertEquals(friend, ((JSONObject) SocialHost.await(invited).data).getJSONArray("friend_list").getJSONObject(0).getString("uid"));

		SocialHost.signIn("v1-friend");
		AtomicReference<Answer> badge = new AtomicReference<>();
		SocialHive.INSTANCE.getBadgeInfo((result, socialBadge) -> badge.set(new Answer(result, socialBadge)));
		assertEquals(1, ((SocialHive.SocialBadge) SocialHost.await(badge).data).getMessageCount());
		AtomicReference<Answer> reply = new AtomicReference<>();
		SocialHive.INSTANCE.sendMessage(new SocialHive.MessageContent(me, "thanks", null, null, false), (result, json) -> reply.set(new Answer(result, json)));
		assertEquals(me, ((JSONObject) SocialHost.await(reply).data).getString("uid"));

		SocialHost.signIn("v1-me");
		AtomicReference<Answer> count = new AtomicReference<>();
		SocialHive.INSTANCE.getMessageCount(into(count));
		assertEquals(1, ((JSONObject) SocialHost.await(count).data).getJSONObject("data").getInt("messages_count"));
		AtomicReference<Answer> notifications = new AtomicReference<>();
		SocialHive.INSTANCE.getNotifications(into(notifications));
		assertEquals("message", ((JSONObject) SocialHost.await(notifications).data).getJSONArray("notifications").getJSONObject(0).getString("type"));
		AtomicReference<Answer> messages = new AtomicReference<>();
		SocialHive.INSTANCE.requestAsync("messages", null, into(messages));
		JSONObject read = (JSONObject) SocialHost.await(messages).data;
		assertEquals("thanks", read.getJSONArray("messages").getJSONObject(0).getString("text"));
		assertEquals("messages", read.getString("type"));
	}

	@Test
	public void saveDataUploadDownloadDelete() throws Exception {
		String data = "{\"level\":7}";
		String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"))));
		AtomicReference<Answer> upload = new AtomicReference<>();
		SocialHive.INSTANCE.uploadSaveData(new SocialHive.UploadSaveDataParam(data, hash), into(upload));
		assertTrue(SocialHost.await(upload).result.isSuccess());

		AtomicReference<Answer> download = new AtomicReference<>();
		SocialHive.INSTANCE.downloadSaveData(into(download));
		assertEquals(data, ((JSONObject) SocialHost.await(download).data).getString("data"));

		AtomicReference<Answer> delete = new AtomicReference<>();
		SocialHive.INSTANCE.deleteSaveData(into(delete));
		assertTrue(SocialHost.await(delete).result.isSuccess());
		AtomicReference<Answer> gone = new AtomicReference<>();
		SocialHive.INSTANCE.downloadSaveData(into(gone));
		assertEquals(ResultAPI.Code.SocialHIVENetworkErrorSaveDataDownload, SocialHost.await(gone).result.getCode());
	}

	@Test
	public void imageUpload() throws Exception {
		AtomicReference<Answer> upload = new AtomicReference<>();
		SocialHive.INSTANCE.uploadImage(new SocialHive.UploadImageParam("iVBORw0KGgo="), into(upload));
		String url = ((JSONObject) SocialHost.await(upload).data).getString("url");
		assertEquals(url, list(myProfile()).get(0).getProfileImageUrl());
	}

	@Test
	public void guestKeyAndStatus() throws Exception {
		AtomicReference<Answer> key = new AtomicReference<>();
		SocialHive.INSTANCE.requestGuestKey("g-1", into(key));
		JSONObject keyJson = (JSONObject) SocialHost.await(key).data;
		assertTrue(keyJson.getString("public_key").startsWith("-----BEGIN PUBLIC KEY-----"));
		assertEquals("guest/create", keyJson.getString("type"));

		String me = list(myProfile()).get(0).getUid();
		AtomicReference<Answer> status = new AtomicReference<>();
		SocialHive.INSTANCE.requestGuestStatusSaveData(new SocialHive.GuestStatusSaveDataParam(me), into(status));
		JSONObject statusJson = (JSONObject) SocialHost.await(status).data;
		assertFalse(statusJson.getBoolean("has_save_data"));
	}

	@Test
	public void guestCreateAndAuth() throws Exception {
		AtomicReference<Answer> created = new AtomicReference<>();
		SocialHive.INSTANCE.requestGuestCreate(into(created));
		Answer guest = SocialHost.await(created);
		assertTrue(String.valueOf(guest.result), guest.result.isSuccess());
		String guestUid = ((JSONObject) guest.data).getString("guest_uid");

		AtomicReference<Answer> auth = new AtomicReference<>();
		SocialHive.INSTANCE.requestGuestAuth(new SocialHive.GuestAuthParam(guestUid), into(auth));
		assertTrue(SocialHost.await(auth).result.isSuccess());
		assertEquals(guestUid, com.galvivo.base.Property.Companion.getINSTANCE().getValue(SocialKeys.INSTANCE.getPEPPERMINT_GUEST_UID()));
	}

	@Test
	public void socialWebDialogs() throws Exception {
		AtomicReference<Answer> shown = new AtomicReference<>();
		SocialHive.INSTANCE.showHiveDialog(SocialHive.HiveDialogType.USER, "v1-me", result -> shown.set(new Answer(result, null)));
		SocialHost.startNext();
		SocialDialog dialog = (SocialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(org.robolectric.Shadows.shadowOf(dialog.getWebView()).getLastLoadedUrl().endsWith("socialweb/user?vid=v1-me"));
		dialog.onLink("hive://social?data=" + android.net.Uri.encode("{\"service\":\"line\",\"type\":\"social/request_friends\"}"));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(org.robolectric.Shadows.shadowOf(dialog.getWebView()).getLastLoadedUrl().startsWith("javascript:onHiveResponse("));
		dialog.onLink("hive://close?data=" + android.net.Uri.encode("{\"error_code\":0}"));
		assertTrue(SocialHost.await(shown).result.isSuccess());

		AtomicReference<Answer> auth = new AtomicReference<>();
		SocialHive.INSTANCE.showPeppermintDialog("auth", (result, json) -> auth.set(new Answer(result, json)));
		SocialHost.startNext();
		assertTrue(SocialHiveImpl.INSTANCE.isAuthHubInProgress());
		((SocialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).cancel();
		Answer canceled = SocialHost.await(auth);
		assertEquals(ResultAPI.Companion.getCANCELED(), canceled.result.getErrorCode());
		assertEquals("auth", ((JSONObject) canceled.data).getString("type"));
		assertFalse(SocialHiveImpl.INSTANCE.isAuthHubInProgress());

		SocialHiveImpl.INSTANCE.showHiveDialog(SocialHive.HiveDialogType.USER, "v1-me", "from news", result -> { });
		SocialHost.startNext();
		assertTrue(org.robolectric.Shadows.shadowOf(((SocialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getWebView())
				.getLastLoadedUrl().endsWith("socialweb/user?vid=v1-me&additional_info=from%20news"));
	}

	@Test
	public void errorPaths() throws Exception {
		// a friend request to no one, a rejection of no request, a wrong save data hash, a call without a sign-in
		AtomicReference<Answer> request = new AtomicReference<>();
		SocialHive.INSTANCE.requestFriend(new SocialHive.FriendsRequestParam("999", 0), into(request));
		assertEquals(ResultAPI.Code.SocialHIVENetworkErrorFriendsRequest, SocialHost.await(request).result.getCode());
		AtomicReference<Answer> reject = new AtomicReference<>();
		SocialHive.INSTANCE.rejectFriendRequest(new SocialHive.FriendsRejectRequestParam("999"), into(reject));
		assertEquals(ResultAPI.Code.SocialHIVENetworkErrorFriendsRejectRequest, SocialHost.await(reject).result.getCode());
		AtomicReference<Answer> upload = new AtomicReference<>();
		SocialHive.INSTANCE.uploadSaveData(new SocialHive.UploadSaveDataParam("{}", "wrong"), into(upload));
		assertEquals(ResultAPI.Code.SocialHIVENetworkErrorSaveDataUpload, SocialHost.await(upload).result.getCode());

		com.galvivo.standalone.HiveLifecycle.INSTANCE.onSignOut();
		Answer me = myProfile();
		assertEquals(ResultAPI.Code.SocialHIVEResponseFailGetMyProfile, me.result.getCode());
	}
}
