package GLRenderer;

import android.text.ClipboardManager;

class GLRenderer$6
  implements Runnable
{
  private final byte[] text;

  GLRenderer$6(byte[] text)
  {
    this.text = text;
  }

  @Override
  public void run()
  {
    // Default charset decoding; trim drops padding such as trailing whitespace.
    String str = new String(this.text).trim();
    ((ClipboardManager)GLRenderer.gameActivity.getSystemService("clipboard")).setText(str);
  }
}
