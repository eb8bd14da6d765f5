/*
 * Renders and drives an interactive digital comparator scene: a stand with a movable arm, a probe
 * whose travel feeds a digital display, and two blocks that the user drags from their stands onto
 * the table under the stylus. All geometry lives in a 760 by 1200 scene at 3.6 px per mm, with the
 * table top at y 1109; onDraw maps it to the screen through panX, panY, baseScale and zoom, and
 * draws it a second time inside the lens when the magnifier is on. Touch, mouse wheel and D-pad
 * input change dialScrollMm, manualTravelMm, dialOffset and the block rects. updateReading turns
 * that state into a value in the ReadingEngine and reports it to onReadingChanged. Block drops go
 * through snapToPiece, which decides whether a block lifts the stylus and animates the reading and
 * the rects with ValueAnimators held in fields, so later gestures can cancel them. returnStylus
 * and resetState rebuild the starting state, and animationSerial and returning guard the long
 * return animation.
 */
package com.bratelix.tavifom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.List;
import java.util.Locale;

import unnamed.Assertions;
import unnamed.BevelSettleListener;
import unnamed.ButtonShape;
import unnamed.Callback;
import unnamed.DefaultArgsMarker;
import unnamed.FinishListener;
import unnamed.GestureListener;
import unnamed.GestureSnapHelper;
import unnamed.Interpolation;
import unnamed.LengthUnit;
import unnamed.MathClamp;
import unnamed.MoveUpdateListener;
import unnamed.Pair;
import unnamed.PieceLiftEndListener;
import unnamed.PieceLiftUpdateListener;
import unnamed.PieceStateCallback;
import unnamed.RandomHolder;
import unnamed.RandomSource;
import unnamed.ReadingEndListener;
import unnamed.ReadingEngine;
import unnamed.ReadingUpdateListener;
import unnamed.ScaleListener;
import unnamed.TextMatcher;
import unnamed.Token;
import unnamed.TouchTarget;
import unnamed.ValueCallback;
import unnamed.ViewportUpdateListener;
import unnamed.VisualTheme;

public final class DigitalComparatorView extends View {
    /**
     * Layout rects in scene units, measured before the arm's vertical position is applied. Every
     * use in this class copies one and offsets the copy by the arm top, dialScrollMm + 170.4, so
     * the shared static rects themselves are not moved here.
     */
    public static final RectF DIAL_RECT = new RectF(102.0F, 206.0F, 356.0F, 302.0F);
    public static final RectF UNIT_BUTTON_RECT = new RectF(86.0F, 348.0F, 162.0F, 394.0F);
    public static final RectF POWER_BUTTON_RECT = new RectF(190.0F, 348.0F, 266.0F, 394.0F);
    public static final RectF ZERO_BUTTON_RECT = new RectF(294.0F, 348.0F, 370.0F, 394.0F);
    /**
     * Spans the indicator body and sets the vertical extent of the body's dark gradient in
     * drawDial.
     */
    public static final RectF BODY_RECT = new RectF(16.0F, 96.0F, 444.0F, 486.0F);
    /**
     * Hit area of the probe for touch and wheel input; besides the arm top it is shifted by the
     * probe's own travel, -manualTravelMm * 3.6 + dialOffset.
     */
    public static final RectF PROBE_RECT = new RectF(180.0F, 452.0F, 262.0F, 810.0F);
    /**
     * Hit area of the top knob; touch tests place it 2 units above the arm offset and move it with
     * knobOffset while the knob is dragged.
     */
    public static final RectF TOP_KNOB_RECT = new RectF(188.0F, 30.0F, 270.0F, 146.0F);
    /**
     * True while a dropped block stands on the table under the stylus, with gaugeIsActive telling
     * which block. A true value whose push is zero still counts as not lifting the probe; see
     * isPieceLifted.
     */
    public boolean pieceLifted;
    /**
     * How far, in scene px, a placed block pushes the probe up; kept within -36..0, where -36 is
     * the full 10 mm travel at 3.6 px per mm.
     */
    public float dialOffset;
    /**
     * While non-null, updateReading reports this value instead of deriving one from the geometry.
     */
    public Float animTargetReading;
    /**
     * Travel from lifting the probe by hand, 0 to 10 mm; only setManualTravelMm writes it, so it
     * is always rounded to 0.01 mm.
     */
    public float manualTravelMm;
    public boolean knobDragging;
    /**
     * Vertical shift of the top knob in scene px, held to -36..0 while dragging; drawDial and the
     * hit test ignore it unless knobDragging is set.
     */
    public float knobOffset;
    /**
     * Scales the alpha of the green ring drawn around the column wheel: 1 gives alpha 210, and 0
     * or less draws no ring.
     */
    public float magnifierPulse;
    /**
     * One animator per kind of motion, kept so a new gesture or a reset can cancel the running
     * one: the return sequence, the knob spring-back, the reading, the viewport, and one per block
     * rect.
     */
    public ValueAnimator pieceAnimator;
    public ValueAnimator travelAnimator;
    public ValueAnimator readingAnimator;
    public ValueAnimator zoomAnimator;
    public ValueAnimator gaugeRectAnimator;
    public ValueAnimator pieceRectAnimator;
    /**
     * Bumped by returnStylus, and by resetState outside a return; the return animation's listeners
     * receive the value current when it started, so a later bump makes the two differ.
     */
    public int animationSerial;
    /**
     * Set by returnStylus; while it is true onTouchEvent consumes every event without acting on
     * it.
     */
    public boolean returning;
    /**
     * Last screen position of the active pointer; each move's delta is taken from it.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Press position; during a two-finger gesture it holds the previous centroid, so each move
     * pans by the change of the centroid.
     */
    public float downTouchX;
    public float downTouchY;
    public ValueCallback onReadingChanged;
    public Callback onInteractionFinished;
    /**
     * Screen position of the point that drives the lens; the lens itself is drawn density * 36 px
     * above it.
     */
    public float magnifierX;
    public PieceStateCallback onPieceStateChanged;
    public float magnifierY;
    public ValueCallback onUnitChanged;
    /**
     * Offset from the magnifier point to the finger at press time, so a drag moves the lens by the
     * finger's motion instead of snapping it under the finger.
     */
    public float magnifierGrabX;
    public ValueCallback onPowerChanged;
    public float magnifierGrabY;
    public Callback onZeroPressed;
    public boolean magnifierEnabled;
    /**
     * Screen position of the scene origin: a scene point p lands at p * baseScale * zoom + pan.
     */
    public float panX;
    public float panY;
    public final int accentColor;
    public final ReadingEngine engine;
    public final Paint bitmapPaint;
    public final Paint shapePaint;
    public final Paint labelPaint;
    public final Paint valuePaint;
    public final Paint unitPaint;
    public final Paint buttonPaint;
    public final Bitmap tableBitmap;
    public final Bitmap columnBitmap;
    public final Bitmap armBitmap;
    public final Bitmap sleeveBitmap;
    public final Bitmap probeBitmap;
    public final Bitmap topKnobBitmap;
    public final Bitmap magnifierBitmap;
    /**
     * Scale that fits the scene into 92% of the view; zoom, held to 1..3, multiplies it.
     */
    public float baseScale;
    public float zoom;
    /**
     * Block rects in scene units, edited in place by drags, snaps and glide animations; at rest
     * each is 200 wide and block height * 3.6 tall.
     */
    public final RectF gaugeRect;
    public final RectF pieceRect;
    /**
     * Block heights in mm, starting at 41.25 and 41.33 and drawn again at random by resetState; 1
     * mm is 3.6 scene px.
     */
    public float gaugeBlockMm;
    public float pieceBlockMm;
    /**
     * Which block a lift refers to: true for the gauge block, false for the piece.
     */
    public boolean gaugeIsActive;
    public final GestureSnapHelper hapticHelper;
    /**
     * Part of the scene picked on ACTION_DOWN; move and release act on it, and drawDial uses it to
     * choose which block decides the range colour.
     */
    public TouchTarget touchTarget;
    /**
     * -1 while no gesture is running.
     */
    public int activePointerId;
    /**
     * Lens radius in screen px: 89 dp with density floored at 0.75, so 178 px at density 2 and
     * never below 66.75 px.
     */
    public final float magnifierRadiusPx;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    /**
     * Vertical position of the arm; it is added straight to the scene's y coordinates, so it works
     * in scene px, kept within -20..55, and larger values move the arm, probe and stylus down.
     */
    public float dialScrollMm;

    static {
        new RectF(340.974F, 411.972F, 380.974F, 456.972F);
        new RectF(353.977F, 397.997F, 401.977F, 434.997F);
    }

    /**
     * Passes mask 2, so the four-argument constructor replaces attrs with null.
     */
    public DigitalComparatorView(Context context) {
        this(context, null, 2, null);
    }

    public DigitalComparatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The background colour comes from the saved theme id; no saved id, or an id matching no
        // entry in VisualTheme.ALL, falls back to STEEL.
        SharedPreferences preferences = context.getSharedPreferences("app_visual_theme", Context.MODE_PRIVATE);
        String selectedId = preferences.getString("selected_theme", null);
        VisualTheme selectedTheme = null;
        for (VisualTheme theme : VisualTheme.ALL) {
            if (theme.id.equals(selectedId)) {
                selectedTheme = theme;
                break;
            }
        }
        accentColor = (selectedTheme == null ? VisualTheme.STEEL : selectedTheme).palette.background;
        // The engine starts in millimetres with power on, so the display shows a reading from the
        // first frame.
        ReadingEngine readingEngine = new ReadingEngine();
        readingEngine.unit = LengthUnit.MM;
        readingEngine.powerOn = true;
        engine = readingEngine;

        // Filtering smooths the bitmaps, which drawDial stretches into scene rects at every zoom
        // level.
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setDither(true);

        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(20f);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextScaleX(0.88f);

        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(Color.BLACK);
        unitPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        unitPaint.setTextAlign(Paint.Align.RIGHT);
        unitPaint.setTextSize(20f);

        buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonPaint.setColor(Color.WHITE);
        buttonPaint.setTextAlign(Paint.Align.CENTER);
        buttonPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        buttonPaint.setTextSize(21f);

        // Each part is decoded once; drawDial stretches it into a fixed scene rect and
        // hitTestBitmap reads its alpha to tell solid parts from background.
        tableBitmap = loadBitmap(R.drawable.native_indicator_table);
        columnBitmap = loadBitmap(R.drawable.native_indicator_column);
        armBitmap = loadBitmap(R.drawable.native_indicator_arm);
        sleeveBitmap = loadBitmap(R.drawable.native_indicator_sleeve);
        probeBitmap = loadBitmap(R.drawable.native_indicator_probe);
        topKnobBitmap = loadBitmap(R.drawable.native_indicator_top_knob);
        magnifierBitmap = loadBitmap(R.drawable.native_magnifier_frame);

        baseScale = 1f;
        zoom = 1f;
        // Placeholder rects; resetRects at the end of the constructor replaces both with the stand
        // positions.
        gaugeRect = new RectF(0f, 5f, 200f, 153f);
        pieceRect = new RectF(280f, 5f, 480f, 155f);
        gaugeBlockMm = 41.25f;
        pieceBlockMm = 41.33f;
        gaugeIsActive = true;
        hapticHelper = new GestureSnapHelper(this);
        touchTarget = TouchTarget.NONE;
        activePointerId = -1;

        float density = getResources().getDisplayMetrics().density;
        magnifierRadiusPx = (density < 0.75f ? 0.75f : density) * 89f;

