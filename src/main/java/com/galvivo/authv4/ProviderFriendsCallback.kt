/*
 * Turns a provider's friend id list into comma-joined chunks of up to 100 ids, stores them in the
 * shared uids reference, and releases the latch that the waiting caller blocks on. An empty list
 * or a failure clears uids and reports to the caller directly. When ids are present, the caller is
 * left to use the chunks after the latch opens.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

import java.util.ArrayList
import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

class ProviderFriendsCallback(
    private val uids: Ref.ObjectRef<ArrayList<String>>,
    private val listener: AuthV4.AuthV4ProviderFriendsListener,
    private val providerType: AuthV4.ProviderType,
    private val latch: CountDownLatch
) : AuthV4ProviderAdapter.ProviderFriendsListener {
    override fun onProviderFriendsListener(result: ResultAPI, providerUserIdList: ArrayList<String>?) {

        if (result.isSuccess) {
            LoggerImpl.i(AuthV4.TAG, "Result Success........... + ${providerUserIdList?.size}")
            uids.element.clear()
            if (providerUserIdList?.isNotEmpty() == true) {
                val uidList = ArrayList<String>()
                var uidIndex = 0
                var buffer = StringBuffer()
                for (i in 0 until providerUserIdList.size) {
                    buffer.append(providerUserIdList[i])
                    // A comma follows every id except the 100th of a chunk and the last overall,
                    // so 250 ids give chunks of 100, 100 and 50 ids with no trailing comma.
                    if (((i + 1) % 100 != 0) && (i + 1) != (providerUserIdList.size)) {
                        buffer.append(",")
                    }

                    LoggerImpl.iL(AuthV4.TAG, " check Buffer $buffer")

                    // A chunk closes at every 100th id and at the last id.
                    if (((i + 1) % 100 == 0) || ((i + 1) == (providerUserIdList.size))) {
                        uidList.add(buffer.toString())
                        LoggerImpl.iL(AuthV4.TAG, " complete uids $uidIndex = ${uidList[uidIndex]}")

                        // A new buffer starts only when ids remain, so uidIndex keeps pointing at
                        // the chunk just added for the log line.
                        if ((i + 1) != (providerUserIdList.size)) {
                            uidIndex++
                            buffer = StringBuffer()
                        }
                    }
                }
                // The reference gets a new list rather than reusing the one cleared above.
                uids.element = uidList
            } else {
                val resultMessage = "[getProviderFriendsList] provider getFriend Friend : 0."
                LoggerImpl.i(AuthV4.TAG, resultMessage)
                val providerFriendsListResult = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, resultMessage)

                // With zero friends the listener is told here, with success and an empty map.
                listener.onGetProviderFriendsList(providerFriendsListResult, providerType, HashMap())
            }

            // On this path the latch opens after the empty-list report; on failure it opens before
            // the report.
            latch.countDown()

        } else {
            uids.element.clear()
            // Fail
            latch.countDown()
            val resultMessage = "[getProviderFriendsList] provider getFriend Fail."
            LoggerImpl.w(AuthV4.TAG, resultMessage)
            val providerFriendsListResult = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ResponseFailGetFriendList, resultMessage)

            listener.onGetProviderFriendsList(providerFriendsListResult, providerType, null)
        }
    }
}
