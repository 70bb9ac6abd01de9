/*
 * Connects a purchase module to the Amazon in-app purchasing service and carries each purchase
 * through a local database until it is reported to the app. Store callbacks on the listener write
 * one pending row per purchase response, restored receipt or empty restore. Each row is keyed by a
 * hash and tagged with a state code: 2 for a new purchase, 5 for an already-owned or restored
 * item, 3 for a failed or invalid request. processPurchasedData drains those rows on a background
 * thread. With autoVerify it posts each row to a verification server and moves accepted rows to a
 * sent table; otherwise it reports rows directly. iapBuyFinish, called after the app handles a
 * success callback, removes the finished row and then either keeps draining or flushes queued log
 * payloads through sendLog.
 */
package com.daldavel.module.inapp.amazon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.manager.ModuleManager;

import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in static fields, so a new instance shares the buy request, flags, threads and
 * dialog of any earlier one.
 */
public class AmazonBilling extends DefaultBilling {
	
	/**
	 * Copied into VERSION by the constructor and sent as "libver" in every payload.
	 */
	public static final String Ver 	= "2.17.2";
	/**
	 * The one worker that drains pending rows. processPurchasedData drops a call while this thread
	 * is alive instead of queuing it, so rows added during a run wait for a later call.
	 */
	public static Thread sendThread;
	/**
	 * Worker for sendLog, guarded the same way: a call made while it runs is ignored.
	 */
	public static Thread logThread;
	/**
	 * Product list from the last successful product query, in pids order. It stays null until a
	 * query returns at least one product, and getItemPrice searches it.
	 */
	public InAppCallback.ItemList[] copyItemList = null;
	/**
	 * Shared spinner. It is created on the UI thread and both shown and dismissed from the worker
	 * thread.
	 */
	public static ProgressDialog progressDialog;
	
	/**
	 * Set by iapRestoreItem. While it is true, further restore requests are ignored. The restore
	 * callback clears it, and so does resume when it processes a pending callback.
	 */
	public static boolean useRestoring = false;
	/**
	 * SKUs passed to iapInitialize. The product list is sized to this array, and a null array
	 * makes onProductDataResponse return at once.
	 */
	public static String[] pids;
	/**
	 * With pid, uid and additionalInfo, these hold the most recent buy request. onPurchaseResponse
	 * reads them back because the store response does not carry them; uid is also overwritten by
	 * iapRestoreItem.
	 */
	public static int quantity;
	public static String pid = "";
	public static String uid = "";
	public static String additionalInfo = "";
	/**
	 * True between pause and resume. While it is set, onPurchaseResponse records the result but
	 * defers processing to resume.
	 */
	public static boolean isPause = false;
	/**
	 * Set when a purchase response has been stored. processPurchasedData clears it when its thread
	 * ends; resume uses it to run a deferred pass.
	 */
	public static boolean isCBSuccess = false;
	
	/**
	 * Receives every store callback. Each constructor call replaces it, and iapInitialize
	 * registers the current one.
	 */
	public static AmazonInAppListener amazoninappListener;
	
	/**
	 * The listener is created here so iapInitialize can register it before any store request is
	 * made.
	 */
	public AmazonBilling(Activity activity){
		super(activity);
		VERSION = Ver;
		amazoninappListener = new AmazonInAppListener();
	}
	
	/**
	 * Registers the listener before requesting product data, because the response is delivered
	 * only to a registered listener. The product list arrives later through onProductDataResponse.
	 * The method returns 1 whether or not pids is null.
	 */
	@Override
	public int iapInitialize(String[] pids, String appid,boolean autoverify, long callBackRef) {
		LogI("initialize");
		this.appid = appid;
		autoVerify = autoverify;
		CallBackRef = callBackRef;
        
		PurchasingService.registerListener(activity, amazoninappListener);
        
		LogI("IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);

		AmazonBilling.pids = pids;
		if (AmazonBilling.pids != null) {
			// The set removes duplicate SKUs from the request, but the product list still keeps
			// one entry per array slot.
			HashSet<String> set = new HashSet<String>();
			for (int i=0; i<AmazonBilling.pids.length; i++) {
				set.add(AmazonBilling.pids[i]);
			}
			PurchasingService.getProductData(set);
			return 1;
		}
		
		return 1;
	}
	
	/**
	 * Clears only the callback reference and app id. Database rows, threads and the listener
	 * registration are left as they are.
	 */
	@Override
	public void iapUninitialize() {
		LogI("uninitialize");
		
		CallBackRef = 0;
		appid = "";
	}
	
	
	/**
	 * Starts a purchase unless an earlier one is still unfinished. In that case the new request is
	 * not sent; the user sees the progress dialog and the old rows are processed instead.
	 */
	@Override
	public void iapBuyItem(final String pid, final int quantity, final String uid, final String additionalInfo) {
		LogI("BuyItem");
		
		boolean isPreviousBuyResume = false;
		
		BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
		String purchasedData[][] = billingDatabase.getPurchaseData();
		billingDatabase.close();
		
		// Any pending row counts, whatever its state.
		if(purchasedData != null && purchasedData.length > 0) isPreviousBuyResume = true;
		
		if(isPreviousBuyResume) {
			LogI("Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable() {
				
				@Override
				public void run() {
					processPurchasedData();
				}
			});
           
             
		} else {
			// Saved before purchase() because onPurchaseResponse reads these values back when the
			// result arrives.
			AmazonBilling.pid = pid;
			AmazonBilling.quantity = quantity;
			AmazonBilling.uid = uid;
			AmazonBilling.additionalInfo = additionalInfo;
			
			PurchasingService.purchase(pid);
		}
	}
	
