package com.galvivo.ui.devicemanagement.model

import org.json.JSONObject

/**
 * A device registered to the account: its number (seq), name and the date it was added.
 */
class DeviceInfo(json: JSONObject) {
    val seq: String = json.getString("seq")
    var deviceName: String = json.optString("device_name")
    var addDate: String = json.optString("add_date")
}
