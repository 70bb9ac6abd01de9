/*
 * Decodes the bytes with the platform default charset, trims surrounding whitespace and puts the
 * result on the system clipboard.
 */
package GLRenderer;

import android.text.ClipboardManager;

class CopyClipBoardTask
  implements Runnable
{
  private final byte[] text;

  CopyClipBoardTask(byte[] text)
  {
    this.text = text;
  }

  @Override
  public void run()
  {
    String str = new String(this.text).trim();
    ((ClipboardManager)GLRenderer.gameActivity.getSystemService("clipboard")).setText(str);
  }
}
