/*
 * Sends the address book to the social friend API sync endpoint. At construction, the address key
 * is applied to jsonBody, and toCoreRequest sets the URL on coreRequest before delegating.
 * toResponse stores a SocialFriendApiResponse subtype with no extra fields.
 */
package com.prilerex.hiveprotocol.socialfriendapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class AddressBookSync : SocialFriendApi() {

    lateinit var response: AddressBookSyncResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_address)
    }

    override fun toCoreRequest(): Request {
        coreRequest.setUrl(UrlManager.SocialFriendApi.addressBookSync)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Runs after the superclass has processed the reply. Reading response before this point
        // throws UninitializedPropertyAccessException.
        response = AddressBookSyncResponse(coreResponse)
    }

    class AddressBookSyncResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)
}
