/*
 * Holds everything one Network.sync call needs: URL, method, headers, content type, body bytes and
 * timeouts. addUrlParam grows the URL's query string in place, and logBody and toString render the
 * request for logs.
 */
package com.galvivo.ui.cache

import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class Request(
		var url: String,
		var method: MethodType = MethodType.POST,
		var header: MutableMap<String, String> = mutableMapOf(),
		var contentType: ContentType = ContentType.TEXT_HTML,
		var body: ByteArray = byteArrayOf(),
		var readTimeoutSeconds: Int = 30,
		var connectTimeoutSeconds: Int = 30
) {
	/**
	 * When unset or blank, the getter derives the text from body: JSON is pretty-printed with a
	 * 4-space indent, and any other bytes are decoded as a plain string.
	 */
	var logBody: String? = null
		get() {
			if (field.isNullOrBlank()) {
				try {
					return JSONObject(String(body)).toString(4)
				} catch (e: Exception) {
					return String(body)
				}
			}
			return field
		}

	/**
	 * Tracks only this object's own addUrlParam calls, so a URL that already holds a query would
	 * get a second "?".
	 */
	private var isUrlParamFirst = true

	constructor(url: String, body: ByteArray): this(url = url, body = body)

	constructor(url: String, method: MethodType): this(url = url, method = method)

	/**
	 * An empty URL makes Network.sync report InvalidParameters unless url is set later.
	 */
	constructor() : this("")


	@Throws(UnsupportedEncodingException::class)
	fun addUrlParam(key: String, value: String) {
		val k = URLEncoder.encode(key, "UTF-8")
		val v = URLEncoder.encode(value, "UTF-8")
		if (isUrlParamFirst) {
			isUrlParamFirst = false
			url += "?" + k + "=" + v
		} else {
			url += "&" + k + "=" + v
		}
	}

	override fun toString(): String {
		return "\n\n  [Request] : " +
				"\nurl = $url" +
				"\nmethod = $method" +
				"\nreadTimeoutSeconds = $readTimeoutSeconds" +
				"\nconnectTimeoutSeconds = $connectTimeoutSeconds" +
				"\nheader = $header" +
				"\ncontentType = $contentType" +
				"\nhuman readable body = \n$logBody\n"
	}

	/**
	 * value is sent as the HTTP method string.
	 */
	enum class MethodType(val value: String) {
		POST("POST"),
		GET("GET"),
		DELETE("DELETE"),
		PUT("PUT"),
	}

	enum class ContentType(val value: String) {
		TEXT_HTML("text/html"),
		TEXT_PLAIN("text/plain"),
		URL_ENCODING("application/x-www-form-urlencoded"),
		JSON("application/json"),
		GZIP("gzip"),
		OCTET_STREAM("application/octet-stream"),
		ALL("*/*"),
		NONE("none")
	}
}
