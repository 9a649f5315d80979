/*
 * Runs notification API calls off the main thread and delivers their results on the Android main
 * thread through observer objects that wrap the caller's listener. Each request method builds its
 * call from this provider's own ApiService instance, subscribes on the io scheduler and registers
 * the subscription in one shared CompositeSubscription. unSubscribe cancels every pending request
 * at once. Because it clears the composite rather than unsubscribing it, the provider can still
 * start new requests afterwards.
 */
package com.talnotec.app.notifications

import com.talnotec.app.main.notifications.GetVideoListener
import com.talnotec.app.main.notifications.NotificationUpdateStatus
import com.talnotec.app.main.notifications.NotificationsFetchListener
import com.talnotec.app.main.notifications.NotificationsProvider
import com.talnotec.app.network.ApiService
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class NotificationsProviderImpl : NotificationsProvider {

    companion object {
        private val TAG = NotificationsProviderImpl::class.java.simpleName
    }

    /**
     * Collects every request's subscription so unSubscribe can cancel them together. Completed
     * subscriptions stay in it until the next clear.
     */
    private val mCompositeSubscription = CompositeSubscription()

    private val mApiService = ApiService.create()

    override fun viewNotification(notificationId: Int, notificationUpdateStatus : NotificationUpdateStatus?) {
        val subscription = mApiService
                .viewNotification(notificationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ViewNotificationObserver(notificationUpdateStatus))
        mCompositeSubscription.add(subscription)
    }

    override fun getNotifications(lastId: String, direction: String, notificationsFetchListener: NotificationsFetchListener) {
        val subscription = mApiService
                .getNotifications(lastId, direction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GetNotificationsObserver(notificationsFetchListener))
        mCompositeSubscription.add(subscription)
    }

    override fun getVideoById(videoId: String, listener: GetVideoListener) {
        val subscription = mApiService.getLiveVideo(videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GetVideoObserver(listener))

        mCompositeSubscription.add(subscription)
    }

    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }
}
