// Robolectric's WebView keeps the URL it loads but not the one it is posted to: this shadow keeps that too, as
// the system's part of the sign-in's web pages. Tests and the example use it with @Config(shadows = ...).
package platform;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
	public String postedUrl;
	public String postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = new String(postData);
	}
}
