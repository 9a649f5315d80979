/*
 * Inflates the avatar_view layout into this frame and shows a profile picture with rounded corners
 * beside a plain view that is coloured to mark the user type. Every constructor routes to init. It
 * inflates first, binds both child views and applies the default radius, and only then reads the
 * optional avatarCornerRadius attribute. Changing the radius rebuilds the drawee hierarchy, so the
 * picture view must be bound before any radius assignment.
 */
package com.talnotec.app.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.talnotec.app.R

/**
 * Avatar view that can display a user's profile picture.
 */
class AvatarView : FrameLayout {

    /**
     * Set from R.id.profile_picture during construction, so it is ready once any constructor
     * returns.
     */
    lateinit var profilePicture: SimpleDraweeView

    lateinit var userIndicatorView: View

    /**
     * Radius in pixels. Each assignment replaces the picture's whole hierarchy with a new one
     * rounded to this value on all four corners.
     */
    private var cornerRadius = DEFAULT_CORNER_RADIUS
        set(value) {
            field = value
            setupProfilePictureCorners()
        }

    constructor(context: Context): super(context) {
        init(attributeSet = null)
    }

    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet) {
        init(attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defaultStyle: Int)
            : super(context, attributeSet, defaultStyle) {
        init(attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defaultStyle: Int, defaultResource: Int)
            : super(context, attributeSet, defaultStyle, defaultResource) {
        init(attributeSet)
    }

    private fun init(attributeSet: AttributeSet?) {
        // Inflation has to come before the attribute read, because the cornerRadius setter touches
        // profilePicture, which initViews binds.
        initViews(LayoutInflater.from(context).inflate(R.layout.avatar_view, this, true))
        attributeSet?.let {
            val attributes =
                    context.theme.obtainStyledAttributes(it, R.styleable.AvatarView, 0, 0)
            try {
                // A missing attribute keeps DEFAULT_CORNER_RADIUS, in pixels.
                cornerRadius = attributes.getDimension(R.styleable.AvatarView_avatarCornerRadius, DEFAULT_CORNER_RADIUS)
            } finally {
                // The TypedArray is recycled even if reading the dimension throws.
                attributes.recycle()
            }
        }
    }

    private fun initViews(view: View) {
        profilePicture = view.findViewById(R.id.profile_picture)
        userIndicatorView = view.findViewById(R.id.user_indicator_type)
        // Applies DEFAULT_CORNER_RADIUS straight away, so an avatar created in code without
        // attributes is still rounded.
        setupProfilePictureCorners()
    }

    private fun setupProfilePictureCorners() {
        profilePicture.hierarchy = GenericDraweeHierarchyBuilder(context.resources)
                .setRoundingParams(RoundingParams.fromCornersRadius(cornerRadius)).build()
    }

    fun setUserTypeColor(@ColorInt color: Int) {
        // Only the indicator's background changes; the picture is untouched.
        userIndicatorView.setBackgroundColor(color)
    }

    companion object {
        const val DEFAULT_CORNER_RADIUS = 15.0F
    }
}
