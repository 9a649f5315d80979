package com.talnotec.app.dialogs

import android.app.Activity
import android.app.AlertDialog

/** A message with an OK button. */
class ErrorDialog private constructor(activity: Activity) : AlertDialog(activity) {

    init {
        // A message set before show() keeps the message view shown for later messages.
        setMessage("")
        // The listener is empty because an AlertDialog button dismisses the dialog by itself.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok)) { _, _ -> }
    }

    fun setErrorMessage(message: String) = setMessage(message)

    companion object {
        // The constructor is private, so every dialog is made here with an Activity.
        fun newInstance(activity: Activity) = ErrorDialog(activity)
    }
}
