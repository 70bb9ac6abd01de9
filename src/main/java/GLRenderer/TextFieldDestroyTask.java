/*
 * Detaches the shared text-field container, drops its reference and clears the field list, so
 * indexes restart at zero for fields created afterwards.
 */
package GLRenderer;

import android.util.Log;

class TextFieldDestroyTask
  implements Runnable
{
  @Override
  public void run()
  {
    try
    {
      GLRenderer.gameActivity.myGameLayout.removeView(GLRenderer.gameActivity.editTextLayout);
      GLRenderer.gameActivity.editTextLayout = null;
      GLRenderer.gameActivity.arrEdit.clear();
      return;
    }
    catch (Exception e)
    {
      Log.i("_ndk_", "TextFieldDestroy : " + e.getMessage());
    }
  }
}
