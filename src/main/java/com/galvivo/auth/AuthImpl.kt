package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.permission.CheckPermission
import com.galvivo.social.SocialKeys
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.activeuser.GetAgreement
import com.prilerex.hiveprotocol.timezone.GetCountryCodeByIp
import org.json.JSONObject

/**
 * The v1 sign-in's state and steps; the split-out handlers in this package carry the steps' answers.
 */
object AuthImpl {

    const val ON_AGREEMENT_UI_FINISH_DO_PGS_LOGIN_PROC = 1
    const val ON_AGREEMENT_UI_FINISH_REQUEST_PROMOTION_DOWNLOAD_INFO = 2
    const val PROCESS_AGREEMENT_SHOW_AGREEMENT = 1
    const val PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT = 2
    const val PROCESS_AGREEMENT_NOT_TO_DO_ANYTHING = 3

    interface AuthInitListener {
        fun onFinish(resultCode: Int)
    }

    interface AgreementUIFinishListener {
        fun onFinish(resultCode: Int)
    }

    interface GetAgreementListener {
        fun onFinish(resultCode: Int, responseGetAgreementData: GetAgreement.GetAgreementResponse)
    }

    interface ProcessAgreementListener {
        fun onFinish(resultCode: Int, responseGetAgreementData: GetAgreement.GetAgreementResponse, needToSave: Boolean)
    }

    interface AfterAgreementListener {
        fun onFinish(resultCode: Int, isAgreementSuccess: Boolean)
    }

    interface PreLoginListener {
        fun onPreLoginFinish(result: ResultAPI, jsonData: JSONObject?)
    }

    /** A maintenance or blacklist notice with the fields only the v1 servers send. */
    class AuthMaintenanceInfoInternal(
        title: String,
        message: String,
        val htmlMessage: String,
        button: String,
        action: Auth.AuthMaintenanceActionType,
        url: String,
        remainingTime: Int,
        val customerButton: String,
        val customerLink: String
    ) : Auth.AuthMaintenanceInfo(title, message, button, action, url, remainingTime)

    /** Whether the v1 start shows the server's notice popup (hive_config.xml's showNotice). */
    @set:JvmName("setShowsNoticePopupProp")
    var showsNoticePopup = true

    fun setShowsNoticePopup(shows: Boolean) {
        showsNoticePopup = shows
    }

    @get:JvmName("isInitializeProp")
    var isInitialize = false

    fun isInitialize() = isInitialize

    var isInProgressInitialize = false
    var isInProgressInitializeV1 = false
    var isInProgressTerms = false
    var isLoginInProgress = false
    var loginType = Auth.LoginType.AUTO
    var recentSelectAccountUrl: String? = null

    @set:JvmName("setCurrentAccountProp")
    var currentAccount: Auth.Account? = null

    fun setCurrentAccount(account: Auth.Account?) {
        currentAccount = account
    }

    /** The vid of the last login, sent with the agreement log. */
    @get:JvmName("loginedVidProp")
    var loginedVid: String? = ""

    fun getLoginedVid() = loginedVid

    @get:JvmName("peppermintCurrentUidProp")
    var peppermintCurrentUid: String? = null

    fun getPeppermintCurrentUid() = peppermintCurrentUid

    private var peppermintCurrentSession: String? = null

    fun getPeppermintCurrentSession() = peppermintCurrentSession

    fun setPeppermintCurrentSession(session: String?) {
        peppermintCurrentSession = session
    }

    /** The device's id as the v1 servers know it. */
    val DID: String
        get() = Property.INSTANCE.getValue(AuthKeys.DID) ?: ""

    private var initializeListener: Auth.AuthInitializeListener? = null
    private var internalAfterAgreementListener: AfterAgreementListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Starts the v1 sign-in: country, permissions, agreement, then the login type the servers know. */
    fun initialize(listener: Auth.AuthInitializeListener?) = initialize(listener, false)

    /** The older start: country, permissions, agreement, then the server's notice. */
    fun initializeV1(listener: Auth.AuthInitializeListener?) = initialize(listener, true)

