package com.rentevo.monster.global;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import GLRenderer.EngineStandIn;
import GLRenderer.GLRenderer;

import com.android.vending.billing.IInAppBillingService;
import com.rentevo.bridge.BridgeMain;
import com.rentevo.push.GameActivity;
import com.rentevo.server.PurchaseServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Test
	public void buyingAsksTheStoreAndOnlyAPurchaseTheStoreMadeIsVerifiedAndConsumed() throws Exception {
		GameActivity game = AppStart.start();
		String pkg = game.getPackageName();
		EngineStandIn.calls.clear();

		// prices: the store sells what a test put in it
		IInAppBillingService.addProduct("gem_10", "$0.99");
		BridgeMain.GetLocalizedPrice(new String[] { "gem_10", "gem_50" });
		assertTrue(AppStart.until(() -> EngineStandIn.calls.contains("BridgeMain.SetLocalizedPrice([$0.99])")));

		// nothing paid: the store's buy answer is "canceled", and the engine hears that at its return
		InAppActivity screen = buy(game, "gem_10", 1001);
		assertTrue(screen.isFinishing());
		assertEquals(1, shadowOf(screen).getResultCode());
		assertEquals(-9998, shadowOf(screen).getResultIntent().getIntExtra("iap_err", 0));
		returnTo(game, screen);
		assertTrue(AppStart.until(() -> EngineStandIn.calls.contains("onNdkActivityResult(2, -9998, 0)")));

		// a purchase that the store made is verified by the engine, consumed, and reported
		IInAppBillingService.addPurchase(pkg, "gem_10", "1002");
		screen = buy(game, "gem_10", 1002);
		assertTrue(polled(() -> EngineStandIn.calls.contains("onNdkPurchaseCheckResult(1, 1, 1002)")));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(0x60000000, shadowOf(screen).getResultIntent().getIntExtra("iap_err", 0));
		assertEquals(0, owned(game).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());

		// the engine registers the purchase with the purchase server, from its GL thread
		int[] registered = { Integer.MIN_VALUE };
		game.mGLSurfaceView.queueEvent(() -> registered[0] = GLRenderer.GvBuyItemReg("gem_10", "order-1002", "0.99", 12, false));
		assertTrue(AppStart.until(() -> registered[0] != Integer.MIN_VALUE));
		assertEquals(0, registered[0]);
		JSONObject purchase = PurchaseServer.registered.get(PurchaseServer.registered.size() - 1);
		assertEquals("order-1002 0.99 12", purchase.getString("pay_code") + " " + purchase.getString("price") + " " + purchase.getInt("lv_stage"));

		// purchase data changed after the store signed it does not verify: not consumed, the engine gets 0
		IInAppBillingService.addPurchase(pkg, "gem_10", "1003");
		Bundle owned = owned(game);
		Inventory forged = new Inventory();
		forged.purchases.add(new Purchase(owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0).replace("gem_10", "gem_50"),
				owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(0)));
		PurchaseBridge.inventoryHandler.onQueryInventoryFinished(new BillingResult(0, "OK"), forged);
		assertTrue(polled(() -> EngineStandIn.calls.contains("onNdkPurchaseCheckResult(0, 1, 1003)")));
		assertEquals(1, owned(game).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
	}

	/** The purchase check polls its result every 10 ms: the main looper's clock goes on while it waits. */
	static boolean polled(BooleanSupplier done) throws InterruptedException {
		return AppStart.until(() -> {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			return done.getAsBoolean();
		});
	}

	/** What the engine does to buy, and the system's part: the purchase screen opens. */
	static InAppActivity buy(GameActivity game, String sku, long transactionId) {
		BridgeMain.InAppPurchaseButton(0, sku.getBytes(), "".getBytes(), "".getBytes(), transactionId);
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		new Instrumentation().callActivityOnPause(game);
		return Robolectric.buildActivity(InAppActivity.class, started.intent).setup().get();
	}

	/** The system's part when the purchase screen has finished: its result, then the game again. */
	static void returnTo(GameActivity game, InAppActivity screen) {
		shadowOf(game).receiveResult(new Intent(game, InAppActivity.class), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		new Instrumentation().callActivityOnResume(game);
		game.onWindowFocusChanged(true);
	}

	static Bundle owned(GameActivity game) {
		return IInAppBillingService.connect(game).getPurchases(3, game.getPackageName(), "inapp", null);
	}
}
