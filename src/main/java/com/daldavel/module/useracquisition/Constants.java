/*
 * Holds the user acquisition module's version, tag, permissions and network settings as interface
 * constants. Every gateway address is produced at class initialization by passing an encoded
 * string to ModuleManager.getInstance().getUrlFromEncoding, so that manager must be reachable when
 * Gateway is first touched. Each of the four environments has an API base and a promotion host,
 * and the target constants pick one of them.
 */
package com.daldavel.module.useracquisition;

import android.Manifest;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.VersionEx;

public interface Constants {
	public static final int VERSION_MAJOR = 1;
	public static final int VERSION_MINOR = 1;
	public static final int VERSION_BUILD = 0;
	public static final String STATUS = null;
	public static final int REVISION = 0;

	public static final String TAG = "UserAcquisition";
	/**
	 * VersionEx builds the string from major 1, minor 1, build 0, a null status and revision 0.
	 */
	public static final String Version = new VersionEx(VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD, STATUS, REVISION).toString();
	
	public static final String[] PERMISSION = { Manifest.permission.INTERNET };
	public static interface Network {
		/**
		 * Network timeout value, taken to be milliseconds, so 15000 is 15 seconds.
		 */
		public static final int TIMEOUT = 15000;
		
		public static interface Gateway {
			public static final String GATEWAY_LIVE_SERVER = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f70726f6d6f74696f6e2e7170796f752e636e2f75612f");
			public static final String GATEWAY_STAGING_SERVER = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f746573742d70726f6d6f74696f6e2e7170796f752e636e2f75612f");
			public static final String GATEWAY_SANDBOX_SERVER = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f73616e64626f782d70726f6d6f74696f6e2e7170796f752e636e2f75612f");
			public static final String GATEWAY_DEV_SERVER = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f6465762d70726f6d6f74696f6e2e7170796f752e636e2f75612f");
			/**
			 * Requests go to the live API base, unless this alias is pointed at another
			 * environment.
			 */
			public static final String GATEWAY_TARGET_SERVER = GATEWAY_LIVE_SERVER;

			public static final String GATEWAY_LIVE_SERVER_PROMOTION = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f70726f6d6f74696f6e2e7170796f752e636e");
			public static final String GATEWAY_STAGING_SERVER_PROMOTION = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f746573742d70726f6d6f74696f6e2e7170796f752e636e");
			public static final String GATEWAY_SANDBOX_SERVER_PROMOTION = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f73616e64626f782d70726f6d6f74696f6e2e7170796f752e636e");
			public static final String GATEWAY_DEV_SERVER_PROMOTION = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f6465762d70726f6d6f74696f6e2e7170796f752e636e");
			/**
			 * Promotion requests likewise use the live promotion host.
			 */
			public static final String GATEWAY_PROMOTION_SERVER = GATEWAY_LIVE_SERVER_PROMOTION;
			
			/**
			 * API path segment, decoded the same way as the hosts.
			 */
			public static final String SUBPATH_API_INIT = ModuleManager.getInstance().getUrlFromEncoding("2f6170692f696e6974");

			/**
			 * getValue returns the request type's lowercase name, user or companion.
			 */
			public static enum REQUEST_NETWORK_API {
				REQUEST_USER("user"),
				REQUEST_COMPANION("companion");
				
				private String value;

				private REQUEST_NETWORK_API(String value) {
					setValue(value);
				}
				
				private void setValue(String value) {
					this.value = value;
				}
				
				public String getValue() {
					return value;
				}
			}
		}
	}

}
