/*
 * Runs the download flow and a resume timer on the handler's thread. A CDN_START message starts
 * the shared download manager with the URL and path held in GameActivity's static fields. The
 * other CDN codes report progress, failure, lack of storage or completion to the renderer. Each
 * outcome except progress cancels the manager first. TIMER_EVENT, posted by the activity's
 * onResume, restarts paused media once the keyguard is gone.
 */
package com.rentevo.push;

import GLRenderer.GLRenderer;
import GLRenderer.PlaybackState;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import java.util.Map;
import java.util.Set;

class DownloadHandler extends Handler {
	/**
	 * Codes 10 to 16 drive the download flow; TIMER_EVENT uses 200, well apart from them.
	 */
	public static final int CDN_END      	= 13;
	public static final int CDN_NOSPACE	 	= 14;
	public static final int CDN_START	 	= 12;	
	public static final int CDN_PROGRESS 	= 11;
	public static final int CDN_FAILED 	 	= 10;
	private static final int  CDN_ALREADY	 	= 15;
	
	private static final int  CDN_ZIP_END  	= 16;
	
	static final int TIMER_EVENT = 200;
	
	final GameActivity activity;

	DownloadHandler(GameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		int value = 0;
		switch (msg.what) {
			case CDN_START :
				// Reads the URL and path stored by startDownloadRes and the free byte count
				// measured in onCreate, and passes the static handler along with them.
				GameActivity.mCdnCtr.start(
						GameActivity.downloadHandler, 
						GameActivity.mRootPath,
						GameActivity.mCdnInfo.cdnUrl, 
						GameActivity.mCdnInfo.cdnPath, 
						GameActivity.mlAvailSize
				);
				break;
	        case CDN_END :
	        	GameActivity.mCdnCtr.cancel();
	        	activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	            GLRenderer.goMain();
	            
	            // resume_state is 1 while the activity is resumed and 0 after onPause, so the
	            // completion push is queued only when the game is in the background.
	            if (activity.resume_state == 0) {
	                final String mTitle = GameActivity.mDNCompletedPush.title;
	                final String mMessage = GameActivity.mDNCompletedPush.message;
	                final String mImageUrl = GameActivity.mDNCompletedPush.imageUrl;
	                	
	                GLRenderer.GvSetLocalPush(mTitle, mMessage, mImageUrl, 1, 1);
	            }	            
	            break;
	        case CDN_FAILED :
	        	GameActivity.mCdnCtr.cancel();
	    		GLRenderer.noticeProgresseFailed();
	    	    break;
	        case CDN_NOSPACE :	        	
	        	GameActivity.mCdnCtr.cancel();
	    		GLRenderer.noticeNoStorageFailed();
	    	    break;   	
	        case CDN_PROGRESS : 	        	
	    		value=msg.arg1;
	    		GLRenderer.refreshProgress(value);
	    	    break;
	        case CDN_ALREADY :
	        	// Takes the manager's total byte count for the renderer before cancelling, then
	        	// resets progress to 0.
	        	GLRenderer.downSize = GameActivity.mCdnCtr.getTotalBytes();
	        	GameActivity.mCdnCtr.cancel();
	    		GLRenderer.refreshProgress(0);
	    		GameActivity.mCdnCtr.cancel();
	    		GLRenderer.noticeCDNStart();
	    	    break;
	        // Same as CDN_END except that no completion push is queued.
	        case CDN_ZIP_END :
	        	GameActivity.mCdnCtr.cancel();
	        	activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	            GLRenderer.goMain();
				break;
	        case TIMER_EVENT :
	        	final KeyguardManager km = (KeyguardManager) GameActivity.mContext.getSystemService(Context.KEYGUARD_SERVICE);
	        	// While the lock screen restricts input nothing resumes, and the timer is not
	        	// posted again until the next onResume.
	        	if(km.inKeyguardRestrictedInputMode()) {
	        		return;
	        	}
	        	
	    		GLRenderer.onNdkSoundState(0);
	    		
	    		// Restarts only the first paused player whose state is not 1
	    		for (final Map.Entry e : (Set<Map.Entry>) GLRenderer.mMediaMap.entrySet()){
	    			final MediaPlayer vMedia = (MediaPlayer) e.getKey(); 
	    			// Players whose PlaybackState position equals 1 are skipped.
	    			if (((PlaybackState) GLRenderer.mMediaMap.get(vMedia)).position == 1)continue;
	    			// A stopped player with a nonzero position counts as paused mid-track; one
	    			// still at 0 is left alone, and seekTo restores the position before start.
	    			if (!vMedia.isPlaying() && vMedia.getCurrentPosition() != 0) {				
	    				vMedia.seekTo(vMedia.getCurrentPosition());
	    				vMedia.start();
	    				break;
	    			}
	    		}
	    		
	    		break;	    		
	    }
	}
}
