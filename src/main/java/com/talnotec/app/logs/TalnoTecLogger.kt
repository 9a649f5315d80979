/*
 * Debug logging; a null message is logged as the text "null".
 */
package com.talnotec.app.logs

import android.util.Log

object TalnoTecLogger {
    fun d(tag: String, message: String?) {
        Log.d(tag, message.toString())
    }
}
