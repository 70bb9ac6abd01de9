// The library's example, purchases (issue 8): the game's calls of the IAPV4 jobs and of IAP (v2), each printed. The host's part:
// the device's Play store sells three products and the player pays for one of them; the player is signed in.
package platform;

import android.app.Activity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.galvivo.IAP;
import com.galvivo.IAPV4;
import com.galvivo.ResultAPI;
import com.galvivo.iapv4.lebi.LebiOnWXPay;
import com.galvivo.standalone.HiveLifecycle;
import com.daldavel.module.inappv4.InAppV4Util;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import org.robolectric.shadows.ShadowLooper;
import unnamed.Market;

class IapExample {

	/** Runs [call], handing it a way to print its answer, and waits for that answer. */
	private static void job(String name, Consumer<Consumer<Object>> call) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		call.accept(answer -> {
			System.out.println("[library] purchases, " + name + ": " + answer);
			done.countDown();
		});
		long end = System.currentTimeMillis() + 20000;
		while (done.getCount() > 0 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	static void run(Activity activity) throws Exception {
		HiveLifecycle.INSTANCE.getAccount().setVid("1001");
		HiveLifecycle.INSTANCE.getAccount().setUid("2002");
		BillingClient.addProduct("gem_100", BillingClient.SkuType.INAPP, 1_200_000, "USD", "100 gems");
		BillingClient.addProduct("gem_500", BillingClient.SkuType.INAPP, 4_900_000, "USD", "500 gems");
		BillingClient.addProduct("vip_month", BillingClient.SkuType.SUBS, 9_900_000, "USD", "VIP");
		IAPV4 iap = IAPV4.INSTANCE;
		job("market connect", out -> iap.marketConnect((r, list) -> out.accept(r + " " + list)));
		job("product info", out -> iap.getProductInfo((r, list, balance) -> out.accept(r + " " + list)));
		job("subscription product info", out -> iap.getSubscriptionProductInfo((r, list, balance) -> out.accept(r + " " + list)));
		job("purchase gem_500 (not paid)", out -> iap.purchase("gem_500", null, (r, receipt) -> out.accept(r)));
		BillingClient.setPurchase("gem_100", Purchase.PurchaseState.PURCHASED);
		job("purchase gem_100 (paid)", out -> iap.purchase("gem_100", null, (r, receipt) -> out.accept(r + ", bypassInfo "
				+ (receipt == null ? null : receipt.getBypassInfo()))));
		job("restore", out -> iap.restore((r, list) -> out.accept(r + " " + list)));
		job("transaction finish gem_100", out -> iap.transactionFinish("gem_100", (r, pid) -> out.accept(r)));
		job("restore subscription", out -> iap.restoreSubscription((r, list) -> out.accept(r)));
		job("balance (Lebi only)", out -> iap.getBalanceInfo((r, balance) -> out.accept(r + " " + balance)));
		System.out.println("[library] purchases, reports the purchase server accepted: " + IapRoutes.ACCEPTED);
		// The game's WeChat Pay settings, from its resources through the older bridge InAppV4Util: what the Lebi charge page is given.
		InAppV4Util.getInstance().setWechatPay();
		System.out.println("[library] purchases, WeChat Pay app id for the Lebi charge: " + LebiOnWXPay.INSTANCE.getWechatAppId());
		// Purchases v2: the shop of a location, its badge, and a paid purchase the server takes.
		IAP v2 = IAP.INSTANCE;
		job("v2 initialize", out -> v2.initialize((r, list) -> out.accept(r + " " + list)));
		job("v2 badge MAIN", out -> v2.getBadgeInfo("MAIN", (r, shop) -> out.accept(r + " " + shop)));
		job("v2 shop MAIN", out -> v2.getShopInfo("MAIN", (r, shop, balance) -> out.accept(r + " " + shop)));
		BillingClient.setPurchase("gem_500", Purchase.PurchaseState.PURCHASED);
		job("v2 purchase gem_pack_500 (paid)", out -> v2.purchase("gem_pack_500", new Market.PurchaseListener("order-1") {
			@Override
			public void b(ResultAPI r, IAP.IAPProduct product, String iapTransactionId) {
				out.accept(r + " " + product + ", transaction " + iapTransactionId);
			}
		}));
		job("v2 restore", out -> v2.restore((r, marketProducts, products, ids, infos) -> out.accept(r + " " + products)));
		job("v2 badge MAIN after the shop", out -> v2.getBadgeInfo("MAIN", (r, shop) -> out.accept(r + " " + shop)));
		// The analytics logs of these jobs go to this server now, as the library's timer would send them.
		while (com.galvivo.analytics.AnalyticsLogTransfer.INSTANCE.send()) { }
	}
}
