/*
 * Turns an auth login result into a promotion engagement-end report. It builds a JSON payload
 * tagged with the scheme given at construction and clears stored engagement query parameters. It
 * then reports the login view as finished and asks PromotionImpl to process pending events.
 */
package com.galvivo.promotion

import com.prilerex.hivecore.putCheck
import com.galvivo.Auth
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
import java.util.Locale

class AuthLoginHandler(private val scheme: String) : Auth.AuthLoginListener {
    override fun onAuthLogin(
        result: ResultAPI,
        loginType: Auth.LoginType?,
        currentAccount: Auth.Account?,
        usedAccount: Auth.Account?
    ) {
        val jsonData = JSONObject()
        putCheck(jsonData, "scheme", scheme)
        if (result.isSuccess) {
            // Account fields are added only on success. The V1 initialization path sends a
            // lowercased login type name and account vids. The other path sends the raw name and
            // full account JSON.
            if (HiveLifecycle.isInitializeSdkV1) {
                val lowerName = loginType?.name?.lowercase(Locale.getDefault())
                putCheck(jsonData, "type", lowerName)
                putCheck(jsonData, "currentVid", currentAccount?.vid)
                putCheck(jsonData, "usedVid", usedAccount?.vid)
            } else {
                putCheck(jsonData, "loginType", loginType?.name)
                putCheck(jsonData, "currentAccount", currentAccount?.toJSON())
                putCheck(jsonData, "usedAccount", usedAccount?.toJSON())
            }
        }
        com.galvivo.userengagement.UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(
            result,
            Promotion.EngagementEventType.AUTH_LOGIN_VIEW,
            jsonData
        )
        PromotionImpl.handleEvents()
    }
}
