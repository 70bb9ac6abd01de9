package com.galvivo.iapv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.galvivo.IAP;
import com.galvivo.ResultAPI;
import com.galvivo.base.HiveInitProvider;
import com.galvivo.standalone.HiveLifecycle;
import com.prilerex.hiveprotocol.UrlManager;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import platform.IapRoutes;
import platform.IapV2Routes;
import platform.PlatformServer;

/** The purchase jobs v2 through the IAP facade: the shop and its purchases, and the shop's badge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IAPV2Test {
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer();
		System.setProperty(UrlManager.SERVER_URL, server.url());
		Robolectric.setupContentProvider(HiveInitProvider.class, "com.rentevo.monster.global.HiveInitProvider");
		Robolectric.buildActivity(Activity.class).setup();
		HiveLifecycle.INSTANCE.getAccount().setVid("1001");
		IapRoutes.reset();
		IapV2Routes.reset();
		BillingClient.reset();
		BillingClient.addProduct("gem_100", BillingClient.SkuType.INAPP, 1_200_000, "USD", "100 gems");
		BillingClient.addProduct("gem_500", BillingClient.SkuType.INAPP, 4_900_000, "USD", "500 gems");
	}

	@After
	public void tearDown() {
		while (com.galvivo.analytics.AnalyticsLogTransfer.INSTANCE.send()) { }
		System.clearProperty(UrlManager.SERVER_URL);
		server.stop();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	private static Object[] shop(String locationCode) throws Exception {
		Object[] answer = new Object[2];
		IAP.INSTANCE.getShopInfo(locationCode, (result, shop, balance) -> {
			answer[1] = shop;
			answer[0] = result;
		});
		await(() -> answer[0] != null);
		return answer;
	}

	private static Object[] badge(String locationCode) throws Exception {
		Object[] answer = new Object[2];
		IAP.INSTANCE.getBadgeInfo(locationCode, (result, shop) -> {
			answer[1] = shop;
			answer[0] = result;
		});
		await(() -> answer[0] != null);
		return answer;
	}

	private static Object[] purchase(String pid) throws Exception {
		Object[] answer = new Object[3];
		IAP.INSTANCE.purchase(pid, new Market.PurchaseListener("order-9") {
			@Override
			public void onIAPPurchase(ResultAPI result, IAP.IAPProduct product, String iapTransactionId) {
				answer[1] = product;
				answer[2] = iapTransactionId;
				answer[0] = result;
			}
		});
		await(() -> answer[0] != null);
		return answer;
	}

	private static Object initialize() throws Exception {
		Object[] connected = new Object[2];
		IAP.INSTANCE.initialize((result, markets) -> {
			connected[1] = markets;
			connected[0] = result;
		});
		await(() -> connected[0] != null);
		return connected[1];
	}

	@Test
	public void shopSellsItsProductsThroughTheMarketAndTheServerTakesThePurchase() throws Exception {
		assertEquals(List.of(IAP.IAPType.GOOGLE_PLAYSTORE), initialize());

		IAP.IAPShop shop = (IAP.IAPShop) shop("MAIN")[1];
		assertEquals(2, shop.getProductList().size());
		IAP.IAPProduct gems = shop.getProductList().stream().filter(p -> p.getGamePid().equals("gem_pack_100")).findFirst().get();
		assertEquals("gem_100", gems.getMarketPid());
		assertEquals(1.2, gems.getPrice(), 0.0001);
		assertEquals(ResultAPI.Code.IAPNeedShopInitialize, ((ResultAPI) purchase("no_such_pack")[0]).getCode());

		Object[] unpaid = purchase("gem_pack_100");
		assertEquals(ResultAPI.Code.IAPCancelPayment, ((ResultAPI) unpaid[0]).getCode());
		assertTrue(IapV2Routes.TAKEN.isEmpty());

		BillingClient.setPurchase("gem_100", Purchase.PurchaseState.PURCHASED);
		Object[] paid = purchase("gem_pack_100");
		assertTrue(paid[0].toString(), ((ResultAPI) paid[0]).isSuccess());
		assertEquals("gem_pack_100", ((IAP.IAPProduct) paid[1]).getGamePid());
		assertEquals(1, IapV2Routes.TAKEN.size());
		assertEquals(IapV2Routes.TAKEN.get(0).getString("hiveiap_transaction_id"), paid[2]);
		assertEquals("order-9", IapV2Routes.TAKEN.get(0).getString("additionalinfo"));
		assertTrue("consumed", BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build()
				.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
	}

	@Test
	public void badgeShowsUntilThePlayerOpensTheShop() throws Exception {
		IAP.IAPShop fresh = (IAP.IAPShop) badge("MAIN")[1];
		assertTrue(fresh.getBadge());
		assertNull(fresh.getProductList());
		initialize();
		shop("MAIN");
		assertFalse(((IAP.IAPShop) badge("MAIN")[1]).getBadge());
		Object[] none = badge("NOWHERE");
		assertFalse(((ResultAPI) none[0]).isSuccess());
		assertNull(none[1]);
	}
}