        // onTouchEvent feeds every event to the gesture detector, and feeds the scale detector
        // only while the magnifier is off.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, 2));
        gestureDetector = new GestureDetector(context, new GestureListener(this, 2));
        setBackgroundColor(accentColor);
        // Focus lets the Escape and D-pad keys reach onKeyDown.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        // Places the arm so that the stylus rests 4.86 px, 1.35 mm, below the top of the gauge
        // block when that block stands on the table. For 41.25 mm: 1109 - 148.5 + 4.86 - 798.99 -
        // 170.4 = -4.03.
        dialScrollMm = MathClamp.clamp(1109.0F - gaugeBlockMm * 3.6F + 4.86F - 798.99F - 170.4F, -20.0F, 55.0F);
        // Must come after the block heights are set, because makeRectFor sizes the rects from
        // them.
        resetRects();
    }

    /**
     * Bit 2 of defaultsMask means attrs was not supplied and is replaced by null; marker only
     * distinguishes this signature.
     */
    public DigitalComparatorView(Context context, AttributeSet attrs, int defaultsMask, DefaultArgsMarker marker) {
        this(context, (defaultsMask & 2) != 0 ? null : attrs);
    }

    /**
     * Fills target edge by edge from Interpolation.lerp on the matching edges of source and
     * destination at the given fraction.
     */
    public static void lerpRect(RectF target, RectF source, RectF destination, float fraction) {
        float left = source.left;
        float blendedLeft = Interpolation.lerp(destination.left, left, fraction, left);
        float top = source.top;
        float blendedTop = Interpolation.lerp(destination.top, top, fraction, top);
        float right = source.right;
        float blendedRight = Interpolation.lerp(destination.right, right, fraction, right);
        float bottom = source.bottom;
        target.set(blendedLeft, blendedTop, blendedRight, Interpolation.lerp(destination.bottom, bottom, fraction, bottom));
    }

    /**
     * Eases 0..1 with 3t² - 2t³ after clamping t: 0.25 gives 2.5 * 0.0625 = 0.15625, 0.5 gives
     * 0.5, and anything beyond 1 gives 1.
     */
    public static float smoothStep(float fraction) {
        float clamped = MathClamp.clamp(fraction, 0f, 1f);
        return (3f - clamped * 2f) * (clamped * clamped);
    }

    /**
     * Returns a new rect grown 5 units left and right and 3 up and down, then moved down by dy;
     * the input rect is left as it was. drawDial uses it to draw each button slightly larger than
     * its base rect.
     */
    public static RectF offsetCopy(RectF rect, float dy) {
        RectF copy = new RectF(rect);
        copy.inset(-5f, -3f);
        copy.offset(0f, dy);
        return copy;
    }

    /**
     * Applies one frame of a knob spring-back: the animator's value is the probe travel in mm, and
     * the knob offset shrinks linearly with the animated fraction, so fromOffset -20 at fraction
     * 0.25 gives -15.
     */
    public static void applyKnobReturn(DigitalComparatorView view, float fromOffset, ValueAnimator animator) {
        view.setManualTravelMm((Float) animator.getAnimatedValue());
        view.knobOffset = (1.0F - animator.getAnimatedFraction()) * fromOffset;
        view.updateReading();
        view.invalidate();
    }

    /**
     * Drops manual probe travel to 0 without refreshing the reading or redrawing.
     */
    public static final void resetManualTravel(DigitalComparatorView view) {
        view.setManualTravelMm(0.0F);
    }

    /**
     * Tests whether a scene point hits a solid pixel of a bitmap stretched into the box left, top,
     * width, height. Example: a point halfway across a 560-wide box maps to column
     * bitmap.getWidth() / 2.
     */
    public static boolean hitTestBitmap(Bitmap bitmap, float px, float py, float left, float top, float width, float height) {
        if (px < left || px > left + width || py < top || py > top + height) {
            return false;
        }
        // The clamp keeps a point exactly on the right or bottom edge, which maps to width or
        // height, on the last pixel.
        int imageX = MathClamp.clamp((int) (((px - left) / width) * bitmap.getWidth()), 0, bitmap.getWidth() - 1);
        int imageY = MathClamp.clamp((int) (((py - top) / height) * bitmap.getHeight()), 0, bitmap.getHeight() - 1);
        // Pixels with alpha 24 or more count as solid, so nearly transparent fringe pixels let a
        // touch through to the background.
        return Color.alpha(bitmap.getPixel(imageX, imageY)) >= 24;
    }

    /**
     * Traces a closed outline for one of three button shapes inside rect. shadow shifts every
     * point down, so the same call with 4 gives the drop shadow drawn under the button.
     */
    public static Path buildButtonPath(RectF rect, ButtonShape shapeType, float shadow) {
        Path result = new Path();
        // Each button outline is picked by the shape's declaration order.
        int ordinal = shapeType.ordinal();
        if (ordinal == 0) {
            result.moveTo(rect.left + 15f, rect.top + shadow);
            result.lineTo(rect.right - 6f, rect.top + 2f + shadow);
            result.quadTo(rect.right, rect.top + 4f + shadow, rect.right - 1f, rect.top + 13f + shadow);
            result.lineTo(rect.right - 8f, rect.bottom - 6f + shadow);
            result.quadTo(rect.right - 10f, rect.bottom + shadow, rect.right - 18f, rect.bottom - 1f + shadow);
            result.lineTo(rect.left + 16f, rect.bottom - 6f + shadow);
            result.quadTo(rect.left + 6f, rect.bottom - 8f + shadow, rect.left + 3f, rect.top + 15f + shadow);
            result.quadTo(rect.left + 4f, rect.top + 5f + shadow, rect.left + 15f, rect.top + shadow);
        } else if (ordinal == 1) {
            result.moveTo(rect.left + 10f, rect.top + shadow);
            result.lineTo(rect.right - 10f, rect.top + shadow);
            result.quadTo(rect.right - 3f, rect.top + 2f + shadow, rect.right - 4f, rect.top + 10f + shadow);
            result.lineTo(rect.right - 9f, rect.bottom - 4f + shadow);
            result.quadTo(rect.right - 10f, rect.bottom + shadow, rect.right - 17f, rect.bottom + shadow);
            result.lineTo(rect.left + 16f, rect.bottom + shadow);
            result.quadTo(rect.left + 9f, rect.bottom + shadow, rect.left + 8f, rect.bottom - 6f + shadow);
            result.lineTo(rect.left + 4f, rect.top + 10f + shadow);
            result.quadTo(rect.left + 3f, rect.top + 2f + shadow, rect.left + 10f, rect.top + shadow);
        } else if (ordinal == 2) {
            result.moveTo(rect.left + 7f, rect.top + 2f + shadow);
            result.lineTo(rect.right - 16f, rect.top + shadow);
            result.quadTo(rect.right - 4f, rect.top + 1f + shadow, rect.right - 2f, rect.top + 11f + shadow);
            result.quadTo(rect.right - 3f, rect.top + 18f + shadow, rect.right - 9f, rect.top + 25f + shadow);
            result.lineTo(rect.right - 19f, rect.bottom - 5f + shadow);
            result.quadTo(rect.right - 22f, rect.bottom + shadow, rect.right - 31f, rect.bottom + shadow);
            result.lineTo(rect.left + 12f, rect.bottom - 1f + shadow);
            result.quadTo(rect.left + 4f, rect.bottom - 2f + shadow, rect.left + 3f, rect.bottom - 10f + shadow);
            result.lineTo(rect.left + 2f, rect.top + 12f + shadow);
            result.quadTo(rect.left + 2f, rect.top + 5f + shadow, rect.left + 7f, rect.top + 2f + shadow);
        } else {
            // A shape past the third goes to Assertions.unreachable and the method yields null.
            Assertions.unreachable();
            return null;
        }
        result.close();
        return result;
    }

    /**
     * Grows a copy by margin on every side for forgiving hit tests; a 76 by 46 button with margin
     * 12 becomes 100 by 70.
     */
    public static RectF inflateCopy(RectF rect, float margin) {
        return new RectF(rect.left - margin, rect.top - margin, rect.right + margin, rect.bottom + margin);
    }

    /**
     * Averages the positions of every pointer in the event and returns them as a Pair of Float.
     */
    public static Pair centroidOf(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        float sumX = 0f;
        float sumY = 0f;
        for (int index = 0; index < pointerCount; index++) {
            sumX += event.getX(index);
            sumY += event.getY(index);
        }
        Float centerX = sumX / event.getPointerCount();
        Float centerY = sumY / event.getPointerCount();
        return new Pair(centerX, centerY);
    }

    /**
     * Rounds to 0.01 mm before storing: 1.234 becomes rint(123.4) = 123, stored as 1.23.
     */
    private void setManualTravelMm(float value) {
        value = (float) Math.rint(value * 100f);
        manualTravelMm = value / 100f;
    }

    /** Resets the blocks and plays the animation that lowers the stylus back onto the gauge block. */
    public final void returnStylus(Callback onDone) {
        // The serial captured here goes to the return animation's listeners; any later
        // returnStylus or resetState changes the field.
        int serial = ++animationSerial;
        if (travelAnimator != null) {
            travelAnimator.cancel();
        }
        if (readingAnimator != null) {
            readingAnimator.cancel();
        }
        // Set before resetState, so that call does not bump the serial a second time and touches
        // are ignored for the whole sequence.
        returning = true;
        ReadingEngine readingEngine = engine;
        readingEngine.powerOn = true;
        readingEngine.zeroOffset = 0.0F;
        setMagnifierEnabled(false);
        // resetState draws new block heights, so every rect and reading below is computed from the
        // new heights.
        resetState();

        // Start and end of each block's path: its stand rect, then a rect at x 150..350 standing
        // on the table top at y 1109.
        RectF beginGauge = makeRectFor(true);
        float gaugeHeight = gaugeBlockMm * 3.6F;
        RectF gaugeOnTable = new RectF(150.0F, 1109.0F - gaugeHeight, 350.0F, 1109.0F);
        RectF beginPiece = makeRectFor(false);
        float pieceHeight = pieceBlockMm * 3.6F;
        RectF pieceOnTable = new RectF(150.0F, 1109.0F - pieceHeight, 350.0F, 1109.0F);
        // Arm height at which the stylus sits 4.86 px below the gauge block's top, the same rule
        // the constructor and resetState use.
        float restScroll = MathClamp.clamp(gaugeOnTable.top + 4.86F - 798.99F - 170.4F, -20.0F, 55.0F);
        dialScrollMm = restScroll;
        // Readings the indicator would show with each block under the stylus: for the gauge block
        // (restScroll + 969.39 - top) / 3.6 = 4.86 / 3.6 = 1.35 mm, held to 0..10.
        float gaugeReading = MathClamp.clamp((restScroll + 969.39F - gaugeOnTable.top) / 3.6F, 0.0F, 10.0F);
        // dialScrollMm equals restScroll at this point, so both readings use the same arm height.
        float pieceReading = MathClamp.clamp((dialScrollMm + 969.39F - pieceOnTable.top) / 3.6F, 0.0F, 10.0F);
        // The animation starts with the arm at restScroll + 38, clamped to 55, and its update
        // listener receives both arm heights.
        float liftedScroll = dialScrollMm = MathClamp.clamp(38.0F + restScroll, -20.0F, 55.0F);
        // Both blocks start on their stands with no lift, push or manual travel, so the first
        // reading is the rest value.
        gaugeRect.set(beginGauge);
        pieceRect.set(beginPiece);
        pieceLifted = false;
        gaugeIsActive = true;
        dialOffset = 0.0F;
        setManualTravelMm(0.0F);
        updateReading();
        Token token = new Token(0);
        if (pieceAnimator != null) {
            pieceAnimator.cancel();
        }
        // A 7.8 s animation from 0 to 1; the update listener receives every start and end value
        // computed above, and the end listener gets the serial and onDone.
        ValueAnimator returnAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        returnAnimator.setDuration(7800L);
        returnAnimator.setInterpolator(new DecelerateInterpolator());
        returnAnimator.addUpdateListener(new PieceLiftUpdateListener(this, serial, liftedScroll, restScroll, beginGauge,
                beginPiece, gaugeOnTable, gaugeReading, token, pieceOnTable, pieceReading));
        returnAnimator.addListener(new PieceLiftEndListener(this, serial, onDone));
        returnAnimator.start();
        pieceAnimator = returnAnimator;
    }

    /**
     * Zooms by scaleFactor while keeping the scene point under (focusX, focusY) fixed on screen;
     * zoom stays within 1..3 and any running viewport animation is cancelled.
     */
    public final void zoomAbout(float scaleFactor, float focusX, float focusY) {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        float previousZoom = zoom;
        float targetZoom = MathClamp.clamp(scaleFactor * previousZoom, 1f, 3f);
        // At either zoom limit the clamp leaves zoom unchanged, and then nothing moves or redraws.
        if (Math.abs(targetZoom - previousZoom) < 0.0001f) {
            return;
        }
        float previousScale = previousZoom * baseScale;
        // Scene point under the focus, computed with the old scale.
        float dx = (focusX - panX) / previousScale;
        float dy = (focusY - panY) / previousScale;
        zoom = targetZoom;
        float newScale = baseScale * targetZoom;
        // Example: baseScale 1, zoom 1 to 1.12, pan 0, focus 100: the scene point is 100 and the
        // new pan is 100 - 112 = -12, which maps 100 back to 100.
        panX = focusX - dx * newScale;
        panY = focusY - dy * newScale;
        clampPan();
        invalidate();
    }

    /** Places a released block on the table under the stylus, or sends it back to its stand. */
    public final void snapToPiece(RectF rect, boolean gauge) {
        boolean nearTable;
        // A drop counts as on the table when the block's bottom is within 160 units of the table
        // top and its centre lies between x 70 and 430.
        if (Math.abs(rect.bottom - 1109.0F) < 160.0F) {
            float centerX = rect.centerX();
            nearTable = 70.0F <= centerX && centerX <= 430.0F;
        } else {
            nearTable = false;
        }
        // The block must also fit under the stylus at the current arm height, pushing the probe
        // 0.01 to 10 mm.
        boolean withinRange = isInRange(gauge ? gaugeBlockMm : pieceBlockMm);
        if (nearTable && withinRange) {
            // Snaps the block to the spot under the stylus, left edge at x 150, standing on y
            // 1109.
            rect.offsetTo(150.0F, 1109.0F - rect.height());
            pieceLifted = true;
            gaugeIsActive = gauge;
            setManualTravelMm(0f);
            float offsetMm = pieceOffsetMm();
            // A block that would push the probe past its 10 mm travel is turned away: the lift is
            // undone, the block glides back, and a state of false, false is reported.
            if (offsetMm > 10.0F) {
                pieceLifted = false;
                dialOffset = 0f;
                animateRectTo(rect, gauge);
                updateReading();
                if (onPieceStateChanged != null) {
                    onPieceStateChanged.invoke(Boolean.FALSE, Boolean.FALSE, gaugeIsActive ? gaugeBlockMm : pieceBlockMm);
                }
                return;
            }
            // With a real push the probe rises to the block, held within 36 px, and the reading
            // animates to the push in mm; otherwise both animate back to the rest reading,
            // zeroOffset - correction, which displays as zero.
            if (isPieceLifted()) {
                animateReading(MathClamp.clamp(pieceTravelPx(), -36.0F, 0.0F), offsetMm);
            } else {
                animateReading(0.0F, engine.zeroOffset - engine.correction());
            }
            // Only one block can stand under the stylus, so the other one glides back to its
            // stand.
            if (gauge) {
                animateRectTo(pieceRect, false);
            } else {
                animateRectTo(gaugeRect, true);
            }
            hapticHelper.onSnap();
        } else {
            // A block dropped away from the table that was the one under the stylus stops lifting
            // it, and the reading animates back to rest.
            if (pieceLifted && gaugeIsActive == gauge) {
                pieceLifted = false;
                animateReading(0.0F, engine.zeroOffset - engine.correction());
            }
            // The dropped block glides back to its stand.
            animateRectTo(rect, gauge);
        }
        updateReading();
        // Reports whether a block is placed, whether it actually pushes the probe, and the active
        // block's height.
        if (onPieceStateChanged != null) {
            onPieceStateChanged.invoke(pieceLifted, isPieceLifted(), gaugeIsActive ? gaugeBlockMm : pieceBlockMm);
        }
    }

    /**
     * Stand position of a block: the gauge block at x 12, the piece at x 548, both from y 12, 200
     * wide and height mm * 3.6, so 41.25 mm gives 148.5.
     */
    public final RectF makeRectFor(boolean gauge) {
        float left = gauge ? 12f : 548f;
        float top = 12f;
        float height = (gauge ? gaugeBlockMm : pieceBlockMm) * 3.6f;
        return new RectF(left, top, left + 200f, height + top);
    }

    /**
     * Scene px from the stylus's rest tip, with no travel or push, to the rect's top; negative
     * when the top lies above the tip.
     */
    public final float plateOffsetPx(RectF rect) {
        float base = dialScrollMm + 170.4F + 798.99F;
        return rect.top - base;
    }

    /**
     * Undoes the onDraw transform by subtracting the pan and dividing by baseScale * zoom; a zero
     * scale yields (0, 0) instead of a division by zero.
     */
    public final Pair screenToDial(float touchX, float touchY) {
        float scale = baseScale * zoom;
        Float origin = 0.0F;
        if (scale == 0f) {
            return new Pair(origin, origin);
        }
        Float dialX = (touchX - panX) / scale;
        Float dialY = (touchY - panY) / scale;
        return new Pair(dialX, dialY);
    }

    /**
     * Moves dialOffset and the reported reading together toward the targets over 260 ms, after
     * cancelling any running reading animation.
     */
    public final void animateReading(float targetOffset, Float targetReading) {
        if (readingAnimator != null) {
            readingAnimator.cancel();
        }

        float sourceOffset = dialOffset;
        Float pending = animTargetReading;
        // Starts from animTargetReading when one is pending, otherwise from the engine's rounded
        // value.
        float sourceReading = pending != null ? pending.floatValue() : ReadingEngine.round(engine.value);
        float target = targetReading;
        // Changes below 0.25 px and 0.005 mm are applied at once without an animator, and any
        // pending reading is cleared.
        if (Math.abs(sourceOffset - targetOffset) < 0.25f && Math.abs(sourceReading - target) < 0.005f) {
            dialOffset = targetOffset;
            animTargetReading = null;
            updateReading();
            invalidate();
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(260L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ReadingUpdateListener(this, sourceOffset, targetOffset, sourceReading, target));
        animator.addListener(new ReadingEndListener(this, targetOffset));
        animator.start();
        readingAnimator = animator;
    }

    /**
     * Computes the same fit as updateScale, 92% of the smaller ratio at zoom 1 and 28 dp lower,
     * but animates to it; Escape calls it, and it does nothing before layout.
     */
    public final void fitToView() {
        if (getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min(getWidth() / 760.0F, getHeight() / 1200.0F) * 0.92F;
            baseScale = scale;
            float targetPanX = Interpolation.centerOffset(scale, 760.0F, getWidth(), 2.0F);
            float targetPanY = Interpolation.centerOffset(scale, 1200.0F, getHeight(), 2.0F);
            animateZoomTo(1.0F, targetPanX, getResources().getDisplayMetrics().density * 28.0F + targetPanY);
        }
    }

    /**
     * Starts a 380 ms glide of rect from where it is now to its stand; pass gaugeRect or pieceRect
     * itself, since the listener receives the live rect together with the start and stand rects.
     */
    public final void animateRectTo(RectF rect, boolean gauge) {
        // Snapshot of the start position, independent of the live rect.
        RectF source = new RectF(rect);
        RectF target = makeRectFor(gauge);
        // One animator per block, kept so that a grab or a reset can stop it.
        cancelRectAnimator(gauge);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(380L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new MoveUpdateListener(this, rect, source, target, 2));
        animator.start();
        if (gauge) {
            gaugeRectAnimator = animator;
        } else {
            pieceRectAnimator = animator;
        }
    }

    /**
     * Stops only the named block's glide; the other block's glide keeps running.
     */
    public final void cancelRectAnimator(boolean gauge) {
        ValueAnimator running = gauge ? gaugeRectAnimator : pieceRectAnimator;
        if (running != null) {
            running.cancel();
        }
    }

    /**
     * Animates zoom and pan from their current values to the targets over 220 ms; the animator is
     * kept in zoomAnimator, so a new press, zoomAbout or updateScale can cancel it.
     */
    public final void animateZoomTo(float targetZoom, float targetPanX, float targetPanY) {
        float sourceZoom = zoom;
        float sourceX = panX;
        float sourceY = panY;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(220L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ViewportUpdateListener(this, sourceZoom, targetZoom, sourceX, targetPanX, sourceY,
                targetPanY, 2));
        animator.start();
        zoomAnimator = animator;
    }

    public final Bitmap loadBitmap(int resId) {
        Resources resources = getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the image's own pixel size whatever the screen density; ARGB_8888
        // keeps the alpha channel that hitTestBitmap reads.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
        if (bitmap != null) {
            return bitmap;
        }
        // A resource that fails to decode goes to Assertions.fail instead of yielding a bitmap.
        Assertions.fail("Required value was null.");
        return null;
    }

    public final ReadingEngine getEngine() {
        return engine;
    }

    public final boolean getMagnifierEnabled() {
        return magnifierEnabled;
    }

    public final Callback getOnInteractionFinished() {
        return onInteractionFinished;
    }

    public final PieceStateCallback getOnPieceStateChanged() {
        return onPieceStateChanged;
    }

    public final ValueCallback getOnPowerChanged() {
        return onPowerChanged;
    }

    public final ValueCallback getOnReadingChanged() {
        return onReadingChanged;
    }

    public final ValueCallback getOnUnitChanged() {
        return onUnitChanged;
    }

    public final Callback getOnZeroPressed() {
        return onZeroPressed;
    }

    /** Keeps the scene within a margin of the view while panning or zooming. */
    public final void clampPan() {
        if (getWidth() > 0 && getHeight() > 0) {
            float scale = baseScale * zoom;
            float contentWidth = 760.0F * scale;
            float contentHeight = scale * 1200.0F;
            // The margin is 72 dp or 36% of the view side, whichever is larger.
            float marginX = Math.max(getResources().getDisplayMetrics().density * 72.0F, getWidth() * 0.36F);
            float marginY = Math.max(getResources().getDisplayMetrics().density * 72.0F, getHeight() * 0.36F);
            float centeredX = (getWidth() - contentWidth) / 2.0F;
            float centeredY = (getHeight() - contentHeight) / 2.0F;
            float viewWidth = getWidth();
            // Content smaller than the view may drift up to the margin either side of centre, and
            // larger content may scroll until its far edge sits up to the margin inside the view.
            // Example: width 400, content 380, density 2: centre 10, margin 144, panX within
            // -134..154.
            panX = contentWidth <= viewWidth
                    ? MathClamp.clamp(panX, centeredX - marginX, centeredX + marginX)
                    : MathClamp.clamp(panX, getWidth() - contentWidth - marginX, marginX);
            float viewHeight = getHeight();
            panY = contentHeight <= viewHeight
                    ? MathClamp.clamp(panY, centeredY - marginY, centeredY + marginY)
                    : MathClamp.clamp(panY, getHeight() - contentHeight - marginY, marginY);
        }
    }

    /**
     * Draws a button in layers: a translucent shadow 4 units lower, a red vertical gradient, a
     * dark outline, a light highlight near the top, then the label. shapePaint is left in fill
     * style with no shader.
     */
    public final void drawButton(Canvas canvas, RectF rect, String label, ButtonShape shape) {
        Path button = buildButtonPath(rect, shape, 0f);

        shapePaint.setColor(Color.argb(190, 0, 0, 0));
        canvas.drawPath(buildButtonPath(rect, shape, 4f), shapePaint);

        // Opaque, so the shadow's alpha does not fade the gradient.
        shapePaint.setColor(Color.BLACK);
        shapePaint.setShader(new LinearGradient(
            rect.left,
            rect.top,
            rect.left,
            rect.bottom,
            new int[]{Color.rgb(255, 92, 72), Color.rgb(170, 36, 25)},
            new float[]{0f, 1f},
            Shader.TileMode.CLAMP
        ));
        canvas.drawPath(button, shapePaint);
        shapePaint.setShader(null);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeWidth(3.5f);
        shapePaint.setColor(Color.rgb(25, 11, 12));
        canvas.drawPath(button, shapePaint);
        shapePaint.setStrokeWidth(1.3f);
        shapePaint.setColor(Color.argb(145, 255, 210, 195));
        canvas.drawLine(rect.left + 15f, rect.top + 5f, rect.right - 15f, rect.top + 4f, shapePaint);
        shapePaint.setStyle(Paint.Style.FILL);

        // Labels split at the newline. A single line is centred vertically from the font metrics;
        // with two, the first sits 2 units above the centre and the second 19 below. Lines past
        // the second are not drawn.
        List lines = TextMatcher.split(label, new char[]{'\n'});
        if (lines.size() == 1) {
            float baseline = rect.centerY() - (buttonPaint.descent() + buttonPaint.ascent()) / 2f;
            canvas.drawText((String) lines.get(0), rect.centerX(), baseline, buttonPaint);
            return;
        }
        canvas.drawText((String) lines.get(0), rect.centerX(), rect.centerY() - 2f, buttonPaint);
        canvas.drawText((String) lines.get(1), rect.centerX(), rect.centerY() + 19f, buttonPaint);
    }

    /**
     * Fills a block with a three-stop diagonal gradient, grey for the gauge block and blue-grey
     * for the piece, and adds a 2 px border.
     */
    public final void drawPlate(Canvas canvas, RectF rect, boolean gauge, String gaugeLabel) {
        int startColor = gauge ? Color.rgb(220, 220, 220) : Color.rgb(195, 205, 215);
        int middleColor = gauge ? Color.rgb(128, 128, 128) : Color.rgb(105, 120, 135);
        int endColor = gauge ? Color.rgb(235, 235, 235) : Color.rgb(225, 230, 235);
        // Opaque, so an alpha left on the paint by the buttons does not fade the gradient.
        shapePaint.setColor(Color.BLACK);
        shapePaint.setShader(new LinearGradient(rect.left, rect.top, rect.right, rect.bottom, new int[]{startColor, middleColor, endColor}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(rect, shapePaint);
        shapePaint.setShader(null);

        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeWidth(2f);
        shapePaint.setColor(Color.DKGRAY);
        // Inset by half the stroke width, so the whole border line stays inside the block.
        RectF border = new RectF(rect);
        border.inset(1f, 1f);
        canvas.drawRect(border, shapePaint);
        shapePaint.setStyle(Paint.Style.FILL);

        // The label is clipped to the block so it cannot spill past its edges, and labelPaint is
        // set back to left alignment afterwards.
        if (gaugeLabel != null) {
            labelPaint.setColor(Color.rgb(25, 25, 25));
            labelPaint.setTextSize(20f);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            int saved = canvas.save();
            canvas.clipRect(rect);
            try {
                canvas.drawText(gaugeLabel, rect.centerX(), rect.centerY() + 7f, labelPaint);
            } finally {
                canvas.restoreToCount(saved);
            }
            labelPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /** Draws the indicator stand, the digital display and the two blocks in scene coordinates. */
    public final void drawDial(Canvas canvas) {
        // Every part that moves with the arm is offset by this arm top; the table and the column
        // stay fixed.
        float armTop = dialScrollMm + 170.4F;
        canvas.drawBitmap(tableBitmap, null, new RectF(0.0F, 1109.0F, 738.0F, 1174.0F), bitmapPaint);
        canvas.drawBitmap(columnBitmap, null, new RectF(514.0F, 104.0F, 848.0F, 1173.0F), bitmapPaint);
        RectF armRect = new RectF(227.98F, 184.997F + armTop, 787.98F, 402.997F + armTop);
        canvas.drawBitmap(armBitmap, null, armRect, bitmapPaint);

        // The pulse ring shares its centre with the column wheel's hit circle, (681, arm top +
        // 294).
        if (!(magnifierPulse <= 0f)) {
            Paint pulse = new Paint(Paint.ANTI_ALIAS_FLAG);
            pulse.setColor(Color.argb((int) (magnifierPulse * 210f), 45, 220, 95));
            pulse.setStyle(Paint.Style.STROKE);
            pulse.setStrokeWidth(9f);
            canvas.drawCircle(681.0F, 294.0F + armTop, 121.0F, pulse);
        }

        // The knob drawing moves only while it is being dragged.
        float knobMoveY = knobDragging ? knobOffset : 0f;
        RectF topKnobRect = new RectF(197.93F, 25.94F + armTop + knobMoveY, 260.93F, 151.94F + armTop + knobMoveY);
        canvas.drawBitmap(topKnobBitmap, null, topKnobRect, bitmapPaint);

        // The probe rises 3.6 px per mm of manual travel and by the block's push; 2 mm of travel
        // with dialOffset -4.86 moves it up 7.2 + 4.86 = 12.06.
        float offset = dialOffset;
        float travel = manualTravelMm;
        RectF probeRect = new RectF(199.96F, -travel * 3.6F + offset + (452.99F + armTop), 248.96F,
                -travel * 3.6F + offset + (798.99F + armTop));
        canvas.drawBitmap(probeBitmap, null, probeRect, bitmapPaint);

        // Drawn after the probe so the sleeve covers the probe's upper part.
        RectF sleeveRect = new RectF(186.98F, 476.98F + armTop, 260.98F, 602.98F + armTop);
        canvas.drawBitmap(sleeveBitmap, null, sleeveRect, bitmapPaint);

        RectF bodyRect = new RectF(BODY_RECT);
        bodyRect.offset(0f, armTop);
        float bodyCenterY = 291.0F + armTop;

        // Body layers: a dark disc offset 7 units down and 5 to the right, a gradient disc of
        // radius 214 with its outline, then an inner disc.
        shapePaint.setColor(Color.rgb(24, 24, 30));
        canvas.drawCircle(235.0F, 7.0F + bodyCenterY, 209.0F, shapePaint);

        shapePaint.setShader(new LinearGradient(
            bodyRect.left,
            bodyRect.top,
            bodyRect.left,
            bodyRect.bottom,
            new int[]{Color.rgb(36, 36, 42), Color.rgb(8, 8, 12)},
            new float[]{0f, 1f},
            Shader.TileMode.CLAMP
        ));
        canvas.drawCircle(230.0F, bodyCenterY, 214.0F, shapePaint);
        shapePaint.setShader(null);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeWidth(4f);
        shapePaint.setColor(Color.rgb(18, 18, 24));
        canvas.drawCircle(230.0F, bodyCenterY, 214.0F, shapePaint);
        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setColor(Color.rgb(22, 22, 28));
        canvas.drawCircle(230.0F, bodyCenterY + 8.0F, 184.0F, shapePaint);

        shapePaint.setColor(Color.rgb(201, 205, 198));
        RectF dial = new RectF(DIAL_RECT);
        dial.offset(0f, armTop);
        canvas.drawRoundRect(dial, 14f, 14f, shapePaint);

        // Dark frame around the three buttons, drawn before them so they sit on top.
        Path glassFrame = new Path();
        glassFrame.moveTo(82f, 334f + armTop);
        glassFrame.quadTo(230f, 316f + armTop, 376f, 334f + armTop);
        glassFrame.quadTo(388f, 335f + armTop, 386f, 347f + armTop);
        glassFrame.lineTo(380f, 394f + armTop);
        glassFrame.quadTo(378f, 414f + armTop, 357f, 417f + armTop);
        glassFrame.quadTo(230f, 430f + armTop, 100f, 417f + armTop);
        glassFrame.quadTo(79f, 414f + armTop, 76f, 394f + armTop);
        glassFrame.lineTo(69f, 347f + armTop);
        glassFrame.quadTo(67f, 337f + armTop, 82f, 334f + armTop);
        glassFrame.close();
        shapePaint.setColor(Color.rgb(9, 10, 15));
        canvas.drawPath(glassFrame, shapePaint);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeWidth(3f);
        shapePaint.setColor(Color.rgb(48, 49, 57));
        canvas.drawPath(glassFrame, shapePaint);
        shapePaint.setStyle(Paint.Style.FILL);

        drawButton(canvas, offsetCopy(UNIT_BUTTON_RECT, armTop), "inch\n/mm", ButtonShape.UNIT);
        drawButton(canvas, offsetCopy(POWER_BUTTON_RECT, armTop), "OFF\n/ON", ButtonShape.POWER);
        drawButton(canvas, offsetCopy(ZERO_BUTTON_RECT, armTop), "ZERO", ButtonShape.ZERO);
        // With power off the display stays blank.
        if (engine.powerOn) {
            // Refreshes engine.value so the display matches the current geometry even when no
            // input changed it.
            updateReading();
            float rawReading = ReadingEngine.round(engine.value);
            // Adds the engine's correction and removes the zero offset; at rest the raw value is
            // zeroOffset - correction, so the display comes out as zero.
            float displayed = ReadingEngine.round(ReadingEngine.round(engine.correction() + rawReading) - engine.zeroOffset);
            String text;
            if (engine.unit == LengthUnit.MM) {
                text = String.format(Locale.US, "%.2f", displayed);
            } else {
                // Inches are the mm value divided by 25.4 with four decimals; 1.35 mm shows
                // 0.0531.
                text = String.format(Locale.US, "%.4f", displayed / 25.4f);
            }
            RectF lcd = new RectF(DIAL_RECT);
            lcd.offset(0f, armTop);
            // The smaller font fits the inch value, which has two more digits.
            float lcdTextSize = engine.unit == LengthUnit.MM ? 58f : 48f;
            valuePaint.setTextSize(lcdTextSize);
            float textMetricOffset = (valuePaint.descent() + valuePaint.ascent()) / 2f;
            float textY = lcd.centerY() - textMetricOffset + 3f;
            canvas.drawText(text, lcd.centerX() - 6f, textY, valuePaint);

            String unitLabel = engine.unit == LengthUnit.MM ? "mm" : "in";
            canvas.drawText(unitLabel, lcd.right - 8f, lcd.bottom - 10f, unitPaint);
        }

        // The gauge block's height is printed on the block through the string resource.
        String gaugeLabel = getContext().getString(
            R.string.native_gauge_block_value,
            String.format(Locale.US, "%.2f", new Object[]{gaugeBlockMm})
        );
        drawPlate(canvas, gaugeRect, true, gaugeLabel);
        drawPlate(canvas, pieceRect, false, null);

        // Scene y of the stylus tip: its rest position under the arm, moved up by manual travel
        // and by the block's push.
        float stylusScreenY = -manualTravelMm * 3.6F + dialOffset + (dialScrollMm + 969.39F);
        // Height of the tip above the table in mm, floored at 0; a tip at 965.36 gives (1109 -
        // 965.36) / 3.6 = 39.9.
        float rawDistanceMm = (1109.0F - stylusScreenY) / 3.6F;
        float distanceMm = 0f;
        if (!(rawDistanceMm < 0f)) {
            distanceMm = rawDistanceMm;
        }
        // Green when the stylus can measure: with a block placed its push must be 0.01..10 mm,
        // while a block is held that block must fit, and otherwise both blocks must fit.
        boolean inRange = false;
        if (pieceLifted) {
            float pieceOffset = pieceOffsetMm();
            if (0.01F <= pieceOffset && pieceOffset <= 10.0F) {
                inRange = true;
            }
        } else if (touchTarget == TouchTarget.STAND_GAUGE) {
            inRange = isInRange(gaugeBlockMm);
        } else if (touchTarget == TouchTarget.STAND_PIECE) {
            inRange = isInRange(pieceBlockMm);
        } else if (isInRange(gaugeBlockMm) && isInRange(pieceBlockMm)) {
            inRange = true;
        }
        int markColor = inRange ? Color.rgb(45, 190, 85) : Color.rgb(225, 55, 55);

        Paint tick = new Paint(Paint.ANTI_ALIAS_FLAG);
        tick.setColor(markColor);
        tick.setStrokeWidth(2f);
        tick.setStyle(Paint.Style.STROKE);
        // Dimension line at x 430 from the tip down to the table, with end ticks, labelled with
        // the height at its middle.
        canvas.drawLine(430f, stylusScreenY, 430f, 1109.0F, tick);
        canvas.drawLine(420f, stylusScreenY, 440f, stylusScreenY, tick);
        canvas.drawLine(420f, 1109.0F, 440f, 1109.0F, tick);

        tick.setStyle(Paint.Style.FILL);
        tick.setTextSize(24f);
        tick.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(
            String.format(Locale.US, "%.2f mm", distanceMm),
            444f,
            (1109.0F + stylusScreenY) / 2f + 8f,
            tick
        );
    }

    public final boolean isPieceLifted() {
        return pieceLifted && pieceOffsetMm() > 0f;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole view with the theme colour before the scene is drawn over it.
        canvas.drawColor(accentColor);

        int saved = canvas.save();
        canvas.translate(panX, panY);
        try {
            // Scene points map to the screen as scene * baseScale * zoom + pan, the same transform
            // screenToDial undoes.
            canvas.scale(baseScale * zoom, baseScale * zoom);
            drawDial(canvas);
        } finally {
            canvas.restoreToCount(saved);
        }

        if (magnifierEnabled) {
            float density = getResources().getDisplayMetrics().density;
            // The lens samples the scene slightly above the finger.
            float sourceY = magnifierY - density * 36f;
            Pair source = screenToDial(magnifierX, sourceY);
            // The sampled scene point is clamped to the 760 by 1200 scene.
            float dialX = MathClamp.clamp(((Number) source.first).floatValue(), 0f, 760f);
            float dialY = MathClamp.clamp(((Number) source.second).floatValue(), 0f, 1200f);
            // Lens magnification is 2.5 times the fitted scale and ignores the user's zoom.
            float lensScale = baseScale * 2.5f;

            Path clip = new Path();
            // Drawing is clipped to a circle around the sample point, which is first cleared to
            // the theme colour so the main scene does not show through.
            clip.addCircle(magnifierX, sourceY, magnifierRadiusPx, Path.Direction.CW);
            int lensSaved = canvas.save();
            try {
                canvas.clipPath(clip);
                canvas.drawColor(accentColor);
                // Translate, scale, translate puts scene point (dialX, dialY) at the lens centre.
                canvas.translate(magnifierX, sourceY);
                canvas.scale(lensScale, lensScale);
                canvas.translate(-dialX, -dialY);
                drawDial(canvas);
            } finally {
                canvas.restoreToCount(lensSaved);
            }

            shapePaint.setStyle(Paint.Style.STROKE);
            shapePaint.setStrokeWidth(Math.max(1f, density));
            shapePaint.setColor(Color.argb(90, 255, 255, 255));
            // Faint crosshair arms reaching 88% of the lens radius.
            float reach = magnifierRadiusPx * 0.88f;
            canvas.drawLine(magnifierX, sourceY - reach, magnifierX, reach + sourceY, shapePaint);
            canvas.drawLine(magnifierX - reach, sourceY, reach + magnifierX, sourceY, shapePaint);
            shapePaint.setStyle(Paint.Style.FILL);

            // The frame bitmap, 262 by 402 dp, has its corner 116 dp left of and above the lens
            // centre, so it reaches 146 dp right and 286 dp below, over the handle area that
            // hitTestMagnifier accepts.
            float frameInset = density * 116f;
            float left = magnifierX - frameInset;
            float top = sourceY - frameInset;
            RectF frame = new RectF(left, top, 262f * density + left, 402f * density + top);
            canvas.drawBitmap(magnifierBitmap, null, frame, bitmapPaint);
        }
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        // Handles the mouse wheel only while the magnifier is off; other generic events, and wheel
        // events with the magnifier on, go to the default handler.
        if (event.getAction() == MotionEvent.ACTION_SCROLL && event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)
                && !magnifierEnabled) {
            Pair location = screenToDial(event.getX(), event.getY());
            RectF probe = new RectF(PROBE_RECT);
            // The probe's hit rect follows the arm and the probe's travel, as it is drawn in
            // drawDial.
            float armTop = dialScrollMm + 170.4F;
            float offset = dialOffset;
            probe.offset(0f, -manualTravelMm * 3.6F + offset + armTop);
            // Scrolling over the probe moves it by 0.01 mm; elsewhere it zooms.
            if (inflateCopy(probe, 10f).contains(((Number) location.first).floatValue(),
                    ((Number) location.second).floatValue())) {
                // A positive vertical scroll lowers the probe by 0.01 mm and a negative one raises
                // it, within 0..10 mm.
                float direction = event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0f ? -1f : 1f;
                setManualTravelMm(MathClamp.clamp(direction * 0.01f + manualTravelMm, 0f, 10f));
                updateReading();
                invalidate();
                return true;
            }
            // Elsewhere each notch zooms about the pointer by 1.12 or by its reciprocal, so one
            // notch each way returns to the same zoom unless a limit clamped it.
            float scrollAmount = event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0f ? 1.12f : 0.89285713f;
            zoomAbout(scrollAmount, event.getX(), event.getY());
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Escape refits the whole scene into the view.
        if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            fitToView();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Up and left add to the manual travel, down and right subtract; the step is 0.01 mm,
            // or 0.1 mm with Shift, within 0..10 mm.
            float forwardStrokes = (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ? 1f : -1f;
            forwardStrokes *= event.isShiftPressed() ? 0.1f : 0.01f;
            setManualTravelMm(MathClamp.clamp(forwardStrokes + manualTravelMm, 0f, 10f));
            updateReading();
            // Each key step also reports a finished interaction.
            if (onInteractionFinished != null) {
                onInteractionFinished.invoke();
            }
            invalidate();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits the scene on every size change, which also resets zoom and pan.
        updateScale();
        // The magnifier is placed only while it still has its initial (0, 0) position, so a
        // position the user chose survives a resize.
        if (magnifierX == 0f && magnifierY == 0f) {
            centerMagnifier();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // While the return animation runs, every event is consumed and nothing changes.
        if (returning) {
            return true;
        }
        // Takes focus so later key events reach onKeyDown.
        requestFocus();
        // A new gesture stops a running refit, so it cannot undo the pan; a double tap starts one
        // again below.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        // A second finger, or a press outside the lens and its handle, turns the magnifier off
        // before the event is handled.
        if (magnifierEnabled && (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || (event.getActionMasked() == MotionEvent.ACTION_DOWN && !hitTestMagnifier(event.getX(), event.getY())))) {
            setMagnifierEnabled(false);
        }
        // The gesture detector sees every event; the scale detector is skipped while the magnifier
        // is on, so a pinch cannot zoom under the lens.
        gestureDetector.onTouchEvent(event);
        if (!magnifierEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                activePointerId = event.getPointerId(0);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                downTouchX = event.getX();
                downTouchY = event.getY();
                float x = event.getX();
                float y = event.getY();
                // Hit order matters: power, unit and zero buttons, then the blocks with the gauge
                // block first, knob, probe, column wheel and finally empty background. Unit, zero,
                // knob and probe need power on; power, blocks and wheel do not.
                TouchTarget target = TouchTarget.NONE;
                // A press still finding the magnifier on here lies on the lens, since a press
                // elsewhere turned it off above.
                if (magnifierEnabled) {
                    if (hitTestMagnifier(x, y)) {
                        target = TouchTarget.MAGNIFIER;
                    }
                } else {
                    Pair point = screenToDial(x, y);
                    float dialX = ((Number) point.first).floatValue();
                    float dialY = ((Number) point.second).floatValue();
                    // Mouse pointers get a tighter hit margin than fingers.
                    float margin = event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE ? 6.0F : 14.0F;
                    float armTop = dialScrollMm + 170.4F;
                    RectF powerRect = new RectF(POWER_BUTTON_RECT);
                    powerRect.offset(0f, armTop);
                    RectF unitRect = new RectF(UNIT_BUTTON_RECT);
                    unitRect.offset(0f, armTop);
                    RectF zeroRect = new RectF(ZERO_BUTTON_RECT);
                    zeroRect.offset(0f, armTop);
                    RectF knobRect = new RectF(TOP_KNOB_RECT);
                    // Matches the knob's drawn position, which follows knobOffset while dragging.
                    knobRect.offset(0f, armTop - 2.0F + (knobDragging ? knobOffset : 0f));
                    RectF probeRect = new RectF(PROBE_RECT);
                    probeRect.offset(0f, -manualTravelMm * 3.6F + dialOffset + armTop);
                    if (inflateCopy(powerRect, margin).contains(dialX, dialY)) {
                        target = TouchTarget.POWER_BUTTON;
                    } else if (engine.powerOn && inflateCopy(unitRect, margin).contains(dialX, dialY)) {
                        target = TouchTarget.UNIT_BUTTON;
                    } else if (engine.powerOn && inflateCopy(zeroRect, margin).contains(dialX, dialY)) {
                        target = TouchTarget.ZERO_BUTTON;
                    } else if (gaugeRect.contains(dialX, dialY)) {
                        target = TouchTarget.STAND_GAUGE;
                    } else if (pieceRect.contains(dialX, dialY)) {
                        target = TouchTarget.STAND_PIECE;
                    } else if (engine.powerOn && inflateCopy(knobRect, margin).contains(dialX, dialY)) {
                        target = TouchTarget.TOP_KNOB;
                    } else if (engine.powerOn && inflateCopy(probeRect, margin).contains(dialX, dialY)) {
                        target = TouchTarget.PROBE;
                    } else if ((float) Math.hypot(dialX - 681.0F, dialY - (armTop + 294.0F)) <= 112.0F) {
                        target = TouchTarget.COLUMN_WHEEL;
                    } else {
                        // Only empty background (not any opaque part of the stand) pans the view.
                        float probeTop = -manualTravelMm * 3.6F + dialOffset + (452.99F + armTop);
                        // Each box matches the rect drawDial stretches that bitmap into, and the
                        // last test excludes the round body of radius 214, so only a press on bare
                        // background pans.
                        if (!hitTestBitmap(armBitmap, dialX, dialY, 227.98F, armTop + 184.997F, 560.0F, 218.0F)
                                && !hitTestBitmap(probeBitmap, dialX, dialY, 199.96F, probeTop, 49.0F, 346.0F)
                                && !hitTestBitmap(sleeveBitmap, dialX, dialY, 186.98F, armTop + 476.98F, 74.0F, 126.0F)
                                && !hitTestBitmap(columnBitmap, dialX, dialY, 514.0F, 104.0F, 334.0F, 1069.0F)
                                && !hitTestBitmap(tableBitmap, dialX, dialY, 0.0F, 1109.0F, 738.0F, 65.0F)
                                && !((float) Math.hypot(dialX - 230.0F, dialY - (armTop + 291.0F)) <= 214.0F)) {
                            target = TouchTarget.VIEWPORT;
                        }
                    }
                }
                touchTarget = target;
                switch (target) {
                    // Picking up a block stops its glide and rebuilds it at its exact size around
                    // its centre; if it was under the stylus, the probe is released and the
                    // reading returns to rest.
                    case STAND_GAUGE -> {
                        Pair start = screenToDial(event.getX(), event.getY());
                        float startDialX = ((Number) start.first).floatValue();
                        float startLeft = gaugeRect.left;
                        float startDialY = ((Number) start.second).floatValue();
                        cancelRectAnimator(true);
                        centerRect(gaugeRect, true);
                        if (pieceLifted && gaugeIsActive) {
                            pieceLifted = false;
                            animateReading(0f, engine.zeroOffset - engine.correction());
                        }
                        updateReading();
                    }
                    case STAND_PIECE -> {
                        Pair start = screenToDial(event.getX(), event.getY());
                        float startDialX = ((Number) start.first).floatValue();
                        float startLeft = pieceRect.left;
                        float startDialY = ((Number) start.second).floatValue();
                        cancelRectAnimator(false);
                        centerRect(pieceRect, false);
                        if (pieceLifted && !gaugeIsActive) {
                            pieceLifted = false;
                            animateReading(0f, engine.zeroOffset - engine.correction());
                        }
                        updateReading();
                    }
                    // Stops a running spring-back so the finger takes over from the current
                    // travel; only a knob grab moves the knob drawing.
                    case TOP_KNOB, PROBE -> {
                        if (travelAnimator != null) {
                            travelAnimator.cancel();
                        }
                        knobDragging = touchTarget == TouchTarget.TOP_KNOB;
                    }
                    // Records where in the lens the finger grabbed it.
                    case MAGNIFIER -> {
                        magnifierGrabX = event.getX() - magnifierX;
                        magnifierGrabY = event.getY() - magnifierY;
                    }
                    default -> {
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE -> {
                // Two or more fingers pan by the change of their centroid since the last event,
                // ignoring the single-finger target.
                if (event.getPointerCount() > 1 && !magnifierEnabled) {
                    Pair center = centroidOf(event);
                    float centerX = ((Number) center.first).floatValue();
                    float centerY = ((Number) center.second).floatValue();
                    panX += centerX - downTouchX;
                    panY += centerY - downTouchY;
                    clampPan();
                    downTouchX = centerX;
                    downTouchY = centerY;
                    invalidate();
                    return true;
                }

                // Follows the active pointer, or the first pointer when it is no longer in the
                // event.
                int pointerIndex = event.findPointerIndex(activePointerId);
                int idx = pointerIndex >= 0 ? pointerIndex : 0;
                float x = event.getX(idx);
                float y = event.getY(idx);
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;

                switch (touchTarget) {
                    // Screen deltas are divided by the total scale to move the block in scene
                    // units.
                    case STAND_GAUGE -> {
                        float scale = baseScale * zoom;
                        gaugeRect.offset(dx / scale, dy / scale);
                    }
                    case STAND_PIECE -> {
                        float scale = baseScale * zoom;
                        pieceRect.offset(dx / scale, dy / scale);
                    }
                    case TOP_KNOB, PROBE -> {
                        float moveY = dy / (baseScale * zoom);
                        float originalOffset = dialOffset;
                        // Probe position relative to rest, -travel * 3.6 + dialOffset, moved by
                        // the finger and held to -36..0, then turned back into travel. With
                        // dialOffset -4.86 and a move of -7.2: clamp(-12.06) gives travel 7.2 px,
                        // 2 mm.
                        float nextTravel = originalOffset - MathClamp.clamp(-manualTravelMm * 3.6f + originalOffset + moveY, -36.0f, 0f);
                        setManualTravelMm(MathClamp.clamp(nextTravel / 3.6f, 0f, 10f));
                        if (touchTarget == TouchTarget.TOP_KNOB) {
                            knobDragging = true;
                            // The knob drawing follows the finger upward only, within 36 units.
                            knobOffset = MathClamp.clamp(knobOffset + moveY, -36.0f, 0f);
                        }
                        updateReading();
                    }
                    case COLUMN_WHEEL -> {
                        float moveY = dy / (baseScale * zoom);
                        // Dragging the wheel moves the arm directly by the scene-scaled delta,
                        // within -20..55.
                        float nextScroll = MathClamp.clamp(dialScrollMm + moveY, -20f, 55f);
                        boolean lifted = pieceLifted;
                        if (lifted) {
                            // A block under the stylus stops the arm from being lowered further.
                            float limit = 55f;
                            // With a block placed, the arm may come down only until the stylus is
                            // 36 px, the full 10 mm, below the block's top; a block top at 960.5
                            // gives 960.5 + 36 - 969.39 = 27.11.
                            float blockLimit = (gaugeIsActive ? gaugeRect.top : pieceRect.top) + 36.0F - 798.99F - 170.4F;
                            if (!(blockLimit > 55f)) {
                                limit = blockLimit;
                            }
                            if (nextScroll > limit) {
                                nextScroll = limit;
                            }
                        }
                        dialScrollMm = nextScroll;
                        if (lifted) {
                            // The block's push is recomputed from the new arm height.
                            dialOffset = MathClamp.clamp(pieceTravelPx(), -36.0f, 0f);
                        }
                        updateReading();
                    }
                    case VIEWPORT -> {
                        panX += dx;
                        panY += dy;
                        clampPan();
                    }
                    case MAGNIFIER -> {
                        // Keeps the lens point 8 px inside the left, right and top edges; at the
                        // bottom it may come within 0.6 radius of the edge.
                        float radius = magnifierRadiusPx + 8f;
                        magnifierX = MathClamp.clamp(x - magnifierGrabX, radius, getWidth() - magnifierRadiusPx - 8f);
                        magnifierY = MathClamp.clamp(y - magnifierGrabY, radius, getHeight() - (magnifierRadiusPx * 0.6f));
                    }
                    default -> {
                    }
                }

                // Stored after every move so each delta is measured from the previous event.
                lastTouchX = x;
                lastTouchY = y;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger drops the current target and records the centroid as the base
                // for two-finger panning.
                touchTarget = TouchTarget.NONE;
                Pair center = centroidOf(event);
                downTouchX = ((Number) center.first).floatValue();
                downTouchY = ((Number) center.second).floatValue();
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP -> {
                // If the first pointer lifted, tracking moves to the second, otherwise to the
                // first; the last position is reset to that pointer so the next move does not
                // jump.
                int pointerIndex = event.getActionIndex() == 0 ? 1 : 0;
                if (pointerIndex < event.getPointerCount()) {
                    activePointerId = event.getPointerId(pointerIndex);
                    lastTouchX = event.getX(pointerIndex);
                    lastTouchY = event.getY(pointerIndex);
                }
                return true;
            }
            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Release position in scene units, for the buttons' release test.
                Pair point = screenToDial(event.getX(), event.getY());

                switch (touchTarget) {
                    // A released block either stands under the stylus or glides back to its stand.
                    case STAND_GAUGE -> snapToPiece(gaugeRect, true);
                    case STAND_PIECE -> snapToPiece(pieceRect, false);
                    case TOP_KNOB, PROBE -> {
                        if (travelAnimator != null) {
                            travelAnimator.cancel();
                        }
                        float fromMm = manualTravelMm;
                        float fromOffset = knobOffset;
                        // Travel under 0.005 mm with a knob offset under 0.5 units settles at
                        // once.
                        if (Math.abs(fromMm) < 0.005f && Math.abs(fromOffset) < 0.5f) {
                            setManualTravelMm(0f);
                            knobOffset = 0f;
                            knobDragging = false;
                            updateReading();
                            invalidate();
                        } else {
                            // The knob springs back and takes the probe with it.
                            Token token = new Token(0);
                            // Otherwise travel animates from its current value down to 0 over 220
                            // ms.
                            ValueAnimator animator = ValueAnimator.ofFloat(fromMm, 0f);
                            animator.setDuration(220L);
                            animator.setInterpolator(new DecelerateInterpolator());
                            animator.addUpdateListener(new BevelSettleListener(this, fromOffset, 0));
                            animator.addListener(new FinishListener(1, token, this));
                            animator.start();
                            travelAnimator = animator;
                        }
                        if (onInteractionFinished != null) {
                            onInteractionFinished.invoke();
                        }
                    }
                    case POWER_BUTTON -> {
                        RectF button = new RectF(POWER_BUTTON_RECT);
                        button.offset(0f, dialScrollMm + 170.4F);
                        // A button fires only if the release (not a cancel) lands within 12 px of it
                        // as well as the press.
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && inflateCopy(button, 12f).contains(((Number) point.first).floatValue(), ((Number) point.second).floatValue())) {
                            // XOR with true flips the power state; the new value is stored and
                            // reported.
                            boolean poweredOn = engine.powerOn ^= true;
                            if (onPowerChanged != null) {
                                onPowerChanged.invoke(poweredOn);
                            }
                            updateReading();
                        }
                    }
                    case UNIT_BUTTON -> {
                        if (engine.powerOn) {
                            RectF button = new RectF(UNIT_BUTTON_RECT);
                            button.offset(0f, dialScrollMm + 170.4F);
                            if (event.getActionMasked() == MotionEvent.ACTION_UP && inflateCopy(button, 12f).contains(((Number) point.first).floatValue(), ((Number) point.second).floatValue())) {
                                // The unit toggles between millimetres and inches and the reading
                                // is recomputed in the new unit.
                                LengthUnit nextUnit = engine.unit == LengthUnit.MM ? LengthUnit.INCH : LengthUnit.MM;
                                engine.unit = nextUnit;
                                if (onUnitChanged != null) {
                                    onUnitChanged.invoke(nextUnit);
                                }
                                updateReading();
                            }
                        }
                    }
                    case ZERO_BUTTON -> {
                        if (engine.powerOn) {
                            RectF button = new RectF(ZERO_BUTTON_RECT);
                            button.offset(0f, dialScrollMm + 170.4F);
                            if (event.getActionMasked() == MotionEvent.ACTION_UP && inflateCopy(button, 12f).contains(((Number) point.first).floatValue(), ((Number) point.second).floatValue())) {
                                // The reading is refreshed first, then zeroOffset takes the
                                // corrected value, so the display reads zero until the probe
                                // moves.
                                updateReading();
                                float rawIndicator = ReadingEngine.round(engine.value);
                                engine.zeroOffset = ReadingEngine.round(engine.correction() + rawIndicator);
                                if (onZeroPressed != null) {
                                    onZeroPressed.invoke();
                                }
                                updateReading();
                            }
                        }
                    }
                    default -> {
                    }
                }

                touchTarget = TouchTarget.NONE;
                activePointerId = -1;
                // Calls View's performClick directly, skipping this class's override.
                super.performClick();
                invalidate();
                return true;
            }
            default -> {
                return true;
            }
        }
    }

    public final boolean hitTestMagnifier(float touchX, float touchY) {
        // The lens centre sits 36 dp above the magnifier point and accepts touches up to 1.25
        // radius away; the handle box spans 0.25..1.35 radius to the right and 0.6..2.35 radius
        // below that centre.
        float centerY = magnifierY - getResources().getDisplayMetrics().density * 36f;
        float distance = (float) Math.hypot(touchX - magnifierX, touchY - centerY);
        float radius = magnifierRadiusPx;
        boolean insideLens = distance <= 1.25f * radius;
        // The handle below and to the right of the lens also counts as the magnifier.
        RectF handle = new RectF(
            0.25f * radius + magnifierX,
            0.6f * radius + centerY,
            1.35f * radius + magnifierX,
            radius * 2.35f + centerY
        );
        return insideLens || handle.contains(touchX, touchY);
    }

    @Override
    public final boolean performClick() {
        // Always reports the click as handled.
        super.performClick();
        return true;
    }

    /** Picks new random block heights and puts everything back to its starting place. */
    public final void resetState() {
        // During returnStylus the serial was already bumped, so it is not bumped a second time.
        if (!returning) {
            animationSerial++;
        }
        RandomSource random = RandomHolder.random;
        // Rounds the gauge block to 0.01 mm: a draw of 41.2537 gives rint(4125.37) = 4125, that is
        // 41.25.
        gaugeBlockMm = (float) Math.rint((float) random.nextDouble(39.0, 44.0) / 0.01f) * 0.01f;
        float sign = random.nextBoolean() ? 1f : -1f;
        float gauge = gaugeBlockMm;
        // The piece differs from the gauge block by a whole number of hundredths from nextInt(1,
        // 101), with a random sign: 8 with a negative sign turns 41.25 into 41.17.
        pieceBlockMm = (float) Math.rint((random.nextInt(1, 101) / 100.0f * sign + gauge) / 0.01f) * 0.01f;
        // Rests the arm so the stylus sits 1.35 mm below the new gauge block's top.
        dialScrollMm = MathClamp.clamp(1109.0F - gaugeBlockMm * 3.6F + 4.86F - 798.99F - 170.4F, -20.0F, 55.0F);

        // Running probe and reading animations are stopped so they cannot overwrite the fresh
        // state.
        if (travelAnimator != null) {
            travelAnimator.cancel();
        }
        if (readingAnimator != null) {
            readingAnimator.cancel();
        }
        pieceLifted = false;
        gaugeIsActive = true;
        dialOffset = 0f;
        animTargetReading = null;
        setManualTravelMm(0f);
        engine.zeroOffset = 0f;
        // Blocks go back to their stands at their new heights.
        resetRects();
        updateReading();
        if (onPieceStateChanged != null) {
            onPieceStateChanged.invoke(Boolean.FALSE, Boolean.FALSE, gaugeBlockMm);
        }
        invalidate();
    }

    /** Whether a block of this height fits under the stylus within the 0.01–10 mm travel. */
    public final boolean isInRange(float blockMm) {
        // Block height minus the stylus tip's height above the table, which is how far the block
        // would push the probe; at 41.25 mm with the tip 39.9 mm up, the push is 1.35.
        float distanceFromStylus = blockMm - (1109.0F - (dialScrollMm + 969.39F)) / 3.6F;
        return 0.01F <= distanceFromStylus && distanceFromStylus <= 10.0F;
    }

    public final void setMagnifierEnabled(boolean enabled) {
        // A call that does not change the state does nothing.
        if (magnifierEnabled == enabled) {
            return;
        }
        // Enabling refits the view, resetting zoom and pan, then places the lens under the
        // display.
        if (enabled) {
            updateScale();
            centerMagnifier();
        }
        magnifierEnabled = enabled;
        invalidate();
    }

    public final void setOnInteractionFinished(Callback callback) {
        onInteractionFinished = callback;
    }

    public final void setOnPieceStateChanged(PieceStateCallback callback) {
        onPieceStateChanged = callback;
    }

    public final void setOnPowerChanged(ValueCallback callback) {
        onPowerChanged = callback;
    }

    public final void setOnReadingChanged(ValueCallback callback) {
        onReadingChanged = callback;
    }

    public final void setOnUnitChanged(ValueCallback callback) {
        onUnitChanged = callback;
    }

    public final void setOnZeroPressed(Callback callback) {
        onZeroPressed = callback;
    }

    public final void setUnit(LengthUnit unit) {
        // Unlike the unit button, this works with power off.
        engine.unit = unit;
        if (onUnitChanged != null) {
            onUnitChanged.invoke(unit);
        }
        updateReading();
        invalidate();
    }

    public final void setZeroErrorDivisions(int divisions) {
        // Held to -5..5 before the reading is recomputed.
        engine.zeroErrorDivisions = MathClamp.clamp(divisions, -5, 5);
        updateReading();
        invalidate();
    }

    /** Puts the magnifier just below the digital display. */
    public final void centerMagnifier() {
        // Maps the display's centre to the screen and puts the magnifier point 0.85 radius below
        // it, inside the view; Math.max keeps each range valid when the view is smaller than the
        // lens.
        float scale = baseScale * zoom;
        RectF lcd = new RectF(DIAL_RECT);
        lcd.offset(0f, dialScrollMm + 170.4F);
        float screenX = lcd.centerX() * scale + panX;
        float radius = magnifierRadiusPx;
        magnifierX = MathClamp.clamp(screenX, radius + 8f, Math.max(radius + 8f, getWidth() - radius - 8f));
        magnifierY = MathClamp.clamp(0.85f * radius + (lcd.centerY() * scale + panY), radius + 8f,
                Math.max(8f + radius, getHeight() - radius * 0.6f));
    }

    /**
     * Rebuilds the rect at 200 by height * 3.6 around its current centre.
     */
    public final void centerRect(RectF rect, boolean gauge) {
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        float halfHeight = (gauge ? gaugeBlockMm : pieceBlockMm) * 3.6f / 2f;
        rect.set(centerX - 100f, centerY - halfHeight, centerX + 100f, centerY + halfHeight);
    }

    /**
     * Probe push in mm from the placed block, e.g. 4.86 px gives 1.35; 0 when no block is placed.
     */
    public final float pieceOffsetMm() {
        if (!pieceLifted) {
            return 0f;
        }
        return -pieceTravelPx() / 3.6f;
    }

    /**
     * Scene px from the stylus's rest tip to the placed block's top, negative when the block
     * reaches above the tip; 0 when no block is placed.
     */
    public final float pieceTravelPx() {
        if (!pieceLifted) {
            return 0f;
        }
        return (gaugeIsActive ? gaugeRect : pieceRect).top - (dialScrollMm + 170.4F + 798.99F);
    }

    /**
     * Picks the raw value in order: an animating target, then a placed block's push plus manual
     * travel, then the rest value that displays as zero.
     */
    public final void updateReading() {
        float raw;
        if (animTargetReading != null) {
            raw = animTargetReading;
        } else if (isPieceLifted()) {
            float stylusDepthMm = MathClamp.clamp(pieceOffsetMm(), 0f, 10f);
            // Push 1.35 mm plus 2 mm of travel gives 3.35, held to 10 and rounded to 0.01.
            float depth = MathClamp.clamp(stylusDepthMm + manualTravelMm, 0f, 10f);
            raw = (float) Math.rint(depth / 0.01f) * 0.01f;
        } else {
            raw = engine.zeroOffset - engine.correction();
        }

        raw = MathClamp.clamp(raw, 0f, 10f);
        float value = MathClamp.clamp(raw, 0f, 10f);
        // Stored in mm without correction or zeroing; drawDial and the zero button apply those.
        engine.value = value;
        if (onReadingChanged != null) {
            float displayed;
            float rounded = ReadingEngine.round(value);
            // Listeners get the displayed value, corrected and zeroed, in the current unit: mm, or
            // mm / 25.4 for inches.
            if (engine.unit == LengthUnit.MM) {
                displayed = ReadingEngine.round(ReadingEngine.round(engine.correction() + rounded) - engine.zeroOffset);
            } else {
                displayed = ReadingEngine.round(ReadingEngine.round(engine.correction() + rounded) - engine.zeroOffset) / 25.4f;
            }
            onReadingChanged.invoke(displayed);
        }
    }

    public final void resetRects() {
        // Running glides are cancelled first so they cannot pull the blocks off their stands
        // afterwards.
        cancelRectAnimator(true);
        cancelRectAnimator(false);
        RectF freshGauge = makeRectFor(true);
        gaugeRect.set(freshGauge);
        RectF freshPiece = makeRectFor(false);
        pieceRect.set(freshPiece);
    }

    public final void updateScale() {
        // Fits the scene into 92% of the view at zoom 1, centred and 28 dp lower, after cancelling
        // any viewport animation; 1080 by 1920 gives min(1.421, 1.6) * 0.92 ≈ 1.307. Does nothing
        // before layout.
        if (getWidth() > 0 && getHeight() > 0) {
            if (zoomAnimator != null) {
                zoomAnimator.cancel();
            }
            baseScale = Math.min(getWidth() / 760f, getHeight() / 1200f) * 0.92f;
            zoom = 1f;
            float viewWidth = getWidth();
            panX = Interpolation.centerOffset(baseScale, 760f, viewWidth, 2f);
            float viewHeight = getHeight();
            float offsetY = Interpolation.centerOffset(baseScale, 1200f, viewHeight, 2f);
            panY = getResources().getDisplayMetrics().density * 28f + offsetY;
            invalidate();
        }
    }
}
