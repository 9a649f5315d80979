/*
 * Robolectric tests of the notifications screen, VodPlayerActivity, the live stream screen and
 * push handling, each run against the in-memory API stub that ApiTest starts. Every test begins on
 * the notifications screen opened in openNotifications. It then drives the app through item
 * clicks, pushed FCM messages or direct calls. waitUntil runs the main looper until the
 * asynchronous results of stub requests show on screen or in the stub's state (api.data,
 * api.requests). Tests also change api.data or stop the server between steps, so the next fetch
 * sees new notifications, viewed flags or a failure.
 */
package com.talnotec.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.talnotec.app.fcm.PushMessagingService
import com.talnotec.app.main.livestream.LiveStreamFeedActivity
import com.talnotec.app.main.livestream.player.VodPlayerActivity
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.notifications.NotificationsActivity
import com.talnotec.stubs.ApiStub
import com.talnotec.stubs.StubNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NotificationsAndLiveTest : ApiTest() {
    private lateinit var screen: NotificationsActivity
    /**
     * Recomputed on each access, so it reads the fragment container's current first child; the
     * cast fails if that child is not a ListView.
     */
    private val list get() = screen.findViewById<ViewGroup>(R.id.fragment_container).getChildAt(0) as ListView
    /**
     * Text of the notifications nav item; the tests expect its number to follow the stub's
     * unviewed count.
     */
    private val count get() = screen.findViewById<TextView>(R.id.nav_notifications).text.toString()

    /** No stream kept, no screen of an earlier test still listening, and the notifications screen shown. */
    @Before
    fun openNotifications() {
        LiveStreamManager.liveStreamEnded()
        // The listener list outlives each activity, so screens from earlier tests would otherwise
        // still react to live_timestamp pushes and add GET live/stream requests that break
        // liveFetches counts.
        PushMessagingService.timestampListeners.clear()
        screen = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        // The initial fetch is asynchronous; the expected numbers come from the stub's seeded
        // data.
        waitUntil { list.count == 3 && count == "Notifications (2)" }
    }

    private fun push(vararg data: Pair<String, String>) {
        // Creates a fresh service instance for each push and delivers the message directly; with
        // no pairs the data map is empty.
        Robolectric.setupService(PushMessagingService::class.java)
            .onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com").setData(mapOf(*data)).build())
        // Handles work the service posted to the main thread; results that need network still need
        // waitUntil.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The stub logs the method plus the slash-trimmed full path, so this counts only fetches of
     * exactly live/stream.
     */
    private fun liveFetches() = api.requests.count { it == "GET live/stream" }

    @Test
    fun notificationsAreListedMarkedViewedAndPlayTheirVideo() {
        // Unviewed items carry a "New: " prefix, which the click below is expected to remove.
        assertEquals("New: New video: studio session", list.adapter.getItem(0))
        list.performItemClick(null, 0, 0)
        // peekNextStartedActivity leaves the started intent queued for nextStartedActivity below.
        waitUntil { count == "Notifications (1)" && list.adapter.getItem(0) == "New video: studio session" && shadowOf(screen).peekNextStartedActivity() != null }
        val player = shadowOf(screen).nextStartedActivity
        assertEquals(VodPlayerActivity::class.java.name, player.component!!.className)
        assertEquals(api.baseUrl + "media/studio-session.wav", player.getStringExtra("url_to_play"))
        // A fourth notification whose video id the test expects the stub not to know, so its GET
        // videos answers 404 with "Unknown video".
        api.data.notifications += StubNotification(4, "Old video", "v404", false)
        // The stub sorts by id descending, so id 4 lands at position 0.
        screen.fetchNewNotifications()
        waitUntil { list.count == 4 }
        list.performItemClick(null, 0, 0)
        waitUntil { ShadowToast.getTextOfLatestToast() == "HTTP 404 Unknown video" }
    }

    @Test
    fun vodPlayerClosesAtTheEndAndAfterAnError() {
        val play = { url: String -> Robolectric.buildActivity(VodPlayerActivity::class.java, Intent().putExtra("url_to_play", url)).setup().get() }
        val played = play(api.baseUrl + "media/clip.wav")
        waitUntil { played.isFinishing }
        val junk = File(screen.cacheDir, "junk.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        val broken = play(Uri.fromFile(junk).toString())
        waitUntil { dialogMessage() == "Can't play this video." }
        assertFalse(broken.isFinishing)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        waitUntil { broken.isFinishing }
    }

    @Test
    fun liveStreamScreenPlaysTheKeptStreamAsAViewer() {
        var fetched = false
        // The callback only flags completion; the URL is kept in the manager.
        LiveStreamManager.getInitStreamState({ fetched = true })
        waitUntil { fetched }
        assertEquals(api.baseUrl + "media/live.wav", LiveStreamManager.getStreamURL())
        val live = Robolectric.buildActivity(LiveStreamFeedActivity::class.java).setup()
        // Opening the screen shows up as the stub's POST live, which increments viewers.
        waitUntil { api.data.viewers == 1 }
        assertEquals("live_stream_fragment", live.get().supportFragmentManager.fragments.last().tag)
        live.pause().stop()
        // Only the stub's DELETE live lowers viewers, so reaching 0 shows the screen left the
        // stream when stopped.
        waitUntil { api.data.viewers == 0 }
        live.get().liveStreamEnded()
        assertTrue(live.get().isFinishing)
    }

    @Test
    fun pushTypesRefreshTheStreamOrTheNotifications() {
        // Added before any push: the two live pushes must not refetch notifications, as the
        // unchanged count shows, while the comment push picks it up.
        api.data.notifications += StubNotification(4, "Mia liked your post", null, false)
        push("type" to "live_abort")
        push("type" to "live")
        waitUntil { LiveStreamManager.getStreamURL() != null }
        assertEquals("Notifications (2)", count)
        // A type other than live or live_abort refetches notifications.
        push("type" to "comment")
        waitUntil { list.count == 4 && count == "Notifications (3)" }
        // Marking one viewed and pushing empty data still refetches, so the count falls back to 2.
        api.data.notifications[1].viewed = true
        push()
        waitUntil { count == "Notifications (2)" }
    }

    @Test
    fun timestampsFetchTheStreamOnceThenShowOrHideTheBanner() {
        val banner = screen.findViewById<View>(R.id.live_stream_banner)
        // Two timestamps in a row give one stream fetch, since the screen remembers it holds the
        // URL.
        push("live_timestamp" to "100")
        push("live_timestamp" to "101")
        waitUntil { banner.isShown }
        assertEquals(1, liveFetches())
        push("type" to "live_abort")
        // Clearing the flag on abort lets the next timestamp fetch again.
        waitUntil { !banner.isShown && !screen.fetchedLiveStreamUrl }
        // With the server stopped the fetch fails and the flag stays false, so a later timestamp
        // retries.
        api.stop()
        push("live_timestamp" to "102")
        waitUntil { !screen.fetchedLiveStreamUrl }
        // The new stub listens on a new port, start() repoints talnotec.api.url, and its request
        // log starts empty.
        api = ApiStub.start()
        push("live_timestamp" to "103")
        waitUntil { banner.isShown }
        push("live_timestamp" to "not a number")
        // On the new stub the fetch for 103 is the first; a non-numeric timestamp still leads to a
        // second one.
        waitUntil { liveFetches() == 2 }
        banner.performClick()
        assertEquals(LiveStreamFeedActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
