/*
 * Static entry points that connect the game to the billing helper and hold the state shared by the
 * purchase listeners. initBilling must run first: it stores the game activity, then creates and
 * starts the helper, whose setup callback enables billing. Queries run on the UI thread and only
 * once billing is ready. InventoryCheckListener, the GL thread and PollHandler exchange results
 * through pendingPurchase, verifyResult, pendingCount and orderId.
 */
package com.rentevo.monster.global;

import android.app.Activity;
import android.os.Handler;

import com.rentevo.bridge.BridgeMain;
import com.rentevo.monster.global.BillingHelper;
import com.rentevo.monster.global.ConsumeListener;
import com.rentevo.monster.global.InventoryListener;
import com.rentevo.monster.global.Purchase;

import java.util.List;

public class PurchaseBridge {
  /**
   * The purchase activity to finish when a check completes. It is null while no purchase screen is
   * registered.
   */
  static InAppActivity resultCallback = null;
  static Activity gameActivity;

  public static InventoryListener inventoryHandler = new InventoryCheckListener();

  static Handler pollHandler = new PollHandler();

  static Purchase pendingPurchase;

  static long verifyResult;

  static int pendingCount;

  static long orderId;

  public static ConsumeListener consumeCallback = new NoopConsumeListener();

  public static InventoryListener productInfoListener = new ProductInfoListener();

  public static void queryInventory() {
    if (InAppActivity.purchaseState == 1) {
      // The helper query is posted to the UI thread, so callers may invoke this from another
      // thread.
      gameActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          InAppActivity.billingHelper.queryInventory(inventoryHandler);
        }
      });
    }
  }

  public static void initBilling(Activity activity) {
    gameActivity = activity;
    InAppActivity.billingHelper = new BillingHelper(activity);
    InAppActivity.billingHelper.enableDebugLogging(false);

    InAppActivity.billingHelper
        .startSetup(new SetupFinishedListener());
  }

  static void setHostActivity(InAppActivity activity) {
    resultCallback = activity;
  }

  public static void queryProducts(final List list) {
    if (InAppActivity.purchaseState == 1) {
      gameActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          InAppActivity.billingHelper.queryProductDetails(true, list,
              productInfoListener);

        }
      });
    } else {
      // Without billing, the native side still receives a null product answer on the GL thread.
      MonsterWarlordActivity.mContext.mGLSurfaceView
          .queueEvent(new Runnable() {

            @Override
            public void run() {
              BridgeMain.onGetProductInfo(null);
            }
          });
    }
  }

  public static boolean isBillingReady() {
    if (InAppActivity.purchaseState == 1) {
      if(InAppActivity.billingHelper != null)
        return InAppActivity.billingHelper.isReady();
    }
    return false;
  }
}
