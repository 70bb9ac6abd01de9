/*
 * Decides after a policy lookup whether a GDPR agreement page must be shown. Only a successful
 * result that flags a policy and carries a non-blank URL opens a HiveUiActivity with
 * GdprPolicyLifecycle, posting the provider user id as JSON. Every other path calls callback at
 * once.
 */
package com.galvivo.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.authv4.GetPolicy
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import org.json.JSONObject

internal class GdprAgreementCallback(val callback:()->Unit) : (ResultAPI, GetPolicy) -> Unit {

    override fun invoke(resultApi: ResultAPI, getPolicy: GetPolicy) {
        if(resultApi.isSuccess && getPolicy.response.isPolicy && !getPolicy.response.url.isNullOrBlank()) {
            val jsonPostData = JSONObject().putCI()
            try {
                jsonPostData.put(HiveKeys.KEY_uid, getPolicy.response.idpUserId)
            }
            catch (e: Exception) {
                LoggerImpl.w(AuthV4.TAG, "[signIn] invalid post data. $e")
                callback()
                return
            }
            val strPostData = jsonPostData.toString()
            HiveUiActivity.launch(HiveActivity.recentActivity, GdprPolicyLifecycle(getPolicy, strPostData, callback))
        }
        else {
            callback()
        }
    }
}
