/*
 * Shows the FULL_1 news banner when show is 1; any other value hides that banner.
 */
package GLRenderer;

import com.rentevo.circle.CircleManager;

class SetVisibleNewsFirstTask
  implements Runnable
{
  private final int show;

  SetVisibleNewsFirstTask(int show)
  {
    this.show = show;
  }

  @Override
  public void run()
  {
    if (this.show == 1)
      CircleManager.getInstance().showNewsBanner("FULL_1");
    else
      CircleManager.getInstance().hideNewsBanner("FULL_1");
  }
}
