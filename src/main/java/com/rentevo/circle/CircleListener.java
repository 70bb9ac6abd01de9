/*
 * Callbacks the host implements; CircleHandler delivers message 70 to onCircleNewsClickEvent.
 */
package com.rentevo.circle;

public interface CircleListener {

	void onCircleGameStart();
	void onCircleGameResume();
	void onCircleNewsClickEvent(String uri);
	
}
