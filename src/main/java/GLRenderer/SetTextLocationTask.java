/*
 * Stores a new scaled centre on the edit field at a given index without moving its view;
 * SetTextPosTask later reads centerX and centerY to reposition the field.
 */
package GLRenderer;

import android.util.Log;

import com.rentevo.push.ImeEditText;

class SetTextLocationTask
  implements Runnable
{
  private final int index;
  private final int x;
  private final float scaleX;
  private final int y;
  private final float scaleY;

  SetTextLocationTask(int index, int x, float scaleX, int y, float scaleY)
  {
    this.index = index;
    this.x = x;
    this.scaleX = scaleX;
    this.y = y;
    this.scaleY = scaleY;
  }

  @Override
  public void run()
  {
    try
    {
      int size = GLRenderer.gameActivity.arrEdit.size();
      if (this.index < size)
      {
        ImeEditText editText = (ImeEditText)GLRenderer.gameActivity.arrEdit.get(this.index);
        // Scales, then truncates toward zero: x=100 with scaleX=1.5 gives 150, while x=101 gives
        // 151 from 151.5.
        editText.centerX = ((int)(this.x * this.scaleX));
        editText.centerY = ((int)(this.y * this.scaleY));
        return;
      }
    }
    catch (Exception e)
    {
      Log.i("_ndk_", "SetTextLocation : " + e.getMessage());
    }
  }
}
