/*
 * Simulates a digital micrometer: a body bitmap, a rod bitmap that slides with the engine value, a
 * shaded thimble and ratchet, a round workpiece and a digital readout, all drawn in a fixed
 * content space that is scaled and panned into the view. Touch drags, mouse scroll and D-pad keys
 * all change MicrometerEngine's value and then call notifyReading and invalidate, so listeners and
 * the drawing show the same zero-corrected number. onTouchEvent picks one DragTarget on
 * ACTION_DOWN and stores it in dragMode; later move and release events act only on that target.
 * baseScale, zoom, offsetX and offsetY are shared by drawing, hit testing through toContent,
 * zooming and the magnifier lens, which redraws the same content at 2.5 × baseScale inside a
 * circular clip.
 */
package com.bratelix.tavifom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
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

import java.util.Arrays;
import java.util.Locale;

import unnamed.AnimationEndListener;
import unnamed.Callback;
import unnamed.DefaultArgsMarker;
import unnamed.DragTarget;
import unnamed.DragUpdateListener;
import unnamed.Errors;
import unnamed.GestureListener;
import unnamed.GestureSnapHelper;
import unnamed.IntRange;
import unnamed.Interpolation;
import unnamed.LengthUnit;
import unnamed.MathClamp;
import unnamed.MicrometerEngine;
import unnamed.Pair;
import unnamed.PieceStateCallback;
import unnamed.RandomHolder;
import unnamed.RandomSource;
import unnamed.ScaleListener;
import unnamed.ValueCallback;
import unnamed.ViewportUpdateListener;
import unnamed.VisualTheme;

/**
 * Content is laid out in fixed units: the body and rod bitmaps fill 1154 × 507, and the viewport
 * fits a 1212 × 507 area so the thimble, whose right edge is at x = 1212, stays on screen.
 */
public final class DigitalMicrometerView extends View {

    // Hit areas and drawing regions, in content coordinates
    public static final RectF readoutRect = new RectF(590.0F, 58.0F, 837.0F, 161.0F);
    /**
     * Button rects are hit-tested after inflate: by 6 or 14 units on press and by 13 units on
     * release.
     */
    public static final RectF powerButtonRect = new RectF(546.0F, 204.0F, 633.0F, 240.0F);
    public static final RectF unitButtonRect = new RectF(661.0F, 204.0F, 748.0F, 240.0F);
    public static final RectF zeroButtonRect = new RectF(784.0F, 204.0F, 878.0F, 240.0F);
    /**
     * The right 62 units of this rect are drawn as the ratchet and the rest as the knurled
     * thimble; scroll and drag inside it move the spindle.
     */
    public static final RectF thimbleRect = new RectF(812.0F, 4.0F, 1212.0F, 144.0F);

    /**
     * Holds the spindle value in millimetres, the unit, the power flag, the zero offset and the
     * zero-error divisions that notifyReading and drawBody combine into the displayed reading.
     */
    public final MicrometerEngine engine;
    /**
     * While true, pinch zoom and scroll zoom are off, and a second finger or a press away from the
     * lens turns the lens off.
     */
    public boolean magnifierEnabled;
    public final Bitmap bodyBitmap;
    public final Bitmap rodBitmap;
    public final Bitmap magnifierBitmap;
    public final int backgroundColor;
    public final Paint bitmapPaint;
    public final Paint shapePaint;
    public final Paint readoutPaint;
    public final Paint unitPaint;
    public final Paint gradientPaint;
    public final Paint linePaint;
    public final Paint fillPaint;
    /**
     * Workpiece size in millimetres, set by reset to a random value from 6.000 to 12.000; while
     * engaged, the spindle can't move below it.
     */
    public float reading;
    /**
     * Scale that fits the content into the view; zoom multiplies it, and baseScale × zoom is the
     * scale used everywhere.
     */
    public float baseScale = 1.0f;
    public float zoom = 1.0f;
    /**
     * View-pixel position of the content origin.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Previous position of the tracked pointer, used to get per-move deltas for panning.
     */
    public float lastX;
    public float lastY;
    /**
     * -1 means no tracked pointer; it is set on ACTION_DOWN and cleared on release.
     */
    public int activePointerId = -1;
    public DragTarget dragMode;
    /**
     * Counts resets made while unlocked; isCurrentPointer compares a caller's count with it.
     */
    public int resetCount;
    /**
     * Content distance from the workpiece's top-left corner to the grab point, so the piece
     * doesn't jump to the finger when dragged.
     */
    public float grabOffsetX;
    public float grabOffsetY;
    /**
     * Last two-finger centroid in view pixels; each multi-pointer move pans by the change from it.
     */
    public float pinchX;
    public float pinchY;
    /**
     * Workpiece rect in content units; after reset, width and height are both reading × 8.09696.
     */
    public float pieceX;
    public float pieceY;
    public float pieceWidth;
    public float pieceHeight;
    /**
     * engaged means the piece is seated between anvil and spindle; pieceContact means the spindle
     * is within 0.002 mm of reading while engaged; locked makes onTouchEvent drop all touches.
     */
    public boolean engaged;
    public boolean pieceContact;
    public boolean locked;
    /**
     * Lens anchor in view pixels; the lens circle itself is drawn 36 dp above magnifierY.
     */
    public float magnifierX;
    public float magnifierY;
    public float magnifierGrabX;
    public float magnifierGrabY;
    /**
     * Set to 89 × density, with density raised to at least 0.75, so the radius is never below
     * 66.75 px.
     */
    public final float magnifierRadius;
    /**
     * animator moves the spindle and viewportAnimator moves zoom and pan; each is cancelled before
     * the other code writes the same values.
     */
    public ValueAnimator animator;
    public ValueAnimator viewportAnimator;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    public final GestureSnapHelper snapHelper;
    /**
     * Listener hooks, each optional and checked for null before each call.
     */
    public PieceStateCallback onPieceStateChanged;
    public ValueCallback onReadingChanged;
    public ValueCallback onPowerChanged;
    public ValueCallback onUnitChanged;
    public Callback onZeroPressed;
    public Callback onInteractionFinished;

    /**
     * Passes mask 2 so the attribute set is taken as null.
     */
    public DigitalMicrometerView(Context context) {
        this(context, null, 2, null);
    }

