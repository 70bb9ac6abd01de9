package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.permission.CheckPermission
import com.galvivo.permission.PermissionImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.prilerex.hiveprotocol.authv4.Idp
import com.prilerex.hiveprotocol.provision.GetAgreement
import com.prilerex.hiveprotocol.provision.Integration
import com.prilerex.hiveprotocol.provision.MetadataInitInteraction
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.resume

/**
 * The v4 sign-in's state and steps. The split-out classes of this package are its parts: each step hands the
 * server's answer to one of them.
 */
object AuthV4Impl {

    /** One agreement of the set-up's agreement page; [agreed] once the player accepted it. */
    class Agreement(val type: String, val version: String, val url: String, var agreed: Boolean = false) {
        fun toJSON(): JSONObject = JSONObject().put("type", type).put("version", version).put("agreed", agreed)
    }

    /** A maintenance or blacklist notice with the fields only some answers carry. */
    class AuthV4MaintenanceInfoInternal(
        title: String,
        message: String,
        button: String,
        action: Auth.AuthMaintenanceActionType,
        url: String,
        remainingTime: Int,
        val htmlMessage: String,
        val customerButton: String,
        val customerLink: String
    ) : AuthV4.AuthV4MaintenanceInfo(title, message, button, action, url, remainingTime)

    /** Whether AuthV4's set-up has finished. */
    @get:JvmName("isSetupProp")
    var isSetup = false

    fun isSetup() = isSetup

    var isInProgressSetup = false
    var isInProgressSign = false
    var isInProgressTerms = false

    /** The signed-in player. */
    @get:JvmName("playerInfoProp")
    @set:JvmName("setPlayerInfoProp")
    var playerInfo: AuthV4.PlayerInfo? = null

    fun getPlayerInfo() = playerInfo

    fun setPlayerInfo(info: AuthV4.PlayerInfo?) {
        playerInfo = info
    }

    /** The player that owns the provider account of the last conflict. */
    @set:JvmName("setRecentConflictPlayerInfoProp")
    var recentConflictPlayerInfo: AuthV4.PlayerInfo? = null

    fun setRecentConflictPlayerInfo(info: AuthV4.PlayerInfo?) {
        recentConflictPlayerInfo = info
    }

    val mainLooperHandler = Handler(Looper.getMainLooper())
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

    /** The set-up's listener, on the main thread; set while a set-up runs. */
    var internalAuthV4SetupListener: AuthV4.AuthV4SetupListener? = null

    /** checkProvider's listener: it hears, too, a provider account that changes on the device later. */
    var checkProviderListener: AuthV4.AuthV4CheckProviderListener? = null

    /** The providers the app offers. */
    @get:JvmName("idpListProp")
    val idpList = ArrayList<AuthV4.ProviderType>()

    fun getIdpList() = ArrayList(idpList)

    val hasGoogleProvider: Boolean
        get() = idpList.contains(AuthV4.ProviderType.GOOGLE)

    /** The terms page of the app's agreement. */
    private var termsReviewUrl: String? = null

