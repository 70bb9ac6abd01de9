// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (Google's jar, published to no Maven
// repository), under the obfuscated name the code calls: the framework's Activity.
package t.g.b.g.a;

import android.app.Activity;

public class b extends Activity {
}
