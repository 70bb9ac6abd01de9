/*
 * Runs SDK start-up work in the provider's onCreate, after the base class onCreate. It records the
 * SDK version and registers HiveSdkLifecycle with both the activity and HiveLifecycle listener
 * lists. It installs the Play services security provider on old devices and configures the
 * process-wide ImageLoader.
 */
package com.galvivo.base

import android.os.Build
import android.util.Log

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.google.android.gms.security.ProviderInstaller
import com.galvivo.HiveActivity
import com.galvivo.HiveSdkLifecycle
import com.galvivo.standalone.HiveLifecycle

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType

class HiveInitProvider : HiveCoreInitProvider() {
    private val TAG = HiveInitProvider::class.java.simpleName

    override fun onCreate(): Boolean {
        super.onCreate()
        Configuration.sdkVersion = "4.15.6"
        HiveActivity.registerHiveActivityLifecycleListeners(HiveSdkLifecycle)
        HiveLifecycle.registerHiveLifecycleListeners(HiveSdkLifecycle)

        // The security provider step runs only when the inherited context is non-null.
        context?.let {
            Log.i(TAG, "$TAG  initialization successful")

            // Only below API 21 (Lollipop) is the provider installed; any exception is ignored so
            // that start-up continues.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    ProviderInstaller.installIfNeeded(it)
                } catch (e: Exception) {
                }
            }
        }

        // Worked values: thread priority is NORM_PRIORITY 5 - 2 = 3, and the disk cache is 80 ×
        // 1024 × 1024 = 83,886,080 bytes. Cache file names are MD5 hashes, and tasks run first-in
        // first-out.
        ImageLoaderConfiguration.Builder(context).let {
            it.threadPriority(Thread.NORM_PRIORITY - 2)
            it.denyCacheImageMultipleSizesInMemory()
            it.diskCacheFileNameGenerator(Md5FileNameGenerator())
            it.diskCacheSize(80 * 1024 * 1024) // 80 Mb
            it.tasksProcessingOrder(QueueProcessingType.FIFO)
            ImageLoader.getInstance().init(it.build())
        }
        return false
    }
}
