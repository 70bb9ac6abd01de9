package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.socialv4.SocialV4Impl

object SocialV4 {
    val TAG: String = SocialV4::class.java.simpleName

    /**
     * SOCIAL V4.0 ProviderType 상수
     * @param ProviderType
     * - 1: HIVE
     * - 2: FACEBOOK
     * - 3: GOOGLE
     * - 4: QQ
     * - 13: HUAWEI
     * - 14: OPPO
     * - 15: VIVO
     * - 16: XIAOMI
     */
    enum class ProviderType constructor(val value: Int, val description: String) {
        /**
         * The values are not contiguous, so ordinal cannot stand in for value.
         */
        HIVE(1, "HIVE"),
        FACEBOOK(2, "FACEBOOK"),
        GOOGLE(3, "GOOGLE"),
        QQ(4, "QQ"),
        HUAWEI(13, "HUAWEI"),
        OPPO(14, "OPPO"),
        VIVO(15, "VIVO"),
        XIAOMI(16, "XIAOMI");

        /**
         * Decimal text of value. For example, FACEBOOK gives "2".
         */
        val stringValue: String
            get() = value.toString()
    }

    interface SocialV4ShowCommunityListener {
        /**
         *
         * @param result ResultAPI
         */
        fun onShowCommunity(result: ResultAPI)
    }

    interface SocialV4SharePhotoListener {
        /**
         *
         * @param result ResultAPI
         */
        fun onShare(result: ResultAPI)
    }

    /**
     * 포토(이미지)공유하기를 위한 포토(이미지)팝업 창을 보여줍니다.
     * @param providerType SocialV4.ProviderType
     * @param listener listener
     */
    fun sharePhoto(providerType: ProviderType, listener: SocialV4SharePhotoListener) {
        // The format fills in the provider number and the listener's toString, for example
        // "ProviderType = 2, listener = ...".
        val funcName: String = "ProviderType = %s, listener = %s"
        val args = String.format(funcName, providerType.stringValue, listener)

        // Entry and return are both logged under the AuthV4 tag, around the call into
        // SocialV4Impl.
        LoggerImpl.apiCalledLog(AuthV4.TAG, args)
        SocialV4Impl.sharePhoto(providerType, listener)
        LoggerImpl.apiReturnLog(AuthV4.TAG, "")
    }

    /**
     * Hive 커뮤니티(라운지) 화면을 띄웁니다.
     * @param providerType ProviderType
     * @param listener listener
     */
    fun showCommunity(providerType: ProviderType, listener: SocialV4ShowCommunityListener) {
        val funcName: String = "ProviderType = %s, listener = %s"
        val args = String.format(funcName, providerType.stringValue, listener)

        // Same logging pattern as sharePhoto, under the AuthV4 tag.
        LoggerImpl.apiCalledLog(AuthV4.TAG, args)
        SocialV4Impl.showCommunity(providerType, listener)
        LoggerImpl.apiReturnLog(AuthV4.TAG, "")
    }
}
