/*
 * Asks native code to handle Back; unless it returns 1, shows the activity's exit popup.
 */
package GLRenderer;

class BackButtonPressedTask
  implements Runnable
{
  final GLRenderer renderer;

  BackButtonPressedTask(GLRenderer renderer)
  {
    this.renderer = renderer;
  }

  @Override
  public void run()
  {
    if (this.renderer.onNdkBackPressed() != 1)
      GLRenderer.gameActivity.ShowExitPopup();
  }
}
