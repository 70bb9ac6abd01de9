/*
 * Creates the container that holds all edit fields and adds it to the game layout;
 * CreateTextFieldTask and SetTextPosTask subtract this container's margins to place fields inside
 * it. Positions are given in game-screen units and scaled to device pixels.
 */
package GLRenderer;

import android.util.Log;
import android.widget.RelativeLayout;

class TextFieldInitTask
  implements Runnable
{
  private final int x;
  private final float scaleX;
  private final int y;
  private final float scaleY;
  private final int width;
  private final int height;

  TextFieldInitTask(int x, float scaleX, int y, float scaleY, int width, int height)
  {
    this.x = x;
    this.scaleX = scaleX;
    this.y = y;
    this.scaleY = scaleY;
    this.width = width;
    this.height = height;
  }

  @Override
  public void run()
  {
    try
    {
      GLRenderer.gameActivity.editTextLayout = new RelativeLayout(GLRenderer.gameActivity);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(GLRenderer.gameActivity.device_screen_width, GLRenderer.gameActivity.device_screen_height);
      // Each margin is the scaled gap to a game-screen edge; e.g. game width 800, x=100, width 600
      // and scaleX 1.5 give a left margin of 150 and a right margin of (800-700)*1.5=150.
      params.setMargins((int)(this.x * this.scaleX), (int)(this.y * this.scaleY), (int)((GLRenderer.gameActivity.game_screen_width - (this.x + this.width)) * this.scaleX), (int)((GLRenderer.gameActivity.game_screen_height - (this.y + this.height)) * this.scaleY));
      GLRenderer.gameActivity.myGameLayout.addView(GLRenderer.gameActivity.editTextLayout, params);
      return;
    }
    catch (Exception e)
    {
      Log.i("_ndk_", "TextFieldInit : " + e.getMessage());
    }
  }
}
