// Stand-in for the AdPie SDK (vendor repository only): how a video ad ended.
package com.gomfactory.adpie.sdk.videoads;

public enum FinishState {
	COMPLETED
}