    public DigitalMicrometerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // A missing saved id gives null, which matches no theme id, so the STEEL palette is used;
        // the same happens for an unknown id.
        SharedPreferences preferences = context.getSharedPreferences("app_visual_theme", Context.MODE_PRIVATE);
        String selectedId = preferences.getString("selected_theme", null);
        VisualTheme selected = null;
        for (VisualTheme theme : VisualTheme.ALL) {
            if (theme.id.equals(selectedId)) {
                selected = theme;
                break;
            }
        }
        this.backgroundColor = (selected == null ? VisualTheme.STEEL : selected).palette.background;
        MicrometerEngine micrometerEngine = new MicrometerEngine();
        // The engine starts powered and in millimetres, so the readout is visible on the first
        // frame.
        micrometerEngine.unit = LengthUnit.MM;
        micrometerEngine.powered = true;
        this.engine = micrometerEngine;
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setDither(true);
        this.bitmapPaint = bitmapPaint;
        this.shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint readoutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        readoutPaint.setColor(Color.BLACK);
        Typeface typeface = Typeface.MONOSPACE;
        readoutPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        readoutPaint.setTextAlign(Paint.Align.CENTER);
        // Monospace digits keep the readout width steady as the value changes; the 0.9 text scale
        // narrows them to fit readoutRect.
        readoutPaint.setTextScaleX(0.9f);
        this.readoutPaint = readoutPaint;
        Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(Color.BLACK);
        unitPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        unitPaint.setTextAlign(Paint.Align.RIGHT);
        unitPaint.setTextSize(13.0f);
        this.unitPaint = unitPaint;
        this.gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // These stroke settings are the defaults drawBody relies on; it changes them for one line
        // and sets them back before the ratchet is drawn.
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.argb(135, 255, 255, 255));
        linePaint.setStrokeWidth(2.2f);
        this.linePaint = linePaint;
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // All three bitmaps must decode, because loadBitmap reports a failure instead of returning
        // a usable value.
        this.bodyBitmap = loadBitmap(R.drawable.corpmicrometrudigital);
        this.rodBitmap = loadBitmap(R.drawable.native_micro_rod);
        this.magnifierBitmap = loadBitmap(R.drawable.native_magnifier_frame);
        this.dragMode = DragTarget.NONE;
        this.snapHelper = new GestureSnapHelper(this);
        // Starting workpiece rect, used until reset sets a size from the random reading.
        this.pieceX = 900.0f;
        this.pieceY = 200.0f;
        this.pieceWidth = 80.0f;
        this.pieceHeight = 80.0f;
        float density = getResources().getDisplayMetrics().density;
        this.magnifierRadius = (density < 0.75f ? 0.75f : density) * 89.0f;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, 3));
        this.gestureDetector = new GestureDetector(context, new GestureListener(this, 3));
        setBackgroundColor(this.backgroundColor);
        // Focus is needed for onKeyDown to get D-pad and Escape keys; onTouchEvent also asks for
        // focus on each touch.
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Value 1 is IMPORTANT_FOR_ACCESSIBILITY_YES.
        setImportantForAccessibility(1);
    }

    public DigitalMicrometerView(Context context, AttributeSet attributeSet, int defaultsMask, DefaultArgsMarker defaultArgsMarker) {
        // Bit 2 of defaultsMask means the attribute set was left at its default, null.
        this(context, (defaultsMask & 2) != 0 ? null : attributeSet);
    }

    public final MicrometerEngine getEngine() {
        return this.engine;
    }

    public final boolean getMagnifierEnabled() {
        return this.magnifierEnabled;
    }

    public final Callback getOnInteractionFinished() {
        return this.onInteractionFinished;
    }

    public final ValueCallback getOnPowerChanged() {
        return this.onPowerChanged;
    }

    public final ValueCallback getOnReadingChanged() {
        return this.onReadingChanged;
    }

    public final ValueCallback getOnUnitChanged() {
        return this.onUnitChanged;
    }

    public final Callback getOnZeroPressed() {
        return this.onZeroPressed;
    }

    public final void setOnReadingChanged(ValueCallback valueCallback) {
        this.onReadingChanged = valueCallback;
    }

    public final void setOnPowerChanged(ValueCallback valueCallback) {
        this.onPowerChanged = valueCallback;
    }

    public final void setOnUnitChanged(ValueCallback valueCallback) {
        this.onUnitChanged = valueCallback;
    }

    public final void setOnZeroPressed(Callback callback) {
        this.onZeroPressed = callback;
    }

    public final void setOnInteractionFinished(Callback callback) {
        this.onInteractionFinished = callback;
    }

    /**
     * The unit listener runs before notifyReading, so it learns the new unit before the reading
     * listener gets the converted value; the listener fires even when the unit is unchanged.
     */
    public final void setUnit(LengthUnit micrometerUnit) {
        this.engine.unit = micrometerUnit;
        ValueCallback valueCallback = this.onUnitChanged;
        if (valueCallback != null) {
            valueCallback.invoke(micrometerUnit);
        }
        notifyReading();
        invalidate();
    }

    public final void setZeroErrorDivisions(int errorDivisions) {
        // Limited to -5..5; each division adds 0.001 mm to the readout, so 3 adds 0.003 mm.
        this.engine.zeroErrorDivisions = MathClamp.clamp(errorDivisions, -5, 5);
        notifyReading();
        invalidate();
    }

    public final void setMagnifierEnabled(boolean enabled) {
        if (this.magnifierEnabled == enabled) {
            return;
        }
        // Enabling resets the viewport to the fitted view at zoom 1 and moves the lens under the
        // readout; disabling keeps the current viewport and lens position.
        if (enabled) {
            updateScale(true);
            updateMagnifierCenter();
        }
        this.magnifierEnabled = enabled;
        invalidate();
    }

    public final PieceStateCallback getOnPieceStateChanged() {
        return this.onPieceStateChanged;
    }

    public final void setOnPieceStateChanged(PieceStateCallback pieceStateCallback) {
        this.onPieceStateChanged = pieceStateCallback;
    }

    /**
     * Acts only when contact changes, so haptic feedback and the listener don't repeat on every
     * move; feedback fires only when contact starts during a thimble drag.
     */
    private final void setPieceContact(boolean contact) {
        if (this.pieceContact != contact) {
            this.pieceContact = contact;
            if (contact && this.dragMode == DragTarget.MICROMETER_THIMBLE) {
                this.snapHelper.contactFeedback();
            }
            PieceStateCallback pieceStateCallback = this.onPieceStateChanged;
            if (pieceStateCallback != null) {
                pieceStateCallback.invoke(Boolean.valueOf(this.engaged), Boolean.valueOf(this.pieceContact), Float.valueOf(this.reading));
            }
        }
    }

    /**
     * Example: a 2424 × 1014 view gives min(2.0, 2.0) × 0.985 = 1.97; the 0.985 factor leaves a
     * small border. Unlike updateScale this animates zoom and offsets over 220 ms.
     */
    public final void fitToView() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float min = Math.min(getWidth() / 1212.0f, getHeight() / 507.0f) * 0.985f;
        this.baseScale = min;
        animateViewport(1.0f, Interpolation.centerOffset(min, 1212.0f, getWidth(), 2.0f), Interpolation.centerOffset(min, 507.0f, getHeight(), 2.0f));
    }

    /**
     * Same fit as fitToView but applied at once; cancelling viewportAnimator first stops a running
     * animation from carrying on after zoom and offsets are reset.
     */
    public final void updateScale(boolean redraw) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (this.viewportAnimator != null) {
            this.viewportAnimator.cancel();
        }
        this.baseScale = Math.min(getWidth() / 1212.0f, getHeight() / 507.0f) * 0.985f;
        this.zoom = 1.0f;
        this.offsetX = Interpolation.centerOffset(this.baseScale, 1212.0f, getWidth(), 2.0f);
        this.offsetY = Interpolation.centerOffset(this.baseScale, 507.0f, getHeight(), 2.0f);
        if (redraw) {
            invalidate();
        }
    }

    /**
     * The start is the current engine.value and the target is limited to 0..25 mm; any earlier
     * spindle animation is cancelled so two can't drive the value together.
     */
    public final void animateTo(float targetPosition, long durationMs, Callback callback) {
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(this.engine.value, MathClamp.clamp(targetPosition, 0.0f, 25.0f));
        animator.setDuration(durationMs);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new DragUpdateListener(this, 1));
        if (callback != null) {
            animator.addListener(new AnimationEndListener(callback, 1));
        }
        animator.start();
        this.animator = animator;
    }

    /**
     * Start values are captured now, so the animation runs from wherever the viewport is at the
     * call, with a decelerating 220 ms ease.
     */
    public final void animateViewport(float targetZoom, float targetX, float targetY) {
        float startZoom = this.zoom;
        float startX = this.offsetX;
        float startY = this.offsetY;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(220L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ViewportUpdateListener(this, startZoom, targetZoom, startX, targetX, startY, targetY, 3));
        animator.start();
        this.viewportAnimator = animator;
    }

    /**
     * True only while locked and only for the count that matches resetCount; a reset made while
     * unlocked bumps the count, so an older count gives false.
     */
    public final boolean isCurrentPointer(int count) {
        return this.locked && count == this.resetCount;
    }

    /**
     * resetCount grows only when unlocked, so a locked view keeps its current count valid through
     * a reset.
     */
    public final void reset() {
        if (!this.locked) {
            this.resetCount++;
        }
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.engaged = false;
        this.pieceContact = false;
        IntRange range = new IntRange(6000, 12000, 1);
        RandomSource random = RandomHolder.random;
        // Example: a draw of 8437 gives reading 8.437 mm and a square piece 8.437 × 8.09696 ≈ 68.3
        // content units on a side, the same mm-to-unit factor the rod uses.
        this.reading = MathClamp.randomIn(range) / 1000.0f;
        this.pieceHeight = this.reading * 8.09696f;
        this.pieceWidth = this.pieceHeight;
        this.pieceX = 900.0f;
        this.pieceY = 200.0f;
        // Spindle goes to 0 and the zero offset is cleared, so a new piece starts unseated with
        // the spindle closed.
        this.engine.setValue(0.0f);
        this.engine.zeroOffset = 0.0f;
        PieceStateCallback pieceStateCallback = this.onPieceStateChanged;
        if (pieceStateCallback != null) {
            Boolean bool = Boolean.FALSE;
            pieceStateCallback.invoke(bool, bool, Float.valueOf(this.reading));
        }
        notifyReading();
        invalidate();
    }

    /**
     * Uses the same formula as the readout in drawBody, so the two must change together:
     * snap(snap(snap(divisions × 0.001) + snap(value)) − zeroOffset), divided by 25.4 for inches,
     * so 25.4 mm is reported as 1.0 in.
     */
    public final void notifyReading() {
        ValueCallback valueCallback = this.onReadingChanged;
        if (valueCallback != null) {
            MicrometerEngine micrometerEngine = this.engine;
            float snapped = MicrometerEngine.snap(micrometerEngine.value);
            float millimeters = MicrometerEngine.snap(MicrometerEngine.snap(MicrometerEngine.snap(micrometerEngine.zeroErrorDivisions * 0.001f) + snapped) - micrometerEngine.zeroOffset);
            valueCallback.invoke(Float.valueOf(micrometerEngine.unit == LengthUnit.MM ? millimeters : millimeters / 25.4f));
        }
    }

    /**
     * margin is the larger of 72 dp and 36% of the view side. Example: width 1000 px, content 800
     * px, density 2 gives margin max(144, 360) = 360 and centred offset 100, so offsetX stays in
     * -260..460. Wider content may move until its edge is margin inside the view.
     */
    public final void clampOffset() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float scale = this.baseScale * this.zoom;
        float contentWidth = 1212.0f * scale;
        float contentHeight = scale * 507.0f;
        float marginX = Math.max(getResources().getDisplayMetrics().density * 72.0f, getWidth() * 0.36f);
        float marginY = Math.max(getResources().getDisplayMetrics().density * 72.0f, getHeight() * 0.36f);
        float centeredX = (getWidth() - contentWidth) / 2.0f;
        float centeredY = (getHeight() - contentHeight) / 2.0f;
        this.offsetX = contentWidth <= ((float) getWidth()) ? MathClamp.clamp(this.offsetX, centeredX - marginX, centeredX + marginX) : MathClamp.clamp(this.offsetX, (getWidth() - contentWidth) - marginX, marginX);
        this.offsetY = contentHeight <= ((float) getHeight()) ? MathClamp.clamp(this.offsetY, centeredY - marginY, centeredY + marginY) : MathClamp.clamp(this.offsetY, (getHeight() - contentHeight) - marginY, marginY);
    }

    /**
     * Puts the lens 0.8 radius below the readout centre, then keeps it 8 px from the edges;
     * Math.max stops the upper bound going below the lower one on a view too small for the lens.
     */
    public final void updateMagnifierCenter() {
        float scale = this.baseScale * this.zoom;
        float centerX = readoutRect.centerX() * scale + this.offsetX;
        float radius = this.magnifierRadius;
        this.magnifierX = MathClamp.clamp(centerX, radius + 8.0f, Math.max(radius + 8.0f, getWidth() - radius - 8.0f));
        this.magnifierY = MathClamp.clamp(0.8f * radius + (readoutRect.centerY() * scale + this.offsetY), radius + 8.0f, Math.max(8.0f + radius, getHeight() - radius * 0.6f));
    }

    /**
     * Keeps the content point under the focus fixed. Example: baseScale 1, zoom 1, factor 1.5,
     * focus 300, offset 0 gives contentX 300 and new offset 300 − 450 = −150, so that point still
     * maps to 300 px. Zoom stays in 1..3, and a change under 1e-4, such as at a limit, is ignored.
     */
    public final void zoomAt(float factor, float focusX, float focusY) {
        if (this.viewportAnimator != null) {
            this.viewportAnimator.cancel();
        }
        float oldZoom = this.zoom;
        float newZoom = MathClamp.clamp(factor * oldZoom, 1.0f, 3.0f);
        if (Math.abs(newZoom - oldZoom) < 1.0E-4f) {
            return;
        }
        float baseScale = this.baseScale;
        float oldScale = oldZoom * baseScale;
        float contentX = (focusX - this.offsetX) / oldScale;
        float contentY = (focusY - this.offsetY) / oldScale;
        this.zoom = newZoom;
        float newScale = baseScale * newZoom;
        this.offsetX = focusX - (contentX * newScale);
        this.offsetY = focusY - (contentY * newScale);
        clampOffset();
        invalidate();
    }

    /** Converts view coordinates to content coordinates. */
    public final Pair<Float, Float> toContent(float x, float y) {
        float scale = this.baseScale * this.zoom;
        // A zero scale returns the origin instead of dividing by zero.
        return scale == 0.0f ? new Pair<>(Float.valueOf(0.0f), Float.valueOf(0.0f)) : new Pair<>(Float.valueOf((x - this.offsetX) / scale), Float.valueOf((y - this.offsetY) / scale));
    }

    /**
     * Averages every pointer in the event, including one that is going up.
     */
    public static Pair<Float, Float> centroid(MotionEvent motionEvent) {
        int pointerCount = motionEvent.getPointerCount();
        float sumX = 0.0f;
        float sumY = 0.0f;
        for (int i = 0; i < pointerCount; i++) {
            sumX += motionEvent.getX(i);
            sumY += motionEvent.getY(i);
        }
        return new Pair<>(Float.valueOf(sumX / motionEvent.getPointerCount()), Float.valueOf(sumY / motionEvent.getPointerCount()));
    }

    /**
     * A hit is either within 1.25 radius of the lens centre, which is 36 dp above magnifierY, or
     * inside a rect from 0.25 to 1.35 radius right and 0.6 to 2.35 radius below that centre.
     */
    public final boolean isNearMagnifier(float x, float y) {
        float lensY = this.magnifierY - (getResources().getDisplayMetrics().density * 36.0f);
        boolean inLens = ((float) Math.hypot(x - this.magnifierX, y - lensY)) <= this.magnifierRadius * 1.25f;
        float radius = this.magnifierRadius;
        return inLens || new RectF(this.magnifierX + (0.25f * radius), lensY + (0.6f * radius), this.magnifierX + (1.35f * radius), lensY + (2.35f * radius)).contains(x, y);
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change refits the view, so any zoom or pan is lost; the lens is placed only
        // while both of its coordinates are still 0.
        updateScale(true);
        if (this.magnifierX == 0.0f && this.magnifierY == 0.0f) {
            updateMagnifierCenter();
        }
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(this.backgroundColor);
        float panX = this.offsetX;
        float panY = this.offsetY;
        // Pan is applied before scale so offsets stay in view pixels; restoreToCount in finally
        // keeps the canvas balanced if drawing throws.
        int save = canvas.save();
        canvas.translate(panX, panY);
        try {
            float scale = this.baseScale * this.zoom;
            canvas.scale(scale, scale);
            drawBody(canvas);
            drawDial(canvas);
        } finally {
            canvas.restoreToCount(save);
        }
        if (this.magnifierEnabled) {
            float lensY = this.magnifierY - (getResources().getDisplayMetrics().density * 36.0f);
            Pair<Float, Float> content = toContent(this.magnifierX, lensY);
            // The content point under the lens centre is limited to the body area, so the lens
            // never shows empty space beyond it.
            float magnifiedX = MathClamp.clamp(content.first.floatValue(), 0.0f, 1154.0f);
            float magnifiedY = MathClamp.clamp(content.second.floatValue(), 0.0f, 507.0f);
            // Lens scale ignores zoom, so the lens always shows 2.5 × the fitted scale.
            float lensScale = this.baseScale * 2.5f;
            Path path = new Path();
            path.addCircle(this.magnifierX, lensY, this.magnifierRadius, Path.Direction.CW);
            int lensSave = canvas.save();
            try {
                canvas.clipPath(path);
                canvas.drawColor(this.backgroundColor);
                canvas.translate(this.magnifierX, lensY);
                // Order matters: move to the lens centre, scale, then shift so the chosen content
                // point lands on that centre.
                canvas.scale(lensScale, lensScale);
                canvas.translate(-magnifiedX, -magnifiedY);
                drawBody(canvas);
                drawDial(canvas);
            } finally {
                canvas.restoreToCount(lensSave);
            }
            // Crosshair inside the lens
            this.shapePaint.setStyle(Paint.Style.STROKE);
            this.shapePaint.setStrokeWidth(Math.max(1.0f, getResources().getDisplayMetrics().density));
            this.shapePaint.setColor(Color.argb(90, 255, 255, 255));
            canvas.drawLine(this.magnifierX, lensY - (0.88f * this.magnifierRadius), this.magnifierX, lensY + (0.88f * this.magnifierRadius), this.shapePaint);
            canvas.drawLine(this.magnifierX - (0.88f * this.magnifierRadius), lensY, this.magnifierX + (0.88f * this.magnifierRadius), lensY, this.shapePaint);
            this.shapePaint.setStyle(Paint.Style.FILL);
            // The frame bitmap is 262 × 402 dp, placed so the lens centre sits 116 dp from its
            // left and top edges.
            RectF frameRect = new RectF(this.magnifierX - (116.0f * getResources().getDisplayMetrics().density), lensY - (116.0f * getResources().getDisplayMetrics().density), (this.magnifierX - (116.0f * getResources().getDisplayMetrics().density)) + (262.0f * getResources().getDisplayMetrics().density), (lensY - (116.0f * getResources().getDisplayMetrics().density)) + (402.0f * getResources().getDisplayMetrics().density));
            canvas.drawBitmap(this.magnifierBitmap, null, frameRect, this.bitmapPaint);
        }
    }

    public final void drawBody(Canvas canvas) {
        // Rod offset is the snapped value × 8.09696 units, so 10 mm moves it about 81 units right.
        float rodX = MicrometerEngine.snap(this.engine.value) * 8.09696f;
        RectF rodRect = new RectF(rodX, 0.0f, rodX + 1154.0f, 507.0f);
        canvas.drawBitmap(this.rodBitmap, null, rodRect, this.bitmapPaint);
        RectF thimbleBodyRect = new RectF(thimbleRect.left, thimbleRect.top, thimbleRect.right - 62.0f, thimbleRect.bottom);
        // With the 140-unit thimble height the ratchet is 92.4 tall, centred at y 74, so its top
        // is 27.8.
        float ratchetHeight = thimbleRect.height() * 0.66f;
        float ratchetTop = thimbleRect.centerY() - (ratchetHeight / 2.0f);
        RectF ratchetRect = new RectF(thimbleRect.right - 62.0f, ratchetTop, thimbleRect.right, ratchetHeight + ratchetTop);
        float knurlLeft = thimbleBodyRect.centerX() - 8.0f;
        // Knurl phase follows the spindle position, repeating every half millimetre
        float phase = MicrometerEngine.snap(this.engine.value) % 0.5f / 0.5f * 10.0f;
        this.gradientPaint.setShader(new LinearGradient(thimbleBodyRect.left, thimbleBodyRect.top, thimbleBodyRect.left, thimbleBodyRect.bottom, new int[]{Color.rgb(196, 196, 202), Color.rgb(112, 112, 118), Color.rgb(214, 214, 220)}, new float[]{0.0f, 0.52f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawRect(thimbleBodyRect, this.gradientPaint);
        this.gradientPaint.setShader(null);
        this.fillPaint.setShader(new LinearGradient(thimbleBodyRect.left, thimbleBodyRect.top, thimbleBodyRect.right, thimbleBodyRect.top, new int[]{Color.argb(85, 0, 0, 0), 0, Color.argb(95, 0, 0, 0)}, new float[]{0.0f, 0.45f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawRect(thimbleBodyRect, this.fillPaint);
        this.fillPaint.setShader(null);
        int save = canvas.save();
        canvas.clipRect(knurlLeft, thimbleBodyRect.top, thimbleBodyRect.right, thimbleBodyRect.bottom);
        try {
            float width = thimbleBodyRect.height();
            float start = (knurlLeft - width) + phase;
            // Diagonals are spaced 12 units and run one thimble height past each side so the
            // clipped area has no gaps at the corners.
            for (float lineX = start; lineX < thimbleBodyRect.right + width; lineX += 12.0f) {
                this.linePaint.setColor(Color.argb(105, 255, 255, 255));
                canvas.drawLine(lineX, thimbleBodyRect.bottom, lineX + width, thimbleBodyRect.top, this.linePaint);
                this.linePaint.setColor(Color.argb(68, 35, 35, 40));
                canvas.drawLine(lineX + 3.0f, thimbleBodyRect.bottom, lineX + width + 3.0f, thimbleBodyRect.top, this.linePaint);
            }
            // A second set in the opposite direction makes the cross-hatch; each line has a dark
            // twin 3 units to its right.
            for (float lineX = start; lineX < thimbleBodyRect.right + width; lineX += 12.0f) {
                this.linePaint.setColor(Color.argb(82, 255, 255, 255));
                canvas.drawLine(lineX, thimbleBodyRect.top, lineX + width, thimbleBodyRect.bottom, this.linePaint);
                this.linePaint.setColor(Color.argb(72, 35, 35, 40));
                canvas.drawLine(lineX + 3.0f, thimbleBodyRect.top, lineX + width + 3.0f, thimbleBodyRect.bottom, this.linePaint);
            }
        } finally {
            canvas.restoreToCount(save);
        }
        this.linePaint.setStrokeWidth(1.2f);
        this.linePaint.setColor(Color.argb(58, 20, 20, 24));
        canvas.drawLine(knurlLeft, thimbleBodyRect.top + 2.0f, knurlLeft, thimbleBodyRect.bottom - 2.0f, this.linePaint);
        // Restores the constructor's width and colour, which the ratchet lines and the next
        // frame's knurl lines expect.
        this.linePaint.setStrokeWidth(2.2f);
        this.linePaint.setColor(Color.argb(135, 255, 255, 255));
        this.gradientPaint.setShader(new LinearGradient(ratchetRect.left, ratchetRect.top, ratchetRect.left, ratchetRect.bottom, new int[]{Color.rgb(18, 18, 22), Color.rgb(46, 46, 52), Color.rgb(12, 12, 16)}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawRect(ratchetRect, this.gradientPaint);
        this.gradientPaint.setShader(null);
        int ratchetSave = canvas.save();
        canvas.clipRect(ratchetRect);
        try {
            // Ratchet lines use the same phase, so they move along with the knurl as the spindle
            // turns.
            for (float lineY = (ratchetRect.top - 12.0f) + phase; lineY < ratchetRect.bottom + 12.0f; lineY += 7.0f) {
                canvas.drawLine(ratchetRect.left + 5.0f, lineY, ratchetRect.right - 5.0f, lineY, this.linePaint);
            }
        } finally {
            canvas.restoreToCount(ratchetSave);
        }
        this.shapePaint.setStyle(Paint.Style.STROKE);
        this.shapePaint.setStrokeWidth(2.0f);
        this.shapePaint.setColor(Color.argb(90, 0, 0, 0));
        canvas.drawRect(thimbleBodyRect, this.shapePaint);
        canvas.drawRect(ratchetRect, this.shapePaint);
        this.shapePaint.setStyle(Paint.Style.FILL);
        RectF bodyRect = new RectF(0.0f, 0.0f, 1154.0f, 507.0f);
        // The body bitmap is drawn last, over the rod and thimble, so its opaque parts cover them.
        canvas.drawBitmap(this.bodyBitmap, null, bodyRect, this.bitmapPaint);
        // With power off the readout area is left as the bitmap shows it.
        if (!this.engine.powered) {
            return;
        }
        float snapped = MicrometerEngine.snap(this.engine.value);
        float fDisplayMillimeters = MicrometerEngine.snap(MicrometerEngine.snap(MicrometerEngine.snap(this.engine.zeroErrorDivisions * 0.001f) + snapped) - this.engine.zeroOffset);
        String str;
        float textSize;
        if (this.engine.unit == LengthUnit.MM) {
            // Locale.US forces a dot decimal point; inches get five decimals and a smaller font to
            // fit the same rect.
            str = String.format(Locale.US, "%.3f", Arrays.copyOf(new Object[]{Float.valueOf(fDisplayMillimeters)}, 1));
            textSize = 48.0f;
        } else {
            str = String.format(Locale.US, "%.5f", Arrays.copyOf(new Object[]{Float.valueOf(fDisplayMillimeters / 25.4f)}, 1));
            textSize = 40.0f;
        }
        this.readoutPaint.setTextSize(textSize);
        // Subtracting half of ascent plus descent centres the digits vertically in readoutRect.
        canvas.drawText(str, readoutRect.centerX() - 8.0f, (readoutRect.centerY() - ((this.readoutPaint.ascent() + this.readoutPaint.descent()) / 2.0f)) - 2.0f, this.readoutPaint);
        canvas.drawText(this.engine.unit == LengthUnit.MM ? "mm" : "in", readoutRect.right - 10.0f, readoutRect.bottom - 8.0f, this.unitPaint);
    }

    /**
     * Draws the workpiece as an oval; shapePaint's style is put back to FILL at the end because
     * other drawing shares it.
     */
    public final void drawDial(Canvas canvas) {
        RectF rectF = new RectF(this.pieceX, this.pieceY, this.pieceX + this.pieceWidth, this.pieceY + this.pieceHeight);
        this.shapePaint.setAlpha(255);
        this.shapePaint.setStyle(Paint.Style.FILL);
        this.shapePaint.setShader(new LinearGradient(rectF.left, rectF.top, rectF.right, rectF.bottom, new int[]{Color.rgb(210, 218, 222), Color.rgb(90, 102, 112), Color.rgb(215, 221, 224)}, (float[]) null, Shader.TileMode.CLAMP));
        canvas.drawOval(rectF, this.shapePaint);
        this.shapePaint.setShader(null);
        this.shapePaint.setStyle(Paint.Style.STROKE);
        this.shapePaint.setStrokeWidth(this.engaged ? 3.0f : 2.0f);
        this.shapePaint.setColor(this.engaged ? Color.rgb(0, 212, 255) : Color.rgb(75, 75, 75));
        canvas.drawOval(rectF, this.shapePaint);
        // A wide translucent cyan stroke over the outline marks a seated piece.
        if (this.engaged) {
            this.shapePaint.setColor(Color.argb(90, 0, 212, 255));
            this.shapePaint.setStrokeWidth(8.0f);
            canvas.drawOval(rectF, this.shapePaint);
        }
        this.shapePaint.setStyle(Paint.Style.FILL);
    }

    @Override // android.view.View
    public final boolean onGenericMotionEvent(MotionEvent motionEvent) {
        // Only pointer-class scroll events count, and only when the lens is off.
        if (motionEvent.getAction() == MotionEvent.ACTION_SCROLL && motionEvent.isFromSource(InputDevice.SOURCE_CLASS_POINTER) && !this.magnifierEnabled) {
            Pair<Float, Float> content = toContent(motionEvent.getX(), motionEvent.getY());
            if (thimbleRect.contains(content.first, content.second)) {
                // Each notch moves 0.01 mm; scrolling up closes the spindle. Example: reading
                // 8.437, value 8.445, scroll up gives 8.435, which is stored as 8.437, and contact
                // is true because 8.435 ≤ 8.439.
                float position = (motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0.0f ? -1.0f : 1.0f) * 0.01f + this.engine.value;
                this.engine.setValue(this.engaged ? Math.max(this.reading, position) : position);
                setPieceContact(this.engaged && position <= this.reading + 0.002f);
                notifyReading();
                invalidate();
                return true;
            }
            // Off the thimble, scroll zooms at the cursor: up by 1.12, down by 1 / 1.12.
            zoomAt(motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0.0f ? 1.12f : 0.89285713f, motionEvent.getX(), motionEvent.getY());
            return true;
        }
        return super.onGenericMotionEvent(motionEvent);
    }

    /**
     * Returns true so a click is always reported as handled.
     */
    @Override // android.view.View
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    @Override // android.view.View
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Escape animates back to the fitted view.
        if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            fitToView();
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            default:
                return super.onKeyDown(keyCode, keyEvent);
        }
        // Up and left close the spindle; each press moves 0.001 mm, or 0.01 mm with Shift.
        float direction = (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ? -1.0f : 1.0f;
        float position = direction * (keyEvent.isShiftPressed() ? 0.01f : 0.001f) + this.engine.value;
        this.engine.setValue(this.engaged ? Math.max(this.reading, position) : position);
        setPieceContact(this.engaged && position <= this.reading + 0.002f);
        notifyReading();
        // Unlike scrolling, each key step also reports a finished interaction.
        Callback callback = this.onInteractionFinished;
        if (callback != null) {
            callback.invoke();
        }
        invalidate();
        return true;
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // A locked view consumes touches without acting on them.
        if (this.locked) {
            return true;
        }
        requestFocus();
        // A new gesture stops a running refit, so it cannot undo the pan; a double tap starts
        // one again below.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN && this.viewportAnimator != null) {
            this.viewportAnimator.cancel();
        }
        // A second finger, or a press away from the lens, closes the lens before the detectors and
        // hit test see the event.
        if (this.magnifierEnabled && (motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN && !isNearMagnifier(motionEvent.getX(), motionEvent.getY())))) {
            setMagnifierEnabled(false);
        }
        // The gesture detector gets every event; the scale detector is skipped while the lens is
        // on, so pinch zoom is off then.
        this.gestureDetector.onTouchEvent(motionEvent);
        if (!this.magnifierEnabled) {
            this.scaleDetector.onTouchEvent(motionEvent);
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.activePointerId = motionEvent.getPointerId(0);
                this.lastX = motionEvent.getX();
                this.lastY = motionEvent.getY();
                this.pinchX = motionEvent.getX();
                this.pinchY = motionEvent.getY();
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                DragTarget dragTarget = DragTarget.NONE;
                if (this.magnifierEnabled) {
                    if (isNearMagnifier(x, y)) {
                        dragTarget = DragTarget.MAGNIFIER;
                    }
                } else {
                    Pair<Float, Float> content = toContent(x, y);
                    float contentX = content.first.floatValue();
                    float contentY = content.second.floatValue();
                    // Tool type 3 is TOOL_TYPE_MOUSE.
                    int toolType = motionEvent.getToolType(0);
                    // Mouse pointers get a tighter hit margin than fingers
                    float hitMargin = toolType == 3 ? 6.0f : 14.0f;
                    // Test order sets priority: power, unit, zero, workpiece, thimble, then
                    // viewport. Power can be hit when off; the other buttons and the thimble need
                    // power.
                    if (inflate(powerButtonRect, hitMargin).contains(contentX, contentY)) {
                        dragTarget = DragTarget.POWER_BUTTON;
                    } else if (this.engine.powered && inflate(unitButtonRect, hitMargin).contains(contentX, contentY)) {
                        dragTarget = DragTarget.UNIT_BUTTON;
                    } else if (this.engine.powered && inflate(zeroButtonRect, hitMargin).contains(contentX, contentY)) {
                        dragTarget = DragTarget.ZERO_BUTTON;
                    } else {
                        // Small workpieces get padding so the hit area is at least 54 units wide
                        float padX = (54.0f - this.pieceWidth) / 2.0f;
                        if (padX < 0.0f) {
                            padX = 0.0f;
                        }
                        float padY = (54.0f - this.pieceHeight) / 2.0f;
                        if (padY < 0.0f) {
                            padY = 0.0f;
                        }
                        RectF rectF = new RectF(this.pieceX - padX, this.pieceY - padY, this.pieceX + this.pieceWidth + padX, this.pieceY + this.pieceHeight + padY);
                        if (rectF.contains(contentX, contentY)) {
                            dragTarget = DragTarget.WORKPIECE;
                        } else if (this.engine.powered && inflate(thimbleRect, hitMargin).contains(contentX, contentY)) {
                            dragTarget = DragTarget.MICROMETER_THIMBLE;
                        } else if (!isOpaqueAt(this.bodyBitmap, contentX, contentY, 0.0f) && !isOpaqueAt(this.rodBitmap, contentX, contentY, MicrometerEngine.snap(this.engine.value) * 8.09696f)) {
                            dragTarget = DragTarget.VIEWPORT;
                        }
                    }
                }
                this.dragMode = dragTarget;
                if (dragTarget == DragTarget.MAGNIFIER) {
                    this.magnifierGrabX = motionEvent.getX() - this.magnifierX;
                    this.magnifierGrabY = motionEvent.getY() - this.magnifierY;
                } else if (dragTarget == DragTarget.WORKPIECE) {
                    Pair<Float, Float> grabPoint = toContent(motionEvent.getX(), motionEvent.getY());
                    this.grabOffsetX = grabPoint.first.floatValue() - this.pieceX;
                    this.grabOffsetY = grabPoint.second.floatValue() - this.pieceY;
                    // Picking up the piece unseats it and tells the listener at once, before any
                    // move.
                    this.engaged = false;
                    setPieceContact(false);
                    // Open the spindle slightly wider than the workpiece
                    float position = this.reading + 2.0f;
                    animateTo(position > 25.0f ? 25.0f : position, 260L, null);
                    PieceStateCallback pieceStateCallback = this.onPieceStateChanged;
                    if (pieceStateCallback != null) {
                        Boolean bool = Boolean.FALSE;
                        pieceStateCallback.invoke(bool, bool, Float.valueOf(this.reading));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // dragMode is read before being cleared at the end of this case.
                DragTarget releasedTarget = this.dragMode;
                Pair<Float, Float> releasePoint = toContent(motionEvent.getX(), motionEvent.getY());
                float releaseX = releasePoint.first.floatValue();
                float releaseY = releasePoint.second.floatValue();
                switch (releasedTarget) {
                    case WORKPIECE:
                        PieceStateCallback pieceStateCallback2 = this.onPieceStateChanged;
                        if (pieceStateCallback2 != null) {
                            pieceStateCallback2.invoke(Boolean.valueOf(this.engaged), Boolean.valueOf(this.pieceContact), Float.valueOf(this.reading));
                        }
                        break;
                    case MICROMETER_THIMBLE:
                        Callback callback = this.onInteractionFinished;
                        if (callback != null) {
                            callback.invoke();
                        }
                        break;
                    // Buttons act on release (not on a cancelled gesture), and only if the pointer
                    // is still within 13 units of the button.
                    case POWER_BUTTON:
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && inflate(powerButtonRect, 13.0f).contains(releaseX, releaseY)) {
                            MicrometerEngine micrometerEngine = this.engine;
                            // The XOR toggles power in place and keeps the new state for the
                            // listener.
                            boolean powered = micrometerEngine.powered ^= true;
                            ValueCallback valueCallback = this.onPowerChanged;
                            if (valueCallback != null) {
                                valueCallback.invoke(powered);
                            }
                            notifyReading();
                        }
                        break;
                    case UNIT_BUTTON:
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && this.engine.powered && inflate(unitButtonRect, 13.0f).contains(releaseX, releaseY)) {
                            LengthUnit unit = this.engine.unit == LengthUnit.MM ? LengthUnit.INCH : LengthUnit.MM;
                            this.engine.unit = unit;
                            ValueCallback valueCallback2 = this.onUnitChanged;
                            if (valueCallback2 != null) {
                                valueCallback2.invoke(unit);
                            }
                            notifyReading();
                        }
                        break;
                    case ZERO_BUTTON:
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && this.engine.powered && inflate(zeroButtonRect, 13.0f).contains(releaseX, releaseY)) {
                            float snapped = MicrometerEngine.snap(this.engine.value);
                            // The offset equals the readout's current sum before subtraction, so
                            // the display shows snap of zero until the spindle or the divisions
                            // change.
                            this.engine.zeroOffset = MicrometerEngine.snap(MicrometerEngine.snap(this.engine.zeroErrorDivisions * 0.001f) + snapped);
                            Callback callback2 = this.onZeroPressed;
                            if (callback2 != null) {
                                callback2.invoke();
                            }
                            notifyReading();
                        }
                        break;
                    default:
                        break;
                }
                this.dragMode = DragTarget.NONE;
                // Clearing the feedback time lets the next gesture give haptic feedback at once.
                this.snapHelper.lastFeedbackTime = 0L;
                this.activePointerId = -1;
                // Calling performClick on each release keeps accessibility click events in step
                // with touches.
                super.performClick();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // With two or more fingers and the lens off, the view pans by the centroid's
                // change; the pinch zoom itself comes from the scale detector.
                if (motionEvent.getPointerCount() > 1 && !this.magnifierEnabled) {
                    Pair<Float, Float> pairCentroid = centroid(motionEvent);
                    float centroidX = pairCentroid.first.floatValue();
                    float centroidY = pairCentroid.second.floatValue();
                    this.offsetX = (centroidX - this.pinchX) + this.offsetX;
                    this.offsetY = (centroidY - this.pinchY) + this.offsetY;
                    clampOffset();
                    this.pinchX = centroidX;
                    this.pinchY = centroidY;
                    invalidate();
                    return true;
                }
                int trackedIndex = motionEvent.findPointerIndex(this.activePointerId);
                // Falls back to index 0 if the tracked pointer is missing from this event.
                int pointerIndex = trackedIndex >= 0 ? trackedIndex : 0;
                float touchX = motionEvent.getX(pointerIndex);
                float touchY = motionEvent.getY(pointerIndex);
                float dx = touchX - this.lastX;
                float dy = touchY - this.lastY;
                switch (this.dragMode) {
                    case WORKPIECE:
                        Pair<Float, Float> dragPoint = toContent(touchX, touchY);
                        float dropX = dragPoint.first.floatValue() - this.grabOffsetX;
                        float dropY = dragPoint.second.floatValue() - this.grabOffsetY;
                        boolean wasEngaged = this.engaged;
                        // Dropping the piece in this zone seats it between the anvil and spindle
                        boolean seated = 100.0f <= dropX && dropX <= 280.0f && -40.0f <= dropY && dropY <= 170.0f;
                        this.engaged = seated;
                        this.pieceX = seated ? 191.0f : MathClamp.clamp(dropX, 0.0f, 1154.0f - this.pieceWidth);
                        // A seated piece is centred on y 74, within 18..125; example: height 68
                        // gives y 40. An unseated piece stays inside the 1154 × 507 body area.
                        this.pieceY = seated ? MathClamp.clamp(74.0f - (this.pieceHeight / 2.0f), 18.0f, 125.0f) : MathClamp.clamp(dropY, 0.0f, 507.0f - this.pieceHeight);
                        // Feedback fires only when the piece becomes seated, not on each move
                        // inside the zone.
                        if (!wasEngaged && this.engaged) {
                            this.snapHelper.onSnap();
                        }
                        setPieceContact(false);
                        PieceStateCallback pieceStateCallback3 = this.onPieceStateChanged;
                        if (pieceStateCallback3 != null) {
                            pieceStateCallback3.invoke(Boolean.valueOf(this.engaged), Boolean.valueOf(this.pieceContact), Float.valueOf(this.reading));
                        }
                        break;
                    case MICROMETER_THIMBLE:
                        // Movement is scaled so each view pixel is 0.0012 mm at scale 1; example:
                        // at scale 2 a 100 px drag down opens the spindle by 0.06 mm.
                        float position = dy * 0.0012f / (this.baseScale * this.zoom) + this.engine.value;
                        boolean hadContact = this.pieceContact;
                        this.engine.setValue(this.engaged ? Math.max(this.reading, position) : position);
                        setPieceContact(this.engaged && position <= this.reading + 0.002f);
                        // Ticks only while contact holds from the previous move, so pressing on
                        // into the piece keeps giving feedback.
                        if (hadContact && this.engaged && position <= this.reading + 0.002f) {
                            this.snapHelper.contactTick();
                        }
                        notifyReading();
                        break;
                    case VIEWPORT:
                        this.offsetX += dx;
                        this.offsetY += dy;
                        clampOffset();
                        break;
                    case MAGNIFIER:
                        // Keeps the lens 8 px from the side edges, 8 px below the top and 0.6
                        // radius above the bottom, the same limits updateMagnifierCenter uses.
                        this.magnifierX = MathClamp.clamp(touchX - this.magnifierGrabX, this.magnifierRadius + 8.0f, (getWidth() - this.magnifierRadius) - 8.0f);
                        this.magnifierY = MathClamp.clamp(touchY - this.magnifierGrabY, this.magnifierRadius + 8.0f, getHeight() - (this.magnifierRadius * 0.6f));
                        break;
                    default:
                        break;
                }
                this.lastX = touchX;
                this.lastY = touchY;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends any single-pointer drag, and the centroid baseline stops
                // the first two-finger move from jumping.
                this.dragMode = DragTarget.NONE;
                Pair<Float, Float> pinchCentroid = centroid(motionEvent);
                this.pinchX = pinchCentroid.first.floatValue();
                this.pinchY = pinchCentroid.second.floatValue();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Hand tracking over to the remaining pointer
                int remainingIndex = motionEvent.getActionIndex() == 0 ? 1 : 0;
                if (remainingIndex < motionEvent.getPointerCount()) {
                    this.activePointerId = motionEvent.getPointerId(remainingIndex);
                    this.lastX = motionEvent.getX(remainingIndex);
                    this.lastY = motionEvent.getY(remainingIndex);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * inScaled false keeps the resource's pixel size on every screen density, and ARGB_8888 keeps
     * the alpha that isOpaqueAt reads.
     */
    public final Bitmap loadBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        if (bitmap != null) {
            return bitmap;
        }
        Errors.illegalState("Required value was null.");
        return null;
    }

    /**
     * Example: for a 2308 px wide bitmap, x = startX + 577 maps to column 577 / 1154 × 2308 =
     * 1154.
     */
    public static boolean isOpaqueAt(Bitmap bitmap, float x, float y, float startX) {
        // Maps a content point to a pixel of a bitmap drawn at 1154 × 507 starting at x = startX.
        // Points outside that area return false, and an alpha of 24 or more counts as opaque.
        return startX <= x && x <= startX + 1154.0f && 0.0f <= y && y <= 507.0f && Color.alpha(bitmap.getPixel(MathClamp.clamp((int) (((x - startX) / 1154.0f) * bitmap.getWidth()), 0, bitmap.getWidth() - 1), MathClamp.clamp((int) (((y - 0.0f) / 507.0f) * bitmap.getHeight()), 0, bitmap.getHeight() - 1))) >= 24;
    }

    /**
     * Grows the rect by amount on every side and returns a new one; example: powerButtonRect by 14
     * gives 532, 190, 647, 254.
     */
    public static RectF inflate(RectF rect, float amount) {
        return new RectF(rect.left - amount, rect.top - amount, rect.right + amount, rect.bottom + amount);
    }
}
