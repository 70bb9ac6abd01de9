/*
 * Plays a bundled intro video full-screen once per process, then opens MonsterWarlordActivity and
 * finishes itself. onCreate hides the system bars and, on the first creation, shows the video
 * layout and waits for its surface. surfaceCreated builds the MediaPlayer, which starts once
 * prepared and launches the game when playback completes. surfaceDestroyed stops and releases the
 * player. A later creation, or a return after a pause, skips straight to the game.
 */
package com.rentevo.monster.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

public class ActivitySplash extends Activity implements
    MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

  private View                                    decorView;
  
  private int                                     systemUiFlags;

  SurfaceHolder                                   surfaceHolder        = null;

  MediaPlayer                                     mediaPlayer          = null;

  /**
   * Static, so it is shared by every instance in the process; once the first instance sets it,
   * later instances skip the video.
   */
  static boolean                                  introShown           = false;

  /**
   * Guards onPrepared so start is called at most once for this instance.
   */
  boolean                                         shouldStart          = true;

  /**
   * Set by onPause and read by onResume to tell a return from the background apart from the first
   * resume.
   */
  boolean                                         paused               = false;

  
  /**
   * Finishing right after startActivity removes the splash from the back stack, so Back from the
   * game cannot return to it.
   */
  final synchronized void launchMonsterWarlord() {
    Intent intent = new Intent(this, MonsterWarlordActivity.class);
    startActivity(intent);
    finish();
  }
  
  @SuppressLint("NewApi") 
  public void hideSystemUi() {
    // Each flag is added only on an SDK level that has it. For example, on API 16 the current
    // flags gain hide-navigation and fullscreen but not immersive-sticky.
    if (android.os.Build.VERSION.SDK_INT >= 11) {
      decorView = getWindow().getDecorView();
      systemUiFlags = getWindow()
                      .getDecorView()
                      .getSystemUiVisibility();
      if (android.os.Build.VERSION.SDK_INT >= 14) {
        systemUiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      } 
      if (android.os.Build.VERSION.SDK_INT >= 16) {
        systemUiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
      } 
      if (android.os.Build.VERSION.SDK_INT >= 19) {
        systemUiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      } 
      decorView.setSystemUiVisibility(systemUiFlags);
    }
  }
  
  public void playVideo() {
    // The URI is built from the package name and the raw resource id, which MediaPlayer can open
    // through setDataSource with a Context.
    String vidAddress = "android.resource://" + getPackageName()
        + "/"
        + R.raw.video;
    Uri vidUri = Uri.parse(vidAddress);
    try {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setDataSource(this, vidUri);
      mediaPlayer.setDisplay(surfaceHolder);
      mediaPlayer.prepareAsync();
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer arg0) {
          // Reaching the end of the video is the normal path into the game.
          launchMonsterWarlord();
        }
      });
    } catch (IOException e) {
    }
  }

  @Override
  public void onBackPressed() {
    // Eat the button press.
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    hideSystemUi();
    

    // Only the first creation in the process shows the video. The surface callback later triggers
    // playVideo.
    if (introShown == false) {
      introShown = true;
      setContentView(R.layout.video);
      surfaceHolder = ((SurfaceView) findViewById(R.id.splashVideo))
          .getHolder();
      surfaceHolder.addCallback(this);
    } else {
      launchMonsterWarlord();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    paused = true;
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    if (shouldStart == true) {
      shouldStart = false;
      mediaPlayer.start();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // onResume also runs on the first start, but paused is still false then, so only a resume
    // after onPause stops playback and jumps to the game.
    if (introShown == true && paused == true) {
      paused = false;
      if (mediaPlayer != null && mediaPlayer.isPlaying() == true) {
        mediaPlayer.stop();
      }
      launchMonsterWarlord();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return false;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,
      int height) {
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    playVideo();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // The null check makes repeated destroy callbacks harmless, since the player is nulled after
    // release.
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }
}
