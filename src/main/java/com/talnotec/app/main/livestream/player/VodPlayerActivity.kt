/*
 * Plays one video whose address arrives in the launching intent by adding a player fragment to the
 * layout and reacting to its playback callbacks. Only errors and completion have any effect:
 * completion closes the activity at once, and an error closes it after the user dismisses a
 * message dialog.
 */
package com.talnotec.app.main.livestream.player

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.talnotec.app.R
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.exoplayer.interfaces.PlayerCallback
import com.talnotec.exoplayer.ui.PlayerFragment

class VodPlayerActivity : FragmentActivity(), PlayerCallback {
    private lateinit var playerFragment: PlayerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        // When the extra is missing, no fragment is added and playerFragment stays uninitialized,
        // so nothing may read it on that path.
        intent.getStringExtra("url_to_play")?.let {
            playerFragment = PlayerFragment.newInstance(it)
            supportFragmentManager.beginTransaction()
                .add(R.id.content_container, playerFragment, "player_fragment_tag")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit()
        }
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
    }

    override fun onVideoIdle() {
    }

    override fun onVideoPlay() {
    }

    override fun onVideoPause() {
    }

    override fun onVideoResume() {
    }

    override fun onVideoError(exception: Exception?) {
        val errorDialog = ErrorDialog.newInstance(this)
        errorDialog.show()
        errorDialog.setErrorMessage("Can't play this video.")
        // Dismissing the dialog in any way closes the player.
        errorDialog.setOnDismissListener {
            finish()
        }
    }

    override fun onVideoCompleted() {
        finish()
    }
}
