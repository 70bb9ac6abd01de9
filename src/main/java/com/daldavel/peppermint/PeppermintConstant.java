package com.daldavel.peppermint;

public class PeppermintConstant {

    /** Request code to pick an account */
    public static final int REQUEST_CODE_PICK_ACCOUNT = 19500;

    /** Request code to reauth account dialog */
    public static final int REQUEST_CODE_PICK_ACCOUNT_RECOVER_FROM_AUTH_ERROR = 19501;

    /** Request code to reauth activity */
    public static final int REQUEST_CODE_REAUTH_ACTIVITY = 15336995;

    /** Request code to google */
    public static final int REQUEST_CODE_PLAY_GAME_SERVICE_ERR = 19000;

    /** Request code to google */
    public static final int REQUEST_CODE_PLAY_SERVICE_ERR = 9001;

    /** Request code to google */
    public static final int REQUEST_CODE_GOOGLE_SIGN_IN = 9003;

    /** Request code to google */
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 19001;

    /** Request code to google */
    public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 19002;

    /** Request code to google */
    public static final int REQUEST_CODE_RECOVER_PLAY_SERVICE_ERROR = 9002;

    /** Request code to huawei */
    public static final int REQUEST_CODE_HUAWEI_SIGNIN = 12001;

    /** Request code to qq login */
    public static final int REQUEST_CODE_QQ_LOGIN = 11101;

    /** Request code to qq appbar */
    public static final int REQUEST_CODE_QQ_APPBAR = 10102;

    /** Request code to google */
    public static final int REQUEST_CODE_RESOLVE_ERR = 9000;

    /**
     * Default request code
     */
    public static final int REQUEST_CODE_PICK_FROM_CAMERA = 51712;
    /**
     * The album code and the camera-crop code below also share this space and must not collide
     * with the login codes.
     */
    public static final int REQUEST_CODE_PICK_FROM_ALBUM = 41392;
    public static final int REQUEST_CODE_CROP_FROM_CAMERA = 827395;

    /**common - json key */
    public static final String JSON_KEY_LANGUAGE = "language";
    /**
     * These keys are written into JSON exchanged with the server and callbacks, so the text
     * values, not the constant names, must match the other side.
     */
    public static final String JSON_KEY_TYPE = "type";
    public static final String JSON_KEY_SERVICE = "service";
    public static final String JSON_KEY_TOKEN = "token";
    public static final String JSON_KEY_REDIRECT_URI = "redirect_uri";
    public static final String JSON_KEY_UID = "uid";
    public static final String JSON_KEY_URL = "url";
    public static final String JSON_KEY_DOWNLOAD_URL = "downloadurl";
    public static final String JSON_KEY_DATA = "data";
    /**
     * Read and written by PeppermintCallbackJSON. Its value must stay a number or digit text.
     */
    public static final String JSON_KEY_ERROR_CODE = "error_code";
    public static final String JSON_KEY_ERROR_MSG = "error_msg";
    public static final String JSON_KEY_AUTH = "auth";
    public static final String JSON_KEY_PARAMS = "params";
    public static final String JSON_KEY_SESSION_KEY = "sessionkey";
    /**
     * Same text as JSON_KEY_APPID, so putting both into one JSON object leaves only the value
     * written last.
     */
    public static final String JSON_KEY_APP_ID = "appid";
    public static final String JSON_KEY_PLAYERID = "playerid";
    public static final String JSON_KEY_PLAYER_NAME = "playername";
    public static final String JSON_KEY_BODY = "body";
    public static final String JSON_KEY_NAME = "name";
    public static final String JSON_KEY_PICTURE = "picture";
    public static final String JSON_KEY_SCREEN_NAME = "screen_name";
    public static final String JSON_KEY_BIO = "bio";
    public static final String JSON_KEY_GENDER = "gender";
    public static final String JSON_KEY_EMAIL = "email";
    public static final String JSON_KEY_PHONE = "phone";
    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_RESULT = "result";
    public static final String JSON_KEY_LIMIT = "limit";
    public static final String JSON_KEY_BIRTHDAY = "birthday";
    public static final String JSON_KEY_ADDRESS = "address";
    public static final String JSON_KEY_ACTION_KEY_TYPE = "ActionKeyType";
    public static final String JSON_KEY_ACTION_KEY_VALUE = "ActionKeyValue";
    public static final String JSON_KEY_GAME_NAME = "gamename";
    public static final String JSON_KEY_SERVER_TOAST = "servertoast";
    /**
     * Same text as JSON_KEY_APP_ID.
     */
    public static final String JSON_KEY_APPID = "appid";
    public static final String JSON_KEY_DIALOG = "dialog";
    public static final String JSON_KEY_AUTH_BY = "auth_by";
    public static final String JSON_KEY_SYNC_COUNT = "sync_count";
    
