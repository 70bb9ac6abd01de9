/*
 * Mutable playback fields for one sound; SoundPreparedListener sets playing to 1 and position to
 * 0.
 */
package GLRenderer;

public class PlaybackState
{
  public int length;
  public int playing;
  public int position;
  public String sourcePath;
}
