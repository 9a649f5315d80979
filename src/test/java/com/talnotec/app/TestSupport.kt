package com.talnotec.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talnotec.app.account.AccountCredentials
import com.talnotec.stubs.ApiStub
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

abstract class AppTest {
    companion object {
        /** As Android has: else Crashlytics exits the JVM when Firebase Sessions can't bind its service here. */
        @JvmStatic
        @BeforeClass
        fun logUncaughtExceptions() = Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("uncaught in $thread: $e") }
    }
}

/** Each test gets a fresh API stand-in and no session. */
abstract class ApiTest : AppTest() {
    lateinit var api: ApiStub

    @Before
    fun startApi() {
        api = ApiStub.start()
        // Credentials are held statically, so clearing them keeps a session from leaking into the
        // next test.
        AccountCredentials.apiKey = null
        AccountCredentials.userHash = null
    }

    @After
    fun stopApi() = api.stop()
}

/** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
fun waitUntil(condition: () -> Boolean) {
    // Wall-clock time bounds the wait, because idleFor only moves the looper's fake clock. The
    // real sleep lets server and network threads progress.
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
    // Checked again, so a timeout fails the test with this message.
    assertTrue("condition not met in time", condition())
}

/**
 * Null when no dialog was shown or it has no message.
 */
fun dialogMessage() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

/** The texts the activity's screen shows. */
fun visibleTexts(activity: Activity): List<String> {
    fun texts(view: View): List<String> = when {
        // Hidden views and all their children are skipped.
        !view.isShown -> emptyList()
        // An empty field gives its hint in brackets, e.g. hint "Email" gives "[Email]". With no
        // hint it gives nothing.
        view is TextView -> listOfNotNull(view.text.toString().ifEmpty { view.hint?.let { "[$it]" } })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
    return texts(activity.window.decorView)
}
