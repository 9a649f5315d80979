/*
 * Sets a new password in two steps. The button sends the code, password and email with the stored
 * api key. A successful change calls the provider's login, and its AuthorizationResponse replaces
 * the stored key and returns the pager to the email page.
 */
package com.talnotec.app.authentication.ui.resetpassword.setNewPass

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.login.EmailFragment
import com.talnotec.app.authentication.ui.pager.AuthPagerActivity
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.authentication.PasswordResetSetResponse
import com.talnotec.app.dialogs.ErrorDialog

/** Sets a new password with the emailed confirmation code, then goes back to the login page. */
class SetPassFragment : Fragment(R.layout.fragment_set_pass), SetPassPresenter {

    /**
     * Created in onViewCreated; onChangePasswordCompleted and onDestroyView use it.
     */
    private lateinit var setPassProvider: SetPassProvider

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setPassProvider = SetPassProviderImpl(this)
        val email = view.findViewById<EditText>(R.id.email)
        val code = view.findViewById<EditText>(R.id.confirmation_code)
        val password = view.findViewById<EditText>(R.id.password)
        view.findViewById<View>(R.id.set_password_button).setOnClickListener {
            // The argument order is code, password, email, as SetPassProvider.setNewPassword
            // declares it, not the order of the fields on screen.
            setPassProvider.setNewPassword(code.text.toString(), password.text.toString(), email.text.toString(),
                AccountCredentials.apiKey.orEmpty())
        }
    }

    override fun onChangePasswordCompleted(passwordResetSetResponse: PasswordResetSetResponse) {
        // The response content is not read; success only starts the login step.
        setPassProvider.login()
    }

    override fun onAuthenticationCompleted(authorizationResponse: AuthorizationResponse) {
        // Only the api key is stored, and no user hash is set, so the user still has to log in on
        // the email page that follows.
        AccountCredentials.apiKey = authorizationResponse.apiKey
        (requireActivity() as AuthPagerActivity).showPage(EmailFragment())
    }

    override fun onError(message: String?) {
        // A null message shows as the text "null", because Kotlin's toString of null gives that.
        ErrorDialog.newInstance(requireActivity()).run {
            show()
            setErrorMessage(message.toString())
        }
    }

    override fun onDestroyView() {
        // Released before super, as in EmailFragment.
        setPassProvider.unSubscribe()
        super.onDestroyView()
    }
}
