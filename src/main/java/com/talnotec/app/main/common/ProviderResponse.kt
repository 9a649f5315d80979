/*
 * A result-or-error callback. It is contravariant in T, so a callback of Any accepts any result
 * type.
 */
package com.talnotec.app.main.common

interface ProviderResponse {
    interface ActionCallback<in T> {
        fun onResult(result: T)
        fun onError(e: Throwable)
    }
}
