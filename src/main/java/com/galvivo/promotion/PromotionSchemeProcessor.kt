/*
 * Function object that hands a scheme to PromotionImpl.processPromotionScheme and returns its
 * Boolean result.
 */
package com.galvivo.promotion

import com.galvivo.ui.Scheme

internal object PromotionSchemeProcessor : (Scheme) -> Boolean {
    override fun invoke(scheme: Scheme): Boolean {
        return PromotionImpl.processPromotionScheme(scheme)
    }
}
