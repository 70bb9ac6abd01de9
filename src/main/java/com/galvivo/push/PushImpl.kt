/*
 * Coordinates push notification settings and remote push providers: user agreement and
 * while-running flags are saved in Property storage, and activity lifecycle and login events are
 * passed on to every provider in remotePushList. The listener-based entry points and the Boolean
 * getRemotePush first refuse under the under-13 age gate, then refuse when neither AuthImpl nor
 * AuthV4Impl is ready. Agreement values saved by setRemotePush or onAgreement go through
 * innerSetRemotePush, which persists them and then asks each provider to register its token.
 * initialize waits for migration to fill in missing agreement values from the server before it
 * initializes the providers. Local push scheduling is handed to LocalMessaging on a background
 * coroutine scope, and settings are stored as "true"/"false" or "1"/"0" strings that are parsed
 * back on read.
 */
package com.galvivo.push

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.galvivo.Configuration
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.push.adm.ADM
import com.galvivo.push.local.LocalMessaging
import com.galvivo.standalone.HiveLifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Singleton, so the provider list, sender IDs and callback below are process-wide state shared by
 * every caller.
 */
internal object PushImpl {
    /**
     * Fallback sender IDs for initialize, used only when initialize gets null, so setSenderIDs
     * must run before initialize for them to take effect.
     */
    var senderIDsList: Array<String>? = null
    /**
     * Holds the callback given to setC2SPushCallback; null clears it.
     */
    var c2sPushCallback: PushCallback? = null
    /**
     * Provider list filled once in init; every lifecycle, login and token call fans out over it in
     * insertion order, FCM before ADM.
     */
    var remotePushList = arrayListOf<BaseRemotePush>()

