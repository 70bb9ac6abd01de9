// The library's example, social part: each social job once, as a game calls it, printing its result. The host's
// part: other players on the social server, and the user's answers to the dialogs that the jobs open.
package platform;

import android.app.Activity;
import android.content.Intent;
import com.facebook.GraphRequest;
import com.galvivo.Configuration;
import com.galvivo.SocialFacebook;
import com.galvivo.SocialHive;
import com.galvivo.SocialV4;
import com.galvivo.authv4.AuthV4Impl;
import com.galvivo.social.provider.SocialV4ProviderAdapter;
import com.galvivo.ui.Resource;
import com.galvivo.standalone.HiveLifecycle;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public class SocialExample {

	private static void print(String job, Object result) {
		System.out.println("[library] social: " + job + ": " + result);
	}

	private static void run(String job, Consumer<AtomicReference<Object[]>> call) throws Exception {
		AtomicReference<Object[]> answer = new AtomicReference<>();
		call.accept(answer);
		Object[] values = SocialHost.await(answer);
		print(job, values.length == 1 ? values[0] : values[0] + ", " + values[1]);
	}

	private static SocialHive.AsyncRequestListener async(AtomicReference<Object[]> answer) {
		return (result, json) -> answer.set(new Object[] {result, json});
	}

	private static SocialHive.ProfileListener profiles(AtomicReference<Object[]> answer) {
		return (result, list) -> answer.set(new Object[] {result, list == null ? null : list.size() + " profile(s), first " + (list.isEmpty() ? null : list.get(0).getUserName())});
	}

	public static void run(PlatformServer server) throws Exception {
		SocialHive social = SocialHive.INSTANCE;
		if (HiveLifecycle.INSTANCE.getAccount().getVid() == null) SocialHost.signIn("v1-example");
		// the host's part: two other players, one of this game, who ask the user for friendship
		SocialRoutes others = SocialRoutes.of(server);
		String player = others.addUser("v1-player", Configuration.INSTANCE.getAppId());
		String stranger = others.addUser("v1-stranger", "");

		run("my profile", a -> social.getMyProfile(true, profiles(a)));
		run("set my profile", a -> social.setMyProfile("playing every day", profiles(a)));
		run("another user's profile", a -> social.getProfiles(List.of(player), profiles(a)));

		String me = others.addUser(HiveLifecycle.INSTANCE.getAccount().getVid(), "");
		others.addFriendRequest(player, me);
		others.addFriendRequest(stranger, me);
		run("friend requests", a -> social.getFriendRequests(new SocialHive.FriendsReceiveListParam(10), async(a)));
		run("reject a request", a -> social.rejectFriendRequest(new SocialHive.FriendsRejectRequestParam(stranger), async(a)));
		run("accept a request", a -> social.requestFriend(new SocialHive.FriendsRequestParam(player, 0), async(a)));
		for (SocialHive.FriendType type : new SocialHive.FriendType[] {SocialHive.FriendType.IN_GAME, SocialHive.FriendType.OUT_GAME, SocialHive.FriendType.ALL_GAME})
			run("friends " + type, a -> social.getFriends(type, false, profiles(a)));

		run("invitation", a -> social.sendInvitationMessage(new SocialHive.MessageContent(stranger, "come and play", null, null, true), r -> a.set(new Object[] {r})));
		run("invitations sent", a -> social.getInvitations(null, async(a)));
		run("message", a -> social.sendMessage(new SocialHive.MessageContent(player, "hello", null, null, false), (r, json) -> a.set(new Object[] {r, json})));
		run("badge (unread messages)", a -> social.getBadgeInfo((r, badge) -> a.set(new Object[] {r, badge == null ? null : badge.getMessageCount()})));
		run("notifications", a -> social.getNotifications(async(a)));

		String data = "{\"stage\":12}";
		String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"))));
		run("save data upload", a -> social.uploadSaveData(new SocialHive.UploadSaveDataParam(data, hash), async(a)));
		run("save data download", a -> social.downloadSaveData(async(a)));
		run("save data delete", a -> social.deleteSaveData(async(a)));
		run("image upload", a -> social.uploadImage(new SocialHive.UploadImageParam("iVBORw0KGgo="), async(a)));
		run("guest key", a -> social.requestGuestKey("", async(a)));
		run("guest status", a -> social.requestGuestStatusSaveData(new SocialHive.GuestStatusSaveDataParam(player), async(a)));

		// Facebook: the user confirms each Facebook dialog (the host's part)
		GraphRequest.addFriend("20002", "Facebook Friend");
		AtomicReference<Object[]> post = new AtomicReference<>();
		SocialFacebook.postFacebookWithContentURL("https://game.example/event", r -> post.set(new Object[] {r}));
		SocialHost.answer(SocialHost.startNext(), Activity.RESULT_OK, null);
		print("Facebook post", SocialHost.await(post)[0]);
		SocialFacebook.SocialFacebookMessage invitation = new SocialFacebook.SocialFacebookMessage();
		invitation.recipients = new String[] {"20002"};
		invitation.message = "join me";
		AtomicReference<Object[]> invited = new AtomicReference<>();
		SocialFacebook.showInvitationDialog(invitation, (r, users) -> invited.set(new Object[] {r, users}));
		SocialHost.answer(SocialHost.startNext(), Activity.RESULT_OK, null);
		print("Facebook invitation dialog", SocialHost.await(invited)[0] + ", invited " + invited.get()[1]);
		run("Facebook profile", a -> SocialFacebook.getMyProfile((r, list) -> a.set(new Object[] {r, list.get(0).username})));
		run("Facebook friends", a -> SocialFacebook.getFriends((r, list) -> a.set(new Object[] {r, list.size() + " friend(s)"})));
		// SocialV4: a photo of the gallery shared on Facebook (the user picks the picture, then confirms the share)
		AtomicReference<Object[]> shared = new AtomicReference<>();
		SocialV4.INSTANCE.sharePhoto(SocialV4.ProviderType.FACEBOOK, r -> shared.set(new Object[] {r}));
		Activity share = SocialHost.startNext();
		SocialHost.answer(SocialHost.startNext(), Activity.RESULT_OK, new Intent().setData(SocialHost.picture()));
		SocialHost.answer(share, Activity.RESULT_OK, null);
		print("SocialV4 share photo (Facebook)", SocialHost.await(shared)[0]);

		// Google and QQ through their social providers (on the sign-in's providers), as the social web pages call them
		SocialV4ProviderAdapter google = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.GOOGLE);
		run("Google profile", a -> google.getMyGoogleProfile((r, list) -> a.set(new Object[] {r, list == null || list.isEmpty() ? null : list.get(0).getDisplayName()})));
		run("Google friends", a -> google.getGoogleFriends((r, list) -> a.set(new Object[] {r, list == null ? null : list.size() + " friend(s)"})));
		AtomicReference<Object[]> qq = new AtomicReference<>();
		social.requestSocial("qq", "social/request_user_token", null, (r, json) -> qq.set(new Object[] {r, json}));
		SocialHost.startNext();
		print("QQ token", SocialHost.await(qq)[1]);
		run("QQ logout", a -> social.requestSocial("qq", "social/logout", null, (r, json) -> a.set(new Object[] {r, json})));

		// SocialV4: the community page of a signed-in v4 player, closed by the user (its close button)
		if (AuthV4Impl.INSTANCE.getPlayerInfo() == null) SocialHost.signInV4();
		AtomicReference<Object[]> community = new AtomicReference<>();
		SocialV4.INSTANCE.showCommunity(SocialV4.ProviderType.HIVE, r -> community.set(new Object[] {r}));
		Activity page = SocialHost.startNext();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		print("SocialV4 community shown", dialog.isShowing());
		dialog.findViewById(Resource.INSTANCE.getViewId(page, "hive_authv4_close_button")).performClick();
		print("SocialV4 community", SocialHost.await(community)[0]);
	}
}
