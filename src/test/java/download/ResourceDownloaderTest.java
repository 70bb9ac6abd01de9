package download;

import GLRenderer.EngineStandIn;
import GLRenderer.GLRenderer;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.rentevo.monster.global.AppStart;
import com.rentevo.push.GameActivity;
import com.rentevo.server.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game data from the CDN: StartDownloadRes, the size reported, ResumeDownRes, the zip unpacked, and the failures. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {

	@Test
	public void gameDataIsMeasuredThenDownloadedUnpackedAndTheEngineGoesOn() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		GameActivity game = AppStart.start();
		byte[] zip = zip("map/field.txt", "grass", "ui/title.txt", "Monster Warlord");
		FileServer.files.put("cdn.example/mw/IMG_RES/pack.zip", zip);
		FileServer.files.put("cdn.example/mw/index.txt", ("IMG_RES/pack.zip|" + zip.length + "|1400000000000\n---\n").getBytes());
		EngineStandIn.calls.clear();

		GLRenderer.StartDownloadRes("https://cdn.example/mw/index.txt", "https://cdn.example/mw/");
		engineGets(game, "noticeCDNStartToNative(" + zip.length + ")");

		// the player agrees, then leaves the game while it downloads
		GLRenderer.SetDownloadCompletedPush("Monster Warlord", "MW", "The new lands are ready");
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
		GLRenderer.ResumeDownRes();
		engineGets(game, "goMainToNative()");
		assertTrue(EngineStandIn.calls.contains("refreshProgressToNative(100)"));
		assertEquals("grass", new String(Files.readAllBytes(new File(GameActivity.mRootPath, "res/pack/map/field.txt").toPath())));
		assertEquals("Monster Warlord", new String(Files.readAllBytes(new File(GameActivity.mRootPath, "res/pack/ui/title.txt").toPath())));
		Intent push = shadowOf(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("The new lands are ready", push.getStringExtra("msg"));

		// the next start with the same index keeps what the zip unpacked, and the engine goes on once
		EngineStandIn.calls.clear();
		GLRenderer.StartDownloadRes("https://cdn.example/mw/index.txt", "https://cdn.example/mw/");
		engineGets(game, "goMainToNative()");
		settle(game);
		assertEquals(EngineStandIn.calls.toString(), 1, Collections.frequency(EngineStandIn.calls, "goMainToNative()"));
		assertTrue(new File(GameActivity.mRootPath, "res/pack/map/field.txt").exists());

		// a file that the CDN does not have fails the download (the size was agreed to in this run) and is not kept
		FileServer.files.put("cdn.example/mw/index.txt", ("IMG_RES/pack.zip|" + zip.length + "|1400000000000\nTXT_RES/gone.dat|16|1400000000000\n---\n").getBytes());
		EngineStandIn.calls.clear();
		GLRenderer.StartDownloadRes("https://cdn.example/mw/index.txt", "https://cdn.example/mw/");
		engineGets(game, "noticeProgresseFailedToNative()");
		assertFalse(new File(GameActivity.mRootPath, "res/gone.dat").exists());
	}

	@Test
	public void aMissingIndexFailsAndTooLittleStorageSaysSo() throws Exception {
		GameActivity game = AppStart.start(); // this device has no free space
		FileServer.files.put("cdn.example/small/index.txt", "TXT_RES/text.dat|2048|1400000000000\n---\n".getBytes());
		FileServer.files.put("cdn.example/small/TXT_RES/text.dat", new byte[2048]);
		EngineStandIn.calls.clear();

		GLRenderer.StartDownloadRes("https://cdn.example/none/index.txt", "https://cdn.example/none/");
		engineGets(game, "noticeProgresseFailedToNative()");
		GLRenderer.StartDownloadRes("https://cdn.example/small/index.txt", "https://cdn.example/small/");
		engineGets(game, "noticeNoStorageFailedToNative()");
		settle(game);
		assertFalse(EngineStandIn.calls.toString(), EngineStandIn.calls.contains("goMainToNative()"));
		assertFalse(new File(GameActivity.mRootPath, "res/text.dat").exists());
	}

	/** Gives a downloader that should have stopped the time to go on wrongly. */
	static void settle(GameActivity game) throws Exception {
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		AppStart.glIdle(game);
	}

	/** Runs the main thread and the GL thread until the engine gets the call. */
	static void engineGets(GameActivity game, String call) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !EngineStandIn.calls.contains(call); Thread.sleep(5)) {
			assertTrue("the engine got no " + call + ", only " + EngineStandIn.calls, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			AppStart.glIdle(game);
		}
	}

	static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
				zip.write(namesAndTexts[i + 1].getBytes());
			}
		}
		return bytes.toByteArray();
	}
}
