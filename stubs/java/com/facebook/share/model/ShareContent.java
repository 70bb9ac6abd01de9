// Stand-in for the Facebook SDK (served only as AARs): what a dialog shares, as the graph keeps it.
package com.facebook.share.model;

import org.json.JSONObject;

public abstract class ShareContent {
	/** The stand-in's own part: the content as the graph keeps it. */
	public abstract JSONObject toJSON() throws Exception;
}
