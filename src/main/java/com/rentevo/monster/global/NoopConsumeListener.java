/*
 * A consume callback that ignores the outcome: its failure branch is empty, so neither success nor
 * failure has any effect.
 */
package com.rentevo.monster.global;

import com.rentevo.monster.global.BillingResult;
import com.rentevo.monster.global.ConsumeListener;
import com.rentevo.monster.global.Purchase;

class NoopConsumeListener implements ConsumeListener {
  @Override
  public void onConsumeFinished(Purchase purchase, BillingResult result) {
    if (!result.isSuccess()) {
    }
  }
}
