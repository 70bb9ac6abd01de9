/*
 * Decides whether the signed-in account may keep using this device under device management, and
 * runs the matching dialog flow. A device key is built once per process from the build fingerprint
 * and a stored random id. That key and the account go to the network layer, alongside a request
 * for the account's registered devices. A server metadata flag gates the whole check, and a
 * metadata count sets the device limit. Local properties remember which accounts have already gone
 * through the subscription guide, and outcomes go to the caller's listener, mostly on the main
 * thread.
 */
package com.galvivo.authv4.devicemanagement

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.Crypto
import com.prilerex.hivecore.PropertyManager
import com.prilerex.hivecore.StringUtil
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.UrlManager
import com.prilerex.hiveprotocol.authv4.DeviceGet
import com.galvivo.Logger
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.authv4.devicemanagement.serviceflow.A1_SubscriptionGuide
import com.galvivo.authv4.devicemanagement.serviceflow.B1_NotRegisteredDevice
import com.galvivo.authv4.devicemanagement.serviceflow.B2_DevicesExceeded
import com.galvivo.authv4.devicemanagement.serviceflow.C0_GuestErrorGuide
import com.galvivo.authv4.devicemanagement.serviceflow.C1_DeviceManagementInfo
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.A6_ErrorGuideUi
import com.galvivo.ui.devicemanagement.model.DeviceInfo
import com.galvivo.ui.devicemanagement.model.OnErrorGuideListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.resume

/**
 * Holds process-wide state: mySeq is overwritten by each device check, and key is computed once on
 * first access.
 */
object DeviceManagement {
    internal var mySeq: String? = null    // DeviceGetSeq 에서 얻은 현재 기기 seq
    /**
     * Computed lazily on first read and then fixed for the process, so removeKey does not change
     * this cached value.
     */
    val key: String by lazy { getDeviceKey() }
    /**
     * Returns hex built from the fingerprint and the stored id. If that path throws or yields
     * null, it falls back to the SHA-256 hex of the analytics id, and then to an empty string if
     * that hash is null.
     */
    internal fun getDeviceKey(): String {
        Logger.i("[DeviceManagement] getDeviceKey")

        val key = try {
            // The random UUID is persisted on first use, so later calls and later processes reuse
            // it until removeKey deletes it.
            val dataID: String = PropertyManager.getInstance("hivedevicemgt.dat").let { prefs ->
                var id = prefs.get("key")
                // Blank counts as missing, so a stored blank value is also replaced with a new
                // UUID.
                if (id.isNullOrBlank()) {
                    id = UUID.randomUUID().toString()
                    prefs.set("key", id!!)
                    prefs.write()
                }
                id ?: ""
            }
            // FINGERPRINT 해시 앞 16바이트 + 저장된 키 해시 뒤 16바이트
            val rawId = ByteArray(32)
            Crypto.sha256(Build.FINGERPRINT.toByteArray())?.copyInto(rawId, 0, 0, 16)
            Crypto.sha256(dataID.toByteArray())?.copyInto(rawId, 16, 16, 32)

            StringUtil.toHexString(rawId)
        } catch (e: Throwable) {
            Logger.e("[DeviceManagement] getDeviceKey exception: $e")
            null
        }

        Logger.i("[DeviceManagement] getDeviceKey: $key")

        // Reached only when the try block threw or produced a null hex string.
        return key ?: let {
            // analyticsId
            val analyticsId = Configuration.getAnalyticsId() as String
            val hex = Crypto.sha256(analyticsId.toByteArray())?.let { StringUtil.toHexString(it) }
            Logger.i("[DeviceManagement] getDeviceKey 2nd: $hex")

            return@let hex ?: run {
                Logger.w("[DeviceManagement] getDeviceKey 3rd: ")
                return@run ""
            }
        }
    }

    /**
     * Suspends until the metadata callback fires and returns the device limit. For example, "3"
     * gives 3, while a missing or non-numeric value such as "abc" gives 1.
     */
    internal suspend fun getMgtCount(): Int {
        return suspendCancellableCoroutine { continuation ->
            com.galvivo.Configuration.getMetaData("device_mgt_count", false) { result, ret ->
                Logger.v("[DeviceManagement] getMgtCount: $ret")
                // Resumes only while the coroutine is still active, so a cancelled caller is not
                // resumed.
                if (continuation.isActive) continuation.resume(ret.toIntOrNull() ?: 1)
            }
        }

    }

