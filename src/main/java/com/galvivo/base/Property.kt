/*
 * Keeps a key-value property store per zone, whose file name is built from the current
 * Configuration.zone. The store is reloaded whenever the zone differs from the zone of the last
 * load. Each public method locks on the instance, calls checkZoneAndLoad, then reads or changes
 * the in-memory store. setValue and removeValue reach disk only through writeProperties. During
 * each load, entries from an encrypted source file are copied in, and that file is deleted after a
 * successful write.
 */
package com.galvivo.base

import android.app.Activity
import android.content.Context

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.PropertyManager
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource

import java.io.ByteArrayInputStream
import java.io.File
import java.util.Properties

/**
 * 프로퍼티 데이터 클래스.
 */
internal class Property {
    /**
     * This is the unprefixed base name; loadProperties adds the zone prefix when isPrefixFileName
     * is true.
     */
    private var propertiesFileName = "hivesdkv4config.dat"
    /**
     * Identifies the SDK's own file, both for choosing the migration source and for the DID
     * redirect in getValue.
     */
    private val sdkFileName = "hivesdkv4config.dat"
    private lateinit var properties: com.prilerex.hivecore.Property
    /**
     * Read only in loadProperties, so a change takes effect at the next reload. A reload happens
     * only after a zone change or deletePropertyFile.
     */
    var isPrefixFileName = true // Property 파일명에 prefix 가 있는지의 여부
    /**
     * Holds the zone of the last load; it is null after a successful delete, which forces a
     * reload.
     */
    var lastZoneType: Configuration.ZoneType? = null
        private set

    /**
     * The singleton loads at construction; instances created with a file name load on first use
     * through checkZoneAndLoad.
     */
    private constructor() {
        properties = loadProperties()
    }

    companion object {
        /**
         * Created on first access and shared for the process, always with the SDK file name.
         */
        val INSTANCE: Property by lazy {
            Property()
        }
    }

    constructor(propertiesFileName: String) {
        this.propertiesFileName = propertiesFileName
    }

    private fun isPropertiesInitialized() = this::properties.isInitialized

    private fun checkZoneAndLoad() {
        // After a zone change, any values set but not yet written are dropped, because the store
        // is replaced with the new zone's file.
        if (!isPropertiesInitialized() || lastZoneType != Configuration.zone) {
            properties = loadProperties()
        }
    }

    /**
     * Uses the same monitor as the callers' synchronized(this) blocks, so the nested lock is
     * re-entrant.
     */
    @Synchronized
    private fun loadProperties(context: Context? = null) = Configuration.zone.run {
        lastZoneType = this

        // For example, a zone whose value is Z gives "Z_hivesdkv4config.dat".
        val fileName = if (isPrefixFileName)
            "${this.value}_$propertiesFileName"
        else
            propertiesFileName

        if (context == null)
            PropertyManager.getInstance(fileName)
        else {
            // An Activity is replaced by its application context before it is stored.
            HiveCoreInitProvider.initContext = if (context is Activity)
                context.applicationContext
            else
                context

            PropertyManager.getInstance(context, fileName)
        }.migration(fileName)
    }

