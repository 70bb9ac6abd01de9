/*
 * Passes each scheme result object unchanged to the wrapped request listener, paired with a newly
 * constructed ResultAPI.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter

import org.json.JSONObject

internal class ChinaSchemeListener(
        private val listener: SocialHive.SocialRequestListener
) : SocialV4ProviderAdapter.SocialSchemeListener {

    override fun onResult(jsonObject: JSONObject) {
        listener.onComplete(ResultAPI(), jsonObject)
    }
}
