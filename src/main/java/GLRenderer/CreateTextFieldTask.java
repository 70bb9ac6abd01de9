/*
 * Builds a new edit field centred on a given point, places it inside the shared text-field
 * container by margins, and appends it to the activity's field list so later tasks can address it
 * by index. The container must already exist, as created by TextFieldInitTask, because its layout
 * params are read here; otherwise the failure is only logged.
 */
package GLRenderer;

import android.util.Log;
import android.widget.RelativeLayout;

import com.rentevo.push.ImeEditText;

class CreateTextFieldTask
  implements Runnable
{
  private final int x;
  private final int width;
  private final int y;
  private final int height;
  private final int numeric;
  private final int fieldId;

  CreateTextFieldTask(int x, int width, int y, int height, int numeric, int fieldId)
  {
    this.x = x;
    this.width = width;
    this.y = y;
    this.height = height;
    this.numeric = numeric;
    this.fieldId = fieldId;
  }

  @Override
  public void run()
  {
    try
    {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(GLRenderer.gameActivity.device_screen_width, GLRenderer.gameActivity.device_screen_height);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)GLRenderer.gameActivity.editTextLayout.getLayoutParams();
      // x and y are the field centre, and margins are measured from the container's edges, so the
      // container's own margins are subtracted; e.g. x=300, width=200 and a container left margin
      // of 50 give a left margin of 300-100-50=150.
      params.setMargins(this.x - this.width / 2 - layoutParams.leftMargin, this.y - this.height / 2 - layoutParams.topMargin, GLRenderer.gameActivity.device_screen_width - (this.x + this.width / 2) - layoutParams.rightMargin, GLRenderer.gameActivity.device_screen_height - (this.y + this.height / 2) - layoutParams.bottomMargin);
      ImeEditText editText = new ImeEditText(GLRenderer.gameActivity);
      editText.setArea(this.x, this.y, this.width, this.height);
      editText.setLayoutParams(params);
      if (this.numeric == 1)
        editText.setInputType(2);
      editText.setOnTouchListener(editText);
      editText.setOnKeyListener(editText);
      editText.setTextSize(15.0F);
      editText.setImeOptions(6);
      editText.setGravity(51);
      editText.maxBytes = this.fieldId;
      // A field's index in arrEdit is its creation order, which the other text-field tasks use to
      // look it up.
      GLRenderer.gameActivity.arrEdit.add(editText);
      GLRenderer.gameActivity.editTextLayout.addView(editText);
      return;
    }
    catch (Exception e)
    {
      Log.i("_ndk_", "CreateTextField : " + e.getMessage());
    }
  }
}
