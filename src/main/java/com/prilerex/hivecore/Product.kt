/*
 * Reads details of the running app from the Android package manager through
 * HiveCoreInitProvider.initContext, which must be set before any member is used. Every access
 * repeats the lookup, and failures are printed and returned as null or -1.
 */
package com.prilerex.hivecore

import android.content.pm.PackageManager

object Product {

    val appIdentifier: String?
        get() {
            return try {
                // Returns the package name from the looked-up ApplicationInfo, or null if the
                // lookup throws.
                val applicationInfo = HiveCoreInitProvider.initContext.packageManager.getApplicationInfo(
                        HiveCoreInitProvider.initContext.packageName,
                        PackageManager.GET_META_DATA
                )
                applicationInfo.packageName
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        }

    val appVersionCode: Int
        get() {
            return try {
                val packageInfo = HiveCoreInitProvider.initContext.packageManager.getPackageInfo(
                        HiveCoreInitProvider.initContext.packageName, 0
                )
                // A failed lookup gives -1, so callers can tell it apart from a real version code.
                packageInfo.versionCode
            } catch (e: Exception) {
                e.printStackTrace()
                -1
            }

        }

    val applicationName: String
        get() {
            val stringId: Int = HiveCoreInitProvider.initContext.applicationInfo.labelRes
            // labelRes is 0 when the label is not a string resource, so an empty string is
            // returned rather than resolving id 0.
            return if (stringId == 0) "" else HiveCoreInitProvider.initContext.getString(stringId)
        }

    val buildVersion: String?
        get() {
            return try {
                val packageInfo = HiveCoreInitProvider.initContext.packageManager.getPackageInfo(
                        HiveCoreInitProvider.initContext.packageName, 0
                )
                packageInfo.versionName
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        }

    fun getValue(name: String): String? {
        return try {
            val applicationInfo = HiveCoreInitProvider.initContext.getPackageManager().getApplicationInfo(
                    HiveCoreInitProvider.initContext.getPackageName(),
                    PackageManager.GET_META_DATA
            )
            val bundle = applicationInfo.metaData
            // metaData is null when the manifest declares none, so getString throws and the catch
            // returns null; a missing key also gives null.
            bundle.getString(name)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }
}
