/*
 * Receives the outcomes of the social operations that SocialMedia hands to the selected media
 * through setCallbackParams: each method reports an integer result, a type string and loosely
 * typed arguments whose meaning depends on the operation. PostCallback bundles one post response,
 * keeping the HTTP status apart from kakaoStatus, with the parsed JSON body. User is a plain field
 * holder for one user or friend entry.
 */
package com.daldavel.module.socialmedia;

import org.json.JSONObject;

/**
 * Onboarding types and friend listing take a third argument; the others take two.
 */
public interface SocialMediaCallback {
	public void onFriends(int result, String type, Object arg1, Object arg2, Object arg3);
	public void onLocalUser(int result, String type, Object arg1, Object arg2, Object arg3);
	public void onUnregister(int result, String type, Object arg1, Object arg2);
    public void onLogin(int result, String type, Object arg1, Object arg2);
    public void onLogout(int result, String type, Object arg1, Object arg2);
    public void onSendMessage(int result, String type, Object arg1, Object arg2);
	public void onPostStory(int result, String type, Object arg1, Object arg2);
	public void onSendLinkMessage(int result, String type, Object arg1, Object arg2);

	@Deprecated
	public void onSendPaymentInfo(int result, String type, Object arg1, Object arg2);
	@Deprecated
	public void onCheckBanner(int result, String type, Object arg1, Object arg2);
	
	public static class PostCallback {
		public boolean isSuccess;
		public int httpStatus;
		public int kakaoStatus;
		public JSONObject result;
		
		/**
		 * The constructor's status argument is stored as httpStatus.
		 */
		public PostCallback(boolean isSuccess, int status, int kakaoStatus, JSONObject result) {
			this.isSuccess = isSuccess;
			this.httpStatus = status;
			this.kakaoStatus = kakaoStatus;
			this.result = result;
		}

		public int getHttpStatus() {
			return this.httpStatus;
		}

		public boolean getIsSuccess() {
			return this.isSuccess;
		}

		public int getKakaoStatus() {
			return this.kakaoStatus;
		}

		public JSONObject getResult() {
			return this.result;
		}
	}

	public static class User {
		public String user_id;
		public String nickname;
		public String hashed_talk_user_id;
		public String profile_image_url;
		public boolean appFriend;
		public boolean message_blocked;
		public String friend_nickname;
	}
	
}
