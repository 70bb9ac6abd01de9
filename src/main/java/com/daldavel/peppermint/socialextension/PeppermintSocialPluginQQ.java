/*
 * Provides QQ login for the social plugin system and hands the resulting access token and openid
 * to callers. plugin() stores the main activity and reads the QQ app id string resource, and only
 * then builds an instance, whose constructor uses those static values to create the Tencent client
 * and the login listener. connect() either starts a QQ login or reuses a valid session; login
 * results come back through onActivityResult() to the shared listener, which stores the token and
 * openid, sets isLoginSuccess and calls doWork(). requestUserTokenWithResponseCallback(JSONObject,
 * ...) then reports the stored values. All state is static, so every instance shares it and each
 * plugin() call overwrites it.
 */
package com.daldavel.peppermint.socialextension;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.daldavel.peppermint.PeppermintCallback;
import com.daldavel.peppermint.util.PeppermintLog;
import com.tencent.connect.UnionInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class PeppermintSocialPluginQQ extends PeppermintSocialPlugin {
    // QQ
    public static Tencent mTencent;

    // UI
    public static Activity activity;

    // Listener
    private static IUiListener loginListener;

    // User Info
    public static String mAppid;
    private static String token;
    private static String expires;
    private static String openId;
    private static String unionId;
    private static String accessToken;

    // Log In Result
    private static boolean isLoginSuccess;

    /**
     * Must run before the constructor, which reads the activity and mAppid assigned here; a bare
     * constructor call before any plugin() call sees a null activity and skips init.
     */
    public static PeppermintSocialPlugin plugin() {
        PeppermintLog.i("PeppermintSocialPluginQQ plugin");
        activity = PeppermintSocialManager.getPeppermint().getMainActivity();
        setQQAppId(activity);
        return new PeppermintSocialPluginQQ();
    }

    /**
     * When the activity is null, mAppid is left as it was rather than cleared.
     */
    private static void setQQAppId(Activity activity) {
        PeppermintLog.i("PeppermintSocialPluginQQ getQQAppId");

        if(activity != null) {
            try {
                // getIdentifier returns 0 when no "qq_appid" string exists, and getString(0) then
                // throws Resources.NotFoundException, which the catch turns into a null app id.
                mAppid = activity.getApplicationContext().getString(activity.getApplicationContext().getResources().getIdentifier("qq_appid", "string", activity.getApplicationContext().getPackageName()));
                PeppermintLog.i("PeppermintSocialPluginQQ mAppid : " + mAppid);
            } catch (Exception e) {
                PeppermintLog.i("PeppermintSocialPluginQQ getQQAppId failed, mAppid is null");
                mAppid = null;
            }
        }
    }

    public String getServiceName() {
        return "qq";
    }

    public boolean isSupportedAction(PeppermintSocialActionType type) {
        PeppermintLog.i("PeppermintSocialPluginQQ isSupportedAction");
        switch (type) {
        case PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN:
            return true;
        default:
            return false;
        }
    }

    public PeppermintSocialPluginQQ() {
        PeppermintLog.i("PeppermintSocialPluginQQ()");

        // TextUtils.isEmpty treats both null and "" as empty, so a missing resource or an empty
        // string both skip client creation.
        if (activity != null && !TextUtils.isEmpty(mAppid)) {
            PeppermintLog.i("PeppermintSocialPluginQQ init");
            try {
                // If createInstance throws, mTencent keeps its previous value and the listener is
                // not replaced.
                mTencent = Tencent.createInstance(mAppid, activity);
                setLoginListener();
            } catch (Exception e) {
                PeppermintLog.i("PeppermintSocialPluginQQ init exception");
            }
        } else {
            PeppermintLog.i("PeppermintSocialPluginQQ init fail");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PeppermintLog.i("PeppermintSocialPluginQQ onActivityResult");
        // Forwards the result of the QQ login screen to the SDK, which delivers it to the shared
        // login listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    public void logout(PeppermintCallback callback) {
        PeppermintLog.i("PeppermintSocialPluginQQ logout");
        // The flag is cleared even when the activity is null, but in that case no callback is run.
        isLoginSuccess = false;

        if (activity != null) {
            PeppermintLog.i("do logout");
            // disconnect() calls the SDK logout only when a client exists and isConnected()
            // reports a valid session with an openid.
            disconnect();

            JSONObject error = new JSONObject();
            try {
                error.put("service", getServiceName());
                error.put("type", PeppermintSocialAction.nameFromType(PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_LOGOUT));
                // error_code 0 marks the logout as successful; the object carries no token data.
                error.put("error_code", 0);
            } catch (Exception e) {
            }

            callback.run(error);
        }
    }

    public void connect() {
        PeppermintLog.i("PeppermintSocialPluginQQ connect");
        if(mTencent != null) {
            // With a session that is already valid, the stored token and openid are reused and
            // doWork() is invoked directly in this branch.
            if(!mTencent.isSessionValid()) {
                PeppermintLog.i("connect isSessionValid false");
                // The outcome arrives asynchronously in loginListener, which always ends by
                // calling doWork().
                mTencent.login(activity, "all", loginListener, true);
            } else {
                PeppermintLog.i("connect isSessionValid true");
                token = mTencent.getAccessToken();
                openId = mTencent.getQQToken().getOpenId();
                isLoginSuccess = true;
                doWork();
            }
        } else {
            PeppermintLog.i("PeppermintSocialPluginQQ mTencent is null");
            // Without a client, doWork() runs without touching isLoginSuccess, so the flag keeps
            // its earlier value, false until some login succeeded.
            doWork();
        }
    }
    
    public void disconnect() {
        PeppermintLog.i("PeppermintSocialPluginQQ disconnect");
        isLoginSuccess = false;
        // isConnected() returns false for a null client, so this check also keeps
        // mTencent.logout() off a null reference.
        if(activity != null && isConnected()) {
            PeppermintLog.i("disconnect logout");
            mTencent.logout(activity);
        }
    }
    
    public boolean isConnected() {
        PeppermintLog.i("PeppermintSocialPluginQQ isConnected");
        boolean isConnected = false;
        if (mTencent == null) {
            PeppermintLog.i("isConnected mTencent is null");
            return false;
        }

        // A valid session alone is not enough; the SDK token must also hold an openid.
        isConnected = mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null;
        if (!isConnected) {
            PeppermintLog.i("isConnected need to login");
        }
        return isConnected;
    }
    
    public void isAuthorized(PeppermintCallback callback) {
        PeppermintLog.i("PeppermintSocialPluginQQ isAuthorized");
    }
    
    public void queryWithParams(JSONObject json, PeppermintCallback callback) {
        PeppermintLog.i("PeppermintSocialPluginQQ queryWithParams");
    }
    
    public void requestUserMeWithResponseCallback(PeppermintCallback responseBlock) {
        PeppermintLog.i("PeppermintSocialPluginQQ requestUserMeWithResponseCallback");
    }
    
    /**
     * Reports success only from state already stored by connect() or the login listener; it never
     * starts a login itself.
     */
    public void requestUserTokenWithResponseCallback(JSONObject json, PeppermintCallback responseBlock) {
        PeppermintLog.i("PeppermintSocialPluginQQ requestUserTokenWithResponseCallback(JSONOBject, PeppermintCallback)");
        JSONObject error = new JSONObject();
        PeppermintLog.i("PeppermintSocialPluginQQ requestUserTokenWithResponseCallback token : " + (TextUtils.isEmpty(token) ? "empty" : "set"));
        PeppermintLog.i("PeppermintSocialPluginQQ requestUserTokenWithResponseCallback openId : " + openId);
        // All three conditions are needed: after onCancel, for example, isLoginSuccess is false,
        // so even a token kept from an earlier login is answered with 2003.
        if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(openId) && isLoginSuccess) {
            try {
                error.put("error_code", 0);
                error.put("service", getServiceName());
                error.put("type", PeppermintSocialAction.nameFromType(PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN));
                error.put("token", token);
                error.put("openId", openId);
                responseBlock.run(error);
                // Returning here keeps the failure report below from running the callback a second
                // time.
                return;
            } catch (JSONException je) {
                // After an exception, control falls to the failure block, which writes 2003 and
                // its fields into the same object that may already hold some success fields.
                PeppermintLog.i("requestUserTokenWithResponseCallback JSONException");
            } catch (Exception e) {
                PeppermintLog.i("requestUserTokenWithResponseCallback Exception");
            }
        }else{
            PeppermintLog.i("requestUserTokenWithResponseCallback token or openId is null");
        }

        try {
            // 2003 is the code this plugin uses for a missing token, openid or login.
            error.put("error_code", 2003);
            error.put("service", getServiceName());
            error.put("type", PeppermintSocialAction.nameFromType(PeppermintSocialActionType.PEPPERMINT_SOCIAL_ACTION_REQUEST_USER_TOKEN));
        } catch (Exception e) {
        }
        responseBlock.run(error);
    }
    
    public void requestUserTokenWithResponseCallback(PeppermintCallback responseBlock) {
        PeppermintLog.i("PeppermintSocialPluginQQ requestUserTokenWithResponseCallback(PeppermintCallback");
    }
    
    public void requestUserProfileImage(JSONObject json, PeppermintCallback responseBlock) {
        PeppermintLog.i("PeppermintSocialPluginQQ requestUserProfileImage");
    }
    
    public void requestFriendsWithResponseCallback(PeppermintCallback responseBlock) {
        PeppermintLog.i("PeppermintSocialPluginQQ requestFriendsWithResponseCallback");
    }
    
    public void requestFriendsWithResponseCallback(JSONObject json, PeppermintCallback responseBlock) {
        PeppermintLog.i("PeppermintSocialPluginQQ requestFriendsWithResponseCallback");
    }
    
    public void requestConnectWithResponseCallback(PeppermintCallback responseBlock) {
        PeppermintLog.i("PeppermintSocialPluginQQ requestConnectWithResponseCallback");
    }
    
    public void requestInvitationListWithResponseCallback(PeppermintCallback responseBlock) {
        PeppermintLog.i("PeppermintSocialPluginQQ requestInvitationListWithResponseCallback");
    }
    
    public void sendAppMessageWithParams(JSONObject json, PeppermintCallback responseBlock) {
        PeppermintLog.i("PeppermintSocialPluginQQ sendAppMessageWithParams");
    }
    
    public void sendAppInvitationWithParams(JSONObject json, PeppermintCallback responseBlock) {
        PeppermintLog.i("PeppermintSocialPluginQQ sendAppInvitationWithParams");
    }
    
    public void requestReceivedInvite(JSONObject json, PeppermintCallback responseBlock) {
        PeppermintLog.i("PeppermintSocialPluginQQ requestReceivedInvite");
    }
    
    public void requestInviteDialog(JSONObject json, PeppermintCallback responseBlock) {
        PeppermintLog.i("PeppermintSocialPluginQQ requestInviteDialog");
    }
    
    public void sendBusinessModel(PeppermintCallback responseBlock) {
        PeppermintLog.i("PeppermintSocialPluginQQ sendBusinessModel");
    }

    public void shareAppActivityWithParams(JSONObject json, PeppermintCallback responseBlock) {
        PeppermintLog.i("PeppermintSocialPluginQQ shareAppActivityWithParams");
    }
    
    /**
     * Replaces the shared static listener; each of its four handlers calls doWork() once, after
     * the flag is set.
     */
    private void setLoginListener() {
        loginListener = new IUiListener() {

            @Override
            public void onComplete(Object response) {
                PeppermintLog.i("loginListener onComplete");
                // A null response counts as a failed login.
                if(response == null) {
                    PeppermintLog.i("loginListener onComplete response is null");
                    isLoginSuccess = false;
                    doWork();
                    return;
                }
                // The SDK login response is expected to be a JSONObject; this cast assumes it.
                JSONObject jsonResponse = (JSONObject) response;
                // An empty object is treated like no response. The method clears the flag, calls
                // doWork() and returns.
                if(jsonResponse != null && jsonResponse.length() == 0) {
                    PeppermintLog.i("loginListener onComplete response is null");
                    isLoginSuccess = false;
                    doWork();
                    return;
                }
                // isLoginSuccess is set true even if parsing in setOpenIdAndToken fails; the token
                // request still checks that token and openId are non-empty.
                setOpenIdAndToken(jsonResponse);
                isLoginSuccess = true;
                doWork();
            }

            @Override
            public void onError(UiError e) {
                // Errors, cancellations and warnings all end the login as failed in the same way.
                PeppermintLog.i("loginListener onError : " + e.toString());
                isLoginSuccess = false;
                doWork();
            }

            @Override
            public void onCancel() {
                PeppermintLog.i("loginListener onCancel");
                isLoginSuccess = false;
                doWork();
            }

            @Override
            public void onWarning(int warning) {
                PeppermintLog.i("loginListener onWarning");
                isLoginSuccess = false;
                doWork();
            }

        };
    }

    /**
     * Copies the credentials from the login response into the static fields and, when all three
     * are present, into the SDK client so later session checks see them.
     */
    private void setOpenIdAndToken(JSONObject response) {
        PeppermintLog.i("PeppermintSocialPluginQQ setOpenIdAndToken");
        try {
            // The keys are read in order, and getString throws JSONException for a missing key, so
            // a missing "expires_in" updates token but leaves openId with its old value and skips
            // the SDK update.
            token = response.getString("access_token");
            PeppermintLog.i("setOpenIdAndToken token : " + (TextUtils.isEmpty(token) ? "empty" : "set"));

            expires = response.getString("expires_in");
            PeppermintLog.i("setOpenIdAndToken expires : " + expires);

            openId = response.getString("openid");
            PeppermintLog.i("setOpenIdAndToken openId : " + openId);

            // Reads the client's token before the update below, only to log whether one was
            // already set.
            accessToken = mTencent.getAccessToken();
            PeppermintLog.i("setOpenIdAndToken accessToken : " + (TextUtils.isEmpty(accessToken) ? "empty" : "set"));

            // All three must be non-empty, since the SDK token needs both the value and its
            // expiry.
            if (!(TextUtils.isEmpty(token) || TextUtils.isEmpty(expires) || TextUtils.isEmpty(openId))) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                PeppermintLog.i("setOpenIdAndToken set token, expires, openId");
            }
        } catch (JSONException jsonException) {
            PeppermintLog.i("setOpenIdAndToken JSONException");
        } catch (Exception e) {
            PeppermintLog.i("setOpenIdAndToken Exception");
        }
    }
    
    /**
     * Asks the SDK for the union id only while a session is valid; only onComplete stores a value,
     * and every other outcome just logs.
     */
    private void getUnionId() {
        PeppermintLog.i("PeppermintSocialPluginQQ getUnionId");
        IUiListener unionlistener = new IUiListener() {

            @Override
            public void onWarning(int warning) {
                PeppermintLog.i("getUnionId unionlistener onWarning");
                
            }

            @Override
            public void onError(UiError error) {
                PeppermintLog.i("getUnionId unionlistener onError");
                
            }

            @Override
            public void onComplete(Object response) {
                PeppermintLog.i("getUnionId unionlistener onComplete : " + response);
                if(response != null) {
                    JSONObject jsonResponse = (JSONObject) response;
                    try{
                        // A response without "unionid" throws here, which is caught and leaves
                        // unionId unchanged.
                        unionId = jsonResponse.getString("unionid");
                    }catch (Exception e) {
                        PeppermintLog.i("getUnionId unionlistener onComplete Exception");
                    }
                } else{
                    PeppermintLog.i("getUnionId unionlistener onComplete response is null");
                }
                
            }

            @Override
            public void onCancel() {
                PeppermintLog.i("getUnionId unionlistener onCancel");
            }
        };

        if (mTencent != null && mTencent.isSessionValid()) {
            UnionInfo unionInfo = new UnionInfo(activity,
                    mTencent.getQQToken());
            unionInfo.getUnionId(unionlistener);
        }
    }
}
