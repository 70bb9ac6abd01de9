/*
 * Gives model subclasses JSON and map conversion through Android.fieldToJSON and
 * Android.fieldToMap, plus a readable toString built on toJSON.
 */
package com.galvivo.base

import org.json.JSONObject

open class DataModel {

    /**
     * JSON으로 변환한다.
     * @return JSON Data Object
     */
    open fun toJSON(): JSONObject {
        return Android.fieldToJSON(this)
    }

    /**
     * HashMap으로 변환한다.
     * @return HashMap
     */
    fun toMap(): Map<String, Any?> {
        return Android.fieldToMap(this)
    }

    /**
     * Uses the possibly overridden toJSON. If the 4-space pretty print throws, toJSON is called a
     * second time and printed without indentation.
     */
    override fun toString(): String {
        val buffer = StringBuffer()
        buffer.append(javaClass.simpleName).append(" =\n")
        try {
            buffer.append(toJSON().toString(4))
        } catch (e: Exception) {
            buffer.append(toJSON().toString())
        }
        return buffer.append("\n").toString()
    }
}
