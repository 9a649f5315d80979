package com.talnotec.app.network

import rx.Observer
import java.io.IOException

/**
 * Splits errors: a request that never reached the server goes to onNoNetworkConnection, anything
 * else to onCustomError.
 */
abstract class CustomObserver<T> : Observer<T> {

    abstract fun onNoNetworkConnection()

    abstract fun onCustomError(e: Throwable)

    override fun onError(e: Throwable) {
        // Connection failures surface as IOException. Retrofit's HTTP error is not one, so it goes
        // to onCustomError.
        if (e is IOException) onNoNetworkConnection() else onCustomError(e)
    }
}
