/*
 * Handles incoming push intents on a background worker thread: onHandleIntent sorts each intent by
 * its GCM message type, passes received messages and local push broadcasts to the subclass's
 * onMessage and error types to onSendError, then releases the wakeful receiver's wake lock.
 * Subclasses can call showNotification to build a custom RemoteViews notification from the
 * intent's extras and hand it, with a launch intent, to PushNotifier. On Android 8.0 and later
 * onCreate first puts the service in the foreground.
 */
package com.rentevo.circle.gcm;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rentevo.circle.util.CircleUtils;
import com.rentevo.circle.notification.PushNotifier;

import java.util.Calendar;

public abstract class GcmMessageService extends IntentService {

	public GcmMessageService() {
		super("GcmIntentService");
		Log.i("GCM", "GcmIntentService: create");
	}
	
	/**
	 * Pads the clock text to two digits: 7 becomes "07", while 14 stays "14".
	 */
	private String twoDigits(int pVal) 
	{
		if (pVal >= 10) return String.valueOf(pVal);
		
		String str = "0" + String.valueOf(pVal);
		return str;
	}
	
	/**
	 * A callback extra of at least 8 characters becomes an ACTION_VIEW URI; a shorter or missing
	 * one falls back to the app's own launch intent. Every push extra is copied onto the result so
	 * the opened screen can read it.
	 */
	private Intent buildLaunchIntent(Context context, Intent pPushIntent) {
		String callback = pPushIntent.getStringExtra("callback");
		System.out.println("_callback = " + callback);
		
		Intent intent = null;
		if (callback != null && callback.length() >= 8) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(callback));
		}
		else {
			intent = context.getPackageManager().getLaunchIntentForPackage( 
					context.getPackageName() );
		}
		
		intent.putExtras( pPushIntent.getExtras() );
		
		return intent;
	}
	
	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onSendError(String msg);
	
	public void showNotification(Context pContext, Intent intent){
		
		String package_name = pContext.getPackageName();
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		
		// These layout ids are added before buildLaunchIntent copies the extras, so the launched
		// screen receives them as well.
		intent.putExtra("iconLayoutId", CircleUtils.getResourceId(pContext, "noti_icon", "id", package_name));
		intent.putExtra("bannerLayoutId", CircleUtils.getResourceId(pContext, "noti_image_banner", "id", package_name));
		intent.putExtra("messageBodylayoutId", CircleUtils.getResourceId(pContext, "noti_message_body", "id", package_name));
		
		RemoteViews mRemoteView = new RemoteViews(pContext.getPackageName(),CircleUtils.getResourceId(pContext, "custom_notification", "layout",  package_name));
		
		// A missing iconId extra reads as 0.
		mRemoteView.setImageViewResource(CircleUtils.getResourceId(pContext, "noti_icon", "id", package_name), intent.getIntExtra("iconId", 0));
		mRemoteView.setTextViewText(CircleUtils.getResourceId(pContext, "noti_sender", "id", package_name), intent.getStringExtra("sender"));
		mRemoteView.setTextViewText(CircleUtils.getResourceId(pContext, "noti_time", "id", package_name), twoDigits(hour) + ":" + twoDigits(minutes));
		mRemoteView.setTextViewText(CircleUtils.getResourceId(pContext, "noti_message", "id", package_name), intent.getStringExtra("msg"));
		
		// A display_type of "2" hides the message body and keeps the banner; any other value, or
		// none, hides the banner instead.
		String display_type = intent.getStringExtra("display_type");
		if(display_type != null && display_type.equals("2")) mRemoteView.setViewVisibility(CircleUtils.getResourceId(pContext, "noti_message_body", "id", package_name), View.GONE);
		else mRemoteView.setViewVisibility(CircleUtils.getResourceId(pContext, "noti_image_banner", "id", package_name), View.GONE);
		
		PushNotifier.getInstance().showNotification(pContext, buildLaunchIntent(pContext, intent), mRemoteView);
	}
	
	@Override 
    public void onCreate(){

    	super.onCreate();
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		// From Android 8.0 a foreground notification needs a channel and a small icon.
    		NotificationChannel channel = new NotificationChannel(getClass().getSimpleName(), getClass().getSimpleName(), NotificationManager.IMPORTANCE_MIN);
    		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    		// The subclass's simple name serves as channel id, channel name and, through its hash,
    		// the notification id, so each subclass gets its own channel and foreground
    		// notification.
    		startForeground(getClass().getSimpleName().hashCode(), 
    				new NotificationCompat.Builder(this, channel.getId())
									.setSmallIcon(getApplicationInfo().icon)
									.setPriority(NotificationCompat.PRIORITY_MIN)
									.setAutoCancel(true)
									.build());
    	}
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Context context = getApplicationContext();
		Bundle extras = intent.getExtras();
		
		String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
		
		// An intent with no extras skips all handling but still reaches the wake lock release
		// below.
		if (false == extras.isEmpty()) {
			
			if ("send_error".equals(messageType)) {
				onSendError("Send error: " + extras.toString());
			}
			else if ("deleted_messages".equals(messageType)) {
				onSendError("Deleted messages on server: " + extras.toString());
			}
			else if ("gcm".equals(messageType)) {
				onMessage(context, intent);
				Log.i("GCM", "Received: " + extras.toString());
			}
			else {
				// Intents without a GCM type reach onMessage only when their action is the local
				// push action.
				Log.i("GCM", "Not Google Message Type: " + messageType);

				// Circle local push messages are not Google messages; handle them here.
				String action = intent.getAction();
				if(action.equals("com.rentevo.push.intent.LOCAL")) {
					onMessage(context, intent);
				}
			}
		}
    	// Runs after handling so the wake lock taken by GcmBroadcastReceiver is released; leaving
    	// it out would keep the device awake.
    	GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
