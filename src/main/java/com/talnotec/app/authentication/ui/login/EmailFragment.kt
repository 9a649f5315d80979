/*
 * Runs the email login page. When the view is created it builds a provider bound to this fragment
 * and requests an api key if the session has none. It also wires the login and new-password
 * buttons. The provider reports authorisation through EmailFragmentPresenter and the login result
 * through EmailLoginStatus, and this fragment implements both. A successful login stores the user
 * hash in AccountCredentials and replaces the auth screens with the home feed. Every failure shows
 * an ErrorDialog.
 */
package com.talnotec.app.authentication.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.AuthPagerActivity
import com.talnotec.app.authentication.ui.resetpassword.setNewPass.SetPassFragment
import com.talnotec.app.data.models.response.authentication.AuthenticationResponseContent
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.homefeed.HomeFeedActivity

/** The email login page of the auth pager. */
class EmailFragment : Fragment(R.layout.fragment_email_login), EmailFragmentPresenter, EmailLoginStatus {

    /**
     * Created in onViewCreated, so it is bound to the current view; reading it earlier throws.
     */
    private lateinit var emailFragmentProvider: EmailFragmentProvider

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        emailFragmentProvider = EmailFragmentProviderImpl(this)
        // Skipped when the splash or pager authorisation has already stored a key.
        if (AccountCredentials.apiKey == null) emailFragmentProvider.authorise()
        val email = view.findViewById<EditText>(R.id.email)
        val password = view.findViewById<EditText>(R.id.password)
        view.findViewById<View>(R.id.login_button).setOnClickListener {
            // The key is read at tap time, so a key that arrives after the view was created is
            // still sent. With no key yet, orEmpty() turns null into an empty key.
            emailFragmentProvider.emailLogin(email.text.toString(), password.text.toString(), "android",
                AccountCredentials.apiKey.orEmpty(), this)
        }
        // The pager swaps this page out for SetPassFragment, with no back stack entry.
        view.findViewById<View>(R.id.new_password_button).setOnClickListener {
            (requireActivity() as AuthPagerActivity).showPage(SetPassFragment())
        }
    }

    override fun onAuthoriseCompleted(authorizationResponse: AuthorizationResponse) {
        AccountCredentials.apiKey = authorizationResponse.apiKey
    }

    override fun onAuthoriseError(message: String?) = showError(message.toString())

    override fun onEmailLoginSuccess(authenticationResponseContent: AuthenticationResponseContent) {
        AccountCredentials.userHash = authenticationResponseContent.userHash
        startActivity(Intent(requireContext(), HomeFeedActivity::class.java))
        // Finishing the pager keeps back from returning to the login screens.
        requireActivity().finish()
    }

    override fun onFailedToLogin(message: String?) = showError(message.toString())

    override fun onNoNetworkConnection() = showError(getString(R.string.no_connection))

    private fun showError(message: String) {
        // The message is set after show(); ErrorDialog's constructor makes that later update
        // visible.
        ErrorDialog.newInstance(requireActivity()).run {
            show()
            setErrorMessage(message)
        }
    }

    override fun onDestroyView() {
        // Releases the provider's subscriptions before the view goes; onViewCreated builds a new
        // provider.
        emailFragmentProvider.unSubscribe()
        super.onDestroyView()
    }
}