    /**
     * true : 기기 관리 적용, false : 기기 관리 미적용, null : 오류
     */
    internal suspend fun getMgtFlag(): Boolean? {
        // Maps the remote value as follows. "1", "TRUE" or "true" stores "1" under DEVICE_MGT_FLAG
        // and yields true. "0", "FALSE" or "false" yields false without touching storage. Any
        // other reply depends on the stored value.
        return suspendCancellableCoroutine { continuation ->
            com.galvivo.Configuration.getMetaData("device_mgt_flag", false) { result, ret ->
                val recentStatus = Property.INSTANCE.getValue(AuthV4Keys.DEVICE_MGT_FLAG)
                Logger.v("[DeviceManagement] getMgtFlag: $ret, recent: $recentStatus")
                val out: Boolean? = when (ret) {
                    "1", "TRUE", "true" -> {
                        Property.INSTANCE.setValue(AuthV4Keys.DEVICE_MGT_FLAG, "1")
                        Property.INSTANCE.writeProperties()
                        true
                    }

                    "0", "FALSE", "false" -> {
                        false
                    }

                    else -> {
                        // For an unrecognised reply, a stored value of exactly "" yields true. Any
                        // other stored value, including null or "1", yields null, which
                        // checkDeviceFlow reports as a server error.
                        when (recentStatus) {
                            "" -> true
                            else -> null
                        }
                    }
                }

                if (continuation.isActive) {
                    continuation.resume(out)
                }
            }
        }
    }

    /**
     * 이미 자격 확인 Popup 을 본 사용자
     */
    internal fun isSubscriptionGuideDoneUser(id: String?): Boolean {
        // Membership is a substring test on the comma-joined list, and a null or blank id always
        // returns false. For example, with the stored list "v1,v2," the id "v2" returns true.
        return id?.takeIf { it.isNotBlank() } != null && (Property.INSTANCE.getValue(AuthV4Keys.DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE)
            ?.takeIf { it.isNotBlank() }?.contains(id) == true)
    }

    /**
     * 자격 확인 Popup 을 보여준 사용자 등록
     */
    internal fun joinSubscriptionGuideDoneUser(id: String?) {
        // Blank ids and ids already found are ignored, so this method never appends the same entry
        // twice.
        if (id.isNullOrBlank()) return
        if (isSubscriptionGuideDoneUser(id)) return

        // Appends the id plus a trailing comma. A null stored value with id "v1" produces "v1,",
        // and adding "v2" then gives "v1,v2,".
        Property.INSTANCE.getValue(AuthV4Keys.DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE).let { value ->
            val nv = StringBuilder()
                .append(value ?: "")
                .append(id)
                .append(',')
            Property.INSTANCE.setValue(AuthV4Keys.DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE, nv.toString())
        }
        // The current app version is stored along with the list, and both are flushed in a single
        // writeProperties call.
        Property.INSTANCE.setValue(AuthV4Keys.DEVICE_MGT_APP_VERSION, Android.getAppVersion())
        Property.INSTANCE.writeProperties()
    }

    /**
     * Deletes only the persisted random id. The next direct getDeviceKey call generates a fresh
     * UUID, while the lazy key property keeps its value.
     */
    internal fun removeKey() {
        Logger.e("[DeviceManagement] removeKey")
        PropertyManager.getInstance("hivedevicemgt.dat")
            .let { prefs ->
                prefs.remove("key")
                prefs.write()
            }
    }

