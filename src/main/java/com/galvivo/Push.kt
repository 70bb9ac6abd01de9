package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.DataModel
import com.galvivo.push.PushImpl

/**
 * Remote push (the user's agreement to notices and night-time notices, sent with the device's token), local push
 * (notifications the game schedules on the device) and whether each shows while the game runs.
 */
object Push {
    val TAG: String = Push::class.java.simpleName

    /** The user's agreement to receive notices, and to receive them at night. */
    class RemotePush(@JvmField var isAgreeNotice: Boolean, @JvmField var isAgreeNight: Boolean) : DataModel()

    /** A notification the game schedules: shown [after] seconds from now, replaced by another of its [noticeID]. */
    class LocalPush : DataModel() {
        @JvmField var noticeID = 0
        @JvmField var title = ""
        @JvmField var msg = ""
        @JvmField var bigmsg = ""
        @JvmField var ticker = ""
        @JvmField var type = ""
        @JvmField var icon = ""
        @JvmField var sound = ""
        @JvmField var active = ""
        @JvmField var after = 0L
        @JvmField var bigpicture = ""
        @JvmField var broadcastAction = ""
        @JvmField var bucketsize = 1
        @JvmField var buckettype = 0
        @JvmField var icon_color = ""
    }

    /** Whether remote and local pushes show while the game is in the foreground. */
    class PushSetting(
        @JvmField var isRemotePushEnabledWhileRunning: Boolean,
        @JvmField var isLocalPushEnabledWhileRunning: Boolean
    ) : DataModel()

    fun interface RemotePushListener {
        fun onPushToken(result: ResultAPI, remotePush: RemotePush?)
    }

    fun interface LocalPushListener {
        fun onRegisterLocalPush(result: ResultAPI, localPush: LocalPush?)
    }

    fun interface PushSettingListener {
        fun onPushSetting(result: ResultAPI, pushSetting: PushSetting?)
    }

    fun getRemotePush(listener: RemotePushListener?) {
        LoggerImpl.apiCalledLog(TAG, "")
        PushImpl.getRemotePush(listener)
    }

    fun setRemotePush(remotePush: RemotePush?, listener: RemotePushListener?) {
        LoggerImpl.apiCalledLog(TAG, "remotePush = $remotePush")
        PushImpl.setRemotePush(remotePush, listener)
    }

    fun registerLocalPush(localPush: LocalPush?, listener: LocalPushListener?) {
        LoggerImpl.apiCalledLog(TAG, "localPush = $localPush")
        PushImpl.registerLocalPush(localPush, listener)
    }

    fun unregisterLocalPush(noticeID: Int) {
        LoggerImpl.apiCalledLog(TAG, "noticeID = $noticeID")
        PushImpl.unregisterLocalPush(noticeID)
    }

    fun unregisterLocalPushes(noticeIDs: ArrayList<Int>) {
        LoggerImpl.apiCalledLog(TAG, "noticeIDs = $noticeIDs")
        PushImpl.unregisterLocalPushes(noticeIDs)
    }

    fun unregisterAllLocalPushes() {
        LoggerImpl.apiCalledLog(TAG, "")
        PushImpl.unregisterAllLocalPush()
    }

    fun setForegroundPush(pushSetting: PushSetting, listener: PushSettingListener?) {
        LoggerImpl.apiCalledLog(TAG, "pushSetting = $pushSetting")
        PushImpl.setForegroundPush(pushSetting, listener)
    }

    fun getForegroundPush(listener: PushSettingListener?) {
        LoggerImpl.apiCalledLog(TAG, "")
        PushImpl.getForegroundPush(listener)
    }
}
