/*
 * Starts the app. It shows a plain app-name text and authorises through SplashProvider. On the
 * result it stores the api key and routes by the session's user hash, then finishes. An
 * authorisation error leaves the splash open with an ErrorDialog.
 */
package com.talnotec.app.authentication.ui.splashscreen

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.AuthPagerActivity
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.homefeed.HomeFeedActivity

/** The launcher: authorises, then opens the home feed for a logged-in user, else the login pages. */
class SplashActivity : FragmentActivity(), SplashProviderResponse.Callback<AuthorizationResponse> {

    /**
     * Built at construction; it is given this activity as the callback only when authorise is
     * called.
     */
    private val splashProvider: SplashProvider = SplashProviderImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.app_name) })
        splashProvider.authorise(this)
    }

    override fun onResult(result: AuthorizationResponse) {
        AccountCredentials.apiKey = result.apiKey
        // A null or empty hash routes to login; a new process with userHash null, for example,
        // opens AuthPagerActivity.
        val next = if (AccountCredentials.userHash.isNullOrEmpty()) AuthPagerActivity::class.java else HomeFeedActivity::class.java
        startActivity(Intent(this, next))
        // Finishing keeps back from the next screen from returning to the splash.
        finish()
    }

    override fun onError(e: Throwable) {
        ErrorDialog.newInstance(this).run {
            show()
            // A Throwable with no message shows the text "null".
            setErrorMessage(e.message.toString())
        }
    }

    override fun onDestroy() {
        splashProvider.unSubscribe()
        super.onDestroy()
    }
}
