/*
 * Fallback market that refuses every operation. Each of its eight overrides logs a warning and
 * calls its listener at once, on the caller's thread, with HiveIAPResult -1005
 * "HIVEIAP_NOT_SUPPORTED" and null or 0 for every data argument. It keeps no state, so repeated
 * calls always give the same answer.
 */
package com.daldavel.module.hiveiap;

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

public class NotSupportMarket extends BaseMarketAPI {
        public static final Logger logger = LoggerGroup.createLogger("HiveIAP");
        /**
         * Shared instance, created lazily by getInstance().
         */
        public static NotSupportMarket mInstance = null;

        /**
         * The first call creates the instance and later calls return that same object.
         */
        public static NotSupportMarket getInstance() {
                if (mInstance == null)
                        mInstance = new NotSupportMarket();

                return mInstance;
        }

        @Override
        public void initialize(HiveIAPInterface.OnMarketListener listener) {
                logger.w("[HiveIAP] NotSupportMarket initialize");

                // Code -1005 paired with HIVEIAP_NOT_SUPPORTED marks any request to this market as
                // unsupported.
                HiveIAPResult result = new HiveIAPResult(-1005,
                                "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
                listener.onMarketListener(result, null);
        }

        @Override
        public void shopInfo(HiveIAPUser user, String shopID, HiveIAPInterface.OnShopInfoListener listener) {
                logger.w("[HiveIAP] NotSupportMarket shopInfo");

                HiveIAPResult result = new HiveIAPResult(-1005,
                                "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
                // Passes no shop data and 0 for the count argument.
                listener.onShopInfoListener(result, null, 0);
        }

        @Override
        public void balance(HiveIAPUser user, HiveIAPInterface.OnBalanceListener listener) {
                logger.w("[HiveIAP] NotSupportMarket balance");

                HiveIAPResult result = new HiveIAPResult(-1005,
                                "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
                listener.onBalanceListener(result, 0);
        }

        @Override
        public void purchase(HiveIAPUser user, String itemID, String metadata,
                        HiveIAPInterface.OnPurchaseListener listener) {
                logger.w("[HiveIAP] NotSupportMarket purchase");

                HiveIAPResult result = new HiveIAPResult(-1005,
                                "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
                // All four data arguments are null, so the caller gets the error with no purchase
                // details.
                listener.onPurchaseListener(result, null, null, null, null);
        }

        @Override
        public void restore(HiveIAPUser user, HiveIAPInterface.OnRestoreListener listener) {
                logger.w("[HiveIAP] NotSupportMarket restore");

                HiveIAPResult result = new HiveIAPResult(-1005,
                                "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
                listener.onRestoreListener(result, null, null, null, null);
        }

        @Override
        public void badge(HiveIAPUser user, String receipt, HiveIAPInterface.OnBadgeListener listener) {
                logger.w("[HiveIAP] NotSupportMarket badge");

                HiveIAPResult result = new HiveIAPResult(-1005,
                                "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
                listener.onBadgeListener(result, null);
        }

        /**
         * Reports through the balance listener, with a balance of 0, just like balance().
         */
        @Override
        public void showCharge(HiveIAPUser user, HiveIAPInterface.OnBalanceListener listener) {
                logger.w("[HiveIAP] NotSupportMarket showCharge");

                HiveIAPResult result = new HiveIAPResult(-1005,
                                "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
                listener.onBalanceListener(result, 0);
        }

        @Override
        public void showPayment(HiveIAPInterface.OnMarketListener listener) {
                logger.w("[HiveIAP] NotSupportMarket showPayment");

                HiveIAPResult result = new HiveIAPResult(-1005,
                                "[HiveIAP] HIVEIAP_NOT_SUPPORTED");
                // Passes 0 as the second argument here, where initialize passes null to the same
                // callback.
                listener.onMarketListener(result, 0);
        }
}
