/*
 * Simulates three measuring instruments on one Canvas (an external dial comparator, a dial
 * indicator on a stand with gauge and piece blocks, and a bevel protractor) and lets the user move
 * their parts by touch. onDraw picks a scale and origin from getDialSize, zoom and pan, then draws
 * the current type through drawExternal, drawIndicator or drawBevel. onTouchEvent maps screen
 * points back through the drawScale and drawOrigin of the last frame, chooses a TouchTarget on
 * DOWN, changes rects, angles and arm offsets on MOVE, and on UP or CANCEL settles parts through
 * settleBar, settleIndicatorPiece or short ValueAnimators. The rect and angle fields, together
 * with the ExternalScale, IndicatorState and BevelState objects, are shared by drawing, touch
 * handling and the animator listeners. Each animator sits in its own field and is cancelled before
 * that field is reused. notifyReadingChanged pairs every state change with a redraw and the
 * reading callback.
 */
package com.bratelix.tavifom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.ReadingAnimationListener;
import unnamed.GestureSnapHelper;
import unnamed.TouchTarget;
import unnamed.BevelState;
import unnamed.AnimationEndListener;
import unnamed.RandomHolder;
import unnamed.Interpolation;
import unnamed.SweepEndListener;
import unnamed.UnreachableStateException;
import unnamed.ResourceHolder;
import unnamed.SweepFinishListener;
import unnamed.Regex;
import unnamed.GestureListener;
import unnamed.ScaleListener;
import unnamed.Callback;
import unnamed.FinishListener;
import unnamed.ConfigProvider;
import unnamed.ViewportUpdateListener;
import unnamed.DragUpdateListener;
import unnamed.StringFormat;
import unnamed.MeasurementMode;
import unnamed.MathClamp;
import unnamed.Token;
import unnamed.RandomSource;
import unnamed.ExternalScale;
import unnamed.ValueUpdateListener;
import unnamed.Assertions;
import unnamed.Pair;
import unnamed.Logger;
import unnamed.LegacyInstrumentType;
import unnamed.IndicatorState;
import unnamed.TolerancePulseListener;
import unnamed.DefaultArgsMarker;
import unnamed.BevelSettleListener;
import unnamed.MoveUpdateListener;

public final class LegacyInstrumentView extends View {
    /**
     * Rest placement in drawing units of the first tolerance marker bitmap on the external dial.
     * drawPointerBitmap rotates it about the dial centre (853, 284.5), and touch handling finds
     * its current position with pointOnCircle using the same centre.
     */
    public static final RectF EXTERNAL_TOLERANCE_MIN_RECT = new RectF(966.969f, 403.969f, 1006.969f, 448.969f);

    /**
     * Rest placement of the second external tolerance marker, which is handled the same way as the
     * first around the same dial centre.
     */
    public static final RectF EXTERNAL_TOLERANCE_MAX_RECT = new RectF(984.969f, 380.969f, 1032.969f, 417.969f);

    /**
     * Rest placements of the two stand tolerance markers. These rects are relative to the stand,
     * and offsetForPerspective shifts them with the arm before they are drawn or hit-tested.
     */
    public static final RectF STAND_TOLERANCE_MIN_RECT = new RectF(340.974f, 411.972f, 380.974f, 456.972f);

    public static final RectF STAND_TOLERANCE_MAX_RECT = new RectF(353.977f, 397.997f, 401.977f, 434.997f);

    /**
     * Position of the previous touch event in drawing units. Each MOVE measures dx and dy from it
     * and then overwrites it, so the part drags are incremental, one event at a time, rather than
     * measured from the first DOWN.
     */
    public float dragStartViewX;

    public float dragStartViewY;

    /**
     * Previous touch position in view pixels. Viewport panning uses it because panX and panY are
     * in screen pixels, so a pan step does not depend on drawScale.
     */
    public float dragStartScreenX;

    public float dragStartScreenY;

    /**
     * Angle between the finger and the rotating part when it was grabbed. Subtracting it on MOVE
     * turns the external dial or the stand bezel relative to the grab point, so the part does not
     * jump under the finger.
     */
    public float needleGrabOffset;

    /**
     * Drawing-unit y where the arm drag began. The arm position is the total drag from this point
     * divided by 18, so it is not incremental like the other drags.
     */
    public float pieceDragStartY;

    /**
     * Grab offset for the bevel rotation strip. It is measured with raw view coordinates around
     * the view's top-left corner, not in drawing units.
     */
    public float columnGrabOffset;

    /**
     * Screen translation chosen by the last onDraw. onTouchEvent subtracts it and divides by
     * drawScale, so touch mapping always uses the transform of the most recent frame.
     */
    public float drawOriginX;

    public float drawOriginY;

    /**
     * Extra screen-pixel offset added to the centred origin for dial instruments. Finger drags,
     * two-finger moves and the zoom and offset-reset animators change it, and clampPan limits it.
     */
    public float panX;

    public float panY;

    public ValueAnimator zoomAnimator;

    /**
     * While set, single-pointer touches on dial instruments are consumed before hit testing.
     * Multi-pointer panning still works.
     */
    public boolean interactionBlocked;

    /**
     * While true, dial-instrument events are consumed until an UP or CANCEL clears it.
     */
    public boolean pinchPending;

    /**
     * Pointer centroid from the previous multi-touch event. A two-finger move pans by how far the
     * centroid has moved since then.
     */
    public float lastTouchX;

    public float lastTouchY;

    /**
     * Rotation of the external dial body in degrees. getReading subtracts it from the main needle
     * angle, so turning the dial rezeroes the reading.
     */
    public float needleAngle;

    public boolean showHelp;

    public Callback onReadingChanged;

    /**
     * Vertical offset of the stand arm in drawing units, clamped to [-20, 55]. The arm, knobs,
     * dial and probe are drawn relative to armOffset + 170.4, and the probe tip sits at armOffset
     * + 969.39.
     */
    public float armOffset;

    public Callback onInteractionFinished;

    /**
     * While true, the top knob is drawn shifted by settleOffset. settleOffset stays within [-36,
     * 0] while the knob is dragged.
     */
    public boolean settleActive;

    public float settleOffset;

    /**
     * When above zero, drawIndicator strokes a green ring around the column wheel with alpha
     * pulseAlpha * 210. For example, 0.5 gives alpha 105. cancelRunningAnimations sets it back to
     * 0.
     */
    public float pulseAlpha;

    /**
     * Each animator field holds one slot. Starting a new animation in a slot cancels the previous
     * one, so two animators never drive the same value at once.
     */
    public ValueAnimator indicatorSnapAnimator;

    public ValueAnimator minRectAnimator;

    public ValueAnimator maxRectAnimator;

    public ValueAnimator dragSettleAnimator;

    public ValueAnimator moveMinAnimator;

    public ValueAnimator moveMaxAnimator;

    public ValueAnimator revealAnimator;

    /**
     * When non-null, getReading reports this value rounded to hundredths instead of computing it
     * from the arm and dial. startRevealAnimation sets it to 0 in relative mode, and
     * cancelRunningAnimations clears it.
     */
    public Float readingOverride;

    public ValueAnimator sweepAnimator;

    public ValueAnimator offsetResetAnimator;

    /**
     * While pointerTracking is true, onTouchEvent consumes every event without acting on it.
     * isPointerActive compares a pointer id against this field.
     */
    public int pointerId;

    public boolean pointerTracking;

    /**
     * Set when the view switches to the bevel protractor. onDraw animates the drag hint for the
     * first 10 s after this time.
     */
    public long startUptimeMillis;

    /**
     * When non-null, both indicator needles and getDeviation use this value instead of the
     * IndicatorState reading. startSweepAnimation pins it to 0.
     */
    public Float needleOverride;

    /**
     * Both colours come from the context palette once, at construction.
     */
    public final int backgroundColor;

    public final int textColor;

    /**
     * The ordinal of this type selects the size in getDialSize, the drawing in onDraw and the
     * hit-test branch in onTouchEvent, so those branches rely on the enum's declaration order.
     */
    public LegacyInstrumentType type;

    public final ExternalScale external;

    public final IndicatorState indicator;

    public final BevelState bevel;

    /**
     * Shared fill and stroke paint. Drawing helpers change its style, colour and shader in place,
     * so each helper sets what it needs before drawing and sets the shader back to null after a
     * gradient.
     */
    public final Paint fillPaint;

    public final Paint bitmapPaint;

    /**
     * Shared text paint. Its size, colour and alignment are overwritten at each use, and drawBar
     * and drawLabel put alignment and fake bold back afterwards.
     */
    public final Paint textPaint;

    /**
     * Instrument bitmaps are decoded at construction without density scaling and drawn into fixed
     * drawing-unit rects, so their pixel size only affects sharpness.
     */
    public final Bitmap extArmBitmap;

    public final Bitmap extBaseArmBitmap;

    public final Bitmap extBodyBitmap;

    public final Bitmap extDialBodyBitmap;

    public final Bitmap extDialScaleBitmap;

    public final Bitmap extMainNeedleBitmap;

    public final Bitmap extSmallNeedleBitmap;

    public final Bitmap indicatorTableBitmap;

    public final Bitmap indicatorColumnBitmap;

    public final Bitmap indicatorArmBitmap;

    public final Bitmap indicatorSleeveBitmap;

    public final Bitmap indicatorDialScaleBitmap;

    public final Bitmap indicatorSmallScaleBitmap;

    public final Bitmap indicatorMainNeedleBitmap;

    public final Bitmap indicatorSmallNeedleBitmap;

    public final Bitmap indicatorTopKnobBitmap;

    public final Bitmap indicatorSideKnobBitmap;

    public final Bitmap indicatorProbeBitmap;

    public final Bitmap toleranceIndicator1Bitmap;

    public final Bitmap toleranceIndicator2Bitmap;

    /**
     * bv4 is rotated with the bevel rotation, bv5 is drawn fixed, and bv7 is rotated by the
     * bratelix offset, all on the same 800-unit square.
     */
    public final Drawable bevelBv4Drawable;

    public final Drawable bevelBv5Drawable;

    public final Drawable bevelBv7Drawable;

    /**
     * Corner icons. onDraw shows un2 when the bevel rotation is below -45 and un1 otherwise.
     */
    public final Bitmap bevelUn1Bitmap;

    public final Bitmap bevelUn2Bitmap;

    /**
     * Pixels per drawing unit, recomputed by every onDraw. For dial instruments it is the fit
     * scale times zoom.
     */
    public float drawScale;

    /**
     * Multiplies the fit scale for dial instruments. animateZoomTo clamps targets to [1, 3], and
     * setInstrument resets it to 1.
     */
    public float zoom;

    /**
     * Piece bar for direct mode. External bars are 5.3 drawing units tall per millimetre, so a 6.5
     * mm piece is 34.45 units high.
     */
    public final RectF primaryRect;

    /**
     * In relative mode the gauge bar starts at x 20 and the piece bar at x 245, both with their
     * top at 18.
     */
    public final RectF externalGaugeRect;

    public final RectF relativePieceRect;

    /**
     * Indicator blocks are 200 units wide and 3.6 units tall per millimetre. Their home positions
     * come from getGaugeRect.
     */
    public final RectF indicatorGaugeRect;

    public final RectF indicatorPieceRect;

    /**
     * Angles of the two external tolerance markers in degrees, in the angleOf convention. Dragging
     * a marker sets its angle directly from the finger.
     */
    public float externalMinAngle;

    public float externalMaxAngle;

    /**
     * Part chosen on DOWN. MOVE and release dispatch on its ordinal, and release sets it back to
     * NONE.
     */
    public TouchTarget touchTarget;

    /**
     * Its onSnap is called whenever a bar or block seats.
     */
    public final GestureSnapHelper snapHelper;

    public final ScaleGestureDetector scaleDetector;

    public final GestureDetector gestureDetector;

    public LegacyInstrumentView(Context context) {
        // Mask 2 makes the four-argument constructor drop the attribute set and pass null.
        this(context, null, 2, null);
    }

