/*
 * Draws an animated line figure on a TextureView, revealed by a head progress and a tail progress
 * in [0, 1]. The figure is a top vertical line, a 270-degree ring at the top right, a horizontal
 * line, a mirrored ring at the bottom left and a bottom vertical line. onSizeChanged lays out all
 * geometry from the view size and then sets mSetup. renderDrawing builds a head bitmap and a tail
 * bitmap with loadEightBitmap and masks one by the other. Timing lives in the IconAnimator, which
 * the view creates, pauses and resumes as its surface texture and visibility change, and which
 * receives state changes.
 */
package com.dorbevan.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.TextureView;

import com.dorbevan.R;

import java.math.BigDecimal;

public class AnimatableIcon extends TextureView implements
    TextureView.SurfaceTextureListener {

  /**
   * Used as full progress; at DECIMAL_PLACES 3, round() maps it to 1.0.
   */
  public static final float FULL_PROGRESS = 0.9999f;
  public static final int DECIMAL_PLACES = 3;
  public static final int STATE_HIDDEN = 0;
  public static final int STATE_VISIBLE_STATIC = 1;
  public static final int STATE_VISIBLE_ANIMATED = 2;

  private Paint bitmapPaint;
  /**
   * Static, so every instance shares it. At its default of 0 the scale in renderDrawing is 1 and
   * the extra drawFlag terms in loadEightBitmap drop out.
   */
  static int drawFlag;

  /**
   * Stroke width and ring thickness, set to a tenth of the view width in onSizeChanged.
   */
  private float lineRadius;

  private RectF bottomLeftRect;
  private RectF topRightRect;

  /** Progress of the tail and head of the animation. */
  private float tailProgress = 0f;
  /**
   * The head starts fully drawn; setState may reset it to 0.
   */
  private float headProgress = FULL_PROGRESS;

  /** These Rects are the scaled down versions of bottomLeftRect and topRightRect for clearing the paths that cross them */
  private RectF bottomLeftInsetRect;
  private RectF topRightInsetRect;

  private Paint drawingpaint;
  private Paint clearPaint;
  private Bitmap headBitmap;
  private Bitmap tailBitmap;
  /**
   * Endpoints of the angled line, which only gets length when drawFlag is non-zero.
   */
  private float[] horizontalVerticalLinePoints;

  private float[] horizontalLinePoints;
  private float[] vertBottomLinePoints;
  private float[] vertTopLinePoints;

  private IconAnimator animationThread;
  /**
   * Set at the end of onSizeChanged; renderDrawing draws nothing until the geometry arrays and
   * bitmaps exist.
   */
  private boolean mSetup;
  private int paintColor;
  /**
   * DST_IN keeps destination pixels only where the drawn source is opaque, which intersects the
   * head and tail bitmaps.
   */
  private PorterDuffXfermode intersectPaintMode;

  public AnimatableIcon(Context context, AttributeSet attrs) {
    super(context, attrs);
    // init must run first, because applyAttrs calls setState, which uses animationThread, and it
    // also sets the colour on drawingpaint.
    init();
    applyAttrs(context, attrs);
  }

  public AnimatableIcon(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
    applyAttrs(context, attrs);
  }

  private void applyAttrs(Context context, AttributeSet set) {
    // Reads android:color (default eight_blue) and startState (default STATE_VISIBLE_STATIC); the
    // finally block recycles the TypedArray even if reading throws.
    TypedArray a = context.getTheme().obtainStyledAttributes(set,
        R.styleable.AnimatableIcon, 0, 0);

    try {
      paintColor = a.getColor(R.styleable.AnimatableIcon_android_color,
          ContextCompat.getColor(context, R.color.eight_blue));
      int initialState = a.getInteger(R.styleable.AnimatableIcon_startState,
          STATE_VISIBLE_STATIC);
      setState(initialState);
    } finally {
      a.recycle();
    }
    drawingpaint.setColor(paintColor);
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // Before a surface texture exists the animator is left alone; onSurfaceTextureAvailable
    // resumes it later.
    if (getSurfaceTexture() != null) {
      if (visibility != VISIBLE)
        animationThread.pause();
      else
        animationThread.resume();
    }
  }

  private void setState(int initialState) {
    // Hidden and animated both start with nothing drawn (head 0), and static starts with the full
    // figure. Any other value leaves headProgress unchanged but is still passed to the animator.
    switch (initialState) {
    case STATE_HIDDEN:
      headProgress = 0f;
      break;
    case STATE_VISIBLE_ANIMATED:
      headProgress = 0f;
      break;
    case STATE_VISIBLE_STATIC:
      headProgress = FULL_PROGRESS;
      break;
    }
    animationThread.setState(initialState);
  }

  private void init() {
    animationThread = new IconAnimator(this);
    // Not opaque, so only the drawn strokes show over whatever lies beneath.
    setOpaque(false);

    bitmapPaint = new Paint();
    drawingpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    intersectPaintMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    clearPaint.setColor(0);

    // CLEAR wipes pixels to transparent. It hollows out the filled arc wedges and wipes each
    // frame.
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    // lineRadius is still 0 here; onSizeChanged sets the real stroke width once the size is known.
    drawingpaint.setStrokeWidth(lineRadius);
    setSurfaceTextureListener(this);

    drawingpaint.setTextAlign(Paint.Align.LEFT);
    drawingpaint.setTextSize(drawingpaint.getTextSize() * 2);

  }

  /**
   * Rounds half up to the given number of decimal places.
   * @param d
   * @param scale The number of places after the decimal place you want to round to
   * @return the rounded value
   */
  public static float round(float d, int scale) {
    // Going through Float.toString rounds the printed decimal rather than the float's binary
    // expansion, so round(0.1235f, 3) gives 0.124.
    BigDecimal bd = new BigDecimal(Float.toString(d));
    bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
    return bd.floatValue();
  }

  public void renderDrawing(Canvas c) {

    // There is nothing to draw before onSizeChanged has built the geometry, or without a canvas.
    if (!mSetup || c == null)
      return;

    float tp = round(tailProgress, DECIMAL_PLACES);
    float hp = round(headProgress, DECIMAL_PLACES);
    // The tail bitmap shows the complement of the tail progress. With tp 0.25, FULL_PROGRESS -
    // 0.25 rounds to 0.750 of the path.
    tailBitmap = loadEightBitmap(round(FULL_PROGRESS - tp, DECIMAL_PLACES), tailBitmap);
    headBitmap = loadEightBitmap(hp, headBitmap);

    PorterDuffXfermode currentPaintMode = intersectPaintMode;

    /* don't intersect once the tail is ahead of the head */
    if (tp > hp)
      currentPaintMode = null;

    // The tail is composited into the head bitmap itself, so headBitmap becomes the finished
    // frame.
    Canvas bmpCanvas = new Canvas(headBitmap);
    bitmapPaint.setXfermode(currentPaintMode);

    // Wipes the previous frame before the new composite is drawn.
    c.drawPaint(clearPaint);
    bmpCanvas.save();
    // The figure is point-symmetric about the view centre, so rotating by 180 degrees makes the
    // tail bitmap cover the path from its far end back to tp. DST_IN then keeps only the stretch
    // between tail and head.
    bmpCanvas.rotate(180, getWidth() / 2f, getHeight() / 2f);
    bmpCanvas.scale(1 - drawFlag, 1 - drawFlag);
    bmpCanvas.drawBitmap(tailBitmap, 0f, 0f, bitmapPaint);
    bmpCanvas.restore();
    c.drawBitmap(headBitmap, 0f, 0f, null);

  }

  /**
   * Hands the requested state to the animator without touching headProgress, unlike setState.
   */
  public void setAnimationState(int startingState) {
    animationThread.transitionToState(startingState);
  }

  private Bitmap loadEightBitmap(float f, Bitmap bmp) {

    // Erases the old bitmap and then replaces it with a fresh one of the current view size, so
    // callers must keep the returned bitmap. bmp must not be null, which onSizeChanged ensures
    // before mSetup is set.
    bmp.eraseColor(0); // clear anything already there.

    bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bmp);

    /** The top line only goes down to the top right rect, so length is this length above the top right rect point */
    float topLineLength = Math.abs(vertTopLinePoints[1] - vertTopLinePoints[3]);
    // Arc length of 270 degrees, with the rect width as the diameter: width/2 * 3π/2. A width of
    // 110 gives about 259.
    float topRectCircunference = (topRightRect.width() * (float) (3 * Math.PI / 2)) / 2;

    float horizontalLineLength = Math.abs(horizontalLinePoints[0]
        - horizontalLinePoints[2]);
    float bottomRectCircunference = (bottomLeftRect.width() * (float) (3 * Math.PI / 2)) / 2;

    float bottomLineLength = Math
        .abs(vertBottomLinePoints[1] - vertBottomLinePoints[3]);

    float proportion = f;

    float totalLength = topLineLength + topRectCircunference
        + horizontalLineLength + bottomRectCircunference + bottomLineLength;
    float p = totalLength * proportion;

    float topLineProportion = Math.max(Math.min(1f, p / topLineLength), 0f);
    p -= topLineLength;
    float topRectProportion = Math.max(Math.min(1f, p / topRectCircunference),
        0f);
    p -= topRectCircunference;
    float horizontalLineProportion = Math.max(
        Math.min(1f, p / horizontalLineLength), 0f);
    p -= horizontalLineLength;
    float bottomRectProportion = Math.max(
        Math.min(1f, p / bottomRectCircunference), 0f);
    p -= bottomRectCircunference;
    float bottomLineProportion = Math.max(
        Math.min(1f, p / bottomLineLength), 0f);

    // top line
    float adjustedPX = vertTopLinePoints[1] - topLineProportion * topLineLength;
    // Grows from y[1] toward y[3], just above the top ring's centre, by its share of the length.
    c.drawLine(vertTopLinePoints[0], vertTopLinePoints[1],
        vertTopLinePoints[2], adjustedPX, drawingpaint);

    // A filled wedge from the left side (180 degrees) sweeping clockwise up to 270 degrees; the
    // inset clear at the end turns it into a ring.
    c.drawArc(topRightRect, 180f, topRectProportion * 270f, true, drawingpaint);

    // horizontal line
    adjustedPX = horizontalLinePoints[0]
        - horizontalLineProportion
        * (horizontalLineLength - drawFlag
            * (horizontalLineLength / 2f - lineRadius / 2));
    // With drawFlag 0 this runs leftward from the top ring's centre by its full share of the
    // horizontal length.
    c.drawLine(horizontalLinePoints[0], horizontalLinePoints[1], adjustedPX,
        horizontalLinePoints[3], drawingpaint);

    // bottom rect
    c.save();
    // Mirroring about the rect centre keeps the start at the top, where the horizontal line
    // arrives, and makes the sweep run counter-clockwise on screen.
    c.scale(-1f, 1f, bottomLeftRect.centerX(), bottomLeftRect.centerY());
    c.drawArc(bottomLeftRect, 270f, bottomRectProportion * (1 - drawFlag) * 270f, true,
        drawingpaint);
    c.restore();

    // bottom line
    float finalPX = vertBottomLinePoints[1] - drawFlag * bottomLineLength;
    float finalPY = (float) (finalPX + bottomLineProportion
        * ((drawFlag * (getHeight() + vertBottomLinePoints[1]) - vertBottomLinePoints[1])
            + Math.pow(-1, drawFlag) * vertBottomLinePoints[3]));

    c.drawLine(vertBottomLinePoints[0],
        finalPX,
        vertBottomLinePoints[2],
        finalPY, drawingpaint);

    // draw angle line
    float dX = horizontalVerticalLinePoints[0];
    // With drawFlag 0 both end offsets are 0, so this line has zero length.
    finalPX = dX + (horizontalVerticalLinePoints[2] - horizontalVerticalLinePoints[0])
        * bottomLineProportion * drawFlag;
    dX = horizontalVerticalLinePoints[1];
    finalPY = dX + (horizontalVerticalLinePoints[3] - horizontalVerticalLinePoints[1])
        * bottomLineProportion * drawFlag;
    c.drawLine(
        horizontalVerticalLinePoints[0], horizontalVerticalLinePoints[1],
        finalPX,finalPY,drawingpaint);

    // Clearing the inset ovals cuts the filled wedges down to rings lineRadius wide and wipes any
    // strokes inside them.
    c.drawArc(topRightInsetRect, 180f, 360f, true, clearPaint);
    c.drawArc(bottomLeftInsetRect, 270f, 360f, true, clearPaint);

    // return the bitmap
    return bmp;

  }

  public void setTailProgress(float f) {
    // Clamped to [0, 1], so 1.2 becomes 1 and -0.1 becomes 0.
    tailProgress = Math.min(1f, Math.max(0f, f));
  }

  public void setHeadProgress(float f) {
    headProgress = Math.min(1f, Math.max(0f, f));
  }

  public float getTailProgress() {
    return tailProgress;
  }

  public float getHeadProgress() {
    return headProgress;
  }

  @Override
  protected void onSizeChanged(int w, int h, int ow, int oh) {
    super.onSizeChanged(w, h, ow, oh);

    // Everything scales with the width. For a 200 by 200 view, lineRadius is 20, the bottom left
    // rect is (0, 90, 110, 200) and the top right rect is (90, 0, 200, 110).
    lineRadius = w / 10f;

    // Fresh bitmaps, so loadEightBitmap always has a non-null one to erase.
    tailBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    headBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    drawingpaint.setStrokeWidth(lineRadius);

    // Init the bottom left rect
    bottomLeftRect = new RectF(0, h / 2f - lineRadius / 2, w / 2f + lineRadius
        / 2, h);
    // Init top right rect
    topRightRect = new RectF(w / 2f - lineRadius / 2, 0, w, h / 2f + lineRadius
        / 2);
    /**
     * Init the rect insets, these are the rects that get cleared where their
     * corresponding lines join.
     */
    bottomLeftInsetRect = new RectF(bottomLeftRect);
    topRightInsetRect = new RectF(topRightRect);
    // Inset by lineRadius on each side, so the cleared oval leaves a band lineRadius wide; 200 by
    // 200 gives (20, 110, 90, 180).
    bottomLeftInsetRect.inset(lineRadius, lineRadius);
    topRightInsetRect.inset(lineRadius, lineRadius);

    // vertical line from above the vertical centre up to the top right rect
    vertTopLinePoints = new float[] {
        w / 2f, h / 2f - 1.5f * lineRadius,
        w / 2f, topRightRect.centerY() - 1f };
    // vertical line from the bottom left rect down to below the vertical centre
    vertBottomLinePoints = new float[] { w / 2f, bottomLeftRect.centerY() + 1f,
        w / 2f, h / 2f + 1.5f * lineRadius };

    // Horizontal line at mid-height, from just past the top ring's centre leftward to just short
    // of the bottom ring's centre. A 200-wide view gives x from 146 to 54.
    horizontalLinePoints = new float[] {
        topRightRect.centerX() + 1f,
        h / 2f,
        bottomLeftRect.centerX() - 1f,
        h / 2f };

    // Starts 1.5 lineRadius right of and below the centre and ends at the bottom right corner; 200
    // by 200 gives (130, 130) to (200, 200).
    float[] hvlp = new float[] {
        vertBottomLinePoints[0] + 1.5f * lineRadius,
        horizontalLinePoints[1] + 1.5f * lineRadius, w,
        2 * horizontalLinePoints[3] };
    horizontalVerticalLinePoints = hvlp;

    // Set last, so renderDrawing never sees partly built geometry.
    mSetup = true;
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
      int height) {

    animationThread.resume();
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // Pause the animation thread
    animationThread.pause();
    // Returning true lets the TextureView release the SurfaceTexture itself.
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
      int height) {
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }

}
