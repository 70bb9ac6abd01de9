package GLRenderer;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.rentevo.monster.global.AppStart;
import com.rentevo.push.GameActivity;

import download.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services that the engine asks of the renderer: device data, crypto, sound, and the small UI calls. */
@RunWith(RobolectricTestRunner.class)
public class GLRendererTest {

	@Test
	public void spinnerClipboardVibrationWebAndTheCrossingPopUp() throws Exception {
		RuntimeEnvironment.setQualifiers("fr-rFR");
		GameActivity game = AppStart.start();

		GLRenderer.StartSpinner();
		assertEquals(View.VISIBLE, game.spinner.getVisibility());
		GLRenderer.StopSpinner();
		assertEquals(View.GONE, game.spinner.getVisibility());

		GLRenderer.CopyClipBoard(" MW-7731 ".getBytes());
		assertEquals("MW-7731", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

		assertTrue(GLRenderer.hasVibrator());
		GLRenderer.VibrateStart(300);
		assertEquals(300, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		GLRenderer.StartWeb("https://cafe.example/mw".getBytes());
		assertEquals("https://cafe.example/mw", shadowOf(game).getNextStartedActivity().getDataString());

		// French is language 7 of the engine
		GLRenderer.OpenCrossingPopUp("https://cross.example/popup".getBytes(), "u42".getBytes(), 2);
		Intent popup = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, popup.getAction());
		assertEquals("https://cross.example/popup?game_type=MW&lang_type=fr&ukey=u42&ekey="
				+ CryptoUtils.sha1Hex(new String(GLRenderer.GetDeviceUUID())) + "&db_name=3", popup.getDataString());
	}

	@Test
	public void screenLocaleAndDeviceDataAndTheUuidKeptInItsThreePlaces() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameActivity game = AppStart.start();
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a90c31d7e4b68");

		assertEquals(game.device_screen_width, GLRenderer.GetDeviceWidth(640));
		assertEquals(game.device_screen_height, GLRenderer.GetDeviceHeight(960));
		assertEquals(1, GLRenderer.GetDeviceLang()); // English
		assertEquals(TimeZone.getDefault().getRawOffset() / 60000, GLRenderer.GetTimeOffset());
		assertEquals("1.0", GLRenderer.GetVerStr());
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/data/" + game.getPackageName() + "/", GLRenderer.GetResPath());
		assertEquals("356938035643809", new String(GLRenderer.GetUDID()));
		assertEquals("5f2a90c31d7e4b68", new String(GLRenderer.GetGvUUID()));
		assertEquals("0", new String(GLRenderer.GetGvDeviceID())); // READ_PHONE_STATE not granted
		assertEquals(Build.MODEL, new String(GLRenderer.GetGvPhoneModel()));

		// the UUID is made once, kept in the app's files and in two folders, and comes back from any
		assertEquals("356938035643809", new String(GLRenderer.GetDeviceUUID()));
		File[] places = { game.getFileStreamPath("uuid"), new File(GameActivity.mUUIDRootPath_SD, "uuid"), new File(GameActivity.mUUIDRootPath_IN, "uuid") };
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("000000000000000");
		for (File place : places) {
			assertTrue(place.getPath(), place.isFile());
		}
		places[0].delete();
		places[2].delete();
		assertEquals("356938035643809", new String(GLRenderer.GetDeviceUUID()));
		assertTrue(places[0].isFile() && places[2].isFile());

		// an empty file in the first folder is passed over, not read forever
		new FileOutputStream(places[1]).close();
		FutureTask<byte[]> read = new FutureTask<>(GLRenderer::GetDeviceUUID);
		Thread reader = new Thread(read);
		reader.setDaemon(true);
		reader.start();
		try {
			assertEquals("356938035643809", new String(read.get(10, TimeUnit.SECONDS)));
		} finally {
			places[1].delete();
		}

		// a tablet without telephony has no device id
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId(null);
		assertEquals("", new String(GLRenderer.GetUDID()));
	}

	@Test
	public void encryptAndDecryptRoundTrip() throws Exception {
		AppStart.start();
		byte[] key = "k3y-of-16-bytes!".getBytes();
		byte[] cipher = GLRenderer.Encrypt("gold=1200;gems=35".getBytes(), key);
		assertEquals(32, cipher.length); // two AES blocks, padded
		assertFalse(new String(cipher).contains("gold"));
		assertArrayEquals("gold=1200;gems=35".getBytes(), GLRenderer.Decrypt(cipher, key));
	}

	@Test
	public void soundsLoadPlayFromGameDataOrAssetsStopAndAreDestroyed() throws Exception {
		GameActivity game = AppStart.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		File data = new File(GameActivity.mRootPath + "res/sound/hit.ogg");
		data.getParentFile().mkdirs();
		new FileOutputStream(data).close();

		MediaPlayer hit = new MediaPlayer();
		GLRenderer.Sound_Load(hit, "res/sound/hit.ogg", 0);
		GLRenderer.Sound_Play(hit);
		// a name that is not in the game data plays from the app's assets (the player decodes nothing)
		MediaPlayer click = new MediaPlayer();
		GLRenderer.Sound_Load(click, "circle/B_eng.png", 1);
		GLRenderer.Sound_Play(click);
		ShadowLooper.idleMainLooper();
		assertTrue(hit.isPlaying() && click.isPlaying());
		assertFalse(hit.isLooping());
		assertTrue(click.isLooping());
		assertEquals(1, ((PlaybackState) GLRenderer.mMediaMap.get(hit)).playing);

		GLRenderer.Sound_Stop(hit);
		assertFalse(hit.isPlaying());
		assertEquals(1, ((PlaybackState) GLRenderer.mMediaMap.get(hit)).position);

		GLRenderer.Sound_Destroy(hit);
		GLRenderer.Sound_Destroy(click);
		assertNull(GLRenderer.mMediaMap.get(hit));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState());
	}
}
