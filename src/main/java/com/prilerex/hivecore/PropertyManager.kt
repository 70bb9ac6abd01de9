/*
 * Caches one Property per file name, so callers naming the same file share one map and lock.
 */
package com.prilerex.hivecore

import android.content.Context

object PropertyManager {

    private val propertyMap = linkedMapOf<String, Property>()

    fun getInstance(fileName: String): Property {
        var property = propertyMap[fileName]
        if (property == null) {
            property = Property(fileName)
            propertyMap[fileName] = property
        }

        return property
    }

    fun getInstance(context: Context, fileName: String): Property {
        // Set first because the Property constructor reads filesDir from initContext.
        HiveCoreInitProvider.initContext = context.applicationContext
        return getInstance(fileName)
    }
}
