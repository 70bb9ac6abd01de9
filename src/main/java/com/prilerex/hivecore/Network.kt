/*
 * Performs one blocking HTTP(S) exchange described by a Request and hands back a Response instead
 * of throwing. sync presets the Response to Failed and opens a connection from the request URL. It
 * applies the method, timeouts, headers and body, then copies the status, headers and the possibly
 * compressed body into that Response. Each exception type is mapped to a Result code and message,
 * and the connection is disconnected in finally. The request hash tags every log line so the lines
 * of one call can be matched up, and the start nanoTime gives the latency.
 */
package com.prilerex.hivecore

import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

object Network {
    fun sync(request: Request): Response {
        // Starts as Failed, so a non-200 status or any path through a catch keeps a non-success
        // code unless it is overwritten.
        val res = Response(request = request, result = Result(Result.Code.Failed))
        val hash = request.hashCode()
        // nanoTime is monotonic, so it serves both as the log id and as the start point for the
        // latency computed after the body is read.
        val id = System.nanoTime()

        // Declared outside try so finally can disconnect it even when a later step throws.
        var httpURLConnection : HttpURLConnection? = null
        Logger.coreLog("Network [$hash] Start network sync at [$id] $request", Logger.LogType.Verbose)

        try {
            val url = URL(request.url)
            httpURLConnection = url.openConnection() as HttpURLConnection

            if (httpURLConnection is HttpsURLConnection) {
                // Only logs the session state, then delegates to the platform default verifier, so
                // hostname checking stays the default behaviour.
                httpURLConnection.hostnameVerifier = HostnameVerifier { s, sslSession ->
                    Logger.coreLog("Network [$hash] ($s) host verifier: ${sslSession.isValid}")
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession)
                }
            }

            with(httpURLConnection!!) {
                requestMethod = request.method.value
                useCaches = false //always false
                instanceFollowRedirects = true //always true
                // Seconds are converted to milliseconds, e.g. 10 becomes 10000.
                readTimeout = request.readTimeoutSeconds * 1000 //in millisecond
                connectTimeout = request.connectTimeoutSeconds * 1000 //in millisecond

                // Caller headers go first; setRequestProperty replaces any earlier value for the
                // same key.
                request.header.forEach {
                    setRequestProperty(it.key, it.value) //required if it exist request header
                }
                // addRequestProperty appends rather than replaces, so a Content-Type also present
                // in request.header ends up with both values.
                addRequestProperty("Content-Type", request.contentType.value) //required content-type
                addRequestProperty("Connection", "close")
                addRequestProperty("HiveCore-Agent", "Hive_Core_v15.6.0")

                when (request.method) {
                    Request.MethodType.GET -> {
                        doOutput = false //GET can only have false
                    }

                    else -> {
                        // Declares Content-Length as body.size and streams without buffering;
                        // writing a different number of bytes fails the request.
                        setFixedLengthStreamingMode(request.body.size)
                        doOutput = true
                        // For non-GET methods, getting the output stream opens the connection and
                        // sends headers; use closes it after the body is written.
                        outputStream.use {
                            it.write(request.body)
                            it.flush()
                        }
                    }
                }

                // Opens the connection for GET; for other methods the connection is already open,
                // so this call has no further effect.
                connect()

                // Reading responseCode blocks until the status line arrives; it is -1 if the reply
                // is not valid HTTP.
                res.httpStatusCode = responseCode
                res.result.message = responseMessage

                Logger.coreLog("Network [$hash] response [HttpStatusCode] : ${res.httpStatusCode} [Message] : ${res.result.message}")

                // Only exactly 200 counts as success; 201 or 204 still fill headers and content
                // but leave the code Failed.
                if (res.httpStatusCode == HttpURLConnection.HTTP_OK) {
                    res.result.code = Result.Code.Success
                }

                val headerBuilder = StringBuffer()
                // The status line comes under a null key, so it is logged but kept out of
                // res.header; only the first value of each header is stored.
                headerFields.forEach {
                    if (it.key != null)
                        res.header[it.key] = it.value[0]

                    headerBuilder.append("\n [${it.key}] = [${it.value[0]}]")
                }
                Logger.coreLog("Network [$hash] response [Header Fields] : $headerBuilder")

                Logger.coreLog("Network [$hash] response [Content Encoding Type] : $contentEncoding")

                // An error status has its body, if any, on the error stream; inputStream would throw.
                val body = (if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) errorStream else inputStream) ?: ByteArrayInputStream(ByteArray(0))
                // Content-Encoding picks the decoder; deflate uses the zlib-wrapped format (nowrap
                // false), and a null or other encoding reads raw bytes.
                val inputStream = when {
                    contentEncoding.equals("gzip", true) -> GZIPInputStream(body)
                    contentEncoding.equals("deflate", true) -> InflaterInputStream(body, Inflater(false))
                    else -> body
                }.buffered()

                // The whole body is held in memory; use closes the decoding stream and the
                // underlying one.
                val content =  inputStream.use { it.readBytes() }

                Logger.coreLog("Network [$hash] response [Content] : \n" +
                    when {
                        // Content type only decides how the body is logged; res.content always
                        // receives the raw bytes.
                        contentType == null -> "No Content Type"
                        contentType.contains("text/plain", true) ||
                                contentType.contains("text/html", true) ||
                                contentType.contains("json", true) ->
                            String(content, Charsets.UTF_8)

                        else -> "Can't human-readable content type: $contentType"
                    }
                )

                res.content = content
            }

