/*
 * Implements the engagement listener with an empty callback, so every engagement event passed to
 * it is dropped whatever its type, state or parameters.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI

import org.json.JSONObject

class LoggedInEngagementListener : Promotion.EngagementListener {
    override fun onEngagement(result: ResultAPI, engagementEventType: Promotion.EngagementEventType, engagementEventState: Promotion.EngagementEventState, param: JSONObject?) {
        // Nothing to do
    }
}
