/*
 * Maps each network request type to its server address for the selected server type.
 */
package com.daldavel.module.userengagement;

import com.daldavel.module.manager.ModuleManager;

public enum UserEngagementNetworkType {
    Consume_Coupon;
    
    /**
     * Mutable state on an enum constant, so it is shared by every caller; getServerURL returns the
     * address for the most recent setServerType call.
     */
    private UserEngagementNetwork.UserEngagementServerType mServerType = UserEngagementNetwork.UserEngagementServerType.Live;  
	
	public String getServerURL(){
		
		switch(this){

		case Consume_Coupon:
			
			switch(mServerType){
			case Live:
				// The string is passed to ModuleManager.getUrlFromEncoding, and its result is the
				// address processNetwork connects to.
				return ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f636f75706f6e2e7170796f752e636e2f63692f636f75706f6e5f706167652f76657273696f6e322f7375626d6974");
			case Staging:
				return ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f746573742d636f75706f6e2e7170796f752e636e2f63692f636f75706f6e5f706167652f76657273696f6e322f7375626d6974");
			case Sandbox:
				return ModuleManager.getInstance().getUrlFromEncoding("68747470733a2f2f73616e64626f782d636f75706f6e2e7170796f752e636e2f63692f636f75706f6e5f706167652f76657273696f6e322f7375626d6974");
			default:
				return null;
			
			}
		}
		return null;
	}
	
	public void setServerType(UserEngagementNetwork.UserEngagementServerType serverType) {
		
		this.mServerType = serverType;
	}
}
