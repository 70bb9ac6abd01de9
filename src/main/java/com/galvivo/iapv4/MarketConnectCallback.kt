/*
 * Connects the in-app purchase client to its stores once the subscription market response has
 * arrived. It requests the consumable market response, and only when both responses succeed does
 * it pick a selected market, attach each market's subscription product ids and start every
 * supported store's connection. Each store reports back through one shared inner listener, which
 * counts replies and collects the types that connected. When the count reaches the size of the
 * consumable list, the outcome is posted to the handler and passed to the caller's listener.
 * Shared state lives on IAPV4Impl (selectedMarket, marketSelectUrl, markets, initialized,
 * isMarketConnecting), which this callback both reads and overwrites.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.prilerex.hiveprotocol.iapv4.Market
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.iapv4.amazon.Amazon
import com.galvivo.iapv4.google.PlayStore
import com.galvivo.iapv4.huawei.Huawei
import com.galvivo.iapv4.lebi.LebiStore
import com.galvivo.iapv4.onestore.OneStore
import com.galvivo.iapv4.onestoreapi4.OneStoreApi4
import com.galvivo.iapv4.oppo.OppoStore
import com.galvivo.iapv4.samsung.GalaxyStore
import com.galvivo.iapv4.vivo.VivoStore
import com.galvivo.iapv4.xiaomi.XiaomiStore

/**
 * [IAPV4.IAPV4MarketInfoListener] 마켓의 초기화 정보를 가져오는 콜백 구현
 */
