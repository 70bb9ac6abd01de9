/*
 * Implements the GOOGLE sign-in provider as a singleton adapter. It builds a Google sign-in client
 * from the configured app ID and server client ID, tries a silent sign-in first and falls back to
 * an interactive sign-in activity. On connection it creates the Play Games clients for
 * achievements, leaderboards, popups and player ID. State lives in shared mutable fields (the
 * signed-in account, the Games clients and the pending listeners), so results that arrive later in
 * task callbacks or in onResult reach the listener stored before the call. The player ID and
 * server auth code are saved in Property under the account ID, and getGooglePlayerId reads them
 * back.
 */
package com.galvivo.authv4.provider

import android.content.Intent

import com.prilerex.hivecore.startActivityForResultCatching
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.Games
import com.google.android.gms.games.GamesClient
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.PlayersClient
import com.google.android.gms.tasks.Task
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.ui.Resource

import java.security.SecureRandom
import kotlin.math.abs

internal object AuthV4ProviderGoogle : AuthV4ProviderAdapter(ProviderType.GOOGLE) {

    val TAG: String = this::class.java.simpleName

    // Google Provider Configuration
    internal val GOOGLE_PLAY_APP_ID by lazy {
        // Reads "@playAppId" from providerJsonObject and falls back to empty. Because the property
        // is lazy, the apply block copies the value into myProviderInfo.providerAppId only on
        // first access, for example when isProvisionalKey runs.
        providerJsonObject.optString(KEY_googlePlayAppId, "").apply {
            myProviderInfo.providerAppId = this
        }
    }
    private val GOOGLE_SERVER_CLIENT_ID by lazy {
        com.prilerex.hivecore.Configuration.googleServerClientId.takeIf { !it.isNullOrBlank() }
            ?: providerJsonObject.optString(KEY_googleServerClientId, "").takeIf { it.isNotBlank() }
            ?: Resource.getString("google_server_client_id") ?: ""
    }

    // Google Login
    private var mInternalConnectedListener: InternalConnectedListener? = null
    /**
     * Stays null until initialize succeeds, and isInitialized uses it as the "already built" flag.
     * Sign-in calls dereference it with !!, so each of them first goes through isInitialized.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Kept after initialize so isConnected can check the account against its scopeArray.
     */
    private var mGoogleSignInOptions: GoogleSignInOptions? = null
    /**
     * Set by onConnected and cleared in onStop. getProfile and getUserToken read it, and
     * signInSilently reuses the cached sign-in only while it is non-null.
     */
    private var mGoogleSignInAccount: GoogleSignInAccount? = null

    /**
     * Starts at -1, outside the 0..65499 range that generatorRequestCode produces. onResult
     * therefore cannot match a sign-in result until signInInteractively has assigned a real code.
     */
    private var mRequestCodeSignIn: Int = -1

    // Google Achievements
    private var mAchievementsClient: AchievementsClient? = null
    /**
     * Remembered so that onResult can report the outcome once the achievements screen returns.
     */
    private var googleAchievementsListener: ProviderGoogle.GoogleAchievementsListener? = null
    /**
     * A negative start value cannot equal any generated code, so achievement results are only
     * matched after showAchievements has run.
     */
    private var mRequestCodeAchievement = -2

    // Google Leaderboards
    private var mLeaderboardsClient: LeaderboardsClient? = null
    private var googleLeaderboardsListener: ProviderGoogle.GoogleLeaderboardsListener? = null
    /**
     * Follows the same rule as the achievements code, and is replaced in showLeaderboards.
     */
    private var mRequestCodeLeaderboards = -3

    // Google Games popups
    private var mGamesClient: GamesClient? = null

    // Google PlayerId
    private var mPlayersClient: PlayersClient? = null



    /**
     * A one-shot callback for a sign-in attempt. onConnected or onResult fires it, and the field
     * holding it is then set back to null.
     */
    interface InternalConnectedListener {
        fun onSuccess(googleSignInAccount: GoogleSignInAccount)
        fun onFailure()
    }

    // region Configuration
    private fun generatorRequestCode(): Int {
        // Returns a value in 0..65499. A fresh value is drawn for every launch so that onResult
        // can tell which request has come back.
        return SecureRandom().nextInt(65500).let { if (it < 0) abs(it) else it }
    }

