/*
 * Asks the social friend API for the address book sync count, with no key added to jsonBody.
 * toCoreRequest sets the URL. toResponse builds AddressBookSyncCountResponse, which reads is_mdn
 * and sync_count from the "data" object of a successful reply.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class AddressBookSyncCount : SocialFriendApi() {

    lateinit var response: AddressBookSyncCountResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.setUrl(UrlManager.SocialFriendApi.addressBookSyncCount)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AddressBookSyncCountResponse(coreResponse)
    }

    class AddressBookSyncCountResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {

        /**
         * Both fields keep their defaults, false and 0, when the reply failed, when "data" is
         * missing or not an object, or when a key is absent.
         */
        var isMdn = false
        var syncCount = 0

        init {
            if (isSuccess()) {
                try {
                    val dataJsonObject = contentJSONObject.optJSONObject("data")
                    if (dataJsonObject != null) {
                        // For example, {"data":{"is_mdn":true}} gives isMdn true and syncCount 0,
                        // since optInt falls back to 0 for a missing key.
                        isMdn = dataJsonObject.optBoolean("is_mdn")
                        syncCount = dataJsonObject.optInt("sync_count")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
