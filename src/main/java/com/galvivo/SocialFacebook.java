/*
 * Wraps the Facebook provider adapter in static calls that share one pattern: log the call, get
 * the adapter from SocialV4ProviderAdapter's factory keyed by ProviderType.FACEBOOK, forward the
 * request with a wrapping callback, then log the return. Only isLogin yields a value directly; the
 * other calls deliver results later through the caller's listener, and their return log is written
 * right after dispatch rather than when the result arrives. Adapter profile records are copied
 * into ProfileFacebook objects, and SocialFacebookMessage is turned into the adapter's message
 * type before sending. No state is kept between calls apart from the constant TAG.
 */
package com.galvivo;

import androidx.annotation.NonNull;

import com.galvivo.analytics.logger.LoggerImpl;
import com.galvivo.base.DataModel;
import com.galvivo.social.provider.SocialV4ProviderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 페이스북 소셜 기능을 제공하는 class
 *
 */
public class SocialFacebook {
    /**
     * Tag passed to every call-entry and call-return log written by the methods below.
     */
    public static final String TAG = "SocialFacebook";

    // 사용자 정보
    public static class ProfileFacebook extends DataModel {
        /**
         * Copied from the adapter profile's getUid; the other three fields are filled the same way
         * from the matching getters.
         */
        public String uid;                  // user id
        public String username;             // username
        public String profileImageUrl;      // image path
        public String email;                // email


    }

    /**
     * Message input for sendMessageFacebook and showInvitationDialog, which both pass recipients,
     * dialogTitle, message and data, in that order, to the adapter message constructor.
     */
    public static class SocialFacebookMessage extends DataModel {
        public String dialogTitle;          // 제목

        public String message;              // 메시지

        public String data;                 // extra data

        public String[] recipients;         // recipient uids
    }

    /**
     * 페이스북 로그인 상태를 반환한다.
     *
     * @return true : login, false : logout
     */
    public static boolean isLogin() {
        LoggerImpl.INSTANCE.apiCalledLog(TAG, "");
        SocialV4ProviderAdapter socialV4Provider;

        boolean result = false;
        // The adapter is looked up on every call rather than cached, so each call sees whatever
        // instance the factory currently returns.
        socialV4Provider = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK);

