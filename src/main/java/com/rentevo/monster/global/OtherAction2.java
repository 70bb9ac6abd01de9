/*
 * Runs one in-app purchase and reports the outcome through the activity result. onCreate reads the
 * product index, product id and payload from the launching intent, resets the shared purchase
 * fields in MonsterWarlordActivity and, only in purchase mode 1, asks the static IabHelper for
 * owned items. The inventory callback either hands pending purchases to PurchaseManager or starts
 * a new purchase flow. The flow's outcome arrives through onActivityResult and the purchase
 * listener. Failures finish the activity with result code 1 and an error code in the "iap_err"
 * extra.
 */
package com.rentevo.monster.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.rentevo.monster.global.billing.ConsumeFinishedListener;
import com.rentevo.monster.global.billing.IabHelper;
import com.rentevo.monster.global.billing.IabResult;
import com.rentevo.monster.global.billing.Inventory;
import com.rentevo.monster.global.billing.Purchase;
import com.rentevo.monster.global.billing.PurchaseFinishedListener;
import com.rentevo.monster.global.billing.QueryInventoryFinishedListener;

public class OtherAction2 extends Activity {
    /**
     * Shared by every instance and must be non-null before onCreate runs in purchase mode 1 and
     * before onActivityResult is called.
     */
    static IabHelper iapHelper;
    
    /**
     * Kept static so the inventory callback can launch the purchase flow on the activity that
     * started the query.
     */
    static Activity currentActivity;
    
    static String ndkPrefix = "_ndk_";

    int counter;
    int state;
    String productId;
    String payload;
    
    /**
     * In mode 0 onCreate only resets state and starts no query, so the activity waits until back
     * is pressed.
     */
    static int purchaseMode = 0;
    static public int getPurchaseMode() { return purchaseMode; }

    static int index;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        //Purchase method
        {
            Intent intent = this.getIntent();
            int i = intent.getIntExtra("idx", -1);
            productId = intent.getStringExtra("pid");
            // A missing payload extra falls back to -1, which gives the string "-1".
            payload = Long.toString( intent.getLongExtra("payload", -1) );
            state = 0;
            counter = 0;

            currentActivity = OtherAction2.this;
            // A missing index defaults to -1, so the activity closes at once with result code 1
            // and error -1.
            if(i <= -1) finishWithResult(1, -1, 0);
            else {
                index = i;
                MonsterWarlordActivity.purchaseResult = null;
                MonsterWarlordActivity.purchaseInfo = null;
                MonsterWarlordActivity.purchaseState = 1;
                // The registration is cleared first, so only mode 1 registers this activity again.
                PurchaseManager.setActivity(null);

                if(purchaseMode == 1) {
                    PurchaseManager.setActivity(this);

                    iapHelper.queryInventoryAsync(inventoryListener);
                }
            }
        }
    }
    
    public void finishWithResult(int resultCode, int errorCode, int innerErrorCode) {
    	Intent data = new Intent();
    	data.putExtra("iap_err", errorCode);
    	data.putExtra("iap_sub_err", innerErrorCode);
    	setResult(resultCode, data);
    	finish();
    	
    	return;
	}

	@Override
	public void onBackPressed() {
		finishWithResult(1, -1, 0);
	}
 
    // Listener that's called when we finish querying the items we own
    QueryInventoryFinishedListener inventoryListener = new QueryInventoryFinishedListener() {
    	@Override
    	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            
    		// A failed query returns without finishing, which leaves the activity open.
    		if (result.isFailure()) {
    			return;
    		}
    		
    		// Any owned purchase is routed to PurchaseManager's listener instead of buying again.
    		if(inventory.getAllPurchases().size() > 0) {//Pending
                PurchaseManager.pendingInventoryListener.onQueryInventoryFinished(result, inventory);
    		} else {	//No pending
    			// The flow uses request code 10001, and its result comes back through
    			// onActivityResult into iapHelper.
    			OtherAction2.iapHelper.launchPurchaseFlow(currentActivity, productId, 10001, purchaseListener, payload);
    		}
    	}
    };
    
    // Callback for when a purchase is finished
    PurchaseFinishedListener purchaseListener = new PurchaseFinishedListener() {
    	@Override
    	public void onPurchaseFinished(IabResult result, Purchase purchase) {

    		if (result.isFailure()) {
    			showError("Error purchasing: " + result);
    			// Error -9998 marks a failed purchase flow, as opposed to the -1 used for
    			// cancellation and consumption failure.
    			finishWithResult(1, -9998, 0);
    	        return;
            }
    		else {
  	          PurchaseManager.handlePurchaseSuccess();
            }
    	}
    };
    
    // Called when consumption is complete
    ConsumeFinishedListener consumeListener = new ConsumeFinishedListener() {
    	@Override
    	public void onConsumeFinished(Purchase purchase, IabResult result) {
    		
    		if (result.isSuccess()) {
    	         // The success error code is (1 << 30) | (1 << 29) = 1073741824 + 536870912 =
    	         // 1610612736.
    	         finishWithResult(RESULT_OK, (1 << 30) | (1 << 29), 0);
    		} else {
    			showError("Error while consuming: " + result);
    	        finishWithResult(1, -1, 0);
    		}
    	}
    };
    
    @Override
    protected void onActivityResult( int  requestCode,  int  resultCode, Intent data) 
    {
        // iapHelper gets the first claim on every result, and only results it does not handle
        // reach the base class.
        if (!iapHelper.handleActivityResult(requestCode, resultCode, data)) {            
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    void showMessage(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }
        
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the registration that onCreate made in purchase mode 1.
        PurchaseManager.setActivity(null);
    }

    void showError(String error) {
    	showMessage("Error: " + error);
    }
}
