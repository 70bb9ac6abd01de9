package com.rentevo.push;

import GLRenderer.EngineStandIn;
import GLRenderer.GLRenderer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rentevo.monster.global.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that the engine runs through the game activity: the frame's input and pause, Back and
 * exit, text fields, permissions. The app starts for each test: the host ends the GL thread after
 * every test.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	GameActivity game;

	@Before
	public void start() throws Exception {
		game = AppStart.start();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppStart.glIdle(game);
		EngineStandIn.calls.clear();
	}

	@Test
	public void touchesReachTheEngineInGameUnitsAndPauseStopsEngineAndSound() throws Exception {
		// the engine draws at twice the device's size
		GLRenderer.GetDeviceWidth(game.device_screen_width * 2);
		GLRenderer.GetDeviceHeight(game.device_screen_height * 2);
		long now = SystemClock.uptimeMillis();
		game.mGLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
		game.mGLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 140, 50, 0));
		game.mGLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 140, 50, 0));
		AppStart.glIdle(game);
		assertEquals(Arrays.asList("onTouchEvent(0, 200, 100)", "onTouchEvent(2, 280, 100)", "onTouchEvent(1, 280, 100)"), engineCalls("onTouch"));

		// a looping sound from the game data plays, then the game goes to the background
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		writeFile(GameActivity.mRootPath + "res/bgm.ogg");
		MediaPlayer bgm = new MediaPlayer();
		GLRenderer.Sound_Load(bgm, "res/bgm.ogg", 1);
		GLRenderer.Sound_Play(bgm);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(bgm.isPlaying());
		EngineStandIn.calls.clear();

		ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
		AppStart.glIdle(game);
		assertEquals(Arrays.asList("onNdkPause()"), engineCalls("onNdk"));
		assertFalse(bgm.isPlaying());
		EngineStandIn.calls.clear();

		// back in front: the engine resumes, and a second later the paused sound goes on
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(game);
		AppStart.glIdle(game);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList("onNdkResume()", "onNdkSoundState(0)"), engineCalls("onNdk"));
		assertTrue(bgm.isPlaying());
		GLRenderer.Sound_Destroy(bgm);
	}

	@Test
	public void backAsksTheEngineThenTheExitDialogStaysOrQuits() throws Exception {
		game.onBackPressed();
		AlertDialog dialog = exitDialog();
		assertEquals(Arrays.asList("onNdkBackPressed()"), engineCalls("onNdk"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());

		game.onBackPressed();
		exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.isFinishing());
		assertEquals(1, GameActivity.isExit);

		// the engine's own exit
		GameActivity again = AppStart.start();
		GLRenderer.GameExit();
		assertTrue(again.isFinishing());
	}

	private AlertDialog exitDialog() throws Exception {
		AppStart.glIdle(game);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(game.getString(ResString.quit_msg), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void textFieldsAreLaidOutFilledReadAndDestroyed() throws Exception {
		GLRenderer.GetDeviceWidth(game.device_screen_width * 2);
		GLRenderer.GetDeviceHeight(game.device_screen_height * 2);
		GLRenderer.TextFieldInit(0, 0, game.game_screen_width, game.game_screen_height);
		GLRenderer.CreateTextField(200, 100, 300, 60, 0, 16);
		GLRenderer.CreateTextField(200, 300, 300, 60, 1, 8);
		ImeEditText name = (ImeEditText) game.arrEdit.get(0);
		ImeEditText number = (ImeEditText) game.arrEdit.get(1);
		assertTrue(name.getParent() == game.editTextLayout && game.editTextLayout.getParent() == game.myGameLayout);
		assertEquals(16, name.maxBytes);

		// in device pixels: centre y 200, height 30, moved down 10
		GLRenderer.SetTextLocation(0, 200, 400);
		GLRenderer.SetTextPos(0, 20);
		assertEquals(200 - 30 / 2 + 10, ((android.widget.RelativeLayout.LayoutParams) name.getLayoutParams()).topMargin);
		GLRenderer.SetTextFieldHidden(1, 1);
		assertEquals(View.GONE, number.getVisibility());

		name.setText("Warlord");
		assertEquals("Warlord", new String(GLRenderer.GetTextFieldString(0)));
		GLRenderer.ClearTextField(0);
		assertEquals("", new String(GLRenderer.GetTextFieldString(0)));

		GLRenderer.TextFieldDestroy();
		assertNull(name.getParent().getParent());
		assertEquals("", new String(GLRenderer.GetTextFieldString(0)));
	}

	@Test
	public void aTextFieldKeepsToItsByteLimit() throws Exception {
		GLRenderer.TextFieldInit(0, 0, game.game_screen_width, game.game_screen_height);
		GLRenderer.CreateTextField(100, 100, 200, 40, 0, 5);
		ImeEditText field = (ImeEditText) game.arrEdit.get(0);

		field.setText("abc\uAC00"); // Hangul counts two: 5 bytes
		field.append("d");
		assertEquals("abc\uAC00", field.getText().toString());
		assertEquals(4, field.getSelectionEnd());
	}

	@Test
	public void permissionsAreCheckedAskedAndAnsweredToTheEngine() throws Exception {
		assertEquals(-1, GLRenderer.CheckSelfPermission(3)); // first time: may ask
		assertEquals(-2, GLRenderer.CheckSelfPermission(3)); // asked before, no rationale

		GLRenderer.RequestPermission(3);
		assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE }, shadowOf(game).getLastRequestedPermission().requestedPermissions);
		game.onRequestPermissionsResult(3, new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_DENIED });
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		game.onRequestPermissionsResult(3, new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_GRANTED });
		AppStart.glIdle(game);
		assertEquals(Arrays.asList("RequestPermissionCallBack(false)", "RequestPermissionCallBack(true)"), engineCalls("RequestPermission"));
		assertEquals(1, GLRenderer.CheckSelfPermission(3));
	}

	/** The engine's calls of one kind (the push registration reaches it too, when it will). */
	static List<String> engineCalls(String prefix) {
		synchronized (EngineStandIn.calls) {
			return EngineStandIn.calls.stream().filter(call -> call.startsWith(prefix)).collect(Collectors.toList());
		}
	}

	static void writeFile(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[64]);
		}
	}
}
