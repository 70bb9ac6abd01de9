package GLRenderer;

/**
 * Reports a failed storage check to native.
 */
class GLRenderer$17
  implements Runnable
{
  @Override
  public void run()
  {
    GLRenderer.noticeNoStorageFailedToNative();
  }
}
