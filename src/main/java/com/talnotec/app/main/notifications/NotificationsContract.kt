/*
 * Declares the provider NotificationsActivity calls and the callback interfaces each request
 * reports through, one success and one error method per request kind. Every provider method takes
 * its listener per call, so one provider can serve different listeners.
 */
package com.talnotec.app.main.notifications

import com.talnotec.app.data.models.response.notifications.NotificationsResponse
import com.talnotec.app.data.models.response.notifications.ViewNotificationResponse

interface NotificationsProvider {
    /**
     * The status listener is nullable, so a notification can be marked viewed without anyone
     * hearing the outcome.
     */
    fun viewNotification(notificationId: Int, notificationUpdateStatus: NotificationUpdateStatus?)
    /**
     * Both values are text; the activity passes an id and "older" or "newer", matching the query
     * of ApiService.getNotifications.
     */
    fun getNotifications(lastId: String, direction: String, notificationsFetchListener: NotificationsFetchListener)
    fun getVideoById(videoId: String, listener: GetVideoListener)
    fun unSubscribe()
}

interface NotificationUpdateStatus {
    fun onNotificationViewed(response: ViewNotificationResponse)
    fun onNotificationUpdateError(e: Throwable)
}

interface NotificationsFetchListener {
    fun onNotificationsFetched(response: NotificationsResponse)
    fun onNotificationsFetchError(e: Throwable)
}

interface GetVideoListener {
    fun onVideoFetched(url: String)
    fun onVideoFetchError(e: Throwable)
}

interface NotificationMarker {
    fun markNotificationAsViewed(id: Int)
}
