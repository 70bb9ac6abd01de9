/*
 * Runs an in-app purchase through a WebView dialog and then polls a server until the purchase is
 * settled. iapBuyItem first saves the pending purchase to propertyUtil. It then POSTs form data
 * into the WebView and starts progressThread, which asks the server for a result on a one-second
 * tick schedule and reports the outcome through resultPostInApp. Because the purchase and the
 * current tick are saved, iapStoreStart can resume a purchase that was interrupted. Dialogs, the
 * polling thread and the state flags are static, so every instance shares them. The Handler built
 * in the constructor hands the poller's progress over to the UI thread.
 */
package com.daldavel.module.inapp.thirdpartybilling;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.daldavel.module.inapp.DefaultBilling;
import com.daldavel.module.inapp.InAppCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;

public class ThirdPartyBilling extends DefaultBilling
{
	public static ProgressDialog progressDialog;
	public static Dialog billingDialog;
	public static Thread progressThread;
	/**
	 * Read on each loop pass of the poller. progressThread sets it to true, and the progress
	 * dialog's cancel listener clears it so polling stops at the next check.
	 */
	public static boolean isProgressThreadAlive = true;
	/**
	 * True while a purchase is pending. iapBuyItem takes the resume path while it is set.
	 * isBilling() recomputes it from the stored additionalInfo, and each settled poll clears it.
	 * It starts true, so iapBuyItem resumes until one of those clears it.
	 */
	public static boolean isBilling = true;
	public static final String Ver = "2.10.0";
	/**
	 * The poll loop is capped at this value times 10 ticks, which is 180 one-second ticks with the
	 * default 18. It is also the divisor that turns ticks into a 0–100 percent.
	 */
	public static int resultCheckLimitDelayNum = 18;
	/**
	 * After tick 120, the server is polled only on ticks divisible by this value: 120, 130, … 180
	 * with the default 10.
	 */
	public static int resultCheckDelay = 10;

	/**
	 * These defaults stay in English unless setLanguage replaces them during iapInitialize.
	 */
	public String Toast_BillingViewClose = "Checking buy item...";
	public String Toast_ProgressDialogCanceled = "Item buy canceled.";
	public String Toast_ProgressBuySuccess = "Item buy Success.";
	public String Toast_ProgressStoreStart = "Found previous progress.";
	public String Toast_ProgressClose = "Check progress timeout.";
	public String Toast_RestoreItemSuccess = "Item Restored.";

	public String Progress_Message = "Waiting for check buy item...";
	public String Progress_WebViewLoading = "Loading...";

	/**
	 * If the constructor runs on the UI thread, runOnUiThread runs the block at once. Otherwise
	 * the handler is assigned later, when the UI thread reaches it.
	 */
	public Handler progressHandler = null;

