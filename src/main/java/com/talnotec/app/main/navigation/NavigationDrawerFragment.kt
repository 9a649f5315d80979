/*
 * Builds the drawer from two fixed items. The item whose index matches the id given to newInstance
 * gets a light gray background, and tapping an item starts its screen. Once the view exists, it
 * fetches notifications and writes the unviewed count into the notifications item; fetch errors
 * are ignored.
 */
package com.talnotec.app.main.navigation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.data.models.response.notifications.NotificationsResponse
import com.talnotec.app.main.homefeed.HomeFeedActivity
import com.talnotec.app.main.notifications.NotificationsActivity
import com.talnotec.app.main.notifications.NotificationsFetchListener
import com.talnotec.app.notifications.NotificationsProviderImpl

/** The drawer's items (home feed, notifications); the current one is marked. */
class NavigationDrawerFragment : Fragment(R.layout.fragment_navigation_drawer), NotificationsFetchListener {

    /**
     * Created with the fragment and released in onDestroyView.
     */
    private val notificationsProvider = NotificationsProviderImpl()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws for a fragment created without newInstance.
        val currentItemId = requireArguments().getInt(ARG_ITEM_ID)
        // List order defines the item ids: index 0 is home and index 1 is notifications, matching
        // ITEM_HOME and ITEM_NOTIFICATIONS. For example, newInstance(ITEM_NOTIFICATIONS) marks the
        // second item.
        listOf(R.id.nav_home to HomeFeedActivity::class.java, R.id.nav_notifications to NotificationsActivity::class.java)
            .forEachIndexed { itemId, (viewId, screen) ->
                val item = view.findViewById<TextView>(viewId)
                if (itemId == currentItemId) item.setBackgroundColor(ContextCompat.getColor(view.context, R.color.grayLightColor))
                // Tapping the current item starts its screen again as a new activity.
                item.setOnClickListener { startActivity(Intent(view.context, screen)) }
            }
        // The count is fetched each time the view is created.
        refreshNotificationsCount()
    }

    /** Shows how many notifications the API holds unviewed. */
    fun refreshNotificationsCount() {
        // Only the unviewed count of the response is read.
        notificationsProvider.getNotifications("0", "older", this)
    }

    override fun onNotificationsFetched(response: NotificationsResponse) {
        // view?. covers a response that arrives after the view is gone. The count string replaces
        // the item's label.
        view?.findViewById<TextView>(R.id.nav_notifications)?.text = getString(R.string.notifications_count, response.unviewed)
    }

    /**
     * On error the label keeps its previous text.
     */
    override fun onNotificationsFetchError(e: Throwable) {}

    override fun onDestroyView() {
        notificationsProvider.unSubscribe()
        super.onDestroyView()
    }

    companion object {
        const val ITEM_HOME = 0
        const val ITEM_NOTIFICATIONS = 1
        private const val ARG_ITEM_ID = "item_id"

        /**
         * The item id travels in the arguments, so it survives recreation and onViewCreated can
         * read it.
         */
        fun newInstance(itemId: Int) = NavigationDrawerFragment().apply { arguments = Bundle().apply { putInt(ARG_ITEM_ID, itemId) } }
    }
}
