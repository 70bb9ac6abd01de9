/*
 * Sends a ProtocolRequest over the network and hands the same request object back to the caller. A
 * request travels through toCoreRequest, then mirrorUrl, then retryNetwork, then toResponse.
 * retryNetwork can race two threads, sending the original request at once and a second request
 * five seconds later. mirrorUrl picks that second request and may run a whole extra round against
 * a mirror URL. The async variants do the same work on a throwaway daemon thread.
 */
package com.prilerex.hiveprotocol

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.widget.Toast

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Network
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.Result

/**
 * The createT factory is called exactly once. Every setter returns this Protocol, so calls can be
 * chained.
 */
class Protocol<T : ProtocolRequest>(createT: () -> T) {

    /** 是否允許 http retry */
    var retryNetwork = Configuration.retryNetwork

    /**
     * Every request call reuses this one instance, so parameters, headers and response handling
     * all act on the same object. Two requests on one Protocol share its state.
     */
    private val protocolRequest: T = createT()

    /** 使用 ProtocolRequest */
    val protocol get() = protocolRequest

    /** 透過 hiveKey 確認字段 */
    fun hasParam(key: HiveKeys) = protocol.hasParam(key)
    fun hasParam(name: String) = protocol.hasParam(name)

    /** 透過 hiveKey 確認字段是否為 Null (如果找不到也會視作 true) */
    fun isNull(key: HiveKeys) = protocol.isNull(key)
    fun isNull(name: String) = protocol.isNull(name)

    /** 透過 hiveKey 設定添加物 */
    fun setParam(key: HiveKeys, value: Any?) = protocol.run {
        setParam(key, value)
        // Returning the wrapper allows chains such as Protocol<X>().setParam(a, 1).setHeader(b,
        // "v").request().
        this@Protocol
    }

    fun setParam(name: String, value: Any?) = protocol.run {
        setParam(name, value)
        this@Protocol
    }

    /** 透過 hiveKey 設定 header */
    fun setHeader(key: HiveKeys, value: String) = protocolRequest.run {
        setHeader(key, value)
        this@Protocol
    }

    fun setHeader(name: String, value: String) = protocol.run {
        setHeader(name, value)
        this@Protocol
    }

    /** 使用 ProtocolRequest (同步) */
    private fun innerRequest(): T = protocolRequest.apply {
        // 處理 Core Request
        val response = mirrorUrl(coreRequest = toCoreRequest())

        /** 處理 response */
        val result = toResponse(response)
    }

    /** 使用 ProtocolRequest (同步) */
    fun request(): T = innerRequest()

    /** 使用 ProtocolRequest (異步) */
    fun request(callback: (T) -> Unit) {
        // Each async call starts its own thread, whose name includes this Protocol's hashCode. The
        // thread is a daemon, so it does not keep the process alive.
        val protocolThread = HandlerThread("ProtocolRequestThread_${hashCode()}").apply {
            isDaemon = true
            start()
        }
        Handler(protocolThread.looper).post {
            // The callback runs on this worker thread, not on the main thread, so UI work must be
            // posted back to the main thread. The thread's looper is quit only after the callback
            // returns.
            callback.invoke(innerRequest())
            // 結束當前 Thread
            protocolThread.quit()
        }
    }

    /** 用來創建 RetryThread 的 handler */
    inner class RetryHandlerThread(name: String) : HandlerThread(name) {
        // 快取 Handler 物件 (延遲初始化)
        private var mHandler: Handler? = null
        // Request 是否成功先由這裡決定是否結束Thread
        var response: Response? = null // 使用可空類型
        /** 獲取或創建此 Thread 的 Handler */
        fun getRetryThreadHandler(): Handler {
            // 在第一次調用時進行創建，確保 Handler 是基於 *此* Thread 的 Looper
            if (mHandler == null) {
                // A HandlerThread's looper exists only after start(), so this method must be
                // called after the thread has been started, as retryNetwork does.
                mHandler = Handler(looper)
            }
            return mHandler!!
        }
    }

