package com.galvivo

import com.galvivo.auth.AuthImpl
import org.json.JSONObject

/**
 * Sign-in (v1): initialize, log in as a guest or with an account, log out, and the server's notices.
 */
object Auth {
    val TAG: String = Auth::class.java.simpleName

    enum class LoginType(val value: String) {
        AUTO("AUTO"), SELECT("SELECT"), GUEST("GUEST"), ACCOUNT("ACCOUNT")
    }

    /** What a notice's button does; [value] is the server's number for it. */
    enum class AuthMaintenanceActionType(val value: Int) {
        OPEN_URL(1), EXIT(2), DONE(3), TIMEOVER(4);

        companion object {
            fun findValue(value: Int): AuthMaintenanceActionType? = values().firstOrNull { it.value == value }
        }
    }

    class Account(val vid: String?, val uid: String?, val did: String?, val sessionKey: String?) {
        var vidType: String? = if (vid.isNullOrBlank()) null else "v1"

        fun toJSON(): JSONObject = JSONObject().put("vid", vid ?: "").put("vidType", vidType ?: "")
            .put("uid", uid ?: "").put("did", did ?: "")

        override fun toString() = "Account(vid=$vid, uid=$uid, did=$did)"
    }

    class AuthInitResult(
        val isAuthorized: Boolean,
        val loginType: LoginType?,
        val did: String?,
        val isPGSLogin: Boolean,
        val playerName: String?,
        val playerId: String?
    ) {
        constructor(did: String?) : this(false, null, did, false, null, null)

        override fun toString() = "AuthInitResult(isAuthorized=$isAuthorized, loginType=$loginType, did=$did)"
    }

    class AuthMaintenanceExtraButton(val action: AuthMaintenanceActionType, val url: String, val button: String)

    open class AuthMaintenanceInfo(
        val title: String,
        val message: String,
        val button: String,
        val action: AuthMaintenanceActionType,
        val url: String,
        val remaining_time: Int = -1,
        val extraButtons: List<AuthMaintenanceExtraButton> = emptyList(),
        val contentText: String = ""
    ) {
        override fun toString() = "AuthMaintenanceInfo(title=$title, message=$message, action=$action, url=$url)"
    }

    interface AuthInitializeListener {
        fun onAuthInitialize(result: ResultAPI, authInitResult: AuthInitResult?)
    }

    /** The result of a login; callers override either form, the library calls the first. */
    interface AuthLoginListener {
        fun onAuthLogin(result: ResultAPI, loginType: LoginType?, currentAccount: Account?, usedAccount: Account?) {
            onAuthLogin(result, currentAccount)
        }

        fun onAuthLogin(result: ResultAPI, account: Account?) {}
    }

    interface AuthLogoutListener {
        fun onAuthLogout(result: ResultAPI)
    }

    interface AuthMaintenanceListener {
        fun onAuthMaintenance(result: ResultAPI, authMaintenanceInfo: AuthMaintenanceInfo?)
    }

    interface AuthShowTermsListener {
        fun onAuthShowTerms(result: ResultAPI)
    }

    interface AuthAdultConfirmListener {
        fun onAuthAdultConfirm(result: ResultAPI)
    }

    fun initialize(listener: AuthInitializeListener) = AuthImpl.initialize(listener)

    fun login(loginType: LoginType, listener: AuthLoginListener) = AuthImpl.login(loginType, listener)

    /** After a SELECT login: the player chooses between the two accounts (each with the game's data to show). */
    fun showLoginSelection(currentVidData: Map<String, Any>, usedVidData: Map<String, Any>, listener: AuthLoginListener) =
        AuthImpl.showLoginSelection(currentVidData, usedVidData, listener)

    fun logout(listener: AuthLogoutListener) = AuthImpl.logout(listener)

    fun checkMaintenance(isShow: Boolean, listener: AuthMaintenanceListener) = AuthImpl.checkMaintenance(isShow, listener)

    fun showTerms(listener: AuthShowTermsListener) = AuthImpl.showTerms(listener)

    fun showAdultConfirm(listener: AuthAdultConfirmListener) = AuthImpl.showAdultConfirm(listener)
}
