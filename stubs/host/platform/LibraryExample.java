// The platform library's example: the game's part, under Robolectric, against the platform server stand-in.
// Run it with: mvn -q -B test -Dtest=LibraryExample
package platform;

import android.app.Activity;
import android.app.Application;
import com.galvivo.Configuration;
import com.galvivo.ResultAPI;
import com.galvivo.base.HiveInitProvider;
import com.prilerex.hiveprotocol.UrlManager;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The library's host is a plain application: the game's own is no part of it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PostedPages.class)
public class LibraryExample {

	@Test
	public void run() throws Exception {
		PlatformServer server = new PlatformServer();
		System.setProperty(UrlManager.SERVER_URL, server.url());
		try {
			// What the system does at the process's start: the library's provider from the manifest.
			Robolectric.setupContentProvider(HiveInitProvider.class, "com.rentevo.monster.global.HiveInitProvider");
			// Configuration set-up: the game's activity; the rest comes from res/raw/hive_config.xml.
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			Configuration.INSTANCE.setContext(activity);
			System.out.println("[library] configuration: appId = " + Configuration.INSTANCE.getAppId());

			// The library's set-up: the provision server's metadata.
			ResultAPI[] result = new ResultAPI[1];
			String[] value = new String[1];
			CountDownLatch done = new CountDownLatch(1);
			Configuration.INSTANCE.getMetaData("device_mgt_count", true, (r, v) -> {
				result[0] = r;
				value[0] = v;
				done.countDown();
			});
			done.await(30, TimeUnit.SECONDS);
			System.out.println("[library] set-up (provision metadata): " + result[0] + ", device_mgt_count = " + value[0]);

			IapExample.run(activity);
			PushExample.run(activity, server);
			// Social: SocialHive, SocialFacebook, SocialV4 (SocialExample)
			SocialExample.run(server);

			PromotionExample.run(server);

			// Sign-in last: it begins from a library not set up (the examples above run on the push example's player).
			AuthExample.run(activity, server);
			// Game after the sign-in: its player signs in with Google.
			GameExample.run(activity, server);
		} finally {
			System.clearProperty(UrlManager.SERVER_URL);
			server.stop();
		}
	}
}
