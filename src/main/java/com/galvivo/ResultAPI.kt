package com.galvivo

/**
 * The result of a library call: [errorCode], one of the ordered result kinds below (0 for success, below 0 for a
 * failure), [code], the detailed reason, and a [message] for the log.
 */
class ResultAPI(responseCode: Int, errorCode: Code, message: String? = null) {

    var errorCode: Int = responseCode
    var code: Code = errorCode
    var message: String? = message

    /** The kind of [code] as its error code. */
    constructor(code: Code, message: String?) : this(kindOf(code), code, message)

    constructor(result: Int, code: Code) : this(result, code, null)

    constructor() : this(SUCCESS, Code.Success, null)

    val errorMessage get() = message

    @get:JvmName("isSuccessProp")
    val isSuccess get() = errorCode == SUCCESS

    @get:JvmName("isFailureProp")
    val isFailure get() = !isSuccess

    fun isSuccess() = isSuccess

    fun isFailure() = isFailure

    override fun toString() = "ResultAPI(errorCode=$errorCode, code=$code, message=$message)"

    /** [key]: the name of the code's string resource. */
    enum class Code {
        Success,
        AuthCanceled,
        AuthHIVESocialLoginCancelled,
        AuthInProgressRequestPermissionViewData,
        AuthInvalidAccountSession,
        AuthInvalidGuestSession,
        AuthInvalidSelectedAccountURL,
        AuthJsonException,
        AuthMaintenanceActionDefault_DoExit,
        AuthMaintenanceActionDone,
        AuthMaintenanceActionExit_DoExit,
        AuthMaintenanceActionOpenURL_DoExit,
        AuthMaintenanceTimeover_DoExit,
        AuthNetworkErrorCheckMaintenance,
        AuthNetworkErrorGuestLogin,
        AuthNetworkErrorLoginCenterLogin,
        AuthNetworkErrorProcessLoginType,
        AuthNetworkErrorRequestUpdate,
        AuthNetworkErrorShowLoginSelection,
        AuthResponseFailCheckMaintenance,
        AuthServerResponseNotSuccessful,
        AuthSkipPermissionView,
        AuthUserInBlacklist,
        AuthUserInBlacklistActionDefault_DoExit,
        AuthUserInBlacklistActionDone,
        AuthUserInBlacklistActionExit_DoExit,
        AuthUserInBlacklistActionOpenURL_DoExit,
        AuthUserInBlacklistTimeover_DoExit,
        AuthV4AlreadyAuthorized,
        AuthV4CancelDialog,
        AuthV4ConflictPlayer,
        AuthV4ConflictPlayerHandlingFail,
        AuthV4FacebookUserCanceled,
        AuthV4GoogleLoginCancel,
        AuthV4GoogleLogout,
        AuthV4GoogleNeedSignIn,
        AuthV4GoogleNotSupported,
        AuthV4GoogleResponseFailAchievementsIncrement,
        AuthV4GoogleResponseFailAchievementsReveal,
        AuthV4GoogleResponseFailAchievementsUnlock,
        AuthV4GoogleResponseFailLeaderboardsSubmitScore,
        AuthV4GoogleResponseFailLogin,
        AuthV4GoogleResponseFailLogout,
        AuthV4GoogleResponseFailShowAchievements,
        AuthV4GoogleResponseFailShowLeaderboards,
        AuthV4GoogleResponseFailUploadProfile,
        AuthV4HIVEDialogCancel,
        AuthV4HelperImplifiedLoginFail,
        AuthV4InProgress,
        AuthV4InProgressSignIn,
        AuthV4InvalidConfigurationXml,
        AuthV4InvalidConflictInfo,
        AuthV4InvalidProviderType,
        AuthV4InvalidResponseData,
        AuthV4InvalidSigninSelection,
        AuthV4LineCancel,
        AuthV4LineInvalidParam,
        AuthV4LineNetworkError,
        AuthV4LineResponseError,
        AuthV4MaintenanceActionDefault_DoExit,
        AuthV4MaintenanceActionDone,
        AuthV4MaintenanceActionExit_DoExit,
        AuthV4MaintenanceActionOpenURL_DoExit,
        AuthV4MaintenanceTimeover_DoExit,
        AuthV4NeedSignIn,
        AuthV4NetworkError,
        AuthV4NotInitialized,
        AuthV4NotRegisteredDevice,
        AuthV4NotSupportedProviderType,
        AuthV4OnRunningV1,
        AuthV4PlayerChange,
        AuthV4PlayerResolved,
        AuthV4ProfileResponseFail,
        AuthV4ProviderLoginCancel,
        AuthV4ProviderMissingKey,
        AuthV4ProviderNotSupportGetFriends,
        AuthV4QQCancelLogin,
        AuthV4ResponseFailCheckProvider,
        AuthV4ResponseFailGetFriendList,
        AuthV4ResponseFailProviderUserID,
        AuthV4ServerResponseError,
        AuthV4SigninFirst,
        AuthV4SkipPermissionView,
        AuthV4UserInBlacklist,
        AuthV4VKCancelLogin,
        AuthV4WebviewDialogError,
        AuthV4WechatLoginCancel,
        AuthV4WeverseInProgressLoginLogout,
        AuthV4WeverseLoginCancel,
        AuthV4WeverseNetworkError,
        AuthV4WeverseNotSupported,
        AuthV4WeverseResponseFailLogin,
        CommonUnknown,
        IAPAppleReceiptNotConnected,
        IAPBlockedUser,
        IAPCancelPayment,
        IAPFailMarketInitialize,
        IAPFailPayment,
        IAPFailRestore,
        IAPInProgressPurchasing,
        IAPInProgressRestoring,
        IAPLebiBalanceNetworkError,
        IAPLebiBalanceParamJsonException,
        IAPLebiInitializeJsonException,
        IAPLebiInitializeNetworkError,
        IAPLebiInternalRequestException,
        IAPLebiPostException,
        IAPLebiPurchaseJsonException,
        IAPLebiPurchaseNetworkError,
        IAPLebiRestoreNetworkError,
        IAPLebiVerifyOrderJsonException,
        IAPLebiVerifyOrderNetworkError,
        IAPMarketNotSupportedAPI,
        IAPNeedLogin,
        IAPNeedRestore,
        IAPNeedShopInitialize,
        IAPNetworkError,
        IAPNotSupportedMarket,
        IAPNothingToRestore,
        IAPPlayStorePending,
        IAPPlayStoreQueryInventoryFail,
        IAPPlayStoreSetupFail,
        IAPPromoCodeAlreadyUsed,
        IAPPromoCodeMatchMultiMarketPID,
        IAPPromoCodeNotMatchMarketPID,
        IAPServerDefaultError,
        IAPShopInfoParamJsonException,
        IAPV4CancelPayment,
        IAPV4EmptyMarketList,
        IAPV4EmptyParamMarketPID,
        IAPV4EmptyProductList,
        IAPV4FailMarketConnect,
        IAPV4FailPayment,
        IAPV4FailToRestore,
        IAPV4FinishMarketPidEmpty,
        IAPV4InProgressPurchasing,
        IAPV4InProgressRestoring,
        IAPV4InProgressMarketConnect,
        IAPV4CancelMarketSelect,
        IAPV4LebiBalanceNetworkError,
        IAPV4LebiBalanceParamJsonException,
        IAPV4LebiCancel,
        IAPV4LebiFinishFail,
        IAPV4LebiInitializeJsonException,
        IAPV4LebiInitializeNetworkError,
        IAPV4LebiInternalRequestException,
        IAPV4LebiPostException,
        IAPV4LebiPurchaseJsonException,
        IAPV4LebiPurchaseNetworkError,
        IAPV4LebiRestoreNetworkError,
        IAPV4LebiVerifyOrderJsonException,
        IAPV4LebiVerifyOrderNetworkError,
        IAPV4MarketNotSupportedAPI,
        IAPV4NeedRestore,
        IAPV4NeedSignIn,
        IAPV4NetworkError,
        IAPV4NotSupportedMarket,
        IAPV4NothingToRestore,
        IAPV4OneStoreError,
        IAPV4OneStoreFinishFail,
        IAPV4OneStoreNeedSignIn,
        IAPV4PlayStoreFinishFail,
        IAPV4PlayStorePending,
        IAPV4PlayStoreQueryInventoryFail,
        IAPV4PlayStoreSetupFail,
        IAPV4ProductNotExist,
        IAPV4ResponseError,
        IAPV4ServerResponseError,
        PromotionAlreadyShowing,
        PromotionCancelPlayback,
        PromotionFinishPlayback,
        PromotionInvalidResponseData,
        PromotionNetworkError,
        PromotionNotInitialized,
        PromotionServerResponseError,
        PromotionShareFailed,
        PromotionShowDialogFail,
        PromotionStartPlayback,
        PromotionYTPlayerError,
        PushAgeGateUnder13,
        PushInvalidParamLocalPush,
        PushInvalidParamRemotePush,
        PushNotInitialized,
        RefundUser,
        SocialCancelConnect,
        SocialCancelGetPictureFromGallery,
        SocialCancelSharePhoto,
        SocialFacebookCancelShowInvitation,
        SocialHIVENetworkErrorDeviceRegistered,
        SocialHIVENetworkErrorFriendsReceiveList,
        SocialHIVENetworkErrorFriendsRejectRequest,
        SocialHIVENetworkErrorFriendsRequest,
        SocialHIVENetworkErrorGetFriends,
        SocialHIVENetworkErrorGuestAuth,
        SocialHIVENetworkErrorGuestCreate,
        SocialHIVENetworkErrorGuestGenerate,
        SocialHIVENetworkErrorGuestKey,
        SocialHIVENetworkErrorGuestLogin,
        SocialHIVENetworkErrorGuestStatusSaveData,
        SocialHIVENetworkErrorMessageNotiCount,
        SocialHIVENetworkErrorSaveDataDelete,
        SocialHIVENetworkErrorSaveDataDownload,
        SocialHIVENetworkErrorSaveDataUpload,
        SocialHIVENetworkErrorSendInvitationMessage,
        SocialHIVENetworkErrorUploadImage,
        SocialHIVENetworkErrorUserMeNotification,
        SocialHIVENetworkErrorWallWrite,
        SocialHIVEResponseFail,
        SocialHIVEResponseFailGetBadgeInfo,
        SocialHIVEResponseFailGetFriends,
        SocialHIVEResponseFailGetMyProfile,
        SocialHIVEResponseFailGetProfiles,
        SocialHIVEResponseFailSetMyProfile,
        SocialInvalidParam,
        SocialNeedSignIn,
        SocialProviderNotInitialized,
        SocialResponseFailConnect,
        SocialResponseFailGetPictureFromGallery,
        SocialResponseFailSharePhoto,
        UserEngagementAlreadySetReady,
        UserEngagementEmptyCouponId,
        UserEngagementEmptyMarketPid,
        UserEngagementListenerNotRegistered,
        UserEngagementNotLogined,
        UserEngagementResponseFail;

