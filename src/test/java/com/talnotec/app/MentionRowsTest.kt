/*
 * Renders single rows of the two mention adapters without a RecyclerView, by creating and binding
 * the holder for position 0 in a plain FrameLayout, then checks texts, colours and the picture
 * URI. The picture is read from the string form of the drawee's controller. Users are built
 * directly in the tests, with no server.
 */
package com.talnotec.app

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.talnotec.app.data.models.response.homefeed.IUser
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.main.comments.adapter.MentionsRecyclerViewAdapter
import com.talnotec.app.main.mentions.MentionsRecyclerViewAdapterGeneric
import com.talnotec.app.utility.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MentionRowsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val ann = User("Ann", "Lee", null, 3, "ann")

    /**
     * The view type is taken from position 0 so any adapter fits; the FrameLayout only serves as
     * parent for inflation.
     */
    private fun row(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) =
        adapter.createViewHolder(FrameLayout(context), adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) }.itemView

    private fun pictureOf(user: User): String {
        // A null listener suffices because only the picture is read.
        val picture = row(MentionsRecyclerViewAdapter(null).apply { setItems(listOf(user)) }).findViewById<SimpleDraweeView>(R.id.profile_picture)
        // Takes the text after "uri=" up to the next comma; if the controller string has no URI,
        // the non-null assertion fails the test.
        return Regex("uri=([^,]+)").find(picture.controller.toString())!!.groupValues[1]
    }

    @Test
    fun mentionRowShowsTheUserAndReportsATap() {
        var picked: User? = null
        val adapter = MentionsRecyclerViewAdapter(object : MentionsRecyclerViewAdapter.OnMentionUserItemClickListener {
            override fun onUserSelected(user: User) { picked = user }
        })
        adapter.setItems(listOf(ann))
        val view = row(adapter)
        assertEquals("@ann", view.findViewById<TextView>(R.id.username_mention).text.toString())
        assertEquals("Ann Lee", view.findViewById<TextView>(R.id.full_name).text.toString())
        // The type indicator's background must be a plain colour drawable in grayColor.
        assertEquals(context.getColor(R.color.grayColor), (view.findViewById<android.view.View>(R.id.user_indicator_type).background as ColorDrawable).color)
        // Clicking the row must report the bound user to the listener.
        view.performClick()
        assertEquals(ann, picked)
    }

    @Test
    fun pictureIsTheArtistIconOwnAvatarOrPlaceholder() {
        // Expected pictures: the artist icon for the first user even though it has its own picture
        // URL, the second user's own URL, and the placeholder drawable as a res: URI for a user
        // with none.
        assertEquals(Utils.getArtistIconUrl(context), pictureOf(User("Andy", "Park", "http://127.0.0.1/andy.png", 1, "andy")))
        assertEquals("http://127.0.0.1/bo.png", pictureOf(User("Bo", "Ng", "http://127.0.0.1/bo.png", 3, "bo")))
        assertEquals("res:/${R.drawable.new_user_image_for_comments}", pictureOf(ann))
    }

    @Test
    fun genericRowUsesTheColoursItsCreatorChose() {
        // Each case pairs the flag with the expected text colour and background: default colours
        // give black on white, otherwise light gray on transparent.
        for ((useDefaultColors, text, background) in listOf(Triple(true, R.color.blackColor, context.getColor(R.color.white)),
                Triple(false, R.color.grayLightColor, Color.TRANSPARENT))) {
            // setItems takes a list of IUser, so the list is typed as one explicitly.
            val view = row(MentionsRecyclerViewAdapterGeneric(useDefaultColors, null).apply { setItems(listOf<IUser>(ann)) })
            assertEquals(context.getColor(text), view.findViewById<TextView>(R.id.username_mention).currentTextColor)
            assertEquals(background, (view.background as ColorDrawable).color)
        }
    }
}
