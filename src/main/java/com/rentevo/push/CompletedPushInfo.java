/*
 * Holds the title, message and image URL for the local push sent when a download completes.
 */
package com.rentevo.push;

class CompletedPushInfo {
    public String title;
    public String message;
    public String imageUrl;
    
    final GameActivity activity;
	
	CompletedPushInfo(GameActivity activity) {
		this.activity = activity;
	}
}
