/*
 * Runs sign-in, provider connection, account sync and account-conflict resolution on top of
 * AuthV4Impl, and forwards Google achievement and leaderboard calls to ProviderGoogle. signIn
 * tries AUTO sign-in first, checks the device Google account through syncAccount, and otherwise
 * falls back to implifiedLogin and then explicitLogin. Every outcome reaches the caller through
 * signInResult or connectResult. Those two methods are the only places that clear the pending
 * signInListener or connectListener, so only one sign-in and one connect can run at a time.
 * checkProvider and internalConnect record conflicts in conflictPlayerInfo and
 * conflictProviderType. resolveConflict, switchAccount and the two showConflict methods need that
 * recorded conflict and clear it once they finish.
 */
package com.galvivo.authv4.helper

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.galvivo.AuthV4.AuthV4CheckProviderListener
import com.galvivo.AuthV4.AuthV4ConnectListener
import com.galvivo.AuthV4.AuthV4DisconnectListener
import com.galvivo.AuthV4.AuthV4ResolveConflictListener
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.AuthV4SignOutListener
import com.galvivo.AuthV4.Helper
import com.galvivo.AuthV4.Helper.AuthV4HelperListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.HiveActivity
import com.galvivo.ProviderGoogle
import com.galvivo.ProviderGoogle.GoogleAchievementsListener
import com.galvivo.ProviderGoogle.GoogleLeaderboardsListener
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.authv4.AuthV4Network
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderAdapter.ProviderLoginListener
import com.galvivo.base.Property
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util

/**
 * A singleton, so the pending listeners, the conflict fields and the in-progress flag are shared
 * by every caller in the process.
 */
object AuthV4HelperImpl {
    /**
     * handleHiveConflict reads this mode: NONE hands the conflict back to the caller, SELECT opens
     * the conflict selection screen, and SWITCH moves straight to the conflicting player.
     */
    enum class AuthV4HelperResolveMode(val value: Int) {
        NONE(1), SELECT(2), SWITCH(3);

        /**
         * The decimal text of value; for example, SELECT gives "2".
         */
        val stringValue: String
            get() = value.toString() + ""

        companion object {
            /**
             * The reverse of value: 1, 2 and 3 map back to the constants, and any other integer,
             * such as 0 or 4, yields null.
             */
            fun findValue(value: Int): AuthV4HelperResolveMode? {
                when (value) {
                    1 -> return NONE
                    2 -> return SELECT
                    3 -> return SWITCH
                }
                return null
            }
        }
    }

    /**
     * Non-null while a signIn is running; signIn rejects any new call with IN_PROGRESS until
     * signInResult delivers the result and resets this to null.
     */
    private var signInListener: AuthV4HelperListener? = null
    /**
     * Same single-flight rule for connect, released by connectResult.
     */
    private var connectListener: AuthV4HelperListener? = null

    /**
     * Set when the conflict screen is launched and reset only when its dialog is dismissed; while
     * it is true, showConflict(listener) only logs.
     */
    private var isInProgressConflict = false
    /**
     * Recorded together with conflictPlayerInfo when a conflict is detected. hasConflict tests
     * only conflictPlayerInfo, so the showConflict overload that needs this type checks it
     * separately.
     */
    private var conflictProviderType: ProviderType? = null
    private var conflictPlayerInfo: PlayerInfo? = null

    /**
     * Each of these four returns true. Callers therefore take the branch that hands conflicts and
     * login failures back to the listener instead of opening the built-in sign-in or conflict UI.
     */
    fun useSignInCustomUI(): Boolean {
        return true
    }

    fun useConnectCustomUI(): Boolean {
        return true
    }

    fun useSyncAccountCustomUI(): Boolean {
        return true
    }

    fun useAchievementCustomUI(): Boolean {
        return true
    }

    /**
     * Setup is checked before the current player, so an uninitialized module reports
     * NEED_INITIALIZE even if a player exists. A signed-in player yields AuthV4AlreadyAuthorized,
     * and the default ResultAPI() is returned only when neither check fails.
     */
    private fun signInStatus(): ResultAPI {
        LoggerImpl.i(Helper.TAG, "[signInStatus]")
        if (!AuthV4Impl.isSetup()) {
            val msg = "[SignIn] Need AuthV4 setup first"
            LoggerImpl.w(Helper.TAG, msg)
            return ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, msg)
        }

