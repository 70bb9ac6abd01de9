package GLRenderer;

/**
 * Reports a failed progress or download to native.
 */
class GLRenderer$16
  implements Runnable
{
  @Override
  public void run()
  {
    GLRenderer.noticeProgresseFailedToNative();
  }
}
