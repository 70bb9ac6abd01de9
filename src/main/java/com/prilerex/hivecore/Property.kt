/*
 * Keeps a string-to-string map for one named file, loaded once at construction and saved only when
 * write is called. On disk the map is Java-serialized and then encrypted with Crypto AES256, under
 * a key derived from Platform.androidId or the fallback sId. Readers and mutators synchronize on
 * the instance, and any load failure is logged and leaves the map empty.
 */
package com.prilerex.hivecore

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

@Suppress("MemberVisibilityCanBePrivate")
class Property(val fileName: String) {

    /**
     * All property files share the hive directory under the app's internal files directory.
     */
    private val parentFile: File = File(HiveCoreInitProvider.initContext.filesDir.path + "/hive")
    private val file: File = File(parentFile, fileName)
    private var map: MutableMap<String, String> = linkedMapOf()
    /**
     * Used for the key when Platform.androidId is null; loadFile and write use the same fallback,
     * so both derive one key.
     */
    private val sId: String = "78340ad18524p61547"

    init {
        loadFile()
    }

    private fun loadFile() {
        try {
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }

            if (!FileStorage.isExistFile(file)) {
                file.createNewFile()
                // A missing file is created empty, then the throw sends control to the catch,
                // which logs a warning and leaves the map empty.
                throw FileNotFoundException("[$fileName] Property File not Found.")
            }

            val content = FileStorage.read(file) ?: return
            val id = Platform.androidId ?: sId
            // AES key: first 32 hex characters of the SHA-256 of the device id
            val key = Crypto.sha256(id.toByteArray())
                    ?.let { StringUtil.toHexString(it) }
                    ?.substring(0, 32)
                    ?.toByteArray()
            // A null read or a null decrypt result returns quietly and keeps the empty map.
            val bytes = Crypto.decrypt(Crypto.CryptoType.AES256, key, content) ?: return

            ObjectInputStream(ByteArrayInputStream(bytes)).use { input ->
                val readObject = input.readObject()
                if (readObject != null) {
                    // Any other deserialized type is ignored, so the map stays empty.
                    if (readObject is MutableMap<*, *>) {
                        @Suppress("UNCHECKED_CAST")
                        map = readObject as MutableMap<String, String>
                        Logger.coreLog("[$fileName] Property init success : $map")
                    }
                }
            }
        } catch (e: Exception) {
            Logger.coreLog("[$fileName] Property init failed. $e", Logger.LogType.Warning)
        }

    }

    @Synchronized
    fun delete(): Boolean {
        var result = false
        // The in-memory map is cleared even when the file cannot be deleted; the result reports
        // only whether the file was deleted.
        map.clear()

        if (FileStorage.delete(file)) {
            result = true
        }

        Logger.coreLog("[$fileName] Property.delete = $result", Logger.LogType.Error)

        return result
    }

    @Synchronized
    operator fun get(key: String): String? {
        val result = map[key]
        Logger.coreLog("[$fileName] Property.get : $key, $result", Logger.LogType.Debug)
        return result
    }

    @Synchronized
    operator fun get(key: String, defValue: String): String {
        val result = get(key) ?: defValue
        Logger.coreLog("[$fileName] Property.get(def) : $key, $result", Logger.LogType.Debug)
        return result
    }

    @Synchronized
    fun keys(): Set<String> {
        // Returns the map's own key view, not a copy, so later set, remove or delete calls show
        // through it.
        return map.keys
    }

    @Synchronized
    fun remove(key: String) {
        map.remove(key)
        Logger.coreLog("[$fileName] Property.remove : $key", Logger.LogType.Error)
    }

    @Synchronized
    operator fun set(key: String, value: String) {
        // Changes stay in memory until write is called.
        map[key] = value
        Logger.coreLog("[$fileName] Property.set : $key, $value", Logger.LogType.Debug)
    }

    @Synchronized
    fun write(): Boolean {
        // Null means encryption gave nothing and no write was tried; it becomes false at the end.
        var result: Boolean? = null

        try {
            val id = Platform.androidId ?: sId
            // Same derivation as loadFile; the key must match for the saved file to be read back.
            val key = Crypto.sha256(id.toByteArray())
                    ?.let { StringUtil.toHexString(it) }
                    ?.substring(0, 32)
                    ?.toByteArray()

            val byte = ByteArrayOutputStream()
            // use closes the stream, flushing its buffered data before the bytes are taken.
            ObjectOutputStream(byte).use { outputStream -> outputStream.writeObject(map) }
            val content: ByteArray = byte.toByteArray()

            val encrypt = Crypto.encrypt(Crypto.CryptoType.AES256, key, content)
            if (encrypt != null) {
                result = FileStorage.write(file, encrypt)
                if (result != true) {
                    Logger.coreLog("[$fileName] Property.write = $result", Logger.LogType.Error)
                }
            }
        } catch (e: Exception) {
            Logger.coreLog("[$fileName] Property.write Exception. $e", Logger.LogType.Error)
            result = false
        }

        if (result == null) {
            Logger.coreLog("[$fileName] Property.write failed.", Logger.LogType.Error)
            result = false
        }

        return result
    }
}
