/*
 * Handles the inventory query that follows a purchase, but only when billing is ready. A failed
 * query finishes the host activity with failure. An empty inventory finishes it with failure and
 * reports zeros to the renderer. Otherwise the first purchase is checked. If it carries a
 * developer payload, the purchase is sent to the GL thread for verification and PollHandler waits
 * for the outcome. A purchase without a payload is consumed and the host ends with failure.
 */
package com.rentevo.monster.global;

import com.rentevo.monster.global.BillingResult;
import com.rentevo.monster.global.Inventory;
import com.rentevo.monster.global.InventoryListener;
import com.rentevo.monster.global.Purchase;
import com.rentevo.push.GameActivity;

import java.util.List;

class InventoryCheckListener implements InventoryListener {
  @Override
  public void onQueryInventoryFinished(BillingResult result, final Inventory inventory) {
    final GameActivity mContext = GameActivity.mContext;
    if (InAppActivity.purchaseState == 1) {
      if (result.isFailure()) {
        mContext.mGLRenderer.onSetTouchState(0);
        if (PurchaseBridge.resultCallback != null) {
          PurchaseBridge.resultCallback.finishWithResult(1, -1, 0);
        }
      } else {
        List curPurchases = inventory.getPurchases();
        if (curPurchases.size() > 0) {
          // Cleared before the GL work is queued, so PollHandler keeps polling until the GL thread
          // sets it again.
          PurchaseBridge.pendingPurchase = null;

          PurchaseBridge.pendingCount = curPurchases.size();
          final Purchase curPurchase = (Purchase)curPurchases.get(0);
          String orderIdStr = ((Purchase)curPurchases.get(0)).getDeveloperPayload();
          // The payload must be non-null and non-empty before parseLong runs, because it is read
          // as the order id.
          if ((orderIdStr != null) && (orderIdStr != "")
              && (!orderIdStr.equals(""))) {
            PurchaseBridge.orderId = Long
                .parseLong(((Purchase)curPurchases.get(0)).getDeveloperPayload());
            // The verifier receives this prefix followed by the purchase's original JSON, plus the
            // signature bytes and the order id.
            final String purchaseDataS = "[v3]!|!"
                + ((Purchase)curPurchases.get(0)).getOriginalJson();
            mContext.mGLSurfaceView.queueEvent(new Runnable() {
              @Override
              public void run() {
                PurchaseBridge.verifyResult = mContext.mGLRenderer
                    .onVerify(purchaseDataS.getBytes(),
                        curPurchase.getSignature().getBytes(),
                        PurchaseBridge.orderId);
                // Set after verifyResult, so once PollHandler sees a non-null purchase, the
                // verification result is already stored.
                PurchaseBridge.pendingPurchase = curPurchase;
              }
            });
            // Starts the 10 ms polling loop in PollHandler.
            PurchaseBridge.pollHandler.sendEmptyMessageDelayed(0, 10);
          } else {
            InAppActivity.billingHelper.consume((Purchase)curPurchases
                .get(0), PurchaseBridge.consumeCallback);
            mContext.mGLRenderer.onSetTouchState(0);
            if (PurchaseBridge.resultCallback != null) {
              PurchaseBridge.resultCallback.finishWithResult(1, -1, 0);
            }
          }
        } else {
          if (PurchaseBridge.resultCallback != null) {
            PurchaseBridge.resultCallback.finishWithResult(1, -1, 0);
          }
          mContext.mGLRenderer.onPurchaseCheckResult(0, 0, 0);
        }
      }
    }
  }
}
