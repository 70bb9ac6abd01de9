/*
 * Polls every 10 ms until the GL thread publishes the pending purchase, then acts on its
 * verification result. Only a result of 1 consumes the purchase and finishes the host activity
 * with success. Every result is reported to the renderer together with the pending count and the
 * order id.
 */
package com.rentevo.monster.global;

import android.os.Handler;
import android.os.Message;

import com.rentevo.push.GameActivity;

class PollHandler extends Handler {
  public void handleMessage(Message message) {
    GameActivity mContext = GameActivity.mContext;
    if (InAppActivity.purchaseState == 1) {
      // Keep polling until the GL thread has verified the pending purchase.
      if (PurchaseBridge.pendingPurchase == null) {
        PurchaseBridge.pollHandler.sendEmptyMessageDelayed(0, 10);
      } else {
        if (PurchaseBridge.verifyResult == 1) {
          InAppActivity.billingHelper.consume(
              PurchaseBridge.pendingPurchase,
              PurchaseBridge.consumeCallback);
          if (PurchaseBridge.resultCallback != null) {
            PurchaseBridge.resultCallback.finishWithResult(-1, 1073741824
                | 536870912, 0);
          }
        }
        mContext.mGLRenderer.onPurchaseCheckResult(
            PurchaseBridge.verifyResult, PurchaseBridge.pendingCount,
            PurchaseBridge.orderId);
      }
    }
  }
}
