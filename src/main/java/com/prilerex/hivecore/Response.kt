package com.prilerex.hivecore

import org.json.JSONObject

/**
 * 서버로부터 수신받은 패킷의 기본정보를 담고 있습니다.
 */
open class Response(
        /**
         * 요청한 HTTP 패킷에 대한 HTTP 상태 코드를 가지고 있습니다.
         */
        var httpStatusCode: Int = 0,

        /**
         * 서버로부터 받은 header 에 대한 정보를 담고 있습니다.
         * Header names are case-insensitive, as HTTP has them.
         */
        var header: MutableMap<String, String> = java.util.TreeMap(String.CASE_INSENSITIVE_ORDER),

        var content: ByteArray? = null,

        var request: Request,

        /**
         * 요청에 대한 결과의 상태입니다.
         */
        var result: com.prilerex.hivecore.Result
) {

    /**
     * Shares the same header map, content array and request objects with the source response.
     * Nothing is copied.
     */
    constructor(response: Response) : this(
            response.httpStatusCode,
            response.header,
            response.content,
            response.request,
            response.result
    )

    /**
     * When unset or blank, logContent shows content as pretty-printed JSON when it parses,
     * otherwise as raw text, and null when content is null.
     */
    @get:JvmName("logContentProp")
    var logContent: String? = null

        get() {
            if (field.isNullOrBlank()) {
                return content?.let {
                    try {
                        JSONObject(String(it)).toString(4)
                    } catch (ex: java.lang.Exception) {
                        String(it)
                    }
                }
            } else {
                return field
            }
        }

        set(value) {
            field = value
            // Only the first assignment writes the protocol log. Later assignments just update the
            // value.
            if (!isPrintedLogContent) {
                Logger.protocolLog(this.toString())
                isPrintedLogContent = true
            }
        }

    fun getLogContent() = logContent

    private var isPrintedLogContent: Boolean = false
    var prevLatency: Long = 0

    /**
     * 요청에 대한 결과의 성공 여부입니다.
     */
    open val isSuccess: Boolean
        get() = result.isSuccess

    @JvmName("isSuccessFun")
    fun isSuccess() = isSuccess

    /**
     * 요청에 대한 결과의 실패 여부입니다.
     */
    open val isFailure: Boolean
        get() = !isSuccess

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("\n\n  [Response] : ")
        sb.append("\nurl = ").append(request.url)
        sb.append("\nresult = ").append(result)
        sb.append("\nhttpStatusCode = ").append(httpStatusCode)
        sb.append("\nheader = ").append(header)
        sb.append("\nhuman readable content = ").append("\n")
        // This reads the logContent getter, so the fallback formatting applies here as well.
        sb.append(logContent).append("\n")
        return sb.toString()
    }
}
