/*
 * Robolectric tests of presentChrome, the app's way of opening a web link, and of the XML
 * attributes and drawing of AvatarView and RoundedImageView. With no custom-tab browser registered
 * in the shadow package manager, presentChrome starts WebViewActivity, which the test then builds
 * from the started intent. With one registered, the link goes to that browser's package. The
 * widget test builds views from synthetic attribute sets and counts drawRoundRect calls on a
 * recording canvas.
 */
package com.talnotec.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsService
import androidx.fragment.app.FragmentActivity
import com.talnotec.app.main.navigation.WebViewActivity
import com.talnotec.app.main.widget.AvatarView
import com.talnotec.app.main.widget.RoundedImageView
import com.talnotec.app.utility.presentChrome
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.GraphicsMode.Mode.NATIVE

@RunWith(RobolectricTestRunner::class)
class WidgetsAndWebLinksTest : AppTest() {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own activity as
     * context.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun withoutACustomTabBrowserTheAppsWebViewShowsTheLink() {
        activity.presentChrome("Help", "talnotec.test/help")
        // Robolectric only records started intents, so the intent is replayed into a real activity
        // build.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Help", web.findViewById<TextView>(R.id.web_title).text.toString())
        assertEquals("http://talnotec.test/help", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun aCustomTabBrowserOpensTheLinkInItsTab() {
        val packages = shadowOf(activity.packageManager)
        // Registers one package both as a handler of http links and, below, as a custom tabs
        // service; with both entries the link goes to that package.
        packages.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.browser" } })
        packages.addResolveInfoForIntent(Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("org.browser"),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "org.browser" } })
        activity.presentChrome("Help", "https://talnotec.test/help")
        val opened = shadowOf(activity).nextStartedActivity
        // The https scheme given is kept as it is.
        assertEquals(listOf("org.browser", "https://talnotec.test/help"), listOf(opened.`package`, opened.dataString))
    }

    /**
     * Native graphics mode makes layout and drawing run real Canvas code.
     */
    @Test @GraphicsMode(NATIVE)
    fun widgetsReadTheirStyleablesAndDrawTheStrokeWhenEnabled() {
        // First corner radius set on the profile picture's rounding parameters.
        val radius = { view: AvatarView -> view.profilePicture.hierarchy.roundingParams!!.cornersRadii!![0] }
        // A px value is not scaled, so 20px gives 20f.
        assertEquals(20f, radius(AvatarView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.avatarCornerRadius, "20px").build())))
        assertEquals(AvatarView.DEFAULT_CORNER_RADIUS, radius(AvatarView(activity)))
        // Stroke switched off here; the asserts below show one rounded rect drawn without it and
        // two with it.
        val styled = RoundedImageView(activity, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.roundedImage, "@android:drawable/progress_horizontal").addAttribute(R.attr.roundedStroke, "false")
            .addAttribute(R.attr.roundedStrokeColor, "#ff0000").addAttribute(R.attr.roundedStrokeWidth, "3px").build())
        assertEquals(listOf(Color.RED, 3f, false), listOf(styled.strokeColor, styled.strokeWidth, styled.shouldDrawStroke))
        val plain = RoundedImageView(activity)
        // Without attributes the defaults are blue, 5 and stroke on.
        assertEquals(listOf(Color.BLUE, 5f, true), listOf(plain.strokeColor, plain.strokeWidth, plain.shouldDrawStroke))
        assertEquals(1, roundRectsDrawnBy(styled))
        styled.shouldDrawStroke = true
        assertEquals(2, roundRectsDrawnBy(styled))
    }

    /**
     * Lays the view out at 48 by 48 so it has a size, then draws it on a Canvas subclass that
     * counts drawRoundRect calls instead of drawing them; other draw calls go to Canvas as usual.
     */
    private fun roundRectsDrawnBy(view: RoundedImageView): Int {
        var drawn = 0
        view.layout(0, 0, 48, 48)
        view.draw(object : Canvas() {
            override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) { drawn++ }
        })
        return drawn
    }
}