    /** A saved player that signIn(AUTO) can sign in again. */
    fun isAutoSignIn() = AuthV4.PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)) != null

    /** The signed-in player as the library's other parts know an account. */
    fun getAccountV4() = HiveLifecycle.HiveAccount(
        playerInfo?.playerId?.toString(), "v4", playerInfo?.playerId?.toString(), playerInfo?.did, playerInfo?.playerToken
    )

    // ------------------------------------------------------------------------------------------------------------
    // Set-up

    fun setup(listener: AuthV4.AuthV4SetupListener) {
        CoroutineScope(defaultDispatcher).launch { authV4ImplSetup1(listener) }
    }

    private fun failSetup(result: ResultAPI) {
        internalAuthV4SetupListener?.onAuthV4Setup(result, false, null, null)
        internalAuthV4SetupListener = null
    }

    /** Records whether the device is an emulator, which the servers are told with each download. */
    fun checkEmulator() {
        LoggerImpl.i(AuthV4.TAG, "[Setup] emulator: ${Android.isEmulator}")
    }

    /** The permission notice, shown once where the game's permissions need it. */
    suspend fun checkPermission(): Boolean = suspendCancellableCoroutine { cont ->
        CheckPermission.checkPermission(HiveActivity.recentActivity, PermissionResumeListener(cont))
    }

    /** A notice of the app's metadata (a blocked country) is shown; a failed answer stops the set-up. */
    suspend fun processProvisionBlockedCountry(metaData: Triple<ResultAPI, MetadataInitInteraction?, ArrayList<AuthV4.AuthV4MaintenanceInfo>?>): Boolean {
        if (metaData.first.isFailure) {
            failSetup(metaData.first)
            return false
        }
        val notice = metaData.third?.firstOrNull() ?: return true
        return suspendCancellableCoroutine { cont ->
            showMaintenanceDialog(notice, AuthV4ImplProvisionBlockedCountryDismiss(cont))
        }
    }

    /** The agreement's notices first, then the agreement itself. */
    suspend fun processAgreementWithMaintenance(agreement: Triple<ResultAPI, GetAgreement, ArrayList<AuthV4.AuthV4MaintenanceInfo>>): Boolean {
        if (agreement.first.isFailure) {
            failSetup(agreement.first)
            return false
        }
        val response = agreement.second.response
        termsReviewUrl = response.reviewUrl
        return suspendCancellableCoroutine { cont ->
            val notice = agreement.third.firstOrNull()
            if (notice != null) {
                showMaintenanceDialog(notice, AuthV4ImplProcessAgreementMaintenanceDismiss(response, cont))
            } else {
                processAgreement(response, cont)
            }
        }
    }

    /** Shows the agreements the player has not accepted in their version; the set-up goes on once they are. */
    fun processAgreement(response: GetAgreement.GetAgreementResponse, cont: CancellableContinuation<Boolean>) {
        val agreed = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT) ?: ""
        val list = ArrayList<Agreement>()
        val items = response.agreementJSONArray ?: JSONArray()
        for (index in 0 until items.length()) {
            val item = items.optJSONObject(index) ?: continue
            val agreement = Agreement(item.optString("type"), item.optString("version"), item.optString("url"))
            if (!agreed.contains(agreement.toJSON().put("agreed", true).toString())) list.add(agreement)
        }
        if (list.isEmpty()) {
            cont.resume(true)
        } else {
            HiveUiActivity.launch(HiveActivity.recentActivity, AuthV4ImplProcessAgreementLifecycle(list, cont))
        }
    }

    fun onAgreementUiResult(agreementList: ArrayList<Agreement>, cont: CancellableContinuation<Boolean>) {
        val saved = try {
            JSONArray(Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT) ?: "[]")
        } catch (e: Exception) {
            JSONArray()
        }
        agreementList.forEach { saved.put(it.toJSON()) }
        Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT, saved.toString())
        Property.INSTANCE.writeProperties()
        cont.resume(true)
    }

    fun onAgreementFail(result: ResultAPI) = failSetup(result)

    /** The device's id and country from the provision server. */
    fun processProvisionIntegration(integration: Triple<ResultAPI, Integration?, ArrayList<AuthV4.AuthV4MaintenanceInfo>?>) {
        val did = integration.second?.response?.did
        if (integration.first.isSuccess && !did.isNullOrBlank()) {
            Property.INSTANCE.setValue(AuthV4Keys.DID, did)
            Property.INSTANCE.writeProperties()
        }
    }

    /** The app's maintenance notices, one after the other; a button that ends the app stops the set-up. */
    suspend fun processProvisionIntegrationMaintenance(maintenance: ArrayList<AuthV4.AuthV4MaintenanceInfo>?): Boolean {
        if (maintenance.isNullOrEmpty()) return true
        return suspendCancellableCoroutine { cont ->
            mainLooperHandler.post(createMaintenanceRunnable(0, maintenance, AuthV4ImplProvisionIntegrationMaintenanceDismiss(cont)))
        }
    }

    fun processGetIDPList(idp: Triple<ResultAPI, Idp?, ArrayList<AuthV4.ProviderType>?>) {
        idpList.clear()
        idp.third?.let { idpList.addAll(it) }
    }

    /** The end of the set-up: the game hears whether a saved player can sign in again. */
    fun processSignInType() {
        isSetup = true
        HiveLifecycle.onSetupFinished()
        internalAuthV4SetupListener?.onAuthV4Setup(ResultAPI(), isAutoSignIn(), Property.INSTANCE.getValue(AuthV4Keys.DID), getIdpList())
        internalAuthV4SetupListener = null
    }

    fun requestProvisionDownload() {
        AuthV4Network.Provision.addDownload { LoggerImpl.d(AuthV4.TAG, "[Setup] add download: $it") }
    }

    fun requestPromotionDownloadInfo() = AuthImpl.requestPromotionDownloadInfo()

    /** Shows the notice [index] of [maintenanceInfoList] in its own activity; [listener] hears the last one closed. */
    fun createMaintenanceRunnable(index: Int, maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>, listener: MaintenanceDialog.OnDismissListener) = Runnable {
        HiveUiActivity.launch(HiveActivity.recentActivity, object : OnActivityLifecycle() {
            lateinit var dialog: MaintenanceDialog

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                dialog = MaintenanceDialog(activity, maintenanceInfoList[index], AuthV4ImplMaintenanceDismissListener(activity, maintenanceInfoList, index, listener))
                dialog.show()
            }

            override fun onDestroy(activity: Activity) {
                if (!isCalledFinish) dialog.dismiss()
                super.onDestroy(activity)
            }
        })
    }

    private fun showMaintenanceDialog(notice: AuthV4.AuthV4MaintenanceInfo, listener: MaintenanceDialog.OnDismissListener) {
        mainLooperHandler.post(createMaintenanceRunnable(0, arrayListOf(notice), listener))
    }

    /** A notice's button that ends the app ends the set-up with the button's result. */
    fun onMaintenanceFail(buttonAction: Auth.AuthMaintenanceActionType) {
        val code = when (buttonAction) {
            Auth.AuthMaintenanceActionType.OPEN_URL -> ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit
            Auth.AuthMaintenanceActionType.EXIT -> ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit
            Auth.AuthMaintenanceActionType.TIMEOVER -> ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit
            Auth.AuthMaintenanceActionType.DONE -> ResultAPI.Code.AuthV4MaintenanceActionDone
        }
        failSetup(ResultAPI(ResultAPI.RESPONSE_FAIL, code, "maintenance: $buttonAction"))
    }

    // ------------------------------------------------------------------------------------------------------------
    // Sign-in

    /** The reason a call that needs the set-up (and a free sign-in) can't start, or null. */
    private fun signCheck(): ResultAPI? = when {
        !isSetup -> ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, "AuthV4 is not set up. Call AuthV4.setup() first.")
        isInProgressSign -> ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgressSignIn, "A sign-in is in progress.")
        else -> null
    }

    fun signIn(providerType: AuthV4.ProviderType, listener: AuthV4.AuthV4SignInListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "providerType = $providerType, listener = $listener")
        signCheck()?.let {
            SignInFinishNotifier(apiName, it, listener, null).invoke()
            return
        }
        // AUTO signs the saved player in again: the repayment's retry (AutoSignInAction) comes while signed in.
        if (playerInfo != null && providerType != AuthV4.ProviderType.AUTO) {
            SignInFinishNotifier(apiName, ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4AlreadyAuthorized, "Already signed in."), listener, playerInfo).invoke()
            return
        }
        isInProgressSign = true
        when (providerType) {
            AuthV4.ProviderType.AUTO -> {
                val saved = AuthV4.PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))
                if (saved == null) {
                    onSignInFinish(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "No saved player."), null, apiName, listener)
                } else {
                    AuthV4Network.signInPlayer(saved, InternalSignInPlayerHandler(saved, apiName, listener))
                }
            }
            AuthV4.ProviderType.GUEST -> AuthV4Network.signIn(InternalSignInGuestHandler(apiName, listener))
            else -> {
                val provider = AuthV4ProviderAdapter.getInstance(providerType)
                if (provider == null) {
                    onSignInFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, "[signIn] this provider type is invalid. : $providerType"), null, apiName, listener)
                } else {
                    provider.login(SignInProviderListener(provider, apiName, listener))
                }
            }
        }
    }

    /** The provider's account signed in: the server may first ask for a gamer id page. */
    fun processGamerId(provider: AuthV4ProviderAdapter, apiName: String, listener: AuthV4.AuthV4SignInListener?) {
        AuthV4Network.isGamerId(provider, AuthV4ImplGamerIdInvoke(provider, apiName, listener))
    }

    fun internalSignInProvider(provider: AuthV4ProviderAdapter, token: String, apiName: String, player: String, listener: AuthV4.AuthV4SignInListener?) {
        AuthV4Network.signInIdp(provider, token, player, InternalSignInProviderHandler(apiName, listener ?: NO_SIGN_IN_LISTENER, provider))
    }

    internal val NO_SIGN_IN_LISTENER = object : AuthV4.AuthV4SignInListener {
        override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {}
    }

    /** With a saved player, signs it in again; else the web page of providers lets the player choose. */
    fun showSignIn(listener: AuthV4.AuthV4SignInListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "listener = $listener")
        signCheck()?.let {
            SignInFinishNotifier(apiName, it, listener, null).invoke()
            return
        }
        if (isAutoSignIn()) {
            mainLooperHandler.post(AutoSignInAction(listener))
            return
        }
        isInProgressSign = true
        val postData = JSONObject().put("appid", com.galvivo.configuration.ConfigurationImpl.appId)
            .put("idp_list", JSONArray(idpList.map { it.value })).toString()
        HiveUiActivity.launch(HiveActivity.recentActivity, SignInLifecycle(postData, apiName, listener))
    }

    /** The end of every sign-in: the device check, the player's profile and policies, then the game hears it. */
    fun onSignInFinish(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?, apiName: String, listener: AuthV4.AuthV4SignInListener?) {
        isInProgressSign = false
        if (result.isSuccess && playerInfo != null) {
            mainLooperHandler.post {
                this.playerInfo = playerInfo
                DeviceManagement.checkDevice(HiveActivity.recentActivity, getAccountV4(), disableSubscriptionGuide(playerInfo),
                    AuthV4ImplOnSignInFinishCheckDevice(listener, playerInfo, result, apiName))
            }
        } else {
            SignInFinishNotifier(apiName, result, listener, playerInfo).invoke()
        }
    }

    /** Players under 13 and guests get no device management guide. */
    private fun disableSubscriptionGuide(playerInfo: AuthV4.PlayerInfo) = com.prilerex.hivecore.Configuration.getAgeGateU13() ||
        playerInfo.providerInfoData.keys.all { it == null || it == AuthV4.ProviderType.GUEST }

    /** The policy (GDPR) page where the server asks for it, then [callback]. */
    fun checkGDPRAgreement(playerInfo: AuthV4.PlayerInfo, callback: () -> Unit) {
        AuthV4Network.getPolicy(playerInfo, GdprAgreementCallback(callback))
    }

    fun getProfile(playerIds: ArrayList<Long>, listener: AuthV4.AuthV4GetProfileListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "playerIds = $playerIds, listener = $listener")
        val localPlayerInfo = playerInfo
        if (localPlayerInfo == null) {
            mainLooperHandler.post { listener.onAuthV4GetProfile(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "Sign in first."), null) }
            return
        }
        AuthV4Network.ProfileApi.getPlayer(playerIds) { result, list ->
            GetProfileCallback(localPlayerInfo, apiName, listener).invoke(result, list?.let { ArrayList(it.filterNotNull()) })
        }
    }

    /** The provider's picture and name become the player's profile; [listener] hears the upload. */
    fun uploadProfile(playerInfo: AuthV4.PlayerInfo, providerAdapter: AuthV4ProviderAdapter, listener: (ResultAPI) -> Unit) {
        providerAdapter.getProfile(UploadProfileListener(providerAdapter, playerInfo, listener))
    }

    fun signOut(listener: AuthV4.AuthV4SignOutListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "listener = $listener")
        if (isInProgressSign) {
            onSignOutFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgressSignIn, "A sign-in is in progress."), apiName, listener)
            return
        }
        isInProgressSign = true
        playerInfo = null
        Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")
        Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, "")
        Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, "")
        Property.INSTANCE.writeProperties()
        AuthV4ProviderAdapter.allLogout(SignOutProviderListener(apiName, listener))
    }

    fun onSignOutFinish(result: ResultAPI, apiName: String, listener: AuthV4.AuthV4SignOutListener?) {
        if (result.isSuccess) HiveLifecycle.onSignOut()
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
            listener?.onAuthV4SignOut(result)
        }
    }

    /** Signs out and clears all the library's saved state; the game sets up again after it. */
    fun reset() {
        LoggerImpl.apiCalledLog(AuthV4.TAG, "")
        isInProgressSign = false
        signOut(ResetSignOutListener())
    }

    fun memoryReset() {
        playerInfo = null
        recentConflictPlayerInfo = null
        isInProgressSign = false
        isInProgressTerms = false
        internalAuthV4SetupListener = null
        checkProviderListener = null
    }

    // ------------------------------------------------------------------------------------------------------------
    // Providers

    fun connect(providerType: AuthV4.ProviderType, listener: AuthV4.AuthV4ConnectListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "providerType = $providerType, listener = $listener")
        val localPlayerInfo = playerInfo
        val check = signCheck() ?: if (localPlayerInfo == null) ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "Sign in first.") else null
        val provider = AuthV4ProviderAdapter.getInstance(providerType)
        when {
            check != null -> onConnectFinish(check, null, apiName, listener)
            provider == null -> onConnectFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, "[connect] this provider type is invalid. : $providerType"), null, apiName, listener)
            else -> {
                isInProgressSign = true
                provider.login(ConnectProviderListener(localPlayerInfo!!, provider, apiName, listener))
            }
        }
    }

    fun internalConnect(playerInfo: AuthV4.PlayerInfo, provider: AuthV4ProviderAdapter, apiName: String, listener: AuthV4.AuthV4ConnectListener) {
        AuthV4Network.connect(playerInfo, provider, ConnectResultHandler(playerInfo, provider, apiName, listener))
    }

    /** The end of a connect: the player's profile again (its picture may come from the provider), then the game. */
    fun onConnectFinish(result: ResultAPI, conflictPlayerInfo: AuthV4.PlayerInfo?, apiName: String, listener: AuthV4.AuthV4ConnectListener?) {
        val localPlayerInfo = playerInfo
        if (result.isSuccess && localPlayerInfo != null) {
            AuthV4Network.ProfileApi.getPlayer(arrayListOf(localPlayerInfo.playerId)) { profileResult, list ->
                ConnectFinishProfileListener(localPlayerInfo, apiName, listener, conflictPlayerInfo)
                    .onAuthV4GetProfile(profileResult, list?.let { ArrayList(it.filterNotNull()) })
            }
        } else {
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
                listener?.onAuthV4Connect(result, conflictPlayerInfo)
            }
        }
    }

    fun disconnect(providerType: AuthV4.ProviderType, listener: AuthV4.AuthV4DisconnectListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "providerType = $providerType, listener = $listener")
        val localPlayerInfo = playerInfo
        val check = signCheck() ?: if (localPlayerInfo == null) ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "Sign in first.") else null
        if (check != null) {
            onDisconnectFinish(check, apiName, listener)
            return
        }
        isInProgressSign = true
        AuthV4Network.disconnect(localPlayerInfo!!, providerType, DisconnectResultHandler(localPlayerInfo, providerType, apiName, listener))
    }

    fun onDisconnectFinish(result: ResultAPI, apiName: String, listener: AuthV4.AuthV4DisconnectListener?) {
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
            listener?.onAuthV4Disconnect(result)
        }
    }

    /** The player chose [selectedPlayerId] of the last conflict: the provider's account is bound to it and it signs in. */
    fun selectConflict(selectedPlayerId: Long, listener: AuthV4.AuthV4SignInListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "selectedPlayerId = $selectedPlayerId, listener = $listener")
        val localPlayerInfo = playerInfo
        val conflictProviderInfo = recentConflictPlayerInfo?.providerInfoData?.values?.firstOrNull { it != null }
        val check = signCheck() ?: if (localPlayerInfo == null || conflictProviderInfo == null)
            ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted.") else null
        if (check != null) {
            SignInFinishNotifier(apiName, check, listener, null).invoke()
            return
        }
        isInProgressSign = true
        // The device's session chooses: the chosen player is signed in with it.
        val selected = if (selectedPlayerId == localPlayerInfo!!.playerId) localPlayerInfo else recentConflictPlayerInfo!!
        selected.did = localPlayerInfo.did
        selected.playerToken = localPlayerInfo.playerToken
        AuthV4Network.selectIdp(selected, selectedPlayerId, conflictProviderInfo!!, SelectConflictBindHandler(conflictProviderInfo, apiName, listener))
    }

    /** The player keeps its account: the provider that holds the other player signs out. */
    fun resolveConflict(listener: AuthV4.AuthV4ResolveConflictListener) {
        LoggerImpl.apiCalledLog(AuthV4.TAG, "listener = $listener")
        val conflictProviderType = recentConflictPlayerInfo?.providerInfoData?.values?.firstOrNull { it != null }?.providerType
        val provider = conflictProviderType?.let { AuthV4ProviderAdapter.getInstance(it) }
        if (provider == null) {
            recentConflictPlayerInfo = null
            mainLooperHandler.post { listener.onAuthV4ResolveConflict(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted.")) }
        } else {
            provider.logout(ResolveConflictLogoutListener(conflictProviderType, listener))
        }
    }

    /** The web page where the player chooses between its account and the conflict's. */
    fun showConflictSelection(currentPlayerData: HashMap<String, Any>?, conflictPlayerData: HashMap<String, Any>?, listener: AuthV4.AuthV4SignInListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "listener = $listener")
        val localPlayerInfo = playerInfo
        val conflict = recentConflictPlayerInfo
        val conflictProviderType = conflict?.providerInfoData?.values?.firstOrNull { it != null }?.providerType
        if (localPlayerInfo == null || conflict == null || conflictProviderType == null) {
            SignInFinishNotifier(apiName, ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted."), listener, null).invoke()
            return
        }
        val current = JSONObject((currentPlayerData ?: HashMap<String, Any>()) as Map<*, *>).put("player_id", localPlayerInfo.playerId)
        val other = JSONObject((conflictPlayerData ?: HashMap<String, Any>()) as Map<*, *>).apply { if (!has("player_id")) put("player_id", conflict.playerId) }
        val postData = JSONObject().put("appid", com.galvivo.configuration.ConfigurationImpl.appId)
            .put("idp_id", conflictProviderType.value).put("current_player", current).put("conflict_player", other).toString()
        isInProgressSign = true
        HiveUiActivity.launch(HiveActivity.recentActivity, ConflictSelectionLifecycle(postData, conflictProviderType, apiName, listener))
    }

    /** The provider's account on this device, signed in if it can be. */
    fun checkProvider(providerType: AuthV4.ProviderType, listener: AuthV4.AuthV4CheckProviderListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "providerType = $providerType, listener = $listener")
        val provider = AuthV4ProviderAdapter.getInstance(providerType)
        checkProviderListener = listener
        if (provider == null) {
            onCheckProviderFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, "[checkProvider] this provider type is invalid. : $providerType"), null, apiName, listener)
        } else {
            provider.login(ProviderCheckListener(provider, apiName, listener))
        }
    }

    fun onCheckProviderFinish(result: ResultAPI, providerInfo: AuthV4.ProviderInfo?, apiName: String, listener: AuthV4.AuthV4CheckProviderListener) {
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
            listener.onDeviceProviderInfo(result, providerInfo)
        }
    }

    /** The provider's friends that play this game, as their players. */
    fun getProviderFriendsList(providerType: AuthV4.ProviderType, listener: AuthV4.AuthV4ProviderFriendsListener) {
        LoggerImpl.apiCalledLog(AuthV4.TAG, "providerType = $providerType, listener = $listener")
        val provider = AuthV4ProviderAdapter.getInstance(providerType)
        val localPlayerInfo = playerInfo
        if (provider == null || localPlayerInfo == null) {
            listener.onGetProviderFriendsList(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends, "[getProviderFriendsList] not possible."), providerType, null)
            return
        }
        CoroutineScope(ioDispatcher).launch {
            val uids = kotlin.jvm.internal.Ref.ObjectRef<ArrayList<String>>().apply { element = ArrayList() }
            val latch = CountDownLatch(1)
            provider.getFriends(ProviderFriendsCallback(uids, listener, providerType, latch))
            latch.await()
            if (uids.element.isEmpty()) return@launch
            val players = HashMap<String, Long>()
            var failure: ResultAPI? = null
            for (batch in uids.element) {
                val done = CountDownLatch(1)
                AuthV4Network.getIdpUid(localPlayerInfo, providerType, batch) { result, _, map ->
                    if (result.isSuccess) players.putAll(map) else failure = result
                    done.countDown()
                }
                done.await()
            }
            mainLooperHandler.post { listener.onGetProviderFriendsList(failure ?: ResultAPI(), providerType, if (failure == null) players else null) }
        }
    }

    fun providerTypeToString(providerType: AuthV4.ProviderType?) = providerType?.value ?: ""

    // ------------------------------------------------------------------------------------------------------------
    // Screens

    private fun needSignIn(): ResultAPI = ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, "Sign in first.")

    fun showProfile(playerId: Long, listener: AuthV4.AuthV4ShowProfileListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "playerId = $playerId, listener = $listener")
        val localPlayerInfo = playerInfo
        if (localPlayerInfo == null) {
            mainLooperHandler.post { listener.onAuthV4ShowProfile(needSignIn()) }
            return
        }
        AuthV4Network.Membership.getSession(localPlayerInfo, ShowProfileCallback(apiName, localPlayerInfo, playerId, listener))
    }

    /** The post data of the account's web pages: the app, the player and its sessions. */
    private fun sessionPostData(playerInfo: AuthV4.PlayerInfo?): JSONObject = JSONObject()
        .put("appid", com.galvivo.configuration.ConfigurationImpl.appId)
        .put("did", Property.INSTANCE.getValue(AuthV4Keys.DID) ?: "")
        .put("player_id", playerInfo?.playerId ?: 0)
        .put("hive_session", Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION) ?: "")
        .put("member_session", Property.INSTANCE.getValue(AuthV4Keys.HIVE_MEMBER_SESSION) ?: "")

    fun internalShowProfile(apiName: String, activity: Activity, playerInfo: AuthV4.PlayerInfo, playerId: Long, listener: AuthV4.AuthV4ShowProfileListener) {
        HiveUiActivity.launch(activity, ProfileLifecycle(playerId, sessionPostData(playerInfo).toString(), playerInfo, apiName, listener))
    }

    /** The post data of AuthV4SocialDialog's pages. */
    fun getSocialDialogPostData(additionalInfo: String?): String =
        sessionPostData(playerInfo).put("additional_info", additionalInfo ?: "").toString()

    fun showInquiry(listener: AuthV4.AuthV4ShowInquiryListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "listener = $listener")
        val localPlayerInfo = playerInfo
        if (localPlayerInfo == null) {
            internalShowInquiry(apiName, listener)
        } else {
            AuthV4Network.Membership.getSession(localPlayerInfo, ShowInquiryCallback(apiName, listener))
        }
    }

    fun internalShowInquiry(apiName: String, listener: AuthV4.AuthV4ShowInquiryListener) {
        HiveUiActivity.launch(HiveActivity.recentActivity, InquiryLifecycle(apiName, listener))
    }

    fun showMyInquiry(listener: AuthV4.AuthV4ShowMyInquiryListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "listener = $listener")
        val localPlayerInfo = playerInfo
        if (localPlayerInfo == null) {
            mainLooperHandler.post { listener.onAuthV4ShowMyInquiry(needSignIn()) }
            return
        }
        AuthV4Network.Membership.getSession(localPlayerInfo, ShowMyInquiryCallback(apiName, listener))
    }

    fun internalShowMyInquiry(apiName: String, listener: AuthV4.AuthV4ShowMyInquiryListener) {
        HiveUiActivity.launch(HiveActivity.recentActivity, MyInquiryLifecycle(apiName, listener))
    }

    fun showChatbotInquiry(additionalInfo: String?, listener: AuthV4.AuthV4ShowChatbotInquiryListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "additionalInfo = $additionalInfo, listener = $listener")
        val localPlayerInfo = playerInfo
        if (localPlayerInfo == null) {
            mainLooperHandler.post { listener.onAuthV4ShowChatbotInquiry(needSignIn()) }
            return
        }
        AuthV4Network.Membership.getSession(localPlayerInfo, AuthV4ImplShowChatbotInquiry2(apiName, additionalInfo, listener))
    }

    fun internalShowChatbotInquiry(apiName: String, additionalInfo: String?, listener: AuthV4.AuthV4ShowChatbotInquiryListener) {
        HiveUiActivity.launch(HiveActivity.recentActivity, ChatbotInquiryLifecycle(additionalInfo ?: "", apiName, listener))
    }

    fun showTerms(listener: AuthV4.AuthV4ShowTermsListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "listener = $listener")
        if (isInProgressTerms) {
            mainLooperHandler.post { listener.onAuthV4ShowTerms(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, "The terms are shown.")) }
            return
        }
        isInProgressTerms = true
        HiveUiActivity.launch(HiveActivity.recentActivity, ShowTermsLifecycle(termsReviewUrl, apiName, listener))
    }

    fun showAdultConfirm(listener: AuthV4.AuthV4AdultConfirmListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "listener = $listener")
        if (playerInfo == null) {
            mainLooperHandler.post { listener.onAuthV4AdultConfirm(needSignIn()) }
            return
        }
        HiveUiActivity.launch(HiveActivity.recentActivity, AuthV4ImplShowAdultConfirm4(apiName, listener))
    }

    /** The app's maintenance notices; [isShow] shows them before the game hears them. */
    fun checkMaintenance(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "isShow = $isShow, listener = $listener")
        AuthV4Network.Provision.getMaintenance(MaintenanceCallback(isShow, apiName, listener))
    }

    /** The player's blacklist notice; [isShow] shows it before the game hears it. */
    fun checkBlacklist(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "isShow = $isShow, listener = $listener")
        val localPlayerInfo = playerInfo
        if (localPlayerInfo == null) {
            mainLooperHandler.post { listener.onAuthV4Maintenance(needSignIn(), null) }
            return
        }
        AuthV4Network.blacklist(localPlayerInfo, CheckBlacklistCallback(isShow, listener, apiName))
    }

    fun showDeviceManagement(listener: AuthV4.AuthV4ShowDeviceManagementListener) {
        LoggerImpl.apiCalledLog(AuthV4.TAG, "listener = $listener")
        val localPlayerInfo = playerInfo
        if (localPlayerInfo == null) {
            mainLooperHandler.post { listener.onAuthV4ShowDeviceManagement(needSignIn()) }
            return
        }
        DeviceManagement.show(HiveActivity.recentActivity, getAccountV4(), disableSubscriptionGuide(localPlayerInfo), ShowDeviceManagementCallback(listener))
    }

    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        val apiName = LoggerImpl.apiCalledLog(AuthV4.TAG, "listener = $listener")
        PermissionImpl.requestPermissionViewData(RequestPermissionViewDataListener(apiName, listener))
    }
}
