/*
 * Receives push broadcasts, hands each one to the app's CircleGcmIntentService while holding a
 * wake lock, and may show a toast with the sender and message. startWakefulService tags the intent
 * with a numeric id and stores a timed partial wake lock under that id in a shared static map.
 * Calling completeWakefulIntent with the same intent releases that lock. onReceive gates
 * everything on the push setting and records the first notification id it sees. It then picks
 * toast behaviour from the pushtype extra and the intent action.
 */
package com.rentevo.circle.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Toast;

import com.rentevo.circle.core.CircleConfig;
import com.rentevo.circle.util.CircleUtils;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Maps each wake-lock id to its lock; every access synchronizes on this map.
	 */
	private static final SparseArray wakeLocks = new SparseArray();
	private static int nextWakeLockId = 1;
	
	public static ComponentName startWakefulService(Context context, Intent intent) {
		synchronized (wakeLocks) {
			int id = nextWakeLockId;
			nextWakeLockId++;
			// Wrap-around guard: past Integer.MAX_VALUE the counter turns negative and is reset to
			// 1, so 0 is never issued, and completeWakefulIntent reads 0 as no lock.
			if (nextWakeLockId <= 0) {
				nextWakeLockId = 1;
			}

			intent.putExtra("android.support.content.wakelockid", id);
			
			Log.w( "GcmBroadcastReceiver", "startService " );
			
			ComponentName comp = null;
			// From Android O a background app cannot start a plain service, so
			// startForegroundService is used, and that service must then call startForeground soon
			// after it starts.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				comp = context.startForegroundService(intent);
			} else {
				comp = context.startService(intent);
			}
			
			// No lock is taken when no component was started, though the id extra stays on the
			// intent.
			if (comp == null) {
				Log.w( "GcmBroadcastReceiver", "ComponentName is null" );
				return null;
			}
			else {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "wake:" + comp.flattenToShortString() );
				// Because the lock is not reference counted, one release frees it; the 60-second
				// timeout frees it anyway if the intent is never completed.
				wl.setReferenceCounted(false);
				wl.acquire(60000);
				wakeLocks.put(id, wl);
			}
			return comp;
		}
	}

	public static boolean completeWakefulIntent(Intent intent) {
		// 0 is the default for a missing extra, which matches the counter never issuing 0.
		int id = intent.getIntExtra("android.support.content.wakelockid", 0);
		if (id == 0) {
			return false;
		}
		synchronized (wakeLocks) {
			PowerManager.WakeLock wl = (PowerManager.WakeLock) wakeLocks.get(id);
			if (wl != null) {
				wl.release();
				wakeLocks.remove(id);
				return true;
			}
			// We return true whether or not we actually found the wake lock:
			// the return code tells whether the Intent contained
			// an identifier for a wake lock. A missing wake lock only logs a warning.
			Log.w("GcmBroadcastReceiver", "No active wake lock id #" + id);
			return true;
		}
	}
	
	private void showToast(Context context, Intent intent) {
		String sender = intent.getStringExtra("sender");
		String msg = intent.getStringExtra("msg");
		
		// Both extras are required; a push lacking either shows no toast.
		if (sender != null && msg != null) {

			Toast toast = Toast.makeText(context, 
							Html.fromHtml(
							  "\n" 
							+ sender + "\n"
							+ msg + "\n"),
							Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Returning here also skips starting the service, so pushes are dropped entirely while
		// disabled.
		if(CircleConfig.getInstance().isPushEnabled(context) == false) {
			return;
		}
		
		String newNotificationId = intent.getStringExtra("gvNotificationId");
		byte[] savedNotifId = CircleUtils.readData(context, "gvNotificationId");

		if (newNotificationId != null) {
			// A stored value of length 0 or 1 counts as none and is overwritten. Otherwise the
			// stored id is kept and a match only logs, so a repeated notification is still
			// processed.
			if(savedNotifId == null || savedNotifId.length <= 1){
				Log.i("GcmBroadcastReceiver", "+-------------------------------");
				Log.i("GcmBroadcastReceiver", "| GCMBroadcastReceiver.onReceive _newNotificationId : " + newNotificationId);
				Log.i("GcmBroadcastReceiver", "+-------------------------------");
				CircleUtils.writeData(context, "gvNotificationId", newNotificationId.getBytes());
				
			}else{
				final String _savedNotifId = new String(savedNotifId);

				Log.i("GcmBroadcastReceiver", "+-------------------------------");
				Log.i("GcmBroadcastReceiver", "| GCMBroadcastReceiver.onReceive _savedNotificationId : " + _savedNotifId);
				Log.i("GcmBroadcastReceiver", "| GCMBroadcastReceiver.onReceive _newNotificationId : " + newNotificationId);
				Log.i("GcmBroadcastReceiver", "+-------------------------------");
				
				if(_savedNotifId.equals(newNotificationId)) {
					Log.i("GcmBroadcastReceiver", "_savedNotificationId equals _newNotificationId.");
				}
			}
		}
		
		Log.w( "GcmBroadcastReceiver", "onReceive" );

		String packageName = context.getPackageName();
		String className = packageName + ".CircleGcmIntentService";
		
		// The intent is retargeted to a service named after the app's package, e.g. package
		// com.example.app gives com.example.app.CircleGcmIntentService.
		intent.setComponent( new ComponentName( packageName, className) );
		startWakefulService(context, intent);
		
		// The result code only has meaning for ordered broadcasts.
		if (isOrderedBroadcast() ) {
			setResultCode( Activity.RESULT_OK );
		}
		
		String stringPushType = intent.getStringExtra("pushtype");
		// A missing or non-numeric pushtype falls back to 1: "2" parses to 2 and skips the toast,
		// while "abc" keeps 1.
		int type = 1;

		if (stringPushType != null) {
			try {
				type = Integer.parseInt(stringPushType);
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		if( type != 2 && 
			GcmRegistry.isToastDisabled(context) == false) {
			
			String action = intent.getAction();
			// Local pushes have their own suppression switch on top of the global toast setting;
			// every other action checks only the global one.
			if(action.equals("com.rentevo.push.intent.LOCAL")) {
				
				if(CircleUtils.isLocalToastSuppressed(context) == false) {
					showToast(context, intent);
				}
			}else {
				showToast(context, intent);
			}
		}
	}
}
