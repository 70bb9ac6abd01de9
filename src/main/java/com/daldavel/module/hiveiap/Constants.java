/*
 * Fixed HiveIAP settings: tag, version parts combined into a version string, required permissions,
 * gateway server addresses, the gateway API names and a network timeout. Interface fields are
 * implicitly static and final, so each gateway address is resolved once, through ModuleManager,
 * when Gateway is first initialized.
 */
package com.daldavel.module.hiveiap;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.VersionEx;

public interface Constants {
	String TAG = "HiveIAP";
	int VERSION_MAJOR = 1; 
	int VERSION_MINOR = 3;
	int VERSION_BUILD = 5;
	int REVISION = 0;
	String STATUS = null;

	String[] PERMISSION = new String[]{ 
			"android.permission.INTERNET"
		};
	
	/**
	 * Built once from the four numeric parts plus a null status.
	 */
	String Version = new VersionEx(VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD, STATUS, REVISION).toString();
	
	interface Network {
		interface Gateway {
			String GATEWAY_LIVE_SERVER = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f686976656961702e7170796f752e636e2f6170692f63616c6c");
			String GATEWAY_STAGING_SERVER = ModuleManager.getInstance().getUrlFromEncoding("687474703a2f2f746573742d686976656961702e636f6d3275732e6e65742f6170692f63616c6c");
			String GATEWAY_SANDBOX_SERVER = ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f73616e64626f782d686976656961702e7170796f752e636e2f6170692f63616c6c");
			/**
			 * Requests target the live gateway; staging and sandbox are defined but not selected
			 * here.
			 */
			String GATEWAY_TARGET_SERVER = GATEWAY_LIVE_SERVER;
			
			enum REQUEST_NETWORK_API {
				/**
				 * Each constant carries a lowercase API name read through getValue.
				 */
				REQUEST_MARKET("market")
				,REQUEST_SHOP("shop")
				,REQUEST_SHOP_BADGE("shop_badge")
				,REQUEST_PURCHASE("purchase")
				,REQUEST_PURCHASE_CHECK("purchase_check")
				
				;
				public String value;
				
				REQUEST_NETWORK_API(String value) {
					this.setValue(value);
				}
				
				private void setValue(String value) {
					this.value = value;
				}
				
				public String getValue() {
					return value;
				}
			}
		}
		
		
		/**
		 * Evaluates to 15000.
		 */
		int TIMEOUT = 15*1000;
	}
}
