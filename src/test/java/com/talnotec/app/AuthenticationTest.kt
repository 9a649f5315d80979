/*
 * Drives the splash, login and new-password screens against the API server set up by ApiTest and
 * checks which screen each opens and which dialog it shows. loginPage builds the pager and waits
 * for an api key before any form is filled in. Error checks rely on ApiService.create: a server
 * refusal reads "HTTP", its code and the body's text, while a stopped server yields the app's
 * no-connection text. The last test checks that unSubscribe keeps a pending authorisation from
 * calling back.
 */
package com.talnotec.app

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.AuthPagerActivity
import com.talnotec.app.authentication.ui.splashscreen.SplashActivity
import com.talnotec.app.authentication.ui.splashscreen.SplashProviderImpl
import com.talnotec.app.authentication.ui.splashscreen.SplashProviderResponse
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.main.homefeed.HomeFeedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthenticationTest : ApiTest() {

    /**
     * Waits for AccountCredentials.apiKey because the login and password forms are sent with it.
     */
    private fun loginPage() = Robolectric.buildActivity(AuthPagerActivity::class.java).setup().get()
        .also { waitUntil { AccountCredentials.apiKey != null } }

    /**
     * Each pair is a view id and its text, any number of them; button defaults to the login
     * button, so a call with no fields only clicks.
     */
    private fun Activity.enter(vararg fields: Pair<Int, String>, button: Int = R.id.login_button) {
        fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
        findViewById<android.view.View>(button).performClick()
    }

    private fun Activity.logIn(email: String, password: String) = enter(R.id.email to email, R.id.password to password)

    @Test
    fun splashOpensTheHomeFeedForAStoredUserHashOrShowsItsError() {
        // With a user hash already stored, the splash must go straight to the home feed.
        AccountCredentials.userHash = "u-ann-71f3"
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { splash.isFinishing }
        assertEquals(HomeFeedActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // After the server is stopped, a second splash must show the connection failure's message
        // in a dialog.
        api.stop()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitUntil { dialogMessage().orEmpty().startsWith("Failed to connect") }
    }

    @Test
    fun loginStoresTheUserHashAndOpensTheHomeFeed() {
        val pager = loginPage()
        pager.logIn("ann@talnotec.test", "annpass1")
        waitUntil { pager.isFinishing }
        assertEquals("u-ann-71f3", AccountCredentials.userHash)
        assertEquals(HomeFeedActivity::class.java.name, shadowOf(pager).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginFailuresShowTheServerMessageOrNoConnection() {
        val pager = loginPage()
        pager.logIn("ann@talnotec.test", "wrong")
        // A wrong password comes back as 401 and an unknown email as 404, each with the server's
        // text.
        waitUntil { dialogMessage() == "HTTP 401 Wrong password" }
        pager.logIn("nobody@talnotec.test", "annpass1")
        waitUntil { dialogMessage() == "HTTP 404 Unknown email" }
        // With the server stopped, the same login shows the fixed no-connection text instead of a
        // server message.
        api.stop()
        pager.logIn("ann@talnotec.test", "annpass1")
        waitUntil { dialogMessage() == "No connection to the server." }
    }

    @Test
    fun newPasswordNeedsTheCodeAndReplacesTheOldOne() {
        val pager = loginPage()
        // No fields, so this only clicks; the confirmation code field appearing shows the reset
        // form is open.
        pager.enter(button = R.id.new_password_button)
        waitUntil { pager.findViewById<EditText>(R.id.confirmation_code) != null }
        val fields = arrayOf(R.id.email to "ann@talnotec.test", R.id.password to "fresh-pass")
        // The spread pairs and the code pair form one vararg list; button must be named because it
        // follows the vararg.
        pager.enter(*fields, R.id.confirmation_code to "1111", button = R.id.set_password_button)
        // A wrong code is refused with 400 and the form stays open.
        waitUntil { dialogMessage() == "HTTP 400 Wrong confirmation code" }
        pager.enter(*fields, R.id.confirmation_code to "4812", button = R.id.set_password_button)
        // The code field disappearing shows the reset was accepted and the form closed.
        waitUntil { pager.findViewById<EditText>(R.id.confirmation_code) == null }
        // The old password now fails and the new one logs in, so the server replaced it.
        pager.logIn("ann@talnotec.test", "annpass1")
        waitUntil { dialogMessage() == "HTTP 401 Wrong password" }
        pager.logIn("ann@talnotec.test", "fresh-pass")
        waitUntil { AccountCredentials.userHash == "u-ann-71f3" }
    }

    @Test
    fun unSubscribeDropsAPendingResult() {
        var answered = false
        val provider = SplashProviderImpl()
        provider.authorise(object : SplashProviderResponse.Callback<AuthorizationResponse> {
            override fun onResult(result: AuthorizationResponse) { answered = true }
            override fun onError(e: Throwable) { answered = true }
        })
        // Called right after the request starts, before any reply can arrive.
        provider.unSubscribe()
        // Gives a reply time to arrive off the main thread, then idles the main looper so any
        // callback posted there would run before the assertion.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(answered)
    }
}
