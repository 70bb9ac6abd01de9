/*
 * Carries what Network.sync produced: the status code, the first value of each header, the body
 * bytes, the originating Request and a Result. isSuccess follows the Result, not the status code.
 */
package com.galvivo.ui.cache

import com.galvivo.ui.Logger
import com.prilerex.hivecore.Result
import org.json.JSONObject

open class Response (
		var httpStatusCode: Int = 0,
		var header: MutableMap<String, String> = mutableMapOf(),
		var content: ByteArray? = null,
		var request : Request,
		var result: Result
) {
	/**
	 * Uses the same fallback as Request.logBody, applied to content, and returns null when content
	 * is null.
	 */
	var logContent: String? = null
		get() {
			if (field.isNullOrBlank()) {
				val returnContent = content?.let {
					try {
						return JSONObject(String(it)).toString(4)
					} catch (e: Exception) {
						return String(it)
					}
				}
				return returnContent
			}
			return field
		}
		set(value) {
			field = value

			if (!isPrintedLogContent) {
				Logger.vL(toString())
				isPrintedLogContent = true
			}
		}

	private var isPrintedLogContent = false


	open val isSuccess get() = result.isSuccess
	open val isFailure get() = !isSuccess


	override fun toString(): String {
		return "\n\n  [Response] : " +
		"\nurl = ${request.url}" +
		"\nresult = $result" +
		"\nhttpStatusCode = $httpStatusCode" +
		"\nheader = $header" +
		"\nhuman readable content = \n$logContent\n"
	}


	/**
	 * Passes references, so the header map, request and result are shared with the source.
	 * logContent and the logged flag start fresh.
	 */
	constructor(response: Response): this(response.httpStatusCode, response.header, response.content, response.request, response.result)
}
