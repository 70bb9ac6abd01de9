package com.galvivo.authv4

import com.galvivo.base.PropertyKeys

/**
 * Keys of the v4 sign-in's values in the library's property file.
 */
object AuthV4Keys {
    const val DID = PropertyKeys.AuthV4_DID
    const val HIVE_SESSION = PropertyKeys.AuthV4_HIVE_SESSION
    const val HIVE_MEMBER_SESSION = "authv4.hive_member_session"
    const val PLAYER_INFO_SERIALIZE = "authv4.player_info"
    const val AGREEMENT = "authv4.agreement"
    const val AGREEMENT_IS_SENT = "authv4.agreement_is_sent"
    const val AGREEMENT_SENT_PLAYER_LIST = "authv4.agreement_sent_player_list"
    const val IMPLIFIED_SIGNED_IN_EVER = "authv4.implified_signed_in_ever"
    const val DEVICE_MGT_FLAG = "authv4.device_mgt_flag"
    const val DEVICE_MGT_SUBSCRIPTION_GUIDE_DONE = "authv4.device_mgt_subscription_guide_done"
    const val DEVICE_MGT_APP_VERSION = "authv4.device_mgt_app_version"
}