internal class MarketConnectCallback(private val handler: Handler, private val listener: IAPV4.IAPV4MarketInfoListener) : (ResultAPI, Market, ArrayList<IAPV4Impl.IAPV4Market>?, String?) -> Unit {
    /**
     * 구독 마켓 정보 응답 콜백,
     * 소모성 마켓 정보를 요청하고, 응답받은 마켓들을 초기화해서 결과를 [IAPV4.IAPV4MarketInfoListener] 전달할 콜백구현
     * @param subscriptionResultApi 리스너의 응답 결과
     * @param subscriptionMarket 리스너의 응답 데이터
     * @param subscriptionMarketList 리스너의 마켓 데이터 리스트
     * @param subscriptionUrl 구독 마켓 응답의 URL 정보 (사용하지 않음)
     * */
    override fun invoke(subscriptionResultApi: ResultAPI, subscriptionMarket: Market, subscriptionMarketList: ArrayList<IAPV4Impl.IAPV4Market>?, subscriptionUrl: String?) {
        // 마켓의 모든 ID 를 담아둘 리스트
        val marketIds = arrayListOf<IAPV4.IAPV4Type>()
        // 현재 초기화가 완료된 마켓의 개수
        var initializedMarketCount: Int = 0

        // 마켓 정보 획득하는 코드 실제 실행부분
        IAPV4Network.market("consumable") { consumableResultApi: ResultAPI, consumableMarket: Market, consumableMarketList: ArrayList<IAPV4Impl.IAPV4Market>?, selectUrl: String? ->
            LoggerImpl.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_MARKET")
            // Cleared as soon as the consumable response arrives and before any success check, so
            // the connecting flag drops on the success and failure paths alike.
            IAPV4Impl.isMarketConnecting = false

            // Both the subscription and consumable responses must be successful and carry lists
            // before any market is set up; otherwise the failing result (consumable first, then
            // subscription) is reported as the failure.
            if (consumableMarket.response.isSuccess && consumableMarketList != null && subscriptionMarket.response.isSuccess && subscriptionMarketList != null) {
                // 로컬 프로퍼티 사용해서 마켓 선택하는 부분
                if (consumableMarketList.size != 1) {
                    // The stored property is parsed as an int; a missing or non-numeric value
                    // falls back to 0, which is also the value the loop below uses for "no match".
                    val selectedMarket = Property.INSTANCE.getValue("iapv4.selected_market")?.toIntOrNull() ?: 0
                    // 서버와의 연결에서 받은 지원 마켓중 현재 로컬에 값과 일치하는 경우
                    // 아닌 경우 선택 마켓을 0으로 설정
                    for (market in consumableMarketList) {
                        // Example: list types with values 1 and 3 and property "3" give this
                        // trace: the first pass writes 0, then the second matches, writes 3 and
                        // stops. With property "5", every pass writes 0. An empty list skips the
                        // loop and leaves the previous selectedMarket in place, but that case is
                        // reported as a failure further down.
                        if (market.iapType.value == selectedMarket) {
                            IAPV4Impl.selectedMarket = selectedMarket
                            LoggerImpl.d("[HiveIAP] match with selected market property.")
                            break
                        } else {
                            IAPV4Impl.selectedMarket = 0
                        }
                    }
                    // 서버와의 연결에서 받은 지원 마켓중 현재 로컬에 값과 일치하지 않는 경우
                    if (IAPV4Impl.selectedMarket == 0) {
                        // This only logs; the selection stays 0 here, though a single successful
                        // connection later overwrites it.
                        LoggerImpl.d("[HiveIAP] mismatch between response market ids and selected market property.")
                    }
                } else {
                    // 초기화된 마켓이 하나의 경우 이 마켓을 기본 선택 마켓으로 지정
                    LoggerImpl.i("[HiveIAP] Market list length: ${consumableMarketList.size}")
                    // With exactly one market there is nothing to choose, so the stored property
                    // is ignored.
                    IAPV4Impl.selectedMarket = consumableMarketList[0].iapType.value
                }

                // 마켓을 선택했다면 그 다음 할일
                LoggerImpl.i("[HiveIAP] selectedMarket: ${IAPV4Impl.selectedMarket}")
                // Only the consumable response's URL is kept; the subscription response's URL
                // plays no part.
                IAPV4Impl.marketSelectUrl = selectUrl
                LoggerImpl.i("[HiveIAP] marketSelectUrl: ${IAPV4Impl.marketSelectUrl}")

                // 위에서 합친 마켓 정보를 기반으로 마켓 객체 초기화 시켜 주는 부분
                val innerListener = object : IAPV4.IAPV4MarketInfoListener {
                    // Locks on innerListener so that replies from several stores arriving at once
                    // don't interleave their updates to initializedMarketCount and marketIds.
                    @Synchronized
                    override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) {
                        LoggerImpl.i("[HiveIAP] onMarketListener: $result, market: $iapV4TypeList")
                        // 개별 마켓들과의 초기화 요청은 모두 이부분으로 돌아온다.
                        initializedMarketCount++
                        if(result.isSuccess && iapV4TypeList != null)
                            // Each store reports its own type as the first element. Failed replies
                            // still raise the counter but add no type.
                            marketIds.add(iapV4TypeList[0])
                        // 원스토어 로그인이 필요한 경우
                        if ((result.errorCode == ResultAPI.RESPONSE_FAIL && result.code == ResultAPI.Code.IAPV4OneStoreNeedSignIn)
                        ) {
                            LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: need Onestore SignIn")
                            // The sign-in failure goes straight to the caller on the current
                            // thread, without the handler, and skips the completion check for this
                            // reply.
                            return listener.onIAPV4MarketInfo(
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.IAPV4OneStoreNeedSignIn,
                                    "[HiveIAP] ResponseMarket need Onestore login"
                                ), null
                            )
                        }
                        // 초기화가 완료된 마켓 수가, 이번 서버 응답에 의해 초기화할 마켓들의 수와 같을 때, === 초기화 작업이 끝났다
                        if(initializedMarketCount == consumableMarketList.size){
                            // The final outcome is posted so the caller's listener runs on the
                            // handler's thread. Example: with three markets of which two connect,
                            // the third reply brings the count to 3, marketIds holds two types and
                            // the multi-market branch reports success.
                            handler.post {
                                // 초기화에 성공한 마켓들의 아이디 리스트
                                val markets = ArrayList<IAPV4.IAPV4Type>(marketIds.size)
                                when (marketIds.size) {
                                    // No store connected, so initialization is marked failed with
                                    // a NETWORK result even though both server responses
                                    // succeeded.
                                    0 -> {
                                        IAPV4Impl.initialized = false
                                        LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: market initialize error")
                                        listener.onIAPV4MarketInfo(
                                            ResultAPI(
                                                ResultAPI.NETWORK,
                                                ResultAPI.Code.IAPV4FailMarketConnect,
                                                "[HiveIAP] ResponseMarket market initialize error"
                                            ), null
                                        )
                                    }
                                    1 -> {
                                        // 단일 마켓인 경우 해당 마켓을 선택하고 리스너에 전달
                                        IAPV4Impl.selectedMarket = marketIds[0].value
                                        markets.add(0, marketIds[0])
                                        IAPV4Impl.initialized = true
                                        LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: success, market: ${IAPV4Impl.selectedMarket}")
                                        listener.onIAPV4MarketInfo(
                                            ResultAPI(
                                                ResultAPI.SUCCESS,
                                                ResultAPI.Code.Success,
                                                "success"
                                            ), markets
                                        )
                                        // 마켓 연결이 성공하고 난 후 IAPV4LogSender doWork 실행
                                        IAPV4LogSender.doWork()
                                        return@post
                                    }
                                    else -> {
                                        // 멀티 마켓인 경우 초기화에 성공한 마켓들을 모두 리스너에 전달
                                        for(i in marketIds.withIndex()){
                                            // Types are copied in the order their successful
                                            // replies arrived, not in server order. selectedMarket
                                            // is left as the property loop set it, which may be 0.
                                            markets.add(i.index,i.value)
                                        }
                                        // Initialization counts as done once at least one store
                                        // connected, even if others failed.
                                        IAPV4Impl.initialized = true
                                        LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: success")
                                        listener.onIAPV4MarketInfo(
                                            ResultAPI(
                                                ResultAPI.SUCCESS,
                                                ResultAPI.Code.Success,
                                                "success"
                                            ), markets
                                        )
                                        // 마켓 연결이 성공하고 난 후 IAPV4LogSender doWork 실행
                                        IAPV4LogSender.doWork()
                                        return@post
                                    }
                                }
                            }
                        }
                    }
                }
                // 해당 하는 마켓 타입으로 클라이언트를 초기화
                if(consumableMarketList.isEmpty()){
                    // With no markets, no store is connected and the inner listener never fires,
                    // so the failure has to be reported here directly.
                    IAPV4Impl.initialized = false
                    handler.post {
                        LoggerImpl.e("[HiveIAP] initialize : No response market data in IAP Server.")
                        listener.onIAPV4MarketInfo(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPV4FailMarketConnect,
                                "[HiveIAP] initialize : No response market data in IAP Server."
                            ),
                            null
                        )
                    }
                }else{
                    // Each store is registered in IAPV4Impl.markets under its type value before
                    // marketConnect is called, so lookups by selectedMarket already find it while
                    // it connects.
                    for (market in consumableMarketList) {
                        LoggerImpl.i("[HiveIAP] Market: $market")
                        // 같은 마켓 타입의 구독 상품 pid 리스트를 설정
                        for (innerMarket in subscriptionMarketList) {
                            // If several subscription entries share this type, the last one's pid
                            // list wins. If none does, marketSubscriptionPidList is left as it
                            // was.
                            if (innerMarket.iapType == market.iapType) {
                                market.marketSubscriptionPidList = innerMarket.marketPidList
                            }
                        }
                        // iap 지원 마켓에 따라서 분기
                        when (market.iapType) {
                            IAPV4.IAPV4Type.GOOGLE_PLAYSTORE -> {
                                PlayStore.market = market
                                IAPV4Impl.markets.put(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE.value, PlayStore)
                                // marketConnect is handed the shared innerListener, whose reply
                                // drives the counter and the final result.
                                PlayStore.marketConnect(innerListener)
                            }
                            IAPV4.IAPV4Type.HIVE_LEBI -> {
                                LebiStore.market = market
                                IAPV4Impl.markets.put(IAPV4.IAPV4Type.HIVE_LEBI.value, LebiStore)
                                LebiStore.marketConnect(innerListener)
                            }
                            IAPV4.IAPV4Type.ONESTORE -> {
                                // A receiptLevel of 4 picks OneStoreApi4 and any other level picks
                                // OneStore. Both are registered under the same ONESTORE key, so
                                // only one of them is reachable through markets.
                                if (market.receiptLevel == 4) { // 원스토어 api 4 가이드
                                    OneStoreApi4.market = market
                                    IAPV4Impl.markets.put(IAPV4.IAPV4Type.ONESTORE.value, OneStoreApi4)
                                    OneStoreApi4.marketConnect(innerListener)
                                } else { // 원스토어 api 3 가이드
                                    OneStore.market = market
                                    IAPV4Impl.markets.put(IAPV4.IAPV4Type.ONESTORE.value, OneStore)
                                    OneStore.marketConnect(innerListener)
                                }
                            }
                            IAPV4.IAPV4Type.AMAZON_APPSTORE -> {
                                Amazon.market = market
                                IAPV4Impl.markets.put(IAPV4.IAPV4Type.AMAZON_APPSTORE.value, Amazon)
                                Amazon.marketConnect(innerListener)
                            }
                            IAPV4.IAPV4Type.SAMSUNG_GALAXYSTORE -> {
                                GalaxyStore.market = market
                                IAPV4Impl.markets.put(IAPV4.IAPV4Type.SAMSUNG_GALAXYSTORE.value, GalaxyStore)
                                GalaxyStore.marketConnect(innerListener)
                            }
                            IAPV4.IAPV4Type.HUAWEI_APPGALLERY -> {
                                Huawei.market = market
                                IAPV4Impl.markets.put(IAPV4.IAPV4Type.HUAWEI_APPGALLERY.value, Huawei)
                                Huawei.marketConnect(innerListener)
                            }
                            IAPV4.IAPV4Type.OPPO_APPMARKET -> {
                                OppoStore.market = market
                                IAPV4Impl.markets.put(IAPV4.IAPV4Type.OPPO_APPMARKET.value, OppoStore)
                                OppoStore.marketConnect(innerListener)
                            }
                            IAPV4.IAPV4Type.VIVO_APPSTORE -> {
                                VivoStore.market = market
                                IAPV4Impl.markets.put(IAPV4.IAPV4Type.VIVO_APPSTORE.value, VivoStore)
                                VivoStore.marketConnect(innerListener)
                            }
                            IAPV4.IAPV4Type.XIAOMI_APPSTORE -> {
                                XiaomiStore.market = market
                                IAPV4Impl.markets.put(IAPV4.IAPV4Type.XIAOMI_APPSTORE.value, XiaomiStore)
                                XiaomiStore.marketConnect(innerListener)
                            }
                            IAPV4.IAPV4Type.HUAWEI_APPGALLERY_CHINA -> {
                                // The Huawei object is given this market and registered under the
                                // China key; no marketConnect call is made in this branch.
                                Huawei.market = market
                                IAPV4Impl.markets.put(IAPV4.IAPV4Type.HUAWEI_APPGALLERY_CHINA.value, Huawei)
                            }
                            else -> {
                                // Unknown types are mapped to NotSupportMarket and answered
                                // synchronously through innerListener with a NOT_SUPPORTED result,
                                // so they still count toward the total.
                                IAPV4Impl.markets.put(market.iapType.value, NotSupportMarket)
                                val iapv4Type = arrayListOf(market.iapType)
                                innerListener.onIAPV4MarketInfo(
                                    ResultAPI(
                                        ResultAPI.NOT_SUPPORTED,
                                        ResultAPI.Code.IAPV4NotSupportedMarket,
                                        "[HiveIAP] initialize not supported market"
                                ), iapv4Type)
                            }
                        }
                    }
                }
            } else {
                // Reached when either response failed or lacked a list; in that case no store is
                // registered or connected.
                IAPV4Impl.initialized = false
                // The reported result is the original ResultAPI object from the failing response,
                // not a new one. For example, a successful consumable list combined with a failed
                // subscription response passes subscriptionResultApi through.
                val failResultApi = if (consumableMarket.response.isSuccess && consumableMarketList != null) subscriptionResultApi else consumableResultApi
                handler.post {
                    LoggerImpl.w("[HiveIAP] onMarketListener: ResponseMarket instance error $failResultApi")
                    listener.onIAPV4MarketInfo(failResultApi, null)
                }
            }
        }
    }
}
