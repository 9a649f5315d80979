/*
 * Drives the shared shell of the main screens. Subclasses supply the title, drawer item and
 * fragment tag, and onCreate reads them to fill the toolbar and build the drawer. Between onStart
 * and onStop it registers a receiver for PushMessagingService's notification broadcast and adds a
 * timestamp listener to the service. Both helpers are built with this activity. The banner follows
 * LiveStreamManager through handleStreamStatus, and hideLiveStreamBanner hides it.
 */
package com.talnotec.app.main.mainActivity

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.talnotec.app.R
import com.talnotec.app.fcm.PushMessagingService
import com.talnotec.app.main.livestream.LiveStreamFeedActivity
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.navigation.NavigationDrawerFragment

/**
 * Shell of the main screens: a toolbar, the navigation drawer, the live stream banner, a fragment
 * container and the music player container. While shown it listens to the app's notification
 * broadcast and to live stream timestamps.
 */
abstract class BaseActivity : FragmentActivity() {

    /**
     * The title and the drawer item are read in onCreate, so their getters must work by then;
     * resource-based getters like LiveStreamFeedActivity's do.
     */
    abstract val toolbarTitle: String
    abstract val navigationDrawerItemId: Int
    abstract val childFragmentTag: String

    /**
     * Set in onCreate; touching it earlier throws.
     */
    lateinit var navigationDrawerFragment: NavigationDrawerFragment
    lateinit var musicPlayerContainer: View
    private lateinit var liveStreamBanner: View

    /**
     * LiveStreamFetchError sets this back to false, so a later live stream timestamp can fetch the
     * stream state again.
     */
    var fetchedLiveStreamUrl = false
    var liveStreamEnded = false

    /**
     * Built with this activity at construction, but attached to the service only between onStart
     * and onStop.
     */
    private val liveNotificationListener = LiveNotificationReceiver(this)
    private val liveStreamTimestampListener = LiveStreamTimestampHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        findViewById<TextView>(R.id.toolbar_title).run {
            text = toolbarTitle
            // A tap on the title calls onIconClick, which does nothing unless a subclass overrides
            // it.
            setOnClickListener { onIconClick() }
        }
        musicPlayerContainer = findViewById(R.id.music_player_container)
        liveStreamBanner = findViewById(R.id.live_stream_banner)
        // The banner opens LiveStreamFeedActivity, which plays the URL that LiveStreamManager
        // holds.
        liveStreamBanner.setOnClickListener { startActivity(Intent(this, LiveStreamFeedActivity::class.java)) }
        navigationDrawerFragment = NavigationDrawerFragment.newInstance(navigationDrawerItemId)
        // A new drawer fragment replaces the old one on every create, marked with this screen's
        // item id.
        supportFragmentManager.beginTransaction().replace(R.id.navigation_drawer, navigationDrawerFragment).commit()
    }

    override fun onStart() {
        super.onStart()
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app, and PushMessagingService's
        // setPackage keeps them so.
        ContextCompat.registerReceiver(this, liveNotificationListener,
            IntentFilter(PushMessagingService.ACTION_NOTIFICATION), ContextCompat.RECEIVER_NOT_EXPORTED)
        // Added on the main thread, the thread the service uses to call its listeners.
        PushMessagingService.timestampListeners.add(liveStreamTimestampListener)
    }

    override fun onStop() {
        // Mirrors onStart. Unregistering a receiver that was never registered throws
        // IllegalArgumentException, so the start and stop calls must stay paired.
        unregisterReceiver(liveNotificationListener)
        PushMessagingService.timestampListeners.remove(liveStreamTimestampListener)
        super.onStop()
    }

    fun addFragment(fragment: Fragment, tag: String) {
        // Replaces whatever the container holds, adds no back stack entry, and gives the fragment
        // a tag for later lookup.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, tag).commit()
    }

    open fun setMusicGifVisibility(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden container takes no space.
        musicPlayerContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /** Called by a tap on the toolbar. */
    open fun onIconClick() {}

    /** The live banner shows while LiveStreamManager keeps a stream URL. */
    fun handleStreamStatus() {
        // For example, a null or "  " URL hides the banner, and any non-blank URL shows it.
        liveStreamBanner.visibility = if (LiveStreamManager.getStreamURL().isNullOrBlank()) View.GONE else View.VISIBLE
    }

    fun hideLiveStreamBanner() {
        liveStreamBanner.visibility = View.GONE
    }

    companion object {
        /**
         * Tags for the comments and home feed fragments, shared by the main screens.
         */
        const val COMMENTS_FRAGMENT_TAG = "comments_fragment"
        const val HOME_FEED_FRAGMENT_TAG = "home_feed_fragment"
    }
}
