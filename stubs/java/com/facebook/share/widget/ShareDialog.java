// Stand-in for the Facebook SDK (served only as AARs): the share dialog; a confirmed share is a post on
// the user's feed in the stand-in's graph.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import com.facebook.GraphRequestAccess;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends FacebookDialog<ShareContent, Sharer.Result> {

	public ShareDialog(Activity activity) {
		super(activity, 0xface);
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	@Override
	Sharer.Result confirm(String userId, ShareContent content, Intent data) throws Exception {
		return new Sharer.Result(GraphRequestAccess.add(userId, "feed", content.toJSON()));
	}
}
