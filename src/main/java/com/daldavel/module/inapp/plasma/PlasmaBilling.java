/*
 * Connects a store in-app-purchase helper to the DefaultBilling callbacks, using BillingDatabase
 * as a queue between them. A buy request's Bundle is held in the inner view until setDB turns the
 * outcome into one purchase row. processPurchasedData then reads the first row on a background
 * thread, may verify it with a server, and reports it through resultPostInApp. Rows that are
 * finished or failed are turned into JSON log entries, which sendLog posts on a second thread
 * until the server accepts them. The static progressDialog, sendThread and logThread are shared by
 * all instances, and each thread field stops a second copy of its work from starting while one is
 * still alive.
 */
package com.daldavel.module.inapp.plasma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.manager.ModuleManager;

import d.j.a.a.InboxVO;
import d.j.a.a.ItemVO;
import d.j.a.a.PurchaseVO;
import d.j.a.a.SamsungIapHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PlasmaBilling extends DefaultBilling {	
	/**
	 * Only the length of this array is used here, as the count passed to item-list and inbox
	 * requests; when it is null the count is 30.
	 */
	public String[] pids = null;
	/**
	 * Passed as the second argument every time mSamsungIapHelper is obtained from
	 * SamsungIapHelper.b.
	 */
	public int IAP_MODE = 0;
	/**
	 * Null until iapInitialize runs; iapUninitialize and destroy obtain it again from the factory.
	 */
	public SamsungIapHelper mSamsungIapHelper = null;
	public static final String Ver = "2.12.0";
	
	/**
	 * Holds the one purchase request in flight: requestPurchaseItem stores the Bundle, and setDB
	 * reads it and then clears it, so every outcome row needs a fresh request.
	 */
	public class PlasmaBillingView {

		public Bundle billingViewData = null;

		public PlasmaBillingView(){
		}
		
		/**
		 * The data is stored before the listener is registered because onSucceedInitIap reads
		 * billingViewData later. The helper calls at the end run only when b((Context)activity)
		 * returns true.
		 */
		public void requestPurchaseItem(Bundle data){
			LogI("PlasmaBillingView - requestPurchaseItem");
			
			billingViewData = data;
			
			mSamsungIapHelper.a(new SamsungIapHelper.OnInitIapListener() {

				@Override
				public void onSucceedInitIap() {
					LogI("PlasmaBillingView requestPurchaseItem - onSucceedInitIap");
					
					mSamsungIapHelper.a();
					
					// An empty or missing pid is still recorded as an onError row and resolved
					// through processPurchasedData, so the caller gets its error through the same
					// path as store errors.
					if(billingViewData == null || TextUtils.isEmpty(billingViewData.getString("pid")) ){
						LogI("There is no selected item");
						billingView.setDB("onError", null, Utility.in_app_purchase, "There is no selected item.");
						processPurchasedData();	
					}else{				
						// Outcomes that arrive in activityResult under request code 1 are written
						// with setDB, which uses this same billingViewData.
						mSamsungIapHelper.a(activity, 
								1, 
								appid,
								billingViewData.getString("pid"));
					}
					
					
				}
			});
			
			if (true == mSamsungIapHelper.b((Context)activity)){
				mSamsungIapHelper.c((Context)activity);
				mSamsungIapHelper.c(activity);
			}

		}


		/**
		 * Writes one purchase row whose id is a hash of the current millisecond time. Columns are
		 * in argument order: 1 pid, 2 quantity, 3 uid, 5 dialog type, 6 and 7 error fields, 8
		 * date, 9 null, 10 additionalInfo. Columns 4 and 11 to 13 come from the VO, and 14 to 16
		 * are empty strings. With a null VO, columns 4 and 11 to 13 are empty strings.
		 * billingViewData must be set when this is called.
		 */
		public void setDB(String DialogType, PurchaseVO inBoxVO, String ErrorCode, String ErrorValue) {
			String purchaseDate = "";
			
			if(inBoxVO != null)	{
				purchaseDate = inBoxVO.k();
			}else{
				// With no VO the date is the current time in GMT, formatted as yyyy-MM-dd HH:mm:ss
				// with no zone suffix, so it reads as UTC.
				SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
				Calendar c = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
				formatter.setCalendar(c);
				purchaseDate = formatter.format(c.getTime());
			}
			
			BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
			// Column 9 starts as null, which is how processPurchasedData knows a verification
			// request has not been sent yet.
			billingDatabase.updatePurchase(
					makeHash(String.valueOf(System.currentTimeMillis())),
					billingViewData.getString("pid"),
					billingViewData.getString("quantity"),
					billingViewData.getString("uid"),
					(inBoxVO != null)?inBoxVO.j():"",
					DialogType, 
					ErrorCode, 
					ErrorValue, 
					purchaseDate,
					null,
					billingViewData.getString("additionalInfo"),
					(inBoxVO != null)?inBoxVO.l():"",
					(inBoxVO != null)?inBoxVO.e():"",
					(inBoxVO != null)?inBoxVO.m():"",
					"","","");

			billingDatabase.close();

			// Clearing the request here stops a later outcome from being written against the same
			// pid and uid.
			billingViewData = null;
		}

	}

	public PlasmaBillingView billingView = null;
	
	/**
	 * The fields from here on are static, so every instance shares one dialog and one of each
	 * worker thread.
	 */
	public static ProgressDialog progressDialog;
	public static Thread sendThread;
	public static Thread logThread;
	
	/**
	 * Only posting the dismiss is synchronized; the dismiss itself runs later on the UI thread and
	 * skips a null dialog.
	 */
	private synchronized void ProgressDialogDismiss()
	{
		LogI("Dismiss Dialog");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if(progressDialog!=null)
					{
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});
	}
	
	private synchronized void ProgressDialogShow()
	{
		LogI("Show Dialog");
		// This check runs on the calling thread. A new dialog replaces the static reference on
		// each show, so dismiss always targets the most recent one.
		if(progressDialog == null || progressDialog.isShowing() == false){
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
		
	}
	
	private ProgressDialog onCreateProgressDialog() {				
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);			
		progressDialog.setMessage("Checking your billing information...");
		progressDialog.setCancelable(true);
		
		return progressDialog;
	}
	
	/**
	 * VERSION is what strPostDataBuilder sends as libver.
	 */
	public PlasmaBilling(Activity activity) {
		super(activity);
		VERSION = PlasmaBilling.Ver;
	}
	
	/**
	 * Returns 1 only when both a(activity) and b(activity) are true and the bind has been posted
	 * to the UI thread, and 0 otherwise. appid and CallBackRef are stored statically, so a second
	 * instance overwrites them. The item-list listener is registered before the bind, so it is in
	 * place when the bound callback asks for items.
	 */
	@Override
	public int iapInitialize(final String[] pids, final String appID, final boolean autoVerify, long CallBackRef) {
		LogI("initialize");
		DefaultBilling.appid = appID;
		this.pids = pids;
		this.autoVerify = autoVerify;
		DefaultBilling.CallBackRef = CallBackRef;
		Utility.setLanguageString(activity);
		mSamsungIapHelper = SamsungIapHelper.b(activity, IAP_MODE);
		billingView = new PlasmaBillingView();
		
		mSamsungIapHelper.a(new SamsungIapHelper.OnGetItemListListener() {
			@Override
			public void onSucceedGetItemList(ArrayList<ItemVO> itemList) {
				LogI("iapInitialize - onSucceedGetItemList");
				
				mSamsungIapHelper.a();
				
				BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
				try{
					// Every received item is cached first; getItemList then reads back all cached
					// rows and posts them with request code 1.
					for(int i=0; i< itemList.size(); i++)
					{
						billingDatabase.updateItemListData(itemList.get(i).e(), itemList.get(i).i(), itemList.get(i).g(), itemList.get(i).c());
					}
					
					getItemList();
				}finally{
					billingDatabase.close();
				}
				
			}
		});	
		
		
		if (true == mSamsungIapHelper.a((Context)activity)){
			if (true == mSamsungIapHelper.b((Context)activity)){
								
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mSamsungIapHelper.a(new SamsungIapHelper.OnIapBindListener() {
							@Override
							public void onBindIapFinished(int result) {
								LogI("bindIapService : " + result);
								String[] itemPids = PlasmaBilling.this.pids;
								// The count is the number of pids given to iapInitialize, or 30
								// when none were given.
								mSamsungIapHelper.a(activity, appid, 1, (itemPids==null)?30:itemPids.length, "10");
							}
						});	
											
					}
				});
				
				return 1;
			}else{
				mSamsungIapHelper.a(activity, Utility.in_app_purchase, Utility.invalid_iap_package, true, null);
				return 0;
			}
		}else{
			mSamsungIapHelper.a(activity);
			return 0;
		}
	}
	
	/**
	 * Clears the static app id and callback reference at once. The helper is obtained again and
	 * torn down on the UI thread, after this method returns.
	 */
	@Override
	public void iapUninitialize()
	{
		LogI("uninitialize");
		DefaultBilling.CallBackRef = 0;		
		DefaultBilling.appid = "";
		billingView = null;
		
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				mSamsungIapHelper = SamsungIapHelper.b(activity, IAP_MODE);
				if (null != mSamsungIapHelper){
					mSamsungIapHelper.d();
					mSamsungIapHelper.b();
				}
			}
		});									
		
	}


	/**
	 * Both listeners are registered before the UI-thread block calls into the helper. The inbox
	 * query spans "20130101" to today.
	 */
	@Override
	public void iapRestoreItem(final String uid)
	{		
		LogI("RestoreItem");
		
		mSamsungIapHelper.a(new SamsungIapHelper.OnInitIapListener() {		
			@Override
			public void onSucceedInitIap() {
				LogI("RestoreItem - onSucceedInitIap");				
				
				// Today's date uses the device's default locale and zone, formatted as eight
				// digits yyyyMMdd.
				Date today = new Date();
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
				String todayFormat = format.format(today);
				LogI("RestoreItem today : " + todayFormat);
				
				mSamsungIapHelper.a(activity, appid, 1, (pids==null)?30:pids.length, "20130101", todayFormat);	
		}
		});	
		mSamsungIapHelper.a(new SamsungIapHelper.OnGetInboxListListener() {
			
			@Override
			public void OnSucceedGetInboxList(ArrayList<InboxVO> inBoxVOList) {
				LogI("RestoreItem - OnSucceedGetInboxList");
				
				mSamsungIapHelper.a();
				
				// Each inbox entry is posted separately with code 5. An empty or null list still
				// posts once, with an empty pid and a state value built from null, so the caller
				// always gets at least one callback.
				if(inBoxVOList != null && inBoxVOList.size() > 0){
					
					 for(InboxVO inBoxVO : inBoxVOList)
					 {
						 LogI("RestoreItem inBoxVO : " + inBoxVO.toString());						 
						 resultPostInApp(5, inBoxVO.e(), 0, uid, "", makeRestoreStateValue(inBoxVO));						 
					 }		
				}else{
					LogI("RestoreItem - nothing");
					resultPostInApp(5, "", 0, uid, "", makeRestoreStateValue(null));
				}
			}
		});
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// When b(activity) is false, the error is written as a purchase row and delivered
				// through processPurchasedData, not posted directly.
				if (true == mSamsungIapHelper.b((Context)activity)){
					mSamsungIapHelper.c((Context)activity);
					mSamsungIapHelper.c(activity);
				}else{
					LogI("RestoreItem - onError : " + Utility.msg_authentication_has_been_cancelled);
					billingView.setDB("onError", null, Utility.dlg_title_samsungaccount_authentication, Utility.msg_authentication_has_been_cancelled);
					
					processPurchasedData();	
				}
			}
		});		

	}
	
	
	/**
	 * Returns without any callback when checkNetworkState is false. If any purchase row is still
	 * pending, the user is shown a dialog and the old row is resolved instead of starting a new
	 * buy, so only one purchase is open at a time.
	 */
	@Override
	public void iapBuyItem(final String pid,final int quantity,final String uid,final String additionalInfo)
	{
		LogI("BuyItem");

		if (checkNetworkState() == false){
			return;		
		}
		
		BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = billingDatabase.getPurchaseData();
		billingDatabase.close();
		
		if(purchasedData != null && purchasedData.length > 0){
			LogI("Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable() {
				public void run() {
					processPurchasedData();						
				}
			});
		}else{
		
			try{
				ProgressDialogShow();
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {									
						Bundle data = new Bundle();
						data.putString("pid", pid);
						// Quantity goes through the Bundle and the database as a string;
						// processPurchasedData turns it back into a number with Integer.valueOf.
						data.putString("quantity", String.valueOf(quantity));
						data.putString("uid", uid);
						data.putString("additionalInfo", additionalInfo);
			
						billingView.requestPurchaseItem(data);
				    }
				});	
			
			}finally{
				ProgressDialogDismiss();
			}
		}	
	}
	
	/**
	 * Only the first pending row is handled: it is copied to the log table as a type 2 body and
	 * deleted, then sendLog posts it. This is the step that removes a successfully verified row,
	 * since processPurchasedData keeps those.
	 */
	@Override
	public void iapBuyFinish()
	{
		LogI("BuyFinish, Send Log");
		BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = billingDatabase.getPurchaseData();
		
		
		try{
			if(purchasedData != null && purchasedData.length > 0){

				billingDatabase.updateLogData(strPostDataBuilder(2, purchasedData[0]));
				billingDatabase.deletePurchase(purchasedData[0][0]);	
				billingDatabase.close();
				sendLog();
			}
		}finally{
			billingDatabase.close();
		}
		
	}
	 
	/**
	 * A pending purchase takes priority over logs; queued logs are sent here only when no purchase
	 * row is waiting.
	 */
	@Override
	public void iapStoreStart()
	{
		LogI("StoreStart");
		BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
		String[][] purchasedData = billingDatabase.getPurchaseData();
		String[][] logData = billingDatabase.getLogData();		
		billingDatabase.close();

		if(purchasedData != null && purchasedData.length > 0){
			LogI("StoreStart - Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable() {
				public void run() {
					processPurchasedData();						
				}
			});
		}else if(logData != null && logData.length>0)
		{
			sendLog();
		}
	}

	@Override
	public void iapStoreEnd()
	{
		LogI("StoreEnd");
		BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
		String[][] logData = billingDatabase.getLogData();
		
		billingDatabase.close();
		
		if(logData != null && logData.length >0)
		{
			sendLog();
		}
		
	}
	
	/**
	 * Returns at once while an earlier log thread is alive, so rows added in the meantime wait for
	 * the next call. Column 0 of each log row is the JSON body stored by updateLogData.
	 */
	private void sendLog()
	{
		LogI("sendLog");

		if(logThread != null && logThread.isAlive() == true)
		{
			return;
		}
		
		logThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
				try{
					String[][] logData = billingDatabase.getLogData();

					for(int i=0; i< logData.length; i++)
						LogI("logData[" + i + "][0] : " + logData[i][0]);

					if(logData != null){
						String url;

						// The URL is chosen by server state: sandbox, then staging, and any other
						// state uses the production entry.
						if(ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER){
							url = Utility.getString(32);
						}else if(ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER){
							url = Utility.getString(7);								
						}else{
							url = Utility.getString(6);
						}

						for(int i=0 ; i<logData.length; i++){
							String response = sendToServer(logData[i][0],url);								
							int nRetCode = -1;

							// nRetCode stays -1 when the response is null or cannot be parsed, and
							// such rows are kept for a later call.
							if(response != null){
								try {
									JSONObject jsonObject = new JSONObject(response);
									nRetCode = jsonObject.getInt("result");
									LogI("ErrorMsg : " + jsonObject.optString("errormsg"));									
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}else{
								LogI("responseStr is null");
							}

							// Only results 0 and 2 delete the row. For example, {"result":2}
							// removes it, while {"result":1} leaves it to be sent again.
							switch(nRetCode){
							case 0: //success
							case 2:
								billingDatabase.deleteLogData(logData[i][0]);
								break;
							case 1:
								break;
                            default:
                                break;
							}							
						}
					}	
				}finally{
					billingDatabase.close();
				}
			}
		});
		
		logThread.start();		
	}
		
	
	/**
	 * Works only on the first purchase row, choosing a branch by column 5, the dialog type. Every
	 * branch closes the database and dismisses the dialog before calling resultPostInApp. The
	 * finally block repeats both steps so an exception still releases them.
	 */
	private void processPurchasedData()
	{
		LogI("processPurchasedData");

		if(sendThread != null && sendThread.isAlive() == true)
		{
			return;
		}
		
		sendThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
				
				try{
					ProgressDialogShow();
					
					String[][] purchasedData = billingDatabase.getPurchaseData();
					String response = "";
					if(purchasedData != null && purchasedData.length > 0){
						LogI("processPurchasedData - autoVerify : " + autoVerify);
						
						for(int i=0; i< purchasedData.length; i++)
							for(int j=0; j< purchasedData[i].length; j++)
								LogI("purchasedData[" + i + "][" + j + "] : " + purchasedData[i][j]);
	
						if("onResultPurchase".compareTo(purchasedData[0][5]) == 0){
							LogI("onResultPurchase");
							if(autoVerify){
								// Column 9 caches the server's verification response. When it is
								// null, the request is sent and its response stored; a later run
								// reuses the stored value instead of posting again.
								if (null == purchasedData[0][9]){
									String url = "";
									if(ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER){
										url = Utility.getString(31);
									}else if(ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER){
										url = Utility.getString(5);
									}else{
										url = Utility.getString(4);
									}
									
									response = sendToServer(strPostDataBuilder(1, purchasedData[0]), url);
									billingDatabase.updatePurchase(
												purchasedData[0][0], purchasedData[0][1], 
							 					purchasedData[0][2], purchasedData[0][3], 
							 					purchasedData[0][4], purchasedData[0][5], 
							 					purchasedData[0][6], purchasedData[0][7], 
							 					purchasedData[0][8], response, 
							 					purchasedData[0][10], purchasedData[0][11], 
							 					purchasedData[0][12], purchasedData[0][13], 
							 					purchasedData[0][14], purchasedData[0][15], 
							 					purchasedData[0][16]);
								}else{
									response = purchasedData[0][9];
								}
								
								// An empty response makes the JSONObject constructor throw, which
								// sends it down the parse-failure path below.
								if(response == null)
									response = "";
								
								int nRetCode = -1;
								
								try {
									JSONObject jsonObject = new JSONObject(response);
									nRetCode = jsonObject.getInt("result");
									LogI("ErrorMsg : " + jsonObject.optString("errormsg"));									
								} catch (JSONException e) {
									e.printStackTrace();
									// The row is kept but its cached response is cleared, so the
									// next run sends the verification request again.
									billingDatabase.updatePurchase(
											purchasedData[0][0], purchasedData[0][1], 
						 					purchasedData[0][2], purchasedData[0][3], 
						 					purchasedData[0][4], purchasedData[0][5], 
						 					purchasedData[0][6], purchasedData[0][7], 
						 					purchasedData[0][8], null, 
						 					purchasedData[0][10], purchasedData[0][11], 
						 					purchasedData[0][12], purchasedData[0][13], 
						 					purchasedData[0][14], purchasedData[0][15], 
						 					purchasedData[0][16]);
									
									billingDatabase.close();

									LogI("JSONObject Parse Failed : " + response);
									ProgressDialogDismiss();
									
									InAppCallback.ErrorStateValue value = new InAppCallback.ErrorStateValue("c2s", "8", "Wrong receive data. Please try again.");

									resultPostInApp(3, purchasedData[0][1],
											Integer.valueOf(purchasedData[0][2]),
											purchasedData[0][3],
											purchasedData[0][10],
											value);
						     		return;
								}									
								
								// Result 0 reports success and keeps the row, which iapBuyFinish
								// later logs and deletes.
								switch(nRetCode){
								case 0: //success
									billingDatabase.close();
									ProgressDialogDismiss();
									
									String [] temp = new String[46];
									temp[13] = purchasedData[0][4];
									
									resultPostInApp(2, purchasedData[0][1],
											Integer.valueOf(purchasedData[0][2]), 
											purchasedData[0][3], 
											purchasedData[0][10], 
											makeSuccessStateValue(purchasedData[0]));
									break;
								// Result 1 is final: the row is deleted before the error is
								// reported, so it is never retried.
								case 1: //failed verify
									
									billingDatabase.deletePurchase(purchasedData[0][0]);
									billingDatabase.close();
									ProgressDialogDismiss();
									
									InAppCallback.ErrorStateValue value = new InAppCallback.ErrorStateValue("c2s", "1", "Verification failed.");

									resultPostInApp(3, purchasedData[0][1],
											Integer.valueOf(purchasedData[0][2]), 
											purchasedData[0][3], 
											purchasedData[0][10], 
											value);										
									break;
								case 2:
									// Result 2 and unknown results keep the row with its cached
									// response cleared, so a later run asks the server again.
									billingDatabase.updatePurchase(
											purchasedData[0][0], purchasedData[0][1], 
						 					purchasedData[0][2], purchasedData[0][3], 
						 					purchasedData[0][4], purchasedData[0][5], 
						 					purchasedData[0][6], purchasedData[0][7], 
						 					purchasedData[0][8], null, 
						 					purchasedData[0][10], purchasedData[0][11], 
						 					purchasedData[0][12], purchasedData[0][13], 
						 					purchasedData[0][14], purchasedData[0][15], 
						 					purchasedData[0][16]);
									billingDatabase.close();
									ProgressDialogDismiss();
									
									InAppCallback.ErrorStateValue value2 = new InAppCallback.ErrorStateValue("c2s", "2", "System is being checked. Please try again later.");

									resultPostInApp(3, purchasedData[0][1],
											Integer.valueOf(purchasedData[0][2]), 
											purchasedData[0][3], 
											purchasedData[0][10], 
											value2);									
									break;
								default:
									billingDatabase.updatePurchase(
											purchasedData[0][0], purchasedData[0][1], 
						 					purchasedData[0][2], purchasedData[0][3], 
						 					purchasedData[0][4], purchasedData[0][5], 
						 					purchasedData[0][6], purchasedData[0][7], 
						 					purchasedData[0][8], null, 
						 					purchasedData[0][10], purchasedData[0][11], 
						 					purchasedData[0][12], purchasedData[0][13], 
						 					purchasedData[0][14], purchasedData[0][15], 
						 					purchasedData[0][16]);
									
									billingDatabase.close();
									ProgressDialogDismiss();
									
									InAppCallback.ErrorStateValue value3 = new InAppCallback.ErrorStateValue("c2s", "3", "System is being checked.");

									resultPostInApp(3, purchasedData[0][1],
											Integer.valueOf(purchasedData[0][2]), 
											purchasedData[0][3], 
											purchasedData[0][10], 
											value3);									
									break;
								}								
							}else{
								// With autoVerify off, every onResultPurchase row is reported as a
								// success without contacting a server, and the row is kept for
								// iapBuyFinish.
								billingDatabase.close();
								ProgressDialogDismiss();
								
								resultPostInApp(2, purchasedData[0][1],
										Integer.valueOf(purchasedData[0][2]), 
										purchasedData[0][3], 
										purchasedData[0][10], 
										makeSuccessStateValue(purchasedData[0]));							
							}
							
						}else if("onRestore".compareTo(purchasedData[0][5]) == 0){
							LogI("onRestore");
							// Restore rows are deleted and reported with code 5, the same code
							// iapRestoreItem uses.
							billingDatabase.deletePurchase(purchasedData[0][0]);
							billingDatabase.close();
							ProgressDialogDismiss();
							
							resultPostInApp(5, purchasedData[0][1], 
											Integer.valueOf(purchasedData[0][2]), 
											purchasedData[0][3], 
											purchasedData[0][10], 
											makeSuccessStateValue(purchasedData[0]));
							
						}else if("onError".compareTo(purchasedData[0][5]) == 0){
							LogI("onError");
							LogI("errorValue : " + purchasedData[0][6] + ", errorCode : " + purchasedData[0][7] );
							// Error rows are turned into a type 2 log body before deletion, so the
							// failure is still sent by sendLog. The ErrorStateValue is built from
							// columns 6 and 7.
							billingDatabase.updateLogData(strPostDataBuilder(2, purchasedData[0]));
							billingDatabase.deletePurchase(purchasedData[0][0]);
							billingDatabase.close();
							ProgressDialogDismiss();
							
							InAppCallback.ErrorStateValue value3 = new InAppCallback.ErrorStateValue(purchasedData[0][6], "", purchasedData[0][7]);

							resultPostInApp(3, purchasedData[0][1], 
											Integer.valueOf(purchasedData[0][2]), 
											purchasedData[0][3], 
											purchasedData[0][10], 
											value3);
						}else if("onPurchaseCancel".compareTo(purchasedData[0][5]) == 0){
							// Cancelled rows are deleted and reported with code 4 and a fixed
							// message.
							billingDatabase.deletePurchase(purchasedData[0][0]);
							billingDatabase.close();
							ProgressDialogDismiss();
							
							resultPostInApp(4, purchasedData[0][1], 
									Integer.valueOf(purchasedData[0][2]), 
									purchasedData[0][3], 
									purchasedData[0][10], 
									"User Canceled.");
						}else{	
							// Any other dialog type is deleted and reported as error "7" "Buy
							// failed".
							billingDatabase.deletePurchase(purchasedData[0][0]);
							billingDatabase.close();
							ProgressDialogDismiss();
							
							InAppCallback.ErrorStateValue value3 = new InAppCallback.ErrorStateValue("c2s", "7", "Buy failed");

							resultPostInApp(3, purchasedData[0][1],
									Integer.valueOf(purchasedData[0][2]), 
									purchasedData[0][3], 
									purchasedData[0][10], 
									value3);
						}
					}else{
						LogI("processPurchasedData is nothing");
						billingDatabase.close();
						ProgressDialogDismiss();
					}
				}finally{
					billingDatabase.close();
					ProgressDialogDismiss();
				}
			}
		});
		
		sendThread.start();
	}
	
	@Override
	public void pause() {
		LogI("pause");
	}

	@Override
	public void resume() {
		LogI("resume");		
	}

	@Override
	public void destroy() {
		LogI("destroy");
		// Performs the same helper teardown as iapUninitialize, but on the calling thread and
		// without clearing appid, CallBackRef or billingView.
		mSamsungIapHelper = SamsungIapHelper.b(activity, IAP_MODE);
		if (null != mSamsungIapHelper){
			mSamsungIapHelper.d();
			mSamsungIapHelper.b();
		}
		
	}
	
	/**
	 * Under request code 2, RESULT_OK binds the service and RESULT_CANCELED records an
	 * authentication error. Under request code 1, a null Intent returns without recording or
	 * processing anything. Non-null extras with RESULT_OK and status 0 record the RESULT_OBJECT as
	 * onResultPurchase, while a nonzero status records onError with the status as its code.
	 * RESULT_CANCELED records onPurchaseCancel. Every case under code 1 except a null Intent ends
	 * in processPurchasedData.
	 */
	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {		
		switch (requestCode) {
		case 2: // account login
			if (Activity.RESULT_OK == resultCode){
				bindIapService();
			}else if (Activity.RESULT_CANCELED == resultCode){
				mSamsungIapHelper.a();
				billingView.setDB("onError", null, Utility.dlg_title_samsungaccount_authentication, Utility.msg_authentication_has_been_cancelled);
				
				processPurchasedData();
			}
			
			break;
		case 1: // payment
			if (null == data){
				break;
			}
			
			Bundle extras = data.getExtras();
						
			if (null != extras) {
				String thirdPartyName = extras.getString("THIRD_PARTY_NAME");
				int nStatusCode = extras.getInt("STATUS_CODE");
				String errorString = extras.getString("ERROR_STRING");
				
				LogI("3rdParty Name : " + thirdPartyName
						+ "\nItemId        : " + extras.getString("ITEM_ID")
						+ "\nStatusCode    : " + nStatusCode
						+ "\nerrorString   : " + errorString);
			
				if (Activity.RESULT_OK == resultCode){
					if (0 == nStatusCode){				
						PurchaseVO purchaseVO = new PurchaseVO(extras.getString("RESULT_OBJECT"));
						
						billingView.setDB("onResultPurchase", purchaseVO, null, null);
					}else{
						billingView.setDB("onError", null, String.valueOf(nStatusCode), errorString);
					}
				}else if(Activity.RESULT_CANCELED == resultCode){					
							
					billingView.setDB("onPurchaseCancel", null, Utility.dlg_title_payment_cancelled, Utility.dlg_msg_payment_cancelled);
				}
			}else{
				billingView.setDB("onError", null, Utility.dlg_title_payment_error, Utility.msg_payment_was_not_processed_successfully);
			}
			
			processPurchasedData();								
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * A bind result of 0 goes on to b(activity); any other result is recorded as an onError row
	 * and resolved through processPurchasedData.
	 */
	private void bindIapService(){		
		LogI("bindIapService");
		
		mSamsungIapHelper.a(new SamsungIapHelper.OnIapBindListener() {
			
			@Override
			public void onBindIapFinished(int result) {
				LogI("bindIapService : " + result);
				
				if (result == 0){
					mSamsungIapHelper.b(activity);
				} else {
					mSamsungIapHelper.a();
					
					billingView.setDB("onError", null, Utility.in_app_purchase, Utility.msg_iap_service_bind_failed);
					
					processPurchasedData();	
				}
			}
		});
	}
	
	/**
	 * Writes straight into the helper, so it must be called after iapInitialize has set
	 * mSamsungIapHelper.
	 */
	@Override
	public void setUseDialog(boolean useDialog){
		super.setUseDialog(useDialog);
		
		mSamsungIapHelper.n = useDialog;
	}
	
	/**
	 * Returns 1 after posting the cached items with code 1, and 0 when the cache is empty or an
	 * exception is thrown. Columns 0 to 3 become productID, formattedString, localizedTitle and
	 * localizedDescription. Each row is deleted as it is copied, so the cache is emptied once it
	 * has been reported.
	 */
	private int getItemList()
	{
		LogI("getItemList");
		BillingDatabase billingDatabase = new BillingDatabase(activity.getApplicationContext());
		String[][] itemListData = billingDatabase.getItemListData();		

		for ( int i = 0; i < itemListData.length; i++ ) {
			LogI( "itemList"+i+"  : "+itemListData[i][0]);
			LogI( "itemList"+i+"  : "+itemListData[i][1]);
			LogI( "itemList"+i+"  : "+itemListData[i][2]);
			LogI( "itemList"+i+"  : "+itemListData[i][3]);
		}
		
		try{		
			if (itemListData != null && itemListData.length>0) {
				LogI( "itemListData Received");															
	
				InAppCallback.ItemList[] itemList = new InAppCallback.ItemList[itemListData.length];					
				
				for ( int i = 0; i < itemListData.length; ++i ) {
					itemList[i] = new InAppCallback.ItemList();
					itemList[i].productID = itemListData[i][0];
					itemList[i].formattedString = itemListData[i][1];
					itemList[i].localizedTitle = itemListData[i][2];
					itemList[i].localizedDescription = itemListData[i][3];
	
					billingDatabase.deleteItemListData(itemListData[i][0]);
				}
				
				billingDatabase.close();
	
				resultPostInApp(1, "", 0, "", "", itemList);
			}else{
				LogI("itemListData is nothing");
				
				return 0;
			}
		}catch(Exception e){
			return 0;
		}finally{
			billingDatabase.close();
		}
		LogI("getItemList End");
		
		return 1;
	}
	
	/**
	 * Builds a 46-slot array with only slots 0, 1 and 13 to 20 filled; every other slot stays
	 * null. With a null VO, slots 13, 15 and 20 are empty strings.
	 */
	private String[] makeRestoreStateValue(InboxVO inBoxVO)
	{
		String[] temp = new String[46];
		temp[0] = String.valueOf(9);
		temp[1] = "Plasma";
		temp[13] = (inBoxVO != null)?inBoxVO.j():"";
		temp[14] = "";
		temp[15] = (inBoxVO != null)?inBoxVO.e():"";
		temp[16] = "";
		temp[17] = "";
		temp[18] = "";
		temp[19] = "";		
		temp[20] = (inBoxVO != null)?inBoxVO.k():"";
		
		return temp;
	}
	
	/**
	 * Uses the same layout as the restore value, filled from a purchase row. Slot 13 takes column
	 * 4, slots 14 to 19 take columns 11 to 16, and slot 20 takes the purchase date in column 8.
	 */
	private String[] makeSuccessStateValue(String[] purchasedData)
	{
		String[] temp = new String[46];
		temp[0] = String.valueOf(9);
		temp[1] = "Plasma";
		temp[13] = purchasedData[4];
		temp[14] = purchasedData[11];
		temp[15] = purchasedData[12];
		temp[16] = purchasedData[13];
		temp[17] = purchasedData[14];
		temp[18] = purchasedData[15];
		temp[19] = purchasedData[16];		
		temp[20] = purchasedData[8];
		
		return temp;
	}
	
	/**
	 * Type 1 builds the verification body. Type 2 builds the log body, whose state is 1 for an
	 * onResultPurchase row and 2 otherwise. Any other type gives only the common fields. An
	 * exception is caught, and whatever was added before it is returned.
	 */
	private String strPostDataBuilder(int nRequestType, String[] purchasedData)
	{
		JSONObject jsonObject = new JSONObject();
				
		String phoneNumber = moduleData.getMobileDeviceNumber();
		String macAddress = moduleData.getMacAddress();
		int purchaseCompare = "onResultPurchase".compareTo(purchasedData[5]);
		
		try {			
			int result = 2;
			
			if(purchaseCompare == 0)
				result = 1;
			else
				result = 2;
			
			jsonObject.put("market", "samsungapps");
			jsonObject.put("appid", moduleData.getAppID());
			jsonObject.put("appversion", moduleData.getAppVersion());
			jsonObject.put("device", moduleData.getDeviceModel());
			jsonObject.put("udid", GetUDID());
			jsonObject.put("osversion", moduleData.getOSVersion());
			jsonObject.put("country", moduleData.getCountry());
			jsonObject.put("language", moduleData.getLanguage());
			// mac and mdn are left out entirely when the device values are null, rather than sent
			// as null.
			if(macAddress != null)jsonObject.put("mac", macAddress);
			if(phoneNumber != null)jsonObject.put("mdn", phoneNumber);
			jsonObject.put("androidid", moduleData.getAndroidID());
			jsonObject.put("uid", purchasedData[3]);
			jsonObject.put("did", moduleData.getDID());
			
			jsonObject.put("libver", VERSION);
			jsonObject.put("vid", getVID());
			
			jsonObject.put("additionalInfo", purchasedData[10]);
			
			// Both helpers return the object to use from here on, so the result is reassigned
			// before the type-specific fields are added.
			jsonObject = moduleData.addNetworkDataFromJson(jsonObject);
			jsonObject = moduleData.addCookiesTypeData(jsonObject);
			
			switch(nRequestType)
			{
			case 1:
				jsonObject.put("paymentid", purchasedData[4]);
 				jsonObject.put("purchaseid", purchasedData[11]);
 				jsonObject.put("itemid", purchasedData[12]);
 				jsonObject.put("verifyurl", purchasedData[13]);
 				jsonObject.put("param1", purchasedData[14]);
 				jsonObject.put("param2", purchasedData[15]);
 				jsonObject.put("param3", purchasedData[16]);
 				jsonObject.put("purchasedate", purchasedData[8]);
 				jsonObject.put("pid", purchasedData[1]);
				break;
			case 2:
 				jsonObject.put("state", result);
 				
 				// Only non-purchase rows carry marketerror, formed as column 6, a hyphen, then
 				// column 7; for example, error fields "E" and "msg" give "E-msg".
 				if(result != 1)
 					jsonObject.put("marketerror", purchasedData[6] + "-" + purchasedData[7]);

 				jsonObject.put("paymentid", purchasedData[4]);
 				jsonObject.put("purchaseid", purchasedData[11]);
 				jsonObject.put("itemid", purchasedData[12]);
 				jsonObject.put("verifyurl", purchasedData[13]);
 				jsonObject.put("param1", purchasedData[14]);
 				jsonObject.put("param2", purchasedData[15]);
 				jsonObject.put("param3", purchasedData[16]);
 				jsonObject.put("purchasedate", purchasedData[8]);
 				jsonObject.put("pid", purchasedData[1]);				
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		LogI("jsonObjectPostData : " + jsonObject.toString());
		
		return jsonObject.toString();
	}
}
