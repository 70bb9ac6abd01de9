/*
 * Marks billing as ready by setting purchaseState to 1 once setup succeeds; a failed setup leaves
 * it unchanged.
 */
package com.rentevo.monster.global;

import com.rentevo.monster.global.BillingResult;
import com.rentevo.monster.global.SetupListener;

class SetupFinishedListener implements SetupListener {

  @Override
  public void onSetupFinished(BillingResult result) {
    if (result.isSuccess() == true) {
      InAppActivity.purchaseState = 1;
    }
  }
  
}
