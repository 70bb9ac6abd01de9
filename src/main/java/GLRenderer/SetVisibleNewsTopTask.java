/*
 * Shows the PART_1 news banner when show is 1; any other value hides that banner.
 */
package GLRenderer;

import com.rentevo.circle.CircleManager;

class SetVisibleNewsTopTask
  implements Runnable
{
  private final int show;

  SetVisibleNewsTopTask(int show)
  {
    this.show = show;
  }

  @Override
  public void run()
  {
    if (this.show == 1)
      CircleManager.getInstance().showNewsBanner("PART_1");
    else
      CircleManager.getInstance().hideNewsBanner("PART_1");
  }
}
