/*
 * Adapts PromotionImpl.processPromotionScheme to a function value, returning its Boolean result.
 */
package com.galvivo.promotion

import com.galvivo.ui.Scheme

object PromotionSchemeHandler : (Scheme) -> Boolean {
    override fun invoke(scheme: Scheme): Boolean {
        return PromotionImpl.processPromotionScheme(scheme)
    }
}
