/*
 * Holds an eagerly created singleton and an enum of server environments, each carrying an integer
 * code from -1 for no setting to 3 for development.
 */
package com.daldavel.module.manager;

public class ModuleManager {
	private static ModuleManager manager = new ModuleManager();
	
	public static enum SERVER_STATE {
		NON_SETTING(-1),
		LIVE_SERVER(0),
		STAGING_SERVER(1),
		SANDBOX_SERVER(2),
		DEV_SERVER(3);
		
		public int number;
			
		private SERVER_STATE(int num) {
			this.setValue(num);
		}
		
		private void setValue(int num) {
			this.number = num;
		}
			
		/**
		 * Returns the code as text, e.g. "-1" for NON_SETTING.
		 */
		public String getStringValue() {
			return String.valueOf(this.number);
		}
			
		public int getValue() {
			return this.number;
		}
	}
	
	private ModuleManager() {
		
	}
	
	public static ModuleManager getInstance() {
		return manager;
	}
}
