/*
 * Accepts Hive dialog results with data and ignores them; nothing is reported or processed.
 */
package com.galvivo.promotion

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

// 결과를 처리하지 않는 빈 리스너
class ShowDialogDataHandler : SocialHive.ShowHiveDialogDataListener {
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {}
}
