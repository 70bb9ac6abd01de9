/*
 * Runs on the GL thread when the view pauses. It calls the native pause, then pauses each
 * MediaPlayer that is playing, taking the players from the keys of GLRenderer.mMediaMap.
 */
package com.rentevo.push;

import GLRenderer.GLRenderer;

import android.media.MediaPlayer;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class PauseTask implements Runnable
{
	final GameSurfaceView outer;

	PauseTask(GameSurfaceView sv)
	{
		this.outer = sv;
	}

	public void run() {

		GLRenderer.onNdkPause();		

		MediaPlayer mp2;
		Set set = (Set) GLRenderer.mMediaMap.entrySet();
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			mp2 = (MediaPlayer) entry.getKey();
			if (mp2.isPlaying() == true)
				mp2.pause();
		}

	}
}
