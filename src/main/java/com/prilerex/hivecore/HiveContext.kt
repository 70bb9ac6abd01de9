package com.prilerex.hivecore

import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

/**
 * HiveContext 제공
 * 현재 컨텍스트를 제공을 위한 싱글톤 객체.
 * 컨텍스트의 [Locale] 및 화면 방향 구성을 변경하는 기능 제공.
 */
object HiveContext {
    /**
     * 컨텍스트 역할을 가집니다.
     */
    private var resourceContextField: android.content.Context? = null

    /**
     * 최신 컨텍스트 리소스를 제공합니다.
     * 설정된 컨텍스트가 없으면 초기화 컨텍스트를 반환합니다.
     */
    fun getResourceContext(): android.content.Context = resourceContextField ?: HiveCoreInitProvider.initContext

    /**
     * JvmName gives the getter a name that doesn't clash with getResourceContext() seen from Java.
     */
    @get:JvmName("resourceContextProp")
    val resourceContext: android.content.Context
        get() = getResourceContext()

    /**
     * 현재 [Configuration]의 기본 [Locale]을 가져옵니다.
     * @return 현재 [Locale].
     */
    fun getSystemLocale(): Locale =
        getSystemLocale(getResourceContext().resources.configuration)

    private fun setSystemLocale(config: android.content.res.Configuration, locale: Locale) {
        when {
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N -> config.setLocale(locale)
            else -> config.locale = locale
        }
    }

    private fun getSystemLocale(config: android.content.res.Configuration): Locale = when {
        // On N+ only the first entry of the locale list counts as the system locale.
        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N -> config.locales[0]
        else -> config.locale
    }

    /**
     * @param [value] 컨텍스트 값
     */
    fun setResourceContext(value: android.content.Context) {
        resourceContextField = value

        // The fallback gets the application context, not value itself, so it never holds a
        // short-lived context.
        if (!HiveCoreInitProvider.isInitContextInitialized()) {
            HiveCoreInitProvider.initContext = value.applicationContext
        }
    }

    /**
     * 사용자가 제공한 언어로 컨텍스트를 수정합니다.
     * @param language 사용할 언어 이름(전체 언어 코드), 여기서는 `ro`,`en`, `zh`과 같은 2글자의 ISO 639-1 코드을 의미합니다.
     * 사용자가 `zh-hans` 또는 `zh-hant`를 제공할 경우에 한해서,
     * `zh-CN` 또는 `zh-TW`의 각각 간체와 번체에 대해 별도로 처리하겠습니다.
     * 빈 문자열이면 로그만 남기고 컨텍스트를 수정하지 않습니다.
     * @return 필요에 따라 사용자가 얻을 수 있는 최신 컨텍스트입니다.
     */
    fun updateLocale(language: String): android.content.Context {
        if (language.isEmpty()) {
            Logger.coreLog("language is empty")
        } else {
            // Each call wraps the current context again, so repeated updates nest wrappers and
            // build on the last configuration.
            setResourceContext(wrap(getResourceContext(), language))
        }

        // Also returned when language is empty, unchanged in that case.
        return getResourceContext()
    }

    /**
     * 사용자가 제공한 스크린 방향으로 컨텍스트를 수정합니다.
     * @param orientation 화면 방향을 나타낼 [Configuration.orientation] 값
     * @return 필요에 따라 사용자가 얻을 수 있는 최신 컨텍스트입니다.
     */
    fun updateOrientation(orientation: Int): android.content.Context {
        setResourceContext(
            wrap(getResourceContext(),
                orientation))

        return getResourceContext()
    }

    /**
     * [android.content.ContextWrapper]을 이용해 컨텍스트를 래핑하여 이것을 통해 앱에서 사용할
     * 현재 컨텍스트를 사용할 수 있게 제공하는 함수.
     *
     * @param context [android.content.Context] 컨텍스트
     * @param orientation 화면 방향을 나타낼 [Configuration.orientation] 값
     * @return 일반 Context 대신 사용할 수 있는 새 [ContextWrapper]입니다.
     * @see android.content.res.Resources.updateConfiguration
     */
    fun wrap(context: android.content.Context, orientation: Int): android.content.ContextWrapper {

        // Copy so the context's own Configuration is not mutated on API 17+.
        val configuration: android.content.res.Configuration = context.resources.configuration.let {
            android.content.res.Configuration(it)
        }.apply {
            this.orientation = orientation
        }

        val updatedContext = when {
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 -> context.createConfigurationContext(configuration)
            else -> context.let {
                // Below API 17 this changes the shared Resources of context in place, which is
                // seen by every user of that Resources.
                it.resources.updateConfiguration(configuration, it.resources.displayMetrics)
                it
            }
        }

        return android.content.ContextWrapper(updatedContext)
    }

    /**
     * [android.content.ContextWrapper]을 이용해 컨텍스트를 래핑하여 이것을 통해 앱에서 사용할
     * 현재 컨텍스트를 사용할 수 있게 제공하는 함수.
     *
     * @param context [android.content.Context] 컨텍스트
     * @param language 사용할 언어 이름(전체 언어 코드), 여기서는 `ro`,`en`, `zh`과 같은 2글자의 ISO 639-1 코드을 의미합니다.
     * 사용자가 `zh-hans` 또는 `zh-hant`를 제공할 경우에 한해서,
     * `zh-CN` 또는 `zh-TW`의 각각 간체와 번체에 대해 별도로 처리하겠습니다.
     * @return 일반 Context 대신 사용할 수 있는 새 [ContextWrapper]입니다.
     */
    fun wrap(context: android.content.Context, language: String): android.content.ContextWrapper {
        // The match is exact and lowercase. Other text, such as "zh-Hans", goes to
        // Locale(language) as if it were a language code.
        return when (language) {
            "zh-hans" -> wrap(
                context, Locale.SIMPLIFIED_CHINESE)
            "zh-hant" -> wrap(
                context, Locale.TRADITIONAL_CHINESE)
            else -> wrap(
                context, Locale(language))
        }
    }

    /**
     * [android.content.ContextWrapper]을 이용해 컨텍스트를 래핑하여 이것을 통해 앱에서 사용할
     * 현재 컨텍스트를 사용할 수 있게 제공하는 함수.
     *
     * @param context [android.content.Context] 컨텍스트
     * @param locale [Locale] 사용할 로케일.
     * @return 일반 Context 대신 사용할 수 있는 새 [ContextWrapper]입니다.
     * @see android.content.res.Resources.updateConfiguration
     */
    fun wrap(context: android.content.Context, locale: Locale): android.content.ContextWrapper {

        val configuration: android.content.res.Configuration = context.resources.configuration.let {
            android.content.res.Configuration(it)
        }

        // On N+ setLocale replaces the whole locale list with one entry. Skipping it when the
        // primary locale already matches keeps the rest of the list.
        if (getSystemLocale(configuration) != locale) {
            setSystemLocale(configuration, locale)
        }

        val updatedContext = when {
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 -> context.createConfigurationContext(configuration)
            else -> context.let {
                it.resources.updateConfiguration(configuration, it.resources.displayMetrics)
                it
            }
        }

        return android.content.ContextWrapper(updatedContext)
    }
}
