package com.rentevo.monster.global;

import GLRenderer.EngineStandIn;

import com.rentevo.push.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherHandsOverToTheGameActivityWhichRunsTheEngine() throws Exception {
		EngineStandIn.calls.clear();

		GameActivity game = AppStart.start();

		assertTrue(game instanceof MonsterWarlordActivity);
		assertSame(game.myGameLayout, game.mGLSurfaceView.getParent());
		// onCreate's self-checks reach the engine through the GLRenderer it built, then the frame
		assertEquals(Arrays.asList("onNdkGetSig(context)", "onNdkGetCrc(context)"), EngineStandIn.calls.subList(0, 2));
		assertTrue(EngineStandIn.calls.containsAll(Arrays.asList("onNdkSurfaceCreated()", "onNdkSurfaceChanged("
				+ game.device_screen_width + ", " + game.device_screen_height + ")", "onNdkDrawFrame()")));
	}
}
