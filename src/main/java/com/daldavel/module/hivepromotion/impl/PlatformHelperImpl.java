/*
 * Launches Android share choosers for text or for several images and passes their outcome to one
 * stored listener. shareText and shareMedia each keep the caller's listener in a static field.
 * Each builds a send intent and starts it for a result from the activity Configuration supplies,
 * tagged with its own request code. The host must route onActivityResult here, and only results
 * with those two codes reach the listener. A later share call therefore replaces the listener that
 * an earlier call would have been told about.
 */
package com.daldavel.module.hivepromotion.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.daldavel.module.hivepromotion.PlatformHelper;
import com.daldavel.module.hivepromotion.base.Logger;
import com.galvivo.v1.Configuration;

import java.util.ArrayList;

public class PlatformHelperImpl 
{
	private static final PlatformHelperImpl platformHelperImpl = new PlatformHelperImpl();
	private static Context context = null;
	
	/**
	 * Returns the one shared instance; the first call made while no context is cached fills it
	 * from Configuration, and later calls reuse it.
	 */
	public static PlatformHelperImpl getInstance()
	{
		if( context == null ) {
			context = Configuration.getContext();
		}
		
		return platformHelperImpl;
	}
	
	/**
	 * Declares NullPointerException so that shareMedia can catch it when Uri.parse cannot take a
	 * path, such as a null one.
	 */
	private static Uri urifromString(String uriString) throws NullPointerException  {
		return Uri.parse(uriString);
	}
	
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		Logger.d(PlatformHelper.TAG, "onActivityResult :: requestCode :  " + requestCode + ", resultCode : " + resultCode);
		
		// Results with any other request code are ignored here.
		if (requestCode == REQUEST_CODE_SHARE_TEXT || requestCode == REQUEST_CODE_SHARE_MEDIA) {
			
			// With no listener stored, the result is dropped.
			if (mPlatformHelperListener != null) {				
				// result CANCEL (0), OK(-1)
				if (resultCode == -1 || resultCode == 0) { // ok or cancel
					mPlatformHelperListener.onShare(true);
				}
				else {
					// Any result code other than OK (-1) or CANCEL (0), such as RESULT_FIRST_USER
					// (1), reports false.
					mPlatformHelperListener.onShare(false);
				}
			}						
		}
	}
	
	private static final int REQUEST_CODE_SHARE_TEXT =    1623;
	private static final int REQUEST_CODE_SHARE_MEDIA =   1624;	
	private static PlatformHelper.PlatformHelperListener mPlatformHelperListener = null;
	
	public void shareMedia(String[] paths, String subject, PlatformHelper.PlatformHelperListener listener)
	{
		// The listener is stored before any check, so if no activity is available below, it stays
		// set but is never called from this method.
		mPlatformHelperListener = listener;		
		
		ArrayList<Uri> uris = new ArrayList<Uri>();
		
		// A path that throws is logged and skipped, so uris can hold fewer entries than paths; an
		// empty array still opens the chooser, with an empty stream list.
		for(int i = 0; i < paths.length; i++)
		{
			try {
				Uri uri = urifromString(paths[i]);		
		    	uris.add(uri);
			}
			catch(NullPointerException e) 
			{
				e.printStackTrace();
			}
		}
		
		Logger.d("uris to string() : "+uris.toString());
				
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		if (!TextUtils.isEmpty(subject)) {
			share.putExtra(Intent.EXTRA_TEXT, subject);
		}
		// The image MIME wildcard is set whatever the paths point to.
		share.setType("image/*");		
		
		if (Configuration.getActivity() == null) {
			Log.e("HIVE", "PlatformHelperImpl shareMedia activity is null.");
			return;
		}
		Configuration.getActivity().startActivityForResult(Intent.createChooser(share, "Share"), REQUEST_CODE_SHARE_MEDIA);	
	}
	
	public void shareText(String subject, PlatformHelper.PlatformHelperListener listener)
	{
		mPlatformHelperListener = listener;
		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/*");
		share.putExtra(Intent.EXTRA_TEXT, subject);
		Activity activity = Configuration.getActivity();
		if (activity != null) {
			// Uses the same chooser title as shareMedia, and the result comes back under
			// REQUEST_CODE_SHARE_TEXT.
			activity.startActivityForResult(Intent.createChooser(share, "Share"), REQUEST_CODE_SHARE_TEXT);
		} else {
			Log.e("HIVE", "PlatformHelperImpl shareText activity is null.");
		}
	}
}
