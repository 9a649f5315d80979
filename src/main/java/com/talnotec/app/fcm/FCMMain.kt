/*
 * Sends a new push token to the API on an IO thread and only logs the outcome.
 */
package com.talnotec.app.fcm

import android.content.Context
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import rx.schedulers.Schedulers

class FCMMain(context: Context) {

    /** Registers this device's push token with the API. */
    fun sendRegistrationToServer(token: String) {
        // A new ApiService is created for each token. Errors are logged, not retried or passed to
        // a caller.
        ApiService.create().registerPushToken(token)
            .subscribeOn(Schedulers.io())
            .subscribe({ TalnoTecLogger.d(TAG, "push token registered") }, { e -> TalnoTecLogger.d(TAG, e.message) })
    }

    companion object {
        private const val TAG = "FCMMain"
    }
}