    private fun isInitialized(): Boolean {
        // Builds the client on demand. After a failed initialize, each later call tries again.
        return if (mGoogleSignInClient != null)
            true
        else
            initialize()
    }

    private fun onConnected(googleSignInAccount: GoogleSignInAccount) {
        LoggerImpl.i(TAG, "GoogleSignIn : call onConnected()")
        // isLogIn is not set here. Login only counts as successful after the asynchronous player
        // ID request below completes with all values present.
        mGoogleSignInAccount = googleSignInAccount

        Configuration.apply {
            mAchievementsClient = Games.getAchievementsClient(context, googleSignInAccount)
            mLeaderboardsClient = Games.getLeaderboardsClient(context, googleSignInAccount)
            mGamesClient = Games.getGamesClient(context, googleSignInAccount).also {
                // Games popups are shown over the content view of whichever activity is the most
                // recent one at connect time.
                it.setViewForPopups(HiveActivity.recentActivity.findViewById(android.R.id.content))
            }
            mPlayersClient = Games.getPlayersClient(context, googleSignInAccount).also {
                it.currentPlayerId.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val googleSignInAccountId = googleSignInAccount.id
                        // The result is cast to a nullable String, so a null player ID reaches the
                        // blank check below instead of throwing.
                        val googleGamesPlayerId = task.result as String?
                        val authCode = googleSignInAccount.serverAuthCode

                        // The account ID, the Games player ID and the server auth code must all be
                        // non-blank. If any of them is missing, the attempt is handled like a
                        // failed task: disconnect, then notify failure.
                        if (googleSignInAccountId?.isNotBlank() == true && googleGamesPlayerId?.isNotBlank() == true && authCode?.isNotBlank() == true) {
                            // Keys combine the prefix with the account ID. For example, account
                            // "123" gives "playerId@123" and "authCode@123". writeProperties then
                            // persists both values.
                            Property.INSTANCE.setValue("$PLAYER_ID_PREFIX_KEY$googleSignInAccountId", googleGamesPlayerId)
                            Property.INSTANCE.setValue("$AUTH_CODE_PREFIX_KEY$googleSignInAccountId", authCode)
                            Property.INSTANCE.writeProperties()

                            isLogIn = true
                            LoggerImpl.iL(TAG,
                                "GoogleSignIn : call onConnected() - \nGoogleSignInAccountId (Provider UserId) : $googleSignInAccountId\nGoogleGamesPlayerId : $googleGamesPlayerId")
                            mInternalConnectedListener?.onSuccess(googleSignInAccount)
                        } else {
                            logTaskError(task)
                            onDisconnected()
                            mInternalConnectedListener?.onFailure()
                        }
                    } else {
                        onDisconnected()
                        mInternalConnectedListener?.onFailure()
                    }
                    // Cleared after every outcome, so each sign-in attempt reports to its listener
                    // at most once.
                    mInternalConnectedListener = null
                }
            }
        }
    }

    private fun onDisconnected() {
        LoggerImpl.i(TAG, "GoogleSignIn : Call onDisconnected()")

        mAchievementsClient = null
        mLeaderboardsClient = null

        // An empty providerUserId marks the provider as having no current user.
        myProviderInfo.providerUserId = ""

        isLogIn = false
        // onDisconnected also runs on sign-in failures. The logout listener is only notified when
        // a logout is actually pending.
        mLogoutListener?.onProviderLogoutListener(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success))
        mLogoutListener = null
    }
    // endregion

    // region Google SignIn
    private fun signInInteractively() {
        LoggerImpl.i(TAG, "GoogleSignIn : call signInInteractively()")
        // The result of this activity is delivered through onResult. The pending
        // mInternalConnectedListener is still set there and receives the outcome.
        mRequestCodeSignIn = generatorRequestCode()
        HiveActivity.recentActivity.startActivityForResultCatching(mGoogleSignInClient!!.signInIntent, mRequestCodeSignIn)
    }

    private fun signInSilently(internalConnectedListener: InternalConnectedListener) {
        LoggerImpl.i(TAG, "GoogleSignIn : call signInSilently()")
        mInternalConnectedListener = internalConnectedListener

        // When the account is already cached and connected, the last signed-in account is passed
        // through onConnected again. This rebuilds the Games clients and fetches the player ID
        // again, without showing any UI.
        if (isConnected() && mGoogleSignInAccount != null) {
            LoggerImpl.i(TAG, "GoogleSignIn : signInSilently() - Already signed in")
            GoogleSignIn.getLastSignedInAccount(HiveActivity.recentActivity)?.let { onConnected(it) }
        } else {
            // A failed silent sign-in and a successful one with a null account both fall back to
            // the interactive flow.
            mGoogleSignInClient!!.silentSignIn().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    LoggerImpl.i(TAG, "GoogleSignIn : success signInSilently()")
                    (task.result as GoogleSignInAccount?)?.let(::onConnected) ?: signInInteractively()
                } else {
                    LoggerImpl.i(null, "GoogleSignIn : failure signInSilently()")
                    signInInteractively()
                }
            }
        }
    }

    private fun signOut() {
        LoggerImpl.i(TAG, "GoogleSignIn : Call signOut()")
        // Signs out only when there is a connected account and a built client. Otherwise the
        // logout listener receives a default ResultAPI.
        if (isConnected() && isInitialized()) {
            mGoogleSignInClient!!.signOut().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Success is reported through onDisconnected, which also clears the clients
                    // and the login state.
                    onDisconnected()
                } else {
                    logTaskError(task)
                    mLogoutListener?.onProviderLogoutListener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailLogout))
                    mLogoutListener = null
                }
            }
        } else {
            LoggerImpl.i(TAG, "GoogleSignIn : Nothing to signOut()")
            mLogoutListener?.onProviderLogoutListener(ResultAPI())
            mLogoutListener = null
        }
    }
    // endregion

    // region Google Achievements & Leaderboards
    private fun toMainThread(result: ResultAPI, achievementsListener: ProviderGoogle.GoogleAchievementsListener?, leaderboardsListener: ProviderGoogle.GoogleLeaderboardsListener?) {
        // Posts the result to the main thread. The overloads below always pass exactly one
        // non-null listener, so only that listener is called.
        mainThreadHandler.post {
            achievementsListener?.onAchievementsResult(result)
                ?: leaderboardsListener?.onLeaderboardsResult(result)
        }
    }

    private fun toMainThread(result: ResultAPI, listener: ProviderGoogle.GoogleAchievementsListener) {
        toMainThread(result, listener, null)
    }

    private fun toMainThread(result: ResultAPI, listener: ProviderGoogle.GoogleLeaderboardsListener) {
        toMainThread(result, null, listener)
    }
    // endregion

    // region Task
    private fun getTaskErrorCode(task: Task<*>): Int {
        // Uses the ApiException status code, or -99 when the exception is missing or of a
        // different type.
        return (task.exception as? ApiException)?.statusCode ?: -99
    }

    private fun logTaskError(task: Task<*>) {
        CommonStatusCodes.getStatusCodeString(getTaskErrorCode(task)).let {
            LoggerImpl.d(TAG, "TaskError: $it")
        }
    }
    // endregion

    // region Achievements
    fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: ProviderGoogle.GoogleAchievementsListener?) {
        // A blank ID is only logged, and the listener is never called.
        if (incrementalAchievementId.isBlank())
            return LoggerImpl.e("[ProviderGoogle] achievementsIncrement - incrementalAchievementId is empty")

        if (isConnected()) {
            try {
                // With a listener, the Immediate variant is used so that the task can report
                // success or failure. Without one, the plain increment call runs with no result
                // reported.
                if (listener != null) {
                    LoggerImpl.i(TAG, "GoogleSignIn : Call incrementImmediate()")
                    // When mAchievementsClient is null, the safe call skips the request and the
                    // listener gets no result.
                    mAchievementsClient?.incrementImmediate(incrementalAchievementId, value)?.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            listener.onAchievementsResult(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success))
                        } else {
                            logTaskError(task)
                            listener.onAchievementsResult(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement))
                        }
                    }
                } else {
                    LoggerImpl.i(TAG, "GoogleSignIn : Call increment()")
                    mAchievementsClient?.increment(incrementalAchievementId, value)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // When not connected, a listener receives CANCELED with AuthV4GoogleNeedSignIn on the
            // main thread. Without a listener the case is only logged.
            listener?.let { toMainThread(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4GoogleNeedSignIn), it) }
                ?: LoggerImpl.i("AuthV4GoogleNeedSignIn")
        }
    }

    fun achievementsReveal(achievementId: String, listener: ProviderGoogle.GoogleAchievementsListener?) {
        if (achievementId.isBlank())
            return LoggerImpl.e("[ProviderGoogle] achievementsReveal - achievementId is empty")

        // Follows the same connected, listener and fallback pattern as achievementsIncrement,
        // using reveal and its own failure code.
        if (isConnected()) {
            try {
                if (listener != null) {
                    LoggerImpl.i(TAG, "GoogleSignIn : Call revealImmediate()")
                    mAchievementsClient?.revealImmediate(achievementId)?.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            listener.onAchievementsResult(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success))
                        } else {
                            logTaskError(task)
                            listener.onAchievementsResult(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal))
                        }
                    }
                } else {
                    LoggerImpl.i(TAG, "GoogleSignIn : Call reveal()")
                    mAchievementsClient?.reveal(achievementId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            listener?.let { toMainThread(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4GoogleNeedSignIn), it) }
                ?: LoggerImpl.i("AuthV4GoogleNeedSignIn")
        }
    }

    fun achievementsUnlock(achievementId: String, listener: ProviderGoogle.GoogleAchievementsListener?) {
        if (achievementId.isBlank())
            return LoggerImpl.e("[ProviderGoogle] achievementsUnlock - achievementId is empty")

        // Follows the same pattern as achievementsIncrement, using unlock and
        // AuthV4GoogleResponseFailAchievementsUnlock.
        if (isConnected()) {
            try {
                if (listener != null) {
                    LoggerImpl.i(TAG, "GoogleSignIn : Call unlockImmediate()")
                    mAchievementsClient?.unlockImmediate(achievementId)?.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            listener.onAchievementsResult(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success))
                        } else {
                            logTaskError(task)
                            listener.onAchievementsResult(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock))
                        }
                    }
                } else {
                    LoggerImpl.i(TAG, "GoogleSignIn : Call unlock()")
                    mAchievementsClient?.unlock(achievementId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            listener?.let { toMainThread(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4GoogleNeedSignIn), it) }
                ?: LoggerImpl.i("AuthV4GoogleNeedSignIn")
        }
    }
    // endregion

    // region Leaderboards
    fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: ProviderGoogle.GoogleLeaderboardsListener?) {
        if (leaderboardId.isBlank())
            return LoggerImpl.e("[ProviderGoogle] leaderboardsSubmitScore - leaderboardId is empty")

        // Follows the same pattern as the achievement methods, but goes through
        // mLeaderboardsClient and reports via onLeaderboardsResult.
        if (isConnected()) {
            try {
                if (listener != null) {
                    LoggerImpl.i(TAG, "GoogleSignIn : Call submitScoreImmediate()")
                    mLeaderboardsClient?.submitScoreImmediate(leaderboardId, score)?.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            listener.onLeaderboardsResult(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success))
                        } else {
                            logTaskError(task)
                            listener.onLeaderboardsResult(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore))
                        }
                    }
                } else {
                    LoggerImpl.i(TAG, "GoogleSignIn : Call submitScore()")
                    mLeaderboardsClient?.submitScore(leaderboardId, score)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            listener?.let { toMainThread(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4GoogleNeedSignIn), it) }
                ?: LoggerImpl.i("AuthV4GoogleNeedSignIn")
        }
    }
    // endregion

    // region 계정 전환 - onStart
    override fun onStart() {
        LoggerImpl.d(TAG, "GoogleSignIn: onStart()")

        super.onStart()

        // These three checks walk playerInfo down to a non-blank GOOGLE providerUserId. Any null
        // along the way yields false.
        val providerInfoDataNotNull = AuthV4Impl.playerInfo?.providerInfoData != null
        val providerInfoNotNull = AuthV4Impl.playerInfo?.providerInfoData?.get(ProviderType.GOOGLE) != null
        val providerUserIdNotNullOrEmpty = AuthV4Impl.playerInfo?.providerInfoData?.get(ProviderType.GOOGLE)?.providerUserId?.isNotBlank() == true

        // Runs only when a check-provider listener is set, the user is logged in, a stored GOOGLE
        // user ID exists and the client can be built. The silent sign-in then detects whether the
        // device account changed.
        if (isSetCheckProviderListener && isLogIn && providerInfoDataNotNull && providerInfoNotNull && providerUserIdNotNullOrEmpty && isInitialized()) {
            signInSilently(object : InternalConnectedListener {
                override fun onSuccess(googleSignInAccount: GoogleSignInAccount) {
                    googleSignInAccount.id?.let {
                        // Notifies only when the current userId is set and differs from the
                        // account ID. For example, userId "A" with account ID "B" notifies with
                        // "B", while an empty userId never does.
                        if (userId.isNotBlank() && userId != it) {
                            LoggerImpl.d(TAG, "GoogleSignIn: notifyChangedProviderInfo()")
                            notifyChangedProviderInfo(ProviderInfo(ProviderType.GOOGLE, it, GOOGLE_PLAY_APP_ID))
                        }
                    } ?: LoggerImpl.d(TAG, "mGoogleSignInAccountId is null")
                }

                // A failed check on start is ignored, and the existing login state is kept.
                override fun onFailure() {}
            })
        }
    }

    override fun onStop() {
        LoggerImpl.d(TAG, "GoogleSignIn: onStop()")
        // Dropping the cached account means the next signInSilently goes through silentSignIn
        // instead of reusing the previous connection.
        mGoogleSignInAccount = null
        super.onStop()
    }
    // endregion

    // region AuthV4ProviderAdapter (abstract methods, providerlistners, init)
    private var mLoginListener: ProviderLoginListener? = null
    private var mLogoutListener: ProviderLogoutListener? = null

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d(TAG, "GoogleSignIn: Login()")

        // The checks run in order: Play Services availability, then the presence of both IDs, then
        // client creation. The first failing check answers the listener immediately.
        if (!Android.isGooglePlayServicesAvailable(HiveActivity.recentActivity, true))
            listener.onProviderLoginListener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleNotSupported))
        else if(!isProvisionalKey)
            listener.onProviderLoginListener(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderMissingKey, "Provisional key does not exist"))
        else if (isInitialized()) {
            mLoginListener = listener
            signInSilently(object : InternalConnectedListener {
                override fun onSuccess(googleSignInAccount: GoogleSignInAccount) {
                    // The provider user ID is recorded before success is reported. Success only
                    // arrives after onConnected has stored the player ID and the auth code.
                    googleSignInAccount.id?.let { myProviderInfo.providerUserId = it }
                    mLoginListener?.onProviderLoginListener(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success))
                    mLoginListener = null
                }
                override fun onFailure() {
                    mLoginListener?.onProviderLoginListener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailLogin))
                    mLoginListener = null
                }
            })
        } else {
            listener.onProviderLoginListener(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4GoogleNotSupported,"Create the Google Api Client failed."))
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d(TAG, "GoogleSignIn: Logout()")
        // The listener is stored before signOut runs, because signOut and onDisconnected report
        // through mLogoutListener.
        mLogoutListener = listener
        signOut()
    }

    override fun logout(listener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(listener)
    }

    override fun getProfile() {
        getProfile(null)
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.i(AuthV4.TAG, "[Provider $idpType] getProfile.")

        // Both values come from the cached account. With no account, the image is null and the
        // name is empty.
        userProfileImage = mGoogleSignInAccount?.photoUrl?.toString()
        userName = mGoogleSignInAccount?.displayName ?: ""

        // Fails whenever there is no photo URL, even if a display name is present.
        val resultApi: ResultAPI = if (userProfileImage.isNullOrBlank())
            "[Provider $idpType] - getProfile : userProfileImage is null or blank.".let { msg ->
                LoggerImpl.w(msg)
                ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailUploadProfile, msg)
            }
        else
            ResultAPI()

        // The result is always posted to the main thread. A null listener just means the fields
        // were refreshed without any callback.
        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(resultApi)
        }
    }

    override fun onResult(requestCode: Int, responseCode: Int, intent: Intent?) {
        super.onResult(requestCode, responseCode, intent)

        LoggerImpl.d(TAG, "GoogleSignIn : onResult responseCode= $responseCode, intent=$intent")

        // Each branch compares against the code generated for the most recent launch of that
        // screen.
        if (requestCode == mRequestCodeSignIn) {
            GoogleSignIn.getSignedInAccountFromIntent(intent).addOnCompleteListener { task: Task<GoogleSignInAccount> ->
                if (task.isSuccessful) {
                    (task.result as GoogleSignInAccount?)?.let(::onConnected) ?: onDisconnected()
                } else {
                    logTaskError(task)
                    onDisconnected()
                    mInternalConnectedListener?.onFailure()
                    mInternalConnectedListener = null
                }
            }
        } else if (requestCode == mRequestCodeAchievement) {
            var resultApi = ResultAPI()
            // 10001: reconnect required
            if (responseCode == 10001)
                // This is the only response code that changes the result. Any other value,
                // including a cancel, reports a default ResultAPI.
                resultApi = ResultAPI(ResultAPI.Code.AuthV4GoogleLogout, "")

            googleAchievementsListener?.onAchievementsResult(resultApi)
        } else if (requestCode == mRequestCodeLeaderboards) {
            var resultApi = ResultAPI()
            // 10001: reconnect required
            if (responseCode == 10001)
                resultApi = ResultAPI(ResultAPI.Code.AuthV4GoogleLogout, "")

            // The leaderboards listener is kept after reporting, and the next showLeaderboards
            // replaces it.
            googleLeaderboardsListener?.onLeaderboardsResult(resultApi)
        }
    }

    /**
     * Requires both IDs to be non-blank. Reading GOOGLE_PLAY_APP_ID here also fills in
     * providerAppId the first time.
     */
    override fun isProvisionalKey(): Boolean =
        GOOGLE_PLAY_APP_ID.isNotBlank() && GOOGLE_SERVER_CLIENT_ID.isNotBlank()

    override fun setUserToken(userToken: String?) {
        this.userToken = userToken
    }

    override fun getUserToken(): String? {
        // The ID token exists because initialize requests one for the server client ID. It is only
        // handed out while isLogIn is true.
        return if (isLogIn) mGoogleSignInAccount?.idToken else null
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[getFriends] Google is not supported provider.")
        // Always answers NOT_SUPPORTED with a null friend list, posted to the main thread.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.AuthV4ProviderNotSupportGetFriends,
                "[getFriends] Google is not supported provider."), null)
        }
    }
    // endregion

    // region ProviderGoogle
    fun initialize(): Boolean {
        LoggerImpl.i("GoogleSignIn : Create the Google Api Client with access to Games")

        // Passes false for the availability check, while login passes true. When the check fails,
        // no client is built and false is returned.
        return if (!Android.isGooglePlayServicesAvailable(HiveActivity.recentActivity, false)) {
            false
        }
        else try {
            // Starts from the games sign-in defaults and adds email, ID, profile, an ID token and
            // a server auth code for the same client ID. onConnected requires that server auth
            // code.
            mGoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .requestIdToken(GOOGLE_SERVER_CLIENT_ID)
                .requestServerAuthCode(GOOGLE_SERVER_CLIENT_ID)
                .build()
            // The client is bound to the activity that is most recent at creation time.
            mGoogleSignInClient = GoogleSignIn.getClient(HiveActivity.recentActivity, mGoogleSignInOptions!!)
            true
        } catch (e: Exception) {
            LoggerImpl.e("GoogleSignIn : Create the Google Api Client failed. - $e")
            false
        }
    }

    fun isConnected(): Boolean {
        // Counts as connected only if a last signed-in account exists, the client can be built,
        // and that account holds every scope in the options. Calling this can therefore trigger
        // initialize.
        GoogleSignIn.getLastSignedInAccount(HiveActivity.recentActivity)?.let {
            if (isInitialized() && GoogleSignIn.hasPermissions(it, *mGoogleSignInOptions!!.scopeArray)) return true
        }
        return false
    }

    fun achievementsUnlock(achievementId: String) {
        achievementsUnlock(achievementId, null)
    }

    fun achievementsReveal(achievementId: String) {
        achievementsReveal(achievementId, null)
    }

    fun leaderboardsSubmitScore(leaderboardId: String, score: Long) {
        leaderboardsSubmitScore(leaderboardId, score, null)
    }

    fun achievementsIncrement(incrementalAchievementId: String, value: Int) {
        achievementsIncrement(incrementalAchievementId, value, null)
    }

    fun showAchievements(listener: ProviderGoogle.GoogleAchievementsListener) {
        LoggerImpl.i(TAG, "GoogleSignIn : Call showAchievements()")

        googleAchievementsListener = listener
        if (isConnected()) {
            try {
                // A new request code is stored before the intent is fetched, so that onResult can
                // match the screen's result.
                mRequestCodeAchievement = generatorRequestCode()
                mAchievementsClient?.achievementsIntent?.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        HiveActivity.recentActivity.startActivityForResult(task.result as Intent, mRequestCodeAchievement)
                    } else {
                        logTaskError(task)
                        // This failure is reported on the task's callback, unlike the
                        // not-connected and exception paths, which post through toMainThread.
                        listener.onAchievementsResult(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Runs when fetching the intent throws synchronously, and passes the exception
                // text as the message.
                toMainThread(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements, e.toString()), listener)
            }
        } else {
            toMainThread(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4GoogleNeedSignIn), listener)
        }
    }

    fun showLeaderboards(listener: ProviderGoogle.GoogleLeaderboardsListener) {
        LoggerImpl.i(TAG, "GoogleSignIn : Call showLeaderboards()")

        googleLeaderboardsListener = listener
        if (isConnected()) {
            try {
                // Uses the same request-code and result flow as showAchievements, for the
                // all-leaderboards screen.
                mRequestCodeLeaderboards = generatorRequestCode()
                mLeaderboardsClient?.allLeaderboardsIntent?.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        HiveActivity.recentActivity.startActivityForResult(task.result as Intent, mRequestCodeLeaderboards)
                    } else {
                        logTaskError(task)
                        listener.onLeaderboardsResult(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                toMainThread(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards, e.toString()), listener)
            }
        } else {
            toMainThread(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4GoogleNeedSignIn), listener)
        }
    }

    fun getGooglePlayerId(listener: ProviderGoogle.GooglePlayerIdListener) {
        val resultApi = ResultAPI()

        var googleGamesPlayerId = ""
        var authCode = ""
        // Looks up the values stored by onConnected under the GOOGLE providerUserId. With no
        // player info, both values stay empty. A null user ID becomes the text "null" inside the
        // key.
        AuthV4.playerInfo?.let { it ->
            it.providerInfoData?.let { providerInfoData ->
                val googleSignInAccountId = providerInfoData[ProviderType.GOOGLE]?.providerUserId
                googleGamesPlayerId = Property.INSTANCE.getValue("$PLAYER_ID_PREFIX_KEY$googleSignInAccountId", "")
                authCode = Property.INSTANCE.getValue("$AUTH_CODE_PREFIX_KEY$googleSignInAccountId", "")
            }
        }

        // NOT_SUPPORTED is returned only when no player ID is stored and no Google provider
        // exists. Otherwise the default result is returned, even if the ID is empty.
        val resultNew = if (googleGamesPlayerId.isBlank() && !AuthV4Impl.hasGoogleProvider)
            ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4GoogleNotSupported)
        else
            resultApi

        LoggerImpl.iL(TAG, "GoogleSignIn : getGooglePlayerId - \nGoogleGamesPlayerId : $googleGamesPlayerId")
        // Answers synchronously on the caller's thread, unlike the posted results elsewhere.
        listener.onPlayerIdResult(resultNew, googleGamesPlayerId, authCode)
    }
    // endregion

    // region ProviderInfo Configuration Keys
    private const val KEY_googlePlayAppId = "@playAppId"
    private const val KEY_googleServerClientId = "@serverClientId"

    /**
     * Prefixes joined with the Google account ID to form the Property keys that onConnected writes
     * and getGooglePlayerId reads.
     */
    private const val PLAYER_ID_PREFIX_KEY = "playerId@"
    private const val AUTH_CODE_PREFIX_KEY = "authCode@"
    // endregion
}
