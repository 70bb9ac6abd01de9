/*
 * Builds JSON request payloads under HiveKeys names and turns blank strings and nulls into
 * JSONObject.NULL through checkJsonNull, which putCheck applies on every write. If org.json
 * rejects a value, putCheck stores NULL in its place. The HiveKeys overloads either store NULL or
 * drop empty values for a fixed set of keys. putHiveTimeZone and putCI fill in only keys that are
 * absent or NULL, so values already present are kept.
 */
package com.prilerex.hivecore

import com.prilerex.hivecore.HiveKeys.*
import org.json.JSONObject

/**
 * Writes the key with an explicit NULL, so the key appears in the output even without a value.
 */
infix fun JSONObject.put(key: HiveKeys): JSONObject {
    return putCheck(key.value, JSONObject.NULL)
}

fun JSONObject.put(key: HiveKeys, value: Any?): JSONObject {
    // For the listed keys, a null or blank value leaves the object untouched instead of writing
    // NULL; e.g. put(KEY_mcc, "  ") adds nothing, but put(KEY_dst, "  ") stores NULL.
    return when (key) {
        // Empty or blank values are skipped for these keys.
        KEY_language, KEY_game_language, KEY_device_country,
        KEY_hive_country, KEY_server_id, KEY_sdk_version,
        KEY_timezone, KEY_analytics_id, KEY_app_version,
        KEY_is_url_encode, KEY_mac, KEY_mcc,
        KEY_mnc, KEY_mq_mac, KEY_mq_mcc,
        KEY_mq_mnc, KEY_mq_imei,
        KEY_oq_mac, KEY_oq_mcc, KEY_oq_mnc -> {
            val checked = checkJsonNull(value)
            if (JSONObject.NULL == checked) {
                this
            } else {
                putCheck(key.value, checked)
            }
        }
        else -> {
            putCheck(key.value, value)
        }
    }
}

fun JSONObject.putCheck(name: String, value: Any?): JSONObject {
    // If org.json's put throws, a warning is logged and the key is still written, as NULL.
    return try {
        return put(name, checkJsonNull(value))
    } catch (e: Exception) {
        Logger.coreLog("key: $name Exception - $e", Logger.LogType.Warning)
        put(name, JSONObject.NULL)
    }
}

/**
 * Returns the value unchanged unless it is null or a blank string, both of which become
 * JSONObject.NULL.
 */
fun checkJsonNull(ref: Any?): Any {
    return when(ref) {
        // Checking for whitespaces.
        is String -> {
            if (ref.isNotBlank()) {
                ref
            } else {
                JSONObject.NULL
            }
        }
        else -> {
            ref ?: JSONObject.NULL
        }
    }
}

fun JSONObject.putHiveTimeZone(): JSONObject {
    return apply {
        // isNull is true for a missing key or a NULL value, so existing values are never
        // overwritten; each missing timezone field is reserved as NULL.
        if (isNull(KEY_zone_id.value)) {
            put(KEY_zone_id)
        }

        if (isNull(KEY_country_code.value)) {
            put(KEY_country_code)
        }

        if (isNull(KEY_zone_name.value)) {
            put(KEY_zone_name)
        }

        if (isNull(KEY_country_name.value)) {
            put(KEY_country_name)
        }

        if (isNull(KEY_abbreviation.value)) {
            put(KEY_abbreviation)
        }

        if (isNull(KEY_gmt_offset.value)) {
            put(KEY_gmt_offset)
        }

        if (isNull(KEY_dst.value)) {
            put(KEY_dst)
        }

        if (isNull(KEY_ip.value)) {
            put(KEY_ip)
        }
    }
}

fun JSONObject.putCI(): JSONObject {
    return apply {
        // These writes go through putCheck, so a blank configuration value is stored as NULL
        // instead of being skipped as put(key, value) would do.
        if (isNull(KEY_language.value)) {
            putCheck(KEY_language.value, Platform.language)
        }

        if (isNull(KEY_game_language.value)) {
            putCheck(KEY_game_language.value, Configuration.gameLanguage)
        }

        if (isNull(KEY_device_country.value)) {
            putCheck(KEY_device_country.value, Platform.country)
        }

        if (isNull(KEY_hive_country.value)) {
            putCheck(KEY_hive_country.value, Configuration.hiveCountry)
        }

        if (isNull(KEY_server_id.value)) {
            putCheck(KEY_server_id.value, Configuration.serverId)
        }

        if (isNull(KEY_sdk_version.value)) {
            putCheck(KEY_sdk_version.value, Configuration.sdkVersion)
        }

        if (isNull(KEY_timezone.value)) {
            putCheck(KEY_timezone.value, Configuration.timezone)
        }

        if (isNull(KEY_analytics_id.value)) {
            putCheck(KEY_analytics_id.value, Configuration.analyticsId)
        }

        if (isNull(KEY_app_version.value)) {
            putCheck(KEY_app_version.value, Product.buildVersion)
        }

        // The age gate flag is added only when true; otherwise the key stays absent.
        if (isNull(KEY_age_gate_u13.value)) {
            if (Configuration.ageGateU13) {
                putCheck(KEY_age_gate_u13.value, true)
            }
        }

        if (isNull(KEY_is_url_encode.value)) {
            putCheck(KEY_is_url_encode.value, Configuration.isUrlEncode)
        }
    }
}