        val key get() = name
    }

    companion object {
        val SUCCESS = 0
        val INVALID_PARAM = -1
        val NOT_SUPPORTED = -2
        val IN_PROGRESS = -3
        val NETWORK = -4
        val RESPONSE_FAIL = -5
        val NEED_INITIALIZE = -6
        val TIMEOUT = -7
        val INVALID_SESSION = -8
        val CANCELED = -9
        val BLACKLIST = -10
        val NEED_RESTORE = -11
        val RESTORE_NOT_OWNED = -12
        val NOT_OWNED = -13
        val ITEM_PENDING = -14
        val ITEM_DELIVERY_DELAYED = -15
        val PLAYER_CHANGE = -16
        val CONFLICT_PLAYER = -17
        val DEVELOPER_ERROR = -18
        val DUPLICATED_PROMOTION_CODE = -19
        val UNDEFINED = -20
        val UNKNOWN = -21

        private fun kindOf(code: Code) = with(code.name) {
            when {
                code == Code.Success || code == Code.RefundUser -> SUCCESS
                contains("Network") -> NETWORK
                contains("Cancel") -> CANCELED
                contains("InProgress") -> IN_PROGRESS
                contains("Blacklist") -> BLACKLIST
                else -> RESPONSE_FAIL
            }
        }
    }
}
