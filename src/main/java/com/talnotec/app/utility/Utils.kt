package com.talnotec.app.utility

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.talnotec.app.TalnotecApplication
import com.talnotec.app.network.ApiService

object Utils {
    /** The API's role ids of artists and managers. */
    private val ARTIST_OR_MANAGER_ROLES = setOf(1, 2)

    /** Live broadcast pushes are shown by Firebase Messaging under this tag, with id 0. */
    const val LIVE_BROADCAST_NOTIFICATION_TAG = "live"

    /**
     * Any other role id, 0 included, gives false.
     */
    fun isRoleArtistOrManager(roleId: Int): Boolean = roleId in ARTIST_OR_MANAGER_ROLES

    /** The shared artist icon, served by the API. */
    fun getArtistIconUrl(context: Context): String = ApiService.baseUrl() + "images/artist.png"

    fun cancelLiveBroadcastNotifications() {
        // Cancelling needs the same tag and id the notification was shown with.
        NotificationManagerCompat.from(TalnotecApplication.instance).cancel(LIVE_BROADCAST_NOTIFICATION_TAG, 0)
    }
}
