/*
 * Runs after repayment to retry sign-in. It builds auth parameters from the stored login
 * parameters' guest uid and starts a new guest auth request that reports to the same listener.
 */
package com.galvivo.social

import com.galvivo.SocialHive

class GuestLoginRepaymentAction(private val guestLoginParam: SocialHive.GuestLoginParam, private val listener: SocialHive.AsyncRequestListener): Function0<Unit> {
    override fun invoke() {
        this.authenticate()
    }

    private fun authenticate() {
        val guestAuthParam: SocialHive.GuestAuthParam = SocialHive.GuestAuthParam(this.guestLoginParam.getGuestUid())
        SocialHiveImpl.requestGuestAuth(guestAuthParam, this.listener)
    }
}
