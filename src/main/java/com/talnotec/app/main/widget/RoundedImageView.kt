/*
 * Draws a bitmap clipped to a rounded rectangle filling the view, optionally outlined by a stroke.
 * The image is held as a clamped BitmapShader on bitmapPaint. onDraw paints a round rect with that
 * shader, then the stroke with strokePaint on top. The corner radius is a fraction of the view
 * width rather than pixels. Setters store the value, refresh the stroke paint where needed and
 * call invalidate, so changes show on the next draw.
 */
package com.talnotec.app.main.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import com.talnotec.app.R

/**
 * A view that can display a shaped image.
 */
class RoundedImageView : View {

    private val bitmapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var bitmap: Bitmap? = null
    private val shaderMatrix: Matrix = Matrix()

    /**
     * Image resource from the roundedImage attribute. It stays NO_RESOURCE_ID when absent, so no
     * image is loaded.
     */
    private var resourceId: Int = NO_RESOURCE_ID

    var shouldDrawStroke: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    @Dimension
    var strokeWidth: Float = DEFAULT_STROKE_WIDTH
        set(value) {
            field = value
            setupStrokePaint()
            invalidate()
        }

    @ColorInt
    var strokeColor: Int = DEFAULT_STROKE_COLOR
        set(value) {
            field = value
            setupStrokePaint()
            invalidate()
        }

    /**
     * Fraction of the view width: 0.15 on a 200 px wide view gives 30 px corner radii in both x
     * and y.
     */
    var cornerRadius: Float = DEFAULT_CORNER_RADIUS
        set(value) {
            field = value
            invalidate()
        }

    constructor(context: Context): super(context) {
        init(attributeSet = null)
    }

    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        init(attributeSet)
    }

    constructor(context: Context?, attributeSet: AttributeSet?, defaultStyle: Int)
            : super(context, attributeSet, defaultStyle) {
        init(attributeSet)
    }

    private fun init(attributeSet: AttributeSet?) {
        attributeSet?.let {
            val attributes =
                    context.theme.obtainStyledAttributes(it, R.styleable.RoundedImageView, 0, 0)
            try {
                // These go through the setters, so each one also refreshes the stroke paint and
                // invalidates.
                strokeColor = attributes.getColor(R.styleable.RoundedImageView_roundedStrokeColor, DEFAULT_STROKE_COLOR)
                strokeWidth = attributes.getDimension(R.styleable.RoundedImageView_roundedStrokeWidth, DEFAULT_STROKE_WIDTH)
                shouldDrawStroke = attributes.getBoolean(R.styleable.RoundedImageView_roundedStroke, true)

                resourceId = attributes.getResourceId(R.styleable.RoundedImageView_roundedImage, NO_RESOURCE_ID)
            } finally {
                attributes.recycle()
            }
        }
        // Runs after the attributes are read, so the id from XML is the one loaded.
        if (resourceId != NO_RESOURCE_ID) {
            setImageResource(resourceId)
        }
        setupBitmapPaint()
        // Needed even when no attributes were given. In that case no setter has run, and
        // strokePaint would otherwise keep its default colour, style and width.
        setupStrokePaint()
    }

    fun setImageBitmap(image: Bitmap) {
        this.bitmap = image
        // CLAMP repeats edge pixels beyond the bitmap. With no local matrix set, the bitmap is
        // drawn at its own size from the top-left corner.
        val shader = BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        this.bitmapPaint.shader = shader
        invalidate()
    }

    fun setImageResource(resId: Int) {
        // decodeResource returns null for non-bitmap resources: those are drawn into a bitmap.
        val bitmap = BitmapFactory.decodeResource(context.resources, resId)
                ?: context.getDrawable(resId)!!.let { drawable ->
                    Bitmap.createBitmap(maxOf(1, drawable.intrinsicWidth), maxOf(1, drawable.intrinsicHeight),
                            Bitmap.Config.ARGB_8888).also {
                        // The bounds match the new bitmap so the drawable fills it. Sizes are
                        // floored at 1 because a drawable with no intrinsic size reports -1, and
                        // createBitmap needs positive dimensions.
                        drawable.setBounds(0, 0, it.width, it.height)
                        drawable.draw(Canvas(it))
                    }
                }
        setImageBitmap(bitmap)
    }
    private fun setupBitmapPaint() {
        bitmapPaint.style = Paint.Style.FILL
    }

    private fun setupStrokePaint() {
        strokePaint.color = strokeColor
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
    }

    override fun onDraw(canvas: Canvas?) {
        // Image first, then stroke, so the outline covers the image's edge.
        canvas?.let {
            drawBitmap(it)
            if (shouldDrawStroke) {
                drawStroke(it)
            }
        }
    }

    private fun drawBitmap(canvas: Canvas) {
        // Nothing is drawn until an image is set; the shader on bitmapPaint supplies the pixels.
        bitmap?.let {
            canvas.drawRoundRect(
                RectF(0.0F, 0.0F, width.toFloat(), height.toFloat()),
                width * cornerRadius,
                width * cornerRadius,
                bitmapPaint
            )
        }
    }

    private fun drawStroke(canvas: Canvas) {
        // A stroke is centred on its path, so insetting by half the width keeps it inside the
        // view: a width of 5 gives a rect from 2.5 to width - 2.5.
        val strokeWidthHalf = strokeWidth / 2.0F
        canvas.drawRoundRect(
                RectF(
                    strokeWidthHalf,
                    strokeWidthHalf,
                    width - strokeWidthHalf,
                    height - strokeWidthHalf
                ),
                width * cornerRadius,
                width * cornerRadius,
                strokePaint
        )
    }

    private fun scaleAndTranslateBitmap(bitmap: Bitmap, shader: Shader) {
        shaderMatrix.reset()
        val bitmapHeight = bitmap.height
        val bitmapWidth = bitmap.width
        val scale =
                Math.max(width/bitmapWidth.toFloat(), height/bitmapHeight.toFloat())
        shaderMatrix.setScale(scale, scale)
        shaderMatrix.postTranslate(
                (width - (bitmapWidth * scale)) / 2.0F,
                (height - (bitmapHeight * scale)) / 2.0F
        )
        shader.setLocalMatrix(shaderMatrix)
    }

    companion object {
        /**
         * Defaults used when an attribute is missing or no attributes are given.
         */
        const val DEFAULT_STROKE_COLOR = Color.BLUE
        const val DEFAULT_STROKE_WIDTH = 5.0F
        const val DEFAULT_CORNER_RADIUS = 0.15F

        const val NO_RESOURCE_ID = -1
    }
}
