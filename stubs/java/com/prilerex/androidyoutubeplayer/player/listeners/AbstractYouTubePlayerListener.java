// Stand-in for the android-youtube-player library (open source; the copy under this project's package is not to be
// had): a listener that hears nothing until a method is overridden.
package com.prilerex.androidyoutubeplayer.player.listeners;

import com.prilerex.androidyoutubeplayer.player.PlayerConstants;
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer;

public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {
	@Override public void onReady(YouTubePlayer youTubePlayer) { }
	@Override public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) { }
	@Override public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) { }
	@Override public void onCurrentSecond(YouTubePlayer youTubePlayer, Float second) { }
	@Override public void onVideoId(YouTubePlayer youTubePlayer, String videoId) { }
	@Override public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, Float loadedFraction) { }
}
