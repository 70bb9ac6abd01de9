/*
 * Makes the activity's spinner view visible; a failure, such as a missing spinner, is only logged.
 */
package GLRenderer;

import android.util.Log;
import android.view.View;

class StartSpinnerTask
  implements Runnable
{
  @Override
  public void run()
  {
    try
    {
      GLRenderer.gameActivity.spinner.setVisibility(View.VISIBLE);
      return;
    }
    catch (Exception e)
    {
      Log.i("_ndk_", "StartSpinner : " + e.getMessage());
    }
  }
}
