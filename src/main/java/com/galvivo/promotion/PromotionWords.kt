/*
 * Returns two promotion strings looked up by resource key, giving an empty string when lookup
 * returns null; the context goes unused.
 */
package com.galvivo.promotion

import android.content.Context
import com.galvivo.ui.Resource

object PromotionWords {
    fun getProgressDialogText(context: Context) : String {
        return Resource.getString("hive_promotion_in_progress") ?: ""
    }

    fun getTextForCustomSizeView(context: Context) : String {
        return Resource.getString("hive_promotion_style_banner") ?: ""
    }
}
