package com.prilerex.hiveprotocol

import com.prilerex.hivecore.Response
import org.json.JSONObject

/**
 * The reply of one server call, sharing the HTTP response's fields. Encrypted protocols put the decrypted text in
 * [contentString]; [contentJSONObject] reads it.
 */
open class ProtocolResponse(coreResponse: Response) : Response(coreResponse) {

    var contentString: String = content?.let { String(it, Charsets.UTF_8) } ?: ""

    /** The content as JSON, an empty object when it is none. */
    @get:JvmName("contentJSONObjectProp")
    val contentJSONObject: JSONObject
        get() = try {
            JSONObject(contentString)
        } catch (e: Exception) {
            JSONObject()
        }

    fun getContentJSONObject() = contentJSONObject
}
