/*
 * Reads and writes booleans in the private preferences file "talnotec" through one shared instance
 * from getInstance; the file is looked up from the given Context on each call.
 */
package com.talnotec.app.sharedpreferences

import android.content.Context

class PersistedPreferences private constructor() {

    private fun preferences(context: Context) = context.getSharedPreferences("talnotec", Context.MODE_PRIVATE)

    fun getBooleanValue(context: Context, key: String, defaultValue: Boolean): Boolean =
        preferences(context).getBoolean(key, defaultValue)

    fun persistBoolean(context: Context, key: String, value: Boolean) {
        // apply writes to disk in the background, but the in-memory copy is updated at once, so a
        // following getBooleanValue already sees the value.
        preferences(context).edit().putBoolean(key, value).apply()
    }

    companion object {
        private val instance = PersistedPreferences()

        fun getInstance() = instance
    }
}
