/*
 * Parses the XML configuration file and returns whether that worked. On success, an age gate flag
 * that reads true is written through ConfigurationImpl. On failure, the setup listener is told of
 * the error.
 */
package com.galvivo.authv4

import com.prilerex.hivecore.Configuration
import com.galvivo.AuthV4
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.configuration.ConfigurationImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun parseXml(listener: AuthV4.AuthV4SetupListener?): Boolean {
    var result: Boolean = ConfigurationImpl.parseXmlConfigurationFile()
    if (result) {
        val ageGateU13: Boolean = Configuration.getAgeGateU13()

        if (ageGateU13 == true) {
            try {
                LoggerImpl.i(
                    AuthV4.TAG, "Saved AgeGateU13 : ${ageGateU13}"
                )
                ConfigurationImpl.setAgeGateU13(ageGateU13)
            } catch (e: Exception) {
            }
        }
    } else {
        // The error callback is run on the main dispatcher.
        withContext(Dispatchers.Main) {
            parseXmlError(listener)
        }
    }

    return result
}