    /**
     * A SupervisorJob parent keeps one failed local-push coroutine from cancelling the other
     * coroutines launched under it.
     */
    private val supervisorJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + supervisorJob)

    /**
     * Runs on first access to the object and reads Configuration.context, so the context must be
     * set before any PushImpl call.
     */
    init {
        // FCM is added only when getInstance returns non-null, so the list can hold just the ADM
        // provider.
        BaseRemotePush.getInstance(RemotePushType.FCM)?.also {
            remotePushList.add(it)
        }
        // ADM is always added, built with the application context rather than an activity context.
        remotePushList.add(ADM(Configuration.context.applicationContext, RemotePushType.ADM))
    }

    /**
     * Shared save path for setRemotePush and onAgreement; method is forwarded unchanged to
     * registerToken ("setPush" or "agreement").
     */
    private fun innerSetRemotePush(remotePush: Push.RemotePush?, method: String) {
        remotePush ?: return


        // Booleans are stored as the strings "true"/"false", which the reads with toBoolean()
        // parse back.
        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NOTICE, if (remotePush.isAgreeNotice) "true" else "false")
        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NIGHT, if (remotePush.isAgreeNight) "true" else "false")

        // Persist before token registration, so the saved values are already current when
        // providers register.
        Property.INSTANCE.writeProperties()

        // Every provider gets the same setting, whether or not isRequireSendToken is set on it.
        remotePushList.forEach {
            it.registerToken(remotePush, method)
        }
    }

    /**
     * 업그레이드 대응용. 설정 정보가 로컬에 있는지 확인 후 저장 로직
     * 이미 정보가 있다면 별도의 업데이트는 진행하지 않는다.
     * 조회 처리 후 항상 callback 호출 처리한다.
     */
    private fun migration(account: HiveLifecycle.HiveAccount?, callback:() -> Unit) {

        // A null or blank value means agreement was never saved locally, which is the only case
        // that triggers the server lookup.
        val pushAgreeValue = Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE)

        if (pushAgreeValue.isNullOrBlank()) {
            LoggerImpl.i(Push.TAG, "[getRemotePush] migration...")
            // Asynchronous; the callback is only invoked from inside this lambda, after the server
            // responds.
            PushNetwork.agreementInfo(account = account) {
                if (it.response.isSuccess) {
                    val pushAgree = Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE)

                    // Checked again because setRemotePush or onAgreement may have saved a value
                    // while the request was in flight; a local value is never overwritten.
                    // Example: agreementNotice 1 and agreementNight 0 are stored as "true" and
                    // "false".
                    if (pushAgree.isNullOrBlank()) {

                        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NOTICE, if (it.response.agreementNotice == 1) "true" else "false")
                        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NIGHT , if (it.response.agreementNight  == 1) "true" else "false")

                        Property.INSTANCE.writeProperties()

                        LoggerImpl.i(Push.TAG, "[getRemotePush] migration success.")

                    }
                }

                // Runs whether the response failed or the value already existed, so initialize
                // always continues.
                callback()
            }
        } else {
            callback()
        }
    }

    /**
     * The listener is called synchronously on the caller's thread, with a null setting on every
     * failure path.
     */
    fun getForegroundPush(listener: Push.PushSettingListener?) {
        val method = LoggerImpl.getCallMethodName(2)

        // The age gate is checked before initialization, and its result also uses the
        // NEED_INITIALIZE code, told apart only by PushAgeGateUnder13.
        if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
            val message = "[getForegroundPush] Push can't use because of age gate under 13 rule."
            LoggerImpl.i(Push.TAG, message)
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushAgeGateUnder13, message)
            LoggerImpl.apiCallbackLog(Push.TAG, method, result.toString())
            listener?.onPushSetting(result, null)
            return
        }

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            listener?.onPushSetting(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushNotInitialized, ""), null)
            return
        }

        // A missing flag uses the default "true"; toBoolean ignores case, so "TRUE" reads as
        // enabled here.
        val remote = Property.INSTANCE.getValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "true").toBoolean()
        val local  = Property.INSTANCE.getValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "true").toBoolean()
        val setting = Push.PushSetting(remote, local)
        listener?.onPushSetting(ResultAPI(), setting)
    }

    /**
     * Returns 1 when the flag is unset or exactly "true", otherwise 0; the comparison is
     * case-sensitive, so a stored "TRUE" gives 0 here while getForegroundPush reads it as enabled.
     */
    fun getOperationLocalPushOnRunning(): Int {
        LoggerImpl.i(Push.TAG, "[getOperationLocalPushOnRunning]")
        val getOperationOffOnRunning = Property.INSTANCE.getValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING)
        return if (getOperationOffOnRunning.isNullOrEmpty()) {
            1
        } else {
            //on일떄만 1, off일때는 0.
            if (Property.INSTANCE.getValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING).equals("true")) {
                1
            } else {
                0
            }
        }
    }

    /**
     * Same rule as getOperationLocalPushOnRunning, applied to the remote flag that
     * setOperationRemotePushOnRunning and setForegroundPush write.
     */
    fun getOperationRemotePushOnRunning(): Int {
        LoggerImpl.i(Push.TAG, "[getOperationRemotePushOnRunning]")
        val getOperationOffOnRunning = Property.INSTANCE.getValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING)
        return if (getOperationOffOnRunning.isNullOrEmpty()) {
            1
        } else {
            //on일떄만 1, off일때는 0.
            if (Property.INSTANCE.getValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING).equals("true")) {
                1
            } else {
                0
            }
        }
    }

    /**
     * An unset value counts as on (1); otherwise the stored string is parsed, which setPush keeps
     * to "1" or "0".
     */
    fun getPush(): Int {
        LoggerImpl.i(Push.TAG, "[getPush]")
        val usePush = Property.INSTANCE.getValue(PushKeys.USE_PUSH)
        return if (usePush.isNullOrEmpty()) {
            1
        } else {
            usePush.toInt()
        }
    }

    /**
     * Uses the default "" for the selected provider's key; the when has no else, so a new
     * RemotePushType constant needs a branch here.
     */
    internal fun getRegisterdId(remotePushType: RemotePushType): String? {
        return when (remotePushType) {
            RemotePushType.FCM -> Property.INSTANCE.getValue(PushKeys.REGID_FCM, "")
            RemotePushType.ADM -> Property.INSTANCE.getValue(PushKeys.REGID_AMAZON, "")
        }
    }

    /**
     * Reads only the FCM key and passes no default, unlike getRegisterdId.
     */
    fun getRegistrationId(): String? {
        LoggerImpl.i(Push.TAG, "[getRegistrationId]")
        return Property.INSTANCE.getValue(PushKeys.REGID_FCM)
    }

    /**
     * Unset agreement values read as false; on success the callback is posted to the main looper,
     * so it arrives after this method has returned and after the token loop below has started.
     */
    fun getRemotePush(listener: Push.RemotePushListener?) {
        val method = LoggerImpl.getCallMethodName(2)

        if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
            val message = "[getRemotePush] Push can't use because of age gate under 13 rule."
            LoggerImpl.i(Push.TAG, message)
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushAgeGateUnder13, message)
            LoggerImpl.apiCallbackLog(Push.TAG, method, result.toString())
            listener?.onPushToken(result, null)
            return
        }

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            val message = "[getRemotePush] Need to initialize or setup the SDK first."
            LoggerImpl.i(Push.TAG, message)
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushNotInitialized, "")
            LoggerImpl.apiCallbackLog(Push.TAG, method, result.toString())
            listener?.onPushToken(result, null)
            return
        }

        // The default "false" means a user who never agreed reports both notice and night as off.
        val remote = Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, "false").toBoolean()
        val night  = Property.INSTANCE.getValue(PushKeys.IS_AGREE_NIGHT,  "false").toBoolean()
        val setting = Push.RemotePush(remote, night)
        LoggerImpl.apiCallbackLog(Push.TAG, method, ResultAPI().toString())
        Handler(Looper.getMainLooper()).post {
            listener?.onPushToken(ResultAPI(), setting)
        }

        // Only providers flagging isRequireSendToken resend their token, with a null setting and
        // the method tag "getPush".
        remotePushList.forEach {
            if (it.isRequireSendToken) {
                it.registerToken(null, "getPush")
            }
        }
    }

    /**
     * Same rule as getPush: unset means 1, otherwise the stored "1" or "0" is parsed.
     */
    fun getSound(): Int {
        LoggerImpl.i(Push.TAG, "[getSound]")
        val useSound = Property.INSTANCE.getValue(PushKeys.USE_SOUND)
        return if (useSound.isNullOrEmpty()) {
            1
        } else {
            useSound.toInt()
        }
    }

    /**
     * Same rule as getSound, applied to the vibration key.
     */
    fun getVib(): Int {
        LoggerImpl.i(Push.TAG, "[getVib]")
        val useVib = Property.INSTANCE.getValue(PushKeys.USE_VIB)
        return if (useVib.isNullOrEmpty()) {
            1
        } else {
            useVib.toInt()
        }
    }

    /**
     * Provider initialization is deferred until migration calls back, which may wait on a network
     * round trip.
     */
    fun initialize(userSenderIDs: Array<String>?, cachedAccount: HiveLifecycle.HiveAccount?) {
        LoggerImpl.iL(Push.TAG, "[PushImpl::initialize] cachedAccount : $cachedAccount")
        val method = LoggerImpl.getCallMethodName(2)

        migration(account = cachedAccount) {
            remotePushList.forEach {
                // Explicit sender IDs take priority over the ones stored by setSenderIDs; both may
                // be null.
                it.initialize((userSenderIDs ?: senderIDsList), cachedAccount)
            }
            LoggerImpl.apiCallbackLog(Push.TAG, method, "Success")
        }
    }

    /**
     * With showed true the setting is always saved; with showed false it is saved only when no
     * agreement key exists yet.
     */
    fun onAgreement(showed: Boolean, remotePush: Push.RemotePush?) {
        LoggerImpl.i(Push.TAG, "[onAgreement] showed : $showed, remotePush : $remotePush")
        remotePush ?: return

        if (showed) {
            innerSetRemotePush(remotePush, "agreement")
        } else {
            // 저장된 동의 키가 없을 때만 등록 처리
            val getAgreementPushPref = Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, "notFoundKey")
            // The default value marks a missing key, so an empty stored string counts as present
            // here even though migration treats it as absent.
            if (getAgreementPushPref == "notFoundKey") {
                innerSetRemotePush(remotePush, "agreement")
            }
        }
    }

    /**
     * onDestroy below drops the activity and calls the providers' no-argument onDestroy.
     */
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        remotePushList.forEach { it.onCreate(activity, savedInstanceState) }
    }

    fun onDestroy(activity: Activity) {
        remotePushList.forEach { it.onDestroy() }
    }

    fun onLogin() {
        remotePushList.forEach { it.onLogin() }
    }

    fun onLogout() {
        remotePushList.forEach { it.onLogout() }
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        remotePushList.forEach { it.onNewIntent(activity, intent) }
    }

    fun onPause(activity: Activity) {
        remotePushList.forEach { it.onPause(activity) }
    }

    /**
     * Clears every shown notification and the badge before forwarding, each time an activity
     * resumes.
     */
    fun onResume(activity: Activity) {
        (activity.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
        PushConfig.clearBadge(activity)
        remotePushList.forEach { it.onResume(activity) }
    }

    fun onStart(activity: Activity) {
        remotePushList.forEach { it.onStart(activity) }
    }

    fun onStop(activity: Activity) {
        remotePushList.forEach { it.onStop(activity) }
    }

    /**
     * Returns at once; the checks and the listener call run later on a Dispatchers.Default worker
     * thread, not the caller's thread.
     */
    fun registerLocalPush(localPush: Push.LocalPush?, listener: Push.LocalPushListener?) {
        // The new scope shares scope's context and job, so the launched coroutine is a child of
        // supervisorJob.
        CoroutineScope(scope.coroutineContext).launch {
            val method = LoggerImpl.getCallMethodName(2)

            if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
                val message = "[registerLocalPush] Push can't use because of age gate under 13 rule."
                LoggerImpl.i(Push.TAG, message)
                val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushAgeGateUnder13, message)
                LoggerImpl.apiCallbackLog(Push.TAG, method, result.toString())
                listener?.onRegisterLocalPush(result, null)
                return@launch
            }

            if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
                listener?.onRegisterLocalPush(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushNotInitialized, ""), null)
                return@launch
            }

            // A null localPush is reported as INVALID_PARAM only after both gate checks pass.
            localPush ?: let {
                LoggerImpl.i(Push.TAG, "No LocalPush Data")
                val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.PushInvalidParamLocalPush, "No LocalPush Data")
                LoggerImpl.apiCallbackLog(Push.TAG, method, result.toString())
                listener?.onRegisterLocalPush(
                        result, null)
                return@launch
            }
            // The push is handed to LocalMessaging as JSON; the listener then gets back the same
            // localPush object.
            LocalMessaging.registerLocalpush(localPush.toJSON())
            LoggerImpl.apiCallbackLog(Push.TAG, method, ResultAPI().toString())
            listener?.onRegisterLocalPush(ResultAPI(), localPush)
        }
    }

    fun sendPushCallback(pushCallback: PushCallback?) {
        LoggerImpl.i(Push.TAG, "[sendPushCallback]")
        PushConfig.sendReceivedPushWithCallback(pushCallback)
    }

    fun setC2SPushCallback(pushCallback: PushCallback?) {
        LoggerImpl.i(Push.TAG, "[setC2SPushCallback]")
        c2sPushCallback = pushCallback
    }

    /**
     * After saving, getForegroundPush runs again; it repeats the gate checks and reports the
     * stored values to the listener.
     */
    fun setForegroundPush(pushSetting: Push.PushSetting, listener: Push.PushSettingListener?) {
        val method = LoggerImpl.getCallMethodName(2)

        if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
            val message = "[setForegroundPush] Push can't use because of age gate under 13 rule."
            LoggerImpl.i(Push.TAG, message)
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushAgeGateUnder13, message)
            LoggerImpl.apiCallbackLog(Push.TAG, method, result.toString())
            listener?.onPushSetting(result, null)
            return
        }

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            listener?.onPushSetting(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushNotInitialized, ""), null)
            return
        }

        // Unlike the setOperation setters, this path calls writeProperties after setValue.
        Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, pushSetting.isRemotePushEnabledWhileRunning.toString())
        Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, pushSetting.isLocalPushEnabledWhileRunning.toString())
        Property.INSTANCE.writeProperties()

        getForegroundPush(listener)
    }

    fun setOperationLocalPushOnRunning(isOn: Boolean) {
        LoggerImpl.i(Push.TAG, "[setOperationLocalPushOnRunning] set value : $isOn")
        if (isOn) {
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "true")
        } else {
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "false")
        }
    }

    /**
     * Sets the remote and local while-running flags together to the same value.
     */
    fun setOperationOnRunning(isOn: Boolean) {
        LoggerImpl.i(Push.TAG, "[setOperationOnRunning] set value : $isOn")
        if (isOn) {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "true")
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "true")
        } else {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "false")
            Property.INSTANCE.setValue(PushKeys.IS_LOCAL_ENABLED_ON_RUNNING, "false")
        }
    }

    fun setOperationRemotePushOnRunning(isOn: Boolean) {
        LoggerImpl.i(Push.TAG, "[setOperationRemotePushOnRunning] set value : $isOn")
        if (isOn) {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "true")
        } else {
            Property.INSTANCE.setValue(PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, "false")
        }
    }

    /**
     * Only 1 stores "1"; any other value, such as 2 or -1, stores "0".
     */
    fun setPush(push: Int) {
        LoggerImpl.i(Push.TAG, "[setPush] set value : $push")
        if (push == 1) {
            Property.INSTANCE.setValue(PushKeys.USE_PUSH, "1")
        } else {
            Property.INSTANCE.setValue(PushKeys.USE_PUSH, "0")
        }
    }

    /**
     * Every listener call here is synchronous on the caller's thread, unlike getRemotePush, which
     * posts to the main looper.
     */
    fun setRemotePush(remotePush: Push.RemotePush?, listener: Push.RemotePushListener?) {
        val method = LoggerImpl.getCallMethodName(2)

        if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
            val message = "[setRemotePush] Push can't use because of age gate under 13 rule."
            LoggerImpl.i(Push.TAG, message)
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushAgeGateUnder13, message)
            if(listener != null) {
                LoggerImpl.apiCallbackLog(Push.TAG, method, result.toString())
                listener.onPushToken(result, null)
            }
            return
        }

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            val message = "[setRemotePush] Need to initialize or setup the SDK first."
            LoggerImpl.i(Push.TAG, message)
            val result = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.PushNotInitialized, "")
            if(listener != null) {
                LoggerImpl.apiCallbackLog(Push.TAG, method, result.toString())
                listener.onPushToken(result, null);
            }
            return
        }

        // remotePush is null on this path, so the listener gets a null setting with the
        // INVALID_PARAM result.
        remotePush ?: let {
            LoggerImpl.i(Push.TAG, "[setRemotePush] No pushToken")
            val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.PushInvalidParamRemotePush, "Invalid Param (RemotePush)")
            if(listener != null) {
                LoggerImpl.apiCallbackLog(Push.TAG, method, result.toString())
                listener.onPushToken(result, remotePush)
            }
            return
        }

        // Persists the agreement and registers tokens with every provider before the success
        // callback runs.
        innerSetRemotePush(remotePush, "setPush")
        listener?.onPushToken(ResultAPI(), remotePush)
    }

    fun setSenderIDs(userSenderIDs: Array<String>?) {
        LoggerImpl.i(Push.TAG, "[setSenderIDs]")
        senderIDsList = userSenderIDs
    }

    /**
     * Same mapping as setPush: 1 stores "1", anything else stores "0".
     */
    fun setSound(sound: Int) {
        LoggerImpl.i(Push.TAG, "[setSound] set value : $sound")
        if (sound == 1) {
            Property.INSTANCE.setValue(PushKeys.USE_SOUND, "1")
        } else {
            Property.INSTANCE.setValue(PushKeys.USE_SOUND, "0")
        }
    }

    /**
     * Same mapping as setSound, written to the vibration key.
     */
    fun setVib(vib: Int) {
        LoggerImpl.i(Push.TAG, "[setVib] set value : $vib")
        if (vib == 1) {
            Property.INSTANCE.setValue(PushKeys.USE_VIB, "1")
        } else {
            Property.INSTANCE.setValue(PushKeys.USE_VIB, "0")
        }
    }

    /**
     * Checks only the age gate, not initialization, and reports nothing back to the caller.
     */
    fun unregisterAllLocalPush() {
        CoroutineScope(scope.coroutineContext).launch {
            LoggerImpl.i(Push.TAG, "[unregisterAllLocalPush]")

            if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
                LoggerImpl.i(Push.TAG, "[unregisterAllLocalPush] Push can't use because of age gate under 13 rule.")
                return@launch
            }

            LocalMessaging.unRegisterAllLocalPush()
        }
    }

    /**
     * Runs in the background like registerLocalPush, removing the single notice ID when the age
     * gate allows.
     */
    fun unregisterLocalPush(noticeID: Int) {
        CoroutineScope(scope.coroutineContext).launch {
            LoggerImpl.i(Push.TAG, "[unregisterLocalPush]")

            if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
                LoggerImpl.i(Push.TAG, "[unregisterLocalPush] Push can't use because of age gate under 13 rule.")
                return@launch
            }

            LocalMessaging.unRegisterLocalpush(noticeID)
        }
    }

    /**
     * Removes every ID in the list in one LocalMessaging call; it checks only the age gate.
     */
    fun unregisterLocalPushes(noticeIDs: ArrayList<Int>) {
        CoroutineScope(scope.coroutineContext).launch {
            LoggerImpl.i(Push.TAG, "[unregisterLocalPushs]")

            if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
                LoggerImpl.i(Push.TAG, "[unregisterLocalPushs] Push can't use because of age gate under 13 rule.")
                return@launch
            }

            LocalMessaging.unregisterLocalPushes(noticeIDs)
        }
    }

    /**
     * Synchronous form of getRemotePush: false from a failed gate cannot be told apart from a
     * stored "no".
     */
    fun getRemotePush(infoType: RemotePushInfoType): Boolean {

        if (ConfigurationImpl.getAgeGateU13(Android.HW_IDS_DEVICE_TOKEN)) {
            LoggerImpl.i(Push.TAG, "[getRemotePush] Push can't use because of age gate under 13 rule.")
            return false
        }

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            LoggerImpl.i(Push.TAG, "[getRemotePush] Need to initialize or setup the SDK first.")
            return false
        }

        // Token resends are started before the value is read, just as in the listener form.
        remotePushList.forEach {
            if (it.isRequireSendToken) {
                it.registerToken(null, "getPush")
            }
        }

        // Notice and Night map to the two agreement keys, each defaulting to false when unset.
        val result = when (infoType) {
            RemotePushInfoType.Notice -> Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, "false").toBoolean()
            RemotePushInfoType.Night -> Property.INSTANCE.getValue(PushKeys.IS_AGREE_NIGHT, "false").toBoolean()
        }

        return result
    }

    /**
     * Selects the stored registration key in getRegisterdId and the provider built in init.
     */
    enum class RemotePushType {
        FCM, ADM
    }

    /**
     * Chooses which agreement flag the Boolean getRemotePush returns.
     */
    enum class RemotePushInfoType {
        Notice, Night
    }

    /**
     * Has two receive hooks, one for remote pushes and one for local pushes, each given a push ID
     * and a remaining count.
     */
    interface PushCallback {
        fun onReceivedGCMPush(pushID: Int, remainPushCallback: Int)
        fun onReceivedLocalPush(pushID: Int, remainPushCallback: Int)
    }
}
