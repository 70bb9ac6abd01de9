/*
 * Forwards a product-details result to the native bridge on the GL thread. The inventory is passed
 * on only when billing is ready and the query succeeded; otherwise null is sent, the same value
 * PurchaseBridge sends when billing is unavailable.
 */
package com.rentevo.monster.global;

import com.rentevo.bridge.BridgeMain;
import com.rentevo.monster.global.BillingResult;
import com.rentevo.monster.global.Inventory;
import com.rentevo.monster.global.InventoryListener;
import com.rentevo.push.GameActivity;

class ProductInfoListener implements InventoryListener {
  
  @Override
  public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
    final GameActivity mContext = GameActivity.mContext;
    final Inventory validInventory =
        InAppActivity.purchaseState != 1 || result.isFailure() ? null : inv;
    
    mContext.mGLSurfaceView.queueEvent
                (new Runnable(){
                  @Override
                  public void run() {
                    BridgeMain.onGetProductInfo(validInventory);
                  }
                });
    
  }
}