            val endId = System.nanoTime()
            // Nanoseconds to milliseconds, e.g. 250000000 ns gives 250; only set when no exception
            // occurred.
            res.prevLatency = ((endId - id) / 1000000) //in millisecond
            Logger.coreLog("Network [$hash] network sync ended at $endId. It took ${res.prevLatency} milliseconds.")
        } catch (e: IllegalArgumentException) {
            // Raised for bad arguments during setup, e.g. a negative timeout.
            if (Logger.coreLogEnable)
                e.printStackTrace()
            with("Network [$hash] IllegalArgumentException(${request.url}) : $e") {
                Logger.coreLog(this, Logger.LogType.Error)
                res.result.code = Result.Code.InvalidParameters
                res.result.message = this
            }
        } catch (e: MalformedURLException) {
            // Thrown by the URL constructor for an unparsable address.
            if (Logger.coreLogEnable)
                e.printStackTrace()
            with("Network [$hash] Invalid Url(${request.url}) : $e") {
                Logger.coreLog(this, Logger.LogType.Error)
                res.result.code = Result.Code.InvalidParameters
                res.result.message = this
            }
        } catch (e: SocketTimeoutException) {
            // Covers both connect and read timeouts.
            if (Logger.coreLogEnable)
                e.printStackTrace()
            with("Network [$hash] SocketTimeoutException(${request.url}) : $e") {
                Logger.coreLog(this, Logger.LogType.Error)
                res.result.code = Result.Code.Timeout
                res.result.message = this
            }
        } catch (e: Exception) {
            if (Logger.coreLogEnable)
                e.printStackTrace()
            with("Network [$hash] Exception(${request.url}) : $e") {
                Logger.coreLog(this, Logger.LogType.Error)
                res.result.code = Result.Code.Unknown
                // Appended rather than replaced, so a status message already read stays ahead of
                // the error text.
                res.result.message += "\n " + this
            }
        } catch (e: Throwable) {
            // Also catches Errors, such as running out of memory while reading a large body.
            if (Logger.coreLogEnable)
                e.printStackTrace()
            with("Network [$hash] Throwable(${request.url}) : $e") {
                Logger.coreLog(this, Logger.LogType.Error)
                res.result.code = Result.Code.Unknown
                res.result.message += "\n " + this
            }
        } finally {
            // Failures while disconnecting are swallowed so they cannot replace the Response being
            // returned.
            try {
                httpURLConnection?.disconnect()
            } catch (e: Exception) { }
        }

        return res
    }
}