        val playerInfo = currentPlayer()
        if (playerInfo != null) {
            return ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4AlreadyAuthorized)
        }
        return ResultAPI()
    }

    /**
     * provider에 따른 유저 상태를 체크
     */
    private fun syncAccountStatus(providerType: ProviderType): ResultAPI {
        LoggerImpl.i(Helper.TAG, "[syncAccountStatus] ProviderType : $providerType")
        if (!AuthV4Impl.isSetup()) {
            val msg = "Need AuthV4 setup first"
            LoggerImpl.w(Helper.TAG, msg)
            return ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized)
        }

        // Authorization is decided locally: the user counts as signed in when the serialized
        // PlayerInfo stored in Property deserializes to a non-null object. providerType is only
        // logged.
        val hasAuthCode = (PlayerInfo.deserialize(
            Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        ) != null)

        if (!hasAuthCode) {
            val msg = "User not authorized."
            LoggerImpl.w(Helper.TAG, msg)
            return ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4SigninFirst)
        }

        return ResultAPI()
    }

    /**
     * Conflict 상태 체크
     * 충돌이 감지되면 Conflict 정보가 세팅되고, cleanUpConflictInfo() 에서 해제.
     *
     * @return conflict인지 아닌지 리턴
     */
    private fun hasConflict(): Boolean {
        LoggerImpl.i(Helper.TAG, "[hasConflict]")
        // Only the player is tested; conflictProviderType can stay set while this returns false,
        // as checkProvider does when its lookup map has no entry.
        return conflictPlayerInfo != null
    }

    /**
     * Conflict 정보 삭제
     */
    private fun cleanUpConflictInfo() {
        LoggerImpl.i(Helper.TAG, "[cleanUpConflictInfo]")
        // Both fields are cleared together, so every later conflict call answers "Not conflicted."
        // until a new conflict is detected.
        conflictPlayerInfo = null
        conflictProviderType = null
    }

    /**
     * 현재 플레이어를 유지하는 것으로 Conflict 를 해결.
     *
     * @param listener
     */
    fun resolveConflict(listener: AuthV4HelperListener) {
        LoggerImpl.i(Helper.TAG, "[resolveConflict]")
        // Without a recorded conflict, AuthV4Impl is never asked, and the caller gets
        // INVALID_PARAM with AuthV4InvalidConflictInfo.
        if (!hasConflict()) {
            listener.onAuthV4Helper(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted."), null)
            return
        }

        internalResolveConflict(listener)
    }

    /**
     * On success, the recorded conflict is cleared and the caller receives CANCELED with
     * AuthV4PlayerResolved plus the still-current player, meaning the switch was declined. On
     * failure the conflict stays recorded, so the caller can retry or switch instead.
     */
    private fun internalResolveConflict(listener: AuthV4HelperListener) {
        LoggerImpl.i(Helper.TAG, "[internalResolveConflict]")
        AuthV4Impl.resolveConflict(object : AuthV4ResolveConflictListener {
            override fun onAuthV4ResolveConflict(result: ResultAPI) {
                if (result.isSuccess) {
                    val api = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4PlayerResolved)
                    // The conflict is cleared before the listener runs, so a conflict call made
                    // from inside the callback already sees no conflict.
                    cleanUpConflictInfo()
                    listener.onAuthV4Helper(api, currentPlayer())
                } else {
                    listener.onAuthV4Helper(result, null)
                }
            }
        })
    }

    fun signIn(listenerIn: AuthV4HelperListener?) {
        LoggerImpl.i(Helper.TAG, "[signIn]")

        // 로그인 가능한 상태인지 체크한다.
        val signInStatus = signInStatus()

        // A failed status is reported before the null-listener check; with a null listener the
        // call just returns after logging.
        if (!signInStatus.isSuccess) {
            LoggerImpl.w(Helper.TAG, signInStatus.toString())
            listenerIn?.onAuthV4Helper(signInStatus, null)
            return
        }

        if (listenerIn == null) {
            LoggerImpl.e(Helper.TAG, "[SignIn] AuthV4HelperInListener is null")
            return
        }

        // A second signIn while one is pending is refused immediately and does not replace the
        // first caller's listener.
        if (signInListener != null) {
            listenerIn.onAuthV4Helper(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgressSignIn),
                null
            )
            return
        }

        // This must be stored before AuthV4Impl is called, because every path ends in
        // signInResult, which reads this field.
        signInListener = listenerIn

        if (AuthV4Impl.isAutoSignIn()) {
            AuthV4Impl.signIn(ProviderType.AUTO, object : AuthV4SignInListener {
                override fun onAuthV4SignIn(result: ResultAPI, playerInfo: PlayerInfo?) {
                    if (result.isSuccess) {
                        // When the auto-signed-in player has a Google link, syncAccount checks it
                        // against the device Google account in SELECT mode. Because
                        // useSignInCustomUI is true, a conflict comes back here instead of opening
                        // a dialog.
                        if (getGoogleProviderInfo(playerInfo) != null) {
                            syncAccount(
                                ProviderType.AUTO,
                                useSignInCustomUI(),
                                AuthV4HelperResolveMode.SELECT,
                                object : AuthV4HelperListener {
                                    override fun onAuthV4Helper(
                                        result: ResultAPI,
                                        playerInfo: PlayerInfo?
                                    ) {
                                        // Success and conflict pass through unchanged. Any other
                                        // sync failure is hidden: the sign-in still reports a
                                        // default ResultAPI() with the current player, since the
                                        // auto sign-in itself succeeded.
                                        if (result.isSuccess || result.code == ResultAPI.Code.AuthV4ConflictPlayer) {
                                            signInResult(result, playerInfo)
                                        } else {
                                            signInResult(ResultAPI(), currentPlayer())
                                        }
                                    }
                                })
                        } else {
                            signInResult(result, playerInfo)
                        }
                    } else {
                        // A failed auto sign-in is not reported; it falls through to the
                        // Google-first path.
                        implifiedLogin()
                    }
                }
            })
        } else {
            implifiedLogin()
        }
    }

    /**
     * The single exit point of signIn: it logs, delivers the result, and releases the
     * single-flight slot.
     */
    private fun signInResult(result: ResultAPI, currentPlayerInfo: PlayerInfo?) {
        LoggerImpl.iL(
            Helper.TAG, "[signInResult] ResultAPI : $result\nPlayerInfo : $currentPlayerInfo"
        )

        LoggerImpl.iR(
            Helper.TAG, "[signInResult] ResultAPI : $result\nPlayerInfo : ${currentPlayerInfo?.playerId}"
        )

        if (result.isSuccess) {
        }

        // The field is still set while the listener runs, so a signIn started from inside this
        // callback is answered with IN_PROGRESS.
        signInListener?.onAuthV4Helper(result, currentPlayerInfo)
        signInListener = null
    }

    /**
     * The IMPLIFIED_SIGNED_IN_EVER flag is persisted before anything else, so every later
     * implifiedLogin skips the Google attempt and comes straight here.
     */
    private fun explicitLogin() {
        LoggerImpl.i(Helper.TAG, "[explicitLogin]")

        val prop = Property.INSTANCE
        prop.setValue(AuthV4Keys.IMPLIFIED_SIGNED_IN_EVER, "true")
        prop.writeProperties()

        // With custom UI, the caller receives INVALID_SESSION with AuthV4HelperImplifiedLoginFail
        // and must show its own login screen; no player is passed.
        if (useSignInCustomUI()) {
            signInResult(
                ResultAPI(
                    ResultAPI.INVALID_SESSION,
                    ResultAPI.Code.AuthV4HelperImplifiedLoginFail,
                    "Need explicit login."
                ),
                null
            )
        } else {
            // This branch shows the AuthV4Impl sign-in screen and forwards whatever that screen
            // returns.
            AuthV4Impl.showSignIn(object : AuthV4SignInListener {
                override fun onAuthV4SignIn(result: ResultAPI, playerInfo: PlayerInfo?) {
                    signInResult(result, playerInfo)
                }
            })
        }
    }

    private fun implifiedLogin() {
        LoggerImpl.i(Helper.TAG, "[implifiedLogin]")
        // A missing key reads as "false". parseBoolean treats any text other than a
        // case-insensitive "true" as false.
        val signedInEverStr = Property.INSTANCE.getValue(AuthV4Keys.IMPLIFIED_SIGNED_IN_EVER, "false")
        val signedInEver = java.lang.Boolean.parseBoolean(signedInEverStr)

        // 구글이 지원되면서, 최초 1번만 간편로그인을 호출합니다.
        // 이후로는 로그인 버튼이 세팅되어 있는 PT를 직접 눌러야 합니다.
        // 예외상황에 따른 간편로그인이 실패되었을지라도 마찬가지입니다.
        if (AuthV4Impl.hasGoogleProvider && !signedInEver) {
            // Tried only when a Google provider is available and the flag has never been set; for
            // example, a first launch with Google available goes here.
            internalImplifiedLogin()
        } else {
            explicitLogin()
        }
    }

    /**
     * The flag ends up true either way: on success it is written here, and on failure
     * explicitLogin writes it. The Google attempt therefore happens at most once per stored flag.
     */
    private fun internalImplifiedLogin() {
        LoggerImpl.i(Helper.TAG, "[internalImplifiedLogin]")
        AuthV4Impl.signIn(ProviderType.GOOGLE, object : AuthV4SignInListener {
            override fun onAuthV4SignIn(result: ResultAPI, playerInfo: PlayerInfo?) {
                if (result.isFailure) {
                    explicitLogin()
                } else {
                    // writeProperties persists the flag; without that call, it would not be
                    // written to storage.
                    Property.INSTANCE.setValue(AuthV4Keys.IMPLIFIED_SIGNED_IN_EVER, "true")
                    Property.INSTANCE.writeProperties()
                    signInResult(result, playerInfo)
                }
            }
        })
    }

    /**
     * Single-flight like signIn. A second connect while one is pending gets IN_PROGRESS with the
     * sign-in in-progress code, and the first caller's listener is kept.
     */
    fun connect(providerType: ProviderType, listener: AuthV4HelperListener) {
        LoggerImpl.i(Helper.TAG, "[connect] ProvideType : $providerType")
        if (connectListener == null) {
            connectListener = listener
            // useConnectCustomUI is true, so internalConnect returns a conflict to the caller
            // instead of opening the selection screen.
            internalConnect(providerType, useConnectCustomUI(), object : AuthV4HelperListener {
                override fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?) {
                    connectResult(result, playerInfo)
                }
            })
        } else {
            listener.onAuthV4Helper(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.AuthV4InProgressSignIn
                ), null
            )
        }
    }

    private fun connectResult(result: ResultAPI, playerInfo: PlayerInfo?) {
        LoggerImpl.iL(
            Helper.TAG,
            "[connectResult] ResultAPI : $result\nPlayerInfo : $playerInfo"
        )

        LoggerImpl.iR(
            Helper.TAG,
            "[connectResult] ResultAPI : $result\nPlayerInfo : ${playerInfo?.playerId}"
        )

        // The slot is cleared after delivery, so a connect started from inside this callback is
        // refused as still in progress.
        connectListener?.onAuthV4Helper(result, playerInfo)
        connectListener = null
    }

    /**
     * A plain pass-through with no single-flight guard; the listener always receives a null
     * player.
     */
    fun disconnect(providerType: ProviderType, listener: AuthV4HelperListener) {
        LoggerImpl.i(Helper.TAG, "[disconnect] ProvideType : $providerType")
        AuthV4Impl.disconnect(providerType, object : AuthV4DisconnectListener {
            override fun onAuthV4Disconnect(result: ResultAPI) {
                listener.onAuthV4Helper(result, null)
            }
        })
    }

    fun syncAccount(providerType: ProviderType, listener: AuthV4HelperListener) {
        LoggerImpl.i(Helper.TAG, "[syncAccount] ProvideType : $providerType")

        // The public path always uses NONE mode, so with custom UI the conflict is simply returned
        // with the conflicting player.
        syncAccount(providerType, useSyncAccountCustomUI(), AuthV4HelperResolveMode.NONE, listener)
    }

    private fun syncAccount(
        state_providerType: ProviderType,
        useCustomUI: Boolean,
        resolveMode: AuthV4HelperResolveMode,
        listener: AuthV4HelperListener
    ) {
        // A local copy is needed because AUTO is rewritten to GOOGLE below.
        var providerType = state_providerType
        LoggerImpl.i(
            Helper.TAG,
            "[syncAccount] ProviderType : $providerType\nuseCustomUI : $useCustomUI\nResolveMode : $resolveMode"
        )

        val syncAccountStatus = syncAccountStatus(providerType)
        if (syncAccountStatus.isFailure) {
            listener.onAuthV4Helper(syncAccountStatus, null)
        } else {
            val connectedPlayerInfo = currentPlayer()
            // AUTO 는 구글 계정 기준으로 동기화
            if (providerType == ProviderType.AUTO) {
                // For example, signIn passes AUTO, so the lookup and the device check below both
                // use the player's GOOGLE link.
                providerType = ProviderType.GOOGLE
            }
            val providerInfo = getProviderInfo(connectedPlayerInfo, providerType)

            // Both the signed-in player and its link for this provider are required. If the player
            // has no such link, the caller gets NOT_SUPPORTED together with the current player,
            // not null.
            if (providerInfo != null && connectedPlayerInfo != null) {
                checkProvider(providerType, providerInfo, connectedPlayerInfo, object : AuthV4HelperListener {
                    override fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?) {
                        when (result.code) {
                            // A conflict is returned directly with custom UI and handled by
                            // handleHiveConflict otherwise. Every other code, success included,
                            // passes through unchanged.
                            ResultAPI.Code.AuthV4ConflictPlayer -> if (useCustomUI) {
                                listener.onAuthV4Helper(result, playerInfo)
                            } else {
                                handleHiveConflict(playerInfo, resolveMode, result, listener)
                            }
                            else -> listener.onAuthV4Helper(result, playerInfo)
                        }
                    }
                })
            } else {
                val msg = "Connected provider not found"
                listener.onAuthV4Helper(
                        ResultAPI(
                                ResultAPI.NOT_SUPPORTED,
                                ResultAPI.Code.AuthV4NotSupportedProviderType, msg),
                        connectedPlayerInfo)
            }
        }
    }

    /**
     * Compares the provider user id linked to the signed-in player with the one
     * AuthV4Impl.checkProvider reports for the device. A mismatch is a conflict, and
     * AuthV4Network.getIdpUid is then used to find the player that owns the device account.
     */
    private fun checkProvider(
            providerType: ProviderType,
            currentProviderInfo: ProviderInfo,
            playerInfo: PlayerInfo,
            listener: AuthV4HelperListener) {
        LoggerImpl.iL(
                Helper.TAG, "[checkProvider] ProviderType : $providerType\nProviderInfo : $currentProviderInfo\nPlayerInfo : $playerInfo"
        )

        LoggerImpl.iR(
                Helper.TAG, "[checkProvider] ProviderType : $providerType\nProviderInfo : $currentProviderInfo\nPlayerInfo : ${playerInfo.playerId}"
        )

        AuthV4Impl.checkProvider(providerType, object : AuthV4CheckProviderListener {
            override fun onDeviceProviderInfo(result: ResultAPI, providerInfo: ProviderInfo?) {
                if (result.errorCode == ResultAPI.SUCCESS
                        && providerInfo != null) {
                    // Matching ids mean the device account is the linked one, so no conflict is
                    // recorded.
                    if (currentProviderInfo.providerUserId != providerInfo.providerUserId) {
                        val api = ResultAPI(ResultAPI.CONFLICT_PLAYER, ResultAPI.Code.AuthV4ConflictPlayer)
                        AuthV4Network.getIdpUid(playerInfo, providerType, providerInfo.providerUserId) { apiResult, getIdpUid, mapIdpFromProviderUid ->
                            if (apiResult.isSuccess) {
                                // The type is recorded even when the lookup below finds no player.
                                // In that case hasConflict stays false, and the caller receives
                                // the conflict code with a null player.
                                conflictProviderType = providerType
                                // The player id comes from the lookup map keyed by the device's
                                // provider user id. If the map has no entry, conflictPlayerInfo
                                // is cleared, and the listener receives null.
                                val idp = mapIdpFromProviderUid[providerInfo.providerUserId]
                                if (idp != null) {
                                    // The conflicting player is rebuilt from its id and the device
                                    // provider info only; it is also passed to AuthV4Impl as the
                                    // recent conflict player.
                                    val player = createPlayer(idp, providerInfo)
                                    AuthV4Impl.setRecentConflictPlayerInfo(player)
                                    conflictPlayerInfo = player
                                } else {
                                    conflictPlayerInfo = null
                                }
                                listener.onAuthV4Helper(api, conflictPlayerInfo)
                            } else {
                                listener.onAuthV4Helper(apiResult, null)
                            }
                        }
                    } else {
                        // No conflict: the device result, a success, is returned with the current
                        // player.
                        listener.onAuthV4Helper(result, playerInfo)
                    }
                } else if (result.errorCode == ResultAPI.CANCELED) {
                    listener.onAuthV4Helper(result, null)
                } else {
                    listener.onAuthV4Helper(result, null)
                }
            }
        })
    }

    private fun handleHiveConflict(
            conflictPlayer: PlayerInfo?,
            resolveMode: AuthV4HelperResolveMode,
            result: ResultAPI,
            listener: AuthV4HelperListener) {
        LoggerImpl.iL(
                Helper.TAG, "[handleHiveConflict] PlayerInfo : ${conflictPlayer ?: "conflictPlayer is null"}\nResolveMode : $resolveMode\nResultAPI : $result"
        )

        LoggerImpl.iR(
                Helper.TAG, "[handleHiveConflict] PlayerInfo : ${conflictPlayer?.playerId ?: "conflictPlayer is null"}\nResolveMode : $resolveMode\nResultAPI : $result"
        )

        // NONE returns the detected conflict unchanged. SELECT and SWITCH act on the recorded
        // conflict fields, not on conflictPlayer, so they report "Not conflicted." when nothing
        // was recorded.
        when (resolveMode) {
            AuthV4HelperResolveMode.NONE -> listener.onAuthV4Helper(result, conflictPlayer)
            AuthV4HelperResolveMode.SELECT -> showConflict(object : AuthV4HelperListener {
                override fun onAuthV4Helper(result: ResultAPI, showConflictPlayerInfo: PlayerInfo?) {
                    listener.onAuthV4Helper(result, showConflictPlayerInfo)
                }
            })
            AuthV4HelperResolveMode.SWITCH -> switchAccount(object : AuthV4HelperListener {
                override fun onAuthV4Helper(result: ResultAPI, switchPlayerInfo: PlayerInfo?) {
                    listener.onAuthV4Helper(result, switchPlayerInfo)
                }
            })
        }
    }

    fun switchAccount(listener: AuthV4HelperListener) {
        LoggerImpl.i(Helper.TAG, "[switchAccount]")
        // The id is read before the guard so a null playerId is caught together with a missing
        // conflict.
        val targetId = conflictPlayerInfo?.playerId

        if (!hasConflict() || targetId == null) {
            listener.onAuthV4Helper(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted."), null)
        } else {
            internalSwitchAccount(targetId, listener)
        }
    }

    /**
     * On success the conflict is cleared and the caller gets PLAYER_CHANGE with the new player. On
     * failure the conflict stays recorded and the raw result is returned with a null player.
     */
    private fun internalSwitchAccount(conflictPlayerId: Long, listener: AuthV4HelperListener) {
        LoggerImpl.i(Helper.TAG, "[internalSwitchAccount]")
        AuthV4Impl.selectConflict(conflictPlayerId, object : AuthV4SignInListener {
            override fun onAuthV4SignIn(result: ResultAPI, playerInfo: PlayerInfo?) {
                if (result.isSuccess) {
                    cleanUpConflictInfo()
                    val api = ResultAPI(ResultAPI.PLAYER_CHANGE, ResultAPI.Code.AuthV4PlayerChange)
                    listener.onAuthV4Helper(api, playerInfo)
                } else {
                    listener.onAuthV4Helper(result, null)
                }
            }
        })
    }

    /**
     * The caller's playerData map is modified in place. A missing or empty "player_id" entry is
     * filled with the recorded conflict player's id before AuthV4Impl.showConflictSelection is
     * called.
     */
    fun showConflict(
            conflictData: Helper.ConflictSingleViewInfo,
            listener: AuthV4HelperListener
    ) {
        LoggerImpl.i(Helper.TAG, "[showConflict] ConflictSingleViewInfo : $conflictData")
        val targetPlayerInfo = conflictPlayerInfo

        if (!hasConflict() || targetPlayerInfo == null) {
            listener.onAuthV4Helper(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted."), null)
        } else {
            if (conflictData.playerData["player_id"] == null || (conflictData.playerData["player_id"] == "")) {
                conflictData.playerData["player_id"] = targetPlayerInfo.playerId
            }
            AuthV4Impl.showConflictSelection(null, conflictData.playerData, object : AuthV4SignInListener {
                override fun onAuthV4SignIn(result: ResultAPI, playerInfo: PlayerInfo?) {
                    // Unlike internalSwitchAccount, the conflict is cleared whatever the outcome,
                    // so after a failed selection the conflict calls report "Not conflicted."
                    cleanUpConflictInfo()
                    // Success is reported as PLAYER_CHANGE; failures pass the raw result with
                    // whatever player the selection screen returned.
                    if (result.isSuccess) {
                        val api = ResultAPI(ResultAPI.PLAYER_CHANGE, ResultAPI.Code.AuthV4PlayerChange)
                        listener.onAuthV4Helper(api, playerInfo)
                    } else {
                        listener.onAuthV4Helper(result, playerInfo)
                    }
                }
            })
        }
    }

    fun getIdpList(): ArrayList<ProviderType> {
        LoggerImpl.i(Helper.TAG, "[getIDPList]")
        return AuthV4Impl.getIdpList()
    }

    /**
     * Makes sure the signed-in player can use Google before achievements or leaderboards open.
     * First the sign-in state is checked and Google support is required. If the player already has
     * a Google link, syncAccount verifies it; otherwise internalConnect links the device account.
     * In both cases a Google provider login runs first when ProviderGoogle is not connected.
     */
    private fun checkGoogleAccount(listener: AuthV4HelperListener) {
        LoggerImpl.i(Helper.TAG, "[checkGoogleAccount]")
        val googleProviderType = ProviderType.GOOGLE
        val syncAccountStatus = syncAccountStatus(googleProviderType)

        if (!syncAccountStatus.isSuccess) {
            listener.onAuthV4Helper(syncAccountStatus, null)
            return
        }

        if (AuthV4Impl.hasGoogleProvider) {
            val helperListener = object : AuthV4HelperListener {
                override fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?) {
                    listener.onAuthV4Helper(result, playerInfo)
                }
            }

            // Decides between verifying an existing Google link and creating a new one.
            if (getGoogleProviderInfo(currentPlayer()) != null) {
                if (ProviderGoogle.isConnected()) {
                    syncAccount(
                        googleProviderType,
                        useAchievementCustomUI(),
                        AuthV4HelperResolveMode.SELECT,
                        helperListener
                    )
                } else {
                    // syncAccount runs only after a successful provider login; a failed login is
                    // reported with a null player.
                    AuthV4ProviderAdapter.login(googleProviderType, object : ProviderLoginListener {
                        override fun onProviderLoginListener(result: ResultAPI) {
                            if (result.isSuccess) {
                                syncAccount(
                                    ProviderType.GOOGLE,
                                    useAchievementCustomUI(),
                                    AuthV4HelperResolveMode.SELECT,
                                    helperListener
                                )
                            } else {
                                listener.onAuthV4Helper(result, null)
                            }
                        }
                    })
                }
            } else {
                if (ProviderGoogle.isConnected()) {
                    // useAchievementCustomUI is true, so a conflict found while connecting is
                    // returned to the caller and not shown as a dialog.
                    internalConnect(googleProviderType, useAchievementCustomUI(), helperListener)
                } else {
                    AuthV4ProviderAdapter.login(googleProviderType, object : ProviderLoginListener {
                        override fun onProviderLoginListener(result: ResultAPI) {
                            if (result.isSuccess) {
                                internalConnect(
                                    ProviderType.GOOGLE,
                                    useAchievementCustomUI(),
                                    helperListener
                                )
                            } else {
                                listener.onAuthV4Helper(result, null)
                            }
                        }
                    })
                }
            }
        } else {
            // Without a Google provider, the caller gets NOT_SUPPORTED with
            // AuthV4GoogleNotSupported and no player.
            listener.onAuthV4Helper(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    ResultAPI.Code.AuthV4GoogleNotSupported
                ), null
            )
        }
    }

    private fun getGoogleProviderInfo(playerInfo: PlayerInfo?): ProviderInfo? {
        LoggerImpl.iL(
            Helper.TAG, "[getGoogleProviderInfo] PlayerInfo : ${playerInfo ?: "playerInfo is null"}"
        )

        LoggerImpl.iR(
            Helper.TAG, "[getGoogleProviderInfo] PlayerInfo : ${playerInfo?.playerId ?: "playerInfo is null"}"
        )
        // Returns null when playerInfo is null or has no GOOGLE entry.
        return getProviderInfo(playerInfo, ProviderType.GOOGLE)
    }

    private fun getProviderInfo(
            playerInfo: PlayerInfo?,
            providerType: ProviderType
    ): ProviderInfo? {
        LoggerImpl.iL(
            Helper.TAG, "[getProviderInfo] PlayerInfo : $playerInfo\nProviderType : $providerType"
        )

        LoggerImpl.iR(
            Helper.TAG, "[getProviderInfo] PlayerInfo : ${playerInfo?.playerId}\nProviderType : $providerType"
        )

        // The keys are scanned for one equal to providerType and that entry is returned; with a
        // null playerInfo or no matching key, the result is null.
        playerInfo?.providerInfoData?.keys?.forEach { providerTypeKey ->
            if (providerType == providerTypeKey) {
                return playerInfo.providerInfoData[providerTypeKey]
            }
        }
        return null
    }

    /**
     * Picks the provider-specific cancel code, for example AuthV4FacebookUserCanceled for
     * FACEBOOK; any provider not listed gets AuthV4ProviderLoginCancel.
     */
    private fun cancelResultCodeBy(providerType: ProviderType): ResultAPI.Code {
        return when (providerType) {
            ProviderType.GOOGLE -> ResultAPI.Code.AuthV4GoogleLoginCancel
            ProviderType.QQ -> ResultAPI.Code.AuthV4QQCancelLogin
            ProviderType.WECHAT -> ResultAPI.Code.AuthV4WechatLoginCancel
            ProviderType.HIVE -> ResultAPI.Code.AuthV4HIVEDialogCancel
            ProviderType.FACEBOOK -> ResultAPI.Code.AuthV4FacebookUserCanceled
            ProviderType.VK -> ResultAPI.Code.AuthV4VKCancelLogin
            else -> ResultAPI.Code.AuthV4ProviderLoginCancel
        }
    }

    private fun currentPlayer(): PlayerInfo? {
        LoggerImpl.i(Helper.TAG, "[currentPlayer]")
        return AuthV4Impl.getPlayerInfo()
    }

    /**
     * The sign-out result is always paired with a null player.
     */
    private fun internalSignOut(listener: AuthV4HelperListener) {
        LoggerImpl.i(Helper.TAG, "[internalSignOut]")
        AuthV4Impl.signOut(object : AuthV4SignOutListener {
            override fun onAuthV4SignOut(result: ResultAPI) {
                listener.onAuthV4Helper(result, null)
            }
        })
    }

    private fun internalConnect(
            providerType: ProviderType,
            useCustomUI: Boolean,
            listener: AuthV4HelperListener
    ) {
        LoggerImpl.i(
            Helper.TAG, "[internalConnect] ProviderType : $providerType\nuseCustomUI : $useCustomUI"
        )

        // Captured before connecting, so success and Google-cancel report the player as it was
        // when the call started.
        val signedInPlayerInfo = AuthV4Impl.getPlayerInfo()
        AuthV4Impl.connect(providerType, object : AuthV4ConnectListener {
            override fun onAuthV4Connect(result: ResultAPI, conflictPlayer: PlayerInfo?) {
                LoggerImpl.i(Helper.TAG, "internalConnect result: $result")
                LoggerImpl.iL(Helper.TAG, "internalConnect playerInfo: $conflictPlayer")
                LoggerImpl.iR(Helper.TAG, "internalConnect playerInfo: ${conflictPlayer?.playerId}")

                when (result.code) {
                    ResultAPI.Code.Success -> listener.onAuthV4Helper(result, signedInPlayerInfo)
                    // The conflict is recorded before the UI decision, so resolveConflict,
                    // switchAccount and showConflict can act on it later either way.
                    ResultAPI.Code.AuthV4ConflictPlayer -> {
                        conflictProviderType = providerType
                        conflictPlayerInfo = conflictPlayer

                        if (!useCustomUI) {
                            handleHiveConflict(conflictPlayer, AuthV4HelperResolveMode.SELECT, result, listener)
                        } else {
                            listener.onAuthV4Helper(result, conflictPlayerInfo)
                        }
                    }
                    // A cancelled Google login keeps the cancel result but still returns the
                    // unchanged signed-in player; every other failure returns null.
                    ResultAPI.Code.AuthV4GoogleLoginCancel -> listener.onAuthV4Helper(result, signedInPlayerInfo)
                    else -> listener.onAuthV4Helper(result, null)
                }
            }
        })
    }

    /**
     * The resulting PlayerInfo holds only the id and, when given, one provider entry keyed by that
     * provider's type; nothing else is filled in.
     */
    private fun createPlayer(playerId: Long, providerInfo: ProviderInfo?): PlayerInfo {
        LoggerImpl.i(Helper.TAG, "[createPlayer] PlayerId : $playerId\nProviderInfo : ${providerInfo ?: "providerInfo is null"}")

        // Conflict 된 유저
        val player = PlayerInfo()
        player.playerId = playerId
        providerInfo?.let {
            player.providerInfoData[providerInfo.providerType] = providerInfo
        }
        return player
    }

    fun achievementsReveal(achievementId: String, listener: AuthV4HelperListener?) {
        LoggerImpl.i(Helper.TAG, "[achievementsReveal] achievementId : $achievementId")
        // When listener is null, let is skipped and the elvis calls the overload that takes no
        // callback.
        listener?.let {
            ProviderGoogle.achievementsReveal(achievementId, object : GoogleAchievementsListener {
                override fun onAchievementsResult(resultAPI: ResultAPI) {
                    listener.onAuthV4Helper(resultAPI, null)
                }
            })
        } ?: ProviderGoogle.achievementsReveal(achievementId)
    }

    fun achievementsUnlock(achievementId: String, listener: AuthV4HelperListener?) {
        LoggerImpl.i(Helper.TAG, "[achievementsUnlock] achievementId : $achievementId")
        // Same listener-or-elvis pattern as achievementsReveal.
        listener?.let {
            ProviderGoogle.achievementsUnlock(achievementId, object : GoogleAchievementsListener {
                override fun onAchievementsResult(resultAPI: ResultAPI) {
                    listener.onAuthV4Helper(resultAPI, null)
                }
            })
        } ?: ProviderGoogle.achievementsUnlock(achievementId)
    }

    fun achievementsIncrement(achievementId: String, value: Int, listener: AuthV4HelperListener?) {
        LoggerImpl.i(
            Helper.TAG, "[achievementsIncrement] achievementId : $achievementId, value : $value"
        )

        // Same pattern; value is passed to ProviderGoogle unchanged.
        listener?.let {
            ProviderGoogle.achievementsIncrement(achievementId, value, object : GoogleAchievementsListener {
                override fun onAchievementsResult(resultAPI: ResultAPI) {
                    listener.onAuthV4Helper(resultAPI, null)
                }
            })
        } ?: ProviderGoogle.achievementsIncrement(achievementId, value)
    }

    fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: AuthV4HelperListener?) {
        LoggerImpl.i(Helper.TAG, "[leaderboardsSubmitScore] leaderboardId : $leaderboardId")
        // Same pattern; only leaderboardId is logged, not the score.
        listener?.let {
            ProviderGoogle.leaderboardsSubmitScore(leaderboardId, score, object : GoogleLeaderboardsListener {
                override fun onLeaderboardsResult(resultAPI: ResultAPI) {
                    listener.onAuthV4Helper(resultAPI, null)
                }
            })
        } ?: ProviderGoogle.leaderboardsSubmitScore(leaderboardId, score)
    }

    /**
     * checkGoogleAccount must succeed before the achievements UI opens; its failure goes back to
     * the caller with its player.
     */
    fun showAchievements(listener: AuthV4HelperListener) {
        LoggerImpl.i(Helper.TAG, "[showAchievements]")

        checkGoogleAccount(object : AuthV4HelperListener {
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?) {
                if (result.isSuccess) {
                    ProviderGoogle.showAchievements(object : GoogleAchievementsListener {
                        override fun onAchievementsResult(resultAPI: ResultAPI) {
                            // A Google logout reported by the achievements UI also signs out the
                            // AuthV4 session. The caller gets the Google result, not the sign-out
                            // result.
                            if (resultAPI.code == ResultAPI.Code.AuthV4GoogleLogout) {
                                internalSignOut(object : AuthV4HelperListener {
                                    override fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?) {
                                        listener.onAuthV4Helper(resultAPI, null)
                                    }
                                })
                            } else {
                                listener.onAuthV4Helper(resultAPI, null)
                            }
                        }
                    })
                } else {
                    listener.onAuthV4Helper(result, playerInfo)
                }
            }
        })
    }

    /**
     * Same flow as showAchievements, applied to the leaderboards UI.
     */
    fun showLeaderboard(listener: AuthV4HelperListener) {
        LoggerImpl.i(Helper.TAG, "[showLeaderboard]")

        checkGoogleAccount(object : AuthV4HelperListener {
            override fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?) {
                if (result.isSuccess) {
                    ProviderGoogle.showLeaderboards(object : GoogleLeaderboardsListener {
                        override fun onLeaderboardsResult(resultAPI: ResultAPI) {
                            if (resultAPI.code == ResultAPI.Code.AuthV4GoogleLogout) {
                                internalSignOut(object : AuthV4HelperListener {
                                    override fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?) {
                                        listener.onAuthV4Helper(resultAPI, null)
                                    }
                                })
                            } else {
                                listener.onAuthV4Helper(resultAPI, null)
                            }
                        }
                    })
                } else {
                    listener.onAuthV4Helper(result, playerInfo)
                }
            }
        })
    }

    fun showConflict(listener: AuthV4HelperListener) {
        LoggerImpl.i(Helper.TAG, "[showConflict]")
        val providerType = conflictProviderType

        // Both the player and the provider type must be recorded, because the dialog is built from
        // the type.
        if (!hasConflict() || providerType == null) {
            listener.onAuthV4Helper(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidConflictInfo, "Not conflicted."), null)
        } else if (isInProgressConflict) {
            LoggerImpl.w(Helper.TAG, "[showConflict] is in progress.")
        } else {
            // Set before the activity launches, so a call made before the dialog appears is also
            // refused.
            isInProgressConflict = true
            val intent = Intent()
            // The orientation is locked to sensor portrait or sensor landscape, matching the
            // orientation of the most recent activity.
            val orientation = if (Util.isPortrait(HiveActivity.recentActivity)) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }

            intent.putExtra("hive_ui_activity_orientation", orientation)

            HiveUiActivity.launch(HiveActivity.recentActivity, intent, object : OnActivityLifecycle() {
                // Assigned in onCreate; onDestroy relies on onCreate having run first.
                private lateinit var conflictDialog: AuthV4HelperConflictDialog

                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)
                    // A success result from the dialog keeps the current player through
                    // resolveConflict; any other result switches to the conflicting player through
                    // switchAccount.
                    conflictDialog = AuthV4HelperConflictDialog(activity, providerType, object : AuthV4HelperListener {
                        override fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?) {
                            if (result.isSuccess) {
                                resolveConflict(object : AuthV4HelperListener {
                                    override fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?) {
                                        listener.onAuthV4Helper(result, playerInfo)
                                    }
                                })
                            } else {
                                switchAccount(object : AuthV4HelperListener {
                                    override fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?) {
                                        listener.onAuthV4Helper(result, playerInfo)
                                    }
                                })
                            }

                            // The activity finishes as soon as resolution starts, before
                            // resolveConflict or switchAccount reports back.
                            activity.finish()
                        }
                    })

                    // This is the only place the in-progress flag is cleared, so showConflict
                    // stays blocked until the dialog is dismissed.
                    conflictDialog.setOnDismissListener(DialogInterface.OnDismissListener { dialogInterface ->
                        isInProgressConflict = false
                    })

                    conflictDialog.show()
                }

                override fun onDestroy(activity: Activity) {
                    // When isCalledFinish is false, the dialog is dismissed here before the
                    // activity goes away.
                    if (!isCalledFinish) {
                        conflictDialog.dismiss(false)
                    }
                    super.onDestroy(activity)
                }
            })
        }
    }
}