	/**
	 * Acknowledges the last success callback. It removes the row that callback came from, then
	 * either continues draining when more rows remain or flushes the log queue when that was the
	 * last one. If there are no rows, it does nothing.
	 */
	@Override
	public void iapBuyFinish() {
		LogI("BuyFinish, Receive CB");
		BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
		
		try {
			if(autoVerify) {
				String sendedData[][] = billingDatabase.getSendedData();
				if(sendedData != null && sendedData.length > 0) {
					
					// Sent rows only hold states 2 and 5. The sent-table pass deletes state-5 rows
					// as it reports them and stops at the first state-2 row, so the first
					// remaining row is the one just reported.
					billingDatabase.deleteSendedData(sendedData[0][0]);
					
					billingDatabase.close();
					
					if(sendedData.length > 1) {
						processPurchasedData();
					} else {
						sendLog();
					}
				}
			} else {
				String purchasedData[][] = billingDatabase.getPurchaseData();
				
				if(purchasedData != null && purchasedData.length > 0) {
					// The log payload for the first pending row is queued before the row is
					// deleted, so the purchase is still logged after its row is gone.
					String strPostData = strPostDataBuilder(2, purchasedData[0][1], purchasedData[0][2], purchasedData[0][3], purchasedData[0][6], purchasedData[0][10], purchasedData[0][9], purchasedData[0][11]);
					String hashData = makeHash(strPostData);
					billingDatabase.updateLogData(hashData, strPostData);
					
					billingDatabase.deletePurchase(purchasedData[0][0]);
					
					billingDatabase.close();
					
					if(purchasedData.length > 1) {
						processPurchasedData();
					} else {
						sendLog();
					}
				}
			}
		} finally {
			// Runs even after the earlier close in either branch, so the database is closed on
			// every path, including an exception.
			billingDatabase.close();
			
		}
		
	}
	
	/**
	 * Asks the store for purchase updates for the given uid. Nothing happens without network, and
	 * a restore already in progress blocks a second one. Results come back through
	 * onPurchaseUpdatesResponse.
	 */
	@Override
	public void iapRestoreItem(String uid) {
		LogI("RestoreItem");
		if(!checkNetworkState()) return;
		
		if(useRestoring) {
			LogI("Now being restored...");
			return;
		}
		
		useRestoring = true;
		
		AmazonBilling.uid = uid;
		
		// Passing false asks the store for updates since the previous request rather than the
		// whole history.
		PurchasingService.getPurchaseUpdates(false);
	}
	
	/**
	 * Resumes work left from a previous session. With autoVerify, unfinished work means a sent row
	 * waiting for iapBuyFinish; without it, a pending row. Either case shows the dialog and
	 * reprocesses. Only when neither exists are queued log payloads flushed.
	 */
	@Override
	public void iapStoreStart() {
		LogI("StoreStart");
		
		BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
		boolean isPreviousLog = false;
		
		if(autoVerify) {
			
			String purchasedData[][] = billingDatabase.getSendedData();
			String logData[][] = billingDatabase.getLogData();
			
			billingDatabase.close();
			
			if(purchasedData != null && purchasedData.length > 0) {
				LogI("StoreStart - Found previous progress.");
				showPreviousProgressInfoDialog(activity, new Runnable() {
					
					@Override
					public void run() {
						processPurchasedData();
					}
				});
				// Returning here skips the log flush; it happens later, after iapBuyFinish drains
				// the last row.
				return;
			} else if(logData != null && logData.length > 0) {
				isPreviousLog = true;
			}
		} else {
			String purchasedData[][] = billingDatabase.getPurchaseData();
			String sendedData[][] = billingDatabase.getLogData();
			
			billingDatabase.close();
			
			if(purchasedData != null && purchasedData.length > 0) {
				LogI("StoreStart - Found previous progress.");
				showPreviousProgressInfoDialog(activity, new Runnable() {
					
					@Override
					public void run() {
						processPurchasedData();
					}
				});
				return;
			} else if(sendedData != null && sendedData.length > 0) {
				isPreviousLog = true;
			}
		}
		
		if(isPreviousLog) sendLog();
	}
	
	/**
	 * Only flushes queued log payloads; pending purchase rows are left for the next start or
	 * callback.
	 */
	@Override
	public void iapStoreEnd() {
		LogI("StoreEnd");
		boolean isPreviousLog = false;
		BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
		String sendedData[][] = billingDatabase.getLogData();
		billingDatabase.close();
		
		if(sendedData != null && sendedData.length > 0) isPreviousLog = true;
		
		if(isPreviousLog) sendLog();
	}
	
	
	/**
	 * Only sets the flag; processing of purchase responses that arrive meanwhile is deferred until
	 * resume.
	 */
	@Override
	public void pause() {
		LogI("pause");
		isPause = true;
	}
	
	/**
	 * Refreshes user id and marketplace through onUserDataResponse. If a purchase response was
	 * stored while paused, it runs the deferred processing pass and releases the restore guard.
	 */
	@Override
	public void resume() {
		LogI("resume");
		isPause = false;
		
		PurchasingService.getUserData();
		
		if(isCBSuccess) {
			LogI("resume = onPurchaseStateChange");
			processPurchasedData();
			useRestoring = false;
			isCBSuccess = false;
		}
	}
	
