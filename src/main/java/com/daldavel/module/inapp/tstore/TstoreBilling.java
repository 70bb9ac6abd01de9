/*
 * Connects the module's generic in-app billing interface to a store plugin held in mPlugin.
 * Initialization requests product info, and purchases and restores are sent as plugin requests.
 * The purchase callbacks do not report to the caller directly: setDB stores each outcome as a row
 * in BillingDatabase and sets isCBSuccess. On the next resume, processPurchasedData reads the
 * first stored row on a background thread, optionally verifies it with a server, and reports it
 * through resultPostInApp. Log entries are queued in the same database and uploaded by sendLog.
 * iapInitialize must run before a purchase or restore, because it creates mPlugin and fills
 * productList.
 */
package com.daldavel.module.inapp.tstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.manager.ModuleManager;

import d.k.a.a_2;
import d.k.a.b_2;
import d.k.a.d_2;
import d.k.a.q.c_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TstoreBilling extends DefaultBilling
{
	/**
	 * Copied into the inherited VERSION by the constructor and sent as "libver" in every body
	 * built by strPostDataBuilder.
	 */
	public static final String Ver = "2.17.2";

	/**
	 * Set true only when the product-info response code is "0000", even if that response carries
	 * no product list. iapRestoreItem refuses to run while it is false, and iapUninitialize resets
	 * it.
	 */
	public boolean 						isSuccessInitialize = false;
	/**
	 * Created on the UI thread by iapInitialize or iapUseTestServer and null until then.
	 * requestProductInfo, requestPurchaseItem and requestPurchaseHistory all call it without a
	 * null check.
	 */
	public a_2								mPlugin = null;
	/**
	 * Filled from a successful product-info response. requestPurchaseHistory iterates it directly,
	 * so it must be non-null before a restore.
	 */
	public List<c_2.a_2> 					productList = null;
	/**
	 * Toggled by iapStoreStart and iapStoreEnd. While it is false, iapRestoreItem returns without
	 * reporting anything.
	 */
	public boolean 						isStore = false;

	/**
	 * Each request field holds its anonymous handler while that request is in flight, and the
	 * handler sets it back to null once handled.
	 */
	public a_2.c_2 				requestProductInfoCallback = null;
	public a_2.c_2 					requestPaymentCallback = null;
	public a_2.c_2 			requestPurchaseHistoryCallback = null;

	/**
	 * Static, so all instances share one spinner. It is created and dismissed only inside
	 * runOnUiThread, because Android dialogs must be touched on the UI thread.
	 */
	public static ProgressDialog 				progressDialog = null;
	/**
	 * Static guard threads: processPurchasedData and sendLog skip starting a new job while the
	 * previous thread of the same kind is still alive.
	 */
	public static Thread 						sendThread = null;
	public static Thread 						logThread = null;

	/**
	 * Set by setDB whenever a purchase callback has stored a row. resume reads it to decide
	 * whether to run processPurchasedData, then clears it.
	 */
	public boolean isCBSuccess = false;

	public TstoreBilling(Activity activity)
	{
		super(activity);
		VERSION = Ver;
	}

	/**
	 * Posts the dismissal to the UI thread so it is safe to call from worker and plugin callback
	 * threads. The null check runs inside the runnable because the dialog may not have been
	 * created yet. Exceptions are only printed.
	 */
	private synchronized void ProgressDialogDismiss()
	{
		LogI("Dismiss Dialog");

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if( progressDialog != null )
						progressDialog.dismiss();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The isShowing check runs on the calling thread, but creation is posted to the UI thread.
	 * Each show builds a fresh dialog and replaces the static reference instead of reusing the old
	 * one.
	 */
	private synchronized void ProgressDialogShow()
	{
		LogI("Show Dialog");

		if( progressDialog != null && progressDialog.isShowing() )
			return;

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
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
	 * Passes only when appid (set by iapInitialize), pid and additionalInfo are all non-empty. For
	 * example, pid "p1" with additionalInfo "" fails, and requestPurchaseItem then reports error
	 * c2s-11.
	 */
	private boolean checkValidation(Bundle bundle)
	{
		String appID = appid;
		String pid = bundle.getString("pid");
		String additionalInfo = bundle.getString("additionalInfo");

		if ( !TextUtils.isEmpty(appID) && !TextUtils.isEmpty(pid) && !TextUtils.isEmpty(additionalInfo) )
		{
			LogI("checkValidation true");
			return true;
		}
		else
		{
			LogI("checkValidation false");
			return false;
		}
	}

	/**
	 * The boolean only selects the option string, "development" or "release", which is passed to
	 * a_2.a together with the activity.
	 */
	private a_2 getPlugin(boolean isTestServer)
	{
		String optionASTAT;

		if( isTestServer )
			optionASTAT = "development";
		else
			optionASTAT = "release";

		return a_2.a(activity, optionASTAT);
	}

	/**
	 * Builds a 46-slot array: slot 0 is "2", slot 1 the market label, slots 2 and 3 stay null,
	 * slot 4 copies purchased[4], and the rest stay null. purchased needs at least five elements;
	 * the restore path passes a five-element array with index 4 set to "" for that reason.
	 */
	private String[] makeSuccessStateValue( String[] purchased )
	{
		int i = 0;
		String[] stateValue = new String[13 + 33];
		stateValue[i++] = String.valueOf(2);
		stateValue[i++] = "Tstore";//market
		i += 2;
		stateValue[i++] = purchased[4];

		return stateValue;
	}

	/**
	 * Cancelable so the user can back out of the spinner. Cancelling does not stop the background
	 * thread that is still working.
	 */
	private ProgressDialog onCreateProgressDialog()
	{
		ProgressDialog pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("결제 정보를 확인하고 있습니다...");
		pd.setCancelable(true);

		return pd;
	}

	/**
	 * Runs on its own thread and handles only the first stored purchase row per call. It
	 * dispatches on the event type in column 5, reports through resultPostInApp, then deletes the
	 * row or keeps it for a later retry. The database is closed and the spinner dismissed on every
	 * path.
	 */
	private void processPurchasedData()
	{
		LogI("processPurchasedData");

		if( sendThread != null && sendThread.isAlive() )
			return;

		sendThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// A private instance per thread. The finally block closes it again even after a
				// branch has already closed it.
				BillingDatabase db = new BillingDatabase( activity.getApplicationContext() );
				try
				{
					// Safe to call from this worker thread because ProgressDialogShow posts its
					// work to the UI thread.
					ProgressDialogShow();

					// Column order follows setDB's updatePurchase call: 0 id, 1 pid, 2 quantity, 3
					// uid, 4 receipt, 5 event type, 6 error value, 7 error code, 8 error message,
					// 9 cached server response, 10 additionalInfo.
					String[][] purchasedData = db.getPurchaseData();

					// An empty store returns at once. The finally block still closes the database
					// and dismisses the spinner.
					if( purchasedData == null ||  purchasedData.length <= 0 )
					{
						LogI("processPurchasedData is nothing");
						return;
					}

					LogI("processPurchasedData - autoVerify : " + autoVerify );
					// Logs every row, assuming each has at least 11 columns, though only row 0 is
					// acted on below.
					for( int i = 0; i < purchasedData.length; ++i )
					{
						LogI("purchasedData[" + i + "][0] : " + purchasedData[i][0] );
						LogI("purchasedData[" + i + "][1] : " + purchasedData[i][1] );
						LogI("purchasedData[" + i + "][2] : " + purchasedData[i][2] );
						LogI("purchasedData[" + i + "][3] : " + purchasedData[i][3] );
						LogI("purchasedData[" + i + "][4] : " + purchasedData[i][4] );
						LogI("purchasedData[" + i + "][5] : " + purchasedData[i][5] );
						LogI("purchasedData[" + i + "][6] : " + purchasedData[i][6] );
						LogI("purchasedData[" + i + "][7] : " + purchasedData[i][7] );
						LogI("purchasedData[" + i + "][8] : " + purchasedData[i][8] );
						LogI("purchasedData[" + i + "][9] : " + purchasedData[i][9] );
						LogI("purchasedData[" + i + "][10] : " + purchasedData[i][10] );
					}

					// Only purchasedData[0] is dispatched. Any other rows wait for later runs, one
					// row per run.
					if( "onResultPurchase".compareTo(purchasedData[0][5]) == 0 )
					{
						LogI("onResultPurchase");

						String responseStr = null;

						// Without auto-verify, the purchase is reported as a success at once and
						// the row is not deleted. iapBuyFinish later turns it into a log entry and
						// removes it.
						if( autoVerify )
						{
							// Column 9 caches the server's answer, so a rerun after an
							// interruption reuses the stored response instead of posting the
							// purchase again.
							if( purchasedData[0][9] == null )
							{
								String strTargetURL = null;
								// The verification URL is chosen by server state (sandbox,
								// staging, or otherwise), each through a different
								// Utility.getString index.
								if( InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER )
									strTargetURL = Utility.getString( 23 );
								else if( InApp.getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER )
									strTargetURL = Utility.getString( 4 );
								else
									strTargetURL = Utility.getString( 3 );

								// A blocking network call, which is why this work runs on
								// sendThread and not on the UI thread.
								responseStr = sendToServer(strPostDataBuilder(1, purchasedData[0]), strTargetURL);

								// The raw response is saved into column 9 before parsing, so it
								// survives even if the process dies during parsing.
								db.updatePurchase(
										purchasedData[0][0], purchasedData[0][1], purchasedData[0][2]
										, purchasedData[0][3], purchasedData[0][4], purchasedData[0][5]
										, purchasedData[0][6], purchasedData[0][7], purchasedData[0][8]
										, responseStr, purchasedData[0][10] );
							}
							else
								responseStr = purchasedData[0][9];
						}
						else
						{
							db.close();
							ProgressDialogDismiss();
							resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2])
									, purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]) );
							return;
						}

						// A missing response becomes "", which fails JSON parsing and takes the
						// error path below.
						if( responseStr == null )
							responseStr = "";

						// Stays -1 unless "result" parses, and -1 falls into the default case.
						int resultValue = -1;
						JSONObject responseJSON = null;
						try
						{
							responseJSON = new JSONObject(responseStr);
							resultValue = responseJSON.getInt("result");
							LogI("ErrorMsg : " + responseJSON.optString("errormsg") );
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							// Clears column 9 so the next attempt posts to the server again
							// instead of reusing an unparseable answer.
							db.updatePurchase(
									purchasedData[0][0], purchasedData[0][1], purchasedData[0][2]
									, purchasedData[0][3], purchasedData[0][4], purchasedData[0][5]
									, purchasedData[0][6], purchasedData[0][7], purchasedData[0][8]
									, null, purchasedData[0][10] );
							db.close();
							LogI("JSONObject Parse Failed : " + responseStr);

							ProgressDialogDismiss();

							InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "8", "Wrong receive data. Please try again.");
							resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2])
									, purchasedData[0][3], purchasedData[0][10], errorState);
							return;
						}		

						// Maps the server result. 0 reports success and keeps the row. 1 deletes
						// the row and reports c2s-1. 2 and any other value clear the cached
						// response, keep the row for retry, and report c2s-2 or c2s-3. For
						// example, {"result":2} nulls column 9 and posts error c2s-2.
						switch( resultValue )
						{
							case 0:
								db.close();
								ProgressDialogDismiss();
								resultPostInApp(2, purchasedData[0][1], Integer.valueOf(purchasedData[0][2])
										, purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]) );
								break;
							case 1:
								db.deletePurchase(purchasedData[0][0]);
								db.close();
								ProgressDialogDismiss();
								{
									InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "1", "검증 실패");
									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2])
											, purchasedData[0][3], purchasedData[0][10], errorState);
								}
								break;
							case 2:
								db.updatePurchase(
										purchasedData[0][0], purchasedData[0][1], purchasedData[0][2]
										, purchasedData[0][3], purchasedData[0][4], purchasedData[0][5]
										, purchasedData[0][6], purchasedData[0][7], purchasedData[0][8]
										, null, purchasedData[0][10] );
								db.close();
								ProgressDialogDismiss();
								{
									InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "2", "검증 요청이 원활하지 않습니다, 잠시 후 다시 시도해 주세요.");
									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2])
											, purchasedData[0][3], purchasedData[0][10], errorState);
								}
								break;
							default:
								db.updatePurchase(
										purchasedData[0][0], purchasedData[0][1], purchasedData[0][2]
										, purchasedData[0][3], purchasedData[0][4], purchasedData[0][5]
										, purchasedData[0][6], purchasedData[0][7], purchasedData[0][8]
										, null, purchasedData[0][10] );
								db.close();
								ProgressDialogDismiss();
								{
									InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "3", "서버 응답이 원활하지 않습니다, 잠시 후 다시 시도해 주세요.");
									resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2])
											, purchasedData[0][3], purchasedData[0][10], errorState);
								}
								break;
						}
						// Leaves the onResultPurchase branch. finally still closes the database
						// and dismisses the spinner.
						return;					
					}
					else if( "onRestore".compareTo(purchasedData[0][5]) == 0 )
					{
						// A restored row is deleted first and then reported with result type 5,
						// using its stored receipt.
						LogI("onRestore");
						db.deletePurchase(purchasedData[0][0]);
						db.close();
						ProgressDialogDismiss();
						resultPostInApp(5, purchasedData[0][1], Integer.valueOf(purchasedData[0][2])
								, purchasedData[0][3], purchasedData[0][10], makeSuccessStateValue(purchasedData[0]) );
						return;
					}
					else if( "onError".compareTo(purchasedData[0][5]) == 0 )
					{
						LogI("onError");
						LogI("errorValue : " + purchasedData[0][6] + ", errorCode : " + purchasedData[0][7] );
						LogI("errorMsg : " + purchasedData[0][8] );

						// Before deletion, the error row is queued as a type-2 log entry so
						// sendLog can upload it later.
						db.updateLogData( strPostDataBuilder( 2, purchasedData[0] ) );
						db.deletePurchase(purchasedData[0][0]);
						db.close();

						ProgressDialogDismiss();

						// The error triple comes from columns 6 to 8 as written by the payment
						// callback's setDB call.
						InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue(purchasedData[0][6], purchasedData[0][7], purchasedData[0][8]);
						resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2])
								, purchasedData[0][3], purchasedData[0][10], errorState);
					}
					else if( "onPurchaseCancel".compareTo(purchasedData[0][5]) == 0 )
					{
						db.deletePurchase(purchasedData[0][0]);
						db.close();

						ProgressDialogDismiss();
						// Cancellation is reported as result type 4 with a plain message instead
						// of an error object.
						resultPostInApp(4, purchasedData[0][1], Integer.valueOf(purchasedData[0][2])
								, purchasedData[0][3], purchasedData[0][10], "User Canceled.");
					}
					else
					{
						// Any unrecognised event type is discarded and reported as error c2s-7.
						db.deletePurchase(purchasedData[0][0]);
						db.close();

						ProgressDialogDismiss();

						InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "7", "Buy failed");
						resultPostInApp(3, purchasedData[0][1], Integer.valueOf(purchasedData[0][2])
								, purchasedData[0][3], purchasedData[0][10], errorState);
					}
				}
				finally
				{
					// Runs on every exit, including the early returns, so the spinner is dismissed
					// even when no row existed.
					if( db != null )
						db.close();

					ProgressDialogDismiss();
				}
			}
		});
		sendThread.start();
	}

	/**
	 * Sends a product-info request for appid and returns false only when the plugin gives back no
	 * request ID. The real outcome arrives later in the callback, whose failures are only logged
	 * and never reported. iapInitialize ignores the return value.
	 */
	private boolean requestProductInfo()
	{
		LogI("requestProductInfo");
		
        requestProductInfoCallback = null;
        requestProductInfoCallback = new a_2.c_2()
		{	
			@Override
			public void onError(String identifier, String code, String msg)
			{
				LogI("requestProductInfo : onError() identifier: " + identifier + " code: " + code + " msg: " + msg);
				requestProductInfoCallback = null;
			}

			@Override
			public void onResponse(b_2 response)
			{
				LogI("requestCommand - request_product_info : onResponse()");

				boolean posted = false;
				String resultMessage = "";
				
				// A null or zero-length response leaves isSuccessInitialize false, so a later
				// restore reports c2s-15.
				if( response == null || response.getContentLength() == 0 )
				{
					resultMessage = "onResponse() response data is null.";
				}
				else
				{
					c_2 responseObj = d.k.a.o.c_2.a().a( response.a() );

					if( responseObj == null )
					{
						resultMessage = "reponse is null.";
					}
					else
					{
						StringBuffer logMsg = new StringBuffer();
						logMsg.append("requestProductInfo - onResponse() From: \n");
						logMsg.append( "----------\n" ).append( response.a() ).append( "\n----------\n" );
						logMsg.append( "To:" + responseObj.toString() ).append( "\n----------" );
						LogI( logMsg.toString() );

						// "0000" is the only success code. The flag is set before the list is
						// checked, so a null product list still counts as initialized.
						if( TextUtils.equals( "0000", responseObj.d.b ) )
						{
							isSuccessInitialize = true;

							try
							{
								productList = responseObj.d.f;
								
								if( productList != null )
								{
									// Each product becomes an ItemList: id from b, formattedString
									// from String.valueOf(g), title from c, and an empty
									// description.
									InAppCallback.ItemList[] itemListData = new InAppCallback.ItemList[productList.size()];
									int index = 0;
									for (c_2.a_2 element : productList)
									{
										itemListData[index] = new InAppCallback.ItemList();
										itemListData[index].productID = element.b;
										itemListData[index].formattedString = String.valueOf(element.g);
										itemListData[index].localizedTitle = element.c;
										itemListData[index].localizedDescription = "";
										index++;
									}
									// Result type 1 carries the item array, with the product count
									// as the quantity argument.
									resultPostInApp(1, "", productList.size(), "", "", itemListData);
									posted = true;
								}
								else
									resultMessage = "productList is null";
							}
							catch( Exception e )
							{
								resultMessage = "itemListData Exception : " + e.toString();
							}
						}
						else
							resultMessage = "requestProductInfo error : " + responseObj.d.b + ", msg : " + responseObj.d.a;
					}
				}
				
				// Only logs on failure, so the caller learns of a failed initialization solely
				// through later checks of isSuccessInitialize.
				if( !posted )
					LogI(resultMessage);
				
				requestProductInfoCallback = null;
			}
        };
		
        // d_2.FOREGROUND_IF_NEEDED and appid are passed along with the callback. An empty return
        // value is the failure signal.
        String requestID = mPlugin.a(requestProductInfoCallback, d_2.FOREGROUND_IF_NEEDED, appid);
        
		if( TextUtils.isEmpty( requestID ) )
		{
			LogI("requestProductInfo : request failure : RequestId is invalid");
			requestProductInfoCallback = null;
			return false;
		}
		else
		{
			LogI("requestProductInfo - requestId : " + requestID);
		}
		
		return true;
	}

	/**
	 * Only the synchronous failures (bad bundle data, empty request ID) are reported directly, as
	 * type 3. Every asynchronous outcome goes through setDB into the database and is reported
	 * later, when resume runs processPurchasedData.
	 */
	private void requestPurchaseItem( final Bundle bundle )
	{
		LogI("requestPurchaseItem");

		if( !checkValidation( bundle ) )
		{
			ProgressDialogDismiss();
			InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "11", "Wrong request data.");
			// quantity is parsed with Integer.valueOf, so a non-numeric value throws
			// NumberFormatException. An absent key yields 0.
			resultPostInApp(3, bundle.getString("pid")
					, bundle.containsKey("quantity") ? Integer.valueOf(bundle.getString("quantity")) : 0, bundle.getString("uid")
					, bundle.getString("additionalInfo"), errorState);
			return;
		}

		// The request carries appid and pid, with additionalInfo attached before a() builds it.
		d.k.a.o.d_2.b_2 requestBuilder = new d.k.a.o.d_2.b_2(appid, bundle.getString("pid"));
		requestBuilder.a(bundle.getString("additionalInfo"));
		final d.k.a.o.d_2 receivedRequest = requestBuilder.a();
		
		requestPaymentCallback = null;
		requestPaymentCallback = new a_2.c_2()
		{	
			@Override
			public void onError(String identifier, String code, String msg)
			{
				LogI("requestPurchaseItem : onError() identifier: " + identifier + " code: " + code + " msg: " + msg);

				// Code "-101" is stored as a cancellation. Every other error code is stored as
				// onError with the store's code and message.
				if( TextUtils.equals( "-101", code ) )
					setDB( "onPurchaseCancel", bundle, identifier, "tstore", code, msg );
				else
					setDB( "onError", bundle, identifier, "tstore", code, msg );

				requestPaymentCallback = null;
			}

			@Override
			public void onResponse(b_2 response)
			{
				LogI("requestPurchaseItem : onResponse");

				if( response == null || response.getContentLength() <= 0 )
				{
					LogI("onResponse() c2s-12 response data is null.");
					// response may be null here, in which case the receipt column is stored as
					// null.
					setDB( "onError", bundle, response != null ? response.a() : null, "c2s", "12", "Response data is null." );
					requestPaymentCallback = null;
					return;
				}

				c_2 responseObj = d.k.a.o.c_2.a().a( response.a() );

				if( responseObj == null )
				{
					LogI("onResponse() c2s-13 invalid response data");
					setDB( "onError", bundle, response.a(), "c2s", "13", "Invalid response data." );
					requestPaymentCallback = null;
					return;
				}

				StringBuffer logMsg = new StringBuffer();
				logMsg.append("requestPurchaseItem - onResponse() From: \n");
				logMsg.append( "----------\n" ).append( response.a() ).append( "\n----------\n" );
				logMsg.append( "To:" + responseObj.toString() ).append( "\n----------" );
				LogI( logMsg.toString() );

				// On success, one row is stored per returned item. Each row uses the item's own
				// pid but the original quantity, uid and additionalInfo, with the full raw
				// response as the receipt. Two items give two rows, which processPurchasedData
				// handles one per run.
				if( TextUtils.equals( "0000", responseObj.d.b ) )
				{
					LogI("onResponse() response code success");

					List<c_2.a_2> productList = responseObj.d.f;

					for ( c_2.a_2 item : productList )
					{
						Bundle modifiedBundle = new Bundle();
						modifiedBundle.putString( "pid", item.b );
						modifiedBundle.putString( "quantity", bundle.getString("quantity") );
						modifiedBundle.putString( "uid", bundle.getString("uid") );
						modifiedBundle.putString( "additionalInfo", bundle.getString("additionalInfo") );
						setDB ( "onResultPurchase", modifiedBundle, response.a(), "", "", "" );
					}
				}
				else
				{
					// These three response codes are treated as a user cancellation rather than an
					// error.
					if ( TextUtils.equals( "9100", responseObj.d.b ) || TextUtils.equals( "9200", responseObj.d.b ) || TextUtils.equals( "9300", responseObj.d.b ) )
					{
						LogI("Failed to request to purchase a item - user cancel");
						setDB( "onPurchaseCancel", bundle, response.a(), "tstore", responseObj.d.b, responseObj.d.a );
						requestPaymentCallback = null;
						return;
					}
					else
					{
						LogI("Failed to request to purchase a item");
						setDB( "onError", bundle, response.a(), "tstore", responseObj.d.b, responseObj.d.a );
					}
				}

				requestPaymentCallback = null;
			}
		};

		// An empty request ID means the request never started, so no callback will arrive and the
		// error is reported here.
		String requestID = mPlugin.a(requestPaymentCallback, receivedRequest);

		if( TextUtils.isEmpty( requestID ) )
		{
			LogI("requestPurchaseItem - request failure : Request ID is null");

			ProgressDialogDismiss();
			InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "14", "Request purchase failure. Request ID is null");
			resultPostInApp(3, bundle.getString("pid")
					, bundle.containsKey("quantity") ? Integer.valueOf(bundle.getString("quantity")) : 0, bundle.getString("uid")
					, bundle.getString("additionalInfo"), errorState);

			requestPaymentCallback = null;
		} 
		else
			LogI("requestPurchaseItem - requestId : " + requestID);
	}

	/**
	 * Collects the ids of products typed "non-consumable" from productList and asks the plugin for
	 * their purchase history. With no such products, it reports an empty type-5 restore at once.
	 * Otherwise each item confirmed by the response is reported as its own type-5 result.
	 */
	private void requestPurchaseHistory( final String uid )
	{
		LogI("requestPurchaseHistory");

		ProgressDialogShow();

		List<String> nonConsumableList = new ArrayList<String>();
		// productList comes from initialization; a null entry is skipped, but a null list would
		// throw here.
		for ( c_2.a_2 element : productList )
		{
			if( element == null )
				continue;

			if( TextUtils.equals( element.e, "non-consumable" ) )
				nonConsumableList.add( element.b );
		}

		if( nonConsumableList.size() < 1 )
		{
			LogI("nonConsumableList size : " + nonConsumableList.size() + ", RESTORE_SUCCESS nothing");
			ProgressDialogDismiss();
			// The empty pid and count 0 signal a completed restore with nothing to restore.
			resultPostInApp(5, "", 0, uid, "", "" );
			return;
		}

		requestPurchaseHistoryCallback = null;
		requestPurchaseHistoryCallback = new a_2.c_2()
		{	
			@Override
			public void onError(String identifier, String code, String msg)
			{
				LogI("requestPurchaseHistory : onError() identifier: " + identifier + " code: " + code + " msg: " + msg);
				ProgressDialogDismiss();
				InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("tstore", code, msg);
				resultPostInApp(3, "", 0, uid, "", errorState );
				requestProductInfoCallback = null;
			}

			@Override
			public void onResponse(b_2 response)
			{
				LogI("requestCommand - requestPurchaseHistory : onResponse()");

				if( response == null || response.getContentLength() == 0 )
				{
					LogI("onResponse() response data is null.");
					ProgressDialogDismiss();
					InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "12", "Response data is null.");
					resultPostInApp(3, "", 0, uid, "", errorState );
					requestProductInfoCallback = null;
					return;
				}

				c_2 responseObj = d.k.a.o.c_2.a().a( response.a() );

				if( responseObj == null )
				{
					LogI("reponse is null.");
					ProgressDialogDismiss();
					InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "13", "Invalid response data.");
					resultPostInApp(3, "", 0, uid, "", errorState );
					requestProductInfoCallback = null;
					return;
				}

				StringBuffer logMsg = new StringBuffer();
				logMsg.append("requestPurchaseHistory - onResponse() From: \n");
				logMsg.append( "----------\n" ).append( response.a() ).append( "\n----------\n" );
				logMsg.append( "To:" + responseObj.toString() ).append( "\n----------" );
				LogI( logMsg.toString() );

				if( TextUtils.equals( "0000", responseObj.d.b ) )
				{
					List<c_2.a_2> productList = responseObj.d.f;

					if( productList != null )
					{
						try
						{
							boolean restoreNoting = true;

							for ( c_2.a_2 item : productList)
							{
								// Restored only when the item is non-consumable and its status
								// code k.a equals "PH00". Other items are logged and skipped.
								if( TextUtils.equals( item.e, "non-consumable" ) && TextUtils.equals( item.k.a, "PH00" ) )
								{
									LogI("restore success id : " + item.b + ", name : " + item.c );
									restoreNoting = false;
									// The five-element array exists only so makeSuccessStateValue
									// can read index 4. Its receipt slot is empty for restores.
									String[] restored = new String[5];
									restored[4] = "";
									resultPostInApp(5, item.b, 1, uid, "", makeSuccessStateValue(restored) );
								}
								else
								{
									LogI("restore fail id : " + item.b + ", name : " + item.c + ", code : " + item.k.a + ", msg : " + item.k.b );

									continue;
								}
							}

							// When no item qualified, a single empty type-5 result still tells the
							// caller the restore finished.
							if( restoreNoting )
							{
								LogI("restore success but nothing");
								resultPostInApp(5, "", 0, uid, "", "" );
							}
						}
						catch( Exception e )
						{
							LogI("itemListData Exception : " + e.toString());

							InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "13", "Invalid response data.");
							resultPostInApp(3, "", 0, uid, "", errorState );
						}
						finally
						{
							ProgressDialogDismiss();
						}
					}
					else
					{
						LogI("productList is null");
						ProgressDialogDismiss();
						InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "13", "Invalid response data.");
						resultPostInApp(3, "", 0, uid, "", errorState );
					}
				}
				else
				{
					LogI("Failed to request to purchase history.");
					ProgressDialogDismiss();
					InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("tstore", responseObj.d.b, responseObj.d.a);
					resultPostInApp(3, "", 0, uid, "", errorState );
				}

				requestProductInfoCallback = null;
			}
		};

		// The non-consumable ids are passed as a String array after appid.
		String requestID = mPlugin.a(requestPurchaseHistoryCallback, d_2.FOREGROUND_IF_NEEDED, appid, nonConsumableList.toArray(new String[0]));

		if( TextUtils.isEmpty( requestID ) )
		{
			LogI("requestPurchaseHistory - request failure : Request ID is null");

			ProgressDialogDismiss();
			InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "14", "Request purchase history failure. Request ID is null");
			resultPostInApp(3, "", 0, uid, "", errorState );

			requestProductInfoCallback = null;
		}
		else
			LogI("requestPurchaseHistory - requestId : " + requestID);
	}

	/**
	 * Uploads each queued log entry on logThread. Entries whose result is 0 or 2 are deleted.
	 * Entries whose result is 1, whose JSON cannot be parsed, or whose response is null (result
	 * -1) are kept for the next flush.
	 */
	private void sendLog()
	{
		LogI("sendLog");

		if( logThread != null && logThread.isAlive() )
			return;

		logThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String responseStr = null;
				BillingDatabase db = new BillingDatabase( activity.getApplicationContext() );
				try
				{
					// Column 0 of each log row holds the JSON body that strPostDataBuilder
					// produced and updateLogData stored.
					String[][] logData = db.getLogData();
					for( int i = 0; i < logData.length; ++i)
						LogI("logData[" + i + "][0] : " + logData[i][0] );

					if( logData != null )
					{
						String strTargetURL = null;
						// As in processPurchasedData, the server state picks the target URL, here
						// through a separate set of Utility.getString indices.
						if( InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER )
							strTargetURL = Utility.getString( 24 );
						else if( InApp.getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER )
							strTargetURL = Utility.getString( 6 );
						else
							strTargetURL = Utility.getString( 5 );

						for( int i = 0; i < logData.length; ++i)
						{
							responseStr = sendToServer(logData[i][0], strTargetURL);
							int resultState = -1;

							if( responseStr != null )
							{
								JSONObject responseJSON = null;

								try
								{
									responseJSON = new JSONObject(responseStr);
									resultState = responseJSON.getInt("result");
									LogI("ErrorMsg : " + responseJSON.optString("errormsg") );
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
							else
								LogI("responseStr is null");

							// For example, {"result":1} keeps the entry, and a network failure
							// leaves the result at -1, which also keeps it.
							switch( resultState )
							{
								case 0:
									db.deleteLogData( logData[i][0] );
									break;
								case 1:
									break;
								case 2:
									db.deleteLogData( logData[i][0] );
									break;
								default:
									break;
							}
						}

					}
				}
				finally
				{
					db.close();
				}
			}
		});
		logThread.start();
	}

	/**
	 * The only writer of purchase rows in this class, called from plugin callback threads. The row
	 * id is a hash of the current time in milliseconds. Setting isCBSuccess makes the next resume
	 * process the stored row.
	 */
	private void setDB( String eventType, Bundle bundle, String receipt, String errorValue, String errorCode, String errorMsg )
	{
		isCBSuccess = true;
		BillingDatabase db = new BillingDatabase( activity.getApplicationContext() );
		String id = DefaultBilling.makeHash(String.valueOf(System.currentTimeMillis()));
		db.updatePurchase(id, bundle.getString("pid"), bundle.getString("quantity")
				, bundle.getString("uid"), receipt, eventType, errorValue
				, errorCode, errorMsg, null, bundle.getString("additionalInfo") );

		db.close();
		ProgressDialogDismiss();
	}

	/**
	 * Builds the JSON body for a verification post or a log entry. Device and app fields come from
	 * moduleData, uid from column 3, and additionalInfo from column 10. Types 1 and 2 also add
	 * apiver, the store appid and the transaction from column 4; other types skip these.
	 * Exceptions are only printed, so a partly filled object can be returned.
	 */
	private String strPostDataBuilder(int type, String[] purchasedData )
	{
		JSONObject jsonObjectPostData = new JSONObject();

		String phoneNumber = moduleData.getMobileDeviceNumber();
		moduleData.getMacAddress();

		try
		{
			jsonObjectPostData.put("market", "tstore");
			jsonObjectPostData.put( "appid", moduleData.getAppID() );
			jsonObjectPostData.put( "appversion", moduleData.getAppVersion() );
			jsonObjectPostData.put( "device", moduleData.getDeviceModel() );
			jsonObjectPostData.put( "udid", GetUDID() );
			jsonObjectPostData.put( "osversion", moduleData.getOSVersion() );
			jsonObjectPostData.put( "country", moduleData.getCountry() );
			jsonObjectPostData.put( "language", moduleData.getLanguage() );

			// mdn is left out entirely when no device number is available.
			if( phoneNumber != null )
				jsonObjectPostData.put( "mdn", phoneNumber );

			jsonObjectPostData.put( "androidid", moduleData.getAndroidID() );
			jsonObjectPostData.put( "uid", purchasedData[3] );
			jsonObjectPostData.put("did", moduleData.getDID() );
			jsonObjectPostData.put("libver", VERSION );
			jsonObjectPostData.put("vid", getVID() );
			jsonObjectPostData.put("additionalInfo", purchasedData[10] );

			// Reassigned because both helpers return the JSON object they produce.
			jsonObjectPostData = moduleData.addNetworkDataFromJson( jsonObjectPostData );
			jsonObjectPostData = moduleData.addCookiesTypeData( jsonObjectPostData );

			switch( type )
			{
				case 1:
				case 2:
					jsonObjectPostData.put("apiver", 1 );
					jsonObjectPostData.put( "tstore_appid", appid );
					jsonObjectPostData.put( "transaction", purchasedData[4] );
					break;
				default:
					break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		LogI("jsonObjectPostData : " + jsonObjectPostData.toString());
		return jsonObjectPostData.toString();
	}

	/**
	 * Called once the caller has handled a purchase result. The first stored row is queued as a
	 * type-2 log entry and deleted, then sendLog uploads all queued entries. Only row 0 is
	 * consumed per call.
	 */
	@Override
	public void iapBuyFinish()
	{
		LogI("BuyFinish");

		BillingDatabase db = new BillingDatabase( activity.getApplicationContext() );
		String[][] purchasedData = db.getPurchaseData();

		if( purchasedData != null && purchasedData.length > 0 )
		{
			try
			{
				// db record delete.
				db.updateLogData(strPostDataBuilder(2, purchasedData[0]));
				db.deletePurchase( purchasedData[0][0] );
				db.close();
				// remain log send.
				sendLog();
			}
			finally
			{
				db.close();
			}
		}
		else
		{
			db.close();
		}
	}

	/**
	 * Any pending purchase row blocks a new purchase: the previous-progress dialog is shown, its
	 * runnable resumes processPurchasedData, and the requested product is not bought in that case.
	 */
	@Override
	public void iapBuyItem(final String productId, final int count, final String userKey, final String additionalInfo)
	{
		LogI("BuyItem");

		BillingDatabase db = new BillingDatabase( activity.getApplicationContext() );
		String[][] purchasedData = db.getPurchaseData();
		db.close();
		if( purchasedData != null && purchasedData.length > 0 )
		{
			LogI("Found previous progress.");

			showPreviousProgressInfoDialog(activity, new Runnable()
			{
				@Override
				public void run()
				{
					processPurchasedData();
				}
			});
		}
		else
		{
			ProgressDialogShow();
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Bundle bundle = new Bundle();
					bundle.putString("pid", productId);
					bundle.putString("quantity", String.valueOf(count));
					bundle.putString("uid", userKey);
					// A null additionalInfo becomes an empty string, which checkValidation then
					// rejects.
					bundle.putString("additionalInfo", TextUtils.isEmpty(additionalInfo) == true ? "" : additionalInfo);

					requestPurchaseItem( bundle );
				}
			});
		}
	}

	/**
	 * Stores the settings and returns 1 immediately. Plugin creation and the product-info request
	 * run later on the UI thread, so success shows only through the type-1 result and
	 * isSuccessInitialize. The plugin mode is chosen here from the server state, replacing any
	 * plugin built by iapUseTestServer.
	 */
	@Override
	public int iapInitialize(String[] productIDs, String mAppid, boolean isAutoVerifyResponse, long callback)
	{
		LogI("initialize");

		appid = mAppid;
		autoVerify = isAutoVerifyResponse;

		CallBackRef = callback;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if( InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER
						|| InApp.getServerState() == ModuleManager.SERVER_STATE.STAGING_SERVER )
					mPlugin = getPlugin( true );
				else
					mPlugin = getPlugin( false );

				requestProductInfo();
			}
		});

		return 1;
	}

	/**
	 * Requires iapStoreStart and a successful initialization. Outside the store it returns
	 * silently; when initialization failed it reports error c2s-15.
	 */
	@Override
	public void iapRestoreItem(final String uid)
	{
		LogI("RestoreItem");

		if( !isStore )
		{
			LogI("not in Store");
			return;
		}

		if( !isSuccessInitialize )
		{
			LogI("initialize failed");
			
			InAppCallback.ErrorStateValue errorState = new InAppCallback.ErrorStateValue("c2s", "15", "Initialize setup error.");
			resultPostInApp(3, "", 0, uid, "", errorState);
			return;
		}

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				requestPurchaseHistory( uid );	
			}
		});
	}

	/**
	 * Clears isStore, then flushes any queued log entries in the background.
	 */
	@Override
	public void iapStoreEnd()
	{
		LogI("StoreEnd");
		isStore = false;

		BillingDatabase db = new BillingDatabase( activity.getApplicationContext() );
		String[][] logData = db.getLogData();
		db.close();

		if( logData != null && logData.length > 0 )
			sendLog();
	}

	/**
	 * Pending purchase rows take priority: queued logs are sent only when no purchase row is
	 * waiting.
	 */
	@Override
	public void iapStoreStart()
	{
		LogI("StoreStart");
		isStore = true;

		BillingDatabase db = new BillingDatabase( activity.getApplicationContext() );	

		String[][] purchasedData = db.getPurchaseData();
		String[][] logData = db.getLogData();
		db.close();
		if( purchasedData != null && purchasedData.length > 0 )
		{
			LogI("StoreStart - Found previous progress.");

			showPreviousProgressInfoDialog(activity, new Runnable()
			{
				@Override
				public void run()
				{
					processPurchasedData();
				}
			});		
		}
		else
		{
			if( logData != null && logData.length > 0 )
				sendLog();
		}
	}

	/**
	 * Resets the state that iapInitialize set and calls mPlugin.a(), but keeps the mPlugin
	 * reference itself.
	 */
	@Override
	public void iapUninitialize()
	{
		LogI("uninitialize");

		isStore = false;
		isSuccessInitialize = false;

		productList = null;
		CallBackRef = 0;
		appid = "";
		
		if( mPlugin != null )
			mPlugin.a();
	}

	/**
	 * Rebuilds the plugin on the UI thread, reading isUseTestServer as it stands after the super
	 * call.
	 */
	@Override
	public void iapUseTestServer()
	{
		super.iapUseTestServer();

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mPlugin = getPlugin( isUseTestServer );
			}
		});
	}

	@Override
	public void pause()
	{
		LogI("pause");
	}

	/**
	 * Acts only after setDB has flagged a stored callback result. The flag is cleared whether or
	 * not any rows were found.
	 */
	@Override
	public void resume()
	{
		LogI("resume");

		if( !isCBSuccess )
			return;

		BillingDatabase db = new BillingDatabase( activity.getApplicationContext() );
		String[][] purchasedData = db.getPurchaseData();
		db.close();
		if( purchasedData != null && purchasedData.length > 0 )
			processPurchasedData();

		isCBSuccess = false;
	}
}
