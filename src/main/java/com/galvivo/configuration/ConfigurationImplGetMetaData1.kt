/*
 * Callback for a metadata lookup that calls the listener once. When the server call succeeds, it
 * reads the value stored under the given key from the response's data object and passes it on.
 * When the call fails, it passes a new fail result and an empty string.
 */
package com.galvivo.configuration

import com.prilerex.hiveprotocol.provision.MetadataInitInteraction
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class ConfigurationImplGetMetaData1 (private val key: String
                                             , private val listener: Configuration.GetMetaDataListener) :
    ((ResultAPI, MetadataInitInteraction) -> Unit) {
    override fun invoke(resultAPI: ResultAPI, metadataInitInteraction: MetadataInitInteraction) {
        if (resultAPI.isSuccess) {
            LoggerImpl.d("ConfigurationImpl.getMetaData() call server API : Success")
            // A missing key or a JSON null both come out as an empty string
            val value = metadataInitInteraction.response.dataJSONObject?.opt(key).toString()
                    .takeIf { it != "null" } ?: ""
            listener.onGetMetaData(resultAPI, value)
        } else {
            LoggerImpl.d("ConfigurationImpl.getMetaData() call server API : Failed")
            // The server's own result is dropped here, so the listener sees
            // AuthV4InvalidResponseData for every failed call. A string value that is literally
            // "null" is also turned into an empty string above.
            val newResultAPI = ResultAPI(
                ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData)
            listener.onGetMetaData(newResultAPI, "")
        }
    }
}
