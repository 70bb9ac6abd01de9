/*
 * Queues JSON log events in two persisted queues and uploads them in gzip-compressed batches over
 * HTTP. The singleton's constructor builds an analytics sender and a debug sender, and each one
 * starts its own timer as soon as it is built. Public send methods stamp each event with time,
 * identity and category fields, then push it to the front or back of the chosen sender's
 * LogPersisterV2. On every timer tick, sendingLog takes up to a fixed number of queued logs in a
 * transaction and wraps them under a shared device header. It commits the transaction only when
 * the server answers 200 with success true, and rolls it back on the other handled outcomes.
 */
package com.galvivo.v1.impl.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.daldavel.module.analytics.C2SAnalyticsManager;
import com.daldavel.module.manager.ModuleManager;
import com.galvivo.v1.ConfigurationV1;
import com.galvivo.v1.base.Android;
import com.galvivo.v1.base.HIVETime;
import com.galvivo.v1.base.HttpClient;
import com.galvivo.v1.base.JSONObjectCI;
import com.galvivo.v1.base.LogPersisterV2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsLogTransfer {

	/**
	 * Built eagerly when the class loads, so both senders and their timers exist before
	 * getInstance first returns.
	 */
	final public static AnalyticsLogTransfer analyticsLogTransfer= new AnalyticsLogTransfer();

	public static AnalyticsLogTransfer getInstance() {
		return analyticsLogTransfer;
	}


		private HIVEAnalyticsSender analyticsSender;

		private final int DEBUG_MAX_SNEDLOG_COUNT = 1000;
		private final int DEBUG_MAX_SAVE_COUNT = 10000;
		private final float DEBUG_DEFAULT_TIMER_SECONDS = 1.0f;
		private HIVEAnalyticsSender debugLogSender;

		/**
		 * The analytics queue takes its send batch size, queue limit and send cycle from
		 * ConfigurationV1 at construction time. The debug queue uses the fixed constants above.
		 */
		private AnalyticsLogTransfer() {
			int max_send_count = ConfigurationV1.getAnalyticsSendLimit();
			float default_send_second = ConfigurationV1.getAnalyticsSendCycleSeconds();
			int max_save_count = ConfigurationV1.getAnalyticsQueueLimit();

			this.analyticsSender = new HIVEAnalyticsSender();
			this.analyticsSender.initWithLogPersisterPath("/hive_analytics/", max_send_count, max_save_count, default_send_second, false);

			this.debugLogSender = new HIVEAnalyticsSender();
			this.debugLogSender.initWithLogPersisterPath("/hive_log/", DEBUG_MAX_SNEDLOG_COUNT, DEBUG_MAX_SAVE_COUNT, DEBUG_DEFAULT_TIMER_SECONDS, true);

		}

		/**
		 * Only logs warnings; it does not create the senders, because the constructor already did.
		 */
		public void initialize() {
			if (analyticsSender == null) {
				Log.w("HIVEConfiguration", "analyticsSender not ready");
			}
			if (debugLogSender == null) {
				Log.w("HIVEConfiguration", "debugLogSender not ready");
			}

			if (ConfigurationV1.getUseLog()) {
				Log.d("HIVEConfiguration", "[HIVEAnalyticsSender] initialize.");
			}
		}

		/**
		 * Acts on the analytics queue only; the debug queue is never loaded or saved here.
		 */
		public void loadSavedLog() {
			analyticsSender.logPersister.loadLogFile(true);
		}

		public int remainLogCount() {
			return analyticsSender.logPersister.getLogCount();
		}

		/**
		 * Skips the write when the queue is empty, so an existing file is not replaced by an empty
		 * one.
		 */
		public void saveAndClearLog() {
			LogPersisterV2 logPersister = analyticsSender.logPersister;
			if (logPersister.getLogCount() > 0) {
				logPersister.saveLogFile(true);
			}
		}

		/**
		 * Pushes to the front and skips the queue-limit check, so these logs are sent ahead of
		 * ordinary analytics logs.
		 */
		public boolean sendAnalyticsHiveLog(JSONObject body) {
			return sendAnalyticsLog(body, true, analyticsSender.logPersister);
		}

		/**
		 * Counts queued logs plus the batch in flight. With a limit of 500, 480 queued and 20 in
		 * flight, the log is rejected and false is returned.
		 */
		public boolean sendAnalyticsLog(JSONObject body) {
			if(analyticsSender.currentSendingCount + analyticsSender.logPersister.getLogCount() >= ConfigurationV1.getAnalyticsQueueLimit()) {
				return false;
			}
			return sendAnalyticsLog(body, false, analyticsSender.logPersister);
		}

		public boolean sendDebugLog(JSONObject body) {
			return sendAnalyticsLog(body, true, debugLogSender.logPersister);
		}

		/**
		 * Converts the map to JSON and then takes the limit-checked path.
		 */
		public boolean sendAnalyticsLog(Map<String, Object> body) {
			return sendAnalyticsLog((JSONObject) Android.mapToJSON(body));
		}

		/**
		 * Stamps the body in place before queuing, so the caller's object itself is modified; the
		 * result is the persister's push result.
		 */
		public boolean sendAnalyticsLog(JSONObject body, boolean enrollHigh, LogPersisterV2 logPersister)
		{
			addLogBody(body);
			return enrollHigh ? logPersister.pushFrontLogs(body) : logPersister.pushBackLogs(body);
		}

		private void addLogBody(JSONObject body) {
			try {

				Locale localeType = Locale.US;
				// No time zone is set on the formatter, so dates are printed in the device's
				// default zone; the calendar's GMT zone does not change the Date instant.
				final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", localeType);

				Calendar device_calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), localeType);
				Date createdTime;
				if (HIVETime.isSetBaseTime()) {
					createdTime = HIVETime.HIVEGetHIVETime();
				}
				else {
					createdTime = device_calendar.getTime();
				}

				body.put("dateTime", formatter.format(createdTime));
				body.put("device_dateTime", formatter.format(device_calendar.getTime()));
				DateFormat utcFormatter = new SimpleDateFormat("Z", localeType);
				String timezoneStr = utcFormatter.format(createdTime);
				// The "Z" pattern yields a string like "+0900", which becomes "GMT+09:00"; "-0530"
				// becomes "GMT-05:30".
				body.put("timezone", "GMT" + timezoneStr.substring(0, 3) + ":" + timezoneStr.substring(3, 5));
				body.put("is_hive_time", HIVETime.isSetBaseTime());
				// A random UUID with its dashes removed gives each event a 32-character hex id.
				body.put("guid", UUID.randomUUID().toString().replace("-", ""));

				String vid = ModuleManager.getDatas(ConfigurationV1.getContext()).getVID();
				String uid = ModuleManager.getDatas(ConfigurationV1.getContext()).getUID();
				String did = ModuleManager.getDatas(ConfigurationV1.getContext()).getDID();
				// Missing ids are sent as empty strings so the three keys are always present.
				if ( TextUtils.isEmpty(vid) ) vid = "";
				if ( TextUtils.isEmpty(uid) ) uid = "";
				if ( TextUtils.isEmpty(did) ) did = "";
				body.put("vid", vid);
				body.put("uid",  uid);
				body.put("did", did);
				// A category set by the caller is kept; only a missing one gets the default.
				if ( false == body.has("category")) {
					body.put("category", "hive_user_entry_log");
				}
				body.put("server_id", ConfigurationV1.getServerId());

			} catch(JSONException e){
				e.printStackTrace();
			}
		}



		public static class HIVEAnalyticsSender
		{
			private HIVEAnalyticsSender senderInstance;
			/**
			 * Static, so it is shared by both senders and at most one batch from either queue is
			 * built or uploaded at a time.
			 */
			public static volatile AtomicBoolean isSending = new AtomicBoolean(false);
			/**
			 * Measured in megabytes, compared with the headroom computed in sendingLog.
			 */
			private final long LIMIT_FREEMEM_SIZE = 2;

			private LogPersisterV2 logPersister;
			private boolean isBlockLog;
			private int MAX_SENDLOG_COUNT = 0;

			private float DEFAULT_TIMER_SECONDS = 0.0f;
			private Timer timer;
			private TimerTask timerTask;
			private int currentSendingCount = 0;

			private HIVEAnalyticsSender()
			{
			}

			/**
			 * The header is written once per batch on the root object, not on each log. If a field
			 * throws, the fields written before it stay and the batch is still sent.
			 */
			private void addLogHeader(JSONObject json)
			{
				try {
					Context mContext = ConfigurationV1.getContext();
					json.put("appId", Android.getPackageName(mContext));
					json.put("app_version", Android.getAppVersion(mContext));
					json.put("channel", ConfigurationV1.getChannel());
					json.put("company", ConfigurationV1.getCompany());
					json.put("companyIndex", ConfigurationV1.getCompanyIndex());
					json.put("os", "A");
					json.put("os_version", Build.VERSION.RELEASE);
					json.put("sdk_version", ConfigurationV1.getHiveSDKVersion());
					json.put("device_language", Android.getLanguageCode());
					json.put("market", ConfigurationV1.getMarket());
					json.put("model", Android.getDeviceModel());
					json.put("cpu", Android.getCPUType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void sendingLog()
			{
				// A tick that finds another upload in progress simply returns; its logs wait for a
				// later tick.
				if(!HIVEAnalyticsSender.isSending.compareAndSet(false, true)) {
					return;
				}

				Runtime rt = Runtime.getRuntime();
				long maxMemory = rt.maxMemory();
				long allocatedMemory = rt.totalMemory();
				long freeMemory = rt.freeMemory();
				// Headroom is the heap that can still grow plus the free part of the allocated
				// heap. With max 256 MB, total 255 MB and 0.5 MB free, integer division gives 1
				// MB, below the 2 MB limit, so the tick is skipped.
				long size = (maxMemory - allocatedMemory + freeMemory) / 1024 / 1024;

				if (size < LIMIT_FREEMEM_SIZE) {
					Log.w("HIVEConfiguration", String.format("Analytics Log Send Error : Limit Memory = %d MB, Free Memory = %d MB", LIMIT_FREEMEM_SIZE, size));
					HIVEAnalyticsSender.isSending.set(false);
					return;
				}

				JSONObject rootJson = new JSONObjectCI();
				addLogHeader(rootJson);

				// The batch size is the smaller of the configured limit and the queued count; for
				// example, 1000 and 37 queued sends 37.
				int sendCount = MAX_SENDLOG_COUNT < logPersister.getLogCount() ? MAX_SENDLOG_COUNT : logPersister.getLogCount();
				LogPersisterV2.HIVELogTransaction logPersisterTransaction = logPersister.getLogTransaction(sendCount);
				if (logPersisterTransaction == null || logPersisterTransaction.logs.size() == 0) {
					HIVEAnalyticsSender.isSending.set(false);
					return;
				}

				JSONArray jsonArray = new JSONArray();
				for (JSONObject log : logPersisterTransaction.logs) {
					jsonArray.put(log);
				}
				if (jsonArray.length() == 0) {
					HIVEAnalyticsSender.isSending.set(false);
					return;
				}

				try {
					rootJson.put("logBody", jsonArray);
				} catch(Exception e1) {
					e1.printStackTrace();
					HIVEAnalyticsSender.isSending.set(false);
					return;
				}

				String jsonLogDataString = rootJson.toString();

				if (ConfigurationV1.getUseLog()) {
					Log.d("HIVEConfiguration", "[HIVEAnalyticsSender] sendingLog jsonLogDataString : " + jsonLogDataString);
				}

				String url = C2SAnalyticsManager.getServerUrl() + "/v1/recv";

				HttpClient httpClient = new HttpClient(url);
				httpClient.setIsLogging(false);
				httpClient.setAcceptHeader(HttpClient.HttpContentType.JSON.getValue());
				httpClient.setContentTypeHeader(HttpClient.HttpContentType.JSON.getValue());
				httpClient.addHeader("Accept-Encoding", HttpClient.HttpContentType.GZIP.getValue());
				httpClient.addHeader("Content-Encoding", HttpClient.HttpContentType.GZIP.getValue());

				// Counts the batch as in flight so sendAnalyticsLog(JSONObject) includes it in the
				// queue limit. It is set back to 0 once a response is handled, unless a 200 body fails to parse.
				currentSendingCount = jsonArray.length();
				byte[] compressBuffer = null;
				try {
					compressBuffer = GZipCompress(jsonLogDataString);
				} catch (Exception e) {
					// Logs go back to the queue so they can be retried on a later tick.
					logPersisterTransaction.rollback();
					Log.e("HiveAnalytics", e.getMessage());
				}

				if (compressBuffer == null) {
					logPersisterTransaction.rollback();
					HIVEAnalyticsSender.isSending.set(false);
					return;
				}

				// The gzip bytes are the whole request body, matching the Content-Encoding header
				// set above.
				HttpClient.HttpClientResponse httpResponse = httpClient.requestHttp(compressBuffer, null);
				if (httpResponse == null || httpResponse.content == null) {
					logPersisterTransaction.rollback();
					currentSendingCount = 0;
					HIVEAnalyticsSender.isSending.set(false);
					return;
				}

				// A 200 response still needs "success": true in its body; a missing or false flag
				// rolls the batch back. If the body does not parse, neither commit nor rollback is
				// called.
				if(httpResponse.resultApi.isSuccess() && httpResponse.code == 200) {
					try {
						JSONObject resultJson = new JSONObject(httpResponse.content);
						Boolean success = resultJson.optBoolean("success", false);
						if (ConfigurationV1.getUseLog()) {
							Log.d("HIVEConfiguration", "[HIVEAnalyticsSender] sendingLog resultJson : " + resultJson.toString());
						}

						if (success) {
							logPersisterTransaction.commit();
						}
						else {
							logPersisterTransaction.rollback();
						}
						currentSendingCount = 0;

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Log.e("HIVEConfiguration", String.format("Analytics Log Send Error : %s\n%d\n%s", httpResponse.resultApi.toString(), httpResponse.code, httpResponse.content));
					logPersisterTransaction.rollback();
					currentSendingCount = 0;
				}

				HIVEAnalyticsSender.isSending.set(false);
			}

			/**
			 * Returns null for null input. The string is encoded with the platform default
			 * charset, and the output buffer starts at the string's length.
			 */
			public byte[] GZipCompress(String jsonString) throws IOException {
				byte [] compressBuffer = null;
				if(jsonString == null)
					return compressBuffer;

				ByteArrayOutputStream byteOut = new ByteArrayOutputStream(jsonString.length());
				GZIPOutputStream gzipOut = new GZIPOutputStream(byteOut);
				gzipOut.write(jsonString.getBytes());
				gzipOut.close();

				compressBuffer = byteOut.toByteArray();
				byteOut.close();

				return compressBuffer;
			}
			/**
			 * Cancelling the previous task keeps two tasks from sending for the same sender. Delay
			 * and period are both the cycle in milliseconds, so 1.0f gives a first send after 1000
			 * ms and then one every 1000 ms. Timer rejects a period of zero or less, so the cycle
			 * must be positive.
			 */
			public void beginTimerTask() {
				if (timerTask != null)
					timerTask.cancel();

				this.timerTask = new TimerTask() {
					@Override
					public void run() {
						sendingLog();

						// Only the main analytics sender follows changes of the configured send cycle
						if (HIVEAnalyticsSender.this.senderInstance == AnalyticsLogTransfer.getInstance().analyticsSender) {
							if (HIVEAnalyticsSender.this.DEFAULT_TIMER_SECONDS != ConfigurationV1.getAnalyticsSendCycleSeconds()) {
								HIVEAnalyticsSender.this.DEFAULT_TIMER_SECONDS = ConfigurationV1.getAnalyticsSendCycleSeconds();
								// Rescheduling cancels the running task and starts one with the
								// new period.
								beginTimerTask();
							}
						}
					}
				};
				// The timer thread is named after the persister's path.
				timer = new Timer(logPersister.logPath);
				timer.schedule(this.timerTask, (long) (DEFAULT_TIMER_SECONDS * 1000.0f), (long) (DEFAULT_TIMER_SECONDS * 1000.0f));
			}

			public void initWithLogPersisterPath(String path, int maxSendCount, int maxSaveCount, float sendingCycleSecond, boolean blockLog)
			{
				if (ConfigurationV1.getUseLog()) {
					Log.d("HIVEConfiguration", "[HIVEAnalyticsSender] initWithLogPersisterPath path : " + path + ", maxSendCount : " + maxSendCount + ", maxSaveCount : " + maxSaveCount + ", sendingCycleSecond : " + sendingCycleSecond + ", blockLog : " + blockLog);
				}

				// The fields are set before the persister and timer, because beginTimerTask reads
				// logPersister.logPath and DEFAULT_TIMER_SECONDS.
				this.senderInstance = this;
				MAX_SENDLOG_COUNT = maxSendCount;
				DEFAULT_TIMER_SECONDS = sendingCycleSecond;
				isBlockLog = blockLog;
				logPersister = new LogPersisterV2(path);

				beginTimerTask();
			}

		}
	}
