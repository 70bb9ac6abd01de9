/*
 * A value of 1 shows the gift button when enabled; any other value hides it.
 */
package GLRenderer;

import com.rentevo.nexus2.cpi.GiftManager;

class SetVisibleGiftTask
  implements Runnable
{
  private final int show;

  SetVisibleGiftTask(int show)
  {
    this.show = show;
  }

  @Override
  public void run()
  {
    if (this.show == 1)
      GiftManager.showButtonIfEnabled();
    else
      GiftManager.hideButton();
  }
}
