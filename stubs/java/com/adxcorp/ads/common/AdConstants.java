// Stand-in for the ADX SDK's constants (vendor repository only): the banner size that the adapter asks for.
package com.adxcorp.ads.common;

public class AdConstants {
	public enum BANNER_AD_SIZE {
		AD_SIZE_320x50
	}
}
