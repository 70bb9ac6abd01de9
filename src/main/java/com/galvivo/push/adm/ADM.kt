package com.galvivo.push.adm

import android.content.Context
import com.galvivo.push.BaseRemotePush
import com.galvivo.push.PushImpl.RemotePushType
import com.galvivo.standalone.HiveLifecycle

/**
 * Amazon Device Messaging: the token kept under PushKeys.REGID_AMAZON (the older push module's, moved over by
 * ConfigurationImpl) is sent; without one, nothing is.
 */
internal class ADM(context: Context, remotePushType: RemotePushType) : BaseRemotePush(context, remotePushType) {

    override fun initialize(senderIDs: Array<String>?, cachedAccount: HiveLifecycle.HiveAccount?) {
        sendToken(cachedAccount, null, "initialize")
    }
}
