package com.prilerex.hiveprotocol

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCheck
import org.json.JSONObject

/**
 * One server call: its parameters in [jsonBody], the HTTP request that [toCoreRequest] builds from them, and the
 * reply that [toResponse] reads. Subclasses need a public constructor without arguments (Protocol creates them).
 */
open class ProtocolRequest {

    @get:JvmName("coreRequestProp")
    val coreRequest: Request = Request()

    @get:JvmName("jsonBodyProp")
    val jsonBody: JSONObject = JSONObject()

    fun getCoreRequest() = coreRequest

    fun getJsonBody() = jsonBody

    internal open fun toCoreRequest(): Request = coreRequest

    internal open fun toCoreRequest(requestType: Int, additionalData: String): Request = toCoreRequest()

    internal open fun toResponse(coreResponse: Response) {
    }

    fun hasParam(key: HiveKeys) = jsonBody.has(key.value)
    fun hasParam(name: String) = jsonBody.has(name)

    fun isNull(key: HiveKeys) = jsonBody.isNull(key.value)
    fun isNull(name: String) = jsonBody.isNull(name)

    fun setParam(key: HiveKeys, value: Any?) {
        jsonBody.put(key, value)
    }

    fun setParam(name: String, value: Any?) {
        jsonBody.putCheck(name, value)
    }

    fun setHeader(key: HiveKeys, value: String) = setHeader(key.value, value)

    fun setHeader(name: String, value: String) {
        coreRequest.header[name] = value
    }

    override fun toString() = "${javaClass.simpleName} jsonBody = $jsonBody $coreRequest"
}
