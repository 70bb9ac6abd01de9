/*
 * Full-screen activity that shows an InterstitialView built from the NAME, DESCRIPTION, TARGET_URL
 * and IS_UPDATE extras. onCreate measures the display and sets static screen sides and a design
 * length that scaleToScreen divides by, so they are set before the view is created. The back key
 * closes the activity with a fixed result code, and volume keys are consumed.
 */
package com.rentevo.circle.news;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.Window;

public class GvInterstitialActivity extends Activity{
	
	/**
	 * Static, so every instance scales with the values from the latest onCreate; it is 0 until
	 * onCreate runs.
	 */
	private static int designLength;
	
	public static int screenShortSide = 400;
	public static int screenLongSide = 240;
	String name;
    String description;
    String targetUrl;
    String isUpdate;
    InterstitialView view;
    private int rotation;
    
    // Scales a length from the design resolution to the screen
    public int scaleToScreen(float value) {
		// Example: screenShortSide 720 and designLength 480 turn 100 into 150; the product is
		// computed in float and the cast truncates.
		return (int) (value * screenShortSide / designLength);
	}
    
    private final String valueOne = "1";
    private final String valueTwo = "2";
    
    /**
     * The result code reaches the caller only when the activity was started for a result.
     */
    public void closeWithResult() {
    	setResult(11119);
    	finish();
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		// Must run before any content is set, which happens later in onStart.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle extras = getIntent().getExtras();
		isUpdate = extras.getString("IS_UPDATE");
    	name = extras.getString("NAME");
    	description = extras.getString("DESCRIPTION");
    	targetUrl = extras.getString("TARGET_URL");
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		rotation = this.getWindowManager().getDefaultDisplay().getRotation(); 
		
		if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) {
			if (metrics.widthPixels > metrics.heightPixels) {
				screenShortSide = metrics.widthPixels; screenLongSide = metrics.heightPixels;
			} else {
				screenShortSide = metrics.heightPixels; screenLongSide = metrics.widthPixels;
			} 
			// The design length is 800 in the 90 and 270 degree rotations and 480 otherwise.
			designLength = 800;
		} else {
			if (metrics.widthPixels < metrics.heightPixels) {
				screenShortSide = metrics.widthPixels; screenLongSide = metrics.heightPixels;
			} else {
				screenShortSide = metrics.heightPixels; screenLongSide = metrics.widthPixels;
			} 
			designLength = 480;
		}
		
		// Created once here and set as the content view on each onStart.
		view = new InterstitialView(this, this);
	}	
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean used = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				used = true;
				break;
			case KeyEvent.KEYCODE_BACK:
				closeWithResult();
				used = true;
				break;
			default:
		}
		// Keys not handled above fall through to the default Activity handling.
		return used ? true : super.onKeyDown(keyCode, event);
	}
    
	@Override
	protected void onStart()
	{	
		super.onStart();
		
		
		setContentView(view);
	}
}
