package GLRenderer;

class GLRenderer$14
  implements Runnable
{
  private final int progress;

  GLRenderer$14(int progress)
  {
    this.progress = progress;
  }

  @Override
  public void run()
  {
    // Forwards the captured current progress value to native.
    GLRenderer.refreshProgressToNative(this.progress);
  }
}
