/*
 * Once the player is prepared, rewinds and starts it, then marks the shared PlaybackState as
 * playing from position 0.
 */
package GLRenderer;

import android.media.MediaPlayer;

class SoundPreparedListener
  implements MediaPlayer.OnPreparedListener
{
  private final PlaybackState state;

  SoundPreparedListener(PlaybackState state)
  {
    this.state = state;
  }

  @Override
  public void onPrepared(MediaPlayer player)
  {
    try
    {
      player.seekTo(0);
      player.start();
      this.state.playing = 1;
      this.state.position = 0;
      return;
    }
    catch (IllegalStateException e)
    {
      // If seeking or starting fails, the state fields stay unchanged.
      return;
    }
  }
}
