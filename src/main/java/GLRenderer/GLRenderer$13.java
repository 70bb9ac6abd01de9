package GLRenderer;

class GLRenderer$13
  implements Runnable
{
  private final int max;

  GLRenderer$13(int max)
  {
    this.max = max;
  }

  @Override
  public void run()
  {
    // Forwards the captured maximum progress value to native.
    GLRenderer.setProgressMaxToNative(this.max);
  }
}
