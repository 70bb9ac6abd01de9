@file:JvmName("ExtentionsKt")

package com.prilerex.hivecore

/**
 * 액티비티의 현재 구성을 기반으로 리소스에 접근 가능한 컨텍스트 로드
 */
fun android.app.Activity.getResourceContext(): android.content.Context {
    var context: android.content.Context = this
    // The copy keeps the activity's live Configuration from being changed when it is passed on.
    val configuration: android.content.res.Configuration = resources.configuration.let {
        android.content.res.Configuration(it)
    }
    when {
        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 -> {
            // On API 17+ this returns a new context, and the activity is left unchanged.
            context = createConfigurationContext(configuration)
        }
        else -> resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    return context
}

/**
 * 캐칭을 처리하는 [startActivity]
 * @receiver [android.content.Context] ex)[android.app.Activity]
 * @param intent [startActivity]에 전달될 [android.content.Intent]
 * @param onException 예외 처리 람다. 예외는 로그로 남긴 뒤 전달됨
 */
fun android.content.Context.startActivityCatching(
    intent: android.content.Intent,
    onException: ((exception: Throwable) -> Unit)? = null
) {
    // runCatching catches every Throwable, including ActivityNotFoundException and
    // SecurityException. Nothing is rethrown, so onException is the caller's only signal.
    runCatching {
        startActivity(intent)
    }.onFailure {
        Logger.coreLog("startActivityCatching exception: $it", Logger.LogType.Warning)
        onException?.invoke(it)
    }
}

/**
 * 에러를 처리하는 [startActivityForResult]
 * @receiver [android.app.Activity]
 * @param intent [startActivityForResult]에 전달될 [android.content.Intent]
 * @param requestCode [startActivityForResult]에 전달될 `requestCode`
 * @param onException 예외 처리 람다. 예외는 로그로 남긴 뒤 전달됨
 */
fun android.app.Activity.startActivityForResultCatching(
    intent: android.content.Intent,
    requestCode: Int,
    onException: ((exception: Throwable) -> Unit)? = null
) {
    // As with startActivityCatching, every failure is swallowed, so only onException learns of it.
    runCatching {
        startActivityForResult(intent, requestCode)
    }.onFailure {
        Logger.coreLog("startActivityForResultCatching exception: $it", Logger.LogType.Warning)
        onException?.invoke(it)
    }
}
