/*
 * Holds the CDN URL and path that the download handler reads when a CDN_START message starts a
 * download.
 */
package com.rentevo.push;

class CdnInfo {
    public String cdnUrl;
    public String cdnPath;
    
    final GameActivity activity;

	CdnInfo(GameActivity activity) {
		this.activity = activity;
	}
}
