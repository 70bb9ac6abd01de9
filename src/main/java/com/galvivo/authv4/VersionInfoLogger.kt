/*
 * Writes a multi-line version banner to the info log: fixed core and protocol version strings,
 * followed by the SDK version from Configuration.
 */
package com.galvivo.authv4

import com.galvivo.Configuration
import com.galvivo.analytics.logger.LoggerImpl

internal fun logVersionInfo() {
    val message = StringBuilder("\n\n").apply {
        append("=== Hive Core Version ===" + "\n")
        append("Hive Core = " + "15.6.0" + "\n")
        append("Hive Protocol = " + "15.6.0" + "\n")
        append("\n")

        append("=== SDK Version ===" + "\n")
        append("\n")
        append("Hive SDK = " + Configuration.hiveSDKVersion)
        // The reference SDK version gets its own line only when it is non-empty.
        if (Configuration.referenceSDKVersion.isNotEmpty()) {
            append("\n")
            append(Configuration.referenceSDKVersion)
        }
        append("\n")
    }.toString()

    LoggerImpl.i("Hive", message)
}
