// Stand-in for the android-youtube-player library (open source; the copy under this project's package is not to be
// had): the controls drawn over the player.
package com.prilerex.androidyoutubeplayer.ui

interface PlayerUiController {
    fun showUi(show: Boolean?): PlayerUiController
}
