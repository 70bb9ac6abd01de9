/*
 * Sends one HTTP or HTTPS request described by a Request and blocks until the reply is fully read,
 * returning a Response in every case. sync sets up the connection from the request's fields and
 * writes the body for methods other than GET. It then records the status and headers, reads the
 * whole body into memory, and maps any exception to a Result code. The single hostname verifier is
 * shared by all HTTPS calls.
 */
package com.galvivo.ui.cache

import com.prilerex.hivecore.Result
import java.io.BufferedInputStream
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

	fun sync(request: Request) : Response {
		// The Result starts as Failed with message "Failed", so any path that never sees a 200
		// keeps a failure code.
		val response = Response(request = request, result = Result(Result.Code.Failed))
		val t = System.nanoTime()

		var httpsURLConnection: HttpURLConnection? = null
		try {
			httpsURLConnection = URL(request.url).openConnection() as HttpURLConnection
			// Plain http URLs yield a HttpURLConnection, so the verifier is set only for https.
			if (httpsURLConnection is HttpsURLConnection) {
				httpsURLConnection.hostnameVerifier = hostnameVerifier
			}

			// common
			httpsURLConnection.requestMethod = request.method.value
			httpsURLConnection.useCaches = false
			httpsURLConnection.instanceFollowRedirects = true
			// Seconds become milliseconds, so the default 30 gives 30000.
			httpsURLConnection.readTimeout = request.readTimeoutSeconds * 1000
			httpsURLConnection.connectTimeout = request.connectTimeoutSeconds * 1000

			// header
			for (key in request.header.keys) {
				// Caller headers go in first. The addRequestProperty lines below append values
				// rather than replace them, so a caller "Content-Type" gets the request's
				// contentType value added beside it.
				httpsURLConnection.setRequestProperty(key, request.header[key])
			}
			httpsURLConnection.addRequestProperty("Content-Type", request.contentType.value)
			httpsURLConnection.addRequestProperty("Connection","close")
			httpsURLConnection.addRequestProperty("HiveCore-Agent", "HIVE_Ui_v15.2.2")

			when (request.method) {
				Request.MethodType.GET -> {
					httpsURLConnection.doOutput = false
				}
				else -> {
					// The fixed length must be set before outputStream is opened. An empty body
					// streams length 0.
					httpsURLConnection.setFixedLengthStreamingMode(request.body.size)
					httpsURLConnection.doOutput = true

					// body write
					httpsURLConnection.outputStream.use {
						it.write(request.body)
						it.flush()
					}
				}
			}

			// request
			httpsURLConnection.connect()
			// response
			response.httpStatusCode = httpsURLConnection.responseCode
			response.result.message = httpsURLConnection.responseMessage

			// Only exactly 200 counts as success: a 204 leaves Failed even though headers and
			// content are still read.
			if (response.httpStatusCode == HttpURLConnection.HTTP_OK) {
				// success
				response.result.code = Result.Code.Success
			}

			val headerSb = StringBuffer()
			// Only the first value of each header is kept, so of two Set-Cookie lines only the
			// first survives.
			for (entry in httpsURLConnection.headerFields) {
				// the status line comes with a null key
				entry.key?.let { response.header[it] = entry.value[0] }
				headerSb.append("\n [" + entry.key + "] = [" + entry.value[0] + "]")
			}

			// read
			val inputStream = when {
				httpsURLConnection.contentEncoding.equals("gzip", true) -> GZIPInputStream(httpsURLConnection.inputStream)
				httpsURLConnection.contentEncoding.equals("deflate", true) -> InflaterInputStream(httpsURLConnection.inputStream, Inflater(false))
				else -> httpsURLConnection.inputStream
			}.let {

				val bufIn = if (it is BufferedInputStream) it else BufferedInputStream(it, 8192)
				bufIn.use {
					it.readBytes()
				}
			}

			httpsURLConnection.contentType?.let {
				// human-readable data ?
				if (it.contains("text/plain", true) || it.contains("text/html", true) || it.contains("json", true)) {
					inputStream.toString(Charsets.UTF_8)
				} else {
					"Can't human-readable content type: " + httpsURLConnection.contentType
				}
			}

			// Holds the decoded body bytes whatever the content type.
			response.content = inputStream

			val estimatedTime = System.nanoTime() - t
			val time = estimatedTime / 1000000

		} catch (e: IllegalArgumentException) {
			// url null or empty
			val msg = "IllegalArgumentException : $e"
			response.result.code = Result.Code.InvalidParameters
			response.result.message = msg
		} catch (e: MalformedURLException) {
			val msg = "Invalid Url : $e"
			response.result.code = Result.Code.InvalidParameters
			response.result.message = msg
		} catch (e: SocketTimeoutException) {
			val msg = "SocketTimeoutException : $e"
			response.result.code = Result.Code.Timeout
			response.result.message = msg
		} catch (e: Exception) {
			val msg = "Exception : $e"
			response.result.code = Result.Code.Unknown
			// Appends instead of replacing, so a responseMessage read before the failure stays in
			// front.
			response.result.message += "\n $msg"
		} catch (e: Throwable) {
		} finally {
			try {
				// Runs on every path to release the connection, and any error from disconnect is
				// dropped.
				httpsURLConnection?.disconnect()
			} catch (e: Exception) {
			}
		}

		return response
	}

	/**
	 * Delegates to the platform default verifier, so hostname checking is the same as the default.
	 */
	private val hostnameVerifier = HostnameVerifier { hostName, sslSession ->
		return@HostnameVerifier HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, sslSession)
	}
}
