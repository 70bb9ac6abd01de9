/*
 * Forwards a progress value captured at construction to the native progress refresh call.
 */
package GLRenderer;

class RefreshProgressTask
  implements Runnable
{
  private final int progress;

  RefreshProgressTask(int progress)
  {
    this.progress = progress;
  }

  @Override
  public void run()
  {
    GLRenderer.refreshProgressToNative(this.progress);
  }
}