    public static final String JSON_KEY_USERS = "users";
    public static final String JSON_KEY_RECEIVERS = "receivers";
    public static final String JSON_KEY_ABOUT = "about";
    public static final String JSON_KEY_FRIENDS = "friends";
    public static final String JSON_KEY_DID = "did";
    
    public static final String JSON_KEY_COUNTRY = "country";
    public static final String JSON_KEY_AUTHORIZATION = "is_authorized";

    /*google*/
    public static final String JSON_KEY_MAX_RETRY_PGS = "maxretrypgs";
    public static final String JSON_KEY_USE_PGS = "use_pgs";
    public static final String JSON_KEY_PGS_ACCOUNT = "pgsAccount";

    public static final String JSON_KEY_SECOND_EMAIL = "second_email";
    public static final String JSON_KEY_USER_ID = "user_id";
    public static final String JSON_KEY_DID_LOGOUT = "didLogout";
    public static final String JSON_KEY_LAST_ACCOUNT = "lastAccount";
    public static final String JSON_KEY_RETRY_PGS = "retryPGS";
    public static final String JSON_KEY_LOGOUT_HISTORY = "logoutHistory";

    public static final String JSON_KEY_USERNAME = "username";
	
	/**guest/acquire_uid request */
	public static final String JSON_KEY_GUEST_ACQUIRE_UID = "guest/acquire_uid";

	/**guest/bind request */
	public static final String JSON_KEY_GUEST_BIND = "guest/bind";
	
	/**Social request connect */
	public static final String SOCIAL_REQUEST_CONNECT = "social/connect";
	
	/**Social request is_authorized */
	public static final String SOCIAL_REQUEST_IS_AUTHORIZED = "social/is_authorized";
	
	/**Social request query */
	public static final String SOCIAL_REQUEST_QUERY = "social/query";
	
	/**Social request logout*/
	public static final String SOCIAL_REQUEST_LOGOUT = "social/logout";
	
	/**Social request received invite */
	public static final String SOCIAL_REQUEST_RECEIVED_INVITE = "social/received_invite";
	
	/**Social request user token */
	public static final String SOCIAL_REQUEST_USER_TOKEN = "social/request_user_token";
	
	/**Social request user profile */
	public static final String SOCIAL_REQUEST_USER_PROFILE = "social/request_user_profile";
	
	/**Social request friends */
	public static final String SOCIAL_REQUEST_FRIENDS = "social/request_friends";	
	
	/**Social request user profile image*/
	public static final String SOCIAL_REQUEST_USER_PROFILE_IMAGE = "social/user_profile_image";
	
	/**Social request business model*/
	public static final String SOCIAL_REQUEST_BUSINESS_MODEL = "social/business_model";	
	
	/**Social request to share app with sharing activity*/
	public static final String SOCIAL_REQUEST_SHARE_APP_ACTIVITY = "social/share_app_activity";

    /**Social request to send app message*/
    public static final String SOCIAL_REQUEST_SEND_APP_MESSAGE = "social/send_app_message";

    /**Social request to send app invitation */
    public static final String SOCIAL_REQUEST_SEND_APP_INVITATION = "social/send_app_invitation";

    /**Social request to send invite dialog */
    public static final String SOCIAL_REQUEST_INVITE_DIALOG = "social/invite_dialog";

    /**Social request to send invitation list */
    public static final String SOCIAL_REQUEST_INVITATION_LIST = "social/request_invitation_list";

	/**Social request to unknown*/
	public static final String SOCIAL_REQUEST_UNKNOWN = "social/unknown";

    /**
     * A result code, not a request code. Its value range is separate from the request codes above.
     */
    public static final int RESULT_CODE_RECONNECT_REQUIRED = 10001;
}
