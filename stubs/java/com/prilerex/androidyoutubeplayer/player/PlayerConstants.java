// Stand-in for the android-youtube-player library (open source; the copy under this project's package is not to be
// had): the player's states and errors.
package com.prilerex.androidyoutubeplayer.player;

public final class PlayerConstants {
	public enum PlayerState {
		UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
	}

	public enum PlayerError {
		UNKNOWN, INVALID_PARAMETER_IN_REQUEST, HTML_5_PLAYER, VIDEO_NOT_FOUND, VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER
	}
}
