package com.galvivo

import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.helper.AuthV4HelperImpl
import org.json.JSONObject

/**
 * Sign-in (v4): set-up, sign-in with a provider or as a guest, connecting providers, and the screens of the
 * player's account (profile, inquiries, terms, device management).
 */
object AuthV4 {
    val TAG: String = AuthV4::class.java.simpleName

    /** The signed-in player, null while signed out. */
    @get:JvmName("playerInfoProp")
    val playerInfo: PlayerInfo?
        get() = AuthV4Impl.playerInfo

    /** The identity providers; [value] is the provider's name in server answers and in hive_config.xml. */
    enum class ProviderType(val value: String) {
        GUEST("guest"),
        HIVE("hive"),
        FACEBOOK("facebook"),
        GOOGLE("google"),
        QQ("qq"),
        WEIBO("weibo"),
        VK("vk"),
        WECHAT("wechat"),
        APPLE("apple"),
        SIGNIN_APPLE("signin_apple"),
        LINE("line"),
        TWITTER("twitter"),
        WEVERSE("weverse"),
        AUTO("auto");

        companion object {
            fun getProviderType(value: String?): ProviderType? = values().firstOrNull { it.value.equals(value, true) }
        }
    }

    class ProviderInfo(var providerType: ProviderType, var providerUserId: String = "", var providerAppId: String = "") {
        override fun toString() = "ProviderInfo(providerType=$providerType, providerUserId=$providerUserId)"
    }

    class PlayerInfo {
        var playerId: Long = 0
        var playerToken: String = ""
        var did: String = ""
        var playerName: String = ""
        var playerImageUrl: String = ""

        @get:JvmName("providerInfoDataProp")
        var providerInfoData: HashMap<ProviderType?, ProviderInfo?> = HashMap()

        fun getProviderInfoData() = providerInfoData

        /** The player as JSON text, as the property file keeps it. */
        fun serialize(): String? = try {
            val providers = JSONObject()
            providerInfoData.values.filterNotNull().forEach {
                providers.put(it.providerType.value, JSONObject().put("user_id", it.providerUserId).put("app_id", it.providerAppId))
            }
            JSONObject().put("player_id", playerId).put("player_token", playerToken).put("did", did)
                .put("player_name", playerName).put("player_image_url", playerImageUrl)
                .put("providers", providers).toString()
        } catch (e: Exception) {
            null
        }

        override fun toString() =
            "PlayerInfo(playerId=$playerId, did=$did, playerName=$playerName, providers=${providerInfoData.values})"

        companion object {
            fun deserialize(text: String?): PlayerInfo? = try {
                val json = JSONObject(text ?: "")
                PlayerInfo().apply {
                    playerId = json.getLong("player_id")
                    playerToken = json.optString("player_token")
                    did = json.optString("did")
                    playerName = json.optString("player_name")
                    playerImageUrl = json.optString("player_image_url")
                    val providers = json.optJSONObject("providers") ?: JSONObject()
                    providers.keys().forEach { name ->
                        val type = ProviderType.getProviderType(name) ?: return@forEach
                        val provider = providers.getJSONObject(name)
                        providerInfoData[type] = ProviderInfo(type, provider.optString("user_id"), provider.optString("app_id"))
                    }
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    class ProfileInfo {
        var playerId: Long = 0
        var playerName: String = ""
        var playerImageUrl: String = ""

        override fun toString() = "ProfileInfo(playerId=$playerId, playerName=$playerName)"
    }

    /** A maintenance or blacklist notice of the server. */
    open class AuthV4MaintenanceInfo(
        title: String,
        message: String,
        button: String,
        action: Auth.AuthMaintenanceActionType,
        url: String,
        remainingTime: Int
    ) : Auth.AuthMaintenanceInfo(title, message, button, action, url, remainingTime)

    /** The simplified sign-in: the SDK's own choice of provider, conflicts resolved by the SDK's dialogs. */
    object Helper {
        val TAG: String = Helper::class.java.simpleName

        interface AuthV4HelperListener {
            fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?)
        }

        /** What the conflict screen shows of the other player. */
        class ConflictSingleViewInfo(val playerData: HashMap<String, Any>)

        fun signIn(listener: AuthV4HelperListener) = AuthV4HelperImpl.signIn(listener)
        fun connect(providerType: ProviderType, listener: AuthV4HelperListener) = AuthV4HelperImpl.connect(providerType, listener)
        fun disconnect(providerType: ProviderType, listener: AuthV4HelperListener) = AuthV4HelperImpl.disconnect(providerType, listener)
        fun switchAccount(listener: AuthV4HelperListener) = AuthV4HelperImpl.switchAccount(listener)
        fun resolveConflict(listener: AuthV4HelperListener) = AuthV4HelperImpl.resolveConflict(listener)
        fun showConflict(listener: AuthV4HelperListener) = AuthV4HelperImpl.showConflict(listener)
    }

    interface AuthV4SetupListener {
        fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<ProviderType>?)
    }

    interface AuthV4SignInListener {
        fun onAuthV4SignIn(result: ResultAPI, playerInfo: PlayerInfo?)
    }

    interface AuthV4SignOutListener {
        fun onAuthV4SignOut(result: ResultAPI)
    }

    interface AuthV4ConnectListener {
        fun onAuthV4Connect(result: ResultAPI, conflictPlayer: PlayerInfo?)
    }

    interface AuthV4DisconnectListener {
        fun onAuthV4Disconnect(result: ResultAPI)
    }

    interface AuthV4MaintenanceListener {
        fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4MaintenanceInfo>?)
    }

