package com.rentevo.circle;

/**
 * The game's side of CircleManager: the CircleListener callbacks plus the tracker events, which a
 * game may leave alone.
 */
public interface CircleGameListener extends CircleListener {

	default void onCircleGamePause() {
	}

	default void onCircleGameComplete(int value) {
	}

	default void onCircleGameLevelUp(int level) {
	}

	default void onCircleGameItemUse(int item) {
	}
}
