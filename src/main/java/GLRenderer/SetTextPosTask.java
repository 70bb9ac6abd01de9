/*
 * Repositions an existing edit field from its stored centre and area, shifted vertically by
 * offsetY, by rewriting its margins inside the shared container.
 */
package GLRenderer;

import android.util.Log;
import android.widget.RelativeLayout;

import com.rentevo.push.ImeEditText;

class SetTextPosTask
  implements Runnable
{
  private final int index;
  private final int offsetY;

  SetTextPosTask(int index, int offsetY)
  {
    this.index = index;
    this.offsetY = offsetY;
  }

  @Override
  public void run()
  {
    try
    {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)GLRenderer.gameActivity.editTextLayout.getLayoutParams();
      int size = GLRenderer.gameActivity.arrEdit.size();
      if (this.index < size)
      {
        ImeEditText editText = (ImeEditText)GLRenderer.gameActivity.arrEdit.get(this.index);
        RelativeLayout.LayoutParams fieldParams = (RelativeLayout.LayoutParams)editText.getLayoutParams();
        // Same margin scheme as at creation; offsetY is added to the top and subtracted from the
        // bottom so the height is kept, e.g. centerY=400, areaHeight=100, container top margin 0
        // and offsetY=-50 give a top margin of 300.
        fieldParams.setMargins(editText.centerX - editText.areaWidth / 2 - layoutParams.leftMargin, editText.centerY - editText.areaHeight / 2 - layoutParams.topMargin + this.offsetY, GLRenderer.gameActivity.device_screen_width - (editText.centerX + editText.areaWidth / 2) - layoutParams.rightMargin, GLRenderer.gameActivity.device_screen_height - (editText.centerY + editText.areaHeight / 2) - layoutParams.bottomMargin - this.offsetY);
        // Setting the params again makes the layout apply the changed margins.
        editText.setLayoutParams(fieldParams);
        return;
      }
    }
    catch (Exception e)
    {
      Log.i("_ndk_", "SetTextPos : " + e.getMessage());
    }
  }
}