	public ThirdPartyBilling(Activity activity)
	{
		super(activity);
		VERSION = Ver;
		DefaultBilling.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressHandler = new Handler()
				{
					@Override
					public void handleMessage(Message message)
					{
						// The percent arrives from the polling thread, one message per tick.
						int progressTime = message.getData().getInt("progressTime");
						LogI("progressTime : "+progressTime);
						if(progressDialog == null)
							return;
						progressDialog.setProgress(progressTime);
						// The last tick reaches the max: 180*10/18 = 100, so the billing page
						// closes and the timeout toast appears.
						if(progressTime >= progressDialog.getMax()){
							if(billingDialog != null && billingDialog.isShowing())
								billingDialog.cancel();
							Toast.makeText(DefaultBilling.activity, Toast_ProgressClose, Toast.LENGTH_SHORT).show();
						}
					}
				};
			}
		});
	}

	@SuppressWarnings("deprecation")
	private View createBillingView(String url)
	{
		// The url argument is really the form body. It is encoded as UTF-8 and POSTed to one of
		// two endpoints chosen by isUseTestServer. If encoding fails, the WebView is returned with
		// no client and no page.
		WebView webView = new WebView(activity);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setInitialScale(0);
		webView.setPadding(0, 0, 0, 0);
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));

		byte[] postData;
		try {
			postData = url.getBytes("UTF-8");
			webView.setWebViewClient(new WebViewCallBack());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.postUrl(isUseTestServer ? Utility.getString(1) : Utility.getString(0), postData);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return webView;
	}

	/**
	 * Shows a loading dialog on the first resource load. When a page finishes, it swaps that
	 * dialog for billingDialog.
	 */
	public class WebViewCallBack extends WebViewClient
	{
		public ProgressDialog	webProgressDialog	= null;

		@Override
		public void onLoadResource(WebView view, String url)
		{
			if(webProgressDialog == null){
				webProgressDialog = new ProgressDialog(activity);
				webProgressDialog.setMessage(Progress_WebViewLoading);
				webProgressDialog.setCancelable(false);
				webProgressDialog.show();
			}
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			LogI("url : " + url);
			// webProgressDialog is never reset, so billingDialog is shown only on the first
			// finished page. Later loads find the dialog already dismissed.
			if(webProgressDialog != null && webProgressDialog.isShowing()){
				webProgressDialog.dismiss();
				// Load callbacks reach the UI thread after the runnable in iapBuyItem has
				// returned, and by then billingDialog has been assigned.
				billingDialog.show();
			}
		}
	}

	@Override
	public void iapStoreStart()
	{
		// Polling resumes only when a pending purchase is stored. progressThread is handed over as
		// the runnable for the previous-progress dialog.
		if(!checkNetworkState()) return;
		if(isBilling())
		{
			showPreviousProgressInfoDialog(activity, new Runnable(){
				public void run() {
					progressThread();
				}
			});
		}
	}

	@Override
	public void iapBuyItem(final String pid, final int quantity,
			final String uid, final String additionalInfo)
	{
		LogI("BuyItem");
		if(!checkNetworkState()) return;
		
		// A purchase is still pending, so a new one is not started; the flow goes to
		// iapStoreStart, which checks the stored state again.
		if(isBilling)
		{
			LogI("Found previous progress.");
			showPreviousProgressInfoDialog(activity, new Runnable(){
				public void run() {
					iapStoreStart();
				}
			});
		} else {
			// The purchase is saved before the page opens so that iapStoreStart can resume it
			// after a restart. progressTime goes back to 0 so the polling window starts fresh.
			// additionalInfo is the field isBilling() tests, and it is also sent as orderkey.
			propertyUtil.setProperty("pid", pid);
			propertyUtil.setProperty("quantity", String.valueOf(quantity));
			propertyUtil.setProperty("uid", uid);
			propertyUtil.setProperty("additionalInfo", additionalInfo);
			propertyUtil.setProperty("progressTime", "0");
			propertyUtil.storeProperty(null);
			activity.runOnUiThread(new Runnable(){
				public void run() {
					// progressThread creates progressDialog, so hide() must come after it. Hiding
					// leaves the web page visible, and cancelling billingDialog shows the progress
					// again.
					billingDialog = onCreateBillingDialog(createBillingView(strPostDataBuilder(pid, quantity, uid, additionalInfo, appid)));
					progressThread();
					progressDialog.hide();
				}
			});
		}
	}

	@Override
	public void iapRestoreItem(final String uid)
	{
		LogI("RestoreItem");
		if(!checkNetworkState()) return;
		
		// Only one restore may run at a time. A second call shows a toast and returns, and the
		// flag is cleared again on success or on a JSON failure.
		if(useRestoring)
		{
			activity.runOnUiThread(new Runnable(){
				public void run() {
					Toast.makeText(activity, "Now being restored...", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		} else
			useRestoring = true;
		Thread thread = new Thread(new Runnable(){
			public void run() {
				// With itemcode null, quantity -1, and orderKey and appid null, the body holds
				// only udid and uid, as in "&udid=…&uid=u". A network failure returns "500", which
				// JSONArray rejects, so the catch branch runs.
				String RESPONSE = sendToPostStr(strPostDataBuilder(null, -1, uid, null, null), Utility.getString(isUseTestServer ? 5 : 4));
				LogI("iapRestoreItem, responseStr : "+ RESPONSE);
				try {
					JSONArray jArr = new JSONArray(RESPONSE);
					int arrLength = jArr.length();
					// Each element needs itemcode, quantity and orderkey, and is reported with
					// code 5. A missing key throws, which stops the remaining entries and skips
					// the success toast; entries already reported stay reported.
					for (int i=0; i<arrLength; i++)
						resultPostInApp(5, jArr.getJSONObject(i).getString("itemcode"), jArr.getJSONObject(i).getInt("quantity"), uid, jArr.getJSONObject(i).getString("orderkey"), makeSuccessStateValue(jArr.getJSONObject(i).getString("orderkey")));
					activity.runOnUiThread(new Runnable(){
						public void run() {
							Toast.makeText(activity, Toast_RestoreItemSuccess, Toast.LENGTH_SHORT).show();
						}
					});
					useRestoring = false;
				} catch (JSONException e) {
					e.printStackTrace();
					LogI("RestoreItem Failed"+RESPONSE);
					useRestoring = false;
				}
			}
		});
		thread.start();
	}

	@Override
	public void iapBuyFinish()
	{
		// do nothing
	}

	@Override
	public void iapStoreEnd()
	{
		LogI("StoreEnd");
	}

	@Override
	public void pause()
	{
		
	}

	@Override
	public void resume()
	{
		
	}

	@Override
	public void iapUninitialize()
	{
		CallBackRef = 0;
		appid = "";
	}

	@Override
	public int iapInitialize(String[] extpara, String appid, boolean autoVerify, long callBackRef)
	{
		// Stores the settings and applies the language, and always returns 1. It must run before
		// any toast wants localized text.
		this.appid = appid;
		this.autoVerify = autoVerify;
		CallBackRef = callBackRef;
		setLanguage();
		return 1;
	}

	//////////////////////////////////////////////////////////////////
	//	For use ThirdPartyBilling								//
	//////////////////////////////////////////////////////////////////
	private void setLanguage(){
		// Only "kr" replaces the strings; any other language keeps the English defaults.
		// Toast_NetworkInactive is inherited.
		if("kr".equals(moduleData.getGameLanguage())){
			/** Dialog Message*/
			Toast_BillingViewClose = "구매 아이템 확인중...";
			Toast_ProgressDialogCanceled = "구매가 취소되었습니다.";
			Toast_ProgressBuySuccess = "구매에 성공하였습니다.";
			Toast_ProgressStoreStart = "이전에 완료하지 못한 구매결과를 조회합니다.";
			Toast_ProgressClose = "구매 시간이 종료되었습니다.";
			Toast_RestoreItemSuccess = "아이템이 복구되었습니다.";
			Toast_NetworkInactive = "네트워크가 활성화되어있지 않습니다.";
			Progress_Message = "구매한 아이템 확인중...";
			Progress_WebViewLoading = "로딩 중...";
		}
	}

	@SuppressWarnings("deprecation")
	private Dialog onCreateBillingDialog(View view){
		// Cancelling with back or an outside tap shows a toast and brings back the progressDialog
		// that iapBuyItem hid. A null view leaves the dialog without content.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog){
				Toast.makeText(activity, Toast_BillingViewClose, Toast.LENGTH_SHORT).show();
				progressDialog.show();
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		if(view != null)
			dialog.setContentView(view, params);
		return dialog;
	}

	private ProgressDialog onCreateProgressDialog(final String pid, final int quantity, final String uid, final String additionalInfo)
	{
		ProgressDialog createProgressDialog = new ProgressDialog(activity);
		// Max 100 matches the percent that the poller sends.
		createProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 가로 막대형 ProgressDialog
		createProgressDialog.setMessage(Progress_Message);
		createProgressDialog.setCancelable(true); 
		createProgressDialog.setMax(100);
		// Cancelling ends the loop with the response still "WAIT" unless the server has already
		// answered, so the outcome is reported as BUY_CANCELED.
		createProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				LogI("ProgressDialog Canceled");
				isProgressThreadAlive = false;
				Toast.makeText(activity, Toast_ProgressDialogCanceled, Toast.LENGTH_SHORT).show();
			}
		});
		return createProgressDialog;
	}

	/**
	 * Reads the pending purchase from properties, with quantity defaulting to 0 when it is
	 * missing. It then replaces the shared progressDialog and starts a new poller.
	 */
	private void progressThread() {
		isProgressThreadAlive = true;
		final String pid = propertyUtil.getProperty("pid");
		String tmpStr = propertyUtil.getProperty("quantity");
		final int quantity;
		if(tmpStr == null || tmpStr.equals(""))
			quantity = 0;
		else
			quantity = Integer.valueOf(tmpStr);
		final String uid = propertyUtil.getProperty("uid");
		final String additionalInfo = propertyUtil.getProperty("additionalInfo");
		LogI("progressThread pid : " + pid);
		LogI("progressThread quantity : " + tmpStr);
		LogI("progressThread uid : " + uid);
		LogI("progressThread additionalInfo : " + additionalInfo);
		
		progressDialog = onCreateProgressDialog(pid, quantity, uid, additionalInfo);
		progressDialog.show();
		// A poller that is still running is interrupted before the new one starts.
		if (progressThread != null && progressThread.isAlive()) {
			progressThread.interrupt();
		}
		progressThread = new Thread(new Runnable(){
			public void run() {
				String responseStr;
				Bundle bundle = new Bundle();
				int loopCnt;
				Message	msg;
				// Resumes from the saved tick so the window continues across restarts. A stored
				// value of 50 resumes at tick 51.
				String progressTimeStr = propertyUtil.getProperty("progressTime");
				if(progressTimeStr == null || progressTimeStr.equals(""))
					loopCnt = 0;
				else
					loopCnt = Integer.valueOf(progressTimeStr);
				// The TreeMap sorts the keys, so the body order is appid, itemcode, orderkey,
				// udid, uid. The stored additionalInfo goes out as orderkey.
				Map<String, String> postDataList = listPostDataBuilder(pid, -1, uid, additionalInfo, appid);
				responseStr = "WAIT";
				// Stops when the answer no longer starts with "WAIT", when the tick cap is
				// reached, or when the user cancels. A network error returns "500", which also
				// ends the loop.
				while(responseStr.startsWith("WAIT") && loopCnt < resultCheckLimitDelayNum*10 && isProgressThreadAlive) {
					loopCnt++;
					LogI("loopCnt : " + loopCnt);
					// Each tick is saved, so resuming after a restart keeps the elapsed time.
					propertyUtil.setProperty("progressTime", String.valueOf(loopCnt));
					propertyUtil.storeProperty(null);
					// Ticks 5, 10, … 115 poll every five. Tick 120 fails the first test and polls
					// through the second. A tick without a poll keeps the previous answer.
					if(loopCnt < 120 && loopCnt%5 == 0){	// Every 5 seconds for the first 120 seconds
						responseStr = sendToPostList(postDataList, isUseTestServer ? Utility.getString(3) : Utility.getString(2));
						LogI("progressThread responeTmp : " + responseStr);
					} else if(loopCnt%resultCheckDelay == 0){	// Every resultCheckDelay time
						responseStr = sendToPostList(postDataList, isUseTestServer ? Utility.getString(3) : Utility.getString(2));
						LogI("progressThread responeTmp : " + responseStr);
					}
					try
					{
						Thread.sleep(1000);
						// Integer division turns ticks into a percent: tick 9 gives 90/18 = 5, and
						// tick 180 gives 100. The same Bundle is reused for every message.
						bundle.putInt("progressTime", loopCnt*10/resultCheckLimitDelayNum);
						msg = progressHandler.obtainMessage();
						msg.setData(bundle);
						progressHandler.sendMessage(msg);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
						LogI("Thread Sleep Failed");
					}
				}
				// Each settled branch below clears the stored purchase and isBilling, so
				// isBilling() later reports nothing pending.
				progressDialog.dismiss();
				// "WAIT" here means the tick cap was reached or the user cancelled.
				if(responseStr.startsWith("WAIT")){
					LogI("BUY_CANCELED");
					propertyUtil.setProperty("pid", "");
					propertyUtil.setProperty("quantity", "0");
					propertyUtil.setProperty("uid", "");
					propertyUtil.setProperty("additionalInfo", "");
					propertyUtil.setProperty("progressTime", "0");
					propertyUtil.storeProperty(null);
					isBilling = false;
					resultPostInApp(4, pid, quantity, uid, additionalInfo, "BUY_CANCELED");
				} else if(responseStr.startsWith("OK")){
					LogI("BUY_SUCCESS");
					propertyUtil.setProperty("pid", "");
					propertyUtil.setProperty("quantity", "0");
					propertyUtil.setProperty("uid", "");
					propertyUtil.setProperty("additionalInfo", "");
					propertyUtil.setProperty("progressTime", "0");
					propertyUtil.storeProperty(null);
					isBilling = false;
					resultPostInApp(2, pid, quantity, uid, additionalInfo, makeSuccessStateValue(additionalInfo));
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(activity, Toast_ProgressBuySuccess, Toast.LENGTH_SHORT).show();
						}
					});
				} else if(responseStr.startsWith("FAIL")) {
					LogI("BUY_FAILED");
					propertyUtil.setProperty("pid", "");
					propertyUtil.setProperty("quantity", "0");
					propertyUtil.setProperty("uid", "");
					propertyUtil.setProperty("additionalInfo", "");
					propertyUtil.setProperty("progressTime", "0");
					propertyUtil.storeProperty(null);
					isBilling = false;
					// The three strings are the values of the error state sent with code 3.
					InAppCallback.ErrorStateValue eStateValue = new InAppCallback.ErrorStateValue("c2s", "7", "Buy failed.");
					resultPostInApp(3, pid, quantity, uid, additionalInfo, eStateValue);
				} else if(responseStr.startsWith("RESTORE")) {
					LogI("RESTORE_SUCCESS");
					propertyUtil.setProperty("pid", "");
					propertyUtil.setProperty("quantity", "0");
					propertyUtil.setProperty("uid", "");
					propertyUtil.setProperty("additionalInfo", "");
					propertyUtil.setProperty("progressTime", "0");
					propertyUtil.storeProperty(null);
					isBilling = false;
					resultPostInApp(5, pid, quantity, uid, additionalInfo, makeSuccessStateValue(additionalInfo));
				} else {
					LogI("Wrong Return Value : " + responseStr);
				}
			}
		});
		progressThread.start();
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	//	Send Post 
	//////////////////////////////////////////////////////////////////////////////////////////
	private String strPostDataBuilder(String itemcode, int quantity, String uid, String orderKey, String appid) {
		// Each field is appended only when present. quantity is added only when it is above 0, and
		// a uid also adds udid first. For example, ("a",2,"u","k","x") gives
		// itemcode=a&quantity=2&udid=…&uid=u&orderkey=k&appid=x.
		StringBuffer postDataBuffer = new StringBuffer();
		if (itemcode != null) {
			postDataBuffer.append("itemcode=");
			postDataBuffer.append(itemcode);
		}
		if(quantity > 0){
			postDataBuffer.append("&quantity=");
			postDataBuffer.append(Integer.toString(quantity));
		}
		if(uid != null){
			postDataBuffer.append("&udid=");
			postDataBuffer.append(GetUDID().toString());
			postDataBuffer.append("&uid=");
			postDataBuffer.append(uid);
		}
		if(orderKey != null){
			postDataBuffer.append("&orderkey=");
			postDataBuffer.append(orderKey);
		}
		if(appid != null){
			postDataBuffer.append("&appid=");
			postDataBuffer.append(appid);
		}
		LogI("postDataBuilder : "+postDataBuffer.toString());
		return postDataBuffer.toString();
	}
	
	private Map<String, String> listPostDataBuilder(String itemcode, int quantity, String uid, String orderKey, String appid) {
		// Every key is always put, even with a null value. StringBuilder writes a null value as
		// the text "null" when the body is joined.
		Map<String, String> postDataList = new TreeMap<String, String>();
		postDataList.put("udid", GetUDID().toString());
		postDataList.put("itemcode", itemcode);
		postDataList.put("uid", uid);
		postDataList.put("orderkey", orderKey);
		postDataList.put("appid", appid);
		return postDataList;
	}
	
	private String sendToPostList(Map<String, String> postDataList, String urlStr)
	{
		StringBuilder postDataBuffer = new StringBuilder();
    	Iterator<Map.Entry<String, String>> iterator = postDataList.entrySet().iterator();
		// Joins the entries as key=value with '&' only between entries, so there is no trailing
		// separator.
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			postDataBuffer.append(entry.getKey());
			postDataBuffer.append('=');
			postDataBuffer.append(entry.getValue());
			if(iterator.hasNext())
				postDataBuffer.append('&');
		}

		RuntimeException runtimeExcetpion;
		IOException ioException;
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(urlStr);
			connection = (HttpURLConnection)url.openConnection();
			// Connecting may take at most 10 seconds.
			connection.setConnectTimeout(10000);
			connection.setConnectTimeout(10000);
			if(connection instanceof HttpsURLConnection)
				((HttpsURLConnection)connection).setHostnameVerifier( new HostnameVerifier() {
			        public boolean verify(String hostname, SSLSession session) {
			            boolean ok = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			            return ok;
			        }   
			    });

			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			OutputStream outputStream = connection.getOutputStream();
			// getBytes() with no argument uses the platform default charset.
			outputStream.write(postDataBuffer.toString().getBytes());
			outputStream.close();
			
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
			byte[] buffer = new byte[8096];
			int size = 0;
            // Reads until read() returns -1 and buffers the whole body. toString() decodes it with
            // the default charset.
            while ((size = inputStream.read(buffer)) > 0) {
                responseBody.write(buffer, 0, size);
            }
            String response = responseBody.toString();
			if(response != null){
				LogI("sendToPost RESPONSE : " + response);
				return response;
			}
			return "100";
		}
		catch(RuntimeException e)
		{
			runtimeExcetpion = e;
			LogI("RuntimeException : " + runtimeExcetpion.toString());
			return "500";
		}
		catch(IOException e)
		{
			ioException = e;
			LogI("IOException : " + ioException.toString());
			return "500";
		}
		finally 
		{
			// The finally block runs on every path, including the returns, so the connection is
			// always released.
			if (connection != null)
			{
				LogI("connection is not null. so try to disconnect.");
				connection.disconnect();
			}
		}
	}

	/**
	 * Does the same as sendToPostList but takes a body that is already built; the restore flow
	 * uses it.
	 */
	private String sendToPostStr(String postDataStr, String urlStr)
	{
		RuntimeException runtimeExcetpion;
		IOException ioException;
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(urlStr);
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setConnectTimeout(10000);
			if(connection instanceof HttpsURLConnection)
				((HttpsURLConnection)connection).setHostnameVerifier( new HostnameVerifier() {
			        public boolean verify(String hostname, SSLSession session) {
			            boolean ok = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			            return ok;
			        }   
			    });

			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(postDataStr.getBytes());
			outputStream.close();
			
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
			byte[] buffer = new byte[8096];
			int size = 0;
            while ((size = inputStream.read(buffer)) > 0) {
                responseBody.write(buffer, 0, size);
            }
            String response = responseBody.toString();
			if(response != null){
				LogI("sendToPost RESPONSE : " + response);
				return response;
			}
			return "100";
		}
		catch(RuntimeException e)
		{
			runtimeExcetpion = e;
			LogI("RuntimeException : " + runtimeExcetpion.toString());
			return "500";
		}
		catch(IOException e)
		{
			ioException = e;
			LogI("IOException : " + ioException.toString());
			return "500";
		}
		finally 
		{
			if (connection != null)
			{
				LogI("connection is not null. so try to disconnect.");
				connection.disconnect();
			}
		}
	}

	private boolean isBilling()
	{
		// A pending purchase is recognized only by a non-empty stored additionalInfo. As a side
		// effect, the static flag is updated to match.
		String temp = propertyUtil.getProperty("additionalInfo");
		if(temp == null || temp.equals("")){
			LogI("isBilling : false");
			isBilling = false;
			return false;
		}
		else {
			LogI("isBilling : true");
			isBilling = true;
			return true;
		}
	}
	
	private String[] makeSuccessStateValue(String orderKey){
		// Builds a 46-slot array (7*6+4). Slot 0 holds "5", slot 1 holds "ThirdParty" and slot 9
		// holds the order key; every other slot stays null.
		String[] successStateValue = new String[7*6+4];
		successStateValue[0] = String.valueOf(5);
		successStateValue[1] = "ThirdParty";
		successStateValue[9] = orderKey;
		return successStateValue;
	}

}
