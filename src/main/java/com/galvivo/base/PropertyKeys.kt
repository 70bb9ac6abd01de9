package com.galvivo.base

object PropertyKeys {

    /**
     * Key strings are stored on disk, so renaming one orphans existing saved values.
     */
    const val Auth_DID = "auth.did"
    const val Auth_ACCOUNT_SESSION_KEY = "auth.account_session_key"

    const val AuthV4_HIVE_SESSION = "authv4.hive_session"
    const val AuthV4_DID = "authv4.did"

    // 설치 앱 리퍼러
    const val INSTALL_REFERRER = "auth.referrer"

    // 한번이라도 서버에 설치 리퍼러를 센드한지 여부
    const val IS_SENT_REFERRER = "auth.is_sent_referrer"

    // fcm 등록 아이디
    const val Push_REGID_FCM = "push.regid_fcm"
    // 미연결을 통한 디퍼드 딥링크 메시지
    const val DEFERRED_DEEPLINK_INFO = "deferred_deeplink_info"
}
