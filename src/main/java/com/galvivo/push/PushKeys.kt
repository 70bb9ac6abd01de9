package com.galvivo.push

import com.galvivo.base.PropertyKeys

/**
 * Keys of the push settings in the library's property file.
 */
object PushKeys {
    const val REGID_FCM = PropertyKeys.Push_REGID_FCM
    const val REGID_AMAZON = "push.regid_amazon"
    const val USE_PUSH = "push.use_push"
    const val USE_SOUND = "push.use_sound"
    const val USE_VIB = "push.use_vib"
    const val IS_AGREE_NOTICE = "push.is_agree_notice"
    const val IS_AGREE_NIGHT = "push.is_agree_night"
    const val IS_LOCAL_ENABLED_ON_RUNNING = "push.is_local_enabled_on_running"
    const val IS_REMOTE_ENABLED_ON_RUNNING = "push.is_remote_enabled_on_running"
}
