/*
 * Bridges the host's in-app purchase calls to the ONE store PurchaseClient and uses
 * BillingDatabase as a durable queue of purchases and log records. Initialization runs in stages,
 * each started by the previous stage's callback: a background thread posts device data to a server
 * chosen by server state, reads a license key from the reply and connects the client; the client
 * then checks billing support (asking for login if needed) and queries product details. A purchase
 * launches the purchase flow and consumes the item, then stores a row marked "onConsumed". A
 * worker thread later reads that row, optionally verifies it with the server, and reports the
 * outcome through resultPostInApp. iapBuyFinish moves the reported purchase into the log table,
 * and sendLogEx uploads that table. Static thread fields keep a single processing worker and a
 * single log worker running at a time, and static fields hold the product ids and product details
 * shared across calls.
 */
package com.daldavel.module.inapp.onestore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.manager.ModuleManager;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnestoreBilling extends DefaultBilling {
	/**
	 * Copied into the inherited VERSION field by the constructor and sent as "libver" in every
	 * post body built by strPostDataBuilder.
	 */
	public static final String Ver 					= "2.17.2";
	/**
	 * Set by setDB when a consumed purchase is written to the database; resume() reads it once,
	 * processes stored purchases and clears it.
	 */
	public boolean isCBSuccess 						= false;
	/**
	 * Static so one purchase-processing worker is shared across instances; processPurchasedDataEx
	 * returns without starting another while this one is alive.
	 */
	public static Thread sendThread 				= null;
	/**
	 * Same single-worker guard as sendThread, used by sendLogEx for uploading the log table.
	 */
	public static Thread logThread 					= null;
	/**
	 * Holds the worker started by iapInitialize that fetches the license key.
	 */
	public static Thread initThread 				= null;
	
	/**
	 * Request code handed to launchPurchaseFlowAsync; activityResult matches it to pass the
	 * returned Intent to handlePurchaseData.
	 */
	public static final int PURCHASE_REQUEST_CODE 	= 172001;

	/**
	 * Uid of the most recent iapRestoreItem call, kept here because the purchase-query listener
	 * callbacks do not receive it but must report it in every restore error.
	 */
	public static String restoreUid 				= "";
	
	/**
	 * API version passed to every PurchaseClient call and written as "apiver" into post bodies.
	 */
	public static final int IAP_API_VERSION 		= 5;
	/**
	 * Request code for the login flow; activityResult only logs it, because the login result
	 * arrives through mLoginFlowListener.
	 */
	public static final int LOGIN_REQUEST_CODE 		= 171001;
	
	/**
	 * Created only once the server supplies a non-empty license key; until then it is null, and
	 * each method that uses it checks for null first and reports an error.
	 */
	public PurchaseClient mPurchaseClient;
	public PurchaseClient.ConsumeListener mConsumeListener = null;
	
	/**
	 * Product ids from iapInitialize, queried once billing support is confirmed directly or after
	 * a successful login.
	 */
	public static String[] pids = null;
	/**
	 * Becomes true only inside the product-query success callback; iapBuyItem and iapRestoreItem
	 * report error "15" while it is false.
	 */
	public boolean isSuccessInitialize = false;
	/**
	 * True between iapStoreStart and iapStoreEnd or iapUninitialize; iapRestoreItem does nothing
	 * while it is false.
	 */
	public boolean isStore = false;
	/**
	 * Product details from the last successful product query; getPriceInItemList reads prices from
	 * it when building the developer payload.
	 */
	public static InAppCallback.ItemList[] allItemList = null;
	
	//////[ Functions ]//////////////////////////////////////////////////////////////////////////////////////////////////
	public OnestoreBilling(Activity activity) {
		// The base class supplies activity, appid, autoVerify, CallBackRef and the network and
		// logging helpers that the rest of this class uses.
		super(activity);
		VERSION = Ver;
	}
	
	/**
	 * Returns 1 at once; the real outcome arrives later through resultPostInApp, either a product
	 * list with code 1 or an error with code 3 and state "43". appid, autoVerify and CallBackRef
	 * are stored before the worker starts because the worker and later purchase validation read
	 * them.
	 */
	@Override
	public int iapInitialize(String[] productIds, final String applicationId, boolean verify, long callBackRefNative) {
		LogI("iapInitialize");		
		appid = applicationId;
		autoVerify = verify;
		CallBackRef = callBackRefNative;
		
		pids = productIds;
		/* START ACTUAL STORE INITIALIZE_FUNCTION */
		initThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The endpoint depends on InApp.getServerState(): sandbox and staging each have
				// their own entry, and any other state falls through to the default entry.
				String getServerUrl = "";
				if(InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER)
					getServerUrl = Utility.getString(27);
				else
					if(InApp.getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER)
						getServerUrl = Utility.getString(26);
					else
						getServerUrl = Utility.getString(25);
				
				// State 0 with no purchase row produces only the common device fields plus
				// "apiver", so no uid or transaction is sent at this stage.
				String strData = strPostDataBuilder(0, null);
				String responseStr = sendToServer(strData, getServerUrl);

				// A null or empty reply, a reply that is not JSON, and a reply without a usable
				// key all end in the same "Initialize failed." report.
				if(!TextUtils.isEmpty(responseStr)) {
					try {
						LogI("iapInitialize init network responseStr : " + responseStr);
						JSONObject responseJSONObj = new JSONObject(responseStr);
						// The key must exist and be non-empty; the connection result arrives in
						// mServiceConnectionListener, which continues initialization.
						if(responseJSONObj.has("onestore_license_key") && !TextUtils.isEmpty(responseJSONObj.optString("onestore_license_key"))) {
							String LicenseKey = responseJSONObj.optString("onestore_license_key");
							mPurchaseClient = new PurchaseClient(activity, LicenseKey);
							mPurchaseClient.connect(mServiceConnectionListener);
						}else {
							LogI("iapInitialize not defined licenseKey");
							InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
							resultPostInApp(3, "", 0, "", "", errStateValue);
						}
					} catch (JSONException je) {
						LogI("iapInitialize init network JSONException");
						InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
						resultPostInApp(3, "", 0, "", "", errStateValue);
						je.printStackTrace();
					} catch (Exception e) {
						LogI("iapInitialize init network Exception");
						InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
						resultPostInApp(3, "", 0, "", "", errStateValue);
						e.printStackTrace();
					}
				}else {
					LogI("iapInitialize init network responseStr is null");
					InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
					resultPostInApp(3, "", 0, "", "", errStateValue);
				}
			}
		});
		initThread.start();
		
		return 1;
	}

	/**
	 * Refuses to start while initialization is incomplete. If any purchase row is still stored, a
	 * new purchase is not started; the user is shown the previous-progress dialog, with
	 * stored-purchase processing passed as its action.
	 */
	@Override
	public void iapBuyItem(final String pid, final int quantity, final String uid, final String addInfo) {
		LogI("BuyItem");
		if(!isSuccessInitialize) {
			LogI("initialize failed");
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "15", "Initialize setup error.");
			resultPostInApp(3, "", 0, uid, "", errStateValue);
			return;
		}

		// Reads the purchase table only to decide between resuming old work and starting a new
		// purchase, so the database is closed before either branch runs.
		BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
		String[][] getPurchaseData = db.getPurchaseData();
		db.close();
		
		LogI("iapBuyItem, pid : " + pid);
		LogI("iapBuyItem, quantity : " + quantity);
		LogI("iapBuyItem, uid : " + uid);
		LogI("iapBuyItem, additionalInfo : " + addInfo);
		if (getPurchaseData!=null && getPurchaseData.length>0) {
			LogI("Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable() {
				public void run() {
					processPurchasedDataEx();
				}
			});
		}else {
			ProgressDialogShow();
			
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// These four string keys form the item bundle used by requestPurchaseItemEx,
					// consumeItem and every error report; quantity is kept as text and parsed back
					// with Integer.valueOf, and a null or empty addInfo becomes "".
					Bundle selectedItem = new Bundle();
					selectedItem.putString("pid", pid);
					selectedItem.putString("quantity", String.valueOf(quantity));
					selectedItem.putString("uid", uid);
					if(!TextUtils.isEmpty(addInfo))
						selectedItem.putString("additionalInfo", addInfo);
					else
						selectedItem.putString("additionalInfo", "");
					requestPurchaseItemEx(selectedItem);
				}
			});
		}
	}
	/**
	 * Called by the host after it handles a success report. Only the first stored purchase (row 0)
	 * is turned into a state-2 log record, removed by its key in column 0, and then the log upload
	 * starts; an empty table does nothing.
	 */
	@Override
	public void iapBuyFinish() {
		LogI("BuyFinish");
		BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
		String[][] getPurchaseData = db.getPurchaseData();
		try{
			if(getPurchaseData!=null && getPurchaseData.length > 0) {
				// State 2 adds the store app id and the transaction JSON parsed from column 4 to
				// the common fields, so a malformed column 4 leaves the record without the
				// transaction.
				String strData = strPostDataBuilder(2, getPurchaseData[0]);
				db.updateLogData(strData);
				db.deletePurchase(getPurchaseData[0][0]);
				db.close();
				
				sendLogEx();
			}
		}catch(Exception e) {
			LogI("BuyFinish exception");
			e.printStackTrace();
		}finally {
			db.close();
		}
	}
	
	/**
	 * Outside the store it returns without any report; otherwise the purchase query is started on
	 * the UI thread, and a synchronous failure there is reported as "Wrong request data." with the
	 * caller's uid.
	 */
	@Override
	public void iapRestoreItem(final String uid) {
		LogI("RestoreItem");
		if(!isStore) {
			LogI("not in Store");
			return;
		}
		if(!isSuccessInitialize) {
			LogI("initialize failed");
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "15", "Initialize setup error.");
			resultPostInApp(3, "", 0, uid, "", errStateValue);
			return;
		}
		
		// Stored before the query starts so that the asynchronous listener callbacks can attach
		// this uid to their error reports.
		restoreUid = uid;
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					loadPurchase();
				}catch(Exception e) {
					e.printStackTrace();
					InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "Wrong request data.");
					resultPostInApp(3, "", 0, uid, "", errStateValue);
				}
			}
		});
	}
	
	/**
	 * Pending purchases take priority: the log table is uploaded here only when no purchase row
	 * exists, so a stored purchase goes to the dialog first.
	 */
	@Override
	public void iapStoreStart() {
		LogI("StoreStart");
		isStore = true;
		
		BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
		String[][] getPurchaseData = db.getPurchaseData();

		String[][] getLogData = db.getLogData();
		db.close();

		if (getPurchaseData!=null && getPurchaseData.length>0) {
			LogI("StoreStart - Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable() {
				public void run() {
					processPurchasedDataEx();
				}
			});
		}else if(getLogData!=null && getLogData.length>0) {
			sendLogEx();
		}
	}
	
	/**
	 * Only uploads pending log records; purchase rows are left for the next start or purchase.
	 */
	@Override
	public void iapStoreEnd() {
		LogI("StoreEnd");
		isStore = false;
		BillingDatabase db = new BillingDatabase(activity.getApplicationContext());			
		String[][] getLogData = db.getLogData();
		db.close();
		if(getLogData!=null && getLogData.length>0)
			sendLogEx();
	}
	
	@Override
	public void pause() {
		LogI("pause");
	}
	
	/**
	 * isCBSuccess is set when a consumed purchase was written, so returning to the activity
	 * processes any row still stored and then clears the flag, which makes later resumes do
	 * nothing until the next consume.
	 */
	@Override
	public void resume() {
		LogI("resume");
		if(isCBSuccess) {
			BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
			String[][] getPurchaseData = db.getPurchaseData();		
			db.close();
			
			if (getPurchaseData!=null && getPurchaseData.length>0)
				processPurchasedDataEx();
			
			isCBSuccess = false;
		}
	}
	
	/**
	 * Resets the static product state and callback reference so that a later iapInitialize starts
	 * from scratch; the client is terminated but the field keeps its reference.
	 */
	@Override
	public void iapUninitialize() {
		LogI("uninitialize");
		isStore = false;
		isSuccessInitialize = false;
		pids = null;
		allItemList = null;
		CallBackRef = 0;
		appid = "";
		
		if (mPurchaseClient != null) {
			mPurchaseClient.terminate();
		}
	}
	
	@Override
	public void iapUseTestServer() {
		super.iapUseTestServer();
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
			}
		});
	}

	/**
	 * The spinner is dismissed for every result. For a purchase with RESULT_OK, the Intent is
	 * handed back to the client, which delivers the outcome to the PurchaseFlowListener registered
	 * in requestPurchaseItemEx; a cancelled purchase is only logged here.
	 */
	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		super.activityResult(requestCode, resultCode, data);
		LogI("OneStore activityResult, resultCode : " + requestCode);

		ProgressDialogDismiss();

		switch (requestCode) {
		case LOGIN_REQUEST_CODE:
			LogI("OneStore activityResult user login");
			break;
		case PURCHASE_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				if(mPurchaseClient.handlePurchaseData(data)) {
				}else {
					LogI("OneStore activityResult handlePurchaseData false");
				}
			}else {
				LogI("OneStore activityResult user cancled");
			}
			break;
		}
	}
	
	///////////////////////[ PRIVATE FUNCTION ]/////////////////////////////////////////////////////////////////////////
	private void checkBillingSupportedAndLoadProducts() {
		// Second initialization stage, reached from onConnected; the answer arrives in
		// mBillingSupportedListener.
		LogI("checkBillingSupportedAndLoadProducts()");
		if (mPurchaseClient == null) {
			LogI("PurchaseClient is not initialized");
			resultPostInApp(3, "", 0, "", "", new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed."));
        	return;
        }
		mPurchaseClient.isBillingSupportedAsync(IAP_API_VERSION, mBillingSupportedListener);
	}
	
	/**
	 * Copies the id array into the ArrayList that queryProductsAsync takes and always queries the
	 * IN_APP type; the counter i follows the same position as s.
	 */
	private void loadAllProducts(String[] inputPid) {
		ArrayList<String> productIds = new ArrayList<String>();
		int i=0;
		for(String s : inputPid) {
			productIds.add(inputPid[i]);
			i++;
		}
		loadProducts(IapEnum.ProductType.IN_APP, productIds);
	}
	
	/**
	 * Drives the step after connect. A disconnect or a required service update both report
	 * "Initialize failed."; the update case also opens the install or update flow.
	 */
	public PurchaseClient.ServiceConnectionListener mServiceConnectionListener = new PurchaseClient.ServiceConnectionListener() {
		@Override
		public void onConnected() {
			LogI("ServiceConnectionListener onConnected");
			// After connect PurchaseClient, verify available of billing and load of products available IAP.
			checkBillingSupportedAndLoadProducts();
		}

		@Override
		public void onDisconnected() {
			LogI("ServiceConnectionListener onDisconnected");
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
			resultPostInApp(3, "", 0, "", "", errStateValue);
		}

		@Override
		public void onErrorNeedUpdateException() {
			LogI("ServiceConnectionListener onErrorNeedUpdateException");
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
			resultPostInApp(3, "", 0, "", "", errStateValue);
			
			updateOrInstallOneStoreService();
		}
	};

	/**
	 * Every failure except a login request ends initialization with state "43". A login request
	 * asks the user to sign in instead, and mLoginFlowListener resumes the product query on
	 * success.
	 */
	public PurchaseClient.BillingSupportedListener mBillingSupportedListener = new PurchaseClient.BillingSupportedListener() {
		@Override
		public void onError(IapResult paramIapResult) {
			ProgressDialogDismiss();
			LogI("isBillingSupportedAsync onError, " + paramIapResult.toString());
			if(IapResult.RESULT_NEED_LOGIN == paramIapResult) {
				// When return result that need login, call launchLoginFlowAsync() for login at ONE store.
				// Then get result from onActivityResult().
				loadLoginFlow();
			}else {
				InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
				resultPostInApp(3, "", 0, "", "", errStateValue);
			}
		}

		@Override
		public void onErrorNeedUpdateException() {
			ProgressDialogDismiss();
			LogI("isBillingSupportedAsync onErrorNeedUpdateException, 원스토어 서비스앱의 업데이트가 필요합니다");
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
			resultPostInApp(3, "", 0, "", "", errStateValue);
		}

		@Override
		public void onErrorRemoteException() {
			ProgressDialogDismiss();
			LogI("isBillingSupportedAsync onErrorRemoteException, 원스토어 서비스와 연결을 할 수 없습니다");
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
			resultPostInApp(3, "", 0, "", "", errStateValue);
		}

		@Override
		public void onErrorSecurityException() {
			ProgressDialogDismiss();
			LogI("isBillingSupportedAsync onErrorSecurityException, 비정상 앱에서 결제가 요청되었습니다");
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
			resultPostInApp(3, "", 0, "", "", errStateValue);
		}

		@Override
		public void onSuccess() {
			ProgressDialogDismiss();
			LogI("isBillingSupportedAsync onSuccess");
			loadAllProducts(pids);		// After check on billing available, get information from ONE store about products including it's IAP.
		}
	};
	
	/**
	 * On success it goes straight to the product query without checking billing support again;
	 * every failure reports "Initialize failed." and hides the spinner.
	 */
	public PurchaseClient.LoginFlowListener mLoginFlowListener = new PurchaseClient.LoginFlowListener() {
		@Override
		public void onError(IapResult paramIapResult) {
			LogI("launchLoginFlowAsync onError, " + paramIapResult.toString());
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
			resultPostInApp(3, "", 0, "", "", errStateValue);
			ProgressDialogDismiss();
		}

		@Override
		public void onErrorNeedUpdateException() {
			LogI("launchLoginFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
			ProgressDialogDismiss();
			
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
			resultPostInApp(3, "", 0, "", "", errStateValue);
			
			updateOrInstallOneStoreService();
		}

		@Override
		public void onErrorRemoteException() {
			LogI("launchLoginFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
			resultPostInApp(3, "", 0, "", "", errStateValue);
			ProgressDialogDismiss();
		}

		@Override
		public void onErrorSecurityException() {
			LogI("launchLoginFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
			resultPostInApp(3, "", 0, "", "", errStateValue);
			ProgressDialogDismiss();
		}

		@Override
		public void onSuccess() {
			LogI("launchLoginFlowAsync onSuccess");
			ProgressDialogDismiss();
			loadAllProducts(pids);
		}
	};
	
	/**
	 * The login prompt is a yes/no dialog; choosing "no" has no listener, so nothing is reported
	 * and initialization stays incomplete.
	 */
	private void loadLoginFlow() {
		LogI("loadLoginFlow()");
		if (mPurchaseClient == null) {
			LogI("PurchaseClient is not initialized");
			resultPostInApp(3, "", 0, "", "", new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed."));
        	return;
        }
		
		alertDecision("원스토어 계정 정보를 확인 할 수 없습니다. 로그인 하시겠습니까?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A false return means the login flow was not launched, so no listener callback
				// will follow and the failure must be reported here.
				boolean result = mPurchaseClient.launchLoginFlowAsync(IAP_API_VERSION, activity, LOGIN_REQUEST_CODE, mLoginFlowListener);
				if (!result) {
					LogI("mLoginFlowListener is null");
					InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
					resultPostInApp(3, "", 0, "", "", errStateValue);
				}
			}
		});
	}
	
	/**
	 * Builds and shows the dialog on the UI thread, so callers on any thread can use it; only the
	 * positive button runs the given listener.
	 */
	public void alertDecision(String strMsg, DialogInterface.OnClickListener listener) {
		final String message = strMsg;
		final DialogInterface.OnClickListener posListener = listener;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton("yes", posListener)
				.setNegativeButton("no", null)
				.create();
				
				dialog.show();
			}
		});

	}
	
	/**
	 * Third initialization stage; the result arrives in mQueryProductsListener.
	 */
	private void loadProducts(IapEnum.ProductType productType, ArrayList<String> productIdList) {
		LogI("loadProducts");
		if (mPurchaseClient == null) {
			LogI("PurchaseClient is not initialized");
			resultPostInApp(3, "", 0, "", "", new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed."));
        	return;
        }
		
        mPurchaseClient.queryProductsAsync(IAP_API_VERSION, productIdList, productType.getType(), mQueryProductsListener);
	}
	
	/**
	 * Turns the product query result into the list reported to the host. Every error path reports
	 * state "43" and dismisses the spinner.
	 */
	public PurchaseClient.QueryProductsListener mQueryProductsListener = new PurchaseClient.QueryProductsListener() {
		@Override
		public void onError(IapResult paramIapResult) {
			LogI("queryProductsAsync onError, " + paramIapResult.toString());
			ProgressDialogDismiss();
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
			resultPostInApp(3, "", 0, "", "", errStateValue);
		}

		@Override
		public void onErrorNeedUpdateException() {
			LogI("queryProductsAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
			ProgressDialogDismiss();
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
			resultPostInApp(3, "", 0, "", "", errStateValue);
			
			updateOrInstallOneStoreService();
		}

		@Override
		public void onErrorRemoteException() {
			LogI("queryProductsAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
			ProgressDialogDismiss();
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
			resultPostInApp(3, "", 0, "", "", errStateValue);
		}

		@Override
		public void onErrorSecurityException() {
			LogI("queryProductsAsync onError, 비정상 앱에서 결제가 요청되었습니다");
			ProgressDialogDismiss();
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
			resultPostInApp(3, "", 0, "", "", errStateValue);
		}

		@Override
		public void onSuccess(List<ProductDetail> productDetails) {
			LogI("queryProductsAsync onSuccess, productDetails : " + productDetails.toString());
			// The flag is set before the null check, so even a null detail list leaves purchases
			// and restores enabled.
			isSuccessInitialize = true;

			if(productDetails!=null) {
				try {
					// One ItemList per detail, in the same order. The description slot carries the
					// product type, and formattedString carries the price string that
					// getDeveloperPayload later parses as an integer.
					InAppCallback.ItemList[] resultList = new InAppCallback.ItemList[productDetails.size()];
					int idx = 0;
					for (ProductDetail productDetail : productDetails) {
						resultList[idx] = new InAppCallback.ItemList();
						resultList[idx].productID = productDetail.getProductId();
						resultList[idx].formattedString = productDetail.getPrice();
						resultList[idx].localizedTitle = productDetail.getTitle();
						resultList[idx].localizedDescription = productDetail.getType();
						
						idx ++;
					}
					
					// Code 1 reports the list with its size; allItemList is assigned after this
					// call, so the callback runs before the prices are available for lookup.
					resultPostInApp(1, "", productDetails.size(), "", "", resultList);
					allItemList = resultList;
				}catch(Exception e) {
					LogI("itemListData Exception : " + e.toString());
					
					InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
					resultPostInApp(3, "", 0, "", "", errStateValue);
					e.printStackTrace();
				}
			}else {
				LogI("productList is null");
				InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", String.valueOf(43), "Initialize failed.");
				resultPostInApp(3, "", 0, "", "", errStateValue);
			}
			
			ProgressDialogDismiss();
		}
	};

	
	/**
	 * Opens the library's install or update screen, which needs a non-null activity.
	 */
	private void updateOrInstallOneStoreService() {
		if(activity != null) {
			LogI("launchUpdateOrInstallFlow");
			PurchaseClient.launchUpdateOrInstallFlow(activity);
		}else {
			LogI("updateOrInstallOneStoreService activity is null");
		}

	}

	/**
	 * Restores always query the IN_APP product type.
	 */
	private void loadPurchase() {
		LogI("loadPurchases()");
		loadPurchase(IapEnum.ProductType.IN_APP);
	}
	
	/**
	 * A null client reports "RestoreItem failed." with restoreUid; otherwise the spinner is shown,
	 * and every listener path dismisses it.
	 */
	private void loadPurchase(IapEnum.ProductType productType) {
		LogI("loadPurchase() :: productType - " + productType.getType());
		if (mPurchaseClient == null) {
			LogI("PurchaseClient is not initialized");
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "RestoreItem failed.");
			resultPostInApp(3, "", 0, restoreUid, "", errStateValue);
			
			return;
        }
		
		ProgressDialogShow();
		
        mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType.getType(), mQueryPurchaseListener);
	}
	
	/**
	 * Every error callback reports state "11" with restoreUid; the success path consumes each
	 * returned purchase.
	 */
	public PurchaseClient.QueryPurchaseListener mQueryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {
		@Override
		public void onError(IapResult paramIapResult) {
			LogI("queryPurchasesAsync onError, " + paramIapResult.toString());
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "RestoreItem failed.");
			resultPostInApp(3, "", 0, restoreUid, "", errStateValue);
			ProgressDialogDismiss();
		}

		@Override
		public void onErrorNeedUpdateException() {
			LogI("queryPurchasesAsync onErrorNeedUpdateException, 원스토어 서비스앱의 업데이트가 필요합니다");
			ProgressDialogDismiss();
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "RestoreItem failed.");
			resultPostInApp(3, "", 0, restoreUid, "", errStateValue);
			
			updateOrInstallOneStoreService();
		}

		@Override
		public void onErrorRemoteException() {
			LogI("queryPurchasesAsync onErrorRemoteException, 원스토어 서비스와 연결을 할 수 없습니다");
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "RestoreItem failed.");
			resultPostInApp(3, "", 0, restoreUid, "", errStateValue);
			ProgressDialogDismiss();
		}

		@Override
		public void onErrorSecurityException() {
			LogI("queryPurchasesAsync onErrorSecurityException, 비정상 앱에서 결제가 요청되었습니다");
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "RestoreItem failed.");
			resultPostInApp(3, "", 0, restoreUid, "", errStateValue);
			ProgressDialogDismiss();
		}

		@Override
		public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
			LogI("queryPurchasesAsync onSuccess, " + purchaseDataList.toString());
			
			ProgressDialogDismiss();
			
			if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
	        	// Consume every in-app purchase still pending at ONE store.
				onLoadPurchaseInApp(purchaseDataList);
			} else {
				// Any other product type is reported as a failed restore.
				InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "RestoreItem failed.");
				resultPostInApp(3, "", 0, restoreUid, "", errStateValue);
			}
		}
	};
	
	/**
	 * Each pending purchase is consumed with no item bundle, so consumeItem rebuilds uid and
	 * additionalInfo from its developer payload; an empty list produces no report at all.
	 */
	private void onLoadPurchaseInApp(List<PurchaseData> purchaseDataList) {
		LogI("onLoadPurchaseInApp() :: purchaseDataList - " + purchaseDataList.toString());
    	for (PurchaseData paramPurchaseData : purchaseDataList) {
    		// After succeed payment process, get data from ONE store successfully, consume the product.
    		consumeItem(paramPurchaseData, null);
    	}
    }
	
	// selectedItem is null for restored purchases, otherwise it holds the item requested through iapBuyItem.
	private void consumeItem(PurchaseData paramPurchaseData, final Bundle selectedItem) {
		LogI("consumeItem() :: getProductId - " + paramPurchaseData.getProductId()
															+ " getPurchaseId -" + paramPurchaseData.getPurchaseId());
		
		// The error reports here read pid, quantity, uid and additionalInfo from the item bundle
		// passed by the buy path.
		if (mPurchaseClient == null) {
			LogI("PurchaseClient is not initialized");
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "Error while consuming.");
			resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity")?Integer.valueOf(selectedItem.getString("quantity")).intValue():0, selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errStateValue);
			
        	return;
        }
		
		// On success the purchase is recorded in the database and processing starts; each failure
		// reports "Error while consuming." and the update case also opens the install or update
		// flow.
		mPurchaseClient.consumeAsync(IAP_API_VERSION, paramPurchaseData, new PurchaseClient.ConsumeListener() {
			@Override
			public void onError(IapResult paramIapResult) {
				LogI("consumeAsync onError, " + paramIapResult.toString());
				InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "Error while consuming.");
				resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity")?Integer.valueOf(selectedItem.getString("quantity")).intValue():0, selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errStateValue);
			}

			@Override
			public void onErrorNeedUpdateException() {
				LogI("consumeAsync onErrorNeedUpdateException, 원스토어 서비스앱의 업데이트가 필요합니다");
				InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "Error while consuming.");
				resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity")?Integer.valueOf(selectedItem.getString("quantity")).intValue():0, selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errStateValue);
				
				updateOrInstallOneStoreService();
			}

			@Override
			public void onErrorRemoteException() {
				LogI("consumeAsync onErrorRemoteException, 원스토어 서비스와 연결을 할 수 없습니다");
				InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "Error while consuming.");
				resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity")?Integer.valueOf(selectedItem.getString("quantity")).intValue():0, selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errStateValue);
			}

			@Override
			public void onErrorSecurityException() {
				LogI("consumeAsync onErrorSecurityException, 비정상 앱에서 결제가 요청되었습니다");
				InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "Error while consuming.");
				resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity")?Integer.valueOf(selectedItem.getString("quantity")).intValue():0, selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errStateValue);
			}

			@Override
			public void onSuccess(PurchaseData paramPurchaseData) {
				LogI("consumeItem selectedItem is "+(selectedItem==null?"null":"not null")+", paramPurchaseData : " + paramPurchaseData.toString());
				
				final Bundle selectedItemEx;
				// Buy path: pid comes from the consumed purchase, while quantity, uid and
				// additionalInfo are copied from the original request bundle.
				if(selectedItem != null) {
					selectedItemEx = new Bundle();
					selectedItemEx.putString("pid", paramPurchaseData.getProductId());
					selectedItemEx.putString("quantity", selectedItem.getString("quantity"));
					selectedItemEx.putString("uid", selectedItem.getString("uid"));
					selectedItemEx.putString("additionalInfo", selectedItem.getString("additionalInfo"));
				}else {
					// Restore path: quantity is fixed at "1", and uid and additionalInfo come from
					// the developer payload written by getDeveloperPayload; a missing key or an
					// unparsable payload leaves them null.
					selectedItemEx = new Bundle();
					selectedItemEx.putString("pid", paramPurchaseData.getProductId());
					selectedItemEx.putString("quantity", "1");
					String tmpUid = null;
					String tmpAdditionalInfo = null;
			    	try {
			    		JSONObject paramObject = new JSONObject(paramPurchaseData.getDeveloperPayload());
			    		if (!paramObject.has("uid")) {
			    			
			    		} else {
			    			tmpUid = paramObject.optString("uid");
			    		}
			    		if (!paramObject.has("additionalInfo")) {
			    			
			    		} else {
			    			tmpAdditionalInfo = paramObject.optString("additionalInfo");
			    		}		    		
			    	} catch (JSONException e) {
			    		e.printStackTrace();
			    		LogI("ConsumeListener onSuccess JSONException");
					}catch (Exception e) {
						e.printStackTrace();
						LogI("ConsumeListener onSuccess Exception");
					}	
			    	
					selectedItemEx.putString("uid", tmpUid);
					selectedItemEx.putString("additionalInfo", tmpAdditionalInfo);
				}
				
				// Writes a row in state "onConsumed" whose column 4 holds the transaction JSON,
				// then starts the worker that verifies and reports it.
				setDB("onConsumed", selectedItemEx, getTransactionData(paramPurchaseData, selectedItemEx), "", "", "");
				processPurchasedDataEx();
			}
		});
	}
	
	/**
	 * Checks that the client exists, that appid and pid are non-empty, then launches the purchase
	 * flow. The PurchaseFlowListener consumes the purchase on success and reports "Error while
	 * purchasing" on any failure.
	 */
	private void requestPurchaseItemEx(final Bundle selectedItem) {
		LogI("requestPurchaseItemEx");
		LogI("requestPurchaseItemEx, selectItem : " + selectedItem.toString());
		if(mPurchaseClient == null) {
			LogI("PurchaseClient is not initialized");
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "15", "Initialize setup error.");
			resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity")?Integer.valueOf(selectedItem.getString("quantity")).intValue():0, selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errStateValue);
			return;
		}

		if(checkValidation(selectedItem)) {
			ProgressDialogShow();
			// The developer payload carries price, uid and additionalInfo of the requested item,
			// so the purchase can be matched to the user when it is consumed.
			boolean isSuccess = mPurchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, activity, PURCHASE_REQUEST_CODE, 
	                selectedItem.getString("pid"), "", IapEnum.ProductType.IN_APP.getType(), getDeveloperPayload(selectedItem), "", false,
	                new PurchaseClient.PurchaseFlowListener() {
	            				@Override
	                            public void onSuccess(PurchaseData paramPurchaseData) {
	            					ProgressDialogDismiss();
	            					LogI("launchPurchaseFlowAsync onSuccess, paramPurchaseData : " + paramPurchaseData.toString());
	            					consumeItem(paramPurchaseData, selectedItem);
	                            }

	                                @Override
	                                public void onError(IapResult paramIapResult) {	                                	
	                                	LogI("launchPurchaseFlowAsync onError, paramIapResult : " + paramIapResult.toString());
	                                	ProgressDialogDismiss();
	                                	InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "Error while purchasing");
	                        			resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity")?Integer.valueOf(selectedItem.getString("quantity")).intValue():0, selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errStateValue);
	                                }

	                                @Override
	                                public void onErrorNeedUpdateException() {
	                                	LogI("launchPurchaseFlowAsync onErrorNeedUpdateException");
	                                	ProgressDialogDismiss();
	                                	InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "Error while purchasing");
	                        			resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity")?Integer.valueOf(selectedItem.getString("quantity")).intValue():0, selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errStateValue);
	                                }

	                                @Override
	                                public void onErrorSecurityException() {
	                                	LogI("launchPurchaseFlowAsync onErrorSecurityException, 비정상 앱에서 결제가 요청되었습니다");
	                                	ProgressDialogDismiss();
	                                	InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "Error while purchasing");
	                        			resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity")?Integer.valueOf(selectedItem.getString("quantity")).intValue():0, selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errStateValue);
	                                }

	                                @Override
	                                public void onErrorRemoteException() {
	                                	LogI("launchPurchaseFlowAsync onErrorRemoteException, 원스토어 서비스와 연결을 할 수 없습니다");
	                                	ProgressDialogDismiss();
	                                	InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "Error while purchasing");
	                        			resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity")?Integer.valueOf(selectedItem.getString("quantity")).intValue():0, selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errStateValue);
	                                }
	                });
			
			// A false return means the flow never started, so no listener callback will dismiss or
			// report, and this branch reports the failure itself.
			if (!isSuccess) {
				LogI("launchPurchaseFlowAsync listener is null");
				InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "Error while purchasing, listener is null");
    			resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity")?Integer.valueOf(selectedItem.getString("quantity")).intValue():0, selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errStateValue);
	        }
		}else {
			ProgressDialogDismiss();
			InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "11", "Wrong request data.");
			resultPostInApp(3, selectedItem.getString("pid"), selectedItem.containsKey("quantity")?Integer.valueOf(selectedItem.getString("quantity")).intValue():0, selectedItem.getString("uid"), selectedItem.getString("additionalInfo"), errStateValue);
		}
	}

	/**
	 * Example: with pid "gem" listed at price "1000", uid "u1" and empty additionalInfo, this
	 * returns {"price":1000,"uid":"u1"}. If pid is not in allItemList, the price lookup gives "",
	 * Integer.valueOf throws, the generic catch swallows it, and the whole payload is returned as
	 * "".
	 */
	private String getDeveloperPayload(Bundle selectedItem) {
		LogI("getDeveloperPayload");
		
		String developerPayload = "";
		JSONObject data = new JSONObject();
		try 
		{    			
			data.put("price", Integer.valueOf(getPriceInItemList(selectedItem.getString("pid"))));
			
			if(!TextUtils.isEmpty(selectedItem.getString("uid")))
				data.put("uid", selectedItem.getString("uid"));
			
			if(!TextUtils.isEmpty(selectedItem.getString("additionalInfo")))
				data.put("additionalInfo", selectedItem.getString("additionalInfo"));
			
			developerPayload = data.toString();
			
			LogI("getDeveloperPayload data : " + developerPayload);
		} catch (JSONException e) {
			LogI("getDeveloperPayload JSONException");
			e.printStackTrace();
		} catch (Exception e) {
			LogI("getDeveloperPayload exception");
			e.printStackTrace();
		}
		
		return developerPayload;
	}
	
	/**
	 * Exact-match linear search over the cached details; it returns "" when the list is null or no
	 * productID matches.
	 */
	private String getPriceInItemList(final String pid) {
		if(allItemList != null) {
			for(int i=0; i<allItemList.length; i++) {
				if(allItemList[i].productID.equals(pid)) {
					return allItemList[i].formattedString;
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Returns JSON with "purchase_data" (the library's raw purchase string) and "signature". The
	 * purchase_data object rebuilt below, with its own developerPayload, is written only to the
	 * log. On any exception the result is "", which is what setDB then stores in column 4.
	 */
	private String getTransactionData(PurchaseData purchaseData, Bundle selectedItemEx) {
		LogI("getTransactionData");
		
		String ret = "";
		JSONObject transaction_data = new JSONObject();
		JSONObject purchase_data = new JSONObject();
		JSONObject developerPayload = new JSONObject();
		
		try {
			JSONObject jsonDeveloperPayload = new JSONObject();
			if(purchaseData.getDeveloperPayload() != null) {
				jsonDeveloperPayload = new JSONObject(purchaseData.getDeveloperPayload());
			}else {
				LogI("jsonDeveloperPayload is null");
			}

			purchase_data.put("orderId", purchaseData.getOrderId());
			purchase_data.put("packageName", purchaseData.getPackageName());
			purchase_data.put("productId", purchaseData.getProductId());
			purchase_data.put("purchaseTime", purchaseData.getPurchaseTime());
			purchase_data.put("purchaseId", purchaseData.getPurchaseId());
			
			// optInt gives 0 when the stored payload has no price, for example when it was ""
			// because the price lookup failed.
			developerPayload.put("price", jsonDeveloperPayload.optInt("price"));

			// uid and additionalInfo come from the item bundle when one is given, otherwise from
			// the payload that was sent with the purchase.
			if(selectedItemEx!=null) {
				if(!TextUtils.isEmpty(selectedItemEx.getString("uid")))
					developerPayload.put("uid", selectedItemEx.getString("uid"));
			}else {
				if(!TextUtils.isEmpty(jsonDeveloperPayload.optString("uid")))
					developerPayload.put("uid", jsonDeveloperPayload.optString("uid"));
			}

			if(selectedItemEx!=null) {
				if(!TextUtils.isEmpty(selectedItemEx.getString("additionalInfo")))
					developerPayload.put("additionalInfo", selectedItemEx.getString("additionalInfo"));
			}else {
				if(!TextUtils.isEmpty(jsonDeveloperPayload.optString("additionalInfo")))
					developerPayload.put("additionalInfo", jsonDeveloperPayload.optString("additionalInfo"));
			}
			byte[] LogByte = null;
			LogByte = developerPayload.toString().getBytes();
			LogI("getTransactionData developerPayload : " + developerPayload.toString() + ", payloadSize : " + LogByte.length);
			
			purchase_data.put("developerPayload", developerPayload.toString());
			LogI("getTransactionData purchase_data : " + purchase_data.toString());
			
			transaction_data.put("purchase_data", purchaseData.getPurchaseData());
			transaction_data.put("signature", purchaseData.getSignature());
			LogI("getTransactionData transaction : " + transaction_data.toString());
			
			ret = transaction_data.toString();
			
		} catch (JSONException e) {
			LogI("getTransactionData JSONException");
			e.printStackTrace();
		} catch (Exception e) {
			LogI("getTransactionData Exception");
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Only one worker runs at a time, and each run handles only row 0. Columns follow setDB's
	 * argument order: 0 key, 1 pid, 2 quantity, 3 uid, 4 transaction JSON, 5 state, 6 to 8 extras,
	 * 9 cached server reply, 10 additionalInfo.
	 */
	private void processPurchasedDataEx() {
		LogI("processPurchasedDataEx");
		if(sendThread!=null && sendThread.isAlive()) {
			LogI("processPurchasedData - sendThread is Alive, return");
			return;
		}
		
		sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
				try {
					ProgressDialogShow();
					String[][] purchasedData = db.getPurchaseData();

					if (purchasedData!=null && purchasedData.length>0) {
						LogI("processPurchasedData(buy) - autoVerify : " + autoVerify);
						for(int i=0; i<purchasedData.length; i++) {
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
						}
						
						// Any state other than "onConsumed" deletes the row and reports code 3
						// while still sending the success state array.
						if("onConsumed".compareTo(purchasedData[0][5]) == 0) {
							LogI("onConsumed");
							if(autoVerify) {
								String restoredData = "";
								// Column 9 caches the verification reply. When it is null, the
								// state-1 body is posted and the reply is stored, so a later run
								// reuses the stored reply instead of posting again.
								if(purchasedData[0][9] == null) {
									String getUrl = "";
									if(InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER)
										getUrl = Utility.getString(23);
									else
										if(InApp.getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER)
											getUrl = Utility.getString(4);
										else
											getUrl = Utility.getString(3);
									
									String strData = strPostDataBuilder(1, purchasedData[0]);
									restoredData = sendToServer(strData, getUrl);
									db.updatePurchase(purchasedData[0][0], purchasedData[0][1], purchasedData[0][2], purchasedData[0][3],
															purchasedData[0][4], purchasedData[0][5], purchasedData[0][6], purchasedData[0][7],
															purchasedData[0][8], restoredData, purchasedData[0][10]);
								}else {
									restoredData = purchasedData[0][9];
								}
								
								// A null reply becomes "", which fails to parse and takes the path
								// below, clearing the cache so the next run posts again.
								if(restoredData == null)
									restoredData = "";
								
								int result = -1;
								try {
									JSONObject jsonObject = new JSONObject(restoredData);
									result = jsonObject.getInt("result");
									LogI("ErrorMsg : " + jsonObject.optString("errormsg"));
								} catch (JSONException e) {
									e.printStackTrace();
									db.updatePurchase(purchasedData[0][0], purchasedData[0][1], purchasedData[0][2], purchasedData[0][3],
											purchasedData[0][4], purchasedData[0][5], purchasedData[0][6], purchasedData[0][7],
											purchasedData[0][8], null, purchasedData[0][10]);// clear the stored server response
									db.close();
									LogI("JSONObject Parse Failed : " + restoredData);
									ProgressDialogDismiss();
									InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "8", "Wrong receive data. Please try again.");
									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], errStateValue);
									
									return;
								}
								
								// Result 0 reports success with code 2 and keeps the row;
								// iapBuyFinish later moves it to the log table and deletes it.
								if(result == 0) {
									db.close();
									ProgressDialogDismiss();
									resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]));
								}else if(result == 1) {
									db.deletePurchase(purchasedData[0][0]);
									db.close();
									ProgressDialogDismiss();
									InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "1", "검증 실패");
									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], errStateValue);
								}else if(result == 2) {
									db.updatePurchase(purchasedData[0][0], purchasedData[0][1], purchasedData[0][2], purchasedData[0][3],
											purchasedData[0][4], purchasedData[0][5], purchasedData[0][6], purchasedData[0][7],
											purchasedData[0][8], null, purchasedData[0][10]);// clear the stored server response
									db.close();
									ProgressDialogDismiss();
									InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "2", "검증 요청이 원활하지 않습니다, 잠시 후 다시 시도해 주세요.");
									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], errStateValue);
								}else {
									db.updatePurchase(purchasedData[0][0], purchasedData[0][1], purchasedData[0][2], purchasedData[0][3],
											purchasedData[0][4], purchasedData[0][5], purchasedData[0][6], purchasedData[0][7],
											purchasedData[0][8], null, purchasedData[0][10]);// clear the stored server response
									db.close();
									ProgressDialogDismiss();
									InAppCallback.ErrorStateValue errStateValue = new InAppCallback.ErrorStateValue("onestore", "3", "서버 응답이 원활하지 않습니다, 잠시 후 다시 시도해 주세요.");
									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], errStateValue);
								}
							}else {
								db.close();
								ProgressDialogDismiss();
								resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]));
							}
						}else {							
							db.deletePurchase(purchasedData[0][0]);
							db.close();
							
							ProgressDialogDismiss();
							resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2]), purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]));
						}
					}else {
						LogI("purchasedData is nothing");
					}
				}catch(Exception e) {
					LogI("processPurchasedDataEx exception");
					e.printStackTrace();
				}finally {
					db.close();
					ProgressDialogDismiss();
				}
			}
		});
		sendThread.start();
	}
	
	/**
	 * The row key is a hash of the current time in milliseconds. Column 9 starts as null, so the
	 * first processing run always posts for verification. isCBSuccess is set so that resume() also
	 * processes the row.
	 */
	private void setDB(String state, Bundle item, String strPurchaseData, String extra6, String extra7, String extra8) {
		isCBSuccess = true;
		
		BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
		db.updatePurchase(makeHash(String.valueOf(System.currentTimeMillis())), item.getString("pid"), item.getString("quantity"), item.getString("uid"), 
								strPurchaseData, state, extra6, extra7, extra8, null, item.getString("additionalInfo"));
		db.close();
		
		ProgressDialogDismiss();
	}
	
	/**
	 * state 0 is the initialization request, 1 the verification request and 2 the log record; data
	 * is a purchase row whose index 3 (uid), 10 (additionalInfo) and 4 (transaction JSON) are
	 * read. Any exception is printed and whatever was built up to that point is returned.
	 */
	private String strPostDataBuilder(final int state, final String[] data) {
		LogI("strPostDataBuilder");		
		String strData = "";
		JSONObject jsonObjectPostData = new JSONObject();
		String mdn = moduleData.getMobileDeviceNumber();
		moduleData.getMacAddress();
		
		try {
			jsonObjectPostData.put("market", "tstore");
			jsonObjectPostData.put("appid", moduleData.getAppID());
			jsonObjectPostData.put("appversion", moduleData.getAppVersion());
			jsonObjectPostData.put("device", moduleData.getDeviceModel());
			jsonObjectPostData.put("udid", GetUDID());
			jsonObjectPostData.put("osversion", moduleData.getOSVersion());
			jsonObjectPostData.put("country", moduleData.getCountry());
			jsonObjectPostData.put("language", moduleData.getLanguage());
			// The mobile device number is added only when available, so the key is absent rather
			// than null.
			if (mdn != null)
				jsonObjectPostData.put("mdn", mdn);
			jsonObjectPostData.put("androidid", moduleData.getAndroidID());
			if(data != null)
				jsonObjectPostData.put("uid", data[3]);
			jsonObjectPostData.put("did", moduleData.getDID());
			jsonObjectPostData.put("libver", VERSION);
			jsonObjectPostData.put("vid", getVID());
			if(data != null)
				jsonObjectPostData.put("additionalInfo", data[10]);
			
			jsonObjectPostData = moduleData.addNetworkDataFromJson(jsonObjectPostData);
			jsonObjectPostData = moduleData.addCookiesTypeData(jsonObjectPostData);
			
			// States 1 and 2 build identical bodies; an unknown state adds no "apiver".
			switch(state) {
				case 1:
					jsonObjectPostData.put("apiver", IAP_API_VERSION);
					jsonObjectPostData.put("tstore_appid", appid);
					jsonObjectPostData.put("transaction", new JSONObject(data[4]));					
					break;
				case 2: {
					jsonObjectPostData.put("apiver", IAP_API_VERSION);
					jsonObjectPostData.put("tstore_appid", appid);
					jsonObjectPostData.put("transaction", new JSONObject(data[4]));
					}
					break;
				case 0:
					jsonObjectPostData.put("apiver", IAP_API_VERSION);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		strData = jsonObjectPostData.toString();
		LogI("jsonObjectPostData : " + strData);
		
		return strData;
	}
	
	
	/**
	 * Returns a 46-slot array where only index 0 ("2"), index 1 and index 4 (the stored
	 * transaction JSON) are filled; the other slots stay null.
	 */
	private String[] makeSuccessStateValue(String[] data) {
		String[] restoreStateValue = new String[46];
		
		restoreStateValue[0] = String.valueOf(2);
		restoreStateValue[1] = "Tstore";
		restoreStateValue[4] = data[4];
		
		return restoreStateValue;
	}
	
	///////////////////////////[ Thread Any Key Request ]//////////////////////////////////////////////////////////////////
	private void sendLogEx() {
		LogI("sendLogEx");
		if(logThread!=null && logThread.isAlive())
			return;
		
		logThread = new Thread(new Runnable() {
			@Override
			public void run() {
				BillingDatabase db = new BillingDatabase(activity.getApplicationContext());
				try {
					String[][] logData = db.getLogData();
					for(int i=0; i<logData.length; i++) {
						LogI("logData[" + i + "][0] : " + logData[i][0]);
					}

					if(logData != null) {
						String getLogUrl = "";
						if(InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER)
							getLogUrl = Utility.getString(24);
						else
							if(InApp.getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER)
								getLogUrl = Utility.getString(6);
							else
								getLogUrl = Utility.getString(5);
						
						for(int i = 0; i < logData.length; i++) {
							String responseStr = sendToServer(logData[i][0], getLogUrl);
							int ret = -1;
							if(responseStr != null) {
								try {
									JSONObject jsonObject = new JSONObject(responseStr);
									ret = jsonObject.getInt("result");
									LogI("ErrorMsg : " + jsonObject.optString("errormsg"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else {
								LogI("responseStr is null");
							}
							
							// ret stays -1 when the reply was null or lacked "result", and that
							// matches no case, so the record is kept.
							switch(ret) {
								case 0: {
									db.deleteLogData(logData[i][0]);
									break;
								}
								case 1: {
									break;
								}
								case 2: {
									db.deleteLogData(logData[i][0]);
									break;
								}
							}
						}
					}
				}catch(Exception e) {
					LogI("sendLogEx exception");
					e.printStackTrace();
				}finally {
					db.close();
				}
			}
		});
		logThread.start();
	}

	/**
	 * Only appid and pid are checked; quantity, uid and additionalInfo are accepted as given.
	 */
	private boolean checkValidation(Bundle item) {
		String pid = item.getString("pid");
		if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
			LogI("checkValidation false");
			return false;
		}

		LogI("checkValidation true");
		return true;
	}
	
	/**
	 * Returns when a dialog is already showing; otherwise a new dialog is created and shown on the
	 * UI thread and replaces the shared static reference.
	 */
	private synchronized void ProgressDialogShow() {
		LogI("Show Dialog");
		if (progressDialog != null && progressDialog.isShowing())
			return;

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
	 * Dismisses whichever dialog the static field currently points to, on the UI thread; it does
	 * nothing when no dialog was ever created.
	 */
	private synchronized void ProgressDialogDismiss() {
		LogI("Dismiss Dialog");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (progressDialog != null)
						progressDialog.dismiss();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Static, so all instances share one spinner, and a dismiss from one instance hides a spinner
	 * shown by another.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Cancelable, so the user can close the spinner with back; that only hides the dialog and
	 * leaves the request in progress running.
	 */
	private ProgressDialog onCreateProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("결제 정보를 확인하고 있습니다...");
		dialog.setCancelable(true);
		
		return dialog;
	}


	
}
