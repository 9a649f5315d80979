/*
 * Keeps the notifications in memory as one list, highest id first, merges each fetched page into
 * it and redraws a plain ListView of their texts. The provider makes the requests and answers
 * through the three listener interfaces this activity implements: a fetch replaces the list, a
 * view marks one entry and refreshes the drawer count, a video starts the player, and every error
 * becomes a toast. The first load asks for "older" from id "0"; fetchNewNotifications asks for
 * "newer" than the current first id. The provider is unsubscribed in onDestroy.
 */
package com.talnotec.app.main.notifications

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.talnotec.app.R
import com.talnotec.app.data.models.response.notifications.Notification
import com.talnotec.app.data.models.response.notifications.NotificationsResponse
import com.talnotec.app.data.models.response.notifications.ViewNotificationResponse
import com.talnotec.app.main.livestream.player.VodPlayerActivity
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.notifications.NotificationsProviderImpl

/** Lists the notifications, newest first; a tap marks one viewed and plays its video, if it has one. */
class NotificationsActivity : BaseActivity(), NotificationsFetchListener, NotificationUpdateStatus, GetVideoListener {

    private val notificationsProvider: NotificationsProvider = NotificationsProviderImpl()
    /**
     * Invariant: sorted by id descending with no repeated id, and index i here is row i of the
     * adapter, because showNotifications rebuilds the rows from this list in order.
     */
    private var notifications = listOf<Notification>()
    private lateinit var adapter: ArrayAdapter<String>

    override val toolbarTitle: String
        get() = getString(R.string.notifications)

    override val navigationDrawerItemId: Int
        get() = NavigationDrawerFragment.ITEM_NOTIFICATIONS

    override val childFragmentTag: String
        get() = "notifications"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the first fetch below, since every reply ends in showNotifications, which
        // fills this adapter.
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        val list = ListView(this)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val notification = notifications[position]
            notificationsProvider.viewNotification(notification.id, this)
            // Marking and video lookup are separate requests; a notification with a null videoId
            // is only marked viewed.
            notification.videoId?.let { notificationsProvider.getVideoById(it, this) }
        }
        findViewById<ViewGroup>(R.id.fragment_container).addView(list)
        notificationsProvider.getNotifications("0", "older", this)
    }

    /** Loads the notifications newer than the newest one shown. */
    fun fetchNewNotifications() {
        // With an empty list the id falls back to 0. Example: ids 7, 5, 2 shown, so the request is
        // for notifications newer than "7".
        notificationsProvider.getNotifications((notifications.firstOrNull()?.id ?: 0).toString(), "newer", this)
    }

    override fun onNotificationsFetched(response: NotificationsResponse) {
        // Fetched data goes first so distinctBy, which keeps the first occurrence, prefers the
        // server's copy of a repeated id; sorting then restores the order. Example: shown 5, 3
        // plus fetched 6, 5 gives 6, 5, 3 with the fetched 5.
        notifications = (response.data + notifications).distinctBy { it.id }.sortedByDescending { it.id }
        showNotifications()
    }

    override fun onNotificationViewed(response: ViewNotificationResponse) {
        // An id not in the list changes nothing here, but the list is still redrawn and the drawer
        // count refreshed.
        notifications.find { it.id == response.id }?.viewed = true
        showNotifications()
        navigationDrawerFragment.refreshNotificationsCount()
    }

    override fun onVideoFetched(url: String) {
        startActivity(Intent(this, VodPlayerActivity::class.java).putExtra("url_to_play", url))
    }

    override fun onNotificationsFetchError(e: Throwable) = showError(e)

    override fun onNotificationUpdateError(e: Throwable) = showError(e)

    override fun onVideoFetchError(e: Throwable) = showError(e)

    private fun showNotifications() {
        adapter.clear()
        // Unviewed entries are shown through the notification_new string with their text as its
        // format argument.
        adapter.addAll(notifications.map { if (it.viewed) it.text else getString(R.string.notification_new, it.text) })
    }

    private fun showError(e: Throwable) {
        Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        // Each pending request was given this activity as its listener, so the provider is told to
        // unsubscribe while the activity is still intact.
        notificationsProvider.unSubscribe()
        super.onDestroy()
    }
}
