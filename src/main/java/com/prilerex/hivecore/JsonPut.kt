package com.prilerex.hivecore

import org.json.JSONObject

// The helpers of CommonIdentifier.kt in the call form that takes the object first.

fun put(json: JSONObject, key: HiveKeys): JSONObject = json.put(key)

fun put(json: JSONObject, key: HiveKeys, value: Any?): JSONObject = json.put(key, value)

fun putCheck(json: JSONObject, name: String, value: Any?): JSONObject = json.putCheck(name, value)

fun putCI(json: JSONObject): JSONObject = json.putCI()

fun putHiveTimeZone(json: JSONObject): JSONObject = json.putHiveTimeZone()
