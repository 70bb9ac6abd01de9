// Stand-in for the android-youtube-player library (open source; the copy under this project's package is not to be
// had): what the player tells its listeners.
package com.prilerex.androidyoutubeplayer.player.listeners;

import com.prilerex.androidyoutubeplayer.player.PlayerConstants;
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer;

public interface YouTubePlayerListener {
	void onReady(YouTubePlayer youTubePlayer);

	void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state);

	void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error);

	void onCurrentSecond(YouTubePlayer youTubePlayer, Float second);

	void onVideoId(YouTubePlayer youTubePlayer, String videoId);

	void onVideoLoadedFraction(YouTubePlayer youTubePlayer, Float loadedFraction);
}
