/*
 * Holds fixed string keys shared by the social code; the first group carries a social. prefix, the
 * second is unprefixed.
 */
package com.galvivo.social

object SocialKeys {
    val UID = "social.uid"
    val UID_SESSION_TOKEN = "social.session_token"
    val ENABLE_PGS = "social.pgs.enable"
    val RETRY_PGS = "social.pgs.retry_count"
    val MAX_RETRY_PGS = "social.pgs.max_retry"

    val PEPPERMINT = "peppermint"
    val PEPPERMINT_GUEST = "peppermint_guest"
    val DID = "did"
    val PEPPERMINT_GUEST_UID = "guest_uid"
}
