// Stand-in for the android-youtube-player library (open source; the copy under this project's package is not to be
// had): the player that the listeners are given.
package com.prilerex.androidyoutubeplayer.player;

public interface YouTubePlayer {
	/** Loads the video and plays it from [startSeconds]. */
	void loadVideo(String videoId, float startSeconds);

	/** Loads the video and waits for the viewer to start it. */
	void cueVideo(String videoId, float startSeconds);
}
