// Stand-in for the android-youtube-player library (open source; the copy under this project's package is not to be
// had): a plain view whose iframe player plays nothing; the host tells it (playToEnd) when the video has been
// watched to its end. Its listeners hear the player's states as the library reports them.
package com.prilerex.androidyoutubeplayer.player.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import com.prilerex.androidyoutubeplayer.player.PlayerConstants;
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer;
import com.prilerex.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.prilerex.androidyoutubeplayer.player.options.IFramePlayerOptions;
import com.prilerex.androidyoutubeplayer.ui.PlayerUiController;
import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements DefaultLifecycleObserver {

	private final List<YouTubePlayerListener> listeners = new ArrayList<>();
	private final Player player = new Player();
	private final View defaultUi;
	public IFramePlayerOptions options;
	public boolean fullScreen;

	public YouTubePlayerView(Context context) {
		this(context, null);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultUi = new View(context);
		addView(defaultUi);
	}

	public void initializePlayer(YouTubePlayerListener listener, boolean handleNetworkEvents, IFramePlayerOptions options) {
		this.options = options;
		addYouTubePlayerListener(listener);
		new Handler(Looper.getMainLooper()).post(() -> {
			for (YouTubePlayerListener each : new ArrayList<>(listeners)) each.onReady(player);
		});
	}

	public PlayerUiController getPlayerUiController() {
		return show -> {
			defaultUi.setVisibility(show ? VISIBLE : GONE);
			return getPlayerUiController();
		};
	}

	public View inflateCustomPlayerUi(int layoutId) {
		removeView(defaultUi);
		return LayoutInflater.from(getContext()).inflate(layoutId, this, true);
	}

	public Player getYouTubePlayer() {
		return player;
	}

	public boolean addYouTubePlayerListener(YouTubePlayerListener listener) {
		return listener != null && listeners.add(listener);
	}

	public void enterFullScreen() {
		fullScreen = true;
	}

	@Override
	public void onDestroy(LifecycleOwner owner) {
		listeners.clear();
	}

	public class Player implements YouTubePlayer {
		public String videoId;
		public PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNSTARTED;

		@Override
		public void loadVideo(String videoId, float startSeconds) {
			cue(videoId);
			report(PlayerConstants.PlayerState.PLAYING);
		}

		@Override
		public void cueVideo(String videoId, float startSeconds) {
			cue(videoId);
			report(PlayerConstants.PlayerState.VIDEO_CUED);
		}

		private void cue(String videoId) {
			this.videoId = videoId;
			for (YouTubePlayerListener each : new ArrayList<>(listeners)) each.onVideoId(this, videoId);
		}

		/** The video has played to its end. */
		public void playToEnd() {
			report(PlayerConstants.PlayerState.ENDED);
		}

		private void report(PlayerConstants.PlayerState state) {
			this.state = state;
			for (YouTubePlayerListener each : new ArrayList<>(listeners)) each.onStateChange(this, state);
		}
	}
}
