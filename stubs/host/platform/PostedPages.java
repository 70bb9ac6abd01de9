// The host's part for the library's web pages under Robolectric: the device's web view, which loads no page, keeps
// each page that was posted (its address and the data posted), as a loaded page's address would show.
package platform;

import android.webkit.WebView;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PostedPages extends ShadowWebView {

	/** The pages posted, oldest first: each one's address and its data. */
	public static final List<String[]> posted = new ArrayList<>();

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		posted.add(new String[]{url, new String(postData, StandardCharsets.UTF_8)});
		loadUrl(url);
	}

	/** The data of the last page posted to [url], or null. */
	public static String lastPostedTo(String url) {
		for (int i = posted.size() - 1; i >= 0; i--) if (posted.get(i)[0].equals(url)) return posted.get(i)[1];
		return null;
	}
}
