package GLRenderer;

/**
 * Tells native to go to the main screen.
 */
class GLRenderer$15
  implements Runnable
{
  @Override
  public void run()
  {
    GLRenderer.goMainToNative();
  }
}
