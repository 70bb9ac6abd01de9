/*
 * Accepts promotion view results and ignores them: no report, logging or event processing happens.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI

class NativeSchemeViewHandler : Promotion.PromotionViewListener {
    override fun onPromotionView(
        result: ResultAPI,
        type: Promotion.PromotionViewResultType
    ) {
        // 결과를 처리하지 않는 빈 리스너
    }
}
