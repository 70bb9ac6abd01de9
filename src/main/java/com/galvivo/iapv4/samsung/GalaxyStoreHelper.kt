/*
 * Wraps the Samsung IapHelper singleton so callers get product details, purchases, owned lists and
 * consumption through Kotlin callbacks. The init block picks test or production mode from
 * Configuration.zone before any request runs. Each request passes its SDK result through a private
 * callback. When the SDK supplies an ErrorVo, the error and data go on unchanged; otherwise the
 * caller gets a fresh ErrorVo() with null data. The same fresh ErrorVo() and null are sent when
 * the SDK refuses to start a request. consumeItem chains getOwnedList("all") into
 * consumePurchasedItems, so the owned list loads before anything is consumed.
 */
package com.galvivo.iapv4.samsung

import android.content.Context
import com.prilerex.hivecore.Configuration
import com.samsung.android.sdk.iap.lib.helper.HelperDefine
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo

class GalaxyStoreHelper(context: Context) {

    /**
     * Shared by every request and assigned once in init from IapHelper.getInstance.
     */
    private val iapHelper: IapHelper

    fun disposeIapHelper() {
        iapHelper.dispose()
    }

    fun getProductsDetails(
        productIds: String,
        callback: (ErrorVo?, ArrayList<ProductVo>?) -> Unit
    ) {
        iapHelper.getProductsDetails(
            productIds,
            { errorVo, productList -> productsDetailsCallback(callback, errorVo, productList) }
        )
    }

    private fun productsDetailsCallback(
        callback: (ErrorVo?, ArrayList<ProductVo>?) -> Unit,
        errorVo: ErrorVo?,
        productList: ArrayList<ProductVo>?,
    ) {
        if (errorVo != null) {
            callback(
                errorVo,
                productList,
            )
        } else {
            // No ErrorVo from the SDK, so the caller still receives a non-null, default-built
            // ErrorVo and no list.
            callback(
                ErrorVo(),
                null,
            )
        }
    }

    fun purchaseItem(
        itemId: String,
        passThroughParam: String = "",
        callback: (ErrorVo?, PurchaseVo?) -> Unit
    ) {
        // A false return means the request never started, so the callback fires at once on this
        // thread instead of waiting for the SDK.
        if (!iapHelper.startPayment(
                itemId,
                passThroughParam,
                { errorVo, purchaseVo -> purchaseItemCallback(callback, errorVo, purchaseVo) }
            )
        ) {
            callback(
                ErrorVo(),
                null,
            )
        }
    }

    private fun purchaseItemCallback(
        callback: (ErrorVo?, PurchaseVo?) -> Unit,
        errorVo: ErrorVo?,
        purchaseVo: PurchaseVo?
    ) {
        if (errorVo != null) {
            callback(
                errorVo,
                purchaseVo,
            )
        } else {
            callback(
                ErrorVo(),
                null,
            )
        }
    }

    /**
     * The callback takes a non-null ErrorVo, and both paths below supply one.
     */
    fun getOwnedList(
        productType: String,
        callback: (ErrorVo, ArrayList<OwnedProductVo>?) -> Unit
    ) {
        // productType : "all" / "item" / "subscription"
        if (!iapHelper.getOwnedList(
                productType,
                { errorVo, ownedList -> ownedListCallback(callback, errorVo, ownedList) }
            )
        ) {
            callback(ErrorVo(), null)
        }
    }

    /**
     * A callback taking a nullable ErrorVo is accepted where getOwnedList expects one taking a
     * non-null ErrorVo.
     */
    fun getSubscriptionOwnedList(
        callback: (ErrorVo?, ArrayList<OwnedProductVo>?) -> Unit
    ) {
        getOwnedList("subscription", callback)
    }

    fun getConsumableOwnedList(
        callback: (ErrorVo?, ArrayList<OwnedProductVo>?) -> Unit
    ) {
        getOwnedList("item", callback)
    }

    private fun ownedListCallback(
        callback: (ErrorVo, ArrayList<OwnedProductVo>?) -> Unit,
        errorVo: ErrorVo?,
        originalOwnedList: ArrayList<OwnedProductVo>?
    ) {
        if (errorVo != null) {
            callback(
                errorVo,
                originalOwnedList
            )
        } else {
            callback(
                ErrorVo(),
                null
            )
        }
    }

    fun consumeItem(marketPid: String, callback: (ErrorVo?, OwnedProductVo?) -> Unit) {
        // Loads every owned product first; the error from this lookup is ignored, and only the
        // list decides which path runs.
        getOwnedList("all") { _, allOwnedList ->
            val filtered =
                allOwnedList?.filter { it.itemId == marketPid }
            // A null list and a list with no entry for marketPid both end in a default ErrorVo and
            // a null product.
            if (filtered.isNullOrEmpty()) {
                callback(
                    ErrorVo(),
                    null
                )
            } else {
                // When several owned entries share the item id, only the first is examined.
                if (filtered[0].type == "subscription") {
                    // Subscriptions are not consumed; report success with the owned item.
                    val errorVo = ErrorVo()
                    // Error code 0 with an empty message is the same success signal that
                    // consumeResult checks for.
                    errorVo.setError(0, "")
                    callback(
                        errorVo,
                        filtered[0]
                    )
                } else {
                    // The first match's purchaseId is consumed, and the filtered list goes along
                    // so consumeResult can return its first entry.
                    if (!iapHelper.consumePurchasedItems(
                            filtered[0].purchaseId,
                            { errorVo, consumedList -> consumeResult(callback, filtered, errorVo, consumedList) }
                        )
                    ) {
                        callback(
                            ErrorVo(),
                            null
                        )
                    }
                }
            }
        }
    }

    private fun consumeResult(
        callback: (ErrorVo?, OwnedProductVo?) -> Unit,
        ownedList: List<OwnedProductVo>,
        errorVo: ErrorVo?,
        consumedList: ArrayList<ConsumeVo>?
    ) {
        if (errorVo != null) {
            // Success needs error code 0 and status code 0 on the first consumed entry; for
            // example, errorCode 0 with statusCode 1 falls through and returns the error with a
            // null product.
            if (errorVo.errorCode == 0) {
                val status = consumedList?.get(0)?.statusCode
                if (status != null && status == 0) {
                    callback(
                        errorVo,
                        ownedList[0]
                    )
                    return
                }
            }
            callback(
                errorVo,
                null
            )
        } else {
            callback(
                ErrorVo(),
                null
            )
        }
    }

    /**
     * Error dialogs are turned on for every SDK call made through this helper.
     */
    init {
        iapHelper = IapHelper.getInstance(context)
        iapHelper.setShowErrorDialog(true)

        // TEST and SANDBOX zones both run the SDK in test mode; any other zone uses production.
        if (Configuration.zone === Configuration.ZoneType.TEST || Configuration.zone === Configuration.ZoneType.SANDBOX
        ) {
            iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST)
        } else {
            iapHelper.setOperationMode(
                HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION
            )
        }
    }
}
