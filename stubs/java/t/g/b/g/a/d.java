// Stand-in for the YouTube Android Player API's YouTubePlayer (Google's jar, published to no Maven repository),
// under the obfuscated names the code calls: a, b, c, d, e, f, g as its setters and loadVideo.
package t.g.b.g.a;

public interface d {
	/** setPlayerStateChangeListener */
	void a(e listener);

	/** setPlaybackEventListener */
	void b(d_2 listener);

	/** setFullscreenControlFlags */
	void c(int flags);

	/** loadVideo */
	void d(String videoId);

	/** setShowFullscreenButton */
	void e(boolean show);

	/** setOnFullscreenListener */
	void f(b listener);

	/** setPlayerStyle */
	void g(f style);

	void play();

	void release();

	/** ErrorReason */
	enum a {
		NOT_PLAYABLE,
		UNKNOWN
	}

	/** OnFullscreenListener */
	interface b {
		void onFullscreen(boolean fullscreen);
	}

	/** OnInitializedListener */
	interface c {
		void onInitializationSuccess(g provider, d player, boolean wasRestored);

		void onInitializationFailure(g provider, t.g.b.g.a.c result);
	}

	/** PlaybackEventListener */
	interface d_2 {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	/** PlayerStateChangeListener */
	interface e {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(a reason);
	}

	/** PlayerStyle */
	enum f {
		DEFAULT,
		MINIMAL,
		CHROMELESS
	}

	/** Provider */
	interface g {
	}
}
