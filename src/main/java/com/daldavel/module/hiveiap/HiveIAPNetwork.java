/*
 * Sends in-app purchase requests as JSON POST bodies to a gateway server and turns the replies
 * into typed result objects. basePostBody builds a request body from device, app and user data,
 * post sends it through internalRequestNetwork, and the reply is wrapped in a Response subclass
 * chosen by the request command. requestNetworkTask runs this on a background thread and hands the
 * result to the main thread; for market requests it first checks whether the Play Store billing
 * service can be bound. synchronizedRequestNetworkTask does the same work on the calling thread.
 * The gateway URL is shared static state set by setStaging, and posts run one at a time on the
 * class lock.
 */
package com.daldavel.module.hiveiap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.daldavel.module.hiveiap.Constants.Network.Gateway.REQUEST_NETWORK_API;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiveIAPNetwork {

	public static final Logger logger = LoggerGroup.createLogger("HiveIAP");
	/**
	 * Read on every internalRequestNetwork call, so a setStaging change applies to the next
	 * request; it starts at the Constants default target.
	 */
	public static String GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_TARGET_SERVER;

	/**
	 * Holds the connection from the latest checkGoogleService call; each call replaces it.
	 */
	public static ServiceConnection mServiceConn;

	/**
	 * Fills the caller's JSON object in place, or a new one when it is null, with the common
	 * gateway fields and returns that same object. Keys the caller set under the same names are
	 * overwritten. Empty strings become JSON null through checkNull, which keeps the key present.
	 * The user credential fields are added only when pUser is not null. A JSONException from put
	 * reaches the callers, and both request methods turn it into a -1001 result.
	 */
	public static JSONObject basePostBody(Context context, REQUEST_NETWORK_API pRequestCmd, HiveIAPUser pUser, JSONObject pExtendsMessage) throws JSONException {
		logger.i("[HiveIAPNetwork] basePostBody");
		if (pExtendsMessage == null) {
			pExtendsMessage = new JSONObject();
		}

		/* hiveiap common field */
		pExtendsMessage.put("api", pRequestCmd.getValue());
		// A selectedMarket of 0 is sent as null, so 0 gives "market_id":null and 3 gives
		// "market_id":3.
		pExtendsMessage.put("market_id", (HiveIAP.selectedMarket == 0 ? JSONObject.NULL : HiveIAP.selectedMarket));
		pExtendsMessage.put("appid", checkNull(ModuleData.getInstance(context).getAppID()));
		pExtendsMessage.put("appversion", checkNull(ModuleData.getInstance(context).getAppVersion()));
		pExtendsMessage.put("did", checkNull(ModuleData.getInstance(context).getDID()));
		pExtendsMessage.put("country", checkNull(ModuleData.getInstance(context).getCountry()));
		pExtendsMessage.put("language", checkNull(ModuleData.getInstance(context).getLanguage()));
		pExtendsMessage.put("game_language", checkNull(ModuleData.getInstance(context).getGameLanguage()));
		pExtendsMessage.put("mcc", checkNull(ModuleData.getInstance(context).getMobileCountryCode()));
		pExtendsMessage.put("mnc", checkNull(ModuleData.getInstance(context).getMobileNetworkCode()));

		if (pUser != null) {
			pExtendsMessage.put("vid", checkNull(pUser.getVid()));
			pExtendsMessage.put("uid", checkNull(pUser.getUid()));
			pExtendsMessage.put("vid_sessionkey", checkNull(pUser.getVidSessionkey()));
			pExtendsMessage.put("uid_sessionkey", checkNull(pUser.getUidSessionkey()));
		}

		pExtendsMessage.put("world", checkNull(ModuleData.getInstance(context).getServerId()));
		pExtendsMessage.put("device_model", checkNull(ModuleData.getInstance(context).getDeviceModel()));
		pExtendsMessage.put("os_version", checkNull(ModuleData.getInstance(context).getOSVersion()));
		pExtendsMessage.put("os_api_level", Build.VERSION.SDK_INT);

		// These run after every common field is set; ModuleData decides what they add.
		ModuleData.getInstance(context).addNetworkDataFromJson(pExtendsMessage);
		ModuleData.getInstance(context).addCookiesTypeData(pExtendsMessage);
		
		logger.i("[HiveIAPNetwork] basePostBody data : " + pExtendsMessage.toString());
		return pExtendsMessage;
	}

	/**
	 * Receives one boolean. It is true once the billing service is bound. It is false when the
	 * Play Store package or billing service is absent, when the query throws, or when the service
	 * disconnects.
	 */
	public interface OnCheckGoogleServiceFinishedListener {
		public void onCheckGoogleServiceFinishedListener(boolean pResult);
	}

	/**
	 * Checks whether the Play Store billing service can be bound. A missing package, an empty
	 * service query or an exception reports false at once, on the caller's thread. Otherwise the
	 * answer arrives later through the ServiceConnection callbacks, which Android runs on the main
	 * thread.
	 */
	public static void checkGoogleService(final Context context, final OnCheckGoogleServiceFinishedListener listener) {
		logger.i("[HiveIAPNetwork] checkGoogleService");

		PackageManager packageManager = context.getPackageManager();
		try {
			// Check vending application.
			packageManager.getPackageInfo("com.android.vending", 0);
		} catch (PackageManager.NameNotFoundException e) {
			logger.w("[HiveIAPNetwork] CheckGoogleService, Device does not have package com.android.vending");
			listener.onCheckGoogleServiceFinishedListener(false);
			return;
		}

		// onServiceConnected reports true and then unbinds at once, since only reachability is
		// wanted. onServiceDisconnected reports false if the service drops while bound.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				logger.w("[HiveIAPNetwork] CheckGoogleService, onServiceDisconnected");
				listener.onCheckGoogleServiceFinishedListener(false);
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				logger.i("[HiveIAPNetwork] CheckGoogleService, onServiceConnected");
				listener.onCheckGoogleServiceFinishedListener(true);
				context.unbindService(this);
			}
		};

		try {
			// setPackage limits the bind intent to the Play Store package; Android rejects
			// implicit intents for bindService from API 21 on.
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			List<ResolveInfo> intentServices = context.getPackageManager().queryIntentServices(serviceIntent, 0);
			// queryIntentServices returns an empty list, not null, when nothing matches, so an
			// empty list means the billing service is absent.
			if (!intentServices.isEmpty()) {
				context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
			} else {
				logger.w("[HiveIAPNetwork] CheckGoogleService, No matching google services");
				listener.onCheckGoogleServiceFinishedListener(false);
			}
		} catch (Exception e) {
			logger.w("[HiveIAPNetwork] CheckGoogleService, query google services exception");
			listener.onCheckGoogleServiceFinishedListener(false);
		}
	}

	/**
	 * Returns JSONObject.NULL for null or an empty string, so put keeps the key with a JSON null
	 * value; put with a Java null would remove the key instead. Any other string comes back
	 * unchanged, e.g. "KR" stays "KR".
	 */
	public static Object checkNull(String pString) {
		if (TextUtils.isEmpty(pString)) {
			return JSONObject.NULL;
		} else {
			return pString;
		}
	}

	/**
	 * Posts the body to the current gateway and wraps the outcome in the Response subclass for
	 * pRequestCmd. Only one of response and result gets set, because post either returns a string
	 * or throws, and each catch fills result. A malformed URL or null body arrives as
	 * IllegalArgumentException and gives -1001. Failures inside post's connection block, including
	 * a non-200 status, are rethrown there as a plain Exception and give -2000. The method is
	 * synchronized on the class, so calls from all threads run one at a time.
	 */
	public synchronized static Response internalRequestNetwork(int requestNo, REQUEST_NETWORK_API pRequestCmd, JSONObject pExtendsMessage) {
		logger.i("[HiveIAPNetwork] [" + requestNo + "] internalRequestNetwork");
		HiveIAPResult result = null;
		String response = null;
		try {
			response = post(requestNo, GATEWAY_TARGET_SERVER, pExtendsMessage);
		} catch (JSONException err) {
			logger.w("[HiveIAPNetwork] [" + requestNo + "] post JSONException: " + err.toString());
			result = new HiveIAPResult(-1002, err.toString());
		} catch (IllegalArgumentException err) {
			logger.w("[HiveIAPNetwork] [" + requestNo + "] post IllegalArgumentException: " + err.toString());
			result = new HiveIAPResult(-1001, err.toString());
		} catch (IOException err) {
			logger.w("[HiveIAPNetwork] [" + requestNo + "] post IOException: " + err.toString());
			result = new HiveIAPResult(-1008, err.toString());
		} catch (Exception err) {
			logger.w("[HiveIAPNetwork] [" + requestNo + "] post Exception: " + err.toString());
			result = new HiveIAPResult(-2000, err.toString());
		}
		// The subclass built here must match the cast each caller applies for the same command, or
		// the caller throws ClassCastException.
		switch (pRequestCmd) {
		case REQUEST_SHOP:
			return response != null ? new ResponseShop(response) : new ResponseShop(result);
		case REQUEST_SHOP_BADGE:
			return response != null ? new ResponseShopBadge(response) : new ResponseShopBadge(result);
		case REQUEST_PURCHASE:
			return response != null ? new ResponsePurchase(response) : new ResponsePurchase(result);
		case REQUEST_PURCHASE_CHECK:
			return response != null ? new ResponsePurchaseCheck(response) : new ResponsePurchaseCheck(result);
		case REQUEST_MARKET:
			return response != null ? new ResponseMarket(response) : new ResponseMarket(result);
		// A command outside these five gets a plain Response with -1001, but only after the post
		// has been sent.
		default:
			logger.w("[HiveIAPNetwork] [" + requestNo + "] internalRequestNetwork invalid requestCmd: " + pRequestCmd);
			result = new HiveIAPResult(-1001, "[HiveIAPNetwork] [" + requestNo + "] invalid requestCmd: " + pRequestCmd);
			return new Response(result);
		}
	}

	/**
	 * Sends reqMessage as a POST body and returns the whole response body as a string, or throws.
	 * The URL and null checks run before the connection try, so they escape as
	 * IllegalArgumentException. Anything thrown after the connection opens is rethrown as a plain
	 * Exception carrying the original text. It shares the reentrant class lock with
	 * internalRequestNetwork, so the nested call does not block.
	 */
	public synchronized static String post(int requestNo, String targetServerUrl, JSONObject reqMessage) throws Exception {

		URL url;
		try {
			url = new URL(targetServerUrl);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("[HiveIAPNetwork] [" + requestNo + "] invalid url: " + targetServerUrl);
		}
		if (reqMessage == null) {
			throw new IllegalArgumentException("[HiveIAPNetwork] [" + requestNo + "] invalid params: " + reqMessage);
		}
		String params = reqMessage.toString();
		logger.v("[HiveIAPNetwork] [" + requestNo + "] Posting '" + params + "' to " + url);

		// getBytes uses the platform default charset. The fixed-length mode below needs the byte
		// count, not the string length; for example, a body with one two-byte character is one
		// byte longer than its length().
		byte[] postData = params.getBytes();
		ByteArrayOutputStream responseStream = new ByteArrayOutputStream();

		InputStream responseAsInputStream = null;
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			// Only HTTPS connections get the custom verifier; a plain http URL skips it.
			if (urlConnection instanceof HttpsURLConnection) {
				((HttpsURLConnection) urlConnection).setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						// Requires a valid session and a certificate matching the host name.
						logger.d("[HiveIAPNetwork] hostname: " + hostname);
						logger.d("[HiveIAPNetwork] session: " + session.isValid());
						return session.isValid() && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				});
			}
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			// Fixed-length streaming must be set before the output stream is opened. It sends a
			// Content-Length header and streams the body without buffering, and writing a
			// different number of bytes makes the write fail.
			urlConnection.setFixedLengthStreamingMode(postData.length);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "text/html");
			urlConnection.setRequestProperty("Accept", "text/html");
			// Connecting and reading each time out after 15 seconds, so a stalled gateway does not
			// hold the class lock for good.
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(15000);

			// Closing the output stream ends the request body before the status is read.
			// getResponseCode then blocks for up to the read timeout.
			OutputStream out = urlConnection.getOutputStream();
			out.write(postData);
			out.close();

			int responseCode = urlConnection.getResponseCode();
			String responseMessage = urlConnection.getResponseMessage();
			logger.i("[HiveIAPNetwork] [" + requestNo + "] Post Response Message : " + responseMessage);

			// Any status other than 200 counts as failure, including other 2xx codes such as 201
			// or 204, and the body is not read.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("[HiveIAPNetwork] [" + requestNo + "] Post failed with error code " + responseCode);
			}

			responseAsInputStream = urlConnection.getInputStream();

			int n = 0;
			byte[] bytes = new byte[8096];
			// Chunks of up to 8096 bytes are appended until read returns -1 at end of stream. The
			// loop also stops on 0, which a blocking read into a non-empty buffer does not return.
			while ((n = responseAsInputStream.read(bytes)) > 0) {
				responseStream.write(bytes, 0, n);
			}

			// toString decodes the collected bytes with the platform default charset.
			String responseString = responseStream.toString();
			logger.i("[HiveIAPNetwork] [" + requestNo + "] Post Response data : " + responseString);
			return responseString;
		} catch (Exception e) {
			throw new Exception("[HiveIAPNetwork] [" + requestNo + "] Post failed with exception: " + e.toString());
		} finally {
			// Cleanup runs on success and failure alike. Close errors are ignored so they cannot
			// replace the returned string or the exception being thrown.
			if (responseAsInputStream != null) {
				try {
					responseAsInputStream.close();
				} catch (IOException e) {
				}
			}
			try {
				responseStream.close();
			} catch (IOException e) {
			}
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Called on the main thread with the command and its Response. The one exception is the early
	 * null-argument failure, which is delivered on the caller's thread.
	 */
	public interface OnRequestNetworkTaskListener {
		public void onRequestNetworkTaskListener(REQUEST_NETWORK_API pRequestCmd, Response response);
	}

	/**
	 * Runs one gateway request off the calling thread and hands the Response to the listener
	 * through the main-thread handler. With a null listener it returns without doing any work.
	 */
	public static void requestNetworkTask(final Context context, final REQUEST_NETWORK_API pRequestCmd, final HiveIAPUser pUser, final JSONObject pExtendsMessage,
			final OnRequestNetworkTaskListener pListener) {
		logger.i("[HiveIAPNetwork] requestNetworkTask '" + pRequestCmd + "' user: " + pUser + " extends json: " + pExtendsMessage);

		// Bound to the main looper, so every result posted through it runs on the main thread,
		// whichever worker produced it.
		final Handler handler = new Handler(Looper.getMainLooper());

		if (pListener == null) {
			logger.w("[HiveIAPNetwork] listener is null");
			return;
		}

		if (context == null || pRequestCmd == null) {
			logger.w("[HiveIAPNetwork] context or requestCmd is null");
			pListener.onRequestNetworkTaskListener(pRequestCmd, new Response(new HiveIAPResult(-1001, "[HiveIAPNetwork] context or requestCmd is null")));
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The Runnable's identity hash only tags log lines for this request and is not
				// guaranteed unique across requests.
				final int requestNo = hashCode();
				try {
					// A failure while building the body falls to the JSONException catch below,
					// which reports -1001.
					final JSONObject requestBody = basePostBody(context, pRequestCmd, pUser, pExtendsMessage);
					
					switch (pRequestCmd) {
					case REQUEST_SHOP:
						// The cast matches the subclass internalRequestNetwork builds for
						// REQUEST_SHOP, on success and on failure alike.
						final ResponseShop shopResponse = (ResponseShop) internalRequestNetwork(requestNo, pRequestCmd, requestBody);
						handler.post(new Runnable() {
							@Override
							public void run() {
								pListener.onRequestNetworkTaskListener(pRequestCmd, shopResponse);
							}
						});
						break;
					case REQUEST_SHOP_BADGE:
						final ResponseShopBadge shopBadgeResponse = (ResponseShopBadge) internalRequestNetwork(requestNo, pRequestCmd, requestBody);
						handler.post(new Runnable() {
							@Override
							public void run() {
								pListener.onRequestNetworkTaskListener(pRequestCmd, shopBadgeResponse);
							}
						});
						break;
					case REQUEST_PURCHASE:
						final ResponsePurchase purchaseResponse = (ResponsePurchase) internalRequestNetwork(requestNo, pRequestCmd, requestBody);
						handler.post(new Runnable() {
							@Override
							public void run() {
								pListener.onRequestNetworkTaskListener(pRequestCmd, purchaseResponse);
							}
						});
						break;
					case REQUEST_PURCHASE_CHECK:
						final ResponsePurchaseCheck purchaseCheckResponse = (ResponsePurchaseCheck) internalRequestNetwork(requestNo, pRequestCmd, requestBody);
						handler.post(new Runnable() {
							@Override
							public void run() {
								pListener.onRequestNetworkTaskListener(pRequestCmd, purchaseCheckResponse);
							}
						});
						break;
					case REQUEST_MARKET:
						checkGoogleService(context, new OnCheckGoogleServiceFinishedListener() {
							@Override
							public void onCheckGoogleServiceFinishedListener(final boolean pResult) {
								// A new thread is started because this callback may run on the
								// main thread, from the service callbacks, and Android does not
								// allow network I/O there.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// These keys go into the same object basePostBody
											// returned, so they also land in the caller's
											// pExtendsMessage when one was passed;
											// ios_service_available is always false.
											requestBody.put("google_service_available", pResult);
											requestBody.put("ios_service_available", false);
											final ResponseMarket marketResponse = (ResponseMarket) internalRequestNetwork(requestNo, pRequestCmd, requestBody);
											handler.post(new Runnable() {
												@Override
												public void run() {
													pListener.onRequestNetworkTaskListener(pRequestCmd, marketResponse);
												}
											});
										} catch (JSONException err) {
											logger.w("[HiveIAPNetwork] [" + requestNo + "] REQUEST_MARKET JSONException: " + err.toString());
											// A put failure here reports -1008, unlike the -1001
											// the outer catch gives for body-building failures.
											final ResponseMarket marketResponse = new ResponseMarket(new HiveIAPResult(-1008, err.toString()));
											handler.post(new Runnable() {
												@Override
												public void run() {
													pListener.onRequestNetworkTaskListener(pRequestCmd, marketResponse);
												}
											});
										}
									}
								}).start();
							}
						});
						// The outer worker ends here without waiting; the result comes from the
						// inner thread.
						break;
						
					// Any other command gets -1001 without a network call.
					default:
						logger.w("[HiveIAPNetwork] [" + requestNo + "] invaild request cmd: " + pRequestCmd);
						final Response response = new Response(new HiveIAPResult(-1001, "[HiveIAPNetwork] [" + requestNo + "] invaild request cmd: " + pRequestCmd));
						handler.post(new Runnable() {
							@Override
							public void run() {
								pListener.onRequestNetworkTaskListener(pRequestCmd, response);
							}
						});
					}
				} catch (JSONException err) {
					logger.w("[HiveIAPNetwork] [" + requestNo + "] JSONException: " + err.toString());
					final Response response = new Response(new HiveIAPResult(-1001, "[HiveIAPNetwork] [" + requestNo + "] JSONException: " + err.toString()));
					handler.post(new Runnable() {
						@Override
						public void run() {
							pListener.onRequestNetworkTaskListener(pRequestCmd, response);
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Only SANDBOX_SERVER and STAGING_SERVER pick those gateways; every other state selects the
	 * live gateway. A null state throws NullPointerException at the switch.
	 */
	public static void setStaging(ModuleManager.SERVER_STATE state) {
		switch (state) {
		case SANDBOX_SERVER:
			HiveIAPNetwork.GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_SANDBOX_SERVER;
			break;
		case STAGING_SERVER:
			HiveIAPNetwork.GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_STAGING_SERVER;
			break;
		default:
			HiveIAPNetwork.GATEWAY_TARGET_SERVER = Constants.Network.Gateway.GATEWAY_LIVE_SERVER;
			break;
		}
	}

	/**
	 * Builds and posts the request like requestNetworkTask, but on the caller's thread, and
	 * returns the Response directly, blocking until the post ends or times out. REQUEST_MARKET has
	 * no case here, so it gets the -1001 default without the billing check. On the main thread,
	 * Android's network check throws inside post's connection block, and the call returns a -2000
	 * result.
	 */
	public static Response synchronizedRequestNetworkTask(Context context, REQUEST_NETWORK_API pRequestCmd, HiveIAPUser pUser, JSONObject pExtendsMessage) {
		logger.i("[HiveIAPNetwork] synchronizedRequestNetworkTask '" + pRequestCmd + "' user: " + pUser + " extends json: " + pExtendsMessage);

		if (context == null || pRequestCmd == null) {
			logger.w("[HiveIAPNetwork] context or requestCmd is null");
			return new Response(new HiveIAPResult(-1001, "[HiveIAPNetwork] context or requestCmd is null"));
		}

		// The number only tags log lines, lies in 0..99998 and can repeat.
		final int requestNo = (new Random()).nextInt(99999);
		try {
			final JSONObject requestBody = basePostBody(context, pRequestCmd, pUser, pExtendsMessage);

			switch (pRequestCmd) {
			case REQUEST_SHOP:
				return (ResponseShop) internalRequestNetwork(requestNo, pRequestCmd, requestBody);
			case REQUEST_SHOP_BADGE:
				return (ResponseShopBadge) internalRequestNetwork(requestNo, pRequestCmd, requestBody);
			case REQUEST_PURCHASE:
				return (ResponsePurchase) internalRequestNetwork(requestNo, pRequestCmd, requestBody);
			case REQUEST_PURCHASE_CHECK:
				return (ResponsePurchaseCheck) internalRequestNetwork(requestNo, pRequestCmd, requestBody);
			default:
				logger.w("[HiveIAPNetwork] [" + requestNo + "] invaild request cmd: " + pRequestCmd);
				return new Response(new HiveIAPResult(-1001, "[HiveIAPNetwork] [" + requestNo + "] invaild request cmd: " + pRequestCmd));
			}
		} catch (JSONException err) {
			logger.w("[HiveIAPNetwork] [" + requestNo + "] JSONException: " + err.toString());
			return new Response(new HiveIAPResult(-1001, "[HiveIAPNetwork] [" + requestNo + "] JSONException: " + err.toString()));
		}
	}

	/**
	 * Common parse of a gateway reply. It keeps the raw text and parsed JSON, maps the gateway
	 * result to a module result code, and reads an optional subscription dialog block. Subclasses
	 * call a base constructor first and read their own fields only when that parse succeeded.
	 */
	public static class Response {

		public HiveIAPResult mResult;
		public String mOriginalJson;
		public JSONObject mJson;

		public String title;
		public String message;
		public String email;
		public String mdn;
		public String button;
		/**
		 * Becomes true only when the reply has a subscription_msg_info object. The five text
		 * fields above are filled only in that case, with "" for any key the object lacks.
		 */
		public boolean isShowDialog = false;

		/**
		 * A null result becomes -1008, so mResult is set after either constructor.
		 */
		public Response(HiveIAPResult result) {
			this.mResult = (result != null) ? result : new HiveIAPResult(-1008, "bad response content");;
		}

		public Response(String pOriginalJson) {
			mOriginalJson = pOriginalJson;
			try {
				// An empty or null body gives -1008 and leaves mJson null.
				if (TextUtils.isEmpty(mOriginalJson)) {
					mResult = new HiveIAPResult(-1008, "request network failed");
				} else {
					mJson = new JSONObject(mOriginalJson);
					// getInt throws when "result" is missing or not a number, which lands in the
					// outer catch as -1008.
					int responseCode = mJson.getInt("result");
					// Map the gateway result onto the module's result codes.
					switch (responseCode) {
					// For example, result 0 stays 0, 1000008 becomes -1010, and any other value
					// such as 5 or -1 becomes -1009.
					case 0:
						responseCode = 0;
						break;
					case 1000008:
						responseCode = -1010;
						break;
					default:
						responseCode = -1009;
						break;
					}
					// result_msg is optional; optString gives "" when it is absent.
					mResult = new HiveIAPResult(responseCode, mJson.optString("result_msg"));

					try {
						JSONObject subObject = mJson.optJSONObject("subscription_msg_info");
						if (subObject != null) {
							title = subObject.optString("title");
							message = subObject.optString("message");
							email = subObject.optString("email");
							mdn = subObject.optString("phone_number");
							button = subObject.optString("confirm_button_text");
							isShowDialog = true;
						} else {
							isShowDialog = false;
						}
					} catch (Exception e) {
						// A failure here only drops the dialog data; the mapped result above is
						// kept.
						logger.w("create Response Popup-data Exception: " + e.toString() + ", original: " + mOriginalJson);
						isShowDialog = false;
					}
				}
			} catch (Exception e) {
				logger.w("create Response Exception: " + e.toString() + ", original: " + mOriginalJson);
				// This replaces any result set before the exception.
				mResult = new HiveIAPResult(-1008, e.toString());
			}
		}

		/**
		 * Delegates to HiveIAPResult; the null check matters only if mResult is cleared after
		 * construction.
		 */
		public boolean isSuccess() {
			return mResult != null ? mResult.isSuccess() : false;
		}

		@Override
		public String toString() {
			return "Response Info: " + mResult + "\n" + "Original Message: " + mOriginalJson;
		}
	}

	/**
	 * Market list reply: after a successful base parse, it builds one Market per market_list entry
	 * and reads market_select_url.
	 */
	public static class ResponseMarket extends Response {

		public String mMarketSelectUrl;
		public Market[] mMarket_list;

		public ResponseMarket(HiveIAPResult result) {
			super(result);
		}

		public ResponseMarket(String response) {
			super(response);
			// The base constructor always sets mResult, so this call needs no null check.
			if (mResult.isSuccess()) {
				try {
					JSONArray marketJson = mJson.optJSONArray("market_list");
					if (marketJson != null) {
						// Each entry is read with getString and handed to Market as text. An
						// exception from either goes to the catch and leaves the array partly
						// filled.
						mMarket_list = new Market[marketJson.length()];
						for (int i = 0; i < marketJson.length(); i++) {
							mMarket_list[i] = new Market(marketJson.getString(i));
						}
					} else {
						// A missing list yields -1009, but market_select_url is still read below.
						mResult = new HiveIAPResult(-1009, "market list is empty");
					}

					mMarketSelectUrl = mJson.optString("market_select_url");
				} catch (Exception e) {
					logger.w("create " + this.getClass().getSimpleName() + " Exception: " + e.toString() + ", original: " + response);
					mResult = new HiveIAPResult(-1008, e.toString());
				}
			}
		}
	}

	/**
	 * Badge reply: the badge data is read from the "shop" key, the same key ResponseShop reads.
	 */
	public static class ResponseShopBadge extends Response {
		public Badge mBadge;

		public ResponseShopBadge(HiveIAPResult result) {
			super(result);
		}

		public ResponseShopBadge(String response) {
			super(response);
			if (mResult.isSuccess()) {
				try {
					JSONObject badgeJson = mJson.optJSONObject("shop");
					if (badgeJson != null) {
						mBadge = new Badge(badgeJson.toString());
					} else {
						// Gives -1009 when the key is missing or is not an object.
						mResult = new HiveIAPResult(-1009, "badge info is empty");
					}
				} catch (Exception e) {
					logger.w("create " + this.getClass().getSimpleName() + " Exception: " + e.toString() + ", original: " + response);
					mResult = new HiveIAPResult(-1008, e.toString());
				}
			}
		}

	}

	/**
	 * Shop reply: the "shop" object is passed to Shop as text, and a missing object gives -1009.
	 */
	public static class ResponseShop extends Response {

		public Shop mShop;

		public ResponseShop(HiveIAPResult result) {
			super(result);
		}

		public ResponseShop(String response) {
			super(response);
			if (mResult.isSuccess()) {
				try {
					JSONObject shopJson = mJson.optJSONObject("shop");
					if (shopJson != null) {
						mShop = new Shop(shopJson.toString());
					} else {
						mResult = new HiveIAPResult(-1009, "shop info is empty");
					}
				} catch (Exception e) {
					logger.w("create " + this.getClass().getSimpleName() + " Exception: " + e.toString() + ", original: " + response);
					mResult = new HiveIAPResult(-1008, e.toString());
				}
			}
		}

	}

	/**
	 * Purchase reply: the product is optional, and a missing one leaves mProduct null while the
	 * result stays successful. The transaction id is "" when absent.
	 */
	public static class ResponsePurchase extends Response {

		public String mIapTransactionId;
		public Product mProduct;

		public ResponsePurchase(HiveIAPResult result) {
			super(result);
		}

		public ResponsePurchase(String response) {
			super(response);
			if (mResult.isSuccess()) {
				try {
					JSONObject productJson = mJson.optJSONObject("product");
					if (productJson != null) {
						mProduct = new Product(productJson.toString());
					}
					mIapTransactionId = mJson.optString("hiveiap_transaction_id");
				} catch (Exception e) {
					logger.w("create " + this.getClass().getSimpleName() + " Exception: " + e.toString() + ", original: " + response);
					mResult = new HiveIAPResult(-1008, e.toString());
				}
			}
		}

	}

	/**
	 * Carries only the base parse: the mapped result code, the raw text and any subscription
	 * dialog data.
	 */
	public static class ResponsePurchaseCheck extends Response {

		public ResponsePurchaseCheck(HiveIAPResult result) {
			super(result);
		}

		public ResponsePurchaseCheck(String response) {
			super(response);
		}
	}

}