    /** retry 完之後需要聯動關閉其他 Thread */
    private fun retryNetwork(
        coreRequest: Request,
        retryRequest: Request? = null
    ): Response {
        // Thread A sends at once and thread B sends after 5000 ms, so a slow or failed first
        // attempt gets a second try.
        if (retryNetwork) {
            // 創建重試執行緒
            val retryHandlerThreadA = RetryHandlerThread("httpRetryThread_${hashCode()}-A").apply {
                isDaemon = true
            }
            val retryHandlerThreadB = RetryHandlerThread("httpRetryThread_${hashCode()}-B").apply {
                isDaemon = true
            }
            val result = runCatching {
                // 開始當前 Thread
                retryHandlerThreadA.start()
                retryHandlerThreadB.start()
                // 創建 執行緒 A
                retryHandlerThreadA.getRetryThreadHandler().post {
                    val networkResponse = Network.sync(request = coreRequest)
                    // 如果 http 重試成功，關閉 B Thread 不再繼續執行
                    if (networkResponse.isSuccess()) {
                        // Quitting B's looper throws away its still-pending delayed post. If A
                        // succeeds within five seconds, B therefore never sends.
                        retryHandlerThreadB.quit()
                    }
                    // 設置 Response
                    retryHandlerThreadA.response = networkResponse
                    // 結束當前 Thread
                    retryHandlerThreadA.quit()
                }.let { resultA ->
                    if (!resultA) {
                        Logger.w("HiveProtocol", "[HiveProtocol] retryNetwork A handler post failed.")
                    }
                }
                // 創建 執行緒 B
                retryHandlerThreadB.getRetryThreadHandler().postDelayed({
                    // B sends the mirror request if there is one, otherwise the original. Example:
                    // A fails at 2 s and quits itself; B then sends at 5 s and its response is
                    // used.
                    val networkResponse = Network.sync(retryRequest ?: coreRequest)
                    // 設置 Response
                    retryHandlerThreadB.response = networkResponse
                    // 結束 Thread A
                    retryHandlerThreadA.quit()
                    // 結束當前 Thread
                    retryHandlerThreadB.quit()
                }, 5000L).let { resultB ->
                    if (!resultB) {
                        Logger.w("HiveProtocol", "[HiveProtocol] retryNetwork B handler postDelayed failed.")
                    }
                }
                // 等待重試執行緒結束
                runCatching { retryHandlerThreadA.join() }
                // Quitting a looper does not stop a message that is already running. So once both
                // joins return, every request that was started has stored its response.
                runCatching { retryHandlerThreadB.join() }
            }
            result.exceptionOrNull()?.run {
                Logger.w("HiveProtocol", "[HiveProtocol] retryNetwork Exception: $this")
            }

            /** 中斷可能都還沒有結束 */
            runCatching { retryHandlerThreadA.interrupt() }
            // After the joins, the result is chosen in this order: a successful B, a successful A,
            // any B response, any A response, and finally a Failed Response built for coreRequest.
            runCatching { retryHandlerThreadB.interrupt() }

            // 返回網絡請求結果
            return retryHandlerThreadB.response?.takeIf { it.isSuccess() }
                ?: retryHandlerThreadA.response?.takeIf { it.isSuccess() }
                ?: retryHandlerThreadB.response ?: retryHandlerThreadA.response ?: Response(
                request = coreRequest,
                result = Result(Result.Code.Failed) // 請求失敗時返回具備安全性的值
            )
        } else {
            // With retry turned off, there is one synchronous call, which goes to the mirror
            // request if one was given.
            val networkResponse = Network.sync(retryRequest ?: coreRequest)
            return networkResponse
        }
    }

    /** 請求時的鏡像 url 處理 */
    private fun mirrorUrl(coreRequest: Request): Response {
        // 設定強制鏡像
        val mirrorRequest = if (Configuration.isMirrorUrlDirect) {
            // 取得鏡像 Domain
            val mirrorUrl = UrlManager.getMirrorUrl(coreRequest.url)
            // 有鏡像 Domian 才進行處理
            if (mirrorUrl != null) {
                // In forced-mirror mode, only thread B uses the mirror URL; thread A still tries
                // the original URL first.
                coreRequest.copy(url = mirrorUrl)
            } else null
        } else null
        // 建構包含 retry 功能的 Request
        val retryResponse = retryNetwork(
            coreRequest = coreRequest,
            retryRequest = mirrorRequest
        )
        // 處理 Status Code
        if (!retryResponse.isSuccess() && mirrorRequest == null) {
            // This fallback runs only when the first round failed and no mirror was tried yet. It
            // runs a second full round with the mirror as B's request. If no mirror exists, the
            // failed response is returned.
            return UrlManager.getMirrorUrl(coreRequest.url)?.let { mirrorUrl ->
                val mirrorModeRequest = coreRequest.copy(url = mirrorUrl)
                Logger.e("HiveProtocol", "\n[HiveProtocol] Mirror Url: $mirrorUrl")
                if (Logger.logEnable) {
                    // A Toast must be shown from the main looper. It appears only when logging is
                    // enabled.
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(
                            HiveCoreInitProvider.initContext,
                            "[HIVEProtocol] Mirror Url: $mirrorUrl",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                retryNetwork(
                    coreRequest = coreRequest,
                    retryRequest = mirrorModeRequest
                )
            } ?: retryResponse
        } else {
            // 原始回應
            return retryResponse
        }
    }

    /** 使用 ProtocolRequest (同步) */
    private fun innerRequest(requestType: Int, additionalData: String): T = protocolRequest.apply {
        // 處理 Core Request
        val response = mirrorUrl(
            coreRequest = toCoreRequest(
                requestType = requestType,
                additionalData = additionalData
            )
        )
        /** 處理 response */
        val result = toResponse(response)
    }

    /** 使用 ProtocolRequest (異步) */
    fun request(requestType: Int, additionalData: String, callback: (T) -> Unit) {
        val protocolThread = HandlerThread("ProtocolRequestThread_${hashCode()}").apply {
            isDaemon = true
            start()
        }
        Handler(protocolThread.looper).post {
            // This variant is the same as the plain async call, except that requestType and
            // additionalData are passed on to toCoreRequest.
            callback.invoke(innerRequest(requestType, additionalData))
            // 結束當前 Thread
            protocolThread.quit()
        }
    }


    /** toString */
    override fun toString() = protocolRequest.toString()

    /**
     * The instance is built by reflection through newInstance, so T needs an accessible
     * no-argument constructor. The reified T lets callers write Protocol<X>() without passing a
     * factory.
     */
    companion object {
        /** 擴展 Protocol same with invoke()，幫助協助泛型推導 */
        inline operator fun <reified T : ProtocolRequest> invoke() =
            Protocol { T::class.java.newInstance() }
    }
}
