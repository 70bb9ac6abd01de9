// Stand-in for the Facebook SDK (served only as AARs): the app request dialog; a confirmed request is
// added to each recipient's app requests in the stand-in's graph. The recipients are the content's, or
// those that the user picked (the result's "to" extra).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import com.facebook.GraphRequestAccess;
import com.facebook.share.model.GameRequestContent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;

public class GameRequestDialog extends FacebookDialog<GameRequestContent, GameRequestDialog.Result> {

	public GameRequestDialog(Activity activity) {
		super(activity, 0xfacf);
	}

	public static class Result {
		private final String requestId;
		private final List<String> requestRecipients;

		Result(String requestId, List<String> requestRecipients) {
			this.requestId = requestId;
			this.requestRecipients = requestRecipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}

	@Override
	Result confirm(String userId, GameRequestContent content, Intent data) throws Exception {
		List<String> recipients = new ArrayList<>(content.getRecipients());
		if (recipients.isEmpty() && data != null && data.getStringArrayExtra("to") != null)
			recipients.addAll(Arrays.asList(data.getStringArrayExtra("to")));
		String requestId = null;
		for (String recipient : recipients) {
			JSONObject request = content.toJSON().put("from", userId);
			requestId = GraphRequestAccess.add(recipient, "apprequests", request);
		}
		return new Result(requestId, recipients);
	}
}
