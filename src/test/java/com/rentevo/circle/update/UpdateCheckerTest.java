package com.rentevo.circle.update;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.rentevo.circle.CircleManager;
import com.rentevo.monster.global.AppStart;
import com.rentevo.push.GameActivity;
import com.rentevo.server.CheckerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

	@Test
	public void aBlockedToolRunningClosesTheGameByTheServersListOrTheBundledOne() throws Exception {
		ActivityManager processes = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// the checker's servers give no list yet, so the bundled one (20140120.omg) holds: a tool on it runs
		running(processes, "org.sbtools.gamehack");
		GameActivity game = AppStart.start();
		// outside Korea the terms gate is not started; the check runs at the first resume
		assertTrue(CircleManager.getInstance().started);
		assertWarningEndsTheGame(game);

		// once the servers give a list, it holds at the next check
		CheckerServer.blocked.addAll(Arrays.asList("com.example.speedhack", "com.example.memoryeditor"));
		running(processes, "com.example.speedhack");
		CircleManager.getInstance().runIcsCheck();
		assertWarningEndsTheGame(game);
		CheckerServer.blocked.clear();
	}

	static void running(ActivityManager processes, String pkg) {
		shadowOf(processes).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(pkg, 4321, new String[] { pkg })));
	}

	static void assertWarningEndsTheGame(GameActivity game) throws Exception {
		assertTrue(AppStart.until(() -> AppStart.dialogOver(game) != null));
		AlertDialog warning = AppStart.dialogOver(game);
		assertEquals("Warning: Unlawful activity", shadowOf(warning).getTitle());
		assertFalse(shadowOf(warning).isCancelable());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		ShadowDialog.reset();
	}
}
