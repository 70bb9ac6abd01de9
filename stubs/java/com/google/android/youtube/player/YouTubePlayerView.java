// Stand-in for the YouTube Android Player API's YouTubePlayerView (Google's jar, published to no Maven repository;
// initialize under its obfuscated name v): a plain view whose player plays nothing, told by the host (playToEnd)
// when the video has been watched to its end.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import t.g.b.g.a.d;

public class YouTubePlayerView extends FrameLayout implements d.g {

	/** The player of the view initialized last. */
	public static Player current;

	public YouTubePlayerView(Context context) {
		super(context);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** initialize */
	public void v(String developerKey, d.c listener) {
		Player player = new Player();
		current = player;
		new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, player, false));
	}

	public static class Player implements d {
		private d.e stateListener;
		private d.d_2 playbackListener;
		public String videoId;
		public boolean playing;
		public boolean released;

		@Override public void a(d.e listener) { stateListener = listener; }
		@Override public void b(d.d_2 listener) { playbackListener = listener; }
		@Override public void c(int flags) { }
		@Override public void e(boolean show) { }
		@Override public void f(d.b listener) { }
		@Override public void g(d.f style) { }

		@Override
		public void d(String videoId) {
			this.videoId = videoId;
			if (stateListener != null) {
				stateListener.onLoading();
				stateListener.onLoaded(videoId);
				stateListener.onVideoStarted();
			}
			play();
		}

		@Override
		public void play() {
			playing = true;
			if (playbackListener != null) playbackListener.onPlaying();
		}

		@Override
		public void release() {
			released = true;
			playing = false;
		}

		/** The video has played to its end. */
		public void playToEnd() {
			if (released) return;
			playing = false;
			if (stateListener != null) stateListener.onVideoEnded();
			if (playbackListener != null) playbackListener.onStopped();
		}
	}
}
