package GLRenderer;

/**
 * Runs the native back handler; any result other than 1 opens the exit popup.
 */
class GLRenderer$1
  implements Runnable
{
  final GLRenderer renderer;

  GLRenderer$1(GLRenderer renderer)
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
