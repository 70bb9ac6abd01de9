/*
 * Stores the session strings returned by a session request. Only a successful result with a
 * non-blank hiveSession writes anything, and then memberSession is saved too even if it is blank.
 * Otherwise the stored values stay as they were.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.membership.GetSession
import com.galvivo.ResultAPI
import com.galvivo.base.Property

internal object SignInFinishSessionSaver : (ResultAPI, GetSession, String, String) -> Unit {

    override fun invoke(resultApi: ResultAPI, getSession: GetSession, hiveSession: String, memberSession: String) {
        if (resultApi.isSuccess && hiveSession.isNotBlank()) {
            Property.INSTANCE.apply {
                setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
                setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
                writeProperties()
            }
        }
    }
}