    interface AuthV4GetProfileListener {
        fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<ProfileInfo>?)
    }

    interface AuthV4ShowProfileListener {
        fun onAuthV4ShowProfile(result: ResultAPI)
    }

    interface AuthV4ShowInquiryListener {
        fun onAuthV4ShowInquiry(result: ResultAPI)
    }

    interface AuthV4ShowMyInquiryListener {
        fun onAuthV4ShowMyInquiry(result: ResultAPI)
    }

    interface AuthV4ShowChatbotInquiryListener {
        fun onAuthV4ShowChatbotInquiry(result: ResultAPI)
    }

    interface AuthV4ShowTermsListener {
        fun onAuthV4ShowTerms(result: ResultAPI)
    }

    interface AuthV4AdultConfirmListener {
        fun onAuthV4AdultConfirm(result: ResultAPI)
    }

    interface AuthV4CheckProviderListener {
        fun onDeviceProviderInfo(result: ResultAPI, providerInfo: ProviderInfo?)
    }

    interface AuthV4ProviderFriendsListener {
        fun onGetProviderFriendsList(result: ResultAPI, providerType: ProviderType, providerUserIdList: HashMap<String, Long>?)
    }

    interface AuthV4ResolveConflictListener {
        fun onAuthV4ResolveConflict(result: ResultAPI)
    }

    interface AuthV4ShowDeviceManagementListener {
        fun onAuthV4ShowDeviceManagement(result: ResultAPI)
    }

    fun setup(listener: AuthV4SetupListener) = AuthV4Impl.setup(listener)

    fun signIn(providerType: ProviderType, listener: AuthV4SignInListener) = AuthV4Impl.signIn(providerType, listener)

    fun showSignIn(listener: AuthV4SignInListener) = AuthV4Impl.showSignIn(listener)

    fun signOut(listener: AuthV4SignOutListener) = AuthV4Impl.signOut(listener)

    fun isAutoSignIn() = AuthV4Impl.isAutoSignIn()

    fun getPlayerInfo() = AuthV4Impl.getPlayerInfo()

    fun getProviderList() = AuthV4Impl.getIdpList()

    fun connect(providerType: ProviderType, listener: AuthV4ConnectListener) = AuthV4Impl.connect(providerType, listener)

    fun disconnect(providerType: ProviderType, listener: AuthV4DisconnectListener) = AuthV4Impl.disconnect(providerType, listener)

    fun selectConflict(playerId: Long, listener: AuthV4SignInListener) = AuthV4Impl.selectConflict(playerId, listener)

    fun resolveConflict(listener: AuthV4ResolveConflictListener) = AuthV4Impl.resolveConflict(listener)

    fun showConflictSelection(currentPlayerData: HashMap<String, Any>?, conflictPlayerData: HashMap<String, Any>?, listener: AuthV4SignInListener) =
        AuthV4Impl.showConflictSelection(currentPlayerData, conflictPlayerData, listener)

    fun checkProvider(providerType: ProviderType, listener: AuthV4CheckProviderListener) = AuthV4Impl.checkProvider(providerType, listener)

    fun getProviderFriendsList(providerType: ProviderType, listener: AuthV4ProviderFriendsListener) =
        AuthV4Impl.getProviderFriendsList(providerType, listener)

    fun getProfile(playerIdList: ArrayList<Long>, listener: AuthV4GetProfileListener) = AuthV4Impl.getProfile(playerIdList, listener)

    fun showProfile(playerId: Long, listener: AuthV4ShowProfileListener) = AuthV4Impl.showProfile(playerId, listener)

    fun showInquiry(listener: AuthV4ShowInquiryListener) = AuthV4Impl.showInquiry(listener)

    fun showMyInquiry(listener: AuthV4ShowMyInquiryListener) = AuthV4Impl.showMyInquiry(listener)

    fun showChatbotInquiry(additionalInfo: String?, listener: AuthV4ShowChatbotInquiryListener) =
        AuthV4Impl.showChatbotInquiry(additionalInfo, listener)

    fun showTerms(listener: AuthV4ShowTermsListener) = AuthV4Impl.showTerms(listener)

    fun showAdultConfirm(listener: AuthV4AdultConfirmListener) = AuthV4Impl.showAdultConfirm(listener)

    fun checkMaintenance(isShow: Boolean, listener: AuthV4MaintenanceListener) = AuthV4Impl.checkMaintenance(isShow, listener)

    fun checkBlacklist(isShow: Boolean, listener: AuthV4MaintenanceListener) = AuthV4Impl.checkBlacklist(isShow, listener)

    fun showDeviceManagement(listener: AuthV4ShowDeviceManagementListener) = AuthV4Impl.showDeviceManagement(listener)

    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) = AuthV4Impl.requestPermissionViewData(listener)

    fun reset() = AuthV4Impl.reset()
}
