/*
 * Requests maintenance information for the app, server and hive country and parses the reply.
 * toCoreRequest sets the maintenance endpoint before the Provision base builds the request.
 * toResponse lets the base handle the reply and then builds GetMaintenanceResponse. Unlike the
 * other parsing responses here, it writes nothing to Configuration and keeps just the data object
 * and its maintenance array.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager
import com.prilerex.hivecore.put

import org.json.JSONArray
import org.json.JSONObject

/**
 * GetMaintenance 클래스
 * GetMaintenance protocol을 이용한 Request, Response Class
 */


class GetMaintenance : Provision() {

    /** Protocol response */
    lateinit var response: GetMaintenanceResponse
        private set

    init {
        getJsonBody().put(HiveKeys.KEY_appid)
        getJsonBody().put(HiveKeys.KEY_language)
        getJsonBody().put(HiveKeys.KEY_game_language)
        getJsonBody().put(HiveKeys.KEY_did)
        getJsonBody().put(HiveKeys.KEY_timezone_offset)
        getJsonBody().put(HiveKeys.KEY_timestamp)
        getJsonBody().put(HiveKeys.KEY_hive_country)
        getJsonBody().put(HiveKeys.KEY_server_id)
        getJsonBody().put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        getCoreRequest().setUrl(UrlManager.Provision.getGetMaintenance())
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetMaintenanceResponse(coreResponse)
    }

    class GetMaintenanceResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var data: JSONObject? = null
        var maintenanceInfoJSONArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    val resultData = contentJSONObject.optJSONObject("data")

                    if (resultData != null) {
                        // maintenanceInfoJSONArray stays null when data or its maintenance key is
                        // missing.
                        maintenanceInfoJSONArray = resultData.optJSONArray("maintenance")
                    }
                    // data is assigned even when it is null, so callers can tell when a reply had
                    // no data object.
                    this.data = resultData

                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // On an exception, code -1 and the exception text replace the server result.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
