/*
 * Shows or hides the edit field at a given index: hidden 1 takes it out of layout with GONE, 0
 * makes it visible, and any other value leaves it unchanged.
 */
package GLRenderer;

import android.util.Log;
import android.view.View;

import com.rentevo.push.ImeEditText;

class SetTextFieldHiddenTask
  implements Runnable
{
  private final int index;
  private final int hidden;

  SetTextFieldHiddenTask(int index, int hidden)
  {
    this.index = index;
    this.hidden = hidden;
  }

  @Override
  public void run()
  {
    try
    {
      int size = GLRenderer.gameActivity.arrEdit.size();
      // Indexes past the end of the list do nothing; any exception is only logged.
      if (this.index < size)
      {
        ImeEditText editText = (ImeEditText)GLRenderer.gameActivity.arrEdit.get(this.index);
        if (this.hidden == 1)
          editText.setVisibility(View.GONE);
        else if (this.hidden == 0)
          editText.setVisibility(View.VISIBLE);
      }
    }
    catch (Exception e)
    {
      Log.i("_ndk_", "SetTextFieldHidden : " + e.getMessage());
    }
  }
}
