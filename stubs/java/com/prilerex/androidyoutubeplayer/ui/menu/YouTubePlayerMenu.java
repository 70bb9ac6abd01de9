// Stand-in for the android-youtube-player library (open source; the copy under this project's package is not to be
// had): the menu of the player's controls.
package com.prilerex.androidyoutubeplayer.ui.menu;

import android.view.MenuItem;
import android.view.View;

public interface YouTubePlayerMenu {
	YouTubePlayerMenu addItem(MenuItem item);

	YouTubePlayerMenu removeItem(MenuItem item);

	YouTubePlayerMenu removeItem(int itemIndex);

	void show(View anchorView);

	void dismiss();
}