	/**
	 * Store callbacks. Each writes its result into the pending table and, for purchase and restore
	 * responses, starts processPurchasedData. The three fields keep the last user, marketplace and
	 * price seen.
	 */
	public class AmazonInAppListener implements PurchasingListener {
		/**
		 * INVALID_SKU and FAILED purchase responses do not refresh UserID or Marketplace, so those
		 * rows carry whatever the last successful response or onUserDataResponse left here.
		 */
		public String UserID = null; 
		public String Marketplace = null;
		public String ItemPrice = null;

		private AmazonInAppListener() {
		}

		/**
		 * Builds the item list in the order of pids and reports it to the app with code 1. SKUs
		 * the store does not return still get an entry, with empty price, title and description.
		 */
		@Override
		public void onProductDataResponse(ProductDataResponse response) {
			LogI("onProductDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: " + response.getRequestStatus() + ")");
			final ProductDataResponse.RequestStatus status = response.getRequestStatus();


			if(pids == null) return;
			
			
			if (pids == null || pids.length == 0) return;
			
			switch (status) {
			case SUCCESSFUL:
				LogI("onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
				LogI("onProductDataResponse: " + response.getUnavailableSkus().size() + " unavailable skus");
				LogI("onProductDataResponse response.getProductData() : " +response.getProductData());
				LogI("onProductDataResponse response.getUnavailableSkus() : " +response.getUnavailableSkus());
	
				try {
					final Map<String, Product> productData = response.getProductData();
				
		            // If the store returned no products at all, no callback is made and
		            // copyItemList stays as it was.
		            if (!productData.isEmpty()) {
		            	InAppCallback.ItemList[] itemList = new InAppCallback.ItemList[pids.length];
		            	
		            	// Example: pids {"a","b"} with only "a" returned gives a two-entry list
		            	// whose second entry has productID "b" and empty strings.
		            	for (int i=0; i<pids.length; i++) {
		            		if (productData.containsKey(pids[i])) {
		            			itemList[i] = new InAppCallback.ItemList();
		            			itemList[i].productID = productData.get(pids[i]).getSku();
		            			itemList[i].formattedString = productData.get(pids[i]).getPrice();
		            			itemList[i].localizedTitle = productData.get(pids[i]).getTitle();
		            			itemList[i].localizedDescription = productData.get(pids[i]).getDescription();
		            		} else {
		            			itemList[i] = new InAppCallback.ItemList();
		            			itemList[i].productID = pids[i];
		            			itemList[i].formattedString = "";
		            			itemList[i].localizedTitle = "";
		            			itemList[i].localizedDescription = "";
		            		}
		            	}
		            	
		            	// Kept so later purchase rows can record a price through getItemPrice.
		            	copyItemList = itemList;
			            resultPostInApp(1, "", 0, "", "",itemList);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
		            
                break;
			// Failures are only logged; no callback is made and nothing retries the request.
			case FAILED:
			case NOT_SUPPORTED:
				LogI("onProductDataResponse: failed, status code is " + status + ", should retry request");
				break;
			default:
				break;
			}
		}
		
		/**
		 * Records each restored receipt as a state-5 row with quantity "1" and no server reply,
		 * then tells the store it is fulfilled. The finally block runs processPurchasedData on
		 * every path, including the early returns.
		 */
		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
			LogI("onPurchaseUpdatesResponse: requestId (" + response.getRequestId() + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus() + ") userId (" + response.getUserData().getUserId() + ")");
			
			final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
			
			BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
			
			try {
				switch (status) {
					case SUCCESSFUL:
						LogI("onPurchaseUpdatesResponse - onPurchaseUpdatesResponse status : SUCCESSFUL");
						
						UserID = response.getUserData().getUserId();
						Marketplace = response.getUserData().getMarketplace();
						
						if( response.getReceipts() != null && response.getReceipts().size() > 0) {
							for (final Receipt currentReceipt : response.getReceipts()) {
								LogI("onPurchaseUpdatesResponse - currentReceipt = " + currentReceipt.getSku());
								
								// Each restored receipt gets its own order key from a hash of its
								// receipt id.
								String orderID = makeHash(currentReceipt.getReceiptId());
								
								ItemPrice = getItemPrice(currentReceipt.getSku());
								
								billingDatabase.updatePurchase(orderID, UserID, currentReceipt.getReceiptId(), currentReceipt.getSku(), String.valueOf(5), null, response.getRequestId().toString(), "1", uid, "", Marketplace, ItemPrice);
								
								PurchasingService.notifyFulfillment(currentReceipt.getReceiptId(), FulfillmentResult.FULFILLED);
							}
							
							// On a partial page, the next page is requested and this method
							// returns before clearing useRestoring. The finally block still
							// processes the rows written so far.
							if (response.hasMore()) {
								PurchasingService.getPurchaseUpdates(false);
								return;
							}
						} else {
							LogI("onPurchaseUpdatesResponse - receipts nothing");
							// With no receipts, a placeholder state-5 row with empty receipt and
							// SKU is keyed by the request id. processPurchasedData reports it to
							// the app without verification.
							String orderID = makeHash(response.getRequestId().toString());
							
							billingDatabase.updatePurchase(orderID, UserID, "", "", String.valueOf(5), null, response.getRequestId().toString(), "1", uid, "Orders Nothing", Marketplace, "");
						}
						
						break;
					case FAILED:
					case NOT_SUPPORTED:
						LogI("onPurchaseUpdatesResponse: failed, status code is " + status + ", should retry request");
						
						{
							// A failed restore writes the same placeholder row, so the app still
							// gets a state-5 callback with an empty SKU.
							String orderID = makeHash(response.getRequestId().toString());
							billingDatabase.updatePurchase(orderID, UserID, "", "", String.valueOf(5), null, response.getRequestId().toString(), "1", uid, "Orders Nothing", Marketplace, "");
						}
						
						break;
					// Unknown statuses leave useRestoring set, but the finally block still runs.
					default:
						return;
				}
				
				useRestoring = false;
				
			} catch (final java.lang.Exception e) {
				e.printStackTrace();
			} finally {
				billingDatabase.close();
				
				processPurchasedData();
			}
		}
			
		/**
		 * Turns one purchase result into a pending row. Its state code is 2 for success, 5 for
		 * already purchased, and 3 for invalid SKU, failure or not supported. The buy request
		 * saved in the static fields fills in quantity, uid and extra info.
		 */
		@Override
		public void onPurchaseResponse(PurchaseResponse response) {
			String resultMsg = response.getRequestId().toString();
			String userId = response.getUserData().getUserId();
			final PurchaseResponse.RequestStatus status = response.getRequestStatus();
			
			LogI("onPurchaseResponse: requestId (" + resultMsg + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");
			
			final Receipt receipt = response.getReceipt();
			
			BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
			
			try {
				
				// The order key hashes the receipt id when a receipt exists, otherwise the request
				// id, so failed requests without receipts still get a distinct key.
				if(receipt != null) {
					resultMsg = receipt.getReceiptId();
				}
				
				String orderID = makeHash(resultMsg);

				switch (status) {
					case SUCCESSFUL:
						LogI("onPurchaseResponse - onPurchaseResponse status : SUCCESSFUL");
						UserID = response.getUserData().getUserId();
						Marketplace = response.getUserData().getMarketplace();
						LogI("onPurchaseResponse: receipt json:" + receipt.toJSON());
						ItemPrice = getItemPrice(receipt.getSku()); 
						
						// A state-2 row with a null reply column, which processPurchasedData
						// treats as not yet verified.
						billingDatabase.updatePurchase(orderID, UserID, receipt.getReceiptId(), receipt.getSku(), String.valueOf(2), null, response.getRequestId().toString(), String.valueOf(quantity), uid, additionalInfo, Marketplace, ItemPrice);
						
						resultMsg = receipt.getReceiptId();
						// Fulfillment is reported to the store as soon as the row is written,
						// before any server verification.
						PurchasingService.notifyFulfillment(resultMsg, FulfillmentResult.FULFILLED);
						break;
					case ALREADY_PURCHASED:
						LogI("onPurchaseResponse: already purchased.");
						UserID = response.getUserData().getUserId();
						Marketplace = response.getUserData().getMarketplace();
						
						// Without a receipt, the SKU from the saved buy request stands in for the
						// product and the receipt id is left empty.
						if(receipt == null) {
							ItemPrice = getItemPrice(pid); 
							billingDatabase.updatePurchase(orderID, UserID, "", pid, String.valueOf(5), null, response.getRequestId().toString(), String.valueOf(quantity), uid, additionalInfo, Marketplace, ItemPrice);
						} else {
							ItemPrice = getItemPrice(receipt.getSku()); 
							billingDatabase.updatePurchase(orderID, UserID, receipt.getReceiptId(), receipt.getSku(), String.valueOf(5), null, response.getRequestId().toString(), String.valueOf(quantity), uid, additionalInfo, Marketplace, ItemPrice);
							
							resultMsg = receipt.getReceiptId();
							PurchasingService.notifyFulfillment(resultMsg, FulfillmentResult.FULFILLED);
						}
						break;
					// A state-3 row is later reported to the app as error "7", "Buy failed."
					case INVALID_SKU:
						LogI("onPurchaseResponse: invalid SKU!.");
						if(receipt == null) {
							ItemPrice = getItemPrice(pid); 
							billingDatabase.updatePurchase(orderID, UserID, "", pid, String.valueOf(3), null, response.getRequestId().toString(), String.valueOf(quantity), uid, additionalInfo, Marketplace, ItemPrice);
						} else {
							ItemPrice = getItemPrice(receipt.getSku()); 
							billingDatabase.updatePurchase(orderID, UserID, receipt.getReceiptId(), receipt.getSku(), String.valueOf(3), null, response.getRequestId().toString(), String.valueOf(quantity), uid, additionalInfo, Marketplace, ItemPrice);
						}
						
						break;
					case FAILED:
					case NOT_SUPPORTED:
						LogI("onPurchaseResponse: failed so remove purchase request from local storage");
						
						if(receipt == null) {
							ItemPrice = getItemPrice(pid); 
							billingDatabase.updatePurchase(orderID, UserID, "", pid, String.valueOf(3), null, response.getRequestId().toString(), String.valueOf(quantity), uid, additionalInfo, Marketplace, ItemPrice);
						} else {
							ItemPrice = getItemPrice(receipt.getSku()); 
							billingDatabase.updatePurchase(orderID, UserID, receipt.getReceiptId(), receipt.getSku(), String.valueOf(3), null, response.getRequestId().toString(), String.valueOf(quantity), uid, additionalInfo, Marketplace, ItemPrice);
						}
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				billingDatabase.close();
				isCBSuccess = true;
				if(!isPause) {
					processPurchasedData();
				}
			}
		}

		/**
		 * Keeps UserID and Marketplace current. On failure both become null, so later rows that
		 * rely on them carry null.
		 */
		@Override
		public void onUserDataResponse(UserDataResponse response) {
			LogI("onUserDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: " + response.getRequestStatus() + ")");
			final UserDataResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				LogI("onUserDataResponse: get user id (" + response.getUserData().getUserId() + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
				UserID = response.getUserData().getUserId();
				Marketplace = response.getUserData().getMarketplace();
				
				
				break;
			case FAILED:
			case NOT_SUPPORTED:
				LogI("onUserDataResponse failed, status code is " + status);
				UserID = null;
				Marketplace = null;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Returns "" when no product list has been loaded. Otherwise it returns the formatted price of
	 * the first entry whose productID equals sku. Example: a list with ("a", "$1") and sku "a"
	 * gives "$1".
	 */
	private String getItemPrice(final String sku) {
		String price = "";
		
		if (copyItemList == null) return price;
		
		// A known item list without a matching product yields null
		price = null;
		
		for (final InAppCallback.ItemList i : copyItemList) {
			// Entries with empty ids are skipped and never match.
			if (!TextUtils.isEmpty(i.productID)) {
				if (i.productID.equals(sku)) {
					price = i.formattedString;
					break;
				}
			}
		}
		
		return price;
	}
	
	/**
	 * Builds the JSON body for the verification request (type 1) or the log entry (type 2). If a
	 * put throws, the exception is printed and whatever was built so far is returned.
	 */
	private String strPostDataBuilder(int type, String userId, String transactionId, String productId, String requestId, String marketplace, String additionalInfo, String price) { 
		// 각 Key 에 대한 데이터를 생성
		JSONObject jsonObjectPostData = new JSONObject();
		String mdn = moduleData.getMobileDeviceNumber();
		moduleData.getMacAddress();
		
		try {
			jsonObjectPostData.put("market", "amazon");
			jsonObjectPostData.put("appid", moduleData.getAppID());
			jsonObjectPostData.put("appversion", moduleData.getAppVersion());
			jsonObjectPostData.put("device", moduleData.getDeviceModel());
			
			jsonObjectPostData.put("udid", GetUDID());
			jsonObjectPostData.put("osversion", moduleData.getOSVersion());
			jsonObjectPostData.put("country", moduleData.getCountry());
			jsonObjectPostData.put("language", moduleData.getLanguage());
			// The mdn key is left out entirely when no number is available.
			if(mdn != null) jsonObjectPostData.put("mdn", mdn);
            jsonObjectPostData.put("androidid", moduleData.getAndroidID());
			
            jsonObjectPostData.put("uid", uid);
            jsonObjectPostData.put("did", moduleData.getDID());
            
            jsonObjectPostData.put("libver", VERSION);
            jsonObjectPostData.put("vid", getVID());
            jsonObjectPostData.put("apiver", 2);
            
            jsonObjectPostData.put("marketplace",marketplace);
            
            jsonObjectPostData.put("additionalInfo",additionalInfo);
            
            jsonObjectPostData.put("price", price);
            
            
            
            // These calls return the object to continue with, so the reassignment keeps their
            // additions.
            jsonObjectPostData = moduleData.addNetworkDataFromJson(jsonObjectPostData);
			jsonObjectPostData = moduleData.addCookiesTypeData(jsonObjectPostData);
			
			// Case 1 has no break and falls into case 2, so both types end up with the same four
			// purchase keys. Any other type adds none of them.
			switch(type) {
				case 1:
					jsonObjectPostData.put("userid", userId);
					jsonObjectPostData.put("receiptid", transactionId);
					jsonObjectPostData.put("requestid", requestId);
				case 2: 
					jsonObjectPostData.put("productid", productId);
					jsonObjectPostData.put("userid", userId);
					jsonObjectPostData.put("receiptid", transactionId);
					jsonObjectPostData.put("requestid", requestId);
					break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		LogI("jsonObjectPostData : " + jsonObjectPostData.toString());
		return jsonObjectPostData.toString();
	}
	
	/**
	 * Drains the pending table on a single background thread. Each row is then reported, verified,
	 * deleted or kept for retry according to its state and the server reply. With autoVerify, a
	 * second pass reports rows from the sent table.
	 */
	private void processPurchasedData() {
		LogI("processPurchasedData");
		
		if(sendThread != null && sendThread.isAlive()) {
			LogI("processPurchasedData - sendThread is Alive, return");
			return;
		}
		
		sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
				
				try {
					
					// The dialog is shown for the whole pass, and each callback dismisses it just
					// before it fires.
					ProgressDialogShow();
					
					String purchasedData[][] = billingDatabase.getPurchaseData();
					
					LogI("processPurchasedData(buy) - autoVerify : " + autoVerify);
					
					// Logs columns 0 to 11 of each row, so every row is expected to hold twelve
					// columns.
					for(int i=0;i<purchasedData.length;i++) {
						LogI("purchasedData[" + i + "][0] : " + purchasedData[i][0]);
						LogI("purchasedData[" + i + "][1] : " + purchasedData[i][1]);
						LogI("purchasedData[" + i + "][2] : " + purchasedData[i][2]);
						LogI("purchasedData[" + i + "][3] : " + purchasedData[i][3]);
						LogI("purchasedData[" + i + "][4] : " + purchasedData[i][4]);
						LogI("purchasedData[" + i + "][5] : " + purchasedData[i][5]);
						LogI("purchasedData[" + i + "][6] : " + purchasedData[i][6]);
						LogI("purchasedData[" + i + "][7] : " + purchasedData[i][7]);
						LogI("purchasedData[" + i + "][8] : " + purchasedData[i][8]);
						LogI("purchasedData[" + i + "][9] : " + purchasedData[i][9]);
						LogI("purchasedData[" + i + "][10] : " + purchasedData[i][10]);
						LogI("purchasedData[" + i + "][11] : " + purchasedData[i][11]);
					}
					
					for(int i=0;i<purchasedData.length;i++) {
						try {
							int buyState = -1;
							int quantity = -1;
							
							try {
						        buyState = Integer.parseInt(purchasedData[i][4]);
						    } catch (Exception e) {
						    	LogI("Purchase state is invailed");
						    	// An unparsable state becomes -2 and falls to the default branch,
						    	// which deletes the row and reports error "6".
						    	buyState = -2;
						    }
							
							try {
								quantity = Integer.valueOf(purchasedData[i][7]);
						    } catch (Exception e) {
						    	e.printStackTrace();
						    	quantity = -1;
						    }
						    
							LogI("purchaseState : " + buyState);
							switch(buyState) {
								case 2:
								case 5:
									{
										// Without verification, each state-2 or state-5 row is
										// reported straight away. State-5 rows are deleted here;
										// state-2 rows stay until iapBuyFinish logs and removes
										// them.
										if(!autoVerify)
										{
											if(buyState == 5) {
												billingDatabase.deletePurchase(purchasedData[i][0]);
											}
											ProgressDialogDismiss();
											resultPostInApp(buyState, purchasedData[i][3], quantity, purchasedData[i][8], purchasedData[i][9], makeSuccessStateValue(2,purchasedData[i]));
											break;
										}
										
										String errorCode = "";
										String errorValue = "";
										
										// A state-5 row with an empty SKU is a restore
										// placeholder, so it is reported and deleted without
										// contacting the server.
										if(buyState == 5) {
											if(TextUtils.isEmpty(purchasedData[i][3])) {
												billingDatabase.deletePurchase(purchasedData[i][0]);
												ProgressDialogDismiss();
												resultPostInApp(buyState, purchasedData[i][3], quantity, purchasedData[i][8], purchasedData[i][9], makeSuccessStateValue(2,purchasedData[i]));
												break;
											}
										}
										
										String replyResultString;
										
										// Column 5 holds a stored server reply. A null there means
										// the row has not been verified yet; otherwise the stored
										// reply is reused without posting again.
										if(purchasedData[i][5] == null) {
											// Not verified yet: ask the verification server
											String urlString = "";
											
											ModuleManager.SERVER_STATE serverState = InApp.getServerState();
											if( serverState == ModuleManager.SERVER_STATE.SANDBOX_SERVER) { 
												urlString = Utility.getString(29);
											} else if(serverState == ModuleManager.SERVER_STATE.STAGING_SERVER) {
												urlString = Utility.getString(5);
											} else {
												urlString = Utility.getString(4);
											}
											
											replyResultString = sendToServer(strPostDataBuilder(1, purchasedData[i][1], purchasedData[i][2], purchasedData[i][3], purchasedData[i][6], purchasedData[i][10], purchasedData[i][9], purchasedData[i][11]), urlString);
											LogI("responseStr : " + replyResultString);
											
											// The reply is saved before it is parsed, so a later
											// pass can reuse it instead of posting again.
											billingDatabase.updatePurchase(purchasedData[i][0], purchasedData[i][1], purchasedData[i][2], purchasedData[i][3], purchasedData[i][4], replyResultString, purchasedData[i][6], purchasedData[i][7], purchasedData[i][8], purchasedData[i][9], purchasedData[i][10], purchasedData[i][11]);
										} else {
											LogI("purchase[" + i + "][5] : " + purchasedData[i][5]);
											
											replyResultString = purchasedData[i][5];
										}
										
										// A null reply becomes "" and fails to parse, which leaves
										// resultCode at -1 and takes the "3" error path.
										if(replyResultString == null) replyResultString = "";
										
										int resultCode = -1;
										JSONObject jsonObjectReplResponseData = null;
										String errMsg = "";
										
										try {
										    jsonObjectReplResponseData = new JSONObject(replyResultString);
										    resultCode = jsonObjectReplResponseData.getInt("result");
										    errMsg = jsonObjectReplResponseData.optString("errormsg");
										} catch (JSONException e) {
										    e.printStackTrace();
											
										    // Clearing the reply makes the next pass post this row
										    // again.
										    billingDatabase.updatePurchase(purchasedData[i][0], purchasedData[i][1], purchasedData[i][2], purchasedData[i][3], purchasedData[i][4], null, purchasedData[i][6], purchasedData[i][7], purchasedData[i][8], purchasedData[i][9], purchasedData[i][10], purchasedData[i][11]);
										    LogI("JSONObject Parse Failed" + replyResultString);
										}
										
										// Accepted: the row moves to the sent table, which changes
										// its column layout. A restore skips the log queue, and no
										// callback fires here; the sent-table pass below reports
										// it.
										if( resultCode == 0 ) {
											// The sent row key is the hex SHA-1 of the order key.
											// Each of the 20 bytes becomes two hex digits, a byte
											// of -1 giving "ff", so the key is 40 characters long.
											MessageDigest md = MessageDigest.getInstance("SHA-1");
											md.update(purchasedData[i][0].toString().getBytes());
											
											byte[] resultHash = md.digest();
											
											String strHash = "";
											
											for (int j=0; j<resultHash.length; j++) {
												strHash += String.format("%02x", resultHash[j]);
											}
											
											// Sent row layout: user id, state, SKU, uid, receipt
											// id, an empty reply, request id, quantity, uid again,
											// extra info, marketplace and price, after the key.
											billingDatabase.updateSendedData(strHash, purchasedData[i][1], purchasedData[i][4], purchasedData[i][3], purchasedData[i][8], purchasedData[i][2], null, purchasedData[i][6], purchasedData[i][7], purchasedData[i][8], purchasedData[i][9], purchasedData[i][10], purchasedData[i][11]);
											
											String logData = strPostDataBuilder(2, purchasedData[i][1], purchasedData[i][2], purchasedData[i][3], purchasedData[i][6], purchasedData[i][10], purchasedData[i][9], purchasedData[i][11]);
											if(buyState != 5) {
												String logHashData = makeHash(logData);
												
												billingDatabase.updateLogData(logHashData, logData);
											}
											
											billingDatabase.deletePurchase(purchasedData[i][0]);
											
											break;
										}
										else if( resultCode == 1 ) {
											LogI("Buy Failed : Verification failed - " + errMsg);
											billingDatabase.deletePurchase(purchasedData[i][0]);
											errorCode = "1";
											errorValue = "Verification failed.";
										}
										else if( resultCode == 2 ) {
											LogI("Buy Failed : System is being checked - " + errMsg);
											billingDatabase.updatePurchase(purchasedData[i][0], purchasedData[i][1], purchasedData[i][2], purchasedData[i][3], purchasedData[i][4], null, purchasedData[i][6], purchasedData[i][7], purchasedData[i][8], purchasedData[i][9], purchasedData[i][10], purchasedData[i][11]);
											errorCode = "2";
											errorValue = "System is being checked. Please try again later.";
										}
										else {
											LogI("Buy Failed : Error - default");
											billingDatabase.updatePurchase(purchasedData[i][0], purchasedData[i][1], purchasedData[i][2], purchasedData[i][3], purchasedData[i][4], null, purchasedData[i][6], purchasedData[i][7], purchasedData[i][8], purchasedData[i][9], purchasedData[i][10], purchasedData[i][11]);
											
											errorCode = "3";
											errorValue = "System is being checked.";
										}
										
										ProgressDialogDismiss();
										
										// Every rejection reaches the app as state 3 with the
										// matching error code.
										InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", errorCode, errorValue);
										resultPostInApp(3, purchasedData[i][3], quantity, purchasedData[i][8], purchasedData[i][9], errorState);
								    
									}
									break;
									
								// Code "4" reports a cancel from the market; the row is deleted
								// first, so it is reported only once.
								case 4:
								{
									LogI("Buy Failed : Error - Canceled");
									billingDatabase.deletePurchase(purchasedData[i][0]);
									
									ProgressDialogDismiss();
									
									InAppCallback.ErrorStateValue error = new InAppCallback.ErrorStateValue("c2s", "4", "Market canceled.");
									resultPostInApp(3, purchasedData[i][3], quantity, purchasedData[i][8], purchasedData[i][9], error);
								}
								break;
								
								case 3:
								{
									LogI("Buy Failed : Error - Buy Failed"); 
									billingDatabase.deletePurchase(purchasedData[i][0]);
									
									ProgressDialogDismiss();
									
									InAppCallback.ErrorStateValue error = new InAppCallback.ErrorStateValue("c2s", "7", "Buy failed.");
									resultPostInApp(3, purchasedData[i][3], quantity, purchasedData[i][8], purchasedData[i][9], error);
								}
								break;
								
								default:
									LogI("Buy Failed : purchaseState Nothing"); 
									billingDatabase.deletePurchase(purchasedData[i][0]);
									
									ProgressDialogDismiss();
									
									InAppCallback.ErrorStateValue error = new InAppCallback.ErrorStateValue("c2s", "6", "PurchaseState Nothing.");
									resultPostInApp(3, purchasedData[i][3], quantity, purchasedData[i][8], purchasedData[i][9], error);
							    
									break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Second pass: reports verified rows from the sent table. Because the loop
					// stops at the first state-2 row, the app receives one new-purchase success at
					// a time and must call iapBuyFinish before the next one.
					if( autoVerify )
					{
						String sendedData[][] = billingDatabase.getSendedData();
						if(sendedData != null && sendedData.length != 0) {
							LogI("sendedData");
							
							for(int i=0;i<sendedData.length;i++) {
								LogI("sendedData[" + i + "][0]  : " + sendedData[i][0]);
								LogI("sendedData[" + i + "][1]  : " + sendedData[i][1]);
								LogI("sendedData[" + i + "][2]  : " + sendedData[i][2]);
								LogI("sendedData[" + i + "][3]  : " + sendedData[i][3]);
								LogI("sendedData[" + i + "][4]  : " + sendedData[i][4]);
								LogI("sendedData[" + i + "][5]  : " + sendedData[i][5]);
								LogI("sendedData[" + i + "][6]  : " + sendedData[i][6]);
								LogI("sendedData[" + i + "][7]  : " + sendedData[i][7]);
								LogI("sendedData[" + i + "][8]  : " + sendedData[i][8]);
								LogI("sendedData[" + i + "][9]  : " + sendedData[i][9]);
								LogI("sendedData[" + i + "][10] : " + sendedData[i][10]);
								LogI("sendedData[" + i + "][11] : " + sendedData[i][11]);
							}
							
							try {
								for(int i=0;i<sendedData.length;i++) {
									ProgressDialogDismiss();
									
									int quantity = -1;
									try {
										// The quantity column differs from the pending layout: in
										// sent rows it sits at index 8.
										quantity = Integer.valueOf(sendedData[i][8]);
								    } catch (Exception e) {
								    	e.printStackTrace();
								    	quantity = -1;
								    }
									
									if(String.valueOf(2).equals(sendedData[i][2])) {
										resultPostInApp(2, sendedData[i][3], quantity, sendedData[i][9], sendedData[i][10], makeSuccessStateValue(1,sendedData[i]));
										break;
									} else if(String.valueOf(5).equals(sendedData[i][2])) {
										resultPostInApp(5, sendedData[i][3], quantity, sendedData[i][9], sendedData[i][10], makeSuccessStateValue(1,sendedData[i]));
										billingDatabase.deleteSendedData(sendedData[i][0]);
									}
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
				} finally {
					
					// Clearing isCBSuccess here stops resume from running a second pass for a
					// response this pass already handled.
					billingDatabase.close();
					ProgressDialogDismiss();
					isCBSuccess = false;
				}
			}
		});
		
		sendThread.start();
	}
	
	/**
	 * Posts each queued log payload to the log server on its own thread. A row is deleted when the
	 * reply's result is 0 or 2; any other reply, including an unparsable one, keeps it for the
	 * next flush.
	 */
	private void sendLog() {
		LogI("sendLog");
		if(logThread != null && logThread.isAlive()) return;
		
		logThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
				
				try {
					String sendedData[][] = billingDatabase.getLogData();
					for(int i=0;i<sendedData.length;i++) {
						LogI("logData[" + i + "][1] : " + sendedData[i][1]);
					}
					
					if(sendedData != null) {
						String urlString = "";
						
						// The target URL follows the module's server state: sandbox, staging or
						// otherwise live.
						ModuleManager.SERVER_STATE serverState = InApp.getServerState();
						if( serverState == ModuleManager.SERVER_STATE.SANDBOX_SERVER) { 
							urlString = Utility.getString(30);
						} else if(serverState == ModuleManager.SERVER_STATE.STAGING_SERVER) {
							urlString = Utility.getString(7);
						} else {
							urlString = Utility.getString(6);
						}
						
						for(int i=0;i<sendedData.length;i++) {
							
							// Column 1 holds the stored JSON payload built by strPostDataBuilder
							// with type 2.
							String responseStr = sendToServer(sendedData[i][1], urlString);
							
							JSONObject jsonObjectReplResponseData = null;
							int resultCode = -1;
							if( responseStr != null ) {
							    try {
								    jsonObjectReplResponseData = new JSONObject(responseStr);
								    resultCode = jsonObjectReplResponseData.getInt("result");
								    LogI("ErrorMsg : " + jsonObjectReplResponseData.optString("errormsg"));
								} catch (JSONException e) {
								    e.printStackTrace();
								}
							} else {
								LogI("responseStr is null");
							}
							
							if ( resultCode == 0 ) {
								billingDatabase.deleteLogData(sendedData[i][0]);
							} else if( resultCode == 2 ) {
								billingDatabase.deleteLogData(sendedData[i][0]);
							}
						}
					}
				} finally {
					billingDatabase.close();
				}
			}
		});
		
		logThread.start();
	}
	
	/**
	 * Fills a fixed 46-slot array that the app's success callback reads, leaving unset slots null.
	 * Type 1 reads a sent-table row and type 2 a pending row; the receipt id, request id,
	 * marketplace and price sit at different indexes in the two layouts.
	 */
	private String[] makeSuccessStateValue(int type, String data[]) {
		String[] value = new String[46];
		
		value[0] = String.valueOf(10);
		value[1] = "Amazon";
		value[21] = data[3];
		value[22] = data[1];
		value[23] = type == 1 ? data[5] : data[2];
		value[24] = type == 1 ? data[7] : data[6];
		value[40] = type == 1 ? data[11] : data[10];
		value[41] = type == 1 ? data[12] : data[11];
		
		return value;
	}
	
	/**
	 * Cancelable, so the user can close it while the background pass keeps running.
	 */
	private ProgressDialog onCreateProgressDialog() {
		
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("Checking your billing information...");
		dialog.setCancelable(true);
		
		return dialog;
	}
	
	/**
	 * Creation happens on the UI thread because this is called from the worker thread.
	 */
	private synchronized void ProgressDialogShow() {
		LogI("Show Dialog");
		// This check runs before the posted creation, so two quick calls can each post a new
		// dialog, and only the last one stays in the field.
		if((progressDialog != null) && progressDialog.isShowing()) return;
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDialog = onCreateProgressDialog();
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posted to the UI thread; a null dialog is skipped, so it is harmless when called more than
	 * once per pass.
	 */
	private synchronized void ProgressDialogDismiss() {
		LogI("Dismiss Dialog");
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(progressDialog != null) progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
