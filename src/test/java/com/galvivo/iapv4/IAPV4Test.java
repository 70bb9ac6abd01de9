package com.galvivo.iapv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import com.amazon.sdktestclient.AppTester;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gaa.sdk.iap.PurchaseClient;
import com.galvivo.HiveActivity;
import com.galvivo.IAPV4;
import com.galvivo.ResultAPI;
import com.galvivo.base.HiveInitProvider;
import com.galvivo.base.Property;
import com.galvivo.repayment.Repayment;
import com.galvivo.iapv4.lebi.WXPayEntryActivity;
import com.galvivo.standalone.HiveLifecycle;
import com.galvivo.ui.HiveUiActivity;
import com.huawei.hms.iap.IapClient;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.prilerex.hiveprotocol.UrlManager;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import platform.IapRoutes;
import platform.PlatformServer;

/** The purchase jobs through the IAPV4 facade, against the purchase server and the store stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IAPV4Test {
	private PlatformServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer();
		System.setProperty(UrlManager.SERVER_URL, server.url());
		Robolectric.setupContentProvider(HiveInitProvider.class, "com.rentevo.monster.global.HiveInitProvider");
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		HiveLifecycle.HiveAccount account = HiveLifecycle.INSTANCE.getAccount();
		account.setVid("1001");
		account.setUid("2002");
		account.setUidSession("session-2002");
		IapRoutes.reset();
		BillingClient.reset();
		BillingClient.addProduct("gem_100", BillingClient.SkuType.INAPP, 1_200_000, "USD", "100 gems");
		BillingClient.addProduct("gem_500", BillingClient.SkuType.INAPP, 4_900_000, "USD", "500 gems");
		BillingClient.addProduct("vip_month", BillingClient.SkuType.SUBS, 9_900_000, "USD", "VIP");
		PurchaseClient.reset();
		IapClient.reset();
		IapHelper.reset();
		IAPV4Impl.INSTANCE.setInitialized(false);
		Property.Companion.getINSTANCE().removeValue("iapv4.selected_market");
	}

	@After
	public void tearDown() {
		// The analytics logs these jobs made go to this server, not to a later test's.
		while (com.galvivo.analytics.AnalyticsLogTransfer.INSTANCE.send()) { }
		System.clearProperty(UrlManager.SERVER_URL);
		server.stop();
	}

	/** The game's activity: it hands the answers of the screens the library opened to the library, as a game does. */
	public static class GameActivity extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			HiveActivity.INSTANCE.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** What a listener was answered: the result and the rest of its arguments. */
	static class Answer {
		ResultAPI result;
		Object value;
		int number;
	}

	private Answer connect() throws Exception {
		Answer answer = new Answer();
		IAPV4.INSTANCE.marketConnect((result, list) -> {
			answer.result = result;
			answer.value = list;
		});
		await(() -> answer.result != null);
		return answer;
	}

	private Answer products(boolean subscription) throws Exception {
		Answer answer = new Answer();
		IAPV4.IAPV4ProductInfoListener listener = (result, list, balance) -> {
			answer.value = list;
			answer.number = balance;
			answer.result = result;
		};
		if (subscription) IAPV4.INSTANCE.getSubscriptionProductInfo(listener);
		else IAPV4.INSTANCE.getProductInfo(listener);
		await(() -> answer.result != null);
		return answer;
	}

	private Answer purchase(String marketPid) throws Exception {
		Answer answer = new Answer();
		IAPV4.INSTANCE.purchase(marketPid, "order-7", (result, receipt) -> {
			answer.value = receipt;
			answer.result = result;
		});
		await(() -> answer.result != null);
		return answer;
	}

	private Answer finish(String marketPid) throws Exception {
		Answer answer = new Answer();
		IAPV4.INSTANCE.transactionFinish(marketPid, (result, pid) -> answer.result = result);
		await(() -> answer.result != null);
		return answer;
	}

	private List<JSONObject> accepted(boolean delivered) {
		List<JSONObject> list = new ArrayList<>();
		synchronized (IapRoutes.class) {
			for (JSONObject item : IapRoutes.ACCEPTED) if (item.optBoolean("delivered") == delivered) list.add(item);
		}
		return list;
	}

	@Test
	public void connectsTheServersMarketsAndGivesItsProducts() throws Exception {
		Answer early = purchase("gem_100");
		assertEquals(ResultAPI.Companion.getNEED_INITIALIZE(), early.result.getErrorCode());

		Answer connected = connect();
		assertTrue(connected.result.toString(), connected.result.isSuccess());
		assertEquals(List.of(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE), connected.value);
		assertEquals(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE, IAPV4.INSTANCE.getSelectedMarket());

		@SuppressWarnings("unchecked") List<IAPV4.IAPV4Product> products = (List<IAPV4.IAPV4Product>) products(false).value;
		assertEquals(2, products.size());
		IAPV4.IAPV4Product gems = products.stream().filter(p -> p.getMarketPid().equals("gem_100")).findFirst().get();
		assertEquals(1.2, gems.getPrice(), 0.0001);
		assertEquals("USD", gems.getCurrency());
		@SuppressWarnings("unchecked") List<IAPV4.IAPV4Product> subscriptions = (List<IAPV4.IAPV4Product>) products(true).value;
		assertEquals("vip_month", subscriptions.get(0).getMarketPid());
	}

	@Test
	public void purchaseIsUnpaidUnlessSetThenVerifiedReceivedAndFinished() throws Exception {
		connect();
		products(false);
		Answer unpaid = purchase("gem_100");
		assertEquals(ResultAPI.Code.IAPV4CancelPayment, unpaid.result.getCode());
		assertNull(unpaid.value);

		BillingClient.setPurchase("gem_100", Purchase.PurchaseState.PURCHASED);
		Answer paid = purchase("gem_100");
		assertTrue(paid.result.toString(), paid.result.isSuccess());
		IAPV4.IAPV4Receipt receipt = (IAPV4.IAPV4Receipt) paid.value;
		assertEquals("gem_100", receipt.getProduct().getMarketPid());
		JSONObject bypass = new JSONObject(new String(android.util.Base64.decode(receipt.getBypassInfo(), 0)));
		assertEquals(receipt.getHiveiapReceipt(), bypass.getString("hiveiap_receipt"));
		await(() -> accepted(false).size() == 1);
		assertEquals(receipt.getUniqueId(), accepted(false).get(0).getString("unique_id"));

		assertTrue(finish("gem_100").result.isSuccess());
		await(() -> accepted(true).size() == 1);
		Answer again = finish("gem_100");
		assertEquals(ResultAPI.Companion.getNOT_OWNED(), again.result.getErrorCode());
	}

	/** Offers only market [marketId] with [pid], connects it and reads its products. */
	private void sellOnly(int marketId, String pid, int receiptLevel) throws Exception {
		IapRoutes.MARKETS.clear();
		IapRoutes.offer(marketId, List.of(pid), List.of(), receiptLevel);
		assertEquals(List.of(IAPV4.IAPV4Type.findValue(marketId)), connect().value);
		assertEquals(pid, ((List<IAPV4.IAPV4Product>) products(false).value).get(0).getMarketPid());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void oneStoreSellsThroughItsClientAndTheServerChecksItsSignature() throws Exception {
		PurchaseClient.addProduct("one_gem", "inapp", 1_500_000_000, "KRW", "gems");
		sellOnly(4, "one_gem", 6);
		assertEquals(ResultAPI.Code.IAPV4CancelPayment, purchase("one_gem").result.getCode());
		PurchaseClient.setPurchase("one_gem");
		Answer paid = purchase("one_gem");
		assertTrue(paid.result.toString(), paid.result.isSuccess());
		await(() -> accepted(false).size() == 1);
		assertEquals(((IAPV4.IAPV4Receipt) paid.value).getUniqueId(), accepted(false).get(0).getString("unique_id"));
		assertTrue(finish("one_gem").result.isSuccess());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void galaxyStoreSellsThroughItsHelperAndTheServerAsksTheStoreForTheReceipt() throws Exception {
		IapHelper.addProduct("galaxy_gem", "item", 1.5, "USD", "gems");
		sellOnly(6, "galaxy_gem", 6);
		assertEquals(ResultAPI.Code.IAPV4CancelPayment, purchase("galaxy_gem").result.getCode());
		IapHelper.setPurchase("galaxy_gem");
		Answer paid = purchase("galaxy_gem");
		assertTrue(paid.result.toString(), paid.result.isSuccess());
		await(() -> accepted(false).size() == 1);
		assertEquals("order-7", ((IAPV4.IAPV4Receipt) paid.value).getAdditionalInfo());
		assertTrue(finish("galaxy_gem").result.isSuccess());
	}

	/** A purchase on Amazon, with App Tester answering the SDK as the device runs it. */
	private Answer purchaseOnAmazon(String marketPid) throws Exception {
		Answer answer = new Answer();
		IAPV4.INSTANCE.purchase(marketPid, "order-6", (result, receipt) -> {
			answer.value = receipt;
			answer.result = result;
		});
		awaitAppTester(() -> answer.result != null);
		return answer;
	}

	private static void awaitAppTester(BooleanSupplier done) throws Exception {
		await(() -> {
			try {
				AppTester.answer();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return done.getAsBoolean();
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void amazonSellsThroughItsSdkAndTheServerAsksAmazonForTheReceipt() throws Exception {
		AppTester.install();
		AppTester.addProduct("amazon_gem", "CONSUMABLE", "1.99", "USD", "gems");
		IapRoutes.MARKETS.clear();
		IapRoutes.offer(5, List.of("amazon_gem"), List.of(), 2);
		Answer connected = new Answer();
		IAPV4.INSTANCE.marketConnect((result, list) -> {
			connected.value = list;
			connected.result = result;
		});
		awaitAppTester(() -> connected.result != null);
		assertEquals(List.of(IAPV4.IAPV4Type.AMAZON_APPSTORE), connected.value);
		assertEquals(1.99, ((List<IAPV4.IAPV4Product>) products(false).value).get(0).getPrice(), 0.0001);

		assertEquals(ResultAPI.Code.IAPV4CancelPayment, purchaseOnAmazon("amazon_gem").result.getCode());
		AppTester.setPurchase("amazon_gem");
		Answer paid = purchaseOnAmazon("amazon_gem");
		assertTrue(paid.result.toString(), paid.result.isSuccess());
		await(() -> accepted(false).size() == 1);
		Answer finished = new Answer();
		IAPV4.INSTANCE.transactionFinish("amazon_gem", (result, pid) -> finished.result = result);
		awaitAppTester(() -> finished.result != null && accepted(true).size() == 1);
		assertTrue(finished.result.isSuccess());
	}

	/** A purchase on AppGallery: its payment screen answers the game's activity, which hands the answer on. */
	private Answer purchaseOnPaymentScreen(String marketPid) throws Exception {
		Answer answer = new Answer();
		IAPV4.INSTANCE.purchase(marketPid, "order-8", (result, receipt) -> {
			answer.value = receipt;
			answer.result = result;
		});
		ShadowActivity game = Shadows.shadowOf(activity);
		ShadowActivity.IntentForResult[] screen = new ShadowActivity.IntentForResult[1];
		await(() -> (screen[0] = game.getNextStartedActivityForResult()) != null);
		game.receiveResult(screen[0].intent, Activity.RESULT_OK, IapClient.answer(screen[0].intent));
		await(() -> answer.result != null);
		return answer;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void appGallerySellsThroughItsPaymentScreenAndTheServerChecksItsSignature() throws Exception {
		IapClient.addProduct("hw_gem", IapClient.PriceType.IN_APP_CONSUMABLE, 6_000_000, "CNY", "gems");
		sellOnly(7, "hw_gem", 4);
		assertEquals(ResultAPI.Code.IAPV4CancelPayment, purchaseOnPaymentScreen("hw_gem").result.getCode());
		IapClient.setPurchase("hw_gem");
		Answer paid = purchaseOnPaymentScreen("hw_gem");
		assertTrue(paid.result.toString(), paid.result.isSuccess());
		await(() -> accepted(false).size() == 1);
		assertEquals("order-8", ((IAPV4.IAPV4Receipt) paid.value).getAdditionalInfo());
		assertTrue(finish("hw_gem").result.isSuccess());
	}

	@Test
	public void refusalsOfTheStoreAndUnknownProducts() throws Exception {
		connect();
		products(false);
		assertEquals(ResultAPI.Code.IAPV4EmptyParamMarketPID, purchase("no_such_item").result.getCode());

		BillingClient.setPurchase("gem_500", Purchase.PurchaseState.PURCHASED);
		purchase("gem_500");
		Answer owned = purchase("gem_500");
		assertEquals(ResultAPI.Companion.getNEED_RESTORE(), owned.result.getErrorCode());
	}

	@Test
	public void restoresOwnedPurchasesAndLeavesPendingOnes() throws Exception {
		connect();
		BillingClient.setPurchase("gem_500", Purchase.PurchaseState.PENDING);
		products(false);
		Answer pending = purchase("gem_500");
		assertEquals(ResultAPI.Companion.getITEM_PENDING(), pending.result.getErrorCode());

		Answer nothing = new Answer();
		IAPV4.INSTANCE.restore((result, list) -> {
			nothing.value = list;
			nothing.result = result;
		});
		await(() -> nothing.result != null);
		assertEquals(ResultAPI.Companion.getRESTORE_NOT_OWNED(), nothing.result.getErrorCode());

		BillingClient.setPurchase("gem_100", Purchase.PurchaseState.PURCHASED);
		purchase("gem_100");
		Answer restored = new Answer();
		IAPV4.INSTANCE.restore((result, list) -> {
			restored.value = list;
			restored.result = result;
		});
		await(() -> restored.result != null);
		@SuppressWarnings("unchecked") List<IAPV4.IAPV4Receipt> receipts = (List<IAPV4.IAPV4Receipt>) restored.value;
		assertEquals(1, receipts.size());
		assertEquals("gem_100", receipts.get(0).getProduct().getMarketPid());
	}

	@Test
	public void repaymentChargesTheRefundedProductAndStartsTheGame() throws Exception {
		IapRoutes.refund("1001", 2, "gem_100");
		BillingClient.setPurchase("gem_100", Purchase.PurchaseState.PURCHASED);
		boolean[] started = new boolean[1];
		new Repayment(activity, HiveLifecycle.INSTANCE.getAccount()).show(() -> {
			started[0] = true;
			return null;
		});
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		Button item = find(dialog.getWindow().getDecorView(), "100 gems");
		assertNotNull(item);
		item.performClick();
		await(() -> find(dialog.getWindow().getDecorView(), "Complete") != null);
		assertTrue(IapRoutes.REFUNDS.get("1001").isEmpty());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> started[0]);
	}

	@Test
	public void lebiBalanceChargeAndPurchase() throws Exception {
		IapRoutes.MARKETS.clear();
		IapRoutes.offer(3, List.of("lebi_gem_100"), List.of(), 1);
		assertEquals(List.of(IAPV4.IAPV4Type.HIVE_LEBI), connect().value);
		products(false);
		Answer balance = new Answer();
		IAPV4.INSTANCE.getBalanceInfo((result, lebi) -> {
			balance.number = lebi;
			balance.result = result;
		});
		await(() -> balance.result != null);
		assertEquals(0, balance.number);

		IapRoutes.charge("2002", 25);
		Answer paid = purchase("lebi_gem_100");
		assertTrue(paid.result.toString(), paid.result.isSuccess());
		await(() -> accepted(false).size() == 1);
		assertEquals(15, (int) IapRoutes.LEBI.get("2002"));
		assertTrue(finish("lebi_gem_100").result.isSuccess());
		assertEquals(ResultAPI.Code.IAPV4LebiFinishFail, finish("lebi_gem_100").result.getCode());
	}

	@Test
	public void weChatPayAnswerEndsTheLebiChargeWithTheNewBalance() throws Exception {
		IapRoutes.MARKETS.clear();
		IapRoutes.offer(3, List.of("lebi_gem_100"), List.of(), 1);
		connect();
		Answer charged = new Answer();
		IAPV4.INSTANCE.showCharge((result, lebi) -> {
			charged.number = lebi;
			charged.result = result;
		});
		Intent[] screen = new Intent[1];
		await(() -> (screen[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
		Robolectric.buildActivity(HiveUiActivity.class, screen[0]).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The player pays with WeChat on the charge page; WeChat answers the game.
		IapRoutes.charge("2002", 30);
		Robolectric.buildActivity(WXPayEntryActivity.class).setup();
		await(() -> charged.result != null);
		assertEquals(30, charged.number);
	}

	@Test
	public void marketSelectionKeepsTheChosenMarket() throws Exception {
		IapRoutes.offer(3, List.of("lebi_gem_100"), List.of(), 1);
		Answer connected = connect();
		assertEquals(2, ((List<?>) connected.value).size());
		Answer selected = new Answer();
		IAPV4.INSTANCE.showMarketSelection((result, list) -> {
			selected.value = list;
			selected.result = result;
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView page = (WebView) find(dialog.getWindow().getDecorView(), WebView.class);
		page.getWebViewClient().shouldOverrideUrlLoading(page, "c2s://marketSelectResult?result=lebi");
		await(() -> selected.result != null);
		assertEquals(List.of(IAPV4.IAPV4Type.HIVE_LEBI), selected.value);
		assertEquals(IAPV4.IAPV4Type.HIVE_LEBI, IAPV4.INSTANCE.getSelectedMarket());
		assertEquals("3", Property.Companion.getINSTANCE().getValue("iapv4.selected_market"));
	}

	public static Button find(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().contains(text)) return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	static View find(View view, Class<?> type) {
		if (type.isInstance(view)) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}
}