    public LegacyInstrumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field defaults are built first. The reset calls at the end run after all bitmaps, rects
        // and detectors exist. resetState is not called here, so the rect fields keep these
        // literal positions until setInstrument or resetInstrument runs.
        this.backgroundColor = ConfigProvider.of(context).palette.background;
        this.textColor = ConfigProvider.of(context).palette.text;
        this.type = LegacyInstrumentType.EXTERNAL_DIAL_COMPARATOR;
        ExternalScale externalScale = new ExternalScale();
        externalScale.mode = MeasurementMode.DIRECT;
        externalScale.pieceSize = 6.5f;
        externalScale.gaugeSize = 6.0f;
        externalScale.deviation = 0.05f;
        this.external = externalScale;
        IndicatorState indicatorState = new IndicatorState();
        indicatorState.gaugeSize = 41.25f;
        indicatorState.pieceSize = 41.33f;
        indicatorState.gaugeSeated = true;
        indicatorState.toleranceMinAngle = 134.04f;
        indicatorState.toleranceMaxAngle = 126.39f;
        indicatorState.wheelRatio = 1.0f;
        indicatorState.reference = 1.35f;
        this.indicator = indicatorState;
        this.bevel = new BevelState();
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24.0f);
        this.textPaint = paint;
        this.extArmBitmap = decodeBitmap(R.drawable.native_ext_arm);
        this.extBaseArmBitmap = decodeBitmap(R.drawable.native_ext_base_arm);
        this.extBodyBitmap = decodeBitmap(R.drawable.native_ext_body);
        this.extDialBodyBitmap = decodeBitmap(R.drawable.native_ext_dial_body);
        this.extDialScaleBitmap = decodeBitmap(R.drawable.native_ext_dial_scale);
        this.extMainNeedleBitmap = decodeBitmap(R.drawable.native_ext_main_needle);
        this.extSmallNeedleBitmap = decodeBitmap(R.drawable.native_ext_small_needle);
        this.indicatorTableBitmap = decodeBitmap(R.drawable.native_indicator_table);
        this.indicatorColumnBitmap = decodeBitmap(R.drawable.native_indicator_column);
        this.indicatorArmBitmap = decodeBitmap(R.drawable.native_indicator_arm);
        this.indicatorSleeveBitmap = decodeBitmap(R.drawable.native_indicator_sleeve);
        this.indicatorDialScaleBitmap = decodeBitmap(R.drawable.native_indicator_dial_scale);
        this.indicatorSmallScaleBitmap = decodeBitmap(R.drawable.native_indicator_small_scale);
        this.indicatorMainNeedleBitmap = decodeBitmap(R.drawable.native_indicator_main_needle);
        this.indicatorSmallNeedleBitmap = decodeBitmap(R.drawable.native_indicator_small_needle);
        this.indicatorTopKnobBitmap = decodeBitmap(R.drawable.native_indicator_top_knob);
        this.indicatorSideKnobBitmap = decodeBitmap(R.drawable.native_indicator_side_knob);
        this.indicatorProbeBitmap = decodeBitmap(R.drawable.native_indicator_probe);
        this.toleranceIndicator1Bitmap = decodeBitmap(R.drawable.native_tolerance_indicator_1);
        this.toleranceIndicator2Bitmap = decodeBitmap(R.drawable.native_tolerance_indicator_2);
        this.bevelBv4Drawable = getDrawable(R.drawable.native_bevel_bv4_vector);
        this.bevelBv5Drawable = getDrawable(R.drawable.native_bevel_bv5_vector);
        this.bevelBv7Drawable = getDrawable(R.drawable.native_bevel_bv7_vector);
        this.bevelUn1Bitmap = decodeBitmap(R.drawable.native_bevel_un1);
        this.bevelUn2Bitmap = decodeBitmap(R.drawable.native_bevel_un2);
        this.drawScale = 1.0f;
        this.zoom = 1.0f;
        this.primaryRect = new RectF(20.0f, 18.0f, 195.0f, 55.0f);
        this.externalGaugeRect = new RectF(20.0f, 18.0f, 220.0f, 73.0f);
        this.relativePieceRect = new RectF(245.0f, 18.0f, 445.0f, 73.0f);
        this.indicatorGaugeRect = new RectF(12.0f, 12.0f, 212.0f, 160.0f);
        this.indicatorPieceRect = new RectF(548.0f, 12.0f, 748.0f, 162.0f);
        this.externalMinAngle = 136.66f;
        this.externalMaxAngle = 126.39f;
        this.touchTarget = TouchTarget.NONE;
        this.snapHelper = new GestureSnapHelper(this);
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, 4));
        this.gestureDetector = new GestureDetector(context, new GestureListener(this, 4));
        setFocusable(true);
        setClickable(true);
        // Resets the external and indicator state and sets the bevel to 45, 0, false. The resets
        // run on objects whose sizes were set just above.
        ExternalScale.reset(this.external);
        IndicatorState.reset(this.indicator);
        this.bevel.setAngle(45, 0, false);
    }

    public LegacyInstrumentView(Context context, AttributeSet attrs, int mask, DefaultArgsMarker marker) {
        // Bit 2 of mask means the attribute set is dropped and null is passed on.
        this(context, (mask & 2) != 0 ? null : attrs);
    }

    /**
     * Moves from one angle toward another the short way round. normalizeAngle(to - from) limits
     * the step to (-180, 180]. For example, from 170 to -170 at t 0.5 gives normalizeAngle(-340) =
     * 20, then 20 * 0.5 + 170 = 180.
     */
    public static float lerpAngle(float from, float to, float t) {
        return normalizeAngle(normalizeAngle(to - from) * t + from);
    }

    /**
     * Wraps any angle into (-180, 180]. Java's % keeps the dividend's sign, so negative input
     * needs the second check. For example, 540 gives 180, 370 gives 10, and -190 gives -190 + 360
     * = 170.
     */
    public static float normalizeAngle(float angle) {
        float wrapped = angle % 360.0f;
        if (wrapped > 180.0f) {
            wrapped -= 360.0f;
        }
        return wrapped <= -180.0f ? wrapped + 360.0f : wrapped;
    }

    /**
     * Mean position of all pointers in the event, including one that is being lifted on
     * POINTER_UP. Zero pointers would divide by zero, but MotionEvent always reports at least one.
     */
    public static Pair centroid(MotionEvent motionEvent) {
        int pointerCount = motionEvent.getPointerCount();
        float sumX = 0.0f;
        float sumY = 0.0f;
        for (int i = 0; i < pointerCount; i++) {
            sumX += motionEvent.getX(i);
            sumY += motionEvent.getY(i);
        }
        return new Pair(Float.valueOf(sumX / motionEvent.getPointerCount()), Float.valueOf(sumY / motionEvent.getPointerCount()));
    }

    /**
     * The four edges of from are read into locals before rect.set, so rect may be the same object
     * as from. Each edge is interpolated on its own.
     */
    public static void lerpRect(RectF rect, RectF from, RectF to, float t) {
        float left = from.left;
        float top = from.top;
        float right = from.right;
        float bottom = from.bottom;
        rect.set(Interpolation.lerp(to.left, left, t, left), Interpolation.lerp(to.top, top, t, top), Interpolation.lerp(to.right, right, t, right), Interpolation.lerp(to.bottom, bottom, t, bottom));
    }

    /**
     * Cubic ease 3t^2 - 2t^3 after clamping to [0, 1]. For example, 0.5 gives (3 - 1) * 0.25 =
     * 0.5, and 0.25 gives 2.5 * 0.0625 = 0.15625.
     */
    public static float smoothStep(float value) {
        float t = MathClamp.clamp(value, 0.0f, 1.0f);
        return (3.0f - t * 2.0f) * (t * t);
    }

    /**
     * Angle in degrees of point (px, py) as seen from centre (centerX, centerY). 0 is straight up and the
     * angle grows clockwise, because screen y grows downward. A point directly right of the centre
     * gives 90; one directly below gives 180.
     */
    public static float angleOf(float px, float py, float centerX, float centerY) {
        return (float) Math.toDegrees(Math.atan2(px - centerX, centerY - py));
    }

    /**
     * Inverse of angleOf. The radius is the distance from the rect's centre to the pivot (pivotX, pivotY).
     * The returned point lies on that circle at markerAngle, in the same convention (0 up,
     * clockwise). Touch handling uses it to find where a rotated marker currently sits.
     */
    public static Pair pointOnCircle(RectF rect, float pivotX, float pivotY, float markerAngle) {
        float radius = distance(rect.centerX(), rect.centerY(), pivotX, pivotY);
        double radians = Math.toRadians(markerAngle);
        return new Pair(Float.valueOf(((float) Math.sin(radians)) * radius + pivotX), Float.valueOf(pivotY - ((float) Math.cos(radians)) * radius));
    }

    // True when the point lies inside the bitmap's placed bounds on a sufficiently opaque pixel.
    public static boolean hitTestBitmap(Bitmap bitmap, float px, float py, float left, float top, float width, float height) {
        // The placement is left, top, width, height, in drawing units. The point is
        // scaled into bitmap pixels and clamped, so the right and bottom edges still map to the
        // last pixel. The alpha threshold of 24 out of 255 ignores near-transparent fringes.
        return left <= px && px <= left + width && top <= py && py <= top + height
                && Color.alpha(bitmap.getPixel(MathClamp.clamp((int) ((px - left) / width * bitmap.getWidth()), 0, bitmap.getWidth() - 1),
                MathClamp.clamp((int) ((py - top) / height * bitmap.getHeight()), 0, bitmap.getHeight() - 1))) >= 24;
    }

    /**
     * Stays at 0 until progress 0.72, then eases to 1 over the last 0.28. For example, progress
     * 0.86 maps to 0.14 / 0.28 = 0.5, which smoothStep leaves at 0.5.
     */
    public static float lateSmoothStep(float progress) {
        return smoothStep(MathClamp.clamp((progress - 0.72f) / 0.28f, 0.0f, 1.0f));
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    /**
     * Distance from point (px, py) to the segment (x1, y1)-(x2, y2). The projection parameter is
     * clamped to [0, 1], so points beyond an end measure to that end. A segment with squared
     * length of at most 1e-4 is treated as a point, which avoids dividing by nearly zero.
     */
    public static float distanceToSegment(float px, float py, float x1, float y1, float x2, float y2) {
        // The dot product of the point offset with the segment, divided by the squared length,
        // gives t, the projection parameter along the segment.
        float dx = x2 - x1;
        float dy = y2 - y1;
        float lengthSquared = dy * dy + dx * dx;
        if (lengthSquared <= 1.0E-4f) {
            return distance(px, py, x1, y1);
        }
        float t = MathClamp.clamp(((py - y1) * dy + (px - x1) * dx) / lengthSquared, 0.0f, 1.0f);
        return distance(px, py, dx * t + x1, dy * t + y1);
    }

    /**
     * Left offset that centres the dial horizontally at the given scale. It is negative when the scaled
     * dial is wider than the view. Example: a view 1000 wide and the 1120-unit dial at scale 0.5
     * give (1000 - 560) / 2 = 220.
     */
    public final float centeredX(float scale) {
        return (getWidth() - ((Number) getDialSize().first).floatValue() * scale) / 2.0f;
    }

    /**
     * Same centring for height. For example, the 520-unit external dial at scale 0.5 in a view 600
     * tall gives (600 - 260) / 2 = 170.
     */
    public final float centeredY(float scale) {
        return (getHeight() - ((Number) getDialSize().second).floatValue() * scale) / 2.0f;
    }

    public final boolean isDialInstrument() {
        // True for every type except the bevel protractor. Only dial instruments zoom, pan or take
        // pinch and multi-touch gestures.
        return this.type != LegacyInstrumentType.BEVEL_PROTRACTOR;
    }

    /**
     * These ordinal branches must match LegacyInstrumentType's declaration order, just like getDialSize
     * and onDraw. The bevel receives a random setting. When the first value is 90, the second is
     * forced to 0 and the flag to false; otherwise the second value is always a multiple of 5.
     */
    public final void resetInstrument() {
        // Animations are cancelled first, so no listener writes old endpoints into the state that
        // is about to be reset.
        cancelRunningAnimations();
        int ordinal = this.type.ordinal();
        if (ordinal == 0) {
            ExternalScale.reset(this.external);
        } else if (ordinal == 1) {
            IndicatorState.reset(this.indicator);
        } else {
            if (ordinal != 2) {
                Assertions.unreachable();
                return;
            }
            BevelState bevelState = this.bevel;
            RandomSource randomSource = RandomHolder.random;
            int degrees = randomSource.nextInt(0, 91);
            bevelState.setAngle(degrees, degrees == 90 ? 0 : randomSource.nextInt(0, 12) * 5, degrees < 90 && randomSource.nextBoolean());
        }
        // resetState lays the rects out again from the sizes just reset, and notifyReadingChanged
        // redraws and reports the new reading.
        resetState();
        notifyReadingChanged();
    }

    public final void notifyReadingChanged() {
        invalidate();
        Callback callback = this.onReadingChanged;
        if (callback != null) {
            callback.invoke();
        }
    }

    /**
     * Rounds to hundredths of a millimetre. With the override, 0.123 becomes rint(12.3) / 100 =
     * 0.12. When the external bar is not seated, external.deviation is returned unrounded.
     */
    public final float getReading() {
        Float override = this.readingOverride;
        double rint;
        if (override != null) {
            rint = Math.rint(override.floatValue() * 100.0f);
        } else {
            ExternalScale external = this.external;
            if (!external.seated) {
                return external.deviation;
            }
            // One hundredth of a millimetre per 3.6 degrees of needle travel.
            rint = Math.rint(normalizeAngle(external.displacement() * 360.0f - this.needleAngle) / 3.6f);
        }
        return (float) rint / 100.0f;
    }

    public final void resetState() {
        // The rect and settle animators are cancelled before the rects are repositioned, otherwise
        // their listeners would keep moving the rects afterwards.
        ValueAnimator snapAnimator = this.indicatorSnapAnimator;
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        ValueAnimator minBlockAnimator = this.minRectAnimator;
        if (minBlockAnimator != null) {
            minBlockAnimator.cancel();
        }
        ValueAnimator maxBlockAnimator = this.maxRectAnimator;
        if (maxBlockAnimator != null) {
            maxBlockAnimator.cancel();
        }
        ValueAnimator settleAnimator = this.dragSettleAnimator;
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        ValueAnimator minMoveAnimator = this.moveMinAnimator;
        if (minMoveAnimator != null) {
            minMoveAnimator.cancel();
        }
        ValueAnimator maxMoveAnimator = this.moveMaxAnimator;
        if (maxMoveAnimator != null) {
            maxMoveAnimator.cancel();
        }
        this.settleActive = false;
        this.settleOffset = 0.0f;
        ExternalScale external = this.external;
        external.update();
        // getBoundsRect keeps primaryRect's current size while moving it home to (20, 18).
        // drawExternal later corrects its height if it differs from pieceSize * 5.3.
        this.primaryRect.set(getBoundsRect(false, true));
        float gaugeHeight = external.gaugeSize * 5.3f;
        float pieceHeight = external.pieceSize * 5.3f;
        this.externalGaugeRect.set(20.0f, 18.0f, 220.0f, gaugeHeight + 18.0f);
        this.relativePieceRect.set(245.0f, 18.0f, 445.0f, pieceHeight + 18.0f);
        this.indicatorGaugeRect.set(getGaugeRect(true));
        this.indicatorPieceRect.set(getGaugeRect(false));
        IndicatorState indicatorState = this.indicator;
        // Places the arm so that the probe tip (armOffset + 969.39) lies 4.86 units, which is 1.35
        // mm, below the top of the gauge block standing on the table at 1109. This works out to
        // 144.47 - 3.6 * gaugeSize. The default 41.25 mm gauge gives -4.03.
        this.armOffset = MathClamp.clamp(1109.0f - indicatorState.gaugeSize * 3.6f + 4.86f - 798.99f - 170.4f, -20.0f, 55.0f);
        // The blocks go back to their home rects unseated, with no probe travel or lift and the
        // reference at 1.35.
        indicatorState.seated = false;
        indicatorState.setTravel(0.0f);
        indicatorState.setLift(0.0f);
        indicatorState.setReference(1.35f);
        this.needleOverride = null;
    }

    /**
     * Returns drawing width and height by type ordinal: 1120 x 520 for ordinal 0, 760 x 1200 for
     * ordinal 1 and 800 x 800 for ordinal 2. getScale, centeredX and centeredY depend on these
     * sizes.
     */
    public final Pair getDialSize() {
        Float size = Float.valueOf(800.0f);
        int ordinal = this.type.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    return new Pair(size, size);
                }
                Assertions.unreachable();
                return null;
            }
            return new Pair(Float.valueOf(760.0f), Float.valueOf(1200.0f));
        }
        return new Pair(Float.valueOf(1120.0f), Float.valueOf(520.0f));
    }

    public final void settleBar(RectF bar, boolean isGauge) {
        // Snap zone: the bar bottom within 75 units of the anvil line at 287, and the bar's left
        // edge left of 330. For example, bottom 250 with left 120 snaps, as long as external.fits
        // accepts the size.
        boolean inSnapZone = Math.abs(bar.bottom - 287.0f) < 75.0f && bar.left < 330.0f;
        ExternalScale external = this.external;
        boolean sizeFits = external.fits(isGauge ? external.gaugeSize : external.pieceSize);
        if (inSnapZone && sizeFits) {
            // A seated bar sits with its left edge at 100 and its bottom on 287, whatever its
            // height.
            bar.offsetTo(100.0f, 287.0f - bar.height());
            external.seated = true;
            external.gaugeSeated = isGauge;
            external.update();
            this.snapHelper.onSnap();
            // In relative mode the other bar is sent home, so only one bar rests on the anvil at a
            // time.
            if (external.mode == MeasurementMode.RELATIVE) {
                animateRectMove(isGauge ? this.relativePieceRect : this.externalGaugeRect, !isGauge, false);
            }
            return;
        }
        external.seated = false;
        external.gaugeSeated = false;
        external.update();
        // A bar that does not snap animates home. The direct-mode flag makes getBoundsRect pick
        // the primary bar's home.
        animateRectMove(bar, isGauge, external.mode == MeasurementMode.DIRECT);
    }

    public final void settleIndicatorPiece(RectF block, boolean isGauge) {
        // Seating needs the block bottom within 160 units of the table top at 1109 and the block
        // centre between x 70 and 430. The block is then placed at x 150 on the table.
        float tableGap = Math.abs(block.bottom - 1109.0f);
        IndicatorState indicatorState = this.indicator;
        if (tableGap < 160.0f) {
            float centerX = block.centerX();
            if (70.0f <= centerX && centerX <= 430.0f) {
                block.offsetTo(150.0f, 1109.0f - block.height());
                indicatorState.seated = true;
                indicatorState.gaugeSeated = isGauge;
                indicatorState.setLift(0.0f);
                // The delta is how far, in millimetres, the block top rises above the probe tip.
                // In the default layout the 41.25 mm gauge gives (965.36 - 960.5) / 3.6 = 1.35.
                float toleranceDelta = getToleranceDelta();
                // A block more than 10 mm above the tip is refused, unseated and sent home. A
                // negative delta means a gap under the probe, and travel stays 0.
                if (toleranceDelta > 10.0f) {
                    indicatorState.seated = false;
                    indicatorState.setTravel(0.0f);
                    animateRect(block, isGauge);
                    return;
                }
                indicatorState.setTravel(!(toleranceDelta < 0.0f) ? toleranceDelta : 0.0f);
                this.snapHelper.onSnap();
                // Once one block is seated, the other block is animated back to its home rect.
                if (isGauge) {
                    animateRect(this.indicatorPieceRect, false);
                    return;
                }
                animateRect(this.indicatorGaugeRect, true);
                return;
            }
        }
        indicatorState.seated = false;
        animateRect(block, isGauge);
    }

    public final Pair getNeedleCenter() {
        // Indicator dial centre. x is fixed, and y follows the arm at armOffset + 456.15.
        return new Pair(Float.valueOf(228.86f), Float.valueOf(getDialShift() + 306.15f));
    }

    public final RectF getGaugeRect(boolean isGauge) {
        // Home rect of an indicator block: 200 wide with its top at 12, the gauge at x 12 and the
        // piece at x 548, and 3.6 units tall per millimetre of size.
        float left = isGauge ? 12.0f : 548.0f;
        IndicatorState indicatorState = this.indicator;
        float size = isGauge ? indicatorState.gaugeSize : indicatorState.pieceSize;
        return new RectF(left, 12.0f, 200.0f + left, size * 3.6f + 12.0f);
    }

    public final boolean isWithinTolerance(float blockSize) {
        // The lift is how far, in millimetres, a block of this size on the table would reach above
        // the current probe tip. The range [0.01, 10] is the same one drawIndicator uses for a
        // seated block.
        float lift = blockSize - (1109.0f - (this.armOffset + 969.39f)) / 3.6f;
        return 0.01f <= lift && lift <= 10.0f;
    }

    public final float getGaugeOffset() {
        // Seated block top minus the probe tip in drawing units. It is negative when the block
        // reaches above the tip and 0 when nothing is seated.
        IndicatorState indicatorState = this.indicator;
        if (!indicatorState.seated) {
            return 0.0f;
        }
        return (indicatorState.gaugeSeated ? this.indicatorGaugeRect : this.indicatorPieceRect).top - (this.armOffset + 170.4f + 798.99f);
    }

    public final float getToleranceDelta() {
        if (!this.indicator.seated) {
            return 0.0f;
        }
        // Converts the offset to millimetres with the sign flipped, so a block reaching above the
        // tip gives a positive value.
        return -getGaugeOffset() / 3.6f;
    }

    public final float getDeviation() {
        IndicatorState indicatorState = this.indicator;
        // A deviation exists only for a seated block that lifts the probe, or while needleOverride
        // is set. Anything smaller than 0.005 in magnitude returns exactly 0, so the %+.2f label
        // shows +0.00 rather than -0.00.
        if (indicatorState.seated && getToleranceDelta() > 0.0f || this.needleOverride != null) {
            Float override = this.needleOverride;
            float deviation = IndicatorState.wrapReading((override != null ? override.floatValue() : indicatorState.reading()) - indicatorState.reference);
            if (!(Math.abs(deviation) < 0.005f)) {
                return deviation;
            }
        }
        return 0.0f;
    }

    // Shifts a stand-relative rect with the arm and pushes it slightly away from the dial centre.
    public final RectF offsetForPerspective(RectF rect) {
        RectF shifted = new RectF(rect);
        shifted.offset(0.0f, getDialShift());
        Pair needleCenter = getNeedleCenter();
        // For example, a rect centred 100 units right of x 228.86 moves a further 6 units right.
        shifted.offset((shifted.centerX() - 228.86f) * 0.059999943f, (shifted.centerY() - ((Number) needleCenter.second).floatValue()) * 0.059999943f);
        return shifted;
    }

    public final float getDialShift() {
        // Top of the moving stand parts in drawing units. The top knob, probe and small-needle
        // positions are all measured from it.
        return this.armOffset + 150.0f;
    }

    public final void startRevealAnimation(Callback revealCallback) {
        // Only the reveal and drag-settle animators are cancelled, so other slots keep running.
        ValueAnimator valueAnimator = this.revealAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        ValueAnimator settleAnimator = this.dragSettleAnimator;
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        ExternalScale external = this.external;
        boolean relative = external.mode == MeasurementMode.RELATIVE;
        // In relative mode the reported reading is pinned at 0 for the whole reveal.
        this.readingOverride = relative ? Float.valueOf(0.0f) : null;
        // Builds the start and end rects for both bars: each bar's home position and its seated
        // position with left 100 and bottom 287. Relative mode uses the relative piece home at x
        // 245, direct mode the primary home at x 20.
        RectF gaugeHome = new RectF(20.0f, 18.0f, 220.0f, external.gaugeSize * 5.3f + 18.0f);
        RectF gaugeSeated = new RectF(gaugeHome);
        gaugeSeated.offsetTo(100.0f, 287.0f - gaugeSeated.height());
        RectF pieceHome = new RectF(relative ? 245.0f : 20.0f, 18.0f, relative ? 445.0f : 195.0f, external.pieceSize * 5.3f + 18.0f);
        RectF pieceSeated = new RectF(pieceHome);
        pieceSeated.offsetTo(100.0f, 287.0f - pieceSeated.height());
        this.externalGaugeRect.set(gaugeHome);
        (relative ? this.relativePieceRect : this.primaryRect).set(pieceHome);
        external.seated = false;
        external.gaugeSeated = false;
        external.update();
        // The arm is held at its target position with armOverride set, so the listeners control it
        // instead of the seated state.
        external.setArmPosition(external.targetPosition());
        external.armOverride = true;
        float needleStart = relative ? 0.0f : this.needleAngle;
        if (relative) {
            this.needleAngle = needleStart;
        }
        // Needle target for the gauge size, normalised into (-180, 180]. For example, a 6.0 mm
        // gauge gives 2160, which wraps to 0.
        float needleTarget = normalizeAngle(external.gaugeSize * 360.0f);
        // Markers are placed 18 degrees either side of the target. At 3.6 degrees per hundredth
        // this is ±0.05 mm.
        float minTarget = normalizeAngle(18.0f + needleTarget);
        float maxTarget = normalizeAngle(-18.0f + needleTarget);
        float minStart = this.externalMinAngle;
        float maxStart = this.externalMaxAngle;
        Token token = new Token(0);
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        // The relative-mode reveal lasts 8000 ms and the direct reveal 3200 ms, both with a
        // decelerating curve.
        valueAnimatorOfFloat.setDuration(relative ? 8000L : 3200L);
        valueAnimatorOfFloat.setInterpolator(new DecelerateInterpolator());
        valueAnimatorOfFloat.addUpdateListener(new ReadingAnimationListener(relative, this, gaugeHome, gaugeSeated, needleStart, needleTarget, minStart, minTarget, maxStart, maxTarget, pieceHome, pieceSeated));
        valueAnimatorOfFloat.addListener(new SweepEndListener(token, relative, this, gaugeHome, pieceSeated, needleTarget, minTarget, maxTarget, revealCallback));
        valueAnimatorOfFloat.start();
        this.revealAnimator = valueAnimatorOfFloat;
    }

    /**
     * Recomputes the arm rest position for the gauge, then raises the arm 38 units for the start
     * of the sweep. gaugeLift is the expected lift in mm, clamped to [0, 10]. While the arm is not
     * clamped it always comes to 4.86 / 3.6 = 1.35, and it becomes the reference. The needle is
     * pinned at 0 for the 9 s sweep.
     */
    public final void startSweepAnimation(Callback animationEndCallback) {
        ValueAnimator valueAnimator = this.sweepAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        ValueAnimator snapAnimator = this.indicatorSnapAnimator;
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        IndicatorState indicatorState = this.indicator;
        indicatorState.setLift(0.0f);
        RectF gaugeHome = getGaugeRect(true);
        float gaugeHeight = indicatorState.gaugeSize * 3.6f;
        // Both blocks end on the table at x 150 with their bottom at 1109, the same spot
        // settleIndicatorPiece uses.
        RectF gaugeOnTable = new RectF(150.0f, 1109.0f - gaugeHeight, 350.0f, 1109.0f);
        RectF pieceHome = getGaugeRect(false);
        float pieceHeight = indicatorState.pieceSize * 3.6f;
        RectF pieceOnTable = new RectF(150.0f, 1109.0f - pieceHeight, 350.0f, 1109.0f);
        float restOffset = MathClamp.clamp(1109.0f - indicatorState.gaugeSize * 3.6f + 4.86f - 798.99f - 170.4f, -20.0f, 55.0f);
        this.armOffset = restOffset;
        // Lift at rest for each block, in millimetres, clamped to [0, 10]. With the unclamped rest
        // offset, gaugeLift is 1.35 for any gauge size.
        float gaugeLift = MathClamp.clamp((restOffset + 969.39f - gaugeOnTable.top) / 3.6f, 0.0f, 10.0f);
        float pieceLift = MathClamp.clamp((this.armOffset + 969.39f - pieceOnTable.top) / 3.6f, 0.0f, 10.0f);
        float raisedOffset = this.armOffset = MathClamp.clamp(38.0f + restOffset, -20.0f, 55.0f);
        float bezelStart = indicatorState.bezelAngle;
        // Turns the bezel so that the gauge lift reads zero. For example, 1.35 gives 486, which
        // normalises to 126, and the markers then go to 144 and 108.
        float bezelTarget = normalizeAngle(360.0f * gaugeLift);
        indicatorState.setReference(gaugeLift);
        float minStart = indicatorState.toleranceMinAngle;
        float maxStart = indicatorState.toleranceMaxAngle;
        float minTarget = normalizeAngle(bezelTarget + 18.0f);
        float maxTarget = normalizeAngle(bezelTarget + -18.0f);
        this.indicatorGaugeRect.set(gaugeHome);
        this.indicatorPieceRect.set(pieceHome);
        // Blocks start at home and unseated, with the gauge marked as the seated kind, before the
        // listener moves them.
        indicatorState.seated = false;
        indicatorState.gaugeSeated = true;
        this.needleOverride = Float.valueOf(0.0f);
        Token token = new Token(0);
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimatorOfFloat.setDuration(9000L);
        valueAnimatorOfFloat.setInterpolator(new DecelerateInterpolator());
        valueAnimatorOfFloat.addUpdateListener(new TolerancePulseListener(this, raisedOffset, restOffset, gaugeHome, pieceHome, gaugeOnTable, gaugeLift, bezelStart, bezelTarget, minStart, minTarget, maxStart, maxTarget, pieceOnTable, pieceLift));
        valueAnimatorOfFloat.addListener(new SweepFinishListener(token, this, gaugeHome, pieceOnTable, bezelTarget, gaugeLift, minTarget, maxTarget, animationEndCallback));
        valueAnimatorOfFloat.start();
        this.sweepAnimator = valueAnimatorOfFloat;
    }

    public final void cancelRunningAnimations() {
        // Clears both overrides and the pulse, so readings and drawing come from live state again.
        // external.update runs after readingOverride is cleared.
        ValueAnimator reveal = this.revealAnimator;
        if (reveal != null) {
            reveal.cancel();
        }
        this.revealAnimator = null;
        this.readingOverride = null;
        this.external.update();
        invalidate();
        ValueAnimator sweep = this.sweepAnimator;
        if (sweep != null) {
            sweep.cancel();
        }
        this.sweepAnimator = null;
        this.needleOverride = null;
        this.pulseAlpha = 0.0f;
        invalidate();
    }

    public final void startOffsetResetAnimation(float targetPanX, Callback callback) {
        // Captures the current pan as the start. The listener receives the start pan and
        // targetPanX, and FinishListener receives the callback.
        ValueAnimator valueAnimator = this.offsetResetAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        float startPanX = this.panX;
        float startPanY = this.panY;
        Token token = new Token(0);
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimatorOfFloat.setDuration(650L);
        valueAnimatorOfFloat.setInterpolator(new DecelerateInterpolator());
        valueAnimatorOfFloat.addUpdateListener(new ValueUpdateListener(this, startPanX, targetPanX, startPanY, 2));
        valueAnimatorOfFloat.addListener(new FinishListener(2, token, callback));
        valueAnimatorOfFloat.start();
        this.offsetResetAnimator = valueAnimatorOfFloat;
    }

    /**
     * isGauge picks the animator slot: the gauge bar uses the min slot and the other bars use the max
     * slot. Gauge and piece can therefore move home at the same time, while a second move of the
     * same bar replaces the first. The start rect is copied, so the listener interpolates from a
     * fixed snapshot while it mutates bar.
     */
    public final void animateRectMove(RectF bar, boolean isGauge, boolean isDirect) {
        if (isGauge) {
            ValueAnimator minMoveAnimator = this.moveMinAnimator;
            if (minMoveAnimator != null) {
                minMoveAnimator.cancel();
            }
        } else {
            ValueAnimator maxMoveAnimator = this.moveMaxAnimator;
            if (maxMoveAnimator != null) {
                maxMoveAnimator.cancel();
            }
        }
        RectF startRect = new RectF(bar);
        // The destination keeps the bar's current size. It is at x 20 for the primary and gauge
        // bars and x 245 for the relative piece.
        RectF boundsRect = getBoundsRect(isGauge, isDirect);
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimatorOfFloat.setDuration(360L);
        valueAnimatorOfFloat.setInterpolator(new DecelerateInterpolator());
        // MoveUpdateListener mode 0 is used for external bars here. animateRect uses mode 1 for
        // indicator blocks.
        valueAnimatorOfFloat.addUpdateListener(new MoveUpdateListener(this, bar, startRect, boundsRect, 0));
        valueAnimatorOfFloat.start();
        if (isGauge) {
            this.moveMinAnimator = valueAnimatorOfFloat;
            return;
        }
        this.moveMaxAnimator = valueAnimatorOfFloat;
    }

    // Zooms around a view-space focus point, keeping that point fixed on screen.
    public final void animateZoomTo(float targetZoom, float focusX, float focusY, long duration) {
        if (isDialInstrument() && getWidth() > 0 && getHeight() > 0) {
            // oldScale uses the current zoom, which may be partway through an earlier animation.
            float scale = getScale();
            float oldScale = this.zoom * scale;
            float originX = centeredX(oldScale) + this.panX;
            float originY = centeredY(oldScale) + this.panY;
            float clampedZoom = MathClamp.clamp(targetZoom, 1.0f, 3.0f);
            float newScale = scale * clampedZoom;
            // Keeps the drawing point under the focus fixed. For example, a view 1000 wide at fit
            // scale 0.5 has originX 220. Focus 300 is drawing x 160. Zooming to 2 gives scale 1,
            // so the new origin must be 300 - 160 = 140. centeredX(1) is -60, so the target panX
            // is 200.
            startZoomAnimation(clampedZoom, focusX - (focusX - originX) / oldScale * newScale - centeredX(newScale), focusY - (focusY - originY) / oldScale * newScale - centeredY(newScale), duration);
        }
    }

    public final void animateRect(RectF block, boolean isGauge) {
        // The gauge block uses the min slot and the piece uses the max slot, so both blocks can
        // return home together.
        ValueAnimator valueAnimator;
        if (isGauge) {
            valueAnimator = this.minRectAnimator;
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
        } else {
            valueAnimator = this.maxRectAnimator;
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
        }
        RectF startRect = new RectF(block);
        // Blocks always return to their getGaugeRect home over 380 ms, keeping their height for
        // the current size.
        RectF gaugeRect = getGaugeRect(isGauge);
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimatorOfFloat.setDuration(380L);
        valueAnimatorOfFloat.setInterpolator(new DecelerateInterpolator());
        valueAnimatorOfFloat.addUpdateListener(new MoveUpdateListener(this, block, startRect, gaugeRect, 1));
        valueAnimatorOfFloat.start();
        if (isGauge) {
            this.minRectAnimator = valueAnimatorOfFloat;
            return;
        }
        this.maxRectAnimator = valueAnimatorOfFloat;
    }

    public final void startZoomAnimation(float targetZoom, float targetPanX, float targetPanY, long duration) {
        // The start values are captured, so the listener interpolates zoom and both pan offsets
        // from fixed values.
        ValueAnimator valueAnimator = this.zoomAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        float startZoom = this.zoom;
        float startPanX = this.panX;
        float startPanY = this.panY;
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimatorOfFloat.setDuration(duration);
        valueAnimatorOfFloat.setInterpolator(new DecelerateInterpolator());
        valueAnimatorOfFloat.addUpdateListener(new ViewportUpdateListener(this, startZoom, targetZoom, startPanX, targetPanX, startPanY, targetPanY, 4));
        valueAnimatorOfFloat.start();
        this.zoomAnimator = valueAnimatorOfFloat;
    }

    public final float getScale() {
        // Fit scale before zoom: the smaller of the width and height ratios. It is 0 for an
        // unlaid-out view, which is why the zoom and pan code checks for a positive size first.
        Pair dialSize = getDialSize();
        float dialWidth = ((Number) dialSize.first).floatValue();
        float dialHeight = ((Number) dialSize.second).floatValue();
        return Math.min(getWidth() / dialWidth, getHeight() / dialHeight);
    }

    public final BevelState getBevel() {
        return this.bevel;
    }

    public final ExternalScale getExternal() {
        return this.external;
    }

    public final IndicatorState getIndicator() {
        return this.indicator;
    }

    public final Callback getOnInteractionFinished() {
        return this.onInteractionFinished;
    }

    public final Callback getOnReadingChanged() {
        return this.onReadingChanged;
    }

    public final boolean getShowHelp() {
        return this.showHelp;
    }

    public final LegacyInstrumentType getType() {
        return this.type;
    }

    /**
     * inScaled false keeps the resource's own pixel size without density scaling. ARGB_8888 keeps
     * the alpha that hitTestBitmap reads. On failure it logs the resource id and returns null.
     */
    public final Bitmap decodeBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        Bitmap bitmapDecodeResource = BitmapFactory.decodeResource(getResources(), resId, options);
        if (bitmapDecodeResource != null) {
            return bitmapDecodeResource;
        }
        Logger.error(StringFormat.withPrefix(resId, "Unable to decode instrument bitmap resource: "));
        return null;
    }

    // Keeps the panned instrument partly on screen.
    public final void clampPan() {
        if (isDialInstrument() && getWidth() > 0 && getHeight() > 0) {
            float scale = getScale() * this.zoom;
            Pair dialSize = getDialSize();
            float dialWidth = ((Number) dialSize.first).floatValue();
            float dialHeight = ((Number) dialSize.second).floatValue();
            float drawnWidth = dialWidth * scale;
            float drawnHeight = dialHeight * scale;
            float centeredOriginX = centeredX(scale);
            float centeredOriginY = centeredY(scale);
            // Slack is the larger of 72 dp and 42% of the view, per axis.
            float slack = getResources().getDisplayMetrics().density * 72.0f;
            float slackX = Math.max(slack, getWidth() * 0.42f);
            float slackY = Math.max(slack, getHeight() * 0.42f);
            // A drawing that fits stays within slack of its centred origin. A larger one may show
            // at most slack of empty space on either side. For example, width 1000, drawn width
            // 1680 and slack 420 limit originX to [-1100, 420].
            float originX = drawnWidth <= ((float) getWidth()) ? MathClamp.clamp(panX + centeredOriginX, centeredOriginX - slackX, slackX + centeredOriginX) : MathClamp.clamp(panX + centeredOriginX, getWidth() - drawnWidth - slackX, slackX);
            float originY = drawnHeight <= ((float) getHeight()) ? MathClamp.clamp(panY + centeredOriginY, centeredOriginY - slackY, slackY + centeredOriginY) : MathClamp.clamp(panY + centeredOriginY, getHeight() - drawnHeight - slackY, slackY);
            // Pan is stored back relative to the centred origin, so later zoom changes keep it
            // consistent.
            panX = originX - centeredOriginX;
            panY = originY - centeredOriginY;
        }
    }

    public final boolean isPointerActive(int id) {
        // Matches only while tracking is on and the id equals the stored pointer.
        return this.pointerTracking && this.pointerId == id;
    }

    public final void drawBevel(Canvas canvas) {
        // Draws the full dial at top 52 first. The clipped copy below magnifies part of it.
        drawBevelDial(canvas, 52.0f);
        Paint paint = this.fillPaint;
        // Window outline: up from (187, 205) to y 59, an arc of the circle centred (400, 478) with
        // radius 470 from 243 to 297 degrees, then down to (613, 205).
        Path path = new Path();
        path.moveTo(187.0f, 205.0f);
        path.lineTo(187.0f, 59.0f);
        path.arcTo(new RectF(-70.0f, 8.0f, 870.0f, 948.0f), 243.0f, 54.0f, false);
        path.lineTo(613.0f, 205.0f);
        path.close();
        int iSave = canvas.save();
        canvas.clipPath(path);
        try {
            // Inside the window the dial is drawn again at top 96 and scaled 1.2 about (400, 496),
            // which enlarges the scale under the window. restoreToCount in finally undoes the clip
            // and scale even if drawing throws.
            canvas.scale(1.2f, 1.2f, 400.0f, 496.0f);
            drawBevelDial(canvas, 96.0f);
        } finally {
            canvas.restoreToCount(iSave);
        }
        iSave = canvas.save();
        canvas.clipPath(path);
        try {
            paint.setStyle(Paint.Style.FILL);
            // Radial and linear glass highlights are painted only inside the window clip.
            paint.setShader(new RadialGradient(340.0f, 72.0f, 350.0f, new int[]{Color.argb(34, 255, 255, 255), Color.argb(5, 255, 255, 255), Color.argb(12, 170, 190, 205), Color.argb(50, 72, 82, 92)}, new float[]{0.0f, 0.42f, 0.76f, 1.0f}, Shader.TileMode.CLAMP));
            canvas.drawPath(path, paint);
            paint.setShader(new LinearGradient(205.0f, 28.0f, 430.0f, 105.0f, Color.argb(52, 255, 255, 255), 0, Shader.TileMode.CLAMP));
            canvas.drawOval(new RectF(205.0f, 25.0f, 445.0f, 92.0f), paint);
            paint.setShader(null);
        } finally {
            canvas.restoreToCount(iSave);
        }
        paint.setStyle(Paint.Style.FILL);
        // Outside the clip the whole window gets a faint sheen and a dark outline. A base strip is
        // drawn below it with pins at x 265 and 535.
        paint.setShader(new LinearGradient(185.0f, 0.0f, 615.0f, 205.0f, new int[]{Color.argb(42, 255, 255, 255), Color.argb(8, 255, 255, 255), Color.argb(26, 255, 255, 255), 0}, new float[]{0.0f, 0.28f, 0.58f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawPath(path, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.2f);
        paint.setColor(Color.rgb(70, 70, 70));
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0.0f, 205.0f, 0.0f, 228.0f, new int[]{Color.rgb(150, 150, 150), Color.rgb(92, 92, 92)}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(187.0f, 205.0f, 613.0f, 228.0f, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.2f);
        paint.setColor(Color.rgb(45, 45, 45));
        canvas.drawRect(187.0f, 205.0f, 613.0f, 228.0f, paint);
        paint.setStyle(Paint.Style.FILL);
        drawBevelPin(canvas, 265.0f);
        drawBevelPin(canvas, 535.0f);
        if (this.showHelp) {
            String helpText = getContext().getString(R.string.native_bevel_help);
            Paint textPaint = this.textPaint;
            textPaint.setTextSize(15.0f);
            textPaint.setColor(Color.WHITE);
            ArrayList<String> arrayList = new ArrayList<>();
            // A word wider than 216 still gets a line of its own, because a line only breaks when
            // it already holds text.
            String line = "";
            // Greedy word wrap to a 216 px line width.
            for (String word : (List<String>) new Regex("\\s+").split(helpText, 0)) {
                String candidate;
                if (line.length() == 0) {
                    candidate = word;
                } else {
                    candidate = StringFormat.join(line, " ", word);
                }
                if (!(textPaint.measureText(candidate) <= 216.0f) && line.length() != 0) {
                    arrayList.add(line);
                    line = word;
                    continue;
                }
                line = candidate;
            }
            if (line.length() > 0) {
                arrayList.add(line);
            }
            // The box grows 22 units per line plus 20 of padding. Its top is at 704 and each
            // baseline is 22 units below the previous one, starting at 727.
            float boxHeight = arrayList.size() * 22.0f + 20.0f;
            paint.setColor(Color.argb(205, 0, 0, 0));
            canvas.drawRoundRect(new RectF(545.0f, 704.0f, 785.0f, boxHeight + 704.0f), 10.0f, 10.0f, paint);
            int count = arrayList.size();
            for (int i = 0; i < count; i++) {
                canvas.drawText(arrayList.get(i), 557.0f, i * 22.0f + 727.0f, textPaint);
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(this.backgroundColor);
        Pair dialSize = getDialSize();
        float dialWidth = ((Number) dialSize.first).floatValue();
        float dialHeight = ((Number) dialSize.second).floatValue();
        float hintOffset = 0.0f;
        if (this.type == LegacyInstrumentType.BEVEL_PROTRACTOR) {
            // The bevel ignores zoom and pan. Its 800-unit width is drawn 1.5 view widths wide,
            // starting a quarter width left of the view, so it is centred and overflows both
            // sides.
            this.drawScale = getWidth() * 1.5f / dialWidth;
            this.drawOriginX = -getWidth() * 0.25f;
            this.drawOriginY = 0.0f;
        } else {
            this.drawScale = Math.min(getWidth() / dialWidth, getHeight() / dialHeight) * this.zoom;
            // Dial instruments are centred at the fit scale times zoom, plus the pan offset.
            // onTouchEvent reuses these fields to map touches.
            this.drawOriginX = Interpolation.centerOffset(dialWidth, this.drawScale, getWidth(), 2.0f) + this.panX;
            this.drawOriginY = Interpolation.centerOffset(dialHeight, this.drawScale, getHeight(), 2.0f) + this.panY;
        }
        float originX = this.drawOriginX;
        float originY = this.drawOriginY;
        int iSave = canvas.save();
        canvas.translate(originX, originY);
        try {
            float scale = this.drawScale;
            canvas.scale(scale, scale);
            int iOrdinal = this.type.ordinal();
            // Dispatch follows the type's ordinal, like getDialSize. Any other ordinal throws.
            if (iOrdinal != 0) {
                if (iOrdinal != 1) {
                    if (iOrdinal != 2) {
                        throw new UnreachableStateException(false);
                    }
                    drawBevel(canvas);
                } else {
                    drawIndicator(canvas);
                }
            } else {
                drawExternal(canvas);
            }
        } finally {
            canvas.restoreToCount(iSave);
        }
        if (this.type == LegacyInstrumentType.BEVEL_PROTRACTOR) {
            // Rotation strip on the right edge with an animated drag hint.
            Paint.Style style = Paint.Style.FILL;
            Paint paint = this.fillPaint;
            paint.setStyle(style);
            paint.setColor(Color.argb(132, 0, 0, 0));
            // The right 15% of the view is darkened, with a 2 px orange line on its edge.
            canvas.drawRect(getWidth() * 0.85f, 0.0f, getWidth(), getHeight(), paint);
            paint.setColor(Color.rgb(255, 165, 0));
            canvas.drawRect(getWidth() * 0.85f, 0.0f, getWidth() * 0.85f + 2.0f, getHeight(), paint);
            float density = getResources().getDisplayMetrics().density;
            float width = getWidth() * 0.925f;
            long jUptimeMillis = SystemClock.uptimeMillis() - this.startUptimeMillis;
            // For 10 s after the bevel is chosen, postInvalidateOnAnimation keeps redrawing. The
            // arrow bobs along a sine with a 2000 ms period and an amplitude of 3.5% of the view
            // height.
            if (0L <= jUptimeMillis && jUptimeMillis < 10000L) {
                postInvalidateOnAnimation();
                hintOffset = ((float) Math.sin(jUptimeMillis / 2000.0f * 6.2831855f)) * getHeight() * 0.035f;
            }
            // A double-headed vertical arrow at 92.5% of the width, reaching 11% of the height
            // above and below its bobbing centre. Its heads are 12 dp long and 9 dp to each side.
            float hintCenterY = getHeight() * 0.5f + hintOffset;
            float arrowTop = hintCenterY - getHeight() * 0.11f;
            float arrowBottom = getHeight() * 0.11f + hintCenterY;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(3.0f * density);
            paint.setColor(Color.argb(235, 255, 255, 255));
            canvas.drawLine(width, arrowTop, width, arrowBottom, paint);
            float headHalfWidth = 9.0f * density;
            float headLeft = width - headHalfWidth;
            float headLength = density * 12.0f;
            float topHeadY = arrowTop + headLength;
            canvas.drawLine(width, arrowTop, headLeft, topHeadY, paint);
            float headRight = width + headHalfWidth;
            canvas.drawLine(width, arrowTop, headRight, topHeadY, paint);
            float bottomHeadY = arrowBottom - headLength;
            canvas.drawLine(width, arrowBottom, headLeft, bottomHeadY, paint);
            canvas.drawLine(width, arrowBottom, headRight, bottomHeadY, paint);
            paint.setStrokeCap(Paint.Cap.BUTT);
            float iconDensity = getResources().getDisplayMetrics().density;
            // A 64 dp icon, 12 dp from the left and 10 dp from the top. It is picked by the same
            // -45 threshold that mirrors the bratelix scale.
            float iconSize = 64.0f * iconDensity;
            float iconLeft = 12.0f * iconDensity;
            float iconTop = iconDensity * 10.0f;
            RectF rectF = new RectF(iconLeft, iconTop, iconLeft + iconSize, iconSize + iconTop);
            canvas.drawBitmap(this.bevel.rotation < -45.0f ? this.bevelUn2Bitmap : this.bevelUn1Bitmap, null, rectF, this.bitmapPaint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // While pointer tracking is on, or while the reveal or sweep animation runs, every event
        // is consumed and nothing is changed.
        if (!this.pointerTracking) {
            ValueAnimator valueAnimator = this.revealAnimator;
            if (valueAnimator == null || !valueAnimator.isRunning()) {
                ValueAnimator valueAnimator2 = this.sweepAnimator;
                if (valueAnimator2 == null || !valueAnimator2.isRunning()) {
                    // A new DOWN stops any zoom animation, so the finger takes over the viewport.
                    if (isDialInstrument() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        ValueAnimator zoomAnimator = this.zoomAnimator;
                        if (zoomAnimator != null) {
                            zoomAnimator.cancel();
                        }
                    }
                    boolean dialInstrument = isDialInstrument();
                    TouchTarget none = TouchTarget.NONE;
                    if (dialInstrument) {
                        // Both detectors see every dial-instrument event before the manual
                        // multi-touch handling below.
                        this.gestureDetector.onTouchEvent(event);
                        this.scaleDetector.onTouchEvent(event);
                        // While a pinch is pending, events are consumed until UP or CANCEL ends
                        // it.
                        if (this.pinchPending) {
                            if (event.getActionMasked() != 1 && event.getActionMasked() != 3) {
                                return true;
                            }
                            this.pinchPending = false;
                            return true;
                        }
                        // A second finger resets the centroid baseline and drops the current
                        // target, so the drag in progress stops moving its part.
                        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                            Pair pairCentroid = centroid(event);
                            this.lastTouchX = ((Number) pairCentroid.first).floatValue();
                            this.lastTouchY = ((Number) pairCentroid.second).floatValue();
                            this.touchTarget = none;
                            ViewParent parent = getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                                return true;
                            }
                            return true;
                        }
                        if (event.getPointerCount() > 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                            Pair movedCentroid = centroid(event);
                            float centroidX = ((Number) movedCentroid.first).floatValue();
                            float centroidY = ((Number) movedCentroid.second).floatValue();
                            // Pans by the centroid's movement since the previous event, then
                            // clamps.
                            this.panX = centroidX - this.lastTouchX + this.panX;
                            this.panY = centroidY - this.lastTouchY + this.panY;
                            this.lastTouchX = centroidX;
                            this.lastTouchY = centroidY;
                            clampPan();
                            this.touchTarget = none;
                            invalidate();
                            return true;
                        }
                        if (event.getPointerCount() > 1 || this.interactionBlocked) {
                            return true;
                        }
                    }
                    // Touch position in drawing units, using the origin and scale from the last
                    // onDraw.
                    float fX = (event.getX() - this.drawOriginX) / this.drawScale;
                    float fY = (event.getY() - this.drawOriginY) / this.drawScale;
                    int actionMasked = event.getActionMasked();
                    TouchTarget viewport = TouchTarget.VIEWPORT;
                    TouchTarget topKnob = TouchTarget.STAND_TOP_KNOB;
                    ExternalScale external = this.external;
                    IndicatorState indicatorState = this.indicator;
                    if (actionMasked == 0) {
                        ViewParent parent2 = getParent();
                        if (parent2 != null) {
                            parent2.requestDisallowInterceptTouchEvent(true);
                        }
                        // Both the drawing-unit and the screen-pixel baselines start at the DOWN
                        // point.
                        this.dragStartViewX = fX;
                        this.dragStartViewY = fY;
                        this.dragStartScreenX = event.getX();
                        this.dragStartScreenY = event.getY();
                        TouchTarget standGauge = TouchTarget.STAND_GAUGE;
                        TouchTarget target;
                        // On the bevel, only touches in the right 10% of the view rotate it. Any
                        // other bevel touch targets nothing.
                        if (this.type == LegacyInstrumentType.BEVEL_PROTRACTOR && event.getX() >= getWidth() * 0.9f) {
                            target = TouchTarget.BEVEL_ROTATION;
                        } else {
                            int iOrdinal = this.type.ordinal();
                            if (iOrdinal == 0) {
                                // Hit order for the external instrument: the nearer tolerance
                                // marker within 34 units (min wins a tie), then the bar for the
                                // current mode, then the dial ring between radius 112 and 212,
                                // then the arm.
                                Pair minMarker = pointOnCircle(EXTERNAL_TOLERANCE_MIN_RECT, 853.0f, 284.5f, this.externalMinAngle);
                                Pair maxMarker = pointOnCircle(EXTERNAL_TOLERANCE_MAX_RECT, 853.0f, 284.5f, this.externalMaxAngle);
                                float minDistance = distance(fX, fY, ((Number) minMarker.first).floatValue(), ((Number) minMarker.second).floatValue());
                                float maxDistance = distance(fX, fY, ((Number) maxMarker.first).floatValue(), ((Number) maxMarker.second).floatValue());
                                if (minDistance <= maxDistance && minDistance < 34.0f) {
                                    target = TouchTarget.EXTERNAL_TOLERANCE_MIN;
                                } else if (maxDistance < 34.0f) {
                                    target = TouchTarget.EXTERNAL_TOLERANCE_MAX;
                                } else if (external.mode == MeasurementMode.DIRECT && this.primaryRect.contains(fX, fY)) {
                                    target = TouchTarget.EXTERNAL_PIECE;
                                } else if (external.mode == MeasurementMode.RELATIVE && this.externalGaugeRect.contains(fX, fY)) {
                                    target = TouchTarget.EXTERNAL_GAUGE;
                                } else if (external.mode == MeasurementMode.RELATIVE && this.relativePieceRect.contains(fX, fY)) {
                                    target = TouchTarget.EXTERNAL_RELATIVE_PIECE;
                                } else {
                                    float dialDistance = distance(fX, fY, 853.0f, 284.5f);
                                    if (112.0f <= dialDistance && dialDistance <= 212.0f) {
                                        target = TouchTarget.EXTERNAL_DIAL;
                                    } else if (hitTestArm(fX, fY)) {
                                        target = TouchTarget.EXTERNAL_ARM;
                                    } else {
                                        target = none;
                                    }
                                }
                            } else if (iOrdinal == 1) {
                                // Hit order for the stand: the nearer tolerance marker within 38
                                // units, the gauge block, the piece block, the top knob box, the
                                // probe box, the face ring between radius 120 and 222, then the
                                // column wheel within 112 of (681, armOffset + 464.4).
                                float centerY = ((Number) getNeedleCenter().second).floatValue();
                                RectF minToleranceRect = offsetForPerspective(STAND_TOLERANCE_MIN_RECT);
                                RectF maxToleranceRect = offsetForPerspective(STAND_TOLERANCE_MAX_RECT);
                                Pair minMarker = pointOnCircle(minToleranceRect, 228.86f, centerY, indicatorState.toleranceMinAngle);
                                Pair maxMarker = pointOnCircle(maxToleranceRect, 228.86f, centerY, indicatorState.toleranceMaxAngle);
                                float minDistance = distance(fX, fY, ((Number) minMarker.first).floatValue(), ((Number) minMarker.second).floatValue());
                                float maxDistance = distance(fX, fY, ((Number) maxMarker.first).floatValue(), ((Number) maxMarker.second).floatValue());
                                if (minDistance <= maxDistance && minDistance < 38.0f) {
                                    target = TouchTarget.STAND_TOLERANCE_MIN;
                                } else if (maxDistance < 38.0f) {
                                    target = TouchTarget.STAND_TOLERANCE_MAX;
                                } else if (this.indicatorGaugeRect.contains(fX, fY)) {
                                    target = standGauge;
                                } else if (this.indicatorPieceRect.contains(fX, fY)) {
                                    target = TouchTarget.STAND_PIECE;
                                } else if (168.0f <= fX && fX <= 285.0f && fY <= getDialShift() + 200.0f && getDialShift() + 25.0f <= fY) {
                                    target = topKnob;
                                } else if (155.0f <= fX && fX <= 295.0f && fY <= getDialShift() + 855.0f && getDialShift() + 440.0f <= fY) {
                                    target = TouchTarget.STAND_PROBE;
                                } else {
                                    float faceDistance = distance(fX, fY, 228.86f, centerY);
                                    if (120.0f <= faceDistance && faceDistance <= 222.0f) {
                                        target = TouchTarget.STAND_FACE;
                                    } else if (distance(fX, fY, 681.0f, this.armOffset + 464.4f) <= 112.0f) {
                                        target = TouchTarget.STAND_COLUMN_WHEEL;
                                    } else {
                                        target = none;
                                    }
                                }
                            } else if (iOrdinal == 2) {
                                target = none;
                            } else {
                                Assertions.unreachable();
                                return false;
                            }
                        }
                        this.touchTarget = target;
                        // Touches that miss every part of the instrument pan the viewport.
                        if (target == none && isDialInstrument()) {
                            int iOrdinal2 = this.type.ordinal();
                            if (iOrdinal2 != 0) {
                                if (iOrdinal2 != 1) {
                                    if (iOrdinal2 != 2) {
                                        Assertions.unreachable();
                                        return false;
                                    }
                                } else {
                                    Pair needleCenter = getNeedleCenter();
                                    float armBaseY = this.armOffset + 170.4f;
                                    // A miss becomes a viewport pan only over empty background. A
                                    // touch on the dial face or on an opaque pixel of the arm,
                                    // probe, sleeve, column or table stays NONE and is ignored.
                                    if (!(distance(fX, fY, 228.86f, ((Number) needleCenter.second).floatValue()) <= 222.0f)
                                            && !hitTestBitmap(this.indicatorArmBitmap, fX, fY, 227.98f, armBaseY + 184.997f, 560.0f, 218.0f)) {
                                        float gaugeOffset = MathClamp.clamp(getGaugeOffset(), -36.0f, 0.0f);
                                        float probeTop = -indicatorState.travel * 3.6f + gaugeOffset + (452.99f + armBaseY);
                                        if (!hitTestBitmap(this.indicatorProbeBitmap, fX, fY, 199.96f, probeTop, 49.0f, 346.0f)
                                                && !hitTestBitmap(this.indicatorSleeveBitmap, fX, fY, 186.98f, armBaseY + 476.98f, 74.0f, 126.0f)
                                                && !hitTestBitmap(this.indicatorColumnBitmap, fX, fY, 514.0f, 104.0f, 334.0f, 1069.0f)
                                                && !hitTestBitmap(this.indicatorTableBitmap, fX, fY, 0.0f, 1109.0f, 738.0f, 65.0f)) {
                                            this.touchTarget = viewport;
                                        }
                                    }
                                }
                            } else if (!(distance(fX, fY, 853.0f, 284.5f) <= 212.0f) && !hitTestArm(fX, fY)
                                    && !hitTestBitmap(this.extBaseArmBitmap, fX, fY, 168.929f, 287.966f, 340.0f, 104.0f)
                                    && !hitTestBitmap(this.extBodyBitmap, fX, fY, 463.0f, 147.0f, 243.0f, 276.0f)) {
                                this.touchTarget = viewport;
                            }
                        }
                        // Preparation on DOWN by target ordinal. Cases 1 to 3 (the bars) unseat
                        // the external bar. Case 4 (the arm) holds the arm at its target. Cases 8
                        // and 9 unseat a block. Cases 10 and 11 start a knob or probe press.
                        switch (this.touchTarget.ordinal()) {
                            case 1:
                            case 2:
                            case 3: {
                                ValueAnimator valueAnimator7 = this.dragSettleAnimator;
                                if (valueAnimator7 != null) {
                                    valueAnimator7.cancel();
                                }
                                external.seated = false;
                                external.gaugeSeated = false;
                                external.update();
                                break;
                            }
                            case 4: {
                                ValueAnimator valueAnimator3 = this.dragSettleAnimator;
                                if (valueAnimator3 != null) {
                                    valueAnimator3.cancel();
                                }
                                // The arm is pinned at its target position before dragging, and
                                // pieceDragStartY records where the drag began.
                                external.setArmPosition(external.targetPosition());
                                external.armOverride = true;
                                this.pieceDragStartY = fY;
                                break;
                            }
                            case 8:
                            case 9: {
                                ValueAnimator valueAnimator5 = this.indicatorSnapAnimator;
                                if (valueAnimator5 != null) {
                                    valueAnimator5.cancel();
                                }
                                boolean isGauge = this.touchTarget == standGauge;
                                RectF blockRect = isGauge ? this.indicatorGaugeRect : this.indicatorPieceRect;
                                float centerX = blockRect.centerX();
                                float centerY = blockRect.centerY();
                                float halfHeight = (isGauge ? indicatorState.gaugeSize : indicatorState.pieceSize) * 3.6f / 2.0f;
                                // The grabbed block is rebuilt at its natural size around its
                                // current centre and unseated with no lift.
                                blockRect.set(centerX - 100.0f, centerY - halfHeight, centerX + 100.0f, centerY + halfHeight);
                                indicatorState.seated = false;
                                indicatorState.setLift(0.0f);
                                break;
                            }
                            case 10:
                            case 11: {
                                ValueAnimator valueAnimator6 = this.indicatorSnapAnimator;
                                if (valueAnimator6 != null) {
                                    valueAnimator6.cancel();
                                }
                                // Only the top knob moves the knob drawing. Both targets start
                                // from a zero offset.
                                this.settleActive = this.touchTarget == topKnob;
                                this.settleOffset = 0.0f;
                                break;
                            }
                            default:
                                break;
                        }
                        int grabOrdinal = this.touchTarget.ordinal();
                        if (grabOrdinal == 5) {
                            // Grab offsets: ordinal 5 turns the external dial, 12 turns the stand
                            // bezel, and 16 uses the angle of the raw screen point around the
                            // view's top-left corner for the bevel.
                            this.needleGrabOffset = angleOf(fX, fY, 853.0f, 284.5f) - this.needleAngle;
                        } else if (grabOrdinal == 12) {
                            this.needleGrabOffset = angleOf(fX, fY, 228.86f, ((Number) getNeedleCenter().second).floatValue()) - indicatorState.bezelAngle;
                        } else if (grabOrdinal == 16) {
                            this.columnGrabOffset = (float) Math.toDegrees(Math.atan2(event.getX(), -event.getY())) - this.bevel.rotation;
                        }
                        // Returning false when nothing was hit means no further events of this
                        // gesture arrive.
                        return this.touchTarget != none;
                    }
                    if (actionMasked != 1) {
                        if (actionMasked == 2) {
                            TouchTarget current = this.touchTarget;
                            if (current == none) {
                                return false;
                            }
                            float dx = fX - this.dragStartViewX;
                            float dy = fY - this.dragStartViewY;
                            if (current == viewport) {
                                // Viewport drags move the pan by the screen-pixel delta since the
                                // previous event.
                                this.panX = event.getX() - this.dragStartScreenX + this.panX;
                                this.panY = event.getY() - this.dragStartScreenY + this.panY;
                                clampPan();
                                invalidate();
                            } else {
                                float screenX = event.getX();
                                float screenY = event.getY();
                                switch (this.touchTarget.ordinal()) {
                                    case 0:
                                    case 17:
                                        break;
                                    case 1:
                                        this.primaryRect.offset(dx, dy);
                                        break;
                                    case 2:
                                        this.externalGaugeRect.offset(dx, dy);
                                        break;
                                    case 3:
                                        this.relativePieceRect.offset(dx, dy);
                                        break;
                                    case 4:
                                        // Every 18 drawing units of drag from the grab point moves
                                        // the arm one step, clamped to [0, 10]. For example,
                                        // dragging 45 units down gives 2.5.
                                        external.setArmPosition(MathClamp.clamp((fY - this.pieceDragStartY) / 18.0f, 0.0f, 10.0f));
                                        break;
                                    case 5:
                                        this.needleAngle = normalizeAngle(angleOf(fX, fY, 853.0f, 284.5f) - this.needleGrabOffset);
                                        break;
                                    case 6:
                                        // Tolerance markers follow the finger angle directly,
                                        // without a grab offset.
                                        this.externalMinAngle = normalizeAngle(angleOf(fX, fY, 853.0f, 284.5f));
                                        break;
                                    case 7:
                                        this.externalMaxAngle = normalizeAngle(angleOf(fX, fY, 853.0f, 284.5f));
                                        break;
                                    case 8:
                                        this.indicatorGaugeRect.offset(dx, dy);
                                        break;
                                    case 9:
                                        this.indicatorPieceRect.offset(dx, dy);
                                        break;
                                    case 10:
                                    case 11: {
                                        // With g as the clamped gauge offset and the probe at g -
                                        // travel * 3.6, the probe moves by dy within [-36, 0], and
                                        // the lift is the distance the probe rose from g, in
                                        // millimetres. For example, g 0, travel 0 and dy -18 give
                                        // a lift of 5.
                                        float gaugeOffset = MathClamp.clamp(getGaugeOffset(), -36.0f, 0.0f);
                                        indicatorState.setLift((gaugeOffset - MathClamp.clamp(-indicatorState.travel * 3.6f + gaugeOffset + dy, -36.0f, 0.0f)) / 3.6f);
                                        if (this.touchTarget == topKnob) {
                                            this.settleOffset = MathClamp.clamp(this.settleOffset + dy, -36.0f, 0.0f);
                                        }
                                        break;
                                    }
                                    case 12:
                                        indicatorState.bezelAngle = IndicatorState.wrapAngle(angleOf(fX, fY, 228.86f, ((Number) getNeedleCenter().second).floatValue()) - this.needleGrabOffset);
                                        // While a block is seated, turning the bezel makes the
                                        // current reading the new reference. Otherwise the
                                        // reference stays.
                                        indicatorState.setReference(indicatorState.seated ? indicatorState.reading() : indicatorState.reference);
                                        break;
                                    case 13:
                                        indicatorState.toleranceMinAngle = IndicatorState.wrapAngle(angleOf(fX, fY, 228.86f, ((Number) getNeedleCenter().second).floatValue()));
                                        break;
                                    case 14:
                                        indicatorState.toleranceMaxAngle = IndicatorState.wrapAngle(angleOf(fX, fY, 228.86f, ((Number) getNeedleCenter().second).floatValue()));
                                        break;
                                    case 15: {
                                        float armOffset = this.armOffset;
                                        // The wheel converts vertical drag into arm movement
                                        // through wheelRatio, then clamps to [-20, 55].
                                        float requestedOffset = dy * indicatorState.wheelRatio + armOffset;
                                        float maxOffset = 55.0f;
                                        float newOffset = MathClamp.clamp(requestedOffset, -20.0f, 55.0f);
                                        // A seated block limits how far the arm can be lowered.
                                        if (indicatorState.seated) {
                                            // The arm may come down until the probe tip is 36
                                            // units (10 mm) below the seated block's top. A limit
                                            // above 55 leaves the usual 55 cap.
                                            float seatedLimit = (indicatorState.gaugeSeated ? this.indicatorGaugeRect.top : this.indicatorPieceRect.top) + 36.0f - 798.99f - 170.4f;
                                            if (!(seatedLimit > 55.0f)) {
                                                maxOffset = seatedLimit;
                                            }
                                            if (newOffset > maxOffset) {
                                                newOffset = maxOffset;
                                            }
                                        }
                                        this.armOffset = newOffset;
                                        // Probe travel is recomputed from the new arm height,
                                        // clamped to [0, 10] mm, and is 0 with no seated block.
                                        indicatorState.setTravel(!indicatorState.seated ? 0.0f : MathClamp.clamp(getToleranceDelta(), 0.0f, 10.0f));
                                        break;
                                    }
                                    case 16: {
                                        // Rotation is clamped to [-135, 45]. Below -45 the drawing
                                        // swaps its icon and mirrors the bratelix.
                                        float rotation = (float) Math.toDegrees(Math.atan2(screenX, -screenY)) - this.columnGrabOffset;
                                        this.bevel.rotation = MathClamp.clamp(rotation, -135.0f, 45.0f);
                                        break;
                                    }
                                    default:
                                        Assertions.unreachable();
                                        return false;
                                }
                                invalidate();
                            }
                            // The baselines move to this event, so the next MOVE measures only its
                            // own step. Every MOVE reports the reading.
                            this.dragStartViewX = fX;
                            this.dragStartViewY = fY;
                            this.dragStartScreenX = event.getX();
                            this.dragStartScreenY = event.getY();
                            notifyReadingChanged();
                            return true;
                        }
                        // Actions other than DOWN, UP, MOVE and CANCEL go to View. CANCEL falls
                        // through to the same release handling as UP.
                        if (actionMasked != 3) {
                            return super.onTouchEvent(event);
                        }
                    }
                    TouchTarget released = this.touchTarget;
                    if (released != none) {
                        switch (released.ordinal()) {
                            case 1:
                                settleBar(this.primaryRect, false);
                                break;
                            case 2:
                                settleBar(this.externalGaugeRect, true);
                                break;
                            case 3:
                                settleBar(this.relativePieceRect, false);
                                break;
                            case 4: {
                                ValueAnimator valueAnimator5 = this.dragSettleAnimator;
                                if (valueAnimator5 != null) {
                                    valueAnimator5.cancel();
                                }
                                float armPosition = external.armPosition;
                                float targetPosition = external.targetPosition();
                                // If the arm was held away from its target by at least 0.005, it
                                // eases back over 220 ms. Otherwise the state is updated at once.
                                if (external.armOverride && !(Math.abs(armPosition - targetPosition) < 0.005f)) {
                                    Token token = new Token(0);
                                    ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(armPosition, targetPosition);
                                    valueAnimatorOfFloat.setDuration(220L);
                                    valueAnimatorOfFloat.setInterpolator(new DecelerateInterpolator());
                                    valueAnimatorOfFloat.addUpdateListener(new DragUpdateListener(this, 2));
                                    valueAnimatorOfFloat.addListener(new AnimationEndListener(token, this, 0));
                                    valueAnimatorOfFloat.start();
                                    this.dragSettleAnimator = valueAnimatorOfFloat;
                                } else {
                                    external.update();
                                    notifyReadingChanged();
                                }
                                break;
                            }
                            case 8:
                                settleIndicatorPiece(this.indicatorGaugeRect, true);
                                break;
                            case 9:
                                settleIndicatorPiece(this.indicatorPieceRect, false);
                                break;
                            case 10:
                            case 11: {
                                ValueAnimator valueAnimator9 = this.indicatorSnapAnimator;
                                if (valueAnimator9 != null) {
                                    valueAnimator9.cancel();
                                }
                                float travel = indicatorState.travel;
                                float knobOffset = this.settleOffset;
                                // A probe or knob at rest, with travel under 0.005 and offset
                                // under 0.5, is cleared immediately. Otherwise travel animates to
                                // 0 over 220 ms, and the listener gets the knob offset to return.
                                if (Math.abs(travel) < 0.005f && Math.abs(knobOffset) < 0.5f) {
                                    indicatorState.setLift(0.0f);
                                    this.settleOffset = 0.0f;
                                    this.settleActive = false;
                                    notifyReadingChanged();
                                    break;
                                }
                                Token token = new Token(0);
                                ValueAnimator valueAnimatorOfFloat4 = ValueAnimator.ofFloat(travel, 0.0f);
                                valueAnimatorOfFloat4.setDuration(220L);
                                valueAnimatorOfFloat4.setInterpolator(new DecelerateInterpolator());
                                valueAnimatorOfFloat4.addUpdateListener(new BevelSettleListener(this, knobOffset, 1));
                                valueAnimatorOfFloat4.addListener(new AnimationEndListener(token, this, 1));
                                valueAnimatorOfFloat4.start();
                                this.indicatorSnapAnimator = valueAnimatorOfFloat4;
                                break;
                            }
                            default:
                                break;
                        }
                        notifyReadingChanged();
                        // Only a real UP counts as a click. A CANCEL does not.
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            super.performClick();
                        }
                        // Clears the target and gives the parent back the right to intercept
                        // touches. Then onInteractionFinished runs.
                        this.touchTarget = none;
                        ViewParent parent3 = getParent();
                        if (parent3 != null) {
                            parent3.requestDisallowInterceptTouchEvent(false);
                        }
                        Callback callback = this.onInteractionFinished;
                        if (callback != null) {
                            callback.invoke();
                        }
                        invalidate();
                        return true;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    public final void drawBevelPin(Canvas canvas, float x) {
        Paint paint = this.fillPaint;
        paint.setColor(Color.rgb(205, 205, 205));
        // A pin is a light circle of radius 8 at y 216.5 with a 2-unit dark slot through its
        // middle.
        canvas.drawCircle(x, 216.5f, 8.0f, paint);
        paint.setColor(Color.rgb(125, 125, 125));
        canvas.drawRect(x - 1.0f, 210.5f, x + 1.0f, 222.5f, paint);
    }

    @Override
    public final boolean performClick() {
        // Returns true whatever View.performClick returns.
        super.performClick();
        return true;
    }

    public final void drawBevelDial(Canvas canvas, float top) {
        // All three bevel layers share one 800-unit square starting at top, and each rotation is
        // about its centre.
        RectF rectF = new RectF(0.0f, top, 800.0f, top + 800.0f);
        Drawable drawable = this.bevelBv4Drawable;
        BevelState bevelState = this.bevel;
        float rotation = bevelState.rotation;
        float centerX = rectF.centerX();
        float centerY = rectF.centerY();
        int iSave = canvas.save();
        canvas.rotate(rotation, centerX, centerY);
        try {
            drawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            drawable.draw(canvas);
        } finally {
            canvas.restoreToCount(iSave);
        }
        this.bevelBv5Drawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        this.bevelBv5Drawable.draw(canvas);
        // Example: bratelix step 6 gives 6 / 12 * 23 = 11.5 degrees. A step of 12 or more is drawn
        // as 0.
        Drawable bratelixDrawable = this.bevelBv7Drawable;
        // Bratelix scale offset, mirrored when the blade points the other way.
        float bratelixOffset = (bevelState.bratelixStep() >= 12 ? 0 : bevelState.bratelixStep()) / 12.0f * 23.0f;
        float bratelixRotation = bevelState.rotation < -45.0f ? -bratelixOffset : bratelixOffset;
        float centerX1 = rectF.centerX();
        float centerY1 = rectF.centerY();
        int iSave2 = canvas.save();
        canvas.rotate(bratelixRotation, centerX1, centerY1);
        try {
            bratelixDrawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            bratelixDrawable.draw(canvas);
        } finally {
            canvas.restoreToCount(iSave2);
        }
    }

    public final void drawExternal(Canvas canvas) {
        Paint paint = this.bitmapPaint;
        ExternalScale external = this.external;
        // The arm swings by the clamped displacement in degrees about (490.957, 289.974), the same
        // pivot hitTestArm rotates back around.
        float armAngle = MathClamp.clamp(external.displacement(), 0.0f, 10.0f);
        int iSave = canvas.save();
        canvas.rotate(armAngle, 490.957f, 289.974f);
        try {
            canvas.drawBitmap(this.extArmBitmap, null, new RectF(168.957f, 48.974f, 702.957f, 289.974f), paint);
        } finally {
            canvas.restoreToCount(iSave);
        }
        RectF rectF = new RectF(168.929f, 287.966f, 508.929f, 391.966f);
        canvas.drawBitmap(this.extBaseArmBitmap, null, rectF, paint);
        RectF bodyRect = new RectF(463.0f, 147.0f, 706.0f, 423.0f);
        canvas.drawBitmap(this.extBodyBitmap, null, bodyRect, paint);
        // The dial body rotates with needleAngle, while the scale printed over it stays fixed.
        float dialAngle = this.needleAngle;
        int iSave2 = canvas.save();
        canvas.rotate(dialAngle, 853.0f, 284.5f);
        try {
            canvas.drawBitmap(this.extDialBodyBitmap, null, new RectF(644.0f, 76.0f, 1062.0f, 493.0f), paint);
        } finally {
            canvas.restoreToCount(iSave2);
        }
        RectF dialScaleRect = new RectF(748.0f, 179.0f, 959.0f, 390.0f);
        canvas.drawBitmap(this.extDialScaleBitmap, null, dialScaleRect, paint);
        // The main needle turns 360 degrees per unit of displacement and the small needle a tenth
        // of that.
        drawRotatedBitmap(canvas, this.extMainNeedleBitmap, new RectF(840.969f, 109.969f, 864.969f, 337.969f), 852.969f, 285.969f, external.displacement() * 360.0f);
        RectF smallNeedleRect = new RectF(845.963f, 192.963f, 858.963f, 341.963f);
        drawRotatedBitmap(canvas, this.extSmallNeedleBitmap, smallNeedleRect, 852.463f, 285.963f, external.displacement() * 36.0f);
        drawPointerBitmap(canvas, this.toleranceIndicator1Bitmap, EXTERNAL_TOLERANCE_MIN_RECT, 853.0f, 284.5f, this.externalMinAngle);
        drawPointerBitmap(canvas, this.toleranceIndicator2Bitmap, EXTERNAL_TOLERANCE_MAX_RECT, 853.0f, 284.5f, this.externalMaxAngle);
        if (external.mode == MeasurementMode.DIRECT) {
            float barHeight = external.pieceSize * 5.3f;
            RectF primaryRect = this.primaryRect;
            // Direct mode keeps the primary bar's height in step with pieceSize. A bar under 10
            // units tall, or more than 0.5 off, gets its bottom reset to top + pieceSize * 5.3.
            if (primaryRect.height() < 10.0f || Math.abs(primaryRect.height() - barHeight) > 0.5f) {
                primaryRect.bottom = primaryRect.top + barHeight;
            }
            drawBar(canvas, primaryRect, false, null);
        } else {
            String gaugeLabel = String.format(Locale.US, "%.2f mm", Arrays.copyOf(new Object[]{Float.valueOf(external.gaugeSize)}, 1));
            drawBar(canvas, this.externalGaugeRect, true, gaugeLabel);
            drawBar(canvas, this.relativePieceRect, false, null);
        }
        // Direct mode shows the scale's own reading text in a boxed label. Relative mode shows the
        // rounded getReading value with a sign in a plain label.
        if (external.mode == MeasurementMode.DIRECT) {
            drawLabel(canvas, external.readingText(), 10.0f, 180.0f, true);
            return;
        }
        String deviationText = getContext().getString(R.string.native_passameter_deviation_format, String.format(Locale.US, "%+.2f", Arrays.copyOf(new Object[]{Float.valueOf(getReading())}, 1)));
        drawLabel(canvas, deviationText, 800.0f, 20.0f, false);
    }

    public final void drawBar(Canvas canvas, RectF rectF, boolean isGauge, String label) {
        // The diagonal gradient uses grey for gauge bars and blue-grey for piece bars.
        LinearGradient linearGradient = new LinearGradient(rectF.left, rectF.top, rectF.right, rectF.bottom, isGauge ? new int[]{Color.rgb(220, 220, 220), Color.rgb(128, 128, 128), Color.rgb(235, 235, 235)} : new int[]{Color.rgb(195, 205, 215), Color.rgb(105, 120, 135), Color.rgb(225, 230, 235)}, null, Shader.TileMode.CLAMP);
        Paint paint = this.fillPaint;
        paint.setShader(linearGradient);
        canvas.drawRect(rectF, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setColor(Color.DKGRAY);
        RectF borderRect = new RectF(rectF);
        // The border is inset by half the stroke width, so the whole stroke stays inside the bar.
        borderRect.inset(paint.getStrokeWidth() / 2.0f, paint.getStrokeWidth() / 2.0f);
        canvas.drawRect(borderRect, paint);
        paint.setStyle(Paint.Style.FILL);
        if (label != null) {
            Paint textPaint = this.textPaint;
            textPaint.setColor(Color.rgb(25, 25, 25));
            textPaint.setTextSize(20.0f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            int iSave = canvas.save();
            // The label is clipped to the bar and its baseline is lowered 7 units to sit about the
            // centre. Alignment goes back to LEFT because textPaint is shared.
            canvas.clipRect(rectF);
            try {
                canvas.drawText(label, rectF.centerX(), rectF.centerY() + 7.0f, textPaint);
            } finally {
                canvas.restoreToCount(iSave);
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    public final void setInstrument(LegacyInstrumentType instrumentType) {
        // Switching type resets zoom and pan and lays the rects out again. Choosing the bevel also
        // restarts the drag-hint timer.
        this.type = instrumentType;
        if (instrumentType == LegacyInstrumentType.BEVEL_PROTRACTOR) {
            this.startUptimeMillis = SystemClock.uptimeMillis();
        }
        ValueAnimator valueAnimator = this.zoomAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.zoom = 1.0f;
        this.panX = 0.0f;
        this.panY = 0.0f;
        resetState();
        invalidate();
    }

    public final void setOnInteractionFinished(Callback callback) {
        this.onInteractionFinished = callback;
    }

    public final void setOnReadingChanged(Callback callback) {
        this.onReadingChanged = callback;
    }

    public final void setShowHelp(boolean show) {
        this.showHelp = show;
        // Hiding help also cancels the reveal and sweep animations and their overrides.
        if (!show) {
            cancelRunningAnimations();
        }
        invalidate();
    }

    public final void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, RectF rectF, float pivotX, float pivotY, float degrees) {
        // The rotation is about the given pivot and is undone in finally.
        int iSave = canvas.save();
        canvas.rotate(degrees, pivotX, pivotY);
        try {
            canvas.drawBitmap(bitmap, null, rectF, this.bitmapPaint);
        } finally {
            canvas.restoreToCount(iSave);
        }
    }

    public final void drawLabel(Canvas canvas, String text, float x, float y, boolean boxed) {
        Paint paint = this.textPaint;
        paint.setTextSize(26.0f);
        // -1 is opaque white. Boxed labels are white on a black box that is as wide as the text
        // plus 16 and 38 tall, and the text starts 8 in and 28 down.
        paint.setColor(boxed ? -1 : this.textColor);
        paint.setFakeBoldText(true);
        float boxWidth = paint.measureText(text) + 16.0f;
        if (boxed) {
            Paint paint2 = this.fillPaint;
            paint2.setStyle(Paint.Style.FILL);
            paint2.setColor(Color.BLACK);
            canvas.drawRoundRect(new RectF(x, y, boxWidth + x, 38.0f + y), 4.0f, 4.0f, paint2);
        }
        canvas.drawText(text, x + 8.0f, y + 28.0f, paint);
        paint.setFakeBoldText(false);
    }

    public final void drawIndicator(Canvas canvas) {
        boolean zWithinTolerance = false;
        IndicatorState indicatorState = this.indicator;
        // Drawing also writes state: probe travel is recomputed each frame from the seated block,
        // clamped to [0, 10] mm.
        indicatorState.setTravel(!indicatorState.seated ? 0.0f : MathClamp.clamp(getToleranceDelta(), 0.0f, 10.0f));
        RectF rectF = new RectF(0.0f, 1109.0f, 738.0f, 1174.0f);
        Bitmap bitmap = this.indicatorTableBitmap;
        Paint paint = this.bitmapPaint;
        canvas.drawBitmap(bitmap, null, rectF, paint);
        RectF columnRect = new RectF(514.0f, 104.0f, 848.0f, 1173.0f);
        canvas.drawBitmap(this.indicatorColumnBitmap, null, columnRect, paint);
        float armBaseY = this.armOffset + 170.4f;
        float fFloatValue = ((Number) getNeedleCenter().second).floatValue();
        RectF armRect = new RectF(227.98f, 184.997f + armBaseY, 787.98f, 402.997f + armBaseY);
        canvas.drawBitmap(this.indicatorArmBitmap, null, armRect, paint);
        // The pulse ring is centred on the column wheel, at (681, armOffset + 464.4) in drawing
        // units.
        if (!(this.pulseAlpha <= 0.0f)) {
            Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint2.setColor(Color.argb((int) (this.pulseAlpha * 210.0f), 45, 220, 95));
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(9.0f);
            canvas.drawCircle(681.0f, 294.0f + armBaseY, 121.0f, paint2);
        }
        // The top knob follows the knob drag only while a settle is active.
        float dialShift = this.settleActive ? this.settleOffset : 0.0f;
        RectF topKnobRect = new RectF(197.93f, 25.94f + armBaseY + dialShift, 260.93f, 151.94f + armBaseY + dialShift);
        canvas.drawBitmap(this.indicatorTopKnobBitmap, null, topKnobRect, paint);
        RectF sideKnobRect = new RectF(316.94f, 71.94f + armBaseY, 408.94f, 164.94f + armBaseY);
        drawRotatedBitmap(canvas, this.indicatorSideKnobBitmap, sideKnobRect, sideKnobRect.centerX(), sideKnobRect.centerY(), -6.0f);
        float topGaugeOffset = MathClamp.clamp(getGaugeOffset(), -36.0f, 0.0f);
        // The probe moves with the arm, rises with a seated block by up to 36 units, and rises 3.6
        // units per millimetre of travel. Its height is always 346.
        float probeTop = -indicatorState.travel * 3.6f + topGaugeOffset + (452.99f + armBaseY);
        float bottomGaugeOffset = MathClamp.clamp(getGaugeOffset(), -36.0f, 0.0f);
        float probeBottom = -indicatorState.travel * 3.6f + bottomGaugeOffset + (armBaseY + 798.99f);
        RectF probeRect = new RectF(199.96f, probeTop, 248.96f, probeBottom);
        canvas.drawBitmap(this.indicatorProbeBitmap, null, probeRect, paint);
        RectF sleeveRect = new RectF(186.98f, 476.98f + armBaseY, 260.98f, 602.98f + armBaseY);
        canvas.drawBitmap(this.indicatorSleeveBitmap, null, sleeveRect, paint);
        Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint.Style style = Paint.Style.STROKE;
        paint3.setStyle(style);
        paint3.setStrokeWidth(29.0f);
        // The bezel ring: a 29-unit gradient band at radius 205 between dark edge circles at 219.5
        // and 190.5, with white highlights at 216.5 and 193.5.
        paint3.setShader(new LinearGradient(9.360001f, fFloatValue - 219.5f, 448.36f, fFloatValue + 219.5f, new int[]{Color.rgb(250, 252, 252), Color.rgb(174, 181, 184), Color.rgb(88, 94, 97), Color.rgb(212, 217, 218), Color.rgb(112, 117, 119)}, new float[]{0.0f, 0.3f, 0.55f, 0.76f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(228.86f, fFloatValue, 205.0f, paint3);
        paint3.setShader(null);
        paint3.setStrokeWidth(2.2f);
        paint3.setColor(Color.rgb(54, 57, 58));
        canvas.drawCircle(228.86f, fFloatValue, 219.5f, paint3);
        canvas.drawCircle(228.86f, fFloatValue, 190.5f, paint3);
        paint3.setStrokeWidth(1.4f);
        paint3.setColor(Color.argb(210, 255, 255, 255));
        canvas.drawCircle(228.86f, fFloatValue, 216.5f, paint3);
        canvas.drawCircle(228.86f, fFloatValue, 193.5f, paint3);
        // The dial scale turns with bezelAngle about the needle centre.
        drawRotatedBitmap(canvas, this.indicatorDialScaleBitmap, new RectF(37.86f, 94.75f + armBaseY, 419.86f, 476.75f + armBaseY), 228.86f, fFloatValue, indicatorState.bezelAngle);
        RectF smallScaleRect = new RectF(116.98f, 170.98f + armBaseY, 339.98f, 393.98f + armBaseY);
        canvas.drawBitmap(this.indicatorSmallScaleBitmap, null, smallScaleRect, paint);
        RectF mainNeedleRect = new RectF(215.98f, 100.96f + armBaseY, 241.98f, 340.96f + armBaseY);
        Float mainOverride = this.needleOverride;
        // The main needle turns 360 degrees per unit of the reading. The small needle below turns
        // a tenth of that in the opposite direction.
        float mainNeedleAngle = (mainOverride != null ? mainOverride.floatValue() : indicatorState.reading()) * 360.0f;
        drawRotatedBitmap(canvas, this.indicatorMainNeedleBitmap, mainNeedleRect, 228.86f, fFloatValue, mainNeedleAngle);
        RectF smallNeedleRect = new RectF(158.97f, 205.97f + armBaseY, 176.97f, armBaseY + 255.97f);
        float smallNeedleCenterY = getDialShift() + 257.37f;
        Float smallOverride = this.needleOverride;
        drawRotatedBitmap(canvas, this.indicatorSmallNeedleBitmap, smallNeedleRect, 167.97f, smallNeedleCenterY, -((smallOverride != null ? smallOverride.floatValue() : indicatorState.reading()) * 360.0f) / 10.0f);
        RectF minToleranceRect = offsetForPerspective(STAND_TOLERANCE_MIN_RECT);
        RectF maxToleranceRect = offsetForPerspective(STAND_TOLERANCE_MAX_RECT);
        drawPointerBitmap(canvas, this.toleranceIndicator1Bitmap, minToleranceRect, 228.86f, fFloatValue, indicatorState.toleranceMinAngle);
        drawPointerBitmap(canvas, this.toleranceIndicator2Bitmap, maxToleranceRect, 228.86f, fFloatValue, indicatorState.toleranceMaxAngle);
        Context context = getContext();
        Locale locale = Locale.US;
        String gaugeText = String.format(locale, "%.2f", Arrays.copyOf(new Object[]{Float.valueOf(indicatorState.gaugeSize)}, 1));
        String gaugeLabel = context.getString(R.string.native_gauge_block_value, gaugeText);
        drawBar(canvas, this.indicatorGaugeRect, true, gaugeLabel);
        drawBar(canvas, this.indicatorPieceRect, false, null);
        float probeTipBase = this.armOffset + 170.4f + 798.99f;
        float tipGaugeOffset = MathClamp.clamp(getGaugeOffset(), -36.0f, 0.0f);
        float probeTipY = -indicatorState.travel * 3.6f + tipGaugeOffset + probeTipBase;
        // Gap from the probe tip to the table in millimetres, never below 0. For example, a tip at
        // 965.36 gives (1109 - 965.36) / 3.6 = 39.9.
        float rawGap = (1109.0f - probeTipY) / 3.6f;
        float gap = rawGap < 0.0f ? 0.0f : rawGap;
        // The gap marker is green when a seated block lifts the probe by 0.01 to 10 mm. While a
        // block is dragged unseated, only that block is tested. With nothing seated or dragged,
        // both blocks must pass.
        if (indicatorState.seated) {
            float toleranceDelta = getToleranceDelta();
            if (0.01f <= toleranceDelta && toleranceDelta <= 10.0f) {
                zWithinTolerance = true;
            }
        } else {
            TouchTarget touchTarget = this.touchTarget;
            if (touchTarget == TouchTarget.STAND_GAUGE) {
                zWithinTolerance = isWithinTolerance(indicatorState.gaugeSize);
            } else if (touchTarget == TouchTarget.STAND_PIECE) {
                zWithinTolerance = isWithinTolerance(indicatorState.pieceSize);
            } else if (isWithinTolerance(indicatorState.gaugeSize) && isWithinTolerance(indicatorState.pieceSize)) {
                zWithinTolerance = true;
            }
        }
        Paint paint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint4.setColor(zWithinTolerance ? Color.rgb(45, 190, 85) : Color.rgb(225, 55, 55));
        paint4.setStrokeWidth(2.0f);
        paint4.setStyle(style);
        // The marker is a vertical line at x 430 from the probe tip to the table, with 20-unit
        // ticks at both ends and the gap text midway.
        canvas.drawLine(430.0f, probeTipY, 430.0f, 1109.0f, paint4);
        canvas.drawLine(420.0f, probeTipY, 440.0f, probeTipY, paint4);
        canvas.drawLine(420.0f, 1109.0f, 440.0f, 1109.0f, paint4);
        paint4.setStyle(Paint.Style.FILL);
        paint4.setTextSize(24.0f);
        paint4.setTextAlign(Paint.Align.LEFT);
        String gapText = String.format(locale, "%.2f mm", Arrays.copyOf(new Object[]{Float.valueOf(gap)}, 1));
        canvas.drawText(gapText, 444.0f, (probeTipY + 1109.0f) / 2.0f + 8.0f, paint4);
        String deviationText = String.format(locale, "%+.2f mm", Arrays.copyOf(new Object[]{Float.valueOf(getDeviation())}, 1));
        drawLabel(canvas, deviationText, 300.0f, 790.0f, false);
    }

    public final void drawPointerBitmap(Canvas canvas, Bitmap bitmap, RectF rectF, float pivotX, float pivotY, float targetAngle) {
        // Subtracts the bitmap's own rest angle (its centre as seen from the pivot), so it ends up
        // pointing at targetAngle. For example, a rest angle of 30 and a target of 50 turn it by 20
        // degrees.
        drawRotatedBitmap(canvas, bitmap, rectF, pivotX, pivotY, targetAngle - angleOf(rectF.centerX(), rectF.centerY(), pivotX, pivotY));
    }

    public final Drawable getDrawable(int resId) {
        // Loads the drawable with the context theme. A null result is logged through Logger.fail
        // and null is returned.
        Resources resources = getResources();
        Resources.Theme theme = getContext().getTheme();
        ThreadLocal cache = ResourceHolder.cache;
        Drawable drawable = resources.getDrawable(resId, theme);
        if (drawable != null) {
            return drawable;
        }
        Logger.fail("Required value was null.");
        return null;
    }

    // Rotates the touch point back into the arm's rest frame and tests it against the arm's segments.
    public final boolean hitTestArm(float x, float y) {
        // The arm rest frame is reached by rotating by minus the same clamped displacement that
        // drawExternal applies.
        double dRadians = Math.toRadians(-MathClamp.clamp(this.external.displacement(), 0.0f, 10.0f));
        double dx = x - 490.957f;
        double cosX = Math.cos(dRadians) * dx;
        double dy = y - 289.974f;
        float restX = (float) (cosX - Math.sin(dRadians) * dy) + 490.957f;
        double sinX = Math.sin(dRadians) * dx;
        float restY = (float) (Math.cos(dRadians) * dy + sinX) + 289.974f;
        // The arm counts as three segments, each 34 units wide on either side: base to elbow,
        // elbow to tip, and elbow to pivot.
        return distanceToSegment(restX, restY, 170.0f, 280.0f, 472.0f, 216.0f) <= 34.0f || distanceToSegment(restX, restY, 472.0f, 216.0f, 700.0f, 55.0f) <= 34.0f
                || distanceToSegment(restX, restY, 472.0f, 216.0f, 489.0f, 289.0f) <= 34.0f;
    }

    /**
     * The home rect keeps the bar's current size. Primary and gauge bars go to x 20 and the
     * relative piece to x 245, all at top 18. isPrimary takes priority over isGauge.
     */
    public final RectF getBoundsRect(boolean isGauge, boolean isPrimary) {
        RectF rectF;
        if (isPrimary) {
            rectF = this.primaryRect;
        } else if (isGauge) {
            rectF = this.externalGaugeRect;
        } else {
            rectF = this.relativePieceRect;
        }
        // Primary and gauge bars go home to x 20, the relative piece to x 245.
        float left = (isPrimary || isGauge) ? 20.0f : 245.0f;
        return new RectF(left, 18.0f, rectF.width() + left, rectF.height() + 18.0f);
    }
}
