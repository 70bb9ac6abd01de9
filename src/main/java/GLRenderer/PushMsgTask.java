/*
 * Hands one integer message code to GLRenderer.onPushMsg when the task runs.
 */
package GLRenderer;

class PushMsgTask
  implements Runnable
{
  private final int message;

  PushMsgTask(int message)
  {
    this.message = message;
  }

  @Override
  public void run()
  {
    GLRenderer.onPushMsg(this.message);
  }
}
