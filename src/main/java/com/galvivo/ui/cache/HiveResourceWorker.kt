/*
 * Drains the loader's request queue on a coroutine, answering each URL from the loader's cache or
 * else by a blocking GET. Successful bodies are written to the cache, and results are posted
 * through each request's handler. An atomic idle flag allows only one drain per worker at a time,
 * so calling work() while a drain runs does nothing. Requests met while the loader reports a delay
 * are held and put back in the queue once the drain ends.
 */
package com.galvivo.ui.cache

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Network
import com.prilerex.hivecore.Request
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HiveResourceWorker(private val loader: HiveResourceLoader, private val dispatcher: CoroutineDispatcher) {
    private var isIdle = AtomicBoolean(true)
    /**
     * Identity hash taken once in init, used only to tell workers apart in log lines.
     */
    private val hashCode: Int

    init {
        hashCode = this.hashCode()
    }

    fun work() {
        // Only the caller that flips idle from true to false starts a coroutine.
        if (isIdle.compareAndSet(true, false)) {
            Logger.d("[HiveResourceWorker]($hashCode) worker state: working")
            CoroutineScope(dispatcher).launch(block = {
                val delayedRequestDataList = ArrayList<HiveResourceRequestData>()
                while (loader.peekTaskQueue() != null) {
                    // Poll can return null even after a non-null peek; continue goes back to the
                    // peek check.
                    val requestData = loader.pollTaskQueue() ?: continue

                    val bytes = loader.readCache(requestData.url)
                    // A cache hit skips both the delay check and the network.
                    if (bytes != null) {
                        run {
                            Logger.v("[HiveResourceWorker]($hashCode) cache data exist: ${requestData.url}")
                            val listener = requestData.listener ?: return@run
                            requestData.handler.post { Logger.v("[HiveResourceWorker]($hashCode) onLoadingComplete: ${requestData.url}"); listener.onLoadingComplete(requestData.url, bytes) }
                        }
                        continue
                    }

                    // Held requests stay out of the queue until after the loop, so the loop still
                    // ends.
                    if (loader.isDelayed()) {
                        delayedRequestDataList.add(requestData)
                        continue
                    }

                    // Blocks the dispatcher's thread until the response arrives.
                    val rsp = Network.sync(Request(requestData.url, Request.MethodType.GET))
                    val content = rsp.content
                    val message = rsp.result.message
                    when {
                        // A failed result, a null body and an empty body all count as failures,
                        // and the result's message goes to the listener.
                        !rsp.result.isSuccess() || content == null || content.isEmpty() -> {
                            val listener = requestData.listener ?: continue
                            requestData.handler.post { Logger.w("[HiveResourceWorker]($hashCode) onLoadingFailed: $message, url: ${requestData.url}"); listener.onLoadingFailed(requestData.url, message) }
                        }
                        else -> {
                            // The cache is written before notifying, so the listener is told only
                            // after a later request for this URL would hit the cache.
                            loader.writeCache(requestData.url, content)
                            val listener = requestData.listener ?: continue
                            requestData.handler.post { Logger.v("[HiveResourceWorker]($hashCode) onLoadingComplete: ${requestData.url}"); listener.onLoadingComplete(requestData.url, content) }
                        }
                    }
                }

                // Delayed requests go back into the queue once the current queue is drained
                for (requestData in delayedRequestDataList) {
                    loader.offerTaskQueue(requestData)
                }

                isIdle.set(true)
                Logger.d("[HiveResourceWorker]($hashCode) worker state: idle")
                // A request queued after the loop saw the queue empty found this worker busy, so
                // it is drained now; held requests wait for the end of the delay, which restarts it.
                if (loader.peekTaskQueue() != null && !loader.isDelayed()) work()
            })
        }
    }
}
