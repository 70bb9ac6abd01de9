package com.galvivo.authv4

import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.HiveUiActivity
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hivecore.Result
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse
import com.prilerex.hiveprotocol.authv4.Blacklist
import com.prilerex.hiveprotocol.authv4.Connect
import com.prilerex.hiveprotocol.authv4.Disconnect
import com.prilerex.hiveprotocol.authv4.GetIdpUid
import com.prilerex.hiveprotocol.authv4.GetPolicy
import com.prilerex.hiveprotocol.authv4.Idp
import com.prilerex.hiveprotocol.authv4.IsGamerId
import com.prilerex.hiveprotocol.authv4.SelectIdp
import com.prilerex.hiveprotocol.authv4.SignIn
import com.prilerex.hiveprotocol.authv4.SignInIdp
import com.prilerex.hiveprotocol.authv4.SignInPlayer
import com.prilerex.hiveprotocol.membership.GetSession
import com.prilerex.hiveprotocol.profileapi.GetPlayer
import com.prilerex.hiveprotocol.profileapi.Upload
import com.prilerex.hiveprotocol.provision.AddDownload
import com.prilerex.hiveprotocol.provision.AddSetInfo
import com.prilerex.hiveprotocol.provision.GetAgreement
import com.prilerex.hiveprotocol.provision.GetMaintenance
import com.prilerex.hiveprotocol.provision.Integration
import com.prilerex.hiveprotocol.provision.MetadataInitInteraction
import com.prilerex.hiveprotocol.authv4.AuthV4 as AuthV4Protocol
import com.prilerex.hiveprotocol.membership.Membership as MembershipProtocol
import com.prilerex.hiveprotocol.profileapi.ProfileApi as ProfileApiProtocol
import com.prilerex.hiveprotocol.provision.Provision as ProvisionProtocol
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.TimeZone

/**
 * The v4 sign-in's server calls. The split-out *Callback classes of this package read the answers.
 */
object AuthV4Network {

    /** The servers' result codes beside success (0). */
    const val RESULT_REFUND_USER = 2300
    const val RESULT_BLACKLIST = 2000
    const val RESULT_CONFLICT_PLAYER = 2200
    const val RESULT_INVALID_SESSION = 103

