/*
 * Draws a stroked icon of straight segments and two three-quarter arcs, revealing it along one
 * path by two progress values. drawIcon renders the path twice into offscreen bitmaps: once up to
 * headProgress, and once up to the complement of tailProgress. The tail render is rotated 180
 * degrees and composited onto the head render with DST_IN, so only their overlap shows unless tail
 * is ahead of head. All geometry comes from onSizeChanged, and layoutReady blocks drawing until
 * then. Surface callbacks and visibility changes resume or pause the view's AnimationThread.
 */
package com.dorbevan.view.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView
import c0.CompatResources
import com.dorbevan.R
import f7.AnimationThread
import java.math.BigDecimal
import java.math.RoundingMode
import y1.StyleableAttrs

class AnimatableIcon(context: Context, attrs: AttributeSet) : TextureView(context, attrs, 0),
    TextureView.SurfaceTextureListener {
    companion object {
        @JvmStatic
        fun roundTo(value: Float, decimalPlace: Int): Float {
            // Rounding goes through the float's printed decimal form, so 0.12345f at 3 places
            // gives 0.123 and 0.0005f gives 0.001 under HALF_UP.
            return BigDecimal(value.toString()).setScale(decimalPlace, RoundingMode.HALF_UP).toFloat()
        }

        @JvmField
        var direction = 0
    }

    /**
     * Clamped to 0..1, so setting 1.5 stores 1.0.
     */
    var tailProgress = 0f
        set(value) {
            field = Math.min(1.0f, Math.max(0.0f, value))
        }
    /**
     * The default 0.9999 becomes 1.0 after drawIcon rounds it to 3 places.
     */
    var headProgress = 0.9999f
        set(value) {
            field = Math.min(1.0f, Math.max(0.0f, value))
        }
    private var tintColor = 0
    private var strokeWidth = 0f
    /**
     * Set only at the end of onSizeChanged, because drawIcon needs the bitmaps, rects and point
     * arrays made there.
     */
    private var layoutReady = false
    private lateinit var animationThread: AnimationThread
    private lateinit var drawingPaint: Paint
    private lateinit var clearPaint: Paint
    private var bitmapPaint: Paint? = null
    private lateinit var intersectPaintMode: PorterDuffXfermode
    private lateinit var tailBitmap: Bitmap
    private lateinit var headBitmap: Bitmap
    private var tailRect: RectF? = null
    private var headRect: RectF? = null
    private var tailInsetRect: RectF? = null
    private var headInsetRect: RectF? = null
    /**
     * Each point array holds x0, y0, x1, y1.
     */
    private lateinit var vertTopLinePoints: FloatArray
    private lateinit var vertBottomLinePoints: FloatArray
    private lateinit var horizontalVerticalLinePoints: FloatArray
    private lateinit var horizontalLinePoints: FloatArray

    init {
        // initPaints must run before loadAttributes, which writes drawingPaint.color and calls
        // setState on animationThread. The second pair replaces the thread and paints made by the
        // first.
        initPaints()
        loadAttributes(context, attrs)
        initPaints()
        loadAttributes(context, attrs)
    }

    /**
     * Attribute 0 is the tint, falling back to R.color.eight_blue, and attribute 1 is the state,
     * defaulting to 1. Recycling in finally runs even if reading throws.
     */
    private fun loadAttributes(context: Context, attributeSet: AttributeSet) {
        val obtainStyledAttributes =
            context.theme.obtainStyledAttributes(attributeSet, StyleableAttrs.AnimatableIcon, 0, 0)
        try {
            tintColor = obtainStyledAttributes.getColor(
                0,
                CompatResources.ColorResolver.getColor(context, R.color.eight_blue)
            )
            setState(obtainStyledAttributes.getInteger(1, 1))
        } finally {
            obtainStyledAttributes.recycle()
        }
        drawingPaint.color = tintColor
    }

    /**
     * States 0 and 2 set headProgress to 0 and state 1 sets 0.9999. Any other value leaves
     * headProgress as it is, but every state is still passed to the thread.
     */
    private fun setState(state: Int) {
        var f = 0f
        when (state) {
            0 -> {
                headProgress = f
            }
            1 -> {
                f = 0.9999f
                headProgress = f
            }
            2 -> {
                headProgress = f
            }
        }
        animationThread.setState(state)
    }

    /**
     * strokeWidth is still 0 here, so the stroke width only becomes real when onSizeChanged sets
     * it. clearPaint uses CLEAR to erase pixels, and DST_IN keeps the destination only where the
     * source has alpha.
     */
    private fun initPaints() {
        animationThread = AnimationThread(this)
        isOpaque = false
        bitmapPaint = Paint()
        drawingPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        intersectPaintMode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        clearPaint.color = 0
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        drawingPaint.strokeWidth = strokeWidth
        surfaceTextureListener = this
        drawingPaint.textAlign = Paint.Align.LEFT
        drawingPaint.textSize = drawingPaint.textSize * 2
    }

    /**
     * The bitmap argument is erased, but drawing goes into a new bitmap that is returned, so
     * callers must store the result. Segments are measured in order: top, tail arc, horizontal,
     * head arc, bottom. The total length times f is then spent along them. For example, with
     * lengths 10, 30, 20, 30, 10 and f=0.5, distance is 50, top and tail arc are full, horizontal
     * is at 0.5 and the rest are at 0.
     */
    private fun renderIcon(f: Float, bitmap: Bitmap): Bitmap {
        bitmap.eraseColor(0)
        val createdBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(createdBitmap)

        // Lengths of the path segments, in drawing order
        val topLength = Math.abs(vertTopLinePoints[1] - vertTopLinePoints[3])
        // Half the rect width times 4.712389 is the length of a 270-degree arc of that radius,
        // matching the sweep used below.
        val tailArcLength = tailRect!!.width() * 4.712389f / 2.0f
        val horizontalLength = Math.abs(horizontalLinePoints[0] - horizontalLinePoints[2])
        val headArcLength = headRect!!.width() * 4.712389f / 2.0f
        val bottomLength = Math.abs(vertBottomLinePoints[1] - vertBottomLinePoints[3])
        val distance = (topLength + tailArcLength + horizontalLength + headArcLength + bottomLength) * f
        val topFraction = clampedFraction(distance, topLength)
        val afterTop = distance - topLength
        val tailArcFraction = clampedFraction(afterTop, tailArcLength)
        val afterTailArc = afterTop - tailArcLength
        val horizontalFraction = clampedFraction(afterTailArc, horizontalLength)
        val afterHorizontal = afterTailArc - horizontalLength
        val headArcFraction = clampedFraction(afterHorizontal, headArcLength)
        // bottomFraction also drives the diagonal.
        val bottomFraction = clampedFraction(afterHorizontal - headArcLength, bottomLength)

        // Top vertical
        canvas.drawLine(
            vertTopLinePoints[0],
            vertTopLinePoints[1],
            vertTopLinePoints[2],
            vertTopLinePoints[1] - topFraction * topLength,
            drawingPaint
        )

        // Tail arc
        canvas.drawArc(tailRect!!, 180.0f, tailArcFraction * 270.0f, true, drawingPaint)

        // Horizontal
        val horizontalDirection = direction.toFloat()
        // With direction 0 the line runs its full length leftwards. With direction 1 it covers
        // only length/2 + strokeWidth/2.
        val horizontalEnd = horizontalLinePoints[0] -
                (horizontalLength - (horizontalLength / 2.0f - strokeWidth / 2.0f) * horizontalDirection) * horizontalFraction
        canvas.drawLine(horizontalLinePoints[0], horizontalLinePoints[1], horizontalEnd, horizontalLinePoints[3], drawingPaint)
        canvas.save()
        // Mirroring about the head rect centre reverses the arc's sweep, and restore keeps the
        // later lines unmirrored.
        canvas.scale(-1.0f, 1.0f, headRect!!.centerX(), headRect!!.centerY())

        // Head arc
        canvas.drawArc(headRect!!, 270.0f, headArcFraction * (1 - direction) * 270.0f, true, drawingPaint)
        canvas.restore()

        // Bottom vertical
        val bottomDirection = direction.toFloat()
        val bottomStart = vertBottomLinePoints[1] - bottomLength * bottomDirection
        // With direction 0, this becomes start y1 and end y1 + (y3 - y1)*fraction, which grows
        // toward y3. With direction 1, the start is y1 - length and the end is start + (height -
        // y3)*fraction.
        val bottomOffset = ((height + vertBottomLinePoints[1]) * bottomDirection - vertBottomLinePoints[1]).toDouble()
        val sign = Math.pow(-1.0, direction.toDouble())
        val bottomEnd = ((sign * vertBottomLinePoints[3] + bottomOffset) * bottomFraction + bottomStart).toFloat()
        canvas.drawLine(vertBottomLinePoints[0], bottomStart, vertBottomLinePoints[2], bottomEnd, drawingPaint)

        // Left right diagonal
        val diagonalDirection = direction.toFloat()
        // With direction 0, the end equals the start and nothing visible is drawn. With direction
        // 1, it grows toward (x2, y3) with bottomFraction.
        val diagonalEndX = (horizontalVerticalLinePoints[2] - horizontalVerticalLinePoints[0]) * bottomFraction *
                diagonalDirection + horizontalVerticalLinePoints[0]
        val diagonalEndY = (horizontalVerticalLinePoints[3] - horizontalVerticalLinePoints[1]) * bottomFraction *
                diagonalDirection + horizontalVerticalLinePoints[1]
        canvas.drawLine(
            horizontalVerticalLinePoints[0], horizontalVerticalLinePoints[1], diagonalEndX,
            diagonalEndY, drawingPaint
        )
        // The arcs use the default fill style with useCenter, so clearing the inset ovals hollows
        // them into bands strokeWidth thick.
        canvas.drawArc(tailInsetRect!!, 180.0f, 360.0f, true, clearPaint)
        canvas.drawArc(headInsetRect!!, 270.0f, 360.0f, true, clearPaint)
        return createdBitmap
    }

    /**
     * Does nothing until layout is done or with a null canvas. The tail is rendered at 0.9999 -
     * tailProgress, so tailProgress 0 shows the whole path.
     */
    fun drawIcon(canvas: Canvas?) {
        if (layoutReady && canvas != null) {
            val roundedTailProgress = roundTo(tailProgress, 3)
            val roundedHeadProgress = roundTo(headProgress, 3)
            tailBitmap = renderIcon(roundTo(0.9999f - roundedTailProgress, 3), tailBitmap)
            headBitmap = renderIcon(roundedHeadProgress, headBitmap)
            var porterDuffXfermode: PorterDuffXfermode? = intersectPaintMode
            // When tail is ahead of head, the tail render is drawn over the head render normally
            // instead of intersected.
            if (roundedTailProgress > roundedHeadProgress) {
                porterDuffXfermode = null
            }
            val headCanvas = Canvas(headBitmap)
            bitmapPaint!!.xfermode = porterDuffXfermode
            // Clears the target so earlier frames do not show through the transparent view.
            canvas.drawPaint(clearPaint)
            headCanvas.save()

            // Draws the rotated tail into the head bitmap; DST_IN keeps only their overlap
            headCanvas.rotate(180.0f, width / 2.0f, height / 2.0f)
            // With direction 1 the scale is 0, so the tail bitmap covers no area and the head
            // render stays as is.
            headCanvas.scale((1 - direction).toFloat(), (1 - direction).toFloat())
            headCanvas.drawBitmap(tailBitmap, 0.0f, 0.0f, bitmapPaint)
            headCanvas.restore()
            canvas.drawBitmap(headBitmap, 0.0f, 0.0f, null as Paint?)
        }
    }

    /**
     * Geometry uses the view's width and height. For example, at 100x100 the stroke is 10,
     * headRect is (0,45,55,100) and tailRect is (45,0,100,55). The top line then runs from y 35 to
     * 26.5, the horizontal from x 73.5 to 26.5 at y 50, and the diagonal from (65,65) to
     * (100,100).
     */
    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(width, height, oldw, oldh)
        // The stroke is a tenth of the width.
        strokeWidth = width / 10.0f
        tailBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        headBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawingPaint.strokeWidth = strokeWidth
        headRect = RectF(
            0.0f,
            height / 2.0f - strokeWidth / 2.0f,
            width / 2.0f + strokeWidth / 2.0f,
            height.toFloat()
        )
        tailRect = RectF(
            width / 2.0f - strokeWidth / 2.0f,
            0.0f,
            width.toFloat(),
            height / 2.0f + strokeWidth / 2.0f
        )
        headInsetRect = RectF(headRect)
        tailInsetRect = RectF(tailRect)
        headInsetRect!!.inset(strokeWidth, strokeWidth)
        tailInsetRect!!.inset(strokeWidth, strokeWidth)

        // Top Y vertical
        vertTopLinePoints = FloatArray(4)
        vertTopLinePoints[0] = width / 2.0f
        vertTopLinePoints[1] = height / 2.0f - strokeWidth * 1.5f
        vertTopLinePoints[2] = width / 2.0f
        vertTopLinePoints[3] = tailRect!!.centerY() - 1.0f

        // Bottom Y vertical
        vertBottomLinePoints = FloatArray(4)
        vertBottomLinePoints[0] = width / 2.0f
        vertBottomLinePoints[1] = headRect!!.centerY() + 1.0f
        vertBottomLinePoints[2] = width / 2.0f
        vertBottomLinePoints[3] = strokeWidth * 1.5f + height / 2.0f

        // Center horizontal
        horizontalLinePoints = FloatArray(4)
        horizontalLinePoints[0] = tailRect!!.centerX() + 1.0f
        horizontalLinePoints[1] = height / 2.0f
        horizontalLinePoints[2] = headRect!!.centerX() - 1.0f
        horizontalLinePoints[3] = height / 2.0f

        // Diagonal from below the center to the bottom right corner
        horizontalVerticalLinePoints = FloatArray(4)
        horizontalVerticalLinePoints[0] = strokeWidth * 1.5f + vertBottomLinePoints[0]
        horizontalVerticalLinePoints[1] = strokeWidth * 1.5f + horizontalLinePoints[1]
        horizontalVerticalLinePoints[2] = width.toFloat()
        horizontalVerticalLinePoints[3] = 2.0f * horizontalLinePoints[3]
        layoutReady = true
    }

    /**
     * Animation runs only while a surface exists to draw on.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, i: Int, i2: Int) {
        animationThread.resumeAnimation()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, i: Int, i2: Int) {
    }

    /**
     * Returning true lets the view release the SurfaceTexture itself once it is destroyed.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        animationThread.pauseAnimation()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    private fun clampedFraction(distance: Float, length: Float): Float {
        // Gives the covered share of a segment: distance -5 or 25 with length 10 gives 0 or 1, and
        // 5 gives 0.5.
        return Math.max(Math.min(1.0f, distance / length), 0.0f)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Only acts once a surface exists. A value of 0 is View.VISIBLE, which resumes the thread;
        // any other value pauses it.
        if (surfaceTexture != null) {
            if (visibility == 0) {
                animationThread.resumeAnimation()
            } else {
                animationThread.pauseAnimation()
            }
        }
    }

    fun setAnimationState(state: Int) {
        // Goes straight to the thread, unlike setState, and leaves headProgress untouched.
        animationThread.setAnimationState(state)
    }
}
