/*
 * Performs two network steps for setting a new password: submitting the new password with its
 * confirmation code, and requesting authorisation through login. Both get an ApiService
 * observable, subscribe on the IO scheduler and observe on the Android main thread. Both keep
 * their subscription in a CompositeSubscription that unSubscribe clears. Results go to
 * onChangePasswordCompleted or onAuthenticationCompleted, and a failure in either request is
 * logged, recorded with Crashlytics and reported through the same onError.
 */
package com.talnotec.app.authentication.ui.resetpassword.setNewPass

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.authentication.PasswordResetSetResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.google.firebase.crashlytics.FirebaseCrashlytics

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class SetPassProviderImpl(private val mSetPassPresenter: SetPassPresenter) : SetPassProvider {

    private val TAG: String = SetPassProviderImpl::class.java.simpleName
    private val mApiService: ApiService = ApiService.Factory.create()
    private val mCompositeSubscription: CompositeSubscription = CompositeSubscription()



    /**
     * Sends the authorisation request, not any credentials, and reports its response to the
     * presenter as authentication completed.
     */
    override fun login() {

        val subscription = mApiService.requestAuthorisation()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<AuthorizationResponse> {
                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "login onCompleted")
                }

                override fun onError(e: Throwable) {
                    TalnoTecLogger.d(TAG, e.message)
                    FirebaseCrashlytics.getInstance().recordException(e)
                    mSetPassPresenter.onError(e.message)
                }

                override fun onNext(authorizationResponse: AuthorizationResponse) {
                    mSetPassPresenter.onAuthenticationCompleted(authorizationResponse)
                }
            })
        mCompositeSubscription.add(subscription)
    }

    /**
     * The password change response is forwarded as it arrives; none of its fields are checked
     * here.
     */
    override fun setNewPassword(
        confirmationCode: String, password: String, emailAddress: String, apiKey: String
    ) {

        val subscription = mApiService.performChangePasswordRequest(
            password, confirmationCode, emailAddress, apiKey
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<PasswordResetSetResponse> {

                override fun onNext(passwordResetSetResponse: PasswordResetSetResponse) {
                    mSetPassPresenter.onChangePasswordCompleted(passwordResetSetResponse)
                }

                override fun onCompleted() {
                    TalnoTecLogger.d(TAG,"setNewPass onCompleted")
                }

                // Uses the same onError as login, so this callback does not tell the presenter
                // which of the two requests failed.
                override fun onError(e: Throwable) {
                    TalnoTecLogger.d(TAG,e.message)
                    FirebaseCrashlytics.getInstance().recordException(e)
                    mSetPassPresenter.onError(e.message)
                }
            })
        mCompositeSubscription.add(subscription)
    }

    /**
     * Clearing stops delivery from both request types at once; the composite stays usable for
     * later calls.
     */
    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }
}
