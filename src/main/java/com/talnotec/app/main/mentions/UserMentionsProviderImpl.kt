/*
 * Looks up users matching a typed prefix and reports the outcome to the presenter as results, an
 * empty result or a failure. Only the latest lookup is kept: each call cancels the previous one
 * before starting, so stale responses do not reach the presenter.
 */
package com.talnotec.app.main.mentions

import com.talnotec.app.data.models.response.main.UserMentionsResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class UserMentionsProviderImpl(private val mentionsPresenter: UserMentionsPresenter) : UserMentionsProvider {
    private val TAG: String = UserMentionsProviderImpl::class.java.simpleName
    private val mApiService: ApiService = ApiService.Factory.create()
    private val mCompositeSubscription = CompositeSubscription()
    private var mentionsResponseSubscription: Subscription? = null

    private val mLogErrorAction = object : Action1<Throwable> {
        override fun call(e: Throwable) {
            TalnoTecLogger.d(TAG, e.message)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun findUserMentions(usernamePrefix: String?) {
        // Removing from the composite also unsubscribes. Typing "jo" and then "joh" drops the "jo"
        // request, so only the "joh" list is shown.
        mentionsResponseSubscription?.let {
            mCompositeSubscription.remove(it)
            mentionsResponseSubscription = null
        }
        // A null or blank prefix only cancels the earlier lookup and leaves the presenter
        // untouched.
        if(usernamePrefix.isNullOrBlank())
            return

        mentionsResponseSubscription = mApiService.getUsers(usernamePrefix)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(mLogErrorAction)
            .subscribe(object : Observer<UserMentionsResponse> {
                override fun onCompleted() {}

                override fun onError(e: Throwable) {
                    mentionsPresenter.onFailedToRetrieveMentions(e)
                }

                override fun onNext(userMentionsResponse: UserMentionsResponse) {
                    // A null list and an empty list are treated alike.
                    if (userMentionsResponse.data == null || userMentionsResponse.data!!.isEmpty()) {
                        mentionsPresenter.onEmptyMentionsResult()
                    } else {
                        mentionsPresenter.onMentionsResult(userMentionsResponse.data!!)
                    }
                }
            })
        mCompositeSubscription.add(mentionsResponseSubscription)
    }

    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }
}
