package com.rentevo.circle.core;

import android.os.Handler;

/**
 * Hands events to the one handler set last: GvDrmActivity's during the terms check, then
 * CircleManager's. Events sent while no handler is set are dropped.
 */
public class EventTracker {
	public static final int START = 1;
	public static final int PAUSE = 2;
	public static final int RESUME = 3;
	public static final int COMPLETE = 4;
	public static final int LEVELUP = 5;
	public static final int ITEM = 8;

	private static EventTracker instance;
	private Handler handler;

	public static EventTracker getInstance() {
		if (instance == null) {
			instance = new EventTracker();
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void sendEvent(int what, String obj, int arg1, int arg2) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
		}
	}
}
