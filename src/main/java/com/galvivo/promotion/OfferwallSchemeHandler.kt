/*
 * Function object that hands each scheme to PromotionImpl.processPromotionScheme and returns its
 * Boolean.
 */
package com.galvivo.promotion

import com.galvivo.ui.Scheme

internal object OfferwallSchemeHandler : (Scheme) -> Boolean {
    override fun invoke(scheme: Scheme): Boolean {
        return PromotionImpl.processPromotionScheme(scheme)
    }
}
