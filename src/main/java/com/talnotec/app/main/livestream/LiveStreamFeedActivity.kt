/*
 * Shows the live stream inside the BaseActivity shell. On create it adds a player for the URL that
 * LiveStreamManager holds. Between onStart and onStop it registers this device as a viewer with
 * the API and removes it again; viewer results are only logged.
 */
package com.talnotec.app.main.livestream

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.common.ProviderResponse
import com.talnotec.app.main.livestream.user.ExoPlayerProvider
import com.talnotec.app.main.livestream.user.ExoPlayerProviderImpl
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.exoplayer.ui.PlayerFragment

/** Plays the live stream that LiveStreamManager keeps, counted as a viewer while shown. */
class LiveStreamFeedActivity : BaseActivity() {

    /**
     * A single provider instance, used for both viewer calls.
     */
    private val exoPlayerProvider: ExoPlayerProvider = ExoPlayerProviderImpl()

    /**
     * Because ActionCallback is contravariant, one ActionCallback<Any> serves both setViewer and
     * unsetViewer.
     */
    private val viewerCallback = object : ProviderResponse.ActionCallback<Any> {
        override fun onResult(result: Any) = TalnoTecLogger.d(TAG, "viewer updated")

        override fun onError(e: Throwable) = TalnoTecLogger.d(TAG, e.message)
    }

    override val toolbarTitle: String
        get() = getString(R.string.live)

    override val navigationDrawerItemId: Int
        get() = NavigationDrawerFragment.ITEM_HOME

    override val childFragmentTag: String
        get() = "live_stream_fragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no URL held, no player is added and the container stays empty.
        LiveStreamManager.getStreamURL()?.let { addFragment(PlayerFragment.newInstance(it), childFragmentTag) }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so the device counts as a viewer only while the screen is started.
        exoPlayerProvider.setViewer(viewerCallback)
    }

    override fun onStop() {
        // Runs before super.onStop, and also when a background or finish stops the screen.
        exoPlayerProvider.unsetViewer(viewerCallback)
        super.onStop()
    }

    /** The stream is over: the player closes. */
    fun liveStreamEnded() {
        // Finishing runs onStop, so the viewer is also removed.
        finish()
    }

    companion object {
        private const val TAG = "LiveStreamFeedActivity"
    }
}
