/*
 * Fetches products based on the game's product list. Init puts only the market_product_list key,
 * and toCoreRequest targets the product URL. toResponse keeps a ProductResponse that adds no
 * fields beyond IapV4Response.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 拉取商品列表
 * 根据游戏侧的商品列表拉取商品
 */
class Product : IapV4() {
    init {
        jsonBody.put(HiveKeys.KEY_market_product_list)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.product
        return super.toCoreRequest()
    }

    class ProductResponse(coreResponse: Response) : IapV4Response(coreResponse) {

    }

    /**
     * Unset until toResponse runs, and reading it before then throws.
     */
    lateinit var response: ProductResponse
        private set

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ProductResponse(coreResponse)
    }
}
