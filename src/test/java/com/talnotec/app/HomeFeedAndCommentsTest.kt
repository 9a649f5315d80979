/*
 * Checks the home feed, the launch intents it handles and the comments screen, all against the API
 * server set up by ApiTest. homeFeed stores a user hash before building the activity, since the
 * last test shows that without one no feed fragment is added and the push flag stays off. comments
 * opens the screen with the same extras that NavigationRouter.goToCommentsActivity sets. The
 * mention test drives the comment field and checks the list it shows and how many user lookups
 * reached the server.
 */
package com.talnotec.app

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.fcm.PushMessagingService
import com.talnotec.app.main.comments.CommentsActivity
import com.talnotec.app.main.homefeed.HomeFeedActivity
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.notifications.NotificationsActivity
import com.talnotec.app.sharedpreferences.PersistedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeFeedAndCommentsTest : ApiTest() {

    /**
     * The hash is set before setup so onCreate already finds a signed-in user.
     */
    private fun homeFeed(intent: Intent = Intent()): ActivityController<HomeFeedActivity> {
        AccountCredentials.userHash = "u-ann-71f3"
        return Robolectric.buildActivity(HomeFeedActivity::class.java, intent).setup()
    }

    private fun comments(isFanPost: Boolean) = Robolectric.buildActivity(CommentsActivity::class.java,
        Intent().putExtra("assetId", "a1").putExtra("is_fan_extra", isFanPost)).setup().get()

    @Test
    fun homeFeedShowsTheFeedAndRegistersForPushOnce() {
        val home = homeFeed().get()
        assertEquals("HOME", home.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(home.homeFeedFragment, home.supportFragmentManager.findFragmentByTag(BaseActivity.HOME_FEED_FRAGMENT_TAG))
        // Opening the feed with a user must turn on the push_notification_enabled preference.
        assertTrue(PersistedPreferences.getInstance().getBooleanValue(home, "push_notification_enabled", false))
        // The feed is scrolled down so the tap on the toolbar title can be seen returning it to
        // the top.
        home.homeFeedFragment.requireView().scrollY = 120
        home.findViewById<TextView>(R.id.toolbar_title).performClick()
        assertEquals(0, home.homeFeedFragment.requireView().scrollY)
        // A new token from the messaging service must reach the server, as its only recorded
        // token.
        Robolectric.setupService(PushMessagingService::class.java).onNewToken("token-1")
        waitUntil { api.pushTokens == listOf("token-1") }
        home.findViewById<TextView>(R.id.nav_notifications).performClick()
        assertEquals(NotificationsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun homeFeedWithoutAUserHashAddsNothing() {
        // No hash is set here, so no feed fragment is expected and the push flag must stay off.
        val home = Robolectric.buildActivity(HomeFeedActivity::class.java).setup().get()
        assertNull(home.supportFragmentManager.findFragmentByTag(BaseActivity.HOME_FEED_FRAGMENT_TAG))
        assertFalse(PersistedPreferences.getInstance().getBooleanValue(home, "push_notification_enabled", false))
    }

    @Test
    fun assetIdOpensItsCommentsAndOtherIntentsMarkTheirNotification() {
        // An assetId extra opens that asset's comments at once, leaves the feed's cache in place
        // and is removed from the activity's intent.
        val controller = homeFeed(Intent().putExtra("assetId", "a1"))
        val home = controller.get()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, opened.component!!.className)
        assertEquals("a1", opened.getStringExtra("assetId"))
        assertFalse(home.homeFeedFragment.shouldClearCache)
        assertNull(home.intent.getStringExtra("assetId"))
        // A later intent whose notification_id is given as text must mark that notification viewed
        // on the server.
        controller.newIntent(Intent().putExtra("notification_id", "2"))
        waitUntil { api.data.notifications.first { it.id == 2 }.viewed }
    }

    @Test
    fun commentsScreenFollowsItsExtrasAndResults() {
        val fanPost = comments(true)
        assertEquals("Comments", fanPost.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // The drawer item follows is_fan_extra: 13 for a fan post, 0 otherwise.
        assertEquals(13, fanPost.navigationDrawerItemId)
        assertEquals(0, comments(false).navigationDrawerItemId)
        // Showing the music gif must set the player container's bottom margin to the extended
        // padding dimension.
        fanPost.setMusicGifVisibility(true)
        val margin = (fanPost.musicPlayerContainer.layoutParams as FrameLayout.LayoutParams).bottomMargin
        assertEquals(fanPost.resources.getDimension(R.dimen.music_playing_image_extended_padding).toInt(), margin)
        // Both request codes get an OK result, but only 9 must finish the screen; 8 leaves it
        // open.
        for (requestCode in listOf(8, 9)) {
            fanPost.startActivityForResult(Intent("request$requestCode"), requestCode)
            shadowOf(fanPost).receiveResult(Intent("request$requestCode"), Activity.RESULT_OK, null)
            assertEquals(requestCode == 9, fanPost.isFinishing)
        }
    }

    @Test
    fun typingAMentionListsUsersAndPickingOneCompletesIt() {
        val screen = comments(false)
        val field = screen.findViewById<EditText>(R.id.comment_field)
        val list = screen.findViewById<RecyclerView>(R.id.mentions_list)
        // "@" alone is typed first, then "@an", whose lookup must list two users.
        field.setText("nice @")
        field.setText("nice @an")
        waitUntil { list.isShown && list.adapter!!.itemCount == 2 }
        // The list is measured and laid out by hand so a first child exists to click.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        // Picking a user replaces the partial mention with the full username plus a space and
        // hides the list.
        assertEquals("nice @ann ", field.text.toString())
        assertFalse(list.isShown)
        field.append("@an")
        waitUntil { list.isShown }
        // A prefix that matches nobody hides the list again.
        field.append("zz")
        waitUntil { !list.isShown }
        // Three user lookups in all are expected for this series of edits.
        assertEquals(3, api.requests.count { it == "GET users" })
        api.stop()
        // With the server stopped, the next lookup fails and the screen must show its toast.
        field.append("z")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Could not look up users." }
    }
}
