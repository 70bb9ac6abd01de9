/*
 * Forwards GLRenderer.downSize, read when run, not when built, to the native CDN-start notice.
 */
package GLRenderer;

class NoticeCDNStartTask
  implements Runnable
{
  @Override
  public void run()
  {
    GLRenderer.noticeCDNStartToNative(GLRenderer.downSize);
  }
}
