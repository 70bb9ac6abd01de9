/*
 * Wraps the static goMainToNative call in a Runnable so it can be queued.
 */
package GLRenderer;

class GoMainTask
  implements Runnable
{
  @Override
  public void run()
  {
    GLRenderer.goMainToNative();
  }
}
