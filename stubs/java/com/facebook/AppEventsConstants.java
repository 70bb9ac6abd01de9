// Stand-in for the Facebook SDK 3.x AppEventsConstants (not served): the event name used.
package com.facebook;

public class AppEventsConstants {
	public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";
}
