/*
 * Wraps the static no-storage-failure notice to native code in a Runnable.
 */
package GLRenderer;

class NoticeNoStorageFailedTask
  implements Runnable
{
  @Override
  public void run()
  {
    GLRenderer.noticeNoStorageFailedToNative();
  }
}
