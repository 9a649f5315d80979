/*
 * Adapts the RxJava observers of the three notification requests to the listener interfaces:
 * onNext passes the parsed response on, onError passes the throwable, and onCompleted does
 * nothing. GetVideoObserver hands over only the response's url. ViewNotificationObserver alone
 * accepts a null listener.
 */
package com.talnotec.app.notifications

import com.talnotec.app.data.models.response.notifications.NotificationsResponse
import com.talnotec.app.data.models.response.notifications.VideoResponse
import com.talnotec.app.data.models.response.notifications.ViewNotificationResponse
import com.talnotec.app.main.notifications.GetVideoListener
import com.talnotec.app.main.notifications.NotificationUpdateStatus
import com.talnotec.app.main.notifications.NotificationsFetchListener
import rx.Observer

/** Nobody hears of the outcome when status is null. */
class ViewNotificationObserver(private val status: NotificationUpdateStatus?) : Observer<ViewNotificationResponse> {
    /**
     * Completion carries no data; results and failures arrive through onNext and onError alone.
     */
    override fun onCompleted() {}

    override fun onError(e: Throwable) {
        status?.onNotificationUpdateError(e)
    }

    override fun onNext(response: ViewNotificationResponse) {
        status?.onNotificationViewed(response)
    }
}

class GetNotificationsObserver(private val listener: NotificationsFetchListener) : Observer<NotificationsResponse> {
    override fun onCompleted() {}

    override fun onError(e: Throwable) = listener.onNotificationsFetchError(e)

    override fun onNext(response: NotificationsResponse) = listener.onNotificationsFetched(response)
}

class GetVideoObserver(private val listener: GetVideoListener) : Observer<VideoResponse> {
    override fun onCompleted() {}

    override fun onError(e: Throwable) = listener.onVideoFetchError(e)

    /**
     * Only url reaches the listener; NotificationsActivity starts VodPlayerActivity with it as
     * "url_to_play".
     */
    override fun onNext(response: VideoResponse) = listener.onVideoFetched(response.url)
}