    /**
     * Returns true when oldKey contains the hex of the first 16 bytes of the fingerprint hash,
     * which is how keys from getDeviceKey begin. Otherwise it is true only when oldKey equals the
     * analytics-id fallback hash. Any exception yields false.
     */
    internal fun verifyKey(oldKey: String): Boolean {
        return try {
            val rawId = ByteArray(16)
            Crypto.sha256(Build.FINGERPRINT.toByteArray())?.copyInto(rawId, 0, 0, 16)
            val srcStr = StringUtil.toHexString(rawId) ?: " "
            Logger.v("[DeviceManagement] verifyKey srcStr: $srcStr")
            Logger.v("[DeviceManagement] verifyKey oldKey: $oldKey")
            if (oldKey.contains(srcStr)) {
                Logger.d("[DeviceManagement] verifyKey true")
                return true
            }

            val analyticsId = Configuration.getAnalyticsId() as String
            // Compares against the fallback form built in getDeviceKey; a null hash makes the
            // comparison false.
            val hexAid =
                oldKey == Crypto.sha256(analyticsId.toByteArray())
                    ?.let { StringUtil.toHexString(it) }

            return hexAid.also { Logger.d("[DeviceManagement] verifyKey $it") }
        } catch (e: Throwable) {
            Logger.e("[DeviceManagement] verifyKey exception: $e")
            false
        }

    }

    /**
     * Public entry point: it runs the non-show variant and forwards only the ResultAPI, dropping
     * the device data and limit.
     */
    fun checkDevice(
        activity: Activity,
        account: HiveLifecycle.HiveAccount?,
        disableSubscriptionGuide: Boolean,
        listener: (ResultAPI) -> Unit
    ) {
        checkDevice(activity, account, false, disableSubscriptionGuide) { result, deviceGet, devices, maxDevice ->
            listener(result)
        }
    }

    /**
     * The pattern comes from a localized string resource. If SimpleDateFormat rejects it, the
     * fixed pattern MM-dd-yyyy is used instead.
     */
    internal fun getHiveLocaleDateFormat(context: Context): DateFormat {
        val f = context.getString(R.string.hive_device_management_153_2)
        return kotlin.runCatching {
            SimpleDateFormat(f, Locale.US)
        }.getOrNull() ?: SimpleDateFormat("MM-dd-yyyy", Locale.US)  // default fallback
    }

    /**
     * hive show device management ui
     */
    fun show(activity: Activity, account: HiveLifecycle.HiveAccount, disableSubscriptionGuide: Boolean, listener: (ResultAPI) -> Unit) {
        Logger.i("[DeviceManagement] show $account")
        // Runs checkDevice with isShowApi true. The 3102 branch then starts a dialog flow even for
        // accounts that already passed the guide.
        checkDevice(activity, account, true, disableSubscriptionGuide) { result, deviceGet, list, maxDevice ->
            if (result.isSuccess && deviceGet != null && list != null && list.isNotEmpty()) {
                Logger.d("[DeviceManagement] show c1 deviceManagementInfo flow")
                // When this flow's callback fires, the caller receives a plain success result.
                C1_DeviceManagementInfo(activity, account, deviceGet.phoneCode, deviceGet.phoneNumber, list, maxDevice) {
                    listener(ResultAPI())
                }.start()
            } else {
                listener(result)
            }
        }
    }

