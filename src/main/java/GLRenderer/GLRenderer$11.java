package GLRenderer;

class GLRenderer$11
  implements Runnable
{
  private final String json;

  GLRenderer$11(String json)
  {
    this.json = json;
  }

  @Override
  public void run()
  {
    // Encodes with the platform default charset before passing to native.
    GLRenderer.onGetGiftJSON(this.json.getBytes());
  }
}
