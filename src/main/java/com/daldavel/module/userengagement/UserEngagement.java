/*
 * Turns incoming URI strings into engagement events, queues them and hands them to an event
 * callback, and starts coupon redemptions on a worker thread. getInstance must be called first,
 * because it stores the Activity that event parsing, UI-thread delivery and the coupon request
 * fields all read, and it passes the same Activity to the timeout properties.
 * processEngagementScheme parses a URI, appends the event to the shared queue and drains the queue
 * to the given or registered callback. If neither callback exists, events wait until setCallback
 * is called or until getReceivedEvents pulls them as one JSON batch.
 */
package com.daldavel.module.userengagement;

import android.app.Activity;

import com.daldavel.module.manager.NetworkTimeoutProperties;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEngagement {

	/**
	 * Created eagerly, so every getInstance call returns this same object and only replaces the
	 * static activity.
	 */
	private static UserEngagement instance = new UserEngagement();

	/**
	 * Pending events in arrival order. sendCallback removes them from the front, while makeEvents
	 * empties the whole list, including events it skipped.
	 */
	private ArrayList<UserEngagementEvent> uees;
	private UserEngagementEventCB ueecb;
	private UserEngagementCouponCB ueccb;

	private static Activity activity;

	private UserEngagement() {
		ueecb = null;
		ueccb = null;
		uees = new ArrayList<UserEngagementEvent>();
	}

	public static Activity getActivity() {
		return activity;
	}

	public static UserEngagement getInstance(Activity acti) {
		activity = acti;
		NetworkTimeoutProperties.setContext(activity);
		return instance;
	}

	/**
	 * Wraps one valid event as {"events":[{"index":0,"event":...}]}. It returns null for an event
	 * whose result is not OK, and sendCallback turns that null into onFailedWithScheme with the
	 * event's own result.
	 */
	private String makeEvent(UserEngagementEvent uee) {
		
		JSONArray events = new JSONArray();
		JSONObject event;

		try {

			if(uee.getUEPR() != UserEngagementProcessResult.UserEngagementProcessResultOK){
				return null;
			}
			
			event = new JSONObject();
			event.put("index", 0);
			event.put("event", uee.getJSON());
			events.put(0, event);

		} catch (JSONException e) {

			e.printStackTrace();
			ueecb.onFailedWithScheme(UserEngagementProcessResult.UserEngagementProcessResultInvalidJsonFormat);
			return null;
		}

		JSONObject jsonobject = new JSONObject();

		try {

			jsonobject.put("events", events);
			return jsonobject.toString();

		} catch (JSONException e) {

			e.printStackTrace();
			ueecb.onFailedWithScheme(UserEngagementProcessResult.UserEngagementProcessResultInvalidJsonFormat);
			return null;
		}

	}

	/**
	 * Builds the same envelope for every queued OK event. index counts only the events that were
	 * kept, so a queue of [OK, invalid, OK] produces indexes 0 and 1.
	 */
	private String makeEvents() {

		JSONArray events = new JSONArray();
		JSONObject event;

		int index = 0;

		for ( UserEngagementEvent uee : uees ){

			
			try {

				if(uee.getUEPR() != UserEngagementProcessResult.UserEngagementProcessResultOK){
					continue;
				}
				
				
				event = new JSONObject();
				event.put("index", index);
				event.put("event", uee.getJSON());
				events.put(index, event);
				index++;

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		JSONObject jsonobject = new JSONObject();

		try {

			uees.clear();
			jsonobject.put("events", events);
			return jsonobject.toString();

		} catch (JSONException e) {

			e.printStackTrace();
			return null;
		}
	}

	private void sendCallback() {

		sendCallback(null);
	}
	
	private void sendCallbackForCoupon(Object result) {
	
		try {
			
			// The network response is expected to be a JSON object with string fields code and
			// msg. Any exception while parsing lands in the catch below, which reports a
			// network-error result.
			JSONObject obj = new JSONObject((String)result);
			final String code = obj.getString("code");
			final String msg = obj.getString("msg");

			if (ueccb != null) {

				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// A code that is not in the result enum, such as 999, maps to
						// UserEngagementCouponResultError.
						ueccb.onConsumeCouponCompleted(UserEngagementCouponResult.valueOf(Integer.valueOf(code)), msg);
					}
				});
			}
		} catch (Exception e) {
			
			if (ueccb != null) {

				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						ueccb.onConsumeCouponCompleted(UserEngagementCouponResult.valueOf(UserEngagementCouponResult.UserEngagementCouponResultNetworkError.toInteger()), "Coupon result error.");
					}
				});
			}
			
			e.printStackTrace();
		}
	}

	public boolean consumeCoupon(final UserEngagementCoupon coupon, UserEngagementCouponCB callback) {
		
		ueccb = callback;
		
		Thread th = new Thread() {
			
			public void run() {
				
				Object result = coupon.consume();
				sendCallbackForCoupon(result);
			}
		};
		th.start();
		
		// The result arrives later through the callback; true only means the worker thread was
		// started.
		return true;
	}
	
	public String getReceivedEvents() {

		return makeEvents();
	}
	
	public boolean processEngagementScheme ( String uri ) {
		
		return processEngagementScheme(uri, null, null);
	}

	public void setCallback( UserEngagementEventCB callback) {

		ueecb = callback;
		// Delivers any events that were queued while no callback was registered.
		sendCallback();
	}

	private void sendCallback (UserEngagementEventCB callback) {

		// With no explicit callback and none registered, the queue is left untouched, so the
		// events stay pending.
		if ( callback == null ) {

			if ( ueecb == null ) {

				return;
			}

			callback = ueecb;
		}

		UserEngagementEvent uee;
		String event;

		while ( ! uees.isEmpty() ) {

			uee = uees.get(0);
			event = makeEvent(uee);
			
			if(event != null){
				callback.onReceiveEvent(event);					
			} else {
				
				callback.onFailedWithScheme(uee.getUEPR());
			}
			
			uees.remove(0);
		}
	}

	public void processEngagementScheme ( String uri, UserEngagementEventCB callback ) {

		processEngagementScheme(uri, callback, null);
	}

	private boolean processEngagementScheme ( String uri, UserEngagementEventCB callback, Object plist ) {

		UserEngagementEvent uee = null;

		try {

			uee = new UserEngagementEvent(activity, uri);
			uees.add(uee);

			sendCallback(callback);

			if(uee.getUEPR() != UserEngagementProcessResult.UserEngagementProcessResultOK){
				return false;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return false;
	}

}