    /**
     * A null account, vid or access token fails at once with AuthV4NeedSignIn on the calling
     * thread. Otherwise the flow runs on an IO coroutine and reports later.
     */
    internal fun checkDevice(
        activity: Activity,
        account: HiveLifecycle.HiveAccount?,
        isShowApi: Boolean,
        disableSubscriptionGuide: Boolean,
        listener: (ResultAPI, DeviceGet.DeviceGetResponse?, List<DeviceInfo>?, Int) -> Unit
    ) {
        Logger.i("[DeviceManagement] CheckDevice $account")
        account?.let {
            val vid = it.vid
            val accessToken = it.accessToken
            if (vid == null || accessToken == null) {
                listener(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4NeedSignIn), null, null, 1)
                return
            }

            // A new scope is created for each call and not kept, so nothing here holds a handle to
            // the running check.
            CoroutineScope(Dispatchers.IO).launch {
                checkDeviceFlow(it, activity, disableSubscriptionGuide, isShowApi, listener)
            }
        } ?: listener(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4NeedSignIn), null, null, 1)
    }

    private suspend fun CoroutineScope.checkDeviceFlow(    // this: CoroutineScope
        account: HiveLifecycle.HiveAccount,
        activity: Activity,
        disableSubscriptionGuide: Boolean,
        isShowApi: Boolean,
        listener: (ResultAPI, DeviceGet.DeviceGetResponse?, List<DeviceInfo>?, Int) -> Unit,
    ) {
        // The remote flag picks the branch. True runs the full device check, false reports success
        // with no data, and null reports a server response error.
        val mgtFlag = getMgtFlag()

        when (mgtFlag) {
            true -> {
                // A key that fails verification causes the stored id to be deleted; the requests
                // below still send the cached key.
                val verifyKey = verifyKey(key)
                if (!verifyKey) {
                    removeKey()
                }

                // Both requests start concurrently in this scope. The seq reply is awaited first
                // because mySeq must be set before the device list is matched against it.
                val reqDeviceGetSeq = async {
                    DeviceManagementNetwork.deviceGetSeq(account, key)  // mySeq 정보 추출,  DeviceGet 데이터를 얻기 위한 기기 식별자
                }
                val reqDeviceGet = async {
                    DeviceManagementNetwork.deviceGet(account)   // 기기 정보 리스트를 가져옴
                }

                val deviceGetSeqResponse = reqDeviceGetSeq.await()

                // seq 정보 추출
                mySeq =
                    if (deviceGetSeqResponse.resultCode == 0) deviceGetSeqResponse.seq
                    else null

                val deviceGetResponse = reqDeviceGet.await()
                when (val resultCode = deviceGetResponse.resultCode) {
                    0 -> {
                        // A successful list counts as having passed the subscription guide, so the
                        // account is recorded here.
                        joinSubscriptionGuideDoneUser(account.vid)

                        // Entries that are not JSON objects, or whose DeviceInfo construction
                        // throws, are skipped; a null array yields an empty list.
                        val deviceList =
                            deviceGetResponse.device?.run {
                                val list = mutableListOf<DeviceInfo>()
                                for (i in 0 until length()) {
                                    optJSONObject(i)?.let { item ->
                                        runCatching {
                                            list.add(DeviceInfo(item))
                                        }
                                    }
                                }
                                list
                            } ?: mutableListOf()

                        // 1. 현재 기기 확인
                        // IF 동일 seq 존재 -> END
                        val existDeviceKey = deviceList.find { it.seq == mySeq }
                        // Decision order, with a limit of 3. If this device's seq is in the list,
                        // the check succeeds and returns the data. Otherwise two registered
                        // devices lead to the not-registered flow, and three or more lead to the
                        // exceeded flow.
                        if (existDeviceKey != null) {
                            // end, exist seq
                            Logger.d("[DeviceManagement] CheckDevice existDeviceKey")
                            // Each getMgtCount call issues a fresh metadata request, both here and
                            // in the branches below.
                            withContext(Dispatchers.Main) {
                                listener(ResultAPI(), deviceGetResponse, deviceList, getMgtCount())
                            }
                        }
                        // 2. 현재 기기 확인
                        // ELSE IF 등록된 기기 정보 리스트개수 < 최대 기기 수 -> 미등록 기기 안내
                        else if (deviceList.size < getMgtCount()) {
                            // end, not registered device
                            // B1_NotRegisteredDevice 팝업 호출
                            Logger.d("[DeviceManagement] CheckDevice b1 not registered device flow")
                            // The flow's answer is posted to the main thread: true gives success
                            // without data, and false gives AuthV4NotRegisteredDevice.
                            B1_NotRegisteredDevice(activity, account, deviceGetResponse.phoneCode, deviceGetResponse.phoneNumber) { deviceChecked ->
                                Handler(Looper.getMainLooper()).post {
                                    if (deviceChecked) {
                                        listener(ResultAPI(), null, null, 1)
                                    } else {
                                        listener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4NotRegisteredDevice), null, null, 1)
                                    }
                                }
                            }.start()
                        }
                        // 3. 현재 기기 확인
                        // else 최대 기기 수 오버 -> 기기 관리 유도
                        else {
                            Logger.d("[DeviceManagement] CheckDevice b2 devices exceed guide flow")
                            // A true answer restarts the whole check through checkDevice with the
                            // same listener, so the flag, the seq and the list are fetched again.
                            // False fails with AuthV4NotRegisteredDevice.
                            B2_DevicesExceeded(activity, account, deviceGetResponse.phoneCode, deviceGetResponse.phoneNumber, deviceList, getMgtCount()) { deviceChecked ->
                                if (deviceChecked) {
                                    checkDevice(activity, account, isShowApi, disableSubscriptionGuide, listener)
                                } else {
                                    Handler(Looper.getMainLooper()).post {
                                        listener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4NotRegisteredDevice), null, null, 1)
                                    }
                                }
                            }.start()
                        }
                    }
                    // Result code 3102 is handled by guide flows rather than as an error, and
                    // every listener call in this branch passes a success result.
                    3102 -> {
                        // With the guide disabled, only the show path opens the C0_GuestErrorGuide
                        // flow before reporting; the check path reports success immediately.
                        if (disableSubscriptionGuide) {
                            Logger.d("[DeviceManagement] CheckDevice under 13 age or guest user. skip subscription guide.")
                            if (isShowApi) {
                                C0_GuestErrorGuide(activity) {
                                    Handler(Looper.getMainLooper()).post {
                                        listener(ResultAPI(), null, null, 1)
                                    }
                                }.start()
                            } else {
                                Handler(Looper.getMainLooper()).post {
                                    listener(ResultAPI(), null, null, 1)
                                }
                            }
                        } else {
                            // Accounts already recorded skip the guide only on the check path; the
                            // show path always starts it.
                            if (isSubscriptionGuideDoneUser(account.vid) && !isShowApi) {
                                Logger.d("[DeviceManagement] CheckDevice first subscription guide done user")
                                Handler(Looper.getMainLooper()).post {
                                    listener(ResultAPI(), null, null, 1)
                                }
                            } else {
                                Logger.d("[DeviceManagement] CheckDevice a1 subscription guide flow")
                                // The account is recorded before the guide starts, so it counts as
                                // done whatever the guide's answer is.
                                joinSubscriptionGuideDoneUser(account.vid)
                                A1_SubscriptionGuide(activity, account) { isConfirm ->
                                    if (isConfirm && isShowApi) {
                                        // On a confirmed guide in the show path, the device list
                                        // is fetched again without the seq request. It is returned
                                        // with the limit so that show can open the info flow if
                                        // the list is non-empty.
                                        CoroutineScope(Dispatchers.IO).launch {
                                            val devicesGetResponse = DeviceManagementNetwork.deviceGet(account)
                                            // Parsed with the same skipping rules as the main
                                            // device list.
                                            val devices = devicesGetResponse.device
                                                ?.let { jsonArray ->
                                                    val devicesData = ArrayList<DeviceInfo>()
                                                    for (i in 0 until jsonArray.length()) {
                                                        jsonArray.optJSONObject(i)?.let {
                                                            runCatching {
                                                                devicesData.add(DeviceInfo(it))
                                                            }
                                                        }
                                                    }
                                                    devicesData
                                                } ?: ArrayList()
                                            withContext(Dispatchers.Main) {
                                                listener(ResultAPI(), devicesGetResponse, devices, getMgtCount())
                                            }
                                        }
                                    } else {
                                        Handler(Looper.getMainLooper()).post {
                                            listener(ResultAPI(), null, null, 1)
                                        }
                                    }
                                }.start()
                            }
                        }
                    }
                    // 그 외 오류
                    else -> {
                        Logger.d("[DeviceManagement] CheckDevice a6 error flow, login failed")
                        // Any other result code opens the error guide UI with the code as text.
                        // Each of the three closing callbacks finishes it and calls the listener
                        // directly with AuthV4ServerResponseError, without posting to the main
                        // thread.
                        A6_ErrorGuideUi(activity, resultCode.toString()).run {
                            show(object : OnErrorGuideListener {
                                override fun onActive(summit: Bundle?) {
                                    finish()
                                    // Error state
                                    listener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ServerResponseError), null, null, 1)
                                }

                                // Opening customer support neither finishes the guide nor calls
                                // the listener.
                                override fun onContactCustomerSupport() {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.getCustomerAsk()))
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    activity.startActivityCatching(intent)
                                }

                                override fun onCancel() {
                                    finish()
                                    // Error state
                                    listener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ServerResponseError), null, null, 1)
                                }

                                override fun onClose() {
                                    finish()
                                    // Error state
                                    listener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ServerResponseError), null, null, 1)
                                }
                            })

                        }
                    }
                }
            }
            false -> {
                withContext(Dispatchers.Main) {
                    listener(ResultAPI(), null, null, 1)
                }
            }
            null -> {
                withContext(Dispatchers.Main) {
                    listener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ServerResponseError), null, null, 1)
                }
            }
        }
    }
}