        // A missing adapter is reported as logged out (false), not as an error.
        if (socialV4Provider != null) {
            result = socialV4Provider.isLogin();
        } else {
            result = false;
        }
        // The boolean is logged as text, e.g. "true", by concatenating it with an empty string.
        LoggerImpl.INSTANCE.apiReturnLog(TAG, "" + result);
        return result;
    }

    /**
     * 내 친구 정보를 가져온다.
     *
     * @param listener the listener for receiving result and data
     */
    public static void getFriends(@NonNull final ProfileListener listener) {
        LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener));

        SocialV4ProviderAdapter socialV4Provider;

        // Converts the adapter's profile list into ProfileFacebook objects before the caller sees
        // it, so callers never depend on the adapter's profile type.
        SocialV4ProviderAdapter.SocialV4FacebookProfileListener profileListener =
                new SocialV4ProviderAdapter.SocialV4FacebookProfileListener() {
                    @Override
                    public void onProfile(@NonNull ResultAPI result, @NonNull ArrayList<SocialV4ProviderAdapter.SocialV4FacebookProfile> Profiles) {
                        List<ProfileFacebook> list = new ArrayList<ProfileFacebook>();

                        // An empty adapter list gives an empty result list, and the caller's
                        // listener is still called with the ResultAPI.
                        for (int i = 0; i < Profiles.size(); i++) {
                            ProfileFacebook profileFacebook = new ProfileFacebook();
                            profileFacebook.uid = Profiles.get(i).getUid();
                            profileFacebook.profileImageUrl = Profiles.get(i).getProfileImageUrl();
                            profileFacebook.email = Profiles.get(i).getEmail();
                            profileFacebook.username = Profiles.get(i).getUsername();

                            list.add(profileFacebook);
                        }
                        // The caller's listener is called once per adapter callback, with the
                        // adapter's ResultAPI passed through unchanged.
                        listener.onProfile(result, list);
                    }
                };
        socialV4Provider = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK);
        // Returns before the friend list arrives; the result comes only through profileListener.
        socialV4Provider.getFacebookFriends(profileListener);

        LoggerImpl.INSTANCE.apiReturnLog(TAG, "");
    }

    /**
     * Shared by getFriends and getMyProfile, so even a single profile is delivered as a list.
     */
    public interface ProfileListener {
        /**
         * Profile callback.
         *
         * @param result   result value of the profile request
         * @param Profiles profile contents
         */
        void onProfile(@NonNull ResultAPI result,
                       List<ProfileFacebook> Profiles);
    }

    /**
     * 내 프로파일 정보를 가져온다.
     *
     * @param listener the listener for receiving result and data
     */
    public static void getMyProfile(@NonNull final ProfileListener listener) {
        LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener));
        SocialV4ProviderAdapter socialV4Provider;

        socialV4Provider = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK);

        SocialV4ProviderAdapter.SocialV4FacebookProfileListener profileListener =
                new SocialV4ProviderAdapter.SocialV4FacebookProfileListener() {
                    @Override
                    public void onProfile(@NonNull ResultAPI result, @NonNull ArrayList<SocialV4ProviderAdapter.SocialV4FacebookProfile> Profiles) {
                        // Same conversion as in getFriends; the profiles keep the order the
                        // adapter gave them.
                        List<ProfileFacebook> list = new ArrayList<ProfileFacebook>();

                        for (int i = 0; i < Profiles.size(); i++) {
                            ProfileFacebook profileFacebook = new ProfileFacebook();
                            profileFacebook.uid = Profiles.get(i).getUid();
                            profileFacebook.profileImageUrl = Profiles.get(i).getProfileImageUrl();
                            profileFacebook.email = Profiles.get(i).getEmail();
                            profileFacebook.username = Profiles.get(i).getUsername();

                            list.add(profileFacebook);
                        }
                        listener.onProfile(result, list);
                    }
                };
        // Asynchronous like getFriends, so the return log below does not mean the profile has been
        // received.
        socialV4Provider.getMyFacebookProfile(profileListener);

        LoggerImpl.INSTANCE.apiReturnLog(TAG, "");
    }


    /**
     * Callback for Social results.
     */
    public interface SocialRequestListener {
        /**
         * Completion callback.
         *
         * @param result result value of the social request
         * @param data   data of the social request
         */
        void onComplete(ResultAPI result, String data);
    }

    /**
     * Caller-facing result interface, kept separate from the adapter's PostFacebookListener so
     * callers do not depend on the adapter's types.
     */
    public interface PostFacebookListener {
        /**
         * Post result callback.
         *
         * @param result result value of the social request
         */
        void onPostFacebook(ResultAPI result);
    }

    /**
     * 피드 포스팅
     *
     * @param string        : 포스팅할 content URL
     * @param listener      : postFacebookListener
     */
    public static void postFacebookWithContentURL(@NonNull final String string, @NonNull final PostFacebookListener listener) {
        LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener));
        SocialV4ProviderAdapter socialV4Provider;

        // Only passes the adapter's result on to the caller's listener, adding nothing to it.
        SocialV4ProviderAdapter.PostFacebookListener callback = new SocialV4ProviderAdapter.PostFacebookListener() {
            @Override
            public void onPostFacebook(@NonNull ResultAPI result) {
                listener.onPostFacebook(result);
            }
        };
        socialV4Provider = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK);
        // The content URL string is passed to the adapter as it is; the posting outcome is
        // reported only through callback.
        socialV4Provider.postFacebookWithContentURL(string, callback);

        LoggerImpl.INSTANCE.apiReturnLog(TAG, "");
    }

    public interface SendMessageFacebookListener {
        /**
         * callback.
         *
         * @param result result value of the message request
         */
        void onSendMessageFacebook(ResultAPI result);
    }

    /**
     * Used by showInvitationDialog, which hands the adapter's uid list to this callback unchanged.
     */
    public interface ShowInvitationDialogListener {
        /**
         * Invitation dialog callback.
         *
         * @param result    result value of the callback
         * @param user_list uid list returned by the invitation dialog
         */
        void onShowInvitationDialog(ResultAPI result, List<String> user_list);
    }

    /**
     * 페이스북 메시지 전송
     *
     * @param info     : 메시지 정보 및 Recipient 지정할 정보
     * @param listener : SendMessageFacebookListener
     */
    public static void sendMessageFacebook(final SocialFacebookMessage info, @NonNull final SendMessageFacebookListener listener) {
        LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener));
        SocialV4ProviderAdapter socialV4Provider;

        // Same one-step relay as in postFacebookWithContentURL: the adapter result goes straight
        // to the caller's listener.
        SocialV4ProviderAdapter.SendMessageFacebookListener callback = new SocialV4ProviderAdapter.SendMessageFacebookListener() {
            @Override
            public void onSendMessageFacebook(@NonNull ResultAPI result) {
                listener.onSendMessageFacebook(result);
            }
        };

        // info is read before the adapter is looked up, so a null info throws NullPointerException
        // before any request is sent.
        SocialV4ProviderAdapter.SocialV4FacebookMessage message = new SocialV4ProviderAdapter.SocialV4FacebookMessage(info.recipients, info.dialogTitle, info.message, info.data);

        socialV4Provider = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK);
        // The send result is reported only through callback; this method returns nothing.
        socialV4Provider.sendMessageFacebook(message, callback);
        LoggerImpl.INSTANCE.apiReturnLog(TAG, "");
    }

    /**
     * 페이스북 초대 다이얼로그 표시
     *
     * @param info     : 메시지 정보 및 Recipient 지정할 정보
     * @param listener : ShowInvitationDialogListener
     */
    public static void showInvitationDialog(final SocialFacebookMessage info, @NonNull final ShowInvitationDialogListener listener) {
        LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener));
        SocialV4ProviderAdapter socialV4Provider;

        SocialV4ProviderAdapter.ShowInvitationDialogListener callback = new SocialV4ProviderAdapter.ShowInvitationDialogListener() {
            @Override
            public void onShowInvitationDialog(@NonNull ResultAPI result, @NonNull List<String> uids) {
                listener.onShowInvitationDialog(result, uids);
            }
        };

        // Builds the same adapter message as sendMessageFacebook; the fields of info say what the
        // dialog shows and whom it suggests.
        SocialV4ProviderAdapter.SocialV4FacebookMessage message = new SocialV4ProviderAdapter.SocialV4FacebookMessage(info.recipients, info.dialogTitle, info.message, info.data);

        socialV4Provider = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK);
        // Unlike sendMessageFacebook, the result here also carries a list of uids from the dialog.
        socialV4Provider.showInvitationDialog(message, callback);

        LoggerImpl.INSTANCE.apiReturnLog(TAG, "");
    }
}
