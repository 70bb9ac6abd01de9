/*
 * Waits one millisecond, then takes the activity's spinner out of layout with GONE; errors are
 * only logged.
 */
package GLRenderer;

import android.util.Log;
import android.view.View;

class StopSpinnerTask
  implements Runnable
{
  @Override
  public void run()
  {
    try
    {
      Thread.sleep(1L);
      GLRenderer.gameActivity.spinner.setVisibility(View.GONE);
      return;
    }
    catch (Exception e)
    {
      Log.i("_ndk_", "StopSpinner : " + e.getMessage());
    }
  }
}
