/*
 * Builds a map from IdP user id to player id out of a GetIdpUid response array. It passes the map
 * to the callback with the converted result and the call. The array is read only when the
 * converted result is success; otherwise the map is empty. Each element is parsed in its own try,
 * so a bad element is logged and skipped while the others are still added.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.GetIdpUid
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class GetIdpUidCallback(
    private val callback: (ResultAPI, GetIdpUid, HashMap<String, Long>) -> Unit
) : (GetIdpUid) -> Unit
{
    override fun invoke(it: GetIdpUid)
    {
        val response = it.response

        var result = it.response.let {
            AuthV4Network.toResultAPI(it)
        }

        // A repeated idp_user_id overwrites the earlier entry. For example,
        // [{"idp_user_id":"a","player_id":5},{"idp_user_id":"a","player_id":7}] yields {a=7}.
        val pairIdpToUid = HashMap<String, Long>()

        if (result.isSuccess)
        {
            try
            {
                LoggerImpl.d(AuthV4.TAG, "ResponseProviderFriendsList  Enter isSuccess")
                val jArray = response.data
                // Null data is only logged: the result stays success and the map stays empty.
                if (jArray == null)
                {
                    LoggerImpl.w(AuthV4.TAG, "ResponseProviderFriendsList  data NULL ......")
                }
                else
                {
                    for (i in 0 until jArray.length())
                    {
                        try {
                            val jobject = jArray.getJSONObject(i)
                            LoggerImpl.w(AuthV4.TAG, "Put Before Map<String, Long> UID-PID . : $jobject")
                            val idpUserId = jobject.getString("idp_user_id")
                            val playerId = jobject.getLong("player_id")
                            pairIdpToUid.put(idpUserId, playerId)
                        }
                        catch (e: Exception)
                        {
                            LoggerImpl.w(AuthV4.TAG, "Fail?? Put Map<String, Long> UID-PID . : ${jArray}")
                            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
                        }
                    }
                }
            }
            catch (e: Exception)
            {
                // This failure replaces the result, but any entries already added to the map are
                // still passed on.
                val responseString = "ResponseProviderFriendsList Exception: $e" + "\n" + "${it.response}"
                LoggerImpl.w(AuthV4.TAG, responseString)
                LoggerImpl.wR(null, "ResponseProviderFriendsList Exception: $e")
                result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invaild ProviderFriendsList data: " + responseString
                )
            }
            finally {
                // Logs the final map on both the success and the failure path.
                LoggerImpl.d(AuthV4.TAG, "mapIdpFromProviderUid finally Result ::::: $pairIdpToUid")
            }
        }
        callback(result, it, pairIdpToUid)
    }
}
