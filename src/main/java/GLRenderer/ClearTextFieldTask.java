/*
 * Empties the text of the edit field stored at a given index in the activity's field list,
 * ignoring indexes past its end.
 */
package GLRenderer;

import android.util.Log;

import com.rentevo.push.ImeEditText;

class ClearTextFieldTask
  implements Runnable
{
  private final int index;

  ClearTextFieldTask(int index)
  {
    this.index = index;
  }

  @Override
  public void run()
  {
    try
    {
      int size = GLRenderer.gameActivity.arrEdit.size();
      // Only the upper bound is checked; a negative index throws in get and is logged below.
      if (this.index < size)
      {
        ImeEditText editText = (ImeEditText)GLRenderer.gameActivity.arrEdit.get(this.index);
        editText.setText(null);
        return;
      }
    }
    catch (Exception e)
    {
      Log.i("_ndk_", "ClearTextField : " + e.getMessage());
    }
  }
}
