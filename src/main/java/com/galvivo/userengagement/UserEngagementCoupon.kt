/*
 * Sends a coupon code to the server through UserEngagementNetwork and reports the outcome to an
 * optional CouponListener. A failed request is reported as a network ResultAPI with no result
 * code. A request that gets an answer is reported as a default ResultAPI, together with the
 * server's numeric code mapped to a CouponConsumeResult and the server message. Nothing is
 * returned; the listener callback is the only output.
 */
package com.galvivo.userengagement

import android.util.SparseArray
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class UserEngagementCoupon(private val couponCode: String, private val listener: CouponListener?) {

    interface CouponListener {
        fun onCouponConsume(
            result: ResultAPI,
            resultCode: CouponConsumeResult?,
            resultMessage: String?
        )
    }

    fun consume() {
        // The listener is called once per response; when it is null, the outcome is dropped and
        // only the failure warning is logged.
        UserEngagementNetwork.consumeCoupon(couponCode) { response ->
            if (response.response.result.isFailure) {
                LoggerImpl.w(Promotion.TAG, "[Coupon::consume] request failed")
                val result = ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.UserEngagementResponseFail,
                    "request failed : $response"
                )
                // On transport failure no CouponConsumeResult is given, and the message is the
                // string form of the ResultAPI.
                listener?.onCouponConsume(result, null, result.toString())
            } else {
                listener?.onCouponConsume(
                    ResultAPI(),
                    CouponConsumeResult.getCouponConsumeResult(response.response.code),
                    response.response.msg
                )
            }
        }
    }

    enum class PlatformType(val value: String) {
        NONE(""),
        K("k"),
        H("h")
    }

    enum class CouponConsumeResult(val value: Int) {
        Success(100),

        InvalidParameter(200),
        AccountLimit(202),
        GroupLimit(203),
        MissingAppID(204),
        CouponLength(300),
        NoMatching(301),
        Unregistered(302),
        Using(303),
        Used(304),
        QuantitiesExcess(305),
        Expiration(306),
        AUSystemError(307),
        ExistingUserOnly(308),
        NewbieOnly(309),
        TargetNotFound(310),
        AllPaymentFailed(400),
        SomePaymentFailed(401),
        DBError(500),
        NetworkError(501);

        companion object {
            private val sparseArray: SparseArray<CouponConsumeResult> =
                SparseArray<CouponConsumeResult>().apply {
                    // Built once from all constants and keyed by their numeric value, so 304 maps
                    // to Used and 401 maps to SomePaymentFailed.
                    for (couponConsumeResult in values()) {
                        put(couponConsumeResult.value, couponConsumeResult)
                    }
                }

            // Unknown codes fall back to NetworkError
            fun getCouponConsumeResult(value: Int): CouponConsumeResult =
                sparseArray.get(value) ?: NetworkError
        }
    }
}