    private fun initialize(listener: Auth.AuthInitializeListener?, v1: Boolean) {
        val apiName = LoggerImpl.apiCalledLog(Auth.TAG, "listener = $listener")
        val callback = AuthInitializeCallback(apiName, listener)
        when {
            AuthV4Impl.isSetup || AuthV4Impl.isInProgressSetup ->
                callback.onAuthInitialize(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4OnRunningV1, "AuthV4 is in use. Please use AuthV4 class."), null)
            isInProgressInitialize || isInProgressInitializeV1 ->
                mainHandler.post { listener?.onAuthInitialize(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "initialize is in progress."), null) }
            !ConfigurationImpl.parseXmlConfigurationFile() ->
                callback.onAuthInitialize(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConfigurationXml, "parse error - check configuration xml file"), null)
            else -> {
                if (v1) isInProgressInitializeV1 = true else isInProgressInitialize = true
                initializeListener = callback
                val initListener = if (v1) InitializeV1AuthInitListener() else InitializeV4AuthInitListener()
                Protocol { CountryCodeRequestFactory().invoke() as GetCountryCodeByIp }.request(InitializeCountryCodeCallback(initListener))
            }
        }
    }

    fun onInitializeSuccess(initResult: Auth.AuthInitResult, showedNotice: Boolean = false) {
        LoggerImpl.i(Auth.TAG, "[initialize] success, notice shown: $showedNotice")
        isInitialize = true
        HiveLifecycle.onInitializeFinished()
        initializeListener?.onAuthInitialize(ResultAPI(), initResult)
    }

    fun onInitializeFail(result: ResultAPI) {
        initializeListener?.onAuthInitialize(result, null)
    }

    fun checkPermission(initListener: AuthInitListener?) {
        mainHandler.post { CheckPermission.checkPermission(HiveActivity.recentActivity, AuthCheckPermissionListener(initListener)) }
    }

    fun requestGetWhitelistDomain(onFinish: () -> Unit) {
        AuthNetwork.ActiveUser.getWhiteListDomainByActiveUser(RequestGetWhitelistDomainCallback(onFinish))
    }

    fun requestGetAgreement(listener: GetAgreementListener) {
        AuthNetwork.ActiveUser.getAgreement().request(RequestGetAgreementCallback(listener))
    }

    /** Whether the server's agreement is to be shown, saved without showing, or is already agreed. */
    fun processAgreement(response: GetAgreement.GetAgreementResponse, listener: ProcessAgreementListener) {
        val agreedVersion = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_VERSION)
        val newVersion = response.agreement_version.toString() != agreedVersion
        val resultCode = when {
            newVersion && response.agreement_show == 1 -> PROCESS_AGREEMENT_SHOW_AGREEMENT
            newVersion -> PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT
            else -> PROCESS_AGREEMENT_NOT_TO_DO_ANYTHING
        }
        listener.onFinish(resultCode, response, newVersion)
    }

    fun setInternalAfterAgreementListener(listener: AfterAgreementListener) {
        internalAfterAgreementListener = listener
    }

    /** Shows the agreement page; closing it agrees. */
    fun needAgreementShowing(response: GetAgreement.GetAgreementResponse) {
        HiveUiActivity.launch(HiveActivity.recentActivity, object : OnActivityLifecycle() {
            lateinit var dialog: TermsDialog

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                dialog = TermsDialog(activity)
                dialog.url = response.agreement_url
                dialog.setOnDismissListener {
                    saveAgreement(response)
                    activity.finish()
                    internalAfterAgreementListener?.onFinish(PROCESS_AGREEMENT_SHOW_AGREEMENT, true)
                }
                dialog.show()
            }

            override fun onDestroy(activity: Activity) {
                if (!isCalledFinish) dialog.dismiss()
                super.onDestroy(activity)
            }
        })
    }

    fun ignoreAgreementShowing(response: GetAgreement.GetAgreementResponse, needToSave: Boolean, listener: AfterAgreementListener) {
        if (needToSave) saveAgreement(response)
        listener.onFinish(PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT, true)
    }

    fun withoutLocalAgreeShow(listener: AfterAgreementListener) {
        listener.onFinish(PROCESS_AGREEMENT_NOT_TO_DO_ANYTHING, true)
    }

    private fun saveAgreement(response: GetAgreement.GetAgreementResponse) {
        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_VERSION, response.agreement_version.toString())
        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_SCHEME_DATA, response.agreement_scheme)
        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_PRIVACY_STATE, AuthKeys.AGREEMENT_PRIVACY_VALUE_AGREE)
        Property.INSTANCE.writeProperties()
    }

    /** After the agreement: its log is sent once, then the start goes on. */
    fun onAgreementUIFinish(isAgreementSuccess: Boolean, listener: AgreementUIFinishListener) {
        if (isAgreementSuccess) {
            AgreementCheckAction(listener).invoke()
        } else {
            onInitializeFail(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthCanceled, "agreement denied"))
        }
    }

    fun setAgreementVidInfo(vid: String?) {
        Property.INSTANCE.setValue(AuthKeys.AGREEMENT_COUNTRY_VERSION_WITH_VID, vid ?: "")
        Property.INSTANCE.writeProperties()
    }

    /** The install's record on the server, which gives the device its id. */
    fun requestPromotionDownloadInfo() {
        AuthNetwork.ActiveUser.download().request {
            if (it.response.isSuccess && it.response.did.isNotBlank()) {
                Property.INSTANCE.setValue(AuthKeys.DID, it.response.did)
                Property.INSTANCE.writeProperties()
            }
        }
    }

    /** Asks the login center which kind of user this device has. */
    fun pgsLoginProc() {
        val isAuthorized = Property.INSTANCE.getValue(AuthKeys.IS_AUTHORIZED) == "true"
        AuthNetwork.LoginCenter.preLogin().request(ProcessLoginTypeCallback(isAuthorized, DID, false, "", ""))
    }

    fun login(loginType: Auth.LoginType, listener: Auth.AuthLoginListener) {
        val apiName = LoggerImpl.apiCalledLog(Auth.TAG, "loginType = $loginType, listener = $listener")
        if (!isInitialize) {
            onLoginFinish(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "Auth is not initialized."), loginType, null, null, apiName, listener)
            return
        }
        if (isLoginInProgress) {
            onLoginFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgressSignIn, "login is in progress."), loginType, null, null, apiName, listener)
            return
        }
        isLoginInProgress = true
        val hasAccount = !Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY).isNullOrBlank()
        when {
            loginType == Auth.LoginType.ACCOUNT -> HiveUiActivity.launch(HiveActivity.recentActivity, AccountLoginLifecycle(apiName, listener))
            loginType == Auth.LoginType.AUTO && hasAccount -> AuthNetwork.LoginCenter.login().request(AccountLoginResultHandler(apiName, listener))
            else -> AuthNetwork.LoginCenter.guestLogin().request(GuestLoginResultHandler(apiName, listener))
        }
    }

    /**
     * A SELECT login's choice: the login center's page shows this device's account ([currentVidData]) and the one the
     * member already has ([usedVidData]), with the member's profile, and the account chosen logs in.
     */
    fun showLoginSelection(currentVidData: Map<String, Any>, usedVidData: Map<String, Any>, listener: Auth.AuthLoginListener) {
        val apiName = LoggerImpl.apiCalledLog(Auth.TAG, "currentVidData = $currentVidData, usedVidData = $usedVidData, listener = $listener")
        isLoginInProgress = true
        SocialHive.getProfiles(listOf(Property.INSTANCE.getValue(SocialKeys.UID) ?: ""), LoginSelectProfileListener(currentVidData, usedVidData, apiName, listener))
    }

    fun requestUpdate(select: String, listener: Auth.AuthLoginListener, apiName: String) {
        AuthNetwork.LoginCenter.update(select).request(RequestUpdateCallback(apiName, listener))
    }

    fun onLoginFinish(result: ResultAPI, loginType: Auth.LoginType?, currentAccount: Auth.Account?, usedAccount: Auth.Account?, apiName: String, listener: Auth.AuthLoginListener?) {
        if (result.isSuccess && currentAccount != null) {
            loginedVid = currentAccount.vid
            HiveLifecycle.onSignIn(HiveLifecycle.HiveAccount(currentAccount.vid, currentAccount.vidType, currentAccount.uid, currentAccount.did, currentAccount.sessionKey))
        }
        mainHandler.post {
            LoggerImpl.apiCallbackLog(Auth.TAG, apiName, result.toString())
            listener?.onAuthLogin(result, loginType, currentAccount, usedAccount)
        }
    }

    fun onLoginFail(result: ResultAPI, loginType: Auth.LoginType, apiName: String, listener: Auth.AuthLoginListener) {
        isLoginInProgress = false
        onLoginFinish(result, loginType, null, null, apiName, listener)
    }

    fun logout(listener: Auth.AuthLogoutListener) {
        val apiName = LoggerImpl.apiCalledLog(Auth.TAG, "listener = $listener")
        AuthNetwork.LoginCenter.logout().request(LogoutResultHandler(apiName, listener))
    }

    fun onLogoutFinish(result: ResultAPI, apiName: String, listener: Auth.AuthLogoutListener?) {
        HiveLifecycle.onSignOut()
        mainHandler.post {
            LoggerImpl.apiCallbackLog(Auth.TAG, apiName, result.toString())
            listener?.onAuthLogout(result)
        }
    }

    fun checkMaintenance(isShow: Boolean, listener: Auth.AuthMaintenanceListener) {
        val apiName = LoggerImpl.apiCalledLog(Auth.TAG, "isShow = $isShow, listener = $listener")
        AuthNetwork.ActiveUser.getNotice().request(CheckMaintenanceCallback(isShow, apiName, listener))
    }

    fun showTerms(listener: Auth.AuthShowTermsListener) {
        val apiName = LoggerImpl.apiCalledLog(Auth.TAG, "listener = $listener")
        isInProgressTerms = true
        HiveUiActivity.launch(HiveActivity.recentActivity, TermsLifecycle(Property.INSTANCE.getValue(AuthKeys.AGREEMENT_REVIEW_URL), apiName, listener))
    }

    fun showAdultConfirm(listener: Auth.AuthAdultConfirmListener) {
        val apiName = LoggerImpl.apiCalledLog(Auth.TAG, "listener = $listener")
        HiveUiActivity.launch(HiveActivity.recentActivity, AdultConfirmLifecycle(apiName, listener))
    }

    /** A login made by a module of the v1 platform: it becomes the current account. */
    fun onC2SModuleLogin(uid: String?, did: String?, session: String?): Boolean {
        if (uid.isNullOrBlank()) return false
        currentAccount = Auth.Account(null, uid, did, session)
        HiveLifecycle.onSignIn(HiveLifecycle.HiveAccount(null, null, uid, did, session))
        return true
    }

    fun memoryReset() {
        currentAccount = null
        loginType = Auth.LoginType.AUTO
        isLoginInProgress = false
        isInProgressInitialize = false
        isInProgressInitializeV1 = false
        isInProgressTerms = false
        recentSelectAccountUrl = null
        loginedVid = ""
        initializeListener = null
        internalAfterAgreementListener = null
    }
}