    private fun com.prilerex.hivecore.Property.migration(fileName: String): com.prilerex.hivecore.Property {
        val context = HiveCoreInitProvider.initContext as Context

        var oldProperty = fileName
        // For the SDK file, the migration source is the zone's Hivev2Prop.dat; any other name is
        // looked up unchanged.
        if (oldProperty.endsWith(sdkFileName)) {
            oldProperty = "${Configuration.zone.value}_Hivev2Prop.dat"
        }

        if (Resource.isExistFile(context, oldProperty))
        {
            val prop = Properties()

            try {
                // The source file is read from the app's internal files directory.
                val intRes = context.filesDir.let {
                    File(it, oldProperty)
                }

                val buff = Resource.readFile(intRes)

                buff?.run {
                    val cipher = String(this)

                    if (cipher == null || cipher.isBlank()) {
                        return this@migration
                    }

                    Logger.i("[Property Migration] : $oldProperty")

                    // The Android ID is used when available, otherwise the source file name. It is
                    // MD5-hashed to hex here, and decryptAES hashes that hex again with MD5 before
                    // taking 16 characters.
                    val key = Android.internalGetAndroidId() ?: oldProperty
                    val plainText = Crypto.decryptAES(com.prilerex.hivecore.Crypto.HashType.MD5, Crypto.createHash(com.prilerex.hivecore.Crypto.HashType.MD5, key.toByteArray()), cipher)
                    prop.load(ByteArrayInputStream(plainText.toByteArray()))
                    // Only non-blank values are copied, and each overwrites any existing entry
                    // with the same key.
                    prop.stringPropertyNames().forEach {
                        val strKey = it
                        val getValue = prop.getProperty(strKey)

                        if (getValue != null && getValue.isNotBlank()) {
                            this@migration.set(strKey, getValue)

                            Logger.i("[Property Migration] [$oldProperty]: $strKey")
                        }
                    }

                    // The source file is deleted only after the merged store is written. A failed
                    // write leaves it in place, so the next load tries again.
                    if (this@migration.write()) {
                        prop.clear()
                        intRes.delete()

                        Logger.i("[Property Migration] Complete.")
                    } else {
                        Logger.e("[Property Migration] Failed.")
                    }
                }
            } catch (e: Exception) {
                // An exception stops the migration, but entries already set stay in memory and the
                // store is still returned.
                e.printStackTrace()
            }
        }

        return this
    }

    /**
     * property 파일을 삭제.
     * @return boolean property 파일을 삭제 했다면, true 를 반환한다.
     */
    fun deletePropertyFile(): Boolean {
        synchronized(this) {
            checkZoneAndLoad()

            var result = false
            properties.let {
                if (it.delete()) {
                    // Clearing the zone forces the next call to reload, and that reload runs
                    // migration again.
                    lastZoneType = null
                    result = true
                }
            }
            return result
        }
    }

    fun getValue(name: String): String? {
        synchronized(this) {
            checkZoneAndLoad()

            // For the SDK file, once HiveLifecycle is set up, a read of Auth_DID returns the
            // AuthV4_DID entry instead.
            if (HiveLifecycle.isSetup() &&
                propertiesFileName == sdkFileName &&
                PropertyKeys.Auth_DID == name) {
                return properties[PropertyKeys.AuthV4_DID]
            }
            return properties[name]
        }
    }

    fun removeValue(name: String): Boolean {
        synchronized(this) {
            checkZoneAndLoad()

            // Always returns true, whether or not the key existed.
            properties.remove(name)
            return true
        }
    }

    fun setValue(name: String, value: String?, saveOption: PropertySaveOption = PropertySaveOption.SaveEmptyString): Boolean {
        synchronized(this) {
            checkZoneAndLoad()

            var result = true
            // With NotSave, any existing value is kept and the result is false; with
            // SaveEmptyString, "" is stored and the result is true.
            if (value == null) {
                when(saveOption) {
                    PropertySaveOption.NotSave -> result = false
                    PropertySaveOption.SaveEmptyString -> properties[name] = ""
                }
            } else {
                properties[name] = value
            }

            return result
        }
    }

    fun writeProperties(): Boolean {
        synchronized(this) {
            checkZoneAndLoad()

            // Persists every earlier set and remove; the result is whatever write reports.
            return properties.write()
        }
    }

    fun getValue(name: String, defValue: String): String {
        synchronized(this) {
            checkZoneAndLoad()

            if (HiveLifecycle.isSetup() &&
                propertiesFileName == sdkFileName &&
                PropertyKeys.Auth_DID == name) {
                // Same Auth_DID redirect as the one-argument getValue, falling back to defValue
                // when the entry is missing.
                return properties[PropertyKeys.AuthV4_DID] ?: defValue
            }
            return properties[name] ?: defValue
        }
    }

    enum class PropertySaveOption {
        NotSave,
        SaveEmptyString
    }
}
