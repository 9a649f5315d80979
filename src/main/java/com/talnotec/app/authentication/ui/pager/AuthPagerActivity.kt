/*
 * Hosts the authentication pages in the activity's content area and swaps them with showPage. It
 * also requests an api key on every create and stores it in AccountCredentials, where the pages
 * read it when they send requests. Authorisation errors show an ErrorDialog.
 */
package com.talnotec.app.authentication.ui.pager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.login.EmailFragment
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.dialogs.ErrorDialog

/** Holds the authentication pages, one at a time: the email login, or setting a new password. */
class AuthPagerActivity : FragmentActivity(), ViewPagerPresenter {

    /**
     * Built at construction with this activity as its presenter.
     */
    private val viewPagerProvider: ViewPagerProvider = ViewPagerProviderImpl(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation. After a recreation the fragment manager restores the page that
        // was showing, and replacing it would send, for example, SetPassFragment back to login.
        if (savedInstanceState == null) showPage(EmailFragment())
        // Runs on every create, including recreations, so the key is requested even when one is
        // already held.
        viewPagerProvider.authorise()
    }

    fun showPage(page: Fragment) {
        // Replace, not add: one page at a time. With no back stack entry, back leaves the
        // activity.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, page).commit()
    }

    override fun onAuthorisationCompleted(authorizationResponse: AuthorizationResponse) {
        AccountCredentials.apiKey = authorizationResponse.apiKey
    }

    override fun onError(message: String?) {
        ErrorDialog.newInstance(this).run {
            show()
            setErrorMessage(message.toString())
        }
    }

    override fun onDestroy() {
        // Unsubscribed before super.onDestroy, paired with the authorise in onCreate.
        viewPagerProvider.unSubscribe()
        super.onDestroy()
    }
}
