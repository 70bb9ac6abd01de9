/*
 * Wraps the static progress-failure notice to native code in a Runnable.
 */
package GLRenderer;

class NoticeProgressFailedTask
  implements Runnable
{
  @Override
  public void run()
  {
    GLRenderer.noticeProgresseFailedToNative();
  }
}
