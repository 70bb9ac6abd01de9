package com.prilerex.hivecore

import java.net.URLEncoder
import org.json.JSONObject

/**
 * 서버로 전송할 패킷의 기본정보를 담고 있습니다.
 */
data class Request(
        /**
         * 패킷의 주소와, 필요따라 파라미터를 지니고 있습니다.
         */
        @set:JvmName("setUrlProp")
        var url: String = "",

        /**
         * 패킷의 메소드입니다.
         */
        var method: MethodType = MethodType.POST,

        /**
         * HTTP Header 에 대한 정보를 담고 있습니다.
         */
        var header: MutableMap<String, String> = linkedMapOf(),

        /**
         * 패킷의 속성 값을 지정하는 방법입니다.
         */
        var contentType: ContentType = ContentType.TEXT_HTML,

        /**
         * 패킷의 여러가지 데이터를 담고 있습니다.
         */
        var body: ByteArray = byteArrayOf(),

        /**
         * 요청 읽기(리드) 타임 아웃입니다. 이 시간 동안 소켓으로부터 응답이 없으면 타임 아웃됩니다.
         */
        var readTimeoutSeconds: Int = Configuration.readTimeoutSeconds,

        /**
         * 소켓을 생성한 후 커넥션을 생성하는 타임 아웃 입니다. 이 시간 동안 커넥션이 맺어지지 않으면 실패합니다.
         */
        var connectTimeoutSeconds: Int = Configuration.connectTimeoutSeconds
) {

    /**
     * 로그에 출력되는 전문 부분입니다.
     */
    var logBody: String? = null
        get() {
            // A blank or unset logBody falls back to the body. If the body parses as a JSON object
            // it is pretty-printed with a 4-space indent; otherwise the raw text is shown.
            return if (field.isNullOrBlank()) {
                try {
                    JSONObject(String(body)).toString(4)
                } catch (ex: Exception) {
                    String(body)
                }
            } else {
                field
            }
        }

    fun setUrl(url: String) {
        this.url = url
    }

    /**
     * URL 에 파라미터를 추가시 처음 추가되는 파라미터 여부입니다.
     */
    private var isUrlParamFirst = true

    /**
     * [body]를 이용해 [Request]를 만드는 생성자입니다.
     * @param url request url
     * @param body request body data
     */
    constructor(url: String, body: ByteArray) : this() {
        // The other fields keep their defaults: POST, TEXT_HTML and the Configuration timeouts.
        this.url = url
        this.body = body
    }

    /**
     * [method]를 이용해 [Request]를 만드는 생성자입니다.
     * @param url request url
     * @param method request MethodType
     */
    constructor(url: String, method: MethodType) : this() {
        // The body stays empty, which suits GET requests.
        this.url = url
        this.method = method
    }

    /**
     * 페이지에 파라미터를 추가합니다.
     * @param key 파라미터 키값
     * @param value 파라미터 밸류값
     */
    @Suppress("unused")
    fun addUrlParam(key: String, value: String) {
        // Both key and value are form-encoded in UTF-8, so a space becomes "+" and "&" becomes
        // "%26".
        val encKey = URLEncoder.encode(key, Charsets.UTF_8.name())
        val encValue = URLEncoder.encode(value, Charsets.UTF_8.name())

        // The first call appends with "?" and later calls with "&". For example, "a" then
        // ("k","v") then ("x","y") gives "a?k=v&x=y". The url should not already contain a query
        // string.
        if (isUrlParamFirst) {
            isUrlParamFirst = false
            url = "$url?$encKey=$encValue"
        } else {
            url = "$url&$encKey=$encValue"
        }
    }

    override fun toString(): String {
        // The body is printed through logBody, so JSON bodies appear indented.
        return "\n\n  [Request] : \nurl = $url\nmethod = $method\nreadTimeoutSeconds = $readTimeoutSeconds" +
                "\nconnectTimeoutSeconds = $connectTimeoutSeconds\nheader = $header\ncontentType = $contentType" +
                "\nhuman readable body = \n$logBody\n"
    }

    /**
     * HTTP 요청 프로토콜 방식입니다.
     */
    enum class MethodType(val value: String) {
        POST("POST"),
        /**
         * A GET request cannot carry a body.
         */
        GET("GET"), // Body 를 가질 수 없음
        DELETE("DELETE"),
        PUT("PUT"),
    }

    /**
     * HTTP 프로토콜 컨텐트 방식입니다.
     */
    enum class ContentType(val value: String) {
        TEXT_HTML("text/html"),
        TEXT_PLAIN("text/plain"),
        URL_ENCODING("application/x-www-form-urlencoded"),
        JSON("application/json"),
        /**
         * This value is a content-encoding name rather than a MIME type.
         */
        GZIP("gzip"),
        OCTET_STREAM("application/octet-stream"),
        ALL("*/*"),
        NONE("none"),
    }
}
