/*
 * Connects Galaxy Store billing, through the Samsung IAP helper, to the DefaultBilling callback
 * interface. Initializing requests product details, and buying starts a payment. Consumable
 * purchases are consumed and written to BillingDatabase, and processPurchasedData then reports
 * each stored row through resultPostInApp, optionally after checking it with a server. Restore
 * lists owned items and sends consumable ones down the same consume path. buyItemInfo,
 * purchaseTransaction, isPurchaseProcessing and useRestoring carry state across the asynchronous
 * listeners. iapStoreStart and iapInitialize must both run before buying or restoring can proceed,
 * and rows still stored at iapBuyFinish become log entries that sendLog posts.
 */
package com.daldavel.module.inapp.galaxystore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.manager.ModuleManager;
import com.samsung.android.sdk.iap.lib.activity.CheckPackageActivity;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.HelperUtil;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungInAppBilling extends DefaultBilling {
	
	/**
	 * Used as the market code in every ErrorStateValue built from store errors, and as the
	 * "market" field of the verification post.
	 */
	public final String MARKET_CODE_SAMSUNG = "galaxy";
	public final String MARKET_API_VER = "5";
	/**
	 * Compared as a string against ConsumeVo.getStatusCode(), so only a status of exactly "0"
	 * counts as a successful consume.
	 */
	public final String CONSUME_STATUS_SUCCESS = "0";
	
	public static final String JSONTOKEN_PID = "pid";
	public static final String JSONTOKEN_UID = "uid";
	public static final String JSONTOKEN_ADDITIONALINFO = "additionalInfo";

	public static final String Ver = "2.17.2";

	/**
	 * Static, so one dialog reference is shared by every instance; it is only created and
	 * dismissed inside runnables posted to the UI thread.
	 */
	public static ProgressDialog progressDialog;
	
	/**
	 * Set by iapInitialize and joined with commas into the single product-details request.
	 */
	public String[] pids = null;
	/**
	 * Becomes true as soon as the product-details request is issued, not when its answer arrives;
	 * destorySamsungIAPHelper clears it, after which buy and restore report the need-initialize
	 * error.
	 */
	public boolean isInitializeStore = false;
	/**
	 * Toggled by iapStoreStart, iapStoreEnd and iapUninitialize; while false, iapBuyItem and
	 * iapRestoreItem return without any callback.
	 */
	public boolean isInStore = false;
	
	/**
	 * Holds pid, uid and additionalInfo of the buy in progress until setDB or purchaseFailFlow
	 * reads it and sets it back to null.
	 */
	public JSONObject buyItemInfo = null;
	/**
	 * Set on the UI thread just before startPayment and cleared by purchaseFailFlow, by a
	 * successful consume, or after a non-consumable purchase is stored; while true, iapBuyItem
	 * does nothing.
	 */
	public boolean isPurchaseProcessing = false;
	
	/**
	 * Static worker threads: a new one is started only when the previous one is no longer alive,
	 * so overlapping requests are dropped rather than queued.
	 */
	public static Thread sendThread;
	public static Thread logThread;

	/**
	 * uid passed to restore callbacks; setDB also uses it for the row's uid when no buyItemInfo is
	 * pending.
	 */
	public String restoreUid = "";
	/**
	 * Purchase JSON strings waiting for their consume result; entry i is paired with consumeList
	 * entry i in onConsumePurchasedItems, and the list is emptied once that result is handled.
	 */
	public ArrayList<String> purchaseTransaction = new ArrayList<String>();
	
    /**
     * Local error codes, sent as strings next to MARKET_CODE_SAMSUNG in ErrorStateValue so callers
     * can tell them from store error codes.
     */
    public final String IAP_HIVE_ERROR_NEED_INITIALIZE = "-2000";
    public final String IAP_HIVE_ERROR_CONSUME_ITEM_EMPTY = "-2001";
    public final String IAP_HIVE_ERROR_PURCHASEID_NULL = "-2002";
    public final String IAP_HIVE_ERROR_UNKNOWN = "-9999";
    
	/* 삼성 인앱 빌링 관련 정의 */
	public IapHelper mSamsungIAPHelper = null;
    
    /**
     * Receives the owned-item list requested by iapRestoreItem and sends consumable items on to a
     * batch consume.
     */
    public OnGetOwnedListListener onGetOwnedListListener = new OnGetOwnedListListener() {
    	
        @Override
        public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedList) {
            LogI("onGetOwnedProducts");

            // A missing errorVo is reported as the local unknown-error code, which also ends the
            // restore.
            if(errorVo == null) {
            	LogI("onGetOwnedProducts errorVo is null.");
            	restoreFailFlow(IAP_HIVE_ERROR_UNKNOWN, "Unknown error. (errorVo is null)");
            	return;
            }
            
            LogI("onGetOwnedProducts "+"errorCode " + errorVo.getErrorCode()+" errorMsg : " + errorVo.getErrorString());
            if (errorVo.getErrorCode() == 0) {
                if (ownedList != null && ownedList.size() > 0) {
                    ArrayList<String> purchaseIds = new ArrayList<String>();

                    for (int i = 0; i < ownedList.size(); i++) {
                        OwnedProductVo ovo = ownedList.get(i);
                        LogI("restoreItem " + ovo.getJsonString());
                        // Only consumable items are consumed and stored; non-consumable ones are
                        // logged and skipped.
                        if (ovo.getIsConsumable()) {
                            // An item without a purchase id is reported through restoreFailFlow
                            // and skipped, while the loop carries on with the remaining items.
                            if (ovo.getPurchaseId() == null) {
                            	restoreFailFlow(IAP_HIVE_ERROR_PURCHASEID_NULL, "PurchaseId is null.");
                            } else {
                            	purchaseIds.add(ovo.getPurchaseId());
                            	// Buffered so that the consume listener can write this purchase
                            	// JSON into the database at the matching index.
                            	setPurchaseTransaction(ovo.getJsonString());
                            }
                        } else {
                            LogI("restoreItem is non-consumable item. (item : " + ovo.getItemId() + ")");
                        }
                    }

                    // All ids go into one consume call; for example, ids "a" and "b" become "a,b".
                    // The early return leaves the restore open until the consume listener finishes
                    // it.
                    if (purchaseIds.size() > 0) {
                        String purchaseIdString = TextUtils.join(",", purchaseIds);
            			LogI("restoreItem purchaseIds : " + purchaseIdString);
                        ProgressDialogShow();
                        mSamsungIAPHelper.consumePurchasedItems(purchaseIdString, onConsumePurchasedItemsListener);
                        return;
                    }
                } else {
                	// An empty owned list counts as a successful restore with an empty pid;
                	// makeSuccessStateValue(null) puts "" in the transaction slot.
                	resultPostInApp(2, "", 1, restoreUid, "", makeSuccessStateValue(null));
                }

                // Reached when the list was empty or held nothing that could be consumed, so the
                // restore ends here.
                ProgressDialogDismiss();
                resetRestoreState();
            } else {
            	restoreFailFlow(String.valueOf(errorVo.getErrorCode()), errorVo.getErrorString());
            }
        }
    };    
  
    /**
     * Shared by the payment and restore paths; each successful consume adds a database row, and
     * the rows are then handed to processPurchasedData.
     */
    public OnConsumePurchasedItemsListener onConsumePurchasedItemsListener = new OnConsumePurchasedItemsListener() {
        @Override
        public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeList) {
        	LogI("onConsumePurchasedItemsListener");

        	// The buffered transactions are cleared before the failure is reported, so a later
        	// consume starts with an empty buffer.
        	if(errorVo == null) {
            	LogI("onConsumePurchasedItems errorVo is null.");
            	setPurchaseTransaction(null);
            	purchaseFailFlow(IAP_HIVE_ERROR_UNKNOWN, "Unknown (errorVo is null)");
            	return;
            }
            
            if (errorVo.getErrorCode() != 0) {
            	LogI("onConsumePurchasedItem: IAP_ERROR code["+errorVo.getErrorCode()+"], message["+errorVo.getErrorString()+"]");
            	setPurchaseTransaction(null);
            	purchaseFailFlow(String.valueOf(errorVo.getErrorCode()), errorVo.getErrorString());
            	return;
            }

            LogI("onConsumePurchasedItemsListener success.");
            if (consumeList != null && consumeList.size() > 0) {
            	ArrayList<ConsumeVo> consumeSuccessList = new ArrayList<ConsumeVo>();
                for(int i = 0; i < consumeList.size(); i++) {
                    ConsumeVo consumeVo = (ConsumeVo) consumeList.get(i);
                    LogI("consumeItem " + consumeVo.getJsonString());

                    // On success the row stores the buffered purchase JSON at the same index
                    // together with the consume JSON; the verification response stays null until
                    // processPurchasedData fills it.
                    if (consumeVo.getStatusCode().equals(CONSUME_STATUS_SUCCESS)) {
                    	setDB(getPurchaseTransaction(i), consumeVo.getJsonString(), null);
                    	consumeSuccessList.add(consumeVo);
                    } else {
                    	LogI("onConsumePurchasedItems: statuscode : "+consumeVo.getStatusCode());
                    	// Each failed item triggers purchaseFailFlow on its own, so one consume
                    	// batch can produce several failure callbacks.
                    	purchaseFailFlow(consumeVo.getStatusCode(), consumeVo.getStatusString());
                    }
                }
                
                // Purchased rows are processed only when at least one item consumed successfully;
                // processPurchasedData then reads every pending row from the database on its own
                // thread.
                if (consumeSuccessList.size() > 0) {
                	processPurchasedData();
                	resetRestoreState();
                	isPurchaseProcessing = false;
                }
                
                setPurchaseTransaction(null);
            } else {
            	// Reports the local empty-consume code when the store succeeds but returns no
            	// items.
            	purchaseFailFlow(IAP_HIVE_ERROR_CONSUME_ITEM_EMPTY, "Consume item is empty.");
            }
        }
    };

    /**
     * Receives the startPayment result from iapBuyItem and sends the purchase on to consume, to
     * direct storage, or to failure.
     */
    public OnPaymentListener onPaymentListener = new OnPaymentListener() {
        @Override
        public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
        	LogI("onPayment");
        	String errorCode = null;
        	String errorMsg = null;
        	
        	if(errorVo == null) {
            	LogI("onPaymentListener errorVo is null.");
            	purchaseFailFlow(IAP_HIVE_ERROR_UNKNOWN, "Unknown (errorVo is null)");
            	return;
            }
            
            if (errorVo.getErrorCode() != 0) {
            	errorCode = String.valueOf(errorVo.getErrorCode());
            	errorMsg = errorVo.getErrorString();
            	LogI("onPayment fail. errorCode : "+errorCode+" errorMsg : "+errorMsg);
            	purchaseFailFlow(errorCode, errorMsg);
            	return;
            }
            LogI("onPayment success");
            // With no error but no purchase either, this returns without a callback and without
            // resetting any flags.
            if (purchaseVo == null) {
            	return;
            }
            LogI("onPayment purchaseVo : "+purchaseVo.getJsonString());

            // Any type other than "item" is treated as a subscription and rejected.
            if (purchaseVo.getType().equals("item")) {
                if (purchaseVo.getIsConsumable()) {
                	LogI("onPayment purchaseVo purchase success (consume item)");
                    if (purchaseVo.getPurchaseId() == null) {
                    	purchaseFailFlow(IAP_HIVE_ERROR_PURCHASEID_NULL, "PurchaseId is null.");
                    	return;
                    } else {
                    	// The single buffered entry sits at index 0, matching the single consume
                    	// result the listener will read.
                    	setPurchaseTransaction(purchaseVo.getJsonString());
                        mSamsungIAPHelper.consumePurchasedItems(purchaseVo.getPurchaseId(), onConsumePurchasedItemsListener);
                    	return;
                    }
                } else {
                	LogI("onPayment purchaseVo purchase success (not consume item)");
                	//비소모성은 consume을 지원하지 않는다.
                	@SuppressWarnings("unused")
					BillingDatabase m_db = new BillingDatabase(activity.getApplicationContext());
                	// A non-consumable purchase is stored with no consume result and is processed
                	// straight away.
                	setDB(purchaseVo.getJsonString(), null, null);
                	processPurchasedData();
                	isPurchaseProcessing = false;
                }
            } else {
            	LogI("onPayment purchaseVo purchase success (subcription)");
            	//구독은 지원하지 않는다.
            	purchaseFailFlow(IAP_HIVE_ERROR_UNKNOWN, "Not support subscription item.");
            }
        }
    };    
	
    /**
     * Maps each ProductVo to an ItemList and posts the array with result type 1; on any error,
     * including a null productList throwing inside the try, an empty array is posted instead.
     */
    public OnGetProductsDetailsListener onGetProductsDetailsListener = new OnGetProductsDetailsListener() {
        @Override
        public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> productList) {
        	if (errorVo != null) {
	            if (errorVo.getErrorCode() == 0) {
                	LogI("onGetProductsDetailsListener success");
	                try {
	                	InAppCallback.ItemList[] itemListData = new InAppCallback.ItemList[productList.size()];
	                	for (int i = 0; i < productList.size(); i++){
		                	ProductVo pVo = (ProductVo)productList.get(i);
		                	itemListData[i] = new InAppCallback.ItemList();
		                	itemListData[i].productID = pVo.getItemId();
		                	itemListData[i].formattedString = pVo.getItemPriceString();					//로컬라이징된 가격 ($1.99)
		                	itemListData[i].localizedTitle = pVo.getItemName();							//로컬라이징된 상품 이름
		                	itemListData[i].localizedDescription = pVo.getItemDesc();					//로컬라이징된 상품 설명
		                	itemListData[i].currencyCode = pVo.getCurrencyCode();						//통화 코드(USD)
	                	}
	                    resultPostInApp(1, "", 0, "", "", itemListData);
	                } catch(Exception e) {
	                	LogI("itemListData Exception");
	                	e.printStackTrace();
	                	InAppCallback.ItemList[] itemListData = new InAppCallback.ItemList[0];
	                    resultPostInApp(1, "", 0, "", "", itemListData);
	                }
	            } else {
                	LogI("onGetProductsDetailsListener fail."+"(errorCode : "+errorVo.getErrorCode()+" errorMsg : "+errorVo.getErrorString());
                	InAppCallback.ItemList[] itemListData = new InAppCallback.ItemList[0];
                    resultPostInApp(1, "", 0, "", "", itemListData);
	            }
	        } else {
	        	LogI("onGetProductsDetailsListener errorVo is null.");
	        	InAppCallback.ItemList[] itemListData = new InAppCallback.ItemList[0];
                resultPostInApp(1, "", 0, "", "", itemListData);
	        }
        }
    };    

	/**
	 * Sets VERSION to this class's Ver and obtains the IapHelper instance for the activity.
	 */
	public SamsungInAppBilling(Activity activity) {
		super(activity);
		VERSION = Ver;
		mSamsungIAPHelper = IapHelper.getInstance(activity);
	}
	
	/**
	 * Returns early if a dialog is already visible; otherwise a fresh dialog is built and shown on
	 * the UI thread, and any exception there is only printed.
	 */
	private synchronized void ProgressDialogShow() {
		LogI("Show Dialog");
		if (progressDialog != null && progressDialog.isShowing()) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                	progressDialog = onCreateProgressDialog();
            		progressDialog.show();
                }catch(Exception e) {
                	e.printStackTrace();
                }
            }
        });		
	}
	
	/**
	 * Dismissal is posted to the UI thread; the field is not reset, so the next show decides by
	 * isShowing().
	 */
	private synchronized void ProgressDialogDismiss() {
		LogI("Dismiss Dialog");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
            		if (progressDialog != null) {
            			progressDialog.dismiss();
            		}
                }catch(Exception e) {
                	e.printStackTrace();
                }
            }
        });
	}
	
	/**
	 * After this runs the helper reference is null and isInitializeStore is false, so
	 * iapInitialize must be called again before buying or restoring.
	 */
	private void destorySamsungIAPHelper(){
		LogI("Destroying helper.");
		if (mSamsungIAPHelper != null) {
			mSamsungIAPHelper.dispose();
		}
		mSamsungIAPHelper = null;
		isInitializeStore = false;
	}
	
	/**
	 * On a background thread, posts each stored log row to a URL picked by server state. A result
	 * of 0 or 2 deletes the row, while 1 or any other value keeps it for a later send.
	 */
	private void sendLog() {
		LogI("sendLog");

		if (logThread != null && logThread.isAlive()) return;
		
		logThread = new Thread(new Runnable() {
			@Override
			public void run() {
				BillingDatabase m_db = new BillingDatabase(activity.getApplicationContext());
				
				try {
					// 보류 로그 조회
					String[][] logData = m_db.getLogData();
					LogI("sendLog logData.length : " + logData.length);
					for(int i = 0; i < logData.length; i++) {
						LogI("sendLog logData[" + i + "][0] : " + logData[i][0]);
					}
					
					if(logData != null) {
						// 서버 URL 설정
						ModuleManager.SERVER_STATE state = InApp.getServerState();
						String serverURL = "";
						// The URL comes from Utility.getString, with separate entries for the
						// sandbox state, the staging state and every other state.
						if(state == ModuleManager.SERVER_STATE.SANDBOX_SERVER) {
							serverURL = Utility.getString(11);
						} else if(state == ModuleManager.SERVER_STATE.STAGING_SERVER) {
							serverURL = Utility.getString(10);
						} else {
							serverURL = Utility.getString(9);
						}
						
						for(int idx = 0; idx < logData.length; idx++) {
							// 로그
							String responseStr = sendToServer(logData[idx][0], serverURL);
							// Stays -1 when there is no response or the JSON fails to parse; -1
							// matches no case, so the row is kept.
							int result = -1;
							
							if(responseStr != null) {
								try {
									JSONObject jsonObjectRecv = new JSONObject(responseStr);
				            		result = jsonObjectRecv.getInt("result");
				            		LogI("ErrorMsg : " + jsonObjectRecv.optString("errormsg"));
				            	} catch (JSONException e) {
				            	    // JsonObject 처리 에러
				            	    e.printStackTrace();
				            	}
							} else {
								LogI("responseStr is null");
							}
							
			            	switch (result) {
			        		case 0:
			        			// 로그 삭제
			        			m_db.deleteLogData(logData[idx][0]);
			        			break;
			        		case 1:
			        			// 아무 작동 안함
			        			break;
			        		case 2:
			        			// 로그 삭제
			        			m_db.deleteLogData(logData[idx][0]);
			        			break;
			        		}
						}
					}
				} finally {
					m_db.close();
				}
			}  
		});
		logThread.start();
	} 
	
	/**
	 * On sendThread, reports every pending purchase row. Row columns are 0 key, 1 pid, 2 uid, 3
	 * transaction, 4 consume result, 5 additionalInfo and 6 stored server response, in the order
	 * setDB writes them.
	 */
	private void processPurchasedData() {
		LogI("processPurchasedData");

		if (sendThread != null && sendThread.isAlive()) {
			LogI("processPurchasedData - sendThread is Alive, return");
			return;
		}
		sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				BillingDatabase m_db = new BillingDatabase(activity.getApplicationContext());

				try {
					ProgressDialogShow();

					String[][] purchasedData = m_db.getPurchaseData();

					if (purchasedData != null && purchasedData.length > 0) {
						LogI("processPurchasedData(buy) - autoVerify : " + autoVerify);
						LogI("processPurchasedData purchasedData.length : " + purchasedData.length);

						for (int i = 0; i < purchasedData.length; i++) {
							LogI("purchasedData[" + i + "][0] : " + purchasedData[i][0]);
							LogI("purchasedData[" + i + "][1] : " + purchasedData[i][1]);
							LogI("purchasedData[" + i + "][2] : " + purchasedData[i][2]);
							LogI("purchasedData[" + i + "][3] : " + purchasedData[i][3]);
							LogI("purchasedData[" + i + "][4] : " + purchasedData[i][4]);
							LogI("purchasedData[" + i + "][5] : " + purchasedData[i][5]);
							LogI("purchasedData[" + i + "][6] : " + purchasedData[i][6]);

							String pid = purchasedData[i][1];
							String uid = purchasedData[i][2];
							String transaction = purchasedData[i][3];
							String additionalInfo = purchasedData[i][5];

							// With autoVerify the server's "result" decides the callback; without
							// it, every row is reported as a success.
							if (autoVerify) {
								// A response already stored from an earlier run is reused, so the
								// row is posted again only when column 6 is null.
								String storedResponseStr = purchasedData[i][6];
								if (storedResponseStr == null) {
									LogI("purchasedData (autoverity) storedResponseStr is null");
									ModuleManager.SERVER_STATE state = InApp.getServerState();
									String serverURL = "";
									if (state == ModuleManager.SERVER_STATE.SANDBOX_SERVER) {
										serverURL = Utility.getString(8);
									} else if (state == ModuleManager.SERVER_STATE.STAGING_SERVER) {
										serverURL = Utility.getString(7);
									} else {
										serverURL = Utility.getString(6);
									}
									LogI("purchasedData (autoverity) serverURL " + serverURL);
									storedResponseStr = sendToServer(strPostDataBuilder(purchasedData[i]), serverURL);
									LogI("purchasedData (autoverity) responseStr " + storedResponseStr);
									// The response is saved before parsing so that a later run
									// reads it instead of posting again.
									m_db.updatePurchase(purchasedData[i][0], purchasedData[i][1], purchasedData[i][2], purchasedData[i][3], purchasedData[i][4],
											purchasedData[i][5], storedResponseStr);
								} else {
									LogI("purchasedData (autoverity) storedResponseStr is not null. responseStr " + storedResponseStr);
								}

								int result;
								try {
									// Turning null into "" makes the JSONObject constructor throw,
									// which sends the row into the parse-failure branch below.
									if (storedResponseStr == null) {
										storedResponseStr = "";
									}
									JSONObject jsonObjectRecv = new JSONObject(storedResponseStr);
									result = jsonObjectRecv.getInt("result");
									LogI("ErrorMsg : " + jsonObjectRecv.optString("errormsg"));
								} catch (JSONException e) {
									// JsonObject 처리 에러
									e.printStackTrace();
									// On a parse failure the stored response is cleared so the
									// next run posts again; error "8" is reported and the loop
									// moves on to the next row.
									m_db.updatePurchase(purchasedData[i][0], purchasedData[i][1], purchasedData[i][2], purchasedData[i][3],
											purchasedData[i][4], purchasedData[i][5], null);
									LogI("JSONObject Parse Failed : " + storedResponseStr);
									ProgressDialogDismiss();
									InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue("c2s", "8",
											"Wrong receive data. Please try again.");
									resultPostInApp(3, pid, 1, uid, additionalInfo, errorStateValue);
									continue;
								}
								LogI("purchasedData (autoverity) storedResponseStr is null");

								// Result 0 reports success and keeps the row, 1 deletes the row
								// and reports error "1", 2 clears the stored response for a retry
								// and reports "2", and any other value also clears it and reports
								// "3".
								switch (result) {
								case 0:
									ProgressDialogDismiss();
									// 3 - 1 evaluates to 2, the same success type used in the
									// branch without autoVerify.
									resultPostInApp(3 - 1, pid, 1, uid, additionalInfo, makeSuccessStateValue(purchasedData[i]));
									break;
								case 1:
									m_db.deletePurchase(purchasedData[i][0]);
									ProgressDialogDismiss();
									InAppCallback.ErrorStateValue vStateValue = new InAppCallback.ErrorStateValue("c2s", "1",
											"\uac80\uc99d \uc2e4\ud328");
									resultPostInApp(3, pid, 1, uid, additionalInfo, vStateValue);
									break;
								case 2:
									m_db.updatePurchase(purchasedData[i][0], purchasedData[i][1], purchasedData[i][2], purchasedData[i][3], purchasedData[i][4],
											purchasedData[i][5], null);
									ProgressDialogDismiss();
									vStateValue = new InAppCallback.ErrorStateValue("c2s", "2",
											"\uac80\uc99d \uc694\uccad\uc774 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4, \uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694.");
									resultPostInApp(3, pid, 1, uid, additionalInfo, vStateValue);
									break;
								default:
									m_db.updatePurchase(purchasedData[i][0], purchasedData[i][1], purchasedData[i][2], purchasedData[i][3], purchasedData[i][4],
											purchasedData[i][5], null);
									ProgressDialogDismiss();
									vStateValue = new InAppCallback.ErrorStateValue("c2s", "3",
											"\uc11c\ubc84 \uc751\ub2f5\uc774 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4, \uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694.");
									resultPostInApp(3, pid, 1, uid, additionalInfo, vStateValue);
									break;
								}
							} else {
								// The row stays in the database; iapBuyFinish later turns any
								// remaining rows into log entries.
								ProgressDialogDismiss();
								resultPostInApp(2, pid, 1, uid, additionalInfo, makeSuccessStateValue(purchasedData[i]));
							}
						}
					} else {
						LogI("purchasedData is nothing");
					}
				} catch (Exception e) {
					LogI("processPurchasedData exception " + e.toString());
					e.printStackTrace();
				} finally {
					m_db.close();
					ProgressDialogDismiss();
				}
			}
		});
		sendThread.start();
	}
	
	/**
	 * Writes one purchase row whose key is makeHash of the current time in milliseconds. pid, uid
	 * and additionalInfo come from buyItemInfo when one is pending, and from restoreUid otherwise.
	 */
	private void setDB(String transaction, String consumeResult, String verifyResponse) {
		LogI("setDB transaction : "+transaction+" consumeResult : "+consumeResult+" verifyReponse : "+ verifyResponse);
		BillingDatabase m_db = new BillingDatabase(activity.getApplicationContext());
		
		String pid = "";
    	String uid = "";
    	String additionalInfo = "";
    	if(buyItemInfo != null) {
    		try {
    			pid = buyItemInfo.has(JSONTOKEN_PID) ? buyItemInfo.getString(JSONTOKEN_PID) : "";
        		uid = buyItemInfo.has(JSONTOKEN_UID) ? buyItemInfo.getString(JSONTOKEN_UID) : "";
        		if(buyItemInfo.has(JSONTOKEN_ADDITIONALINFO)) {
        			additionalInfo = buyItemInfo.getString(JSONTOKEN_ADDITIONALINFO);            			
        		}
    		} catch (JSONException e) {
    			// JsonObject 처리 에러
    			LogI("setDB exception : " + e.toString());
    		} finally {
    			// Cleared even when parsing fails. Only the first setDB call after a buy gets its
    			// pid; later rows in the same consume batch fall to the restoreUid branch.
    			buyItemInfo = null;
    		}
    	} else if(!TextUtils.isEmpty(restoreUid)) {
    		uid = restoreUid;
    	}
		
		// For example, a restore with restoreUid "7" and no buyItemInfo stores pid "", uid "7",
		// the purchase JSON and the consume JSON.
		m_db.updatePurchase(makeHash(String.valueOf(System.currentTimeMillis())),
			    			pid, uid, transaction, consumeResult, additionalInfo, verifyResponse);
    	m_db.close();
    	ProgressDialogDismiss();
	}
	
	/**
	 * A nonzero checkAppsPackage code means the store must be installed or updated.
	 * CheckPackageActivity is launched with that code as DialogType, and the result is false.
	 */
	private boolean isStoreInstalled() {
        if (HelperUtil.checkAppsPackage(activity.getApplicationContext()) != 0) {
            LogI("Galaxy Store need update or install.. "+"errorCode : "+HelperUtil.checkAppsPackage(activity.getApplicationContext()));
            Intent intent = new Intent(activity.getApplicationContext(), CheckPackageActivity.class);
            intent.putExtra("DialogType", HelperUtil.checkAppsPackage(activity.getApplicationContext()));
            // Needed because the activity is started from the application context rather than from
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getApplicationContext().startActivity(intent);
            return false;
        }
		return true;
	}

	/**
	 * Reports failure type 3 with the local need-initialize code to the given uid.
	 */
	private void needInitializeStore(String uid) {
		LogI("needInitializeStore uid : "+uid);
		resultPostInApp(3, "", 1, uid, "", new InAppCallback.ErrorStateValue(MARKET_CODE_SAMSUNG, IAP_HIVE_ERROR_NEED_INITIALIZE, "Need Initialize."));
	}
	
	/**
	 * The dialog is cancelable, so the user can close it while work continues in the background.
	 */
	private ProgressDialog onCreateProgressDialog() {
		ProgressDialog waitDialog = new ProgressDialog(activity);
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.setMessage("Checking your billing information...");
		waitDialog.setCancelable(true);
		return waitDialog;
	}
	
	/**
	 * Builds the JSON body for both verification and log entries from row columns 2, 3 and 5 plus
	 * device and app data. An exception is logged, and whatever fields were already added are
	 * still returned.
	 */
	private String strPostDataBuilder(String[] purchasedRow) {
		LogI("strPostDataBuilder");
		JSONObject jsonObjectPostData = new JSONObject();
		String mdn = moduleData.getMobileDeviceNumber();
		moduleData.getMacAddress();
		String uid = purchasedRow[2];
		String additionalInfo = purchasedRow[5];
		String transaction = purchasedRow[3];
		
		try {
			jsonObjectPostData.put("market", MARKET_CODE_SAMSUNG);
			jsonObjectPostData.put("appid", moduleData.getAppID());
			jsonObjectPostData.put("appversion", moduleData.getAppVersion());
			jsonObjectPostData.put("device", moduleData.getDeviceModel());
			jsonObjectPostData.put("udid", GetUDID());
			jsonObjectPostData.put("osversion", moduleData.getOSVersion());
			jsonObjectPostData.put("country", moduleData.getCountry());
			jsonObjectPostData.put("language", moduleData.getLanguage());
			// The mdn field is included only when the device number is not null.
			if (mdn != null) {
				jsonObjectPostData.put("mdn", mdn);
			}
			jsonObjectPostData.put("androidid", moduleData.getAndroidID());
			jsonObjectPostData.put("uid", uid);
			jsonObjectPostData.put("did", moduleData.getDID());
			jsonObjectPostData.put("libver", VERSION);
			jsonObjectPostData.put("vid", getVID());
			jsonObjectPostData.put("apiver", MARKET_API_VER);
			jsonObjectPostData.put("additionalInfo", additionalInfo);
			// Both helpers return the object they enrich, so the result is assigned back before
			// "transaction" is appended.
			jsonObjectPostData = moduleData.addNetworkDataFromJson(jsonObjectPostData);
			jsonObjectPostData = moduleData.addCookiesTypeData(jsonObjectPostData);
			jsonObjectPostData.put("transaction", transaction);
		} catch (Exception e) {
			LogI("strPostDataBuilder exception "+e.toString());
			e.printStackTrace();
		}
		
		LogI("jsonObjectPostData : " + jsonObjectPostData.toString());
		return jsonObjectPostData.toString();
	}
	
	/**
	 * Reads and clears buyItemInfo, reports failure type 3 under the market code, then dismisses
	 * the dialog and resets both restore state and isPurchaseProcessing, so a new buy or restore
	 * can begin.
	 */
	private void purchaseFailFlow(String errorCode, String errorMsg) {
		LogI("purchaseFailFlow errorCode : "+errorCode+" errorMsg : "+errorMsg);
		String pid = "";
    	String uid = "";
    	String additionalInfo = "";
		if(buyItemInfo != null) {
			try {
				pid = buyItemInfo.has(JSONTOKEN_PID) ? buyItemInfo.getString(JSONTOKEN_PID) : "";
        		uid = buyItemInfo.has(JSONTOKEN_UID) ? buyItemInfo.getString(JSONTOKEN_UID) : "";
        		if(buyItemInfo.has(JSONTOKEN_ADDITIONALINFO)) {
        			additionalInfo = buyItemInfo.getString(JSONTOKEN_ADDITIONALINFO);            			
        		}
    		} catch (JSONException e) {
    			// JsonObject 처리 에러
    			LogI("purchaseFailFlow json exception : " + e.toString());
    		} finally {
    			buyItemInfo = null;
    		}
		}
		LogI("purchaseFailFlow callback pid : "+pid+" uid : "+uid+" additionalInfo : "+additionalInfo);
		resultPostInApp(3, pid, 1, uid, additionalInfo, new InAppCallback.ErrorStateValue(MARKET_CODE_SAMSUNG, errorCode, errorMsg));
		ProgressDialogDismiss();
		resetRestoreState();
		isPurchaseProcessing = false;
	}
	
	/**
	 * Reports the failure to restoreUid with an empty pid before clearing restore state;
	 * isPurchaseProcessing is left untouched.
	 */
	private void restoreFailFlow(String errorCode, String errorMsg) {
		LogI("restoreFailFlow errorCode : "+errorCode+" errorMsg : "+errorMsg);
		LogI("restoreFailFlow callback uid : "+restoreUid);
		InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue(MARKET_CODE_SAMSUNG, errorCode, errorMsg);
		resultPostInApp(3, "", 1, restoreUid, "", errorStateValue);
		ProgressDialogDismiss();
		resetRestoreState();
	}
	
	@Override
	public void activityResult(int request, int result, Intent data) {
		LogI("activityResult : " + request + ", " + result + ", " + data);
	}

	@Override
	public void destroy() {
		LogI("destroy");

		destorySamsungIAPHelper();
	}

	@Override
	public void iapBuyFinish() {
		LogI("BuyFinish, Receive CB");

		// 보류된 구매 데이터가 있다면 로그 기록에 쌓아둔다.
		BillingDatabase m_db = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = m_db.getPurchaseData();
		if (purchasedData != null && purchasedData.length > 0) {
			LogI("iapBuyFinish purchasedData.length : " + purchasedData.length);
			for (int idx = 0; idx < purchasedData.length; idx++) {
				try {
					String logData = strPostDataBuilder(purchasedData[idx]);
					LogI("iapBuyFinish logData[" + idx + "] : " + logData);
					m_db.updateLogData(logData);
					m_db.deletePurchase(purchasedData[idx][0]);
				} catch (Exception e) {
					LogI("iapBuyFinish make logdata exception : " + e.toString());
				}
			}
			m_db.close();
			sendLog();
		} else {
			LogI("purchasedData is nothing");
		}

	}

	@Override
	public void iapBuyItem(final String _pid, int finObject, final String _uid, final String _additionalInfo) {
		LogI("BuyItem");

		if (!checkNetworkState() || !isInStore) {
			return;
		}

		if (!isInitializeStore) {
			needInitializeStore(_uid);
			return;
		}

		BillingDatabase m_db = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = null;
		purchasedData = m_db.getPurchaseData();
		m_db.close();

		// Stored rows from earlier purchases take priority: instead of starting a new payment, a
		// dialog offers to process them.
		if (purchasedData != null && purchasedData.length > 0) {
			LogI("Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable() {
				@Override
				public void run() {
					processPurchasedData();
				}
			});
		} else if(isPurchaseProcessing){
			LogI("iapBuyItem now purchasing.");
		} else {
			ProgressDialogShow();
			
			buyItemInfo = new JSONObject();
	        try {
	        	buyItemInfo.put(JSONTOKEN_PID, _pid);
	        	// An empty uid is stored as "0", so later callbacks for this buy carry uid "0".
	        	buyItemInfo.put(JSONTOKEN_UID, TextUtils.isEmpty(_uid) ? "0" : _uid);
	        	buyItemInfo.put(JSONTOKEN_ADDITIONALINFO, _additionalInfo);
            } catch (JSONException e) {
            	LogI("iapBuyItem - buyItemInfo creating fails. exception : "+e.toString());
            }

			// The payment starts on the UI thread, and the processing flag is set inside the same
			// runnable just before it.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					isPurchaseProcessing = true;
					mSamsungIAPHelper.startPayment(_pid, _additionalInfo, false, onPaymentListener);
				}
			});
		}
	}

	@Override
	public int iapInitialize(String[] pids, String appid, boolean autoVerify, long callBackRef) {
		LogI("initialize");

		DefaultBilling.appid = appid;
		this.autoVerify = autoVerify;
		CallBackRef = callBackRef;
		this.pids = pids;
		
		if (this.pids == null || this.pids.length <= 0) {
			LogI("pids is nothing.");
			return 0;
		}
		
		if (!isStoreInstalled()) return 0;
		
		String pidString = TextUtils.join(",", pids);
		LogI("iapInitialize pid list :" + pidString);
		
		// The helper switches to test mode only when isUseTestServer is set; otherwise it keeps
		// its default mode.
		if(isUseTestServer){
			mSamsungIAPHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST);
			LogI("iapInitialize SamsungInAppBilling TEST MODE.");
		}
		
		mSamsungIAPHelper.getProductsDetails(pidString, onGetProductsDetailsListener);

		// Set without waiting for the product list, which arrives later through
		// onGetProductsDetailsListener.
		isInitializeStore = true;

		LogI("Starting setup.");

		return 1;
	}

	@Override
	public void iapRestoreItem(final String _uid) {
		LogI("RestoreItem");

		if (!checkNetworkState() || !isInStore) {
			LogI("RestoreItem network check or StoreStart check.");
			return;
		}
		
		if (useRestoring) {
			LogI("Now being restored...");
			return;
		}
		
		if (!isInitializeStore) {
			needInitializeStore(_uid);
			return;
		}
		
		if (!isStoreInstalled()) return;

		useRestoring = true;
		restoreUid = _uid;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Only the "item" type is requested, which matches the payment path's
					// rejection of other types.
					mSamsungIAPHelper.getOwnedList("item", onGetOwnedListListener);
				} catch (Exception e) {
					e.printStackTrace();
					
					// A synchronous exception is reported as error "11" with source "c2s", and the
					// restore flag is reset.
					InAppCallback.ErrorStateValue errorStateValue = new InAppCallback.ErrorStateValue("c2s", "11", "Wrong request data.");
					resultPostInApp(3, "", 0, _uid, "", errorStateValue);
					resetRestoreState();
					
				}
			}
		});
		
	}

	@Override
	public void iapStoreEnd() {
		LogI("StoreEnd");
		isInStore = false;
		BillingDatabase m_db = new BillingDatabase(activity.getApplicationContext());
		String[][] logData = m_db.getLogData();
		m_db.close();

		// Log 정리 (txn은 정리하지 않음)
		if (logData != null && logData.length > 0) {
			sendLog();
		}
	}

	@Override
	public void iapStoreStart() {
		LogI("StoreStart");
		isInStore = true;

		// 통신시작. 보류된 구매 데이터가 있으면 처리한다.(txn)
		BillingDatabase m_db = new BillingDatabase(activity.getApplicationContext());
		String[][] txnData = m_db.getPurchaseData();
		String[][] logData = m_db.getLogData();
		m_db.close();

		// 보류된 txn 처리
		if (txnData != null && txnData.length > 0) {
			LogI("StoreStart - Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable() {
				@Override
				public void run() {
					processPurchasedData();
				}
			});
		} else if (logData != null && logData.length > 0) {
			// Log 정리 (txn은 정리하지 않음)
			sendLog();
		}
	}

	@Override
	public void iapUninitialize() {
		LogI("uninitialize");
		isInStore = false;
		CallBackRef = 0L;
		DefaultBilling.appid = "";
		LogI("Destroying helper.");
		destorySamsungIAPHelper();
	}

	@Override
	public void pause() {
		LogI("pause");
	}

	@Override
	public void resume() {
		LogI("resume");
	}
	
	/**
	 * null empties the buffer; any other value is appended, keeping purchase order aligned with
	 * consume results.
	 */
	private void setPurchaseTransaction(String transaction){
		if(transaction == null) purchaseTransaction.clear(); 
		else purchaseTransaction.add(transaction);
	}
	
	/**
	 * ArrayList.get throws IndexOutOfBoundsException when fewer transactions are buffered than
	 * consume results.
	 */
	private String getPurchaseTransaction(int index){
		return purchaseTransaction.get(index);
	}
	/**
	 * Ends a restore: the uid is cleared and useRestoring is released so that iapRestoreItem can
	 * run again.
	 */
	private void resetRestoreState() {
		restoreUid = "";
		useRestoring = false;
	}
	
	/**
	 * Returns a 46-slot array: slot 0 holds "16", slot 1 "GalaxyStore", slot 42 the row's
	 * transaction (or "" when the row is null), and every other slot stays null.
	 */
	private String[] makeSuccessStateValue(String[] purchasedRow) {
		String[] resultStr = new String[46];
		resultStr[0] = String.valueOf(16);
		resultStr[1] = "GalaxyStore";
		resultStr[42] = purchasedRow != null ? purchasedRow[3] : "";
		return resultStr;
	}
	
}
