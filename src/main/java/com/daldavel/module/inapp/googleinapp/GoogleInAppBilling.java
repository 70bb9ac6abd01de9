/*
 * Drives in-app purchases through a BillingService and keeps their progress in a local
 * BillingStore database, reporting each outcome through resultPostInApp. A buy or restore stores
 * its request in static fields and starts the service through googleInAppCheckBillSupport.
 * GoogleInAppHandler then starts the buy or restore intent, and on onPurchaseStateChange it calls
 * processPurchasedData. That method reads stored purchases on a worker thread, posts them to a
 * verification server when autoVerify is set, and moves accepted rows into the sent table.
 * iapBuyFinish acknowledges one reported row, then either handles the next row or flushes the log
 * table through sendLog on its own thread. The static fields are shared by every instance and by
 * both worker threads.
 */
package com.daldavel.module.inapp.googleinapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.android.vending.billing.BillingService;
import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InAppCallback;

import d.b.a.a.BillingStore;
import d.b.a.a.BillingHandler;
import d.b.a.a.StringDecoder;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppBilling extends DefaultBilling {
	
	/**
	 * Copied into the inherited VERSION in the constructor, and sent as "libver" in every post
	 * built by strPostDataBuilder.
	 */
	public static final String Ver = "2.9.2";
	/**
	 * Static, so one dialog is shared by all instances; ProgressDialogShow creates it on the UI
	 * thread.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * True for a buy and false for a restore; onCheckBillingSupportedResponse reads it to choose
	 * which intent to start.
	 */
	public static boolean googleIsPurchase = true;
	public static BillingService googleBillingService;
	/**
	 * Registered with BillingService in iapStoreStart and resume, and unregistered in pause,
	 * iapStoreEnd and iapUninitialize.
	 */
	public static BillingHandler googleInAppHandler;
	/**
	 * Kept static because the handler callbacks and the worker thread read them later;
	 * processPurchasedData overwrites pid and addtionalInfo with each order it parses.
	 */
	public static String pid = "", uid = "", addtionalInfo = "";
	public static int quantity = 0;
	
	/**
	 * Set by iapStoreStart and cleared by iapStoreEnd and iapUninitialize; restores are ignored,
	 * and resume skips re-registering, while it is false.
	 */
	public static boolean isStore = false;
	/**
	 * When false, resume reprocesses the stored purchases and then sets it back to true.
	 */
	public static boolean isCBSuccess = true;
	
	/**
	 * A new worker is not started while the previous one in the same field is still alive.
	 */
	public static Thread sendThread;
	public static Thread logThread;

	/**
	 * Creates a new static BillingService and handler bound to this activity, so building a second
	 * instance replaces those of the first.
	 */
	public GoogleInAppBilling(Activity act) {
		super(act);
		VERSION = Ver;
		
		googleBillingService = new BillingService();
		googleBillingService.setContext(act);
		googleInAppHandler = new GoogleInAppHandler(activity);
	}
	
	@Override
	public void iapBuyItem(String pid, int quantity, String uid, String addtionalInfo) {
		LogI("BuyItem");
		BillingStore store = new BillingStore(activity.getApplicationContext());
		String[][] sendedData = store.getSendedData();
		String[][] purchasedData = store.getPurchasedData();
		// Closed at once, because the checks below use only the arrays that were read.
		store.close();
		
		if((sendedData != null)  && (sendedData.length > 0)) {
			LogI("Found previous progress. sendedData");
			LogI("Found previous progress. Please try again later.");
			processPurchasedData();
			return;
		}
		
		if((purchasedData != null) && (purchasedData.length > 0)) {
			LogI("Found previous progress. purchasedData");
			LogI("Found previous progress. Please try again later.");
			processPurchasedData();
			return;
		}
		
		googleIsPurchase = true;
		GoogleInAppBilling.pid = pid;
		GoogleInAppBilling.quantity = quantity;
		GoogleInAppBilling.uid = uid;
		GoogleInAppBilling.addtionalInfo = addtionalInfo;
		googleInAppCheckBillSupport();
	}

	@Override
	public void iapBuyFinish() {
		LogI("BuyFinish, Receive CB");
		
		BillingStore store = new BillingStore(activity.getApplicationContext());
		
		try {
			String[][] sendedData = null;	
			if(autoVerify) {
				sendedData = store.getSendedData();
				if((sendedData == null) || (sendedData.length <= 0))
					return;
				
				// A type-2 log post is added only when chkLogData finds no log entry with the same
				// orders array, so acknowledging the same purchase twice adds one log row.
				if(chkLogData(store.getLogData(), sendedData[0][4])) { 
					store.addLogData(strPostDataBuilder(2, sendedData[0][4], sendedData[0][5], addtionalInfo));
				}
				
				try {
					// If the transaction fails to parse, the error is printed, no orders are
					// saved, and the row is still deleted below.
					JSONArray orders = new JSONObject(sendedData[0][4]).optJSONArray(StringDecoder.get(4));
					store.addOrders(orders.toString());
				} catch(JSONException e) {
					e.printStackTrace();
				}
				
				store.deleteSendedData(sendedData[0][0]); // delete item from sendedDataTable
				store.close(); // close database
				
				// When more rows were present, the next one is reported instead of sending logs.
				// sendLog runs only when the handled row was the last.
				if(sendedData.length > 1) {
					processPurchasedData();
					return;
				}
			} else {
				// Column 0, the transaction JSON, also serves as the delete key below.
				String[][] purchasedData = store.getPurchasedData();
				if((purchasedData == null) || (purchasedData.length <= 0))
					return;
				
				if(chkLogData(store.getLogData(), purchasedData[0][0])) {
					store.addLogData(strPostDataBuilder(2, purchasedData[0][0], purchasedData[0][1], addtionalInfo));
				}
				
				try {
					JSONArray orders = new JSONObject(purchasedData[0][0]).optJSONArray(StringDecoder.get(4));
					store.addOrders(orders.toString());
				} catch(JSONException e) {
					e.printStackTrace();
				}
				
				store.deletePurchasedData(purchasedData[0][0]); // delete item from purchasedDataTable
				store.close(); // close database

				if(purchasedData.length > 1) {
					processPurchasedData();
					return;
				}
			}
			sendLog();
		} finally {
			store.close();
		}
	}	
	
	@Override
	public void iapUninitialize() {
		LogI("uninitialize");		
		isStore = false;
		BillingService.unregister();
		CallBackRef=0;
		appid = "";
	}

	@Override
	public void iapRestoreItem(String uid) {
		LogI("RestoreItem");
		if(!checkNetworkState())
			return;
		
		if(!isStore)
			return;
		
		if(useRestoring) {
			LogI("Now being restored...");
			return;
		} 
		
		googleIsPurchase = false;
		GoogleInAppBilling.uid = uid;
		googleInAppCheckBillSupport();
		
	}

	
	@Override
	public void iapStoreStart() {
		LogI("StoreStart");
		isStore = true;
		
		BillingService.register(googleInAppHandler);
		
		BillingStore store = new BillingStore(activity.getApplicationContext());
		String[][] purchasedData = null;
		String[][] logData = null;
		
		if(autoVerify) {
			purchasedData = store.getPurchasedData();	
			String[][] sendedData = store.getSendedData();
			logData = store.getLogData();
			store.close(); // close database
			
			if((sendedData != null) && (sendedData.length > 0)) {
				LogI("StoreStart - Found previous progress.");
				LogI("Found previous progress.");
				processPurchasedData();
				return;
			}
			
			if((purchasedData != null) && (purchasedData.length > 0)) {
				processPurchasedData();
				return;
			}
			
			if((logData != null) && (logData.length > 0)) {
				sendLog();
				return;
			}
			
		} else {
			purchasedData = store.getPurchasedData();
			logData = store.getLogData();
			store.close(); // close database
			
			if((purchasedData != null) && (purchasedData.length > 0)) {
				LogI("StoreStart - Found previous progress.");
				LogI("Found previous progress.");
				processPurchasedData();
				return;
			}
			if((logData != null) && (logData.length > 0)) {
				sendLog();
				return;
			}
		}
	}
	
	@Override
	public void iapStoreEnd() {
		LogI("StoreEnd");		
		isStore = false;
		
		BillingService.unregister();

		BillingStore store = new BillingStore(activity.getApplicationContext());
		String[][] logData = store.getLogData();	
		store.close();
		
		if((logData != null) && (logData.length > 0))
			sendLog();
	}

	@Override
	public int iapInitialize(String[] args, String appid, boolean isAutoVerify,
			long CallBackRef) {
		LogI("initialize");
		
		GoogleInAppBilling.appid = appid;
		this.autoVerify = isAutoVerify;
		GoogleInAppBilling.CallBackRef = CallBackRef;		
		
		return 1;
	}

	@Override
	public void pause() {
		LogI("pause");
		BillingService.unregister();
	}

	@Override
	public void resume() {
		LogI("resume");
		
		if(isStore) {
			BillingService.register(googleInAppHandler);
			if( !isCBSuccess ) {				
				LogI("resume - onPurchaseStateChange");
				processPurchasedData();
				useRestoring = false;
				isCBSuccess = true;
			} 
		}
	}
	

	/**
	 * Runs the whole pass on one worker thread. That thread opens its own store, shows the
	 * progress dialog, and closes and dismisses both in its finally block.
	 */
	private void processPurchasedData() {
		LogI("processPurchasedData");
		
		if((sendThread != null) && (sendThread.isAlive())) {
			LogI("processPurchasedData - sendThread is Alive, return");
			return;
		}
		
		
		sendThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				BillingStore store = new BillingStore(activity.getApplicationContext());
				try {
					String[][] purchasedData = null;
					String googleInAppStrData = "";
					
					ProgressDialogShow();
					
					purchasedData = store.getPurchasedData();
					
					LogI("processPurchasedData(buy) - autoVerify : " + autoVerify);
					
			        for(int i = 0; i < purchasedData.length; i++) {
		    			LogI("purchasedData["+i+"][0] : "+purchasedData[i][0]);
		    			LogI("purchasedData["+i+"][1] : "+purchasedData[i][1]);
		    			LogI("purchasedData["+i+"][2] : "+purchasedData[i][2]);
		    			LogI("purchasedData["+i+"][3] : "+purchasedData[i][3]);
			        }
					
					// Each stored row may hold several orders, and each order is verified
					// separately.
					if(autoVerify) { // purchases are verified at the server
				        for(int i = 0; i < purchasedData.length; i++) {
				        	try {
				        		
				        		JSONArray orders = new JSONObject(purchasedData[i][0]).optJSONArray(StringDecoder.get(4));
				        		// An empty orders array is reported as a successful restore
				        		// (callback type 5) with nothing restored, and the row is deleted.
				        		if(orders.length() == 0) {
									LogI("RESTORE_SUCCESS : Orders Nothing");
									resultPostInApp(5, "", 0, "", "", makeSuccessStateValue(2, purchasedData[0]));
									store.deletePurchasedData(purchasedData[i][0]);
									continue;
				        		}
				        		
								for(int j=0; j < orders.length(); j++) {
									JSONObject item = orders.getJSONObject(j);
									addtionalInfo = item.optString(StringDecoder.get(11), "");
									pid = item.getString(StringDecoder.get(8));
									int purchaseState = item.getInt(StringDecoder.get(9));
									
									LogI("purchaseState : " + purchaseState);
									
									// The log texts below give the states: 0 purchased, 1
									// canceled, 2 refunded.
									if(purchaseState == 0) {
										// purchased.

										if((purchasedData[i][3] == null) == true) {									
											googleInAppStrData = sendToServer(strPostDataBuilder(1, purchasedData[i][0], purchasedData[i][1], addtionalInfo), isUseTestServer ? StringDecoder.get(51) : StringDecoder.get(50));
											LogI("responseStr : " + googleInAppStrData);
											
											store.updatePurchasedData(purchasedData[i][0], purchasedData[i][1], Integer.valueOf(purchasedData[i][2]).intValue(), googleInAppStrData);
										} else {
											LogI("purchase[" + i + "][3] : " + purchasedData[i][3]);
											googleInAppStrData = purchasedData[i][3];
										}
										// A null reply becomes "", which fails to parse and so
										// falls to the default error branch.
										if(googleInAppStrData == null)
											googleInAppStrData = "";
										
										int googleInAppReceiveCode = -1;
										String errorMessage = "";
										boolean isExternalPurchase = false;
										// On a parse failure the code stays -1, and the cached
										// reply is cleared so that the next pass posts again.
										try {
											JSONObject response = new JSONObject(googleInAppStrData);
											googleInAppReceiveCode = response.getInt("result");
											errorMessage = response.optString("errormsg");
										} catch (JSONException e) {
											e.printStackTrace();
											store.updatePurchasedData(purchasedData[i][0], purchasedData[i][1], Integer.valueOf(purchasedData[i][2]).intValue(), null); 
											LogI("JSONObject Parse Failed" + googleInAppStrData);
										}
										
										if(googleInAppReceiveCode == 0) {
											// Orders without that field get key prefix "1", which
											// the sent-table pass below reports as a restore;
											// other orders get "0" and are reported as purchases.
											if(!item.has(StringDecoder.get(6))) {
												isExternalPurchase = true;
											}
											try {
												// The key is the SHA-1 of the order JSON as 40
												// lowercase hex digits after the prefix, for 41
												// characters in all. Each byte gives two digits,
												// e.g. -1 gives "ff" and 10 gives "0a".
												MessageDigest md = MessageDigest.getInstance("SHA-1");
												md.update(item.toString().getBytes());
												byte mb[] = md.digest();
												String mdEncoded = "";
												
												for (int l = 0; l < mb.length; l++)
													mdEncoded += String.format("%02x", mb[l]);
												
												// Moving the row from the purchased table to the
												// sent table marks it as verified; the sent-table
												// pass below reports it.
												store.addSendedData(isExternalPurchase ? 1 + mdEncoded : 0 + mdEncoded, pid, addtionalInfo, purchaseState, purchasedData[i][0], purchasedData[i][1]); // add item to sendedDataTable
												store.deletePurchasedData(purchasedData[i][0]); // delete item from purchasedDataTable
											} catch (Exception e) {
												e.printStackTrace();
											}

										} else if(googleInAppReceiveCode == 1) {
											LogI("Buy Failed : Verification failed - " + errorMessage);
											store.deletePurchasedData(purchasedData[i][0]); // delete item from purchasedDataTable
											ProgressDialogDismiss();
											InAppCallback.ErrorStateValue error = new InAppCallback.ErrorStateValue("c2s", "1", "Verification failed.");
											resultPostInApp(3, pid, quantity, uid, addtionalInfo, error);
										} else if(googleInAppReceiveCode == 2) {
											LogI("Buy Failed : System is being checked - " + errorMessage);
											store.updatePurchasedData(purchasedData[i][0], purchasedData[i][1], Integer.valueOf(purchasedData[i][2]).intValue(), null);
											ProgressDialogDismiss();
											InAppCallback.ErrorStateValue error = new InAppCallback.ErrorStateValue("c2s", "2", "System is being checked. Please try again later.");
											resultPostInApp(3, pid, quantity, uid, addtionalInfo, error); 
										} else {
											LogI("Buy Failed : Error - default");
											store.updatePurchasedData(purchasedData[i][0], purchasedData[i][1], Integer.valueOf(purchasedData[i][2]).intValue(), null);
											ProgressDialogDismiss();
											InAppCallback.ErrorStateValue error = new InAppCallback.ErrorStateValue("c2s", "3", "System is being checked.");
											resultPostInApp(3, pid, quantity, uid, addtionalInfo, error);
										}
									} else {
										// Canceled and refunded orders are logged (once, per
										// chkLogData) and deleted; other states are deleted
										// without a log.
										if( purchaseState == 1 ) {
											LogI("Buy Failed : Error - Market canceled.");
											if(chkLogData(store.getLogData(), purchasedData[i][0])) {
												store.addLogData(strPostDataBuilder(2, purchasedData[i][0], purchasedData[i][1], addtionalInfo));
											}
											
											store.deletePurchasedData(purchasedData[i][0]); // delete item from purchasedDataTable
											ProgressDialogDismiss();
											InAppCallback.ErrorStateValue error = new InAppCallback.ErrorStateValue("c2s", "4", "Market canceled");
											resultPostInApp(3, pid, quantity, uid, addtionalInfo, error);
										} else if( purchaseState == 2 ) {
											LogI("Buy Failed : Error - Item refunded.");
											if(chkLogData(store.getLogData(), purchasedData[i][0])) {
												store.addLogData(strPostDataBuilder(2, purchasedData[i][0], purchasedData[i][1], addtionalInfo));
											}
			
											store.deletePurchasedData(purchasedData[i][0]); // delete item from purchasedDataTable
			
											ProgressDialogDismiss();
											InAppCallback.ErrorStateValue error = new InAppCallback.ErrorStateValue("c2s", "5", "Item Refunded");
											resultPostInApp(3, pid, quantity, uid, addtionalInfo, error);
										} else {
											LogI("Buy Failed : PurchaseState Nothing.");
											store.deletePurchasedData(purchasedData[i][0]); // delete item from purchasedDataTable
											ProgressDialogDismiss();
											InAppCallback.ErrorStateValue error = new InAppCallback.ErrorStateValue("c2s", "6", "PurchaseState Nothing");
											resultPostInApp(3, pid, quantity, uid, addtionalInfo, error);
										}
									}
								}
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					} else { // no server verification
						if(purchasedData.length > 0) {
							try {
								JSONObject response = new JSONObject(purchasedData[0][0]);

								JSONArray orders = response.optJSONArray(StringDecoder.get(4));
								if(orders.length() == 0) {
									LogI("RESTORE_SUCCESS : Orders Nothing");
									ProgressDialogDismiss();
									resultPostInApp(5, "", 0, "", "", makeSuccessStateValue(2, purchasedData[0]));
									store.deletePurchasedData(purchasedData[0][0]);
								} else {
									JSONObject item = orders.getJSONObject(0);
									addtionalInfo = item.optString(StringDecoder.get(11), "");
									pid = item.getString(StringDecoder.get(8));

									// An order with that field is a buy: the row stays for
									// iapBuyFinish. Without it, the order is a restore: the row is
									// deleted and iapStoreStart rechecks the tables.
									if( item.has(StringDecoder.get(6))) {
										LogI("BUY_SUCCESS : "+purchasedData[0][0]+"|"+purchasedData[0][1]);
		
										ProgressDialogDismiss();
										resultPostInApp(2, pid, quantity, uid, addtionalInfo, makeSuccessStateValue(2, purchasedData[0]));
									} else {
										LogI("RESTORE_SUCCESS : " + purchasedData[0][0] + "|" + purchasedData[0][1]);
			
										ProgressDialogDismiss();
										resultPostInApp(5, pid, quantity, uid, addtionalInfo, makeSuccessStateValue(2, purchasedData[0]));
										store.deletePurchasedData(purchasedData[0][0]);
										iapStoreStart();
									}
								}
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					}					

					// Reports each sent row in order. A purchase row returns at once and is left
					// for iapBuyFinish to delete. Restore rows are reported and deleted as the
					// loop goes.
					if(autoVerify) {
						String[][] sendedData = store.getSendedData();
						
						if((sendedData != null) && (sendedData.length != 0)) {
							LogI("sendedData");
							for(int i = 0; i < sendedData.length; i++) {
				    			LogI("sendedData["+i+"][0] : "+sendedData[i][0]);
				    			LogI("sendedData["+i+"][1] : "+sendedData[i][1]);
				    			LogI("sendedData["+i+"][2] : "+sendedData[i][2]);
				    			LogI("sendedData["+i+"][3] : "+sendedData[i][3]);
					        }
							
							try {
								for(int i = 0; i < sendedData.length; i++) {
									// The first character of the key is the prefix set when the
									// row was added: "1" for a restore and "0" for a purchase.
									boolean isRestore = sendedData[i][0].substring(0, 1).compareTo("1") == 0 ? true : false;
									
									if(!isRestore) {
										LogI("BUY_SUCCESS : " + sendedData[i][0] + "|" + sendedData[i][1]);
										ProgressDialogDismiss();
										resultPostInApp(2, sendedData[i][1], quantity, uid, sendedData[i][2], makeSuccessStateValue(1, sendedData[0]));
										return;
									} else {
										LogI("RESTORE_SUCCESS : " + sendedData[i][0] + "|" + sendedData[i][1]);
										ProgressDialogDismiss();
										resultPostInApp(5, sendedData[i][1], quantity, uid, sendedData[i][2], makeSuccessStateValue(1, sendedData[0]));
										store.deleteSendedData(sendedData[i][0]); // delete item from sendedDataTable
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} finally {
					store.close();
					ProgressDialogDismiss();
				}
			}
		});
		sendThread.start();
	}
	
	/**
	 * Posts every log row in turn on a single background thread. Rows the server answers with
	 * result 0 or 2 are marked with updateLogData. A null reply, a parse failure or any other code
	 * leaves the row as it is for a later call.
	 */
	private void sendLog() {
		LogI("sendLog");
		if((logThread != null) && (logThread.isAlive())) {
			return;
		}
		
		logThread = new Thread(new Runnable() {
			@Override
			public void run() {
				BillingStore store = new BillingStore(activity.getApplicationContext());
				try {
					String googleInAppStrData = "";
					String[][] logData = store.getLogData();
					
					for(int i = 0; i < logData.length; i++)
		    			LogI("logData["+i+"][0] : "+logData[i][0]);
							
					if(logData != null) {
						for(int i = 0; i < logData.length; i++) {
							googleInAppStrData = sendToServer(logData[i][0], isUseTestServer ? StringDecoder.get(53) : StringDecoder.get(52));
							int googleInAppReceiveCode = -1;
							String errorMessage = "";
							if(googleInAppStrData != null) {
								try {
									JSONObject response = new JSONObject(googleInAppStrData);
									googleInAppReceiveCode = response.getInt("result");
									errorMessage = response.optString("errormsg");
									LogI("ErrorMsg : " + errorMessage);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								LogI("responseStr is null");
							}
							
							if(googleInAppReceiveCode == 0) {
								store.updateLogData(logData[i][0]); // update item to sendedLogTable
							} else if(googleInAppReceiveCode == 2) {
								store.updateLogData(logData[i][0]); // update item to sendedLogTable
							}
						}
					}
				} finally {
					store.close();
				}
			}
		});
		logThread.start();
	}
	
	/**
	 * Returns false, meaning do not log, when an existing log entry's embedded "transaction" has
	 * an orders array equal (ignoring case) to the one in purchaseData, or when any JSON fails to
	 * parse. It returns true otherwise, which includes an empty log list.
	 */
	private boolean chkLogData(String[][] serverLog, String purchaseData) {
		try {
			for(int i = 0; i < serverLog.length; i++) {
				if(new JSONObject(new JSONObject(serverLog[i][0]).getString("transaction")).optJSONArray(StringDecoder.get(4)).toString().equalsIgnoreCase(new JSONObject(purchaseData).optJSONArray(StringDecoder.get(4)).toString())) {
					return false;
				}
			}
		} catch( JSONException e ) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Static, so the handler can call it too. It starts BillingService on the UI thread, and the
	 * service answers in onCheckBillingSupportedResponse.
	 */
	public static void googleInAppCheckBillSupport() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				Intent in = new Intent(StringDecoder.get(20) + StringDecoder.get(14));
				in.setClass(activity.getBaseContext(), BillingService.class);
				activity.startService(in);
			}
		});
	}

	
	/**
	 * Only posts the dismissal; it runs later on the UI thread, skips a null dialog and prints any
	 * exception. This lets callers dismiss more than once.
	 */
	private synchronized void ProgressDialogDismiss() {
		LogI("Dismiss Dialog");
		
		activity.runOnUiThread(new Runnable() {            	
			public void run() {
				try {
					if(progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The isShowing check runs on the calling thread and the dialog is created later on the UI
	 * thread. If two calls pass the check before either runs, each creates a dialog, and the
	 * static reference keeps only the later one.
	 */
	private synchronized void ProgressDialogShow() {
		LogI("Show Dialog");
		
		if((progressDialog != null) && (progressDialog.isShowing())) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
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
	 * Cancelable, so the user can close the spinner; the worker thread keeps running either way.
	 */
	private ProgressDialog onCreateProgressDialog() { 
		ProgressDialog progress = new ProgressDialog(activity);

		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("Checking your billing information...");
		progress.setCancelable(true);

		return progress; 
	}
	
	/**
	 * Fills only the first four of the 44 slots and leaves the rest null. For example,
	 * makeSuccessStateValue(2, row) gives {"1", "GoogleInApp", row[0], row[1], null, ...}.
	 */
	private String[] makeSuccessStateValue(int index, String[] sValue) {
		
		String[] value = new String[44]; 
			
		value[0] = String.valueOf(1);
		value[1] = "GoogleInApp";
		value[2] = (index == 1) ? sValue[4]	: sValue[0]; // transaction: sendedData[4] for index 1, else purchasedData[0]
		value[3] = (index == 1) ? sValue[5]	: sValue[1]; // signature: sendedData[5] for index 1, else purchasedData[1]
		
		return value; 
	}
	
	/**
	 * Builds the JSON body for the verification post (type 1) and the log post (type 2); any other
	 * type omits the transaction and signature. An exception part way stops the puts, and the
	 * object built so far is still returned. The mac and mdn keys are left out when they are null.
	 */
	private String strPostDataBuilder(int postType, String TransactionData, String SignatureData, String additionalInfo) {
	    JSONObject jsonObjectPostData = new JSONObject();
	    String mdn = moduleData.getMobileDeviceNumber();
	    String mac = moduleData.getMacAddress();
     
	    try {
			/* initial data */ 
			jsonObjectPostData.put("market", "google"); 
			jsonObjectPostData.put("appid", moduleData.getAppID());
			jsonObjectPostData.put("appversion", moduleData.getAppVersion());
			jsonObjectPostData.put("device", moduleData.getDeviceModel());
			jsonObjectPostData.put("udid", GetUDID());
			jsonObjectPostData.put("osversion", moduleData.getOSVersion());
			jsonObjectPostData.put("country", moduleData.getCountry());
			jsonObjectPostData.put("language", moduleData.getLanguage());
			if(mac != null)jsonObjectPostData.put("mac", mac);
			if(mdn != null)jsonObjectPostData.put("mdn", mdn);
			jsonObjectPostData.put("androidid", moduleData.getAndroidID()); 
			jsonObjectPostData.put("uid", uid);
			jsonObjectPostData.put("did", moduleData.getDID());
			
			/* common data */
			jsonObjectPostData.put("libver", VERSION);
			jsonObjectPostData.put("vid", getVID());
			jsonObjectPostData.put("apiver", "1");
			jsonObjectPostData.put("addtionalInfo", additionalInfo);
			
			/* context data */
			jsonObjectPostData = moduleData.addNetworkDataFromJson(jsonObjectPostData);
			jsonObjectPostData = moduleData.addCookiesTypeData(jsonObjectPostData);
			
			if(postType == 1 || postType == 2) { // BUY, LOG
				jsonObjectPostData.put("transaction", TransactionData);
				jsonObjectPostData.put("signature", SignatureData);
			}
        }catch(Exception e) {
        	e.printStackTrace();
        }
        
	    LogI("jsonObjectPostData : "+jsonObjectPostData.toString());
	    
	    return jsonObjectPostData.toString();
	}
	
	public class GoogleInAppHandler extends BillingHandler { 
		
	    public GoogleInAppHandler(Activity activity) 
	    { 
	        super(activity); 
	    }

	    /**
	     * Result 0 starts the buy intent (with the pid and addtionalInfo extras) or the restore
	     * intent. Result 1 reports a user cancel (callback type 4). Results 2 to 6 report c2s
	     * errors 22 to 26, and any other result reports c2s 7.
	     */
	    public void onCheckBillingSupportedResponse(int result) 
	    { 
	    	switch(result) {
			case 0:
				LogI("BillingSupported Response Code : result_ok");

				if(!googleIsPurchase) {
					useRestoring = true;
				}
				
				activity.runOnUiThread(googleIsPurchase ? 
					new Runnable() { //buy
						public void run() {
							Intent in = new Intent(StringDecoder.get(20) + StringDecoder.get(15));
							in.setClass(activity.getBaseContext(), BillingService.class);
							in.putExtra(StringDecoder.get(28), pid);
							in.putExtra(StringDecoder.get(29), addtionalInfo);
							activity.startService(in);
						}
					} : new Runnable() { //restore
						public void run() {
							Intent in = new Intent(StringDecoder.get(20) + StringDecoder.get(18));
							in.setClass(activity.getBaseContext(), BillingService.class);
							activity.startService(in);
						}
					}
				);
				break;
			case 4:
				LogI("BillingSupported Response Code : Android Market cannot find the requested item in the application's product list");
				InAppCallback.ErrorStateValue invalidSKU = new InAppCallback.ErrorStateValue("c2s", "24", "Cannot find the requested item.");
				resultPostInApp(3, pid, quantity, uid, addtionalInfo, invalidSKU);
				break;
			case 3:	// result_billing_unavailable
				LogI("BillingSupported Response Code : billing is not available. because the API_VERSION");
				InAppCallback.ErrorStateValue billingUnavailable = new InAppCallback.ErrorStateValue("c2s", "23", "Billing is not available. because the API_VERSION.");
				resultPostInApp(3, pid, quantity, uid, addtionalInfo, billingUnavailable);
				break;
			case 5:		// result_developer_error
				LogI("BillingSupported Response Code : need billing permission");				
				InAppCallback.ErrorStateValue developerError = new InAppCallback.ErrorStateValue("c2s", "25","Need billing permission.");
				resultPostInApp(3, pid, quantity, uid, addtionalInfo, developerError);
				break;
			case 6:				// result_error
				LogI("BillingSupported Response Code : unexpected server error");			
				InAppCallback.ErrorStateValue SystemError =  new InAppCallback.ErrorStateValue("c2s", "26","Server error.");
				resultPostInApp(3, pid, quantity, uid, addtionalInfo, SystemError);
				break;
			case 2:
				LogI("BillingSupported Response Code : network connection is down");
				InAppCallback.ErrorStateValue ConnectionError =  new InAppCallback.ErrorStateValue("c2s", "22","Network connection is down.");
				resultPostInApp(3, pid, quantity, uid, addtionalInfo, ConnectionError);
				break;
			case 1:
				LogI("BillingSupported Response Code : result_user_canceled");
				resultPostInApp(4, pid, quantity, uid, addtionalInfo, "User canceled.");
				break;
			default:
				LogI("BillingSupported Response Code : " + result);
				InAppCallback.ErrorStateValue defaultState =  new InAppCallback.ErrorStateValue("c2s", "7","Buy failed.");
				resultPostInApp(3, pid, quantity, uid, addtionalInfo, defaultState);
				break;
			}
	    	
	    	// Any non-zero result clears useRestoring so a later restore is not blocked; on 0 the
	    	// value set above is kept.
	    	useRestoring = result == 0 ? useRestoring : false;
	    } 

	    public void onPurchaseStateChange() 
	    { 
	    	LogI("onPurchaseStateChange");
			processPurchasedData();
			useRestoring = false;
	    } 

	    /**
	     * Only clears the in-flight restore flag; result is not read.
	     */
	    public void onRestoreTransactionResponse(int result) 
	    { 
	    	LogI("onRestoreTransactionResponse");
			useRestoring = false;
	    } 

	    /**
	     * Error 6 takes its message from the server category code; every other error reports "Buy
	     * failed.". Both numbers are passed into the callback.
	     */
	    public void onError(int error, int ServerCategoryError) 
	    {
	    	final String errorInfo;
	    	
	    	LogI("onError : " + error + "-" + ServerCategoryError);	    	
	    	useRestoring = false;

	    	if(error == 6) {
		    	switch(ServerCategoryError) {		    	
					case 6: 
						errorInfo = "Async response error.";
						break;
					case 2:
						errorInfo = "Sync response error.";
						break;
					case 5: 
						errorInfo = "Verify error.";
						break;
					case 1:
						errorInfo = "Connect Failed.";
						break;
					case 8:
						errorInfo = "Not available billing.";
						break;
					case 7:
						errorInfo = "Developer payload is nothing.";
						break;
					case 9: 
						errorInfo = "Examplesoft server connect failed.";
						break;
					default:
						errorInfo = "Buy failed.";
						break;
					}
	    	} else {
	    		errorInfo = "Buy failed.";
	    	}

	    	InAppCallback.ErrorStateValue defaultState =  new InAppCallback.ErrorStateValue(error, ServerCategoryError, errorInfo);
			resultPostInApp(3, pid, quantity, uid, addtionalInfo, defaultState);	    	
	    } 
	}

}
