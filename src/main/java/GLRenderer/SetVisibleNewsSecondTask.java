/*
 * Shows the FULL_2 news banner when show is 1; any other value hides that banner.
 */
package GLRenderer;

import com.rentevo.circle.CircleManager;

class SetVisibleNewsSecondTask
  implements Runnable
{
  private final int show;

  SetVisibleNewsSecondTask(int show)
  {
    this.show = show;
  }

  @Override
  public void run()
  {
    if (this.show == 1)
      CircleManager.getInstance().showNewsBanner("FULL_2");
    else
      CircleManager.getInstance().hideNewsBanner("FULL_2");
  }
}
