package com.rentevo.nexus2.cpi;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;

import com.rentevo.push.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftAsyncTask extends AsyncTask {
	private GiftListener listener;

	public GiftAsyncTask() {
		super();
	}
	
	public GiftAsyncTask(GiftListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Requests the gift information from the server and decrypts the response.
	 */
	public static String requestGift() {
		String retdecData = null;

		String url = AppConfig.serverUrl("https://gift-service.example/request_gift?put=");
		JSONObject jo = GiftData.buildRequest("CPI_REQUEST_GIFT");
		String result = GiftAsyncTask.post(url, jo);

		if(result != null)
		{
			try {
				StringTokenizer st = new StringTokenizer(result, "|");
				String str_array[] = {st.nextToken(), st.nextToken(), st.nextToken()};
				// Decrypt the data encryption with the encryption key
				AesHelper secure = new AesHelper(str_array[1], str_array[2]);
				retdecData = new String(secure.decrypt(str_array[0])).trim();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retdecData;
	}
	
	public static String post(String serverUr, JSONObject jo) {
		InputStream is = null;
		HttpsURLConnection conn = null;
		
		boolean returnFlag = true;
		StringBuffer contentUrl = new StringBuffer();
		
		String data = null;
		String time = null;
		String k = null;
		String v = null;
		String result = null;
	
		try {
			data = URLEncoder.encode(jo.toString(), "UTF-8");
			
			// The current time is used to generate the encryption key 
			time = String.valueOf(System.currentTimeMillis());
			
			// The encryption key is generated
			MessageDigest md = MessageDigest.getInstance("MD5");
			k = AesHelper.bytesToHex(md.digest(time.getBytes("UTF-8")));
			v = AesHelper.bytesToHex(md.digest(GiftData.packageName.getBytes("UTF-8")));
			AesHelper secure = new AesHelper(k, v);
			
			// Session data encryption
			String encData = AesHelper.bytesToHex(secure.encrypt(data));
			
			// The request url managed
			contentUrl.delete(0, contentUrl.length());
			contentUrl.append(serverUr);
			contentUrl.append(encData);
			contentUrl.append("&k=");
			contentUrl.append(k).append("|").append(v);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			returnFlag = false;
		} catch (Exception e) {
			e.printStackTrace();
			returnFlag = false;
		}

		if(returnFlag) {
			try {
				URL url = new URL(contentUrl.toString());
				conn = (HttpsURLConnection) url.openConnection();
				// URL connection channel
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// Connection timeout setting
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);

				//Set the connection method to the get way
				conn.setRequestMethod("GET");

				//Start to connect
				conn.connect();

				//Check out some information
				conn.getResponseCode();
				is = new BufferedInputStream(conn.getInputStream());

				byte[] buffer = new byte[3072];
				is.read(buffer);

				result = new String(buffer).trim();

				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}finally{
				try {
					if(is != null){
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(conn != null)conn.disconnect();
			}
		}
		return result;
	}
	
	protected String runRequest(String... params) {
		System.out.println("+-------------------------------");
		System.out.println("|\tGift Net doInBackground\tcvvv " + params[0]);
		System.out.println("+-------------------------------");

		if(params[0].equals("CPI_CONNECT_INFO"))
			{
				String CONNECT_URL = AppConfig.serverUrl("https://gift-service.example/connect?put=");

				/* Ask the server whether the gift wall is enabled */
				JSONObject jo = GiftData.buildRequest("CPI_CONNECT_INFO");
				String str = GiftAsyncTask.post(CONNECT_URL, jo);
				if(str == null){
					return "FAILE";
				}

				String enabled;
				String unread;
				try {
					// The first character is the enabled flag, the value after the separator a count
					enabled = str.substring(0 , 1);
					unread = str.substring(2, str.length());
				} catch (Exception e) {
					return "FAILE";
				}

				if (enabled.equals("1")) {
					GiftData.giftWallEnabled = true;
				} else {
					GiftData.giftWallEnabled = false;
				}

				try {
					GiftManager.saveGiftEnabled(GiftData.giftWallEnabled, Integer.parseInt(unread));
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					GiftManager.saveGiftEnabled(GiftData.giftWallEnabled, 0);
				}
			}
			/* Check for game Gift information*/
			else if(params[0].equals("CPI_REQUEST_GIFT")){

				return requestGift();
			}
			/* Send the result*/
			else if(params[0].equals("CPI_RESULT_GIFT")){

				try {
					if(GiftManager.getPendingCount() == 0)
					{
						String confirmUrl = AppConfig.serverUrl("https://gift-service.example/confirm?put=");
						JSONObject confirm = new JSONObject(params[1]);
						GiftAsyncTask.post(confirmUrl, confirm);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return "CONFIRM_ERROR";
				}
			}

		return "END";
	}

	protected void processResult(String str) {
		if(str != null){
			if(listener != null){
	            if(!str.endsWith("END")){
	            	try {
	                	System.out.println("|\tonPostExecute  str:  " + str);
	                	JSONObject jsonObj = new JSONObject(str);
	                	listener.onGetGift(jsonObj);
	    			} catch (JSONException e) {
	    				listener.onGetGiftFailed("JSONException");
	    				e.printStackTrace();
	    			}
	            }else{
	            	if(str.endsWith("CONFIRM_ERROR")){
	            		listener.onGetGiftFailed("CONFIRM_ERROR : JSONException");
	            	}
	            }
			}
		}else{
			if(listener != null)	
			listener.onGetGiftFailed("ERROR");	
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return runRequest(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		processResult((String) result);
	}
	
}
