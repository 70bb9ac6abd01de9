/*
 * Handles the two outcomes of the agreement dialog and resumes the suspended caller through the
 * given continuation. A denial resumes it with false, reports the failure and finishes the
 * activity. Completion first applies the dialog's JavaScript message, if there is one, to the age
 * gate and the identifier flags. It then passes the agreement list and continuation to
 * AuthV4Impl.onAgreementUiResult and finishes the activity.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * Process Agreement Ui Listener
 * @param cont CancellableContinuation<Boolean>
 * @param activity Activity
 * @constructor
 */
class AuthV4ImplProcessAgreementDialogListener(private val cont: CancellableContinuation<Boolean>,
                                               private val activity: Activity) :
    AuthV4AgreementDialog.AuthV4AgreementDialogListener {
    override fun onAgreementDeny(resultAPI: ResultAPI) {
        // A CancellableContinuation may be resumed only once, so after this line the caller has
        // already been released with false.
        cont.resume(false)
        AuthV4Impl.onAgreementFail(resultAPI)
        activity.finish()
    }

    override fun onAgreementFinish(agreementList: ArrayList<AuthV4Impl.Agreement>,
                                   jsMessage : String) {
        try {
            // A blank message skips all settings, so the age gate and identifier flags keep their
            // earlier values.
            if(jsMessage.isNotBlank()) {
                val jsonObject = JSONObject(jsMessage)
                LoggerImpl.i(AuthV4.TAG, "[Setup. JS Interface] : \n${jsonObject.toString(4)}")
                // Only a value of 1 turns the U13 age gate on. A missing key reads as 0, and
                // nothing here ever sets it back to false.
                if(jsonObject.optInt("age_gate_u13") == 1 ) {
                    ConfigurationImpl.setAgeGateU13(true)
                }
                val android = Android
                // Each of the ten flags is read from the JSON key of the same name, and a missing
                // key stores false. For example, {"age_gate_u13":1} sets the age gate and stores
                // false for all ten flags.
                android.hwIds.put(android.HW_IDS_ANDROID_ID, jsonObject.optBoolean(android.HW_IDS_ANDROID_ID, false))
                android.hwIds.put(android.HW_IDS_IMEI, jsonObject.optBoolean(android.HW_IDS_IMEI, false))
                android.hwIds.put(android.HW_IDS_ADVERTISING_ID, jsonObject.optBoolean(android.HW_IDS_ADVERTISING_ID, false))
                android.hwIds.put(android.HW_IDS_IS_LIMIT_AD_TRACKING, jsonObject.optBoolean(android.HW_IDS_IS_LIMIT_AD_TRACKING, false))
                android.hwIds.put(android.HW_IDS_VENDOR_ID, jsonObject.optBoolean(android.HW_IDS_VENDOR_ID, false))
                android.hwIds.put(android.HW_IDS_DEVICE_TOKEN, jsonObject.optBoolean(android.HW_IDS_DEVICE_TOKEN, false))
                android.hwIds.put(android.HW_IDS_DEVICE_MODEL, jsonObject.optBoolean(android.HW_IDS_DEVICE_MODEL, false))
                android.hwIds.put(android.HW_IDS_MDN, jsonObject.optBoolean(android.HW_IDS_MDN, false))
                android.hwIds.put(android.HW_IDS_MCC, jsonObject.optBoolean(android.HW_IDS_MCC, false))
                android.hwIds.put(android.HW_IDS_MNC, jsonObject.optBoolean(android.HW_IDS_MNC, false))

            }
        } catch (e: Exception) {
            // A message that is not valid JSON is only logged, and the agreement result is still
            // passed on below.
            LoggerImpl.w(AuthV4.TAG, "[Setup. JS Interface Exception] : $e")
        }
        AuthV4Impl.onAgreementUiResult(agreementList, cont)
        activity.finish()
    }
}