    /** An answer as a ResultAPI: a network error, one of the result codes above, or the server's error. */
    private fun toResultAPI(result: Result, resultCode: Int, resultMsg: String): ResultAPI = when {
        result.isFailure -> ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4NetworkError, result.message)
        resultCode == 0 -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, resultMsg)
        resultCode == RESULT_REFUND_USER -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.RefundUser, resultMsg)
        resultCode == RESULT_BLACKLIST -> ResultAPI(ResultAPI.BLACKLIST, ResultAPI.Code.AuthV4UserInBlacklist, resultMsg)
        resultCode == RESULT_CONFLICT_PLAYER -> ResultAPI(ResultAPI.CONFLICT_PLAYER, ResultAPI.Code.AuthV4ConflictPlayer, resultMsg)
        resultCode == RESULT_INVALID_SESSION -> ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, resultMsg)
        else -> ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ServerResponseError, resultMsg)
    }

    fun toResultAPI(response: ProvisionProtocol.ProvisionResponse) = toResultAPI(response.result, response.resultCode, response.resultMsg)

    fun toResultAPI(response: AuthV4Protocol.AuthV4Response) = toResultAPI(response.result, response.resultCode, response.resultMsg)

    fun toResultAPI(response: MembershipProtocol.MembershipResponse) = toResultAPI(response.result, response.resultCode, response.resultMsg)

    fun toResultAPI(response: ProfileApiProtocol.ProfileApiResponse) = toResultAPI(response.result, response.resultCode, response.resultMsg)

    /** The time zone's offset as the servers read it, e.g. "+0900". */
    private fun timezoneOffset(): String {
        val minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000
        return "%s%02d%02d".format(if (minutes < 0) "-" else "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)
    }

    /** The device's part of every sign-in call. */
    private fun <T : ProtocolRequest> Protocol<T>.device(): Protocol<T> = apply {
        setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        setParam(HiveKeys.KEY_did, Property.INSTANCE.getValue(AuthV4Keys.DID) ?: "")
        setParam(HiveKeys.KEY_sdk_version, com.prilerex.hivecore.Configuration.sdkVersion)
        setParam(HiveKeys.KEY_os_version, android.os.Build.VERSION.RELEASE)
        setParam(HiveKeys.KEY_os_api_level, android.os.Build.VERSION.SDK_INT.toString())
        setParam(HiveKeys.KEY_os, "A")
        setParam(HiveKeys.KEY_device_model, android.os.Build.MODEL)
        setParam(HiveKeys.KEY_country, Platform.country)
        setParam(HiveKeys.KEY_game_language, com.prilerex.hivecore.Configuration.gameLanguage)
    }

    /** The signed-in player's part of a call: its id, and its token as the Authorization header. */
    private fun <T : ProtocolRequest> Protocol<T>.player(playerInfo: AuthV4.PlayerInfo): Protocol<T> = apply {
        setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
        setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
    }

    /** The agreement the player gave at set-up, sent with each sign-in. */
    private fun agreement(): Any = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT)?.let {
        try {
            JSONArray(it)
        } catch (e: Exception) {
            null
        }
    } ?: JSONArray()

    /** Signs in as a guest: the server gives the device's player, or a new one. */
    fun signIn(callback: (ResultAPI, SignIn, AuthV4.PlayerInfo?) -> Unit) {
        Protocol { AuthV4NetworkSignInInvoke().invoke() as SignIn }.device()
            .setParam(HiveKeys.KEY_agreement, agreement())
            .request(AuthV4NetworkSignInCallback(callback))
    }

    /** Signs in with a provider's account; [player] is the gamer id the player chose, if any. */
    fun signInIdp(provider: com.galvivo.authv4.provider.AuthV4ProviderAdapter, token: String, player: String, callback: (ResultAPI, SignInIdp, AuthV4.PlayerInfo?) -> Unit) {
        Protocol { AuthV4NetworkSignInIdpInvoke().invoke() as SignInIdp }.device()
            .setParam(HiveKeys.KEY_agreement, agreement())
            .setParam(HiveKeys.KEY_idp_id, provider.idpType?.value)
            .setParam(HiveKeys.KEY_idp_user_id, provider.userId)
            .setParam(HiveKeys.KEY_idp_appid, provider.getIdpAppId())
            .setParam(HiveKeys.KEY_idp_token, token)
            .apply { if (player.isNotBlank()) setParam(HiveKeys.KEY_player, player) }
            .request(AuthV4NetworkSignInIdpCallback(callback))
    }

    /** Signs the saved player in again. */
    fun signInPlayer(playerInfo: AuthV4.PlayerInfo, callback: (ResultAPI, SignInPlayer, AuthV4.PlayerInfo) -> Unit) {
        val protocol = Protocol { AuthV4NetworkSignInPlayerInvoke().invoke() as SignInPlayer }
        protocol.device().player(playerInfo).setParam(HiveKeys.KEY_agreement, agreement())
            .request(AuthV4NetworkSignInPlayerCallback(protocol, callback, playerInfo))
    }

    /** Whether the provider's account asks for a gamer id page before it signs in. */
    fun isGamerId(provider: com.galvivo.authv4.provider.AuthV4ProviderAdapter, callback: (ResultAPI, Boolean, String, String) -> Unit) {
        Protocol { AuthV4NetworkIsGamerIdInvoke().invoke() as IsGamerId }.device()
            .setParam(HiveKeys.KEY_idp_id, provider.idpType?.value)
            .setParam(HiveKeys.KEY_idp_user_id, provider.userId)
            .request(AuthV4NetworkIsGamerIdCallback(callback))
    }

    fun getGamerIdWebViewPostData(userId: String, signature: String): String =
        JSONObject().put(HiveKeys.KEY_appid.value, ConfigurationImpl.appId).put(HiveKeys.KEY_idp_user_id.value, userId)
            .put(HiveKeys.KEY_signature.value, signature).toString()

    /** Chooses [selectedPlayerId] of the conflict: the provider's account is bound to it. */
    fun selectIdp(playerInfo: AuthV4.PlayerInfo, selectedPlayerId: Long, providerInfo: AuthV4.ProviderInfo, callback: (ResultAPI, SelectIdp, AuthV4.PlayerInfo) -> Unit) {
        Protocol { AuthV4NetworkSelectIdpInvoke().invoke() as SelectIdp }.device().player(playerInfo)
            .setParam(HiveKeys.KEY_idp_id, providerInfo.providerType.value)
            .setParam(HiveKeys.KEY_idp_user_id, providerInfo.providerUserId)
            .setParam(HiveKeys.KEY_player, selectedPlayerId)
            .request(AuthV4NetworkSelectIdpCallback(callback, playerInfo))
    }

    fun connect(playerInfo: AuthV4.PlayerInfo, provider: com.galvivo.authv4.provider.AuthV4ProviderAdapter, callback: (ResultAPI, Connect, AuthV4.PlayerInfo?) -> Unit) {
        Protocol { ConnectRequestFactory().invoke() as Connect }.device().player(playerInfo)
            .setParam(HiveKeys.KEY_idp_id, provider.idpType?.value)
            .setParam(HiveKeys.KEY_idp_user_id, provider.userId)
            .setParam(HiveKeys.KEY_idp_token, provider.userToken ?: "")
            .request(ConnectCallback(callback))
    }

    fun disconnect(playerInfo: AuthV4.PlayerInfo, providerType: AuthV4.ProviderType, callback: (ResultAPI, Disconnect) -> Unit) {
        Protocol { DisconnectRequestFactory().invoke() as Disconnect }.device().player(playerInfo)
            .setParam(HiveKeys.KEY_idp_id, providerType.value)
            .request(DisconnectCallback(callback))
    }

    /** The players of [providerUserId] of [providerType] (a comma separated list). */
    fun getIdpUid(playerInfo: AuthV4.PlayerInfo, providerType: AuthV4.ProviderType, providerUserId: String, callback: (ResultAPI, GetIdpUid, HashMap<String, Long>) -> Unit) {
        Protocol { GetIdpUidRequestFactory().invoke() as GetIdpUid }.device().player(playerInfo)
            .setParam(HiveKeys.KEY_idp_id, providerType.value)
            .setParam(HiveKeys.KEY_idp_user_id, providerUserId)
            .request(GetIdpUidCallback(callback))
    }

    /** Whether the player is on the blacklist. */
    fun blacklist(playerInfo: AuthV4.PlayerInfo, callback: (ResultAPI, Blacklist, AuthV4.AuthV4MaintenanceInfo?) -> Unit) {
        Protocol { BlacklistRequestFactory().invoke() as Blacklist }.device().player(playerInfo).request(BlacklistCallback(callback))
    }

    /** The policy (GDPR) page the player is to see, if any. */
    fun getPolicy(playerInfo: AuthV4.PlayerInfo, callback: (ResultAPI, GetPolicy) -> Unit) {
        Protocol { GetPolicyRequestFactory().invoke() as GetPolicy }.device().player(playerInfo).request(GetPolicyCallback(callback))
    }

    /** The providers the app offers, from the server. */
    suspend fun idp(): Triple<ResultAPI, Idp?, ArrayList<AuthV4.ProviderType>?> = withContext(Dispatchers.IO) {
        val protocol = Protocol { AuthV4NetworkIdpInvoke().invoke() as Idp }.device().request()
        val result = toResultAPI(protocol.response)
        val list = protocol.response.data?.optJSONArray("idp_list")?.let { names ->
            ArrayList((0 until names.length()).mapNotNull { AuthV4.ProviderType.getProviderType(names.optString(it)) })
        }
        Triple(result, protocol, list)
    }

    /** The notices of a maintenance list; an entry that can't be read is left out. */
    fun getMaintenanceInfoList(response: ProtocolResponse?, list: JSONArray): ArrayList<AuthV4.AuthV4MaintenanceInfo> {
        val infoList = ArrayList<AuthV4.AuthV4MaintenanceInfo>()
        for (index in 0 until list.length()) {
            val item = list.optJSONObject(index) ?: continue
            infoList.add(
                AuthV4Impl.AuthV4MaintenanceInfoInternal(
                    item.optString("title"), item.optString("message"), item.optString("button"),
                    Auth.AuthMaintenanceActionType.findValue(item.optInt("action")) ?: Auth.AuthMaintenanceActionType.EXIT,
                    item.optString("url"), item.optInt("remaining_time", -1), "", "", ""
                )
            )
        }
        return infoList
    }

    /** The blacklist notice of a sign-in answer, null when it holds none. */
    fun getBlacklistData(response: AuthV4Protocol.AuthV4Response): AuthV4Impl.AuthV4MaintenanceInfoInternal? {
        if (!response.setBlacklistData()) return null
        val action = if (response.blockAction == 1) Auth.AuthMaintenanceActionType.EXIT else Auth.AuthMaintenanceActionType.DONE
        return AuthV4Impl.AuthV4MaintenanceInfoInternal(
            response.blockTitle, response.blockMsg, response.blockButton, action, response.blockUrl, response.remainingTime,
            response.blockHtmlMsg, response.blockCustomerButton, response.blockCustomerLink
        )
    }

    /** Shows the blacklist notice of [selectReponse]; [blacklistListener] hears how it was closed. */
    fun showBlacklistDialog(selectReponse: AuthV4Protocol.AuthV4Response, resultAPI: ResultAPI, blacklistListener: AuthV4.AuthV4MaintenanceListener) {
        val info = getBlacklistData(selectReponse)
        if (info == null) {
            blacklistListener.onAuthV4Maintenance(resultAPI, null)
        } else {
            HiveUiActivity.launch(HiveActivity.recentActivity, AuthV4NetworkBlacklistDialogLifecycle(info, blacklistListener, resultAPI))
        }
    }

    object Provision {

        private fun <T : ProtocolRequest> Protocol<T>.app(): Protocol<T> = apply {
            setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            setParam(HiveKeys.KEY_did, Property.INSTANCE.getValue(AuthV4Keys.DID) ?: "")
            setParam(HiveKeys.KEY_app_version, Android.getAppVersion())
            setParam(HiveKeys.KEY_sdk_version, com.prilerex.hivecore.Configuration.sdkVersion)
            setParam(HiveKeys.KEY_os, "A")
            setParam(HiveKeys.KEY_os_version, android.os.Build.VERSION.RELEASE)
            setParam(HiveKeys.KEY_country, Platform.country)
            setParam(HiveKeys.KEY_device_country, Platform.country)
            setParam(HiveKeys.KEY_hive_country, com.prilerex.hivecore.Configuration.hiveCountry)
            setParam(HiveKeys.KEY_language, Platform.language)
            setParam(HiveKeys.KEY_game_language, com.prilerex.hivecore.Configuration.gameLanguage)
            setParam(HiveKeys.KEY_timestamp, System.currentTimeMillis().toString())
            setParam(HiveKeys.KEY_timezone_offset, timezoneOffset())
            setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
        }

        private fun maintenance(response: ProtocolResponse, list: JSONArray?) =
            list?.let { getMaintenanceInfoList(response, it) } ?: ArrayList()

        /** The app's metadata, which Configuration then holds, and the blocked-country notices. */
        suspend fun getMetadataInitInteraction(): Triple<ResultAPI, MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>> =
            withContext(Dispatchers.IO) {
                val protocol = Protocol { GetMetadataInitInteractionRequestFactory().invoke() as MetadataInitInteraction }.app().request()
                Triple(toResultAPI(protocol.response), protocol, maintenance(protocol.response, protocol.response.maintenanceInfoJSONArray))
            }

        /** The same call for Configuration.getMetaData, answered on a worker thread. */
        fun getMetadataInitInteraction(callback: (ResultAPI) -> Unit) {
            Protocol { GetMetadataInitInteractionRequestFactory().invoke() as MetadataInitInteraction }.app().request {
                callback(toResultAPI(it.response))
            }
        }

        /** The agreements the app asks for, with their notices. */
        suspend fun getAgreement(): Triple<ResultAPI, GetAgreement, ArrayList<AuthV4.AuthV4MaintenanceInfo>> = withContext(Dispatchers.IO) {
            val protocol = Protocol { GetAgreementRequestFactory().invoke() as GetAgreement }.app().request()
            Triple(toResultAPI(protocol.response), protocol, maintenance(protocol.response, protocol.response.maintenanceInfoJSONArray))
        }

        /** The device's id, country and mirrors, with the maintenance notices of the app. */
        suspend fun integration(): Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>> = withContext(Dispatchers.IO) {
            val protocol = Protocol { IntegrationRequestFactory().invoke() as Integration }.app()
                .setParam(HiveKeys.KEY_os_api_level, android.os.Build.VERSION.SDK_INT.toString())
                .setParam(HiveKeys.KEY_device_model, android.os.Build.MODEL)
                .setParam(HiveKeys.KEY_agreement, agreement())
                .request()
            Triple(toResultAPI(protocol.response), protocol, maintenance(protocol.response, protocol.response.maintenanceInfoJSONArray))
        }

        fun getMaintenance(callback: (ResultAPI, GetMaintenance, ArrayList<AuthV4.AuthV4MaintenanceInfo>) -> Unit) {
            Protocol { GetMaintenanceRequestFactory().invoke() as GetMaintenance }.app().request(GetMaintenanceCallback(callback))
        }

        /** Records the player on this device with the agreement it gave. */
        fun addSetInfo(playerInfo: AuthV4.PlayerInfo, withAgreement: Boolean, callback: (ResultAPI, AddSetInfo) -> Unit) {
            Protocol { AddSetInfoRequestFactory().invoke() as AddSetInfo }.app()
                .setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                .setParam(HiveKeys.KEY_device, android.os.Build.MODEL)
                .apply { if (withAgreement) setParam(HiveKeys.KEY_agreement, agreement()) }
                .request(AddSetInfoCallback(callback))
        }

        /** Records the install, once per app version. */
        fun addDownload(callback: (ResultAPI) -> Unit) {
            Protocol { AddDownloadRequestFactory().invoke() as AddDownload }.app().request { callback(toResultAPI(it.response)) }
        }
    }

    object Membership {
        /** The player's sessions on the web pages (profile, inquiry). */
        fun getSession(playerInfo: AuthV4.PlayerInfo, callback: (ResultAPI, GetSession, String, String) -> Unit) {
            Protocol { GetSessionRequestFactory().invoke() as GetSession }.device()
                .setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                .setParam(HiveKeys.KEY_player_token, playerInfo.playerToken)
                .request(GetSessionCallback { result, protocol, hiveSession, memberSession ->
                    callback(result, protocol, hiveSession ?: "", memberSession ?: "")
                })
        }
    }

    object ProfileApi {
        fun getPlayer(playerIds: ArrayList<Long>, callback: (ResultAPI, ArrayList<AuthV4.ProfileInfo?>?) -> Unit) {
            Protocol { GetPlayerRequestFactory().invoke() as GetPlayer }
                .setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                .setParam(HiveKeys.KEY_player_id, JSONArray(playerIds))
                .setParam(HiveKeys.KEY_origin, "authv4")
                .request(GetPlayerCallback(callback))
        }

        /** Sets the player's profile from its provider's picture and name. */
        fun upload(playerInfo: AuthV4.PlayerInfo, idpType: AuthV4.ProviderType?, imageUrl: String, name: String, callback: (ResultAPI, Upload) -> Unit) {
            Protocol { UploadRequestFactory().invoke() as Upload }.device().player(playerInfo)
                .setParam(HiveKeys.KEY_idp_id, idpType?.value)
                .setParam(HiveKeys.KEY_profile_img, imageUrl)
                .setParam(HiveKeys.KEY_profile_name, name)
                .request(UploadCallback(callback))
        }
    }
}
