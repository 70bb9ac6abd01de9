package GLRenderer;

import android.util.Log;

class StopSpinnerTask
  implements Runnable
{
  @Override
  public void run()
  {
    try
    {
      // Briefly delays hiding; an interrupt skips the hide and is logged.
      Thread.sleep(1L);
      GLRenderer.gameActivity.spinner.setVisibility(8);
      return;
    }
    catch (Exception e)
    {
      Log.i("_ndk_", "StopSpinner : " + e.getMessage());
    }
  }
}
