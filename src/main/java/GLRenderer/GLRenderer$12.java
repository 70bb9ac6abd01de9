package GLRenderer;

class GLRenderer$12
  implements Runnable
{
  private final int message;

  GLRenderer$12(int message)
  {
    this.message = message;
  }

  @Override
  public void run()
  {
    // Forwards the captured message value to native unchanged.
    GLRenderer.onPushMsg(this.message);
  }
}
