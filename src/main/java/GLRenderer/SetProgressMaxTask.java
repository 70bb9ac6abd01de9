/*
 * Forwards a maximum captured at construction to the native progress-maximum setter.
 */
package GLRenderer;

class SetProgressMaxTask
  implements Runnable
{
  private final int max;

  SetProgressMaxTask(int max)
  {
    this.max = max;
  }

  @Override
  public void run()
  {
    GLRenderer.setProgressMaxToNative(this.max);
  }
}
