package com.galvivo.auth

import com.galvivo.base.PropertyKeys

/**
 * Keys of the v1 sign-in's values in the library's property file.
 */
object AuthKeys {
    const val DID = PropertyKeys.Auth_DID
    const val GUEST_VID = "auth.guest_vid"
    const val GUEST_VID_TYPE = "auth.guest_vid_type"
    const val GUEST_SESSION_KEY = "auth.guest_session_key"
    const val ACCOUNT_VID = "auth.account_vid"
    const val ACCOUNT_VID_TYPE = "auth.account_vid_type"
    const val ACCOUNT_SESSION_KEY = PropertyKeys.Auth_ACCOUNT_SESSION_KEY
    const val IS_AUTHORIZED = "auth.is_authorized"
    const val SESSION_DATA = "auth.session_data"
    const val AGREEMENT_REVIEW_URL = "auth.agreement_review_url"
    const val MIGRATION_COMPLETION = "auth.migration_completion"
    const val AGREEMENT_VERSION = "auth.agreement_version"
    const val AGREEMENT_SCHEME_DATA = "auth.agreement_scheme_data"
    const val AGREEMENT_EX_STATE = "auth.agreement_ex_state"
    const val AGREEMENT_EX_SCHEME_DATA = "auth.agreement_ex_scheme_data"
    const val AGREEMENT_PRIVACY_STATE = "auth.agreement_privacy_state"
    const val AGREEMENT_PRIVACY_VALUE_AGREE = "agree"
    const val AGREEMENT_PRIVACY_VALUE_COMPLETED = "completed"
    const val AGREEMENT_LOG_PROPERTY = "auth.agreement_log"
    const val AGREEMENT_LOG_VALUE_SENDING = "sending"
    const val AGREEMENT_LOG_VALUE_COMPLETED = "completed"
    const val AGREEMENT_COUNTRY_VERSION_WITH_VID = "auth.agreement_country_version_with_vid"
    const val DOWNLOAD_CHECK_APP_VERSION = "auth.download_check_app_version"
    const val PERMISSION_VIEW_PAGE_SHOWN = "auth.permission_view_page_shown"
    const val PERMISSION_VIEW_DATA_SHOWN = "auth.permission_view_data_shown"
    const val IS_CHECKED_PERMISSION = "auth.is_checked_permission"
}
