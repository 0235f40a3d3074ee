/*
 * A transparent TextureView that draws a figure-eight icon as two partial strokes, a head and a
 * tail, each with a progress value from 0 to 1. onSizeChanged builds all the geometry from the
 * view size and only then sets mSetup, so renderDrawing draws nothing before the first layout.
 * Each frame, loadEightBitmap draws each stroke into its own offscreen bitmap, and the tail bitmap
 * is rotated 180 degrees and composited onto the head bitmap before going to the target canvas. An
 * IconAnimator created in init gets the start state, takes transitions from setAnimationState, and
 * is resumed or paused by the surface callbacks and setVisibility.
 */
package com.dorbevan.coms.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.dorbevan.coms.R;

import java.math.BigDecimal;

public class AnimatableIcon extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Created first in init, because setState, which applyAttrs calls from the constructors, hands
     * the state to it.
     */
    private IconAnimator animationThread;

    /**
     * Each array holds x0, y0, x1, y1; they stay null until onSizeChanged, which is why
     * renderDrawing checks mSetup.
     */
    private float[] vertTopLinePoints, vertBottomLinePoints, horizontalLinePoints, horizontalVerticalLinePoints;

    /**
     * Stroke width, set to w / 10 in onSizeChanged; it is still 0 when init applies it to
     * drawingpaint.
     */
    private float lineRadius;

    /**
     * Bounds of the two three-quarter arcs; arcs are drawn as filled wedges and the inset wedges,
     * lineRadius smaller on each side, are then cleared to leave rings.
     */
    private RectF bottomLeftRect;
    private RectF bottomLeftInsetRect;
    private RectF topRightRect;
    private RectF topRightInsetRect;

    /**
     * Set true only as the last step of onSizeChanged, after every rect and point array exists.
     */
    private boolean mSetup;

    private Paint bitmapPaint;
    private Paint clearPaint;
    private Paint drawingpaint;

    /**
     * Both stay within 0 to 1 through the setters; the head starts at 0.9999, the same value
     * setState uses for state 1.
     */
    private float tailProgress = 0, headProgress = (float) 0.9999;

    /**
     * DST_IN keeps head pixels only where the tail bitmap is opaque, so only the overlap of the
     * two strokes survives.
     */
    private PorterDuffXfermode intersectPaintMode;

    private Bitmap tailBitmap;
    private Bitmap headBitmap;

    private int paintColor;

    /**
     * Static, so it is shared by every instance; it acts as a 0 or 1 multiplier that switches
     * terms of the drawing math on or off.
     */
    static int drawFlag = 0; //0 for mirroring, 1 for attuned to center point (aka DO NOT MIRROR EACH OTHER)

    /**
     * init must run before applyAttrs, which uses both animationThread and drawingpaint.
     */
    public AnimatableIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        applyAttrs(context, attrs);
    }

    public AnimatableIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        applyAttrs(context, attrs);
    }

    /**
     * Reads the colour (default eight_blue) and startState (default 1); recycle sits in finally so
     * the TypedArray is released even if reading throws.
     */
    private void applyAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.AnimatableIcon,
                0, 0);

        try {
            paintColor = a.getColor(R.styleable.AnimatableIcon_android_color, getResources().getColor(R.color.eight_blue));

            setState(a.getInteger(R.styleable.AnimatableIcon_startState, 1));
        } finally {
            a.recycle();
        }

        drawingpaint.setColor(paintColor);
    }

    /**
     * Before the surface texture exists only the view visibility changes;
     * onSurfaceTextureAvailable does the resume later. Any value other than VISIBLE, such as GONE,
     * pauses the animator.
     */
    @Override
    public void setVisibility(int visibility){
        super.setVisibility(visibility);
        if(getSurfaceTexture() != null) {
            switch (visibility){
                case View.VISIBLE:
                    animationThread.resume();
                    break;
                default:
                    animationThread.pause();
                    break;
            }
        }
    }

    /**
     * States 0 and 2 empty the head and state 1 fills it; any other value leaves headProgress
     * alone but still reaches the animator. The tail is never touched here.
     */
    private void setState(int state) {
        switch (state) {
            case 1:
                headProgress = (float) 0.9999;
                break;
            case 0:
                headProgress = 0;
                break;
            case 2:
                headProgress = 0;
                break;

        }
        animationThread.setState(state);
    }

    /**
     * clearPaint uses CLEAR mode, so whatever it covers becomes fully transparent whatever its
     * colour.
     */
    private void init() {
        animationThread = new IconAnimator(this);
        setOpaque(false);
        setBackgroundColor(0x00000000);
        this.bitmapPaint = new Paint();
        this.drawingpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.intersectPaintMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        //clear paint will empty a pixel
        clearPaint.setColor(0x00000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        drawingpaint.setStrokeWidth(lineRadius);
        setSurfaceTextureListener(this);
        drawingpaint.setTextAlign(Paint.Align.LEFT);
        drawingpaint.setTextSize(drawingpaint.getTextSize() * 2);
    }

    /**
     * Going through Float.toString rounds the decimal form rather than the binary value. For
     * example round(0.12345f, 3) gives 0.123 and round(0.9999f, 3) gives 1.0.
     */
    public static float round(float d, int decimalPlace) {
        return new BigDecimal(Float.toString(d)).setScale(decimalPlace, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Returns early until onSizeChanged has built the geometry, or when no canvas is supplied.
     */
    public void renderDrawing(Canvas canvas) {
        if (!mSetup || canvas == null) {
            return;
        }

        //round progress values to 3 decimal places to avoid float precision issues
        float localTailProgress = round(tailProgress, 3);
        float localHeadProgress = round(headProgress, 3);

        //the tail is drawn as a reversed eight, so its progress is mirrored
        float correctedReversedProgress = round(((float) 0.9999 - localTailProgress), 3);

        // loadEightBitmap returns a freshly allocated bitmap, so both fields must be reassigned.
        // With tail 0 the mirrored value is round(0.9999, 3) = 1.0, a complete eight; with tail
        // 0.25 it is 0.75.
        tailBitmap = loadEightBitmap(correctedReversedProgress, tailBitmap);
        headBitmap = loadEightBitmap(localHeadProgress, headBitmap);

        //determine if head and tail should overlap
        PorterDuffXfermode paintMode = null;
        // When the tail is ahead of the head, the default SRC_OVER mode draws the tail over the
        // head, which is the union of the two. Otherwise DST_IN leaves only the part where both
        // strokes overlap.
        if (localTailProgress > localHeadProgress) {
            paintMode = null;
        } else {
            paintMode = intersectPaintMode;
        }

        //combine the rotated tail into the head bitmap
        Canvas workCanvas = new Canvas(headBitmap);
        // Compositing happens on headBitmap rather than on the view canvas, so DST_IN trims only
        // the head strokes.
        bitmapPaint.setXfermode(paintMode);

        // Erases the previous frame on the target canvas before the new composite goes on.
        canvas.drawPaint(clearPaint);
        workCanvas.save();
        // Rotating about the view centre turns the tail eight end for end.
        workCanvas.rotate(180, getWidth() / 2f, getHeight() / 2f);
        // With drawFlag 0 this is scale(1, 1), an identity transform.
        workCanvas.scale(1-drawFlag, 1-drawFlag);

        workCanvas.drawBitmap(tailBitmap, 0, 0, bitmapPaint);

        workCanvas.restore();

        canvas.drawBitmap(headBitmap, 0, 0, null);
    }

    /**
     * Unlike setState, this only asks the animator to move to the state and sets no progress value
     * here.
     */
    public void setAnimationState(int state) {
        animationThread.transitionToState(state);
    }

    /**
     * The passed bitmap is only erased; a new full-size bitmap is allocated and drawn on for every
     * call.
     */
    private Bitmap loadEightBitmap(float animationProgress, Bitmap eightBitmap) {
        eightBitmap.eraseColor(0x00000000);
        eightBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(eightBitmap);

        // Path length of each segment in drawing order: top vertical line, top-right three-quarter
        // arc (0.75·2π·r with r = rect width / 2), horizontal line, bottom-left arc, bottom
        // vertical line.
        float vertTopLineSize = Math.abs(vertTopLinePoints[1] - vertTopLinePoints[3]);
        float topRightArcSize = (0.75f*2f*(float)Math.PI)*(topRightRect.width()/2f);               // fill up top/right
        float horizontalLineSize = Math.abs(horizontalLinePoints[0] - horizontalLinePoints[2]);        // fill form right to center
        float bottomLeftArcSize = (0.75f*2f*(float)Math.PI)*(bottomLeftRect.width()/2f);   // fill bottom left
        float vertBottomLineSize = Math.abs(vertBottomLinePoints[1] - vertBottomLinePoints[3]); // fill center to bottom line

        float totalSize = vertTopLineSize + topRightArcSize + horizontalLineSize + bottomLeftArcSize + vertBottomLineSize;

        //find where in the cycle the head and tail fit to produce proper value for fill

        float tempAnimationProgress = totalSize * animationProgress;

        float vertTopLineSizeHeadProgress = Math.max(Math.min(1, tempAnimationProgress / vertTopLineSize), 0);
        tempAnimationProgress -= vertTopLineSize;

        float topRightArcSizeHeadProgress = Math.max(Math.min(1, tempAnimationProgress / topRightArcSize), 0);
        tempAnimationProgress -= topRightArcSize;

        float horizontalLineSizeHeadProgress = Math.max(Math.min(1, tempAnimationProgress / horizontalLineSize), 0);
        tempAnimationProgress -= horizontalLineSize;

        float bottomLeftArcSizeHeadProgress = Math.max(Math.min(1, tempAnimationProgress / bottomLeftArcSize), 0);
        tempAnimationProgress -= bottomLeftArcSize;

        float vertBottomLineSizeHeadProgress = Math.max(Math.min(1, tempAnimationProgress / vertBottomLineSize), 0);

        //draw objects based on above head and tail progress.
        float endY = vertTopLinePoints[1] - vertTopLineSizeHeadProgress * vertTopLineSize;

        // The line grows upward from its start, since y falls as progress rises.
        tempCanvas.drawLine(vertTopLinePoints[0], vertTopLinePoints[1], vertTopLinePoints[2], endY, drawingpaint);
        // The sweep starts at 180 degrees and reaches 270 degrees, three quarters of a circle, at
        // full progress.
        tempCanvas.drawArc(topRightRect, 180f , (0.75f * 360)*topRightArcSizeHeadProgress, true, drawingpaint);

        // This is really an x value: the line grows leftward from its start. With drawFlag 1 its
        // reach shrinks by half its length minus half a stroke.
        endY = horizontalLinePoints[0] - ((horizontalLineSize) - drawFlag*(horizontalLineSize/2f - lineRadius/2f))*horizontalLineSizeHeadProgress; //pick up adjusting to curviture of line

        tempCanvas.drawLine(horizontalLinePoints[0], horizontalLinePoints[1], endY, horizontalLinePoints[3], drawingpaint);

        //transforms used for left-right orientation applied to existing canvas
        tempCanvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Mirroring about the arc centre makes the lower loop turn the opposite way to the upper
        // one, forming the eight. With drawFlag 1 its sweep becomes 0.
        tempCanvas.scale(-1f, 1, bottomLeftRect.centerX(), bottomLeftRect.centerY());

        //switch between which portion of the 8 is drawn behind the horizontal line
        tempCanvas.drawArc(bottomLeftRect, 270f, (0.75f * 360) * bottomLeftArcSizeHeadProgress * (1-drawFlag), true, drawingpaint);

        // Restored so the lines that follow are not mirrored.
        tempCanvas.restore();

        endY = vertBottomLinePoints[1] - (vertBottomLineSize*drawFlag);
        // With drawFlag 0 this reduces to start + progress × (end − start), a straight
        // interpolation between the two y values.
        endY = (float) (endY + vertBottomLineSizeHeadProgress * ((drawFlag * (getHeight() + vertBottomLinePoints[1]) - vertBottomLinePoints[1]) + (Math.pow(-1, drawFlag) * vertBottomLinePoints[3])));

        tempCanvas.drawLine(vertBottomLinePoints[0], vertBottomLinePoints[1] - (vertBottomLineSize*drawFlag), vertBottomLinePoints[2], endY, drawingpaint);

        // With drawFlag 0 both ends equal the start point, so this line only grows when drawFlag
        // is 1, in step with the bottom line.
        float endX = horizontalVerticalLinePoints[0] + (horizontalVerticalLinePoints[2] - horizontalVerticalLinePoints[0]) * vertBottomLineSizeHeadProgress * drawFlag;
        endY = horizontalVerticalLinePoints[1] + (horizontalVerticalLinePoints[3] - horizontalVerticalLinePoints[1]) * vertBottomLineSizeHeadProgress * drawFlag;

        tempCanvas.drawLine(horizontalVerticalLinePoints[0], horizontalVerticalLinePoints[1], endX, endY, drawingpaint);

        // Clearing the full inset ovals hollows the wedges into rings lineRadius thick.
        tempCanvas.drawArc(topRightInsetRect, 180f, 360f, true, clearPaint);
        tempCanvas.drawArc(bottomLeftInsetRect, 270f, 360f, true, clearPaint);

        return eightBitmap;
    }

    /**
     * Clamped, for example 1.3 becomes 1 and −0.2 becomes 0.
     */
    public void setTailProgress(float progress) {
        tailProgress = Math.min(1, Math.max(0, progress));
    }

    public void setHeadProgress(float progress) {
        headProgress = Math.min(1, Math.max(0, progress));
    }

    public float getTailProgress() {
        return tailProgress;
    }

    public float getHeadProgress() {
        return headProgress;
    }

    /**
     * Example with w = 100, h = 200: lineRadius 10, bottomLeftRect (0, 95, 55, 200), topRightRect
     * (45, 0, 100, 105), and insets (10, 105, 45, 190) and (55, 10, 90, 95). Each rect reaches
     * half a stroke past the centre so the arcs meet the centre lines.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float lineRadius = w / (float) 10;
        this.lineRadius = lineRadius;
        // Both bitmaps must exist before mSetup is set, because loadEightBitmap erases the one it
        // is given.
        tailBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        headBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawingpaint.setStrokeWidth(lineRadius);

        //distance is center of vertical line to vertical line plus radius of line.
        bottomLeftRect = new RectF(0, h / (float) 2 - lineRadius / (float) 2,
                w / (float) 2 + lineRadius / (float) 2, h);
        topRightRect = new RectF(w / (float) 2 - lineRadius / (float) 2, 0,
                w, h / (float) 2 + lineRadius / (float) 2);

        bottomLeftInsetRect = new RectF(bottomLeftRect);
        topRightInsetRect = new RectF(topRightRect);
        bottomLeftInsetRect.inset(lineRadius, lineRadius);
        topRightInsetRect.inset(lineRadius, lineRadius);


        // In the example the top line runs from y 85 up to 51.5, at x 50.
        vertTopLinePoints = new float[]{
                w / (float) 2, h / (float) 2 - lineRadius * (float) 1.5,
                w / (float) 2, topRightRect.centerY() - 1

        };

        vertBottomLinePoints = new float[]{
                w / (float) 2, bottomLeftRect.centerY() + 1,
                w / (float) 2, h / (float) 2 + lineRadius * (float) 1.5
        };

        // In the example the horizontal line runs from x 73.5 to 26.5 at y 100.
        horizontalLinePoints = new float[]{
                topRightRect.centerX() + 1, h / (float) 2,
                bottomLeftRect.centerX() - 1, h / (float) 2
        };

        // The end is (w, h), since twice the centre y equals h; in the example it runs from (65,
        // 115) to (100, 200).
        horizontalVerticalLinePoints = new float[]{
                vertBottomLinePoints[0] + lineRadius * (float) 1.5, horizontalLinePoints[1] + (float) 1.5 * lineRadius,
                w, horizontalLinePoints[3] * 2
        };

        mSetup = true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        animationThread.resume();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning true tells TextureView that it may release the surface texture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        animationThread.pause();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
