/*
 * Starts the app as a launcher does, from the package's launch intent, and follows it from the
 * first screen to the login pager. It prints each screen's visible texts and the api key obtained,
 * and checks that the splash hands over to AuthPagerActivity.
 */
package com.talnotec.app

import android.app.Activity
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.AuthPagerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start: the manifest's launcher, run as the host runs it, printing what each screen shows. */
@RunWith(RobolectricTestRunner::class)
class LauncherTest : ApiTest() {

    @Test
    fun launcherAuthorisesAndOpensTheLoginPage() {
        val context = RuntimeEnvironment.getApplication()
        // The activity comes from the manifest's launch entry rather than being named, so the test
        // follows whatever is declared there.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        println("SCREEN ${splash.javaClass.simpleName}: ${visibleTexts(splash)}")
        waitUntil { splash.isFinishing }
        println("authorised: api key ${AccountCredentials.apiKey}")
        val next = shadowOf(splash).nextStartedActivity
        // The pager is then built from the very intent the splash started.
        assertEquals(AuthPagerActivity::class.java.name, next.component!!.className)
        val pager = Robolectric.buildActivity(AuthPagerActivity::class.java, next).setup().get()
        // The pager's texts are printed only once visibleTexts returns some.
        waitUntil { visibleTexts(pager).isNotEmpty() }
        println("SCREEN ${pager.javaClass.simpleName}: ${visibleTexts(pager)}")
    }
}
