package com.bratelix.tavifom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

import unnamed.AnimationEndListener;
import unnamed.AnimationUpdater;
import unnamed.Assertions;
import unnamed.CaliperEngine;
import unnamed.CaliperLayers;
import unnamed.Callback;
import unnamed.CollectionUtils;
import unnamed.CompletionCallback;
import unnamed.DefaultArgsMarker;
import unnamed.DemoStartTask;
import unnamed.DragTarget;
import unnamed.Equality;
import unnamed.ErrorResult;
import unnamed.Errors;
import unnamed.FloatRef;
import unnamed.GestureListener;
import unnamed.GestureSnapHelper;
import unnamed.InstrumentListener;
import unnamed.InstrumentType;
import unnamed.IntRange;
import unnamed.InteractionMode;
import unnamed.Interpolation;
import unnamed.LayerCacheKey;
import unnamed.LayerPainter;
import unnamed.LazyBitmapLoader;
import unnamed.LazyValue;
import unnamed.MathClamp;
import unnamed.MathUtils;
import unnamed.MicroValueEnd;
import unnamed.MicroValueUpdater;
import unnamed.MicrometerEngine;
import unnamed.MicrometerLayers;
import unnamed.MicrometerState;
import unnamed.MicrometerTable;
import unnamed.Pair;
import unnamed.PieceStateListener;
import unnamed.RandomHolder;
import unnamed.ReadingListener;
import unnamed.ResultCallback;
import unnamed.ScaleListener;
import unnamed.StepCallback;
import unnamed.StepDoneCallback;
import unnamed.StepEndListener;
import unnamed.StringFormat;
import unnamed.SvgLoader;
import unnamed.SvgLoaderTask;
import unnamed.VisualTheme;
import unnamed.Token;
import unnamed.ViewportAnimationState;
import unnamed.ViewportEnd;
import unnamed.ViewportUpdateListener;

public final class NativeInstrumentView extends View {
    /**
     * Positions the demo moves the caliper cursor through, one per step in this order, in the same
     * units as CaliperEngine.position, which animateCaliperTo clamps to 0..700.
     */
    public static final float[] CALIPER_STEP_TARGETS = {58.0f, 104.0f, 162.0f, 224.0f};
    /**
     * Demo targets for the micrometer, in MicrometerEngine value units; animateMicrometerTo clamps
     * to 0..25, so all four lie inside that range.
     */
    public static final float[] MICROMETER_STEP_TARGETS = {3.75f, 7.25f, 12.6f, 18.35f};
    /**
     * Pan offset recorded by saveGestureState; maybeRefreshMagnifier measures movement against
     * this and savedOffsetY to decide when the viewport bitmap takes over drawing.
     */
    public float savedOffsetX;
    public float savedOffsetY;
    /**
     * Pre-rendered static instrument parts, built when a cursor or thimble drag starts; onDraw
     * places it at pieceRect and draws only the moving parts live around it. recyclePieceBitmap
     * frees it and empties pieceRect together.
     */
    public Bitmap pieceBitmap;
    /**
     * Vector layer set for the caliper; while it is null every caliper layer draw falls back to
     * its bitmap, because drawLayerOrFallback needs a painter.
     */
    public CaliperLayers caliperDocument;
    /**
     * True while an engine value animates with vector graphics on; the draw paths then use bitmaps
     * instead of vector painters for the moving layers. Only setValueBitmapAnimationActive writes
     * it.
     */
    public boolean valueAnimating;
    /**
     * Keeps startCaliperSvgLoad from starting a second loader thread while one is running.
     */
    public boolean caliperLoading;
    /**
     * Cached drawing of the threaded workpiece, made by drawMainLayer; it is valid only while
     * layerKey equals the key built from the current state.
     */
    public Bitmap layerBitmap;
    public LayerCacheKey layerKey;
    /**
     * Animator of the running demo's piece move; startDemo and stopDemo both clear the field
     * before cancelling it.
     */
    public ValueAnimator pieceAnimator;
    /**
     * Demo run number: startDemo increments it and resetInstrumentState also advances it, so
     * callbacks carrying an older number fail isPendingStep and stop.
     */
    public int stepCounter;
    /**
     * True while a demo runs: startDemo sets it and stopDemo clears it. onTouchEvent ignores every
     * touch while it is set, and drawMainLayer skips the thread-piece cache until the piece snaps.
     */
    public boolean gestureInProgress;
    // The user's guide setting when the demo started; the demo shows its readings with it.
    public boolean demoShowGuides;
    /**
     * Whether the workpiece is drawn as an oval rather than a rectangle; a round piece has equal
     * width and height.
     */
    public boolean bodyRound;
    /**
     * Whether the workpiece sits at the measuring position between the jaws. The drag snap test
     * and the demo set it, and while it holds, the cursor or thimble cannot close past the piece.
     */
    public boolean pieceSnapped;
    public boolean pieceDragging;
    /**
     * Whether the jaws touch the snapped piece; setPieceContact is the writer that also gives
     * haptic feedback and notifies the piece-state listener.
     */
    public boolean pieceContact;
    public boolean guidesVisible;
    /**
     * Offset from the workpiece's top-left to the touch point, in instrument units, taken at drag
     * start so the piece does not jump to the finger.
     */
    public float dragOffsetX;
    public float dragOffsetY;
    /**
     * Size reported to the piece-state listener. The thimble drag stops the micrometer at this
     * value, while the caliper cursor stops at bodyWidth and this holds CaliperEngine.quantize of
     * that width.
     */
    public float readingValue;
    /**
     * Screen position of the magnifier; the lens centre is drawn 36 dp above magnifierY.
     */
    public float magnifierX;
    public float magnifierY;
    /**
     * Set once a vector draw of the rod throws; from then on drawRod uses the rod bitmap.
     * bandFallback, frameFallback and thimbleFallback do the same for their parts.
     */
    public boolean rodFallback;
    /**
     * Offset of the touch from the magnifier position at drag start, so moving the magnifier keeps
     * the grab point under the finger.
     */
    public float dragHandleX;
    public boolean bandFallback;
    public float dragHandleY;
    public boolean frameFallback;
    /**
     * Thread-micrometer variant: a threaded workpiece, a pointed anvil and spindle, and no
     * viewport or piece bitmap caches.
     */
    public boolean micrometerMode;
    public boolean thimbleFallback;
    public MicrometerLayers micrometerDocument;
    public boolean micrometerLoading;
    public boolean showGuideText;
    /**
     * When set, touches cannot start a workpiece, cursor or thimble drag, and the arrow keys go to
     * the default key handling.
     */
    public boolean instrumentLocked;
    public float[] reservedPoints;
    public boolean magnifierEnabled;
    /**
     * Screen translation applied before scaling in onDraw; toInstrumentCoords subtracts it again.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Set after the first immediate fit; after that, non-reset fits animate instead of jumping.
     */
    public boolean fitDone;
    public ReadingListener onReadingChanged;
    public Callback interactionListener;
    /**
     * Last position of the tracked pointer, used as the origin of the next move delta.
     */
    public float touchX;
    public InstrumentListener instrumentListener;
    public float touchY;
    public PieceStateListener pieceStateListener;
    /**
     * Previous centroid of all pointers; multi-finger moves pan by the change in this centroid.
     */
    public float pinchPrevX;
    public float pinchPrevY;
    public ValueAnimator valueAnimator;
    public ValueAnimator viewportAnimator;
    public boolean viewportAnimating;
    public Bitmap viewportBitmap;
    /**
     * Increments on each scheduled viewport refresh and on resetRenderSession;
     * finishViewportRefresh acts only for the latest value.
     */
    public int renderToken;
    public final int backgroundColor;
    public final CaliperEngine caliperEngine;
    public final MicrometerEngine micrometerEngine;
    /**
     * Which instrument is shown. Many methods switch on its ordinal, treating 0 as the caliper and
     * 1 as the micrometer, and call Assertions.unreachable for anything else.
     */
    public InstrumentType instrumentType;
    /**
     * Thread size of the thread-micrometer piece: reading is its size and pitch the thread
     * spacing, both in units that the code multiplies by 8.09696 to get instrument coordinates.
     */
    public MicrometerState micrometerState;
    public InteractionMode interactionMode;
    public boolean showGuides;
    public boolean useVectorCaliperGraphics;
    public boolean useVectorMicrometerGraphics;
    public final Paint bitmapPaint;
    public final Paint alphaPaint;
    public final Paint textPaint;
    public final Paint shadowPaint;
    public final Paint shapePaint;
    public final LazyValue magnifierFrameLazy;
    public final LazyValue caliperRulerLazy;
    public final LazyValue caliperRearLazy;
    public final LazyValue caliperCursorBackgroundLazy;
    public final LazyValue caliperCursor01Lazy;
    public final LazyValue caliperCursor005Lazy;
    public final LazyValue caliperCursor002Lazy;
    public final LazyValue caliperArrowFractionLazy;
    public final LazyValue caliperArrowMainLazy;
    public final LazyValue microRodLazy;
    public final LazyValue microBodyLazy;
    public final LazyValue metricCleanBodyLazy;
    public final LazyValue metricFrameLayerLazy;
    public final LazyValue microSleeveLazy;
    public final LazyValue microThimbleLazy;
    public final LazyValue microScaleLazy;
    public final LazyValue microArrowMainLazy;
    public final LazyValue microArrowHalfLazy;
    public final LazyValue microArrowThimbleLazy;
    /**
     * The MULTIPLY filter colours the frame layer while keeping its shading; drawMicroBarrel draws
     * the frame layer with this paint.
     */
    public final Paint tintPaint;
    public final LazyValue metricFrameTextureLazy;
    public final Paint frameTexturePaint;
    public final Paint fillPaint;
    public final Paint gradientPaint;
    public final Paint outlinePaint;
    public final Paint rulerPaint;
    /**
     * Fit scale set by fitToViewport. zoomScale multiplies it, and zoomAt keeps zoomScale between
     * 1 and 3 for the micrometer or between 1 and 6 for the caliper.
     */
    public float baseScale;
    public float zoomScale;
    public DragTarget dragTarget;
    /**
     * Pointer id followed for single-finger moves; -1 when no gesture is active.
     */
    public int activePointerId;
    /**
     * Instrument-space area the viewport bitmap covers; empty when there is no such bitmap.
     */
    public final RectF viewportRect;
    public float savedScale;
    /**
     * Pan or zoom distance, in pixels, after which the viewport bitmap takes over drawing: 2 dp,
     * but at least 4 px.
     */
    public final float refreshThreshold;
    public final RectF pieceRect;
    public final GestureSnapHelper hapticHelper;
    /**
     * Top-left corner of the workpiece in instrument coordinates; the snap logic, the demo and the
     * hit test all use this corner.
     */
    public float readingX;
    public float readingY;
    /**
     * Workpiece size in instrument units; for a round piece, width and height both equal the
     * diameter.
     */
    public float bodyWidth;
    public float bodyHeight;
    public final float magnifierRadius;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    /**
     * Names of vector layers whose painter has thrown; drawLayerOrFallback draws those by bitmap
     * from then on, and nothing in this class removes a name.
     */
    public final LinkedHashSet missingLayerNames;

    public NativeInstrumentView(Context context) {
        this(context, null);
    }

    public NativeInstrumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An unknown or missing theme id falls back to VisualTheme.STEEL. Only the background colour is
        // taken, once, into a final field.
        SharedPreferences preferences = context.getSharedPreferences("app_visual_theme", Context.MODE_PRIVATE);
        VisualTheme theme = null;
        String selected = preferences.getString("selected_theme", null);
        for (VisualTheme candidate : VisualTheme.ALL) {
            if (candidate.id.equals(selected)) {
                theme = candidate;
                break;
            }
        }
        backgroundColor = (theme == null ? VisualTheme.STEEL : theme).palette.background;
        caliperEngine = new CaliperEngine();
        micrometerEngine = new MicrometerEngine();
        instrumentType = InstrumentType.CALIPER;
        // Default thread of 10 by 1.5, the same values the demo uses in thread mode.
        micrometerState = new MicrometerState(10.0f, 1.5f);
        interactionMode = InteractionMode.INTERACTIVE;
        showGuides = true;
        useVectorCaliperGraphics = true;
        useVectorMicrometerGraphics = true;
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setDither(true);
        alphaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        alphaPaint.setAlpha(255);
        alphaPaint.setDither(true);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextSize(24.0f);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(179, 0, 0, 0));
        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        magnifierFrameLazy = new LazyValue(new LazyBitmapLoader(0, this));
        caliperRulerLazy = new LazyValue(new LazyBitmapLoader(2, this));
        caliperRearLazy = new LazyValue(new LazyBitmapLoader(3, this));
        caliperCursorBackgroundLazy = new LazyValue(new LazyBitmapLoader(4, this));
        caliperCursor01Lazy = new LazyValue(new LazyBitmapLoader(5, this));
        caliperCursor005Lazy = new LazyValue(new LazyBitmapLoader(6, this));
        caliperCursor002Lazy = new LazyValue(new LazyBitmapLoader(7, this));
        caliperArrowFractionLazy = new LazyValue(new LazyBitmapLoader(8, this));
        caliperArrowMainLazy = new LazyValue(new LazyBitmapLoader(9, this));
        microRodLazy = new LazyValue(new LazyBitmapLoader(10, this));
        microBodyLazy = new LazyValue(new LazyBitmapLoader(11, this));
        metricCleanBodyLazy = new LazyValue(new LazyBitmapLoader(12, this));
        metricFrameLayerLazy = new LazyValue(new LazyBitmapLoader(13, this));
        microSleeveLazy = new LazyValue(new LazyBitmapLoader(14, this));
        microThimbleLazy = new LazyValue(new LazyBitmapLoader(15, this));
        microScaleLazy = new LazyValue(new LazyBitmapLoader(16, this));
        microArrowMainLazy = new LazyValue(new LazyBitmapLoader(17, this));
        microArrowHalfLazy = new LazyValue(new LazyBitmapLoader(18, this));
        microArrowThimbleLazy = new LazyValue(new LazyBitmapLoader(19, this));
        tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // MULTIPLY darkens each frame pixel by this fixed colour, so the frame keeps its light and
        // dark detail while taking the tint.
        tintPaint.setColorFilter(new PorterDuffColorFilter(Color.rgb(92, 145, 205), PorterDuff.Mode.MULTIPLY));
        metricFrameTextureLazy = new LazyValue(new LazyBitmapLoader(1, this));
        frameTexturePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(0.85f);
        outlinePaint.setColor(Color.argb(105, 55, 57, 62));
        rulerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rulerPaint.setStyle(Paint.Style.STROKE);
        rulerPaint.setStrokeWidth(0.75f);
        baseScale = 1.0f;
        zoomScale = 1.0f;
        dragTarget = DragTarget.NONE;
        activePointerId = -1;
        viewportRect = new RectF();
        savedScale = 1.0f;
        // Example: density 3 gives 6 px; density 1 gives 2, which is raised to the 4 px floor.
        float threshold = getResources().getDisplayMetrics().density * 2.0f;
        refreshThreshold = threshold < 4.0f ? 4.0f : threshold;
        pieceRect = new RectF();
        hapticHelper = new GestureSnapHelper(this);
        readingX = 30.0f;
        readingY = 390.0f;
        bodyWidth = 100.0f;
        bodyHeight = 100.0f;
        float density = getResources().getDisplayMetrics().density;
        // Example: density 2 gives a radius of 178 px. Densities below 0.75 count as 0.75, so the
        // radius is at least 66.75 px.
        magnifierRadius = (density < 0.75f ? 0.75f : density) * 89.0f;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, 5));
        gestureDetector = new GestureDetector(context, new GestureListener(this, 5));
        setBackgroundColor(backgroundColor);
        // Focus is needed for onKeyDown's arrow and Escape keys; onTouchEvent also requests focus
        // on each event.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        setContentDescription("Native metric measuring instrument");
        missingLayerNames = new LinkedHashSet<>();
    }

    public NativeInstrumentView(Context context, AttributeSet attrs, int defaults, DefaultArgsMarker marker) {
        // Bit 2 set in defaults means the attrs argument was left out, so null is passed on
        // instead.
        this(context, (defaults & 2) != 0 ? null : attrs);
    }

    /**
     * Draws the thimble scale strip shifted down by offset. The vector rect is 500 units tall and
     * starts one unit lower, while the bitmap rect is 502 units tall and starts at offset, so both
     * sources cover the same band.
     */
    public static final void drawThimbleScaleBottom(NativeInstrumentView view, Canvas canvas, boolean useVector, float offset) {
        MicrometerLayers document = view.micrometerDocument;
        view.drawLayerOrFallback(canvas, "metric-micrometer-thimble-scale", useVector,
                document != null ? document.thimbleScale : null, view.getMicroScale(),
                new RectF(560.0f, 1.0f + offset, 630.0f, 501.0f + offset), new RectF(560.0f, offset, 630.0f, 502.0f + offset));
    }

    /**
     * Same layer and rectangles as drawThimbleScaleBottom; drawScene calls this one and
     * drawForeground the other, each twice per frame.
     */
    public static final void drawThimbleScaleTop(NativeInstrumentView view, Canvas canvas, boolean useVector, float offset) {
        MicrometerLayers document = view.micrometerDocument;
        view.drawLayerOrFallback(canvas, "metric-micrometer-thimble-scale", useVector,
                document != null ? document.thimbleScale : null, view.getMicroScale(),
                new RectF(560.0f, 1.0f + offset, 630.0f, 501.0f + offset), new RectF(560.0f, offset, 630.0f, 502.0f + offset));
    }

    // Half width of the thread profile at height y, limited to maxHalfWidth.
    public static final float thimbleEdgeOffset(float top, float spacing, NativeInstrumentView view, float minHalfWidth,
            float maxHalfWidth, float y, float phase) {
        // pitch is in thread units while spacing is in instrument units. fraction is where y falls
        // within one spacing, shifted by phase and wrapped into 0..1, including for y above top.
        float pitch = view.micrometerState.pitch;
        float fraction = (((y - top) / spacing + phase) % 1.0f + 1.0f) % 1.0f;
        // distance is 0 on a whole spacing and pitch/2 half way between, so the profile is
        // symmetric about each crest line.
        float distance = Math.min(fraction, 1.0f - fraction) * pitch;
        // Three zones: within pitch/12 of the line the edge stays at minHalfWidth; from 7/16 of a
        // pitch on it holds pitch*1.226869/2; between them it grows linearly with a fixed tangent
        // slope. Each result is scaled by 8.09696 into instrument units. Example: pitch 1.5 at
        // fraction 0.5 gives distance 0.75, which is at least 0.65625, so the offset is 0.92 *
        // 8.09696, about 7.45, plus minHalfWidth.
        float flat = pitch / 12.0f;
        float offset = (distance <= flat ? 0.0f
                : distance >= 7.0f * pitch / 16.0f ? pitch * 1.226869f / 2.0f
                : (float) Math.tan(1.0471975803375244) * (distance - flat))
                * 8.09696f + minHalfWidth;
        // The cap keeps each flank inside the piece's outer width.
        if (offset > maxHalfWidth) {
            return maxHalfWidth;
        }
        return offset;
    }

    /**
     * Vertical five-stop grey gradient from top to bottom, constant along x; CLAMP extends the end
     * colours past the range. The rod, band, thimble, sleeves and spindle all use it.
     */
    public static LinearGradient createMetalGradient(float top, float bottom) {
        return new LinearGradient(0.0f, top, 0.0f, bottom,
                new int[]{Color.rgb(218, 219, 223), Color.rgb(185, 187, 192), Color.rgb(137, 139, 145),
                        Color.rgb(197, 199, 204), Color.rgb(224, 225, 229)}, new float[]{0.0f, 0.18f, 0.52f, 0.78f, 1.0f},
                Shader.TileMode.CLAMP);
    }

    // Moves the workpiece into the jaws and closes the instrument on it.
    public static void animateToStep(NativeInstrumentView view, int step, CompletionCallback completion, ResultCallback result) {
        // A demo that was stopped or restarted after this step was scheduled ends here, without
        // touching the view.
        if (!view.isPendingStep(step)) {
            return;
        }
        // done wraps the caller's callbacks with this step number and is handed to the end
        // listener.
        StepDoneCallback done = new StepDoneCallback(view, completion, step, result);
        CaliperEngine caliperEngine = view.caliperEngine;
        InstrumentType type = view.instrumentType;
        InstrumentType caliper = InstrumentType.CALIPER;
        // The current engine value; the opening phase starts from it.
        float startValue = type == caliper ? caliperEngine.position : view.micrometerEngine.value;
        float openValue;
        float startY;
        float finalValue;
        float startX;
        float targetX;
        float targetY;
        // Caliper demo piece: a 124 by 92 rectangle that lands at x 68.228, centred on y 381.5,
        // the same spot a dragged piece snaps to. The caliper first opens to 450, the value a
        // workpiece drag also opens it to, and then closes to 124.
        if (type == caliper) {
            view.bodyWidth = 124.0f;
            view.bodyHeight = 92.0f;
            view.bodyRound = false;
            view.readingValue = caliperEngine.quantize(124.0f);
            // Example: 381.5 - 46 = 335.5 lies inside 0..475, so the clamp keeps it.
            targetY = MathClamp.clamp(381.5f - view.bodyHeight / 2.0f, 0.0f, view.getInstrumentHeight() - view.bodyHeight);
            finalValue = view.bodyWidth;
            startX = 820.0f;
            startY = 300.0f;
            targetX = 68.228f;
            openValue = 450.0f;
        } else {
            // Thread mode always uses the fixed 10 by 1.5 thread, so each demo shows the same
            // piece. Otherwise the piece is round with size 8.5 and diameter 8.5 * 8.09696 =
            // 68.82416 units.
            if (view.micrometerMode) {
                view.micrometerState = new MicrometerState(10.0f, 1.5f);
                view.readingValue = roundToHundredth(MicrometerTable.computeStep(10.0f, 1.5f, 60));
                view.bodyWidth = view.micrometerState.reading * 8.09696f;
                view.bodyHeight = 154.0f;
                view.bodyRound = false;
            } else {
                view.readingValue = 8.5f;
                view.bodyWidth = 68.82416f;
                view.bodyHeight = 68.82416f;
                view.bodyRound = true;
            }
            // For a threaded piece, half the excess of bodyWidth over the measured width
            // readingValue * 8.09696 is moved left, so the measured band starts at x 190. Other
            // pieces land at x 191.
            boolean threaded = view.micrometerMode;
            if (threaded) {
                float readingWidth = view.readingValue * 8.09696f;
                targetX = 190.0f - (view.bodyWidth - readingWidth) / 2.0f;
            } else {
                targetX = 191.0f;
            }
            // Example: pitch 1.5 gives 12.14544 units per pitch, and 74 % 12.14544 = 1.127, so y
            // 74 lies exactly six pitches below the piece's top.
            targetY = threaded ? 74.0f % (view.micrometerState.pitch * 8.09696f) : 62.0f;
            finalValue = view.readingValue;
            // The micrometer opens 2 beyond the final value, capped at 25: 8.5 opens to 10.5.
            float opened = 2.0f + finalValue;
            openValue = opened > 25.0f ? 25.0f : opened;
            startX = 900.0f;
            startY = 200.0f;
        }
        // The piece starts off to the right, and guides and guide text are hidden for the run;
        // stopDemo later restores the guides from demoShowGuides.
        view.readingX = startX;
        view.readingY = startY;
        view.pieceSnapped = false;
        view.pieceContact = false;
        view.guidesVisible = true;
        view.setShowGuides(false);
        view.setShowGuideText(false);
        view.setValueBitmapAnimationActive(false);
        // Mutable holder for the previous frame's value, shared with the update listener so it can
        // tell whether the value moved.
        FloatRef lastValue = new FloatRef();
        lastValue.value = startValue;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // With animators disabled the whole run lasts 1 ms, so the end listener fires almost at
        // once.
        animator.setDuration(ValueAnimator.areAnimatorsEnabled() ? 2500L : 1L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new MicroValueUpdater(view, startX, targetX, startY, targetY, startValue, openValue,
                finalValue, lastValue, 1));
        animator.addListener(new MicroValueEnd(view, step, targetX, targetY, finalValue, done, 1));
        animator.start();
        // Kept so startDemo and stopDemo can cancel it.
        view.pieceAnimator = animator;
    }

    public static Bitmap createMicroBodyBitmap(NativeInstrumentView view) {
        int width = view.getMicroBody().getWidth();
        int[] pixels = new int[view.getMicroBody().getHeight() * width];
        view.getMicroBody().getPixels(pixels, 0, view.getMicroBody().getWidth(), 0, 0, view.getMicroBody().getWidth(),
                view.getMicroBody().getHeight());
        int height = view.getMicroBody().getHeight();
        // Keeps only the body's left part and its firmly opaque pixels. Columns from 539 on and
        // pixels with alpha 150 or less become transparent, and alpha 151..254 is stretched over
        // 0..255 with the colour kept. Example: alpha 200 becomes 50 * 255 / 105 = 121; alpha 255
        // stays as it is.
        for (int row = 0; row < height; row++) {
            int rowWidth = view.getMicroBody().getWidth();
            for (int column = 0; column < rowWidth; column++) {
                int index = view.getMicroBody().getWidth() * row + column;
                int pixel = pixels[index];
                int alpha = Color.alpha(pixel);
                if (column >= 539 || alpha <= 150) {
                    pixel = 0;
                } else if (alpha < 255) {
                    alpha -= 150;
                    pixel = pixel & 0xffffff | MathClamp.clamp(alpha * 255 / 105, 0, 255) << 24;
                }
                pixels[index] = pixel;
            }
        }
        // The pixels were copied out by getPixels, so the body bitmap itself is unchanged; the
        // result is a new ARGB_8888 bitmap of the same size.
        Bitmap bitmap = Bitmap.createBitmap(view.getMicroBody().getWidth(), view.getMicroBody().getHeight(),
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, view.getMicroBody().getWidth(), 0, 0, view.getMicroBody().getWidth(),
                view.getMicroBody().getHeight());
        return bitmap;
    }

    public static Bitmap createBodyMaskBitmap(NativeInstrumentView view) {
        int width = view.getMetricCleanBody().getWidth();
        int size = view.getMetricCleanBody().getHeight() * width;
        int[] pixels = new int[size];
        view.getMetricCleanBody().getPixels(pixels, 0, view.getMetricCleanBody().getWidth(), 0, 0,
                view.getMetricCleanBody().getWidth(), view.getMetricCleanBody().getHeight());
        // Keeps only mid-tone pixels: a pixel stays if its alpha is at least 24 and the mean of
        // red, green and blue lies in 55..145; all others are cleared. Example: (100 + 120 + 140)
        // / 3 = 120 stays, while white (255) is removed.
        for (int i = 0; i < size; i++) {
            int pixel = pixels[i];
            int red = Color.red(pixel);
            int redGreen = Color.green(pixel) + red;
            int brightness = (Color.blue(pixel) + redGreen) / 3;
            if (Color.alpha(pixel) < 24 || 55 > brightness || brightness >= 146) {
                pixels[i] = 0;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getMetricCleanBody().getWidth(), view.getMetricCleanBody().getHeight(),
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, view.getMetricCleanBody().getWidth(), 0, 0, view.getMetricCleanBody().getWidth(),
                view.getMetricCleanBody().getHeight());
        return bitmap;
    }

    public static Pair centroidOfPointers(MotionEvent event) {
        // Averages all pointer positions; a MotionEvent always carries at least one pointer, so
        // the divisor is at least 1. Two fingers at x 100 and 300 give 200.
        int pointerCount = event.getPointerCount();
        float x = 0.0f;
        float y = 0.0f;
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        Float centroidX = x / event.getPointerCount();
        Float centroidY = y / event.getPointerCount();
        return new Pair(centroidX, centroidY);
    }

    public static void finishViewportRefresh(int token, NativeInstrumentView view) {
        // Acts only for the newest token and only when no viewport animation runs; after a later
        // move or resetRenderSession, renderToken has moved on, so older delayed tasks do nothing.
        // It then drops the viewport bitmap, returns to live drawing and takes the current pan and
        // zoom as the new baseline.
        if (token == view.renderToken && view.viewportAnimator == null) {
            view.recycleViewportBitmap();
            view.setViewportBitmapAnimationActive(false);
            view.saveGestureState();
        }
    }

    public static Bitmap createFrameTintBitmap(NativeInstrumentView view) {
        // Cuts a 70 by 220 texture tile from the decoded body image, starting at pixel 37, 57.
        Bitmap texture = Bitmap.createBitmap(view.decodeBitmapResource(R.drawable.native_imperial_body), 37, 57, 70, 220);
        int width = view.getMetricFrameLayer().getWidth();
        int size = view.getMetricFrameLayer().getHeight() * width;
        int[] framePixels = new int[size];
        int textureWidth = texture.getWidth();
        int[] texturePixels = new int[texture.getHeight() * textureWidth];
        int[] tinted = new int[size];
        view.getMetricFrameLayer().getPixels(framePixels, 0, view.getMetricFrameLayer().getWidth(), 0, 0,
                view.getMetricFrameLayer().getWidth(), view.getMetricFrameLayer().getHeight());
        texture.getPixels(texturePixels, 0, texture.getWidth(), 0, 0, texture.getWidth(), texture.getHeight());
        // The loop uses the micro body's size to index both the frame layer's pixels and the
        // result, so the frame layer and the micro body bitmap must have the same dimensions.
        // Columns from 539 on stay transparent.
        int height = view.getMicroBody().getHeight();
        for (int row = 0; row < height; row++) {
            int columns = Math.min(539, view.getMicroBody().getWidth());
            for (int column = 0; column < columns; column++) {
                int index = view.getMicroBody().getWidth() * row + column;
                // Only frame pixels with alpha 24 or more receive texture; all others stay 0.
                if (Color.alpha(framePixels[index]) >= 24) {
                    // Mirror-tile the texture over the frame.
                    int tileWidth = texture.getWidth();
                    int mirroredWidth = tileWidth * 2;
                    // Example with a tile width of 70: column 75 maps to 140 - 75 - 1 = 64, and
                    // column 150 wraps to 10, so neighbouring tiles meet at mirrored edges.
                    int u = column % mirroredWidth;
                    if (u >= tileWidth) {
                        u = mirroredWidth - u - 1;
                    }
                    int tileHeight = texture.getHeight();
                    int mirroredHeight = tileHeight * 2;
                    int v = row % mirroredHeight;
                    if (v >= tileHeight) {
                        v = mirroredHeight - v - 1;
                    }
                    int texel = texturePixels[texture.getWidth() * v + u];
                    // The texel's colour is kept at a fixed alpha of 58, so the texture only
                    // faintly shades the frame.
                    tinted[index] = Color.argb(58, Color.red(texel), Color.green(texel), Color.blue(texel));
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getMicroBody().getWidth(), view.getMicroBody().getHeight(),
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(tinted, 0, view.getMicroBody().getWidth(), 0, 0, view.getMicroBody().getWidth(),
                view.getMicroBody().getHeight());
        return bitmap;
    }

    public static void updateDemoAnimation(NativeInstrumentView view, float startX, float targetX, float startY,
            float targetY, float startValue, float openValue, float finalValue, FloatRef lastValue, ValueAnimator animator) {
        // progress runs 0..1 over the run and is split into three eased phases: opening in 0..0.2,
        // moving the piece in 0.2..0.65, and closing in 0.65..1.
        float progress = (Float) StringFormat.animatedValue(animator);
        float openPhase = MathClamp.clamp(progress / 0.2f, 0.0f, 1.0f);
        float openEased = smoothStep(openPhase);
        // Example: at progress 0.5 the move fraction is 0.3 / 0.45 = 0.667, which smoothStep eases
        // to about 0.74, while the opening phase is already complete.
        float moveEased = smoothStep(MathClamp.clamp((progress - 0.2f) / 0.45f, 0.0f, 1.0f));
        view.readingX = Interpolation.lerp(targetX, startX, moveEased, startX);
        view.readingY = Interpolation.lerp(targetY, startY, moveEased, startY);
        // The piece counts as snapped once the move is 99.5 percent done.
        view.pieceSnapped = moveEased >= 0.995f;
        float closeEased = smoothStep(MathClamp.clamp((progress - 0.65f) / 0.35f, 0.0f, 1.0f));
        float value;
        // Before 0.65 the value goes from startValue to openValue, and after it from openValue to
        // finalValue, so the two phases meet at openValue.
        if (progress < 0.65f) {
            value = Interpolation.lerp(openValue, startValue, openEased, startValue);
        } else {
            value = Interpolation.lerp(finalValue, openValue, closeEased, openValue);
        }
        // Moving layers switch to bitmaps only while the value really changes by more than 0.0001
        // and vector graphics are on; in thread mode they never do.
        boolean moving = ValueAnimator.areAnimatorsEnabled() && Math.abs(value - lastValue.value) > 0.0001f;
        view.setValueBitmapAnimationActive(view.isVectorGraphicsEnabled() && !view.micrometerMode && moving);
        if (view.instrumentType == InstrumentType.CALIPER) {
            view.caliperEngine.setPosition(value);
        } else {
            view.micrometerEngine.setValue(value);
        }
        lastValue.value = value;
        // Contact needs both a snapped piece and a close phase that is 99.5 percent done.
        view.pieceContact = view.pieceSnapped && closeEased >= 0.995f;
        view.notifyReadingChanged();
        view.invalidate();
    }

    public static final void endValueBitmapAnimation(NativeInstrumentView view) {
        view.setValueBitmapAnimationActive(false);
    }

    private final Bitmap getCaliperArrowFraction() {
        return (Bitmap) caliperArrowFractionLazy.getValue();
    }

    private final Bitmap getCaliperArrowMain() {
        return (Bitmap) caliperArrowMainLazy.getValue();
    }

    private final Bitmap getCaliperCursor002() {
        return (Bitmap) caliperCursor002Lazy.getValue();
    }

    private final Bitmap getCaliperCursor005() {
        return (Bitmap) caliperCursor005Lazy.getValue();
    }

    private final Bitmap getCaliperCursor01() {
        return (Bitmap) caliperCursor01Lazy.getValue();
    }

    private final Bitmap getCaliperCursorBackground() {
        return (Bitmap) caliperCursorBackgroundLazy.getValue();
    }

    private final Bitmap getCaliperRear() {
        return (Bitmap) caliperRearLazy.getValue();
    }

    private final Bitmap getCaliperRuler() {
        return (Bitmap) caliperRulerLazy.getValue();
    }

    private final Bitmap getMagnifierFrameBitmap() {
        return (Bitmap) magnifierFrameLazy.getValue();
    }

    private final Bitmap getMetricCleanBody() {
        return (Bitmap) metricCleanBodyLazy.getValue();
    }

    private final Bitmap getMetricFrameLayer() {
        return (Bitmap) metricFrameLayerLazy.getValue();
    }

    private final Bitmap getMetricFrameTexture() {
        return (Bitmap) metricFrameTextureLazy.getValue();
    }

    private final Bitmap getMicroArrowHalf() {
        return (Bitmap) microArrowHalfLazy.getValue();
    }

    private final Bitmap getMicroArrowMain() {
        return (Bitmap) microArrowMainLazy.getValue();
    }

    private final Bitmap getMicroArrowThimble() {
        return (Bitmap) microArrowThimbleLazy.getValue();
    }

    private final Bitmap getMicroBody() {
        return (Bitmap) microBodyLazy.getValue();
    }

    private final Bitmap getMicroRod() {
        return (Bitmap) microRodLazy.getValue();
    }

    private final Bitmap getMicroScale() {
        return (Bitmap) microScaleLazy.getValue();
    }

    private final Bitmap getMicroSleeve() {
        return (Bitmap) microSleeveLazy.getValue();
    }

    private final Bitmap getMicroThimble() {
        return (Bitmap) microThimbleLazy.getValue();
    }

    public static final void endViewportBitmapAnimation(NativeInstrumentView view) {
        view.setViewportBitmapAnimationActive(false);
    }

    public static float roundToHundredth(float value) {
        // Math.rint rounds halves to the even neighbour on the scaled value. Example: 3.456 gives
        // rint(345.6) = 346, so 3.46; 0.125 scales to 12.5, which rint takes to 12, so 0.12.
        return (float) Math.rint(value * 100.0f) / 100.0f;
    }

    public static boolean isOpaqueHit(Bitmap bitmap, float x, float y, float left, float top, float width, float height) {
        // First checks that x, y falls inside the rect the bitmap is stretched over, then maps it
        // to a pixel clamped to the bitmap's edges and tests that pixel's alpha against 24.
        // Example: a 1134-unit rect over a 2268-pixel-wide bitmap maps x 100 to pixel 200.
        return left <= x && x <= left + width && top <= y && y <= top + height
                && Color.alpha(bitmap.getPixel(
                MathClamp.clamp((int) ((x - left) / width * bitmap.getWidth()), 0, bitmap.getWidth() - 1),
                MathClamp.clamp((int) ((y - top) / height * bitmap.getHeight()), 0, bitmap.getHeight() - 1))) >= 24;
    }

    public static float smoothStep(float value) {
        float t = MathClamp.clamp(value, 0.0f, 1.0f);
        // Cubic ease 3t^2 - 2t^3 on the clamped input: 0, 0.5 and 1 map to themselves and 0.25
        // maps to 0.15625, with zero slope at both ends.
        return (3.0f - t * 2.0f) * (t * t);
    }

    // Converts a position in scene units to millimetres rounded to the bratelix step.
    public static float snapToReading(float position, float step) {
        // Example: position 100 with step 0.02 gives 100 * 169.3 / 19.2 = 881.77 steps; rounding
        // gives 882, and 882 * 0.02 = 17.64.
        return roundToHundredth((float) Math.rint(position * 169.3f / (960.0f * step)) * step);
    }

    private final void setPieceContact(boolean contact) {
        // Nothing happens unless the value changes, so repeated moves while in contact do not
        // repeat the feedback or the callback.
        if (pieceContact != contact) {
            pieceContact = contact;
            if (contact) {
                DragTarget target = this.dragTarget;
                // Contact feedback is given only while the user drags the cursor or thimble; the
                // listener is told about every change, in either direction.
                if (target == DragTarget.CALIPER_CURSOR || target == DragTarget.MICROMETER_THIMBLE) {
                    hapticHelper.contactFeedback();
                }
            }
            PieceStateListener listener = this.pieceStateListener;
            if (listener != null) {
                listener.invoke(pieceSnapped, pieceContact, readingValue);
            }
        }
    }

    private final void setValueBitmapAnimationActive(boolean active) {
        // Returns early when nothing changes. Otherwise it flips the flag and posts a redraw for
        // the next animation frame, so the draw paths switch between vector and bitmap layers.
        if (valueAnimating == active) {
            return;
        }
        valueAnimating = active;
        postInvalidateOnAnimation();
    }

    private final void setViewportBitmapAnimationActive(boolean active) {
        if (viewportAnimating == active) {
            return;
        }
        viewportAnimating = active;
        postInvalidateOnAnimation();
    }

    public final void drawSleeveBand(Canvas canvas) {
        Paint gradientPaint = this.gradientPaint;
        Paint fillPaint = this.fillPaint;
        // In thread mode the band area shows the anvil profile from drawMicroHandle instead.
        if (micrometerMode) {
            drawMicroHandle(canvas);
            return;
        }
        RectF band = new RectF(158.0f, 49.0f, 190.0f, 99.0f);
        // After a failed vector draw the band is no longer drawn at all.
        if (bandFallback) {
            return;
        }
        // Shaders are cleared on both the normal and the failure path, because fillPaint and
        // gradientPaint are shared by every draw method.
        try {
            fillPaint.setShader(createMetalGradient(band.top, band.bottom));
            canvas.drawRect(band, fillPaint);
            gradientPaint.setShader(new LinearGradient(band.left, band.top, band.right, band.top,
                    new int[]{Color.argb(48, 55, 57, 62), 0, Color.argb(32, 50, 52, 57)},
                    new float[]{0.0f, 0.55f, 1.0f}, Shader.TileMode.CLAMP));
            canvas.drawRect(band, gradientPaint);
            canvas.drawRect(band, outlinePaint);
            fillPaint.setShader(null);
            gradientPaint.setShader(null);
        } catch (RuntimeException e) {
            fillPaint.setShader(null);
            gradientPaint.setShader(null);
            bandFallback = true;
        }
    }

    public final void drawMicroBarrel(Canvas canvas) {
        // The full clean body is drawn first; the later layers paint over it.
        drawFullBitmap(canvas, getMetricCleanBody(), 0.0f);
        // The frame layer is drawn only left of x 539, first through tintPaint and then with the
        // texture on top; restoreToCount in finally removes the clip even if a draw throws.
        int save = canvas.save();
        try {
            Path clipPath = new Path();
            clipPath.addRect(0.0f, 0.0f, 539.0f, 507.0f, Path.Direction.CW);
            canvas.clipPath(clipPath);
            canvas.drawBitmap(getMetricFrameLayer(), null, new RectF(0.0f, 0.0f, 1154.0f, 507.0f), tintPaint);
            canvas.drawBitmap(getMetricFrameTexture(), null, new RectF(0.0f, 0.0f, 1154.0f, 507.0f), frameTexturePaint);
        } finally {
            canvas.restoreToCount(save);
        }
        // A circle at 474, 80 with radius 28.7 lets the untreated micro body bitmap show through
        // in that spot only.
        int saveLens = canvas.save();
        try {
            Path clipPath = new Path();
            clipPath.addCircle(474.0f, 80.0f, 28.7f, Path.Direction.CW);
            canvas.clipPath(clipPath);
            canvas.drawBitmap(getMicroBody(), null, new RectF(0.0f, 0.0f, 1154.0f, 507.0f), bitmapPaint);
        } finally {
            canvas.restoreToCount(saveLens);
        }
        // A closed knurl shape between y 101 and 143, filled with a dark vertical gradient and
        // then outlined.
        Path knurl = new Path();
        knurl.moveTo(466.0f, 101.0f);
        knurl.cubicTo(466.0f, 107.0f, 469.0f, 110.0f, 471.0f, 112.0f);
        knurl.lineTo(469.0f, 127.0f);
        knurl.lineTo(472.0f, 143.0f);
        knurl.lineTo(478.0f, 143.0f);
        knurl.lineTo(481.0f, 127.0f);
        knurl.lineTo(479.0f, 112.0f);
        knurl.cubicTo(481.0f, 110.0f, 484.0f, 107.0f, 484.0f, 101.0f);
        knurl.close();
        LinearGradient gradient = new LinearGradient(0.0f, 101.0f, 0.0f, 143.0f,
                new int[]{Color.rgb(73, 74, 77), Color.rgb(103, 104, 107), Color.rgb(75, 76, 79)},
                new float[]{0.0f, 0.48f, 1.0f}, Shader.TileMode.CLAMP);
        Paint paint = fillPaint;
        paint.setShader(gradient);
        canvas.drawPath(knurl, paint);
        paint.setShader(null);
        canvas.drawPath(knurl, outlinePaint);
        // In thread mode the band region is cleared to the background, so the anvil profile that
        // drawSleeveBand draws afterwards stands on a clean area.
        if (micrometerMode) {
            Paint shapePaint = this.shapePaint;
            shapePaint.setStyle(Paint.Style.FILL);
            shapePaint.setColor(backgroundColor);
            canvas.drawRect(157.0f, 46.0f, 192.0f, 102.0f, shapePaint);
        }
    }

    // Cross-hatched knurling inside rect, shifted by the thimble rotation.
    public final void drawRulerTicks(Canvas canvas, RectF rect, float shift) {
        int saveCount = canvas.save();
        try {
            canvas.clipRect(rect);
            float height = rect.height();
            Paint rulerPaint = this.rulerPaint;
            // Each line crosses the full height diagonally, so starting one height left of the
            // rect covers its left corner. Lines repeat every 8 units as a light line with a dark
            // twin 1.5 units to its right.
            for (float x = rect.left - height + shift; x < rect.right + height; x += 8.0f) {
                rulerPaint.setColor(Color.argb(48, 255, 255, 255));
                canvas.drawLine(x, rect.bottom, x + height, rect.top, rulerPaint);
                rulerPaint.setColor(Color.argb(44, 40, 42, 47));
                canvas.drawLine(x + 1.5f, rect.bottom, x + height + 1.5f, rect.top, rulerPaint);
            }
            // The second set runs along the other diagonal and moves the opposite way with shift,
            // which makes the crossing pattern appear to turn. A shift of 4 moves one set 4 units
            // right and the other 4 units left.
            for (float x = rect.left - height - shift; x < rect.right + height; x += 8.0f) {
                rulerPaint.setColor(Color.argb(38, 255, 255, 255));
                canvas.drawLine(x, rect.top, x + height, rect.bottom, rulerPaint);
                rulerPaint.setColor(Color.argb(38, 40, 42, 47));
                canvas.drawLine(x + 1.5f, rect.top, x + height + 1.5f, rect.bottom, rulerPaint);
            }
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }

    public final void drawSleeveShadow(Canvas canvas) {
        Paint gradientPaint = this.gradientPaint;
        Paint fillPaint = this.fillPaint;
        RectF rect = new RectF(539.0f, 17.0f, 958.0f, 139.0f);
        Paint bitmapPaint = this.bitmapPaint;
        // After a failed vector draw, the same rect is taken from the micro body bitmap instead,
        // clipped to that rect.
        if (frameFallback) {
            int save = canvas.save();
            try {
                canvas.clipRect(rect);
                canvas.drawBitmap(getMicroBody(), null, new RectF(0.0f, 0.0f, 1154.0f, 507.0f), bitmapPaint);
            } finally {
                canvas.restoreToCount(save);
            }
            return;
        }
        // Base gradient, a horizontal shading pass and an outline. Any RuntimeException switches
        // this part to the bitmap for good and draws the bitmap at once, so the current frame is
        // still complete.
        try {
            Shader.TileMode mode = Shader.TileMode.CLAMP;
            fillPaint.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
                    new int[]{Color.rgb(235, 236, 239), Color.rgb(207, 209, 213), Color.rgb(163, 165, 171),
                            Color.rgb(216, 218, 222), Color.rgb(241, 242, 244)},
                    new float[]{0.0f, 0.18f, 0.52f, 0.78f, 1.0f}, mode));
            canvas.drawRect(rect, fillPaint);
            int[] colors = {Color.argb(34, 55, 57, 62), 0, Color.argb(12, 255, 255, 255), Color.argb(25, 50, 52, 57)};
            gradientPaint.setShader(new LinearGradient(rect.left, rect.top, rect.right, rect.top, colors,
                    new float[]{0.0f, 0.16f, 0.72f, 1.0f}, mode));
            canvas.drawRect(rect, gradientPaint);
            canvas.drawRect(rect, outlinePaint);
            fillPaint.setShader(null);
            gradientPaint.setShader(null);
        } catch (RuntimeException e) {
            fillPaint.setShader(null);
            gradientPaint.setShader(null);
            frameFallback = true;
            int save = canvas.save();
            try {
                canvas.clipRect(rect);
                canvas.drawBitmap(getMicroBody(), null, new RectF(0.0f, 0.0f, 1154.0f, 507.0f), bitmapPaint);
            } finally {
                canvas.restoreToCount(save);
            }
        }
    }

    public final void drawRod(Canvas canvas, float offset) {
        Paint gradientPaint = this.gradientPaint;
        Paint outlinePaint = this.outlinePaint;
        Paint fillPaint = this.fillPaint;
        if (micrometerMode) {
            Path path = buildMicrometerPath(offset);
            float thimbleX = thimbleX(offset);
            RectF rod = new RectF(thimbleX, 49.0f, offset + 864.0f, 99.0f);
            fillPaint.setShader(createMetalGradient(rod.top, rod.bottom));
            canvas.drawRect(rod, fillPaint);
            canvas.drawPath(path, fillPaint);
            fillPaint.setShader(null);
            canvas.drawRect(rod, outlinePaint);
            canvas.drawPath(path, outlinePaint);
            drawIndexLine(canvas, thimbleX - 4.0f);
            return;
        }
        // Plain rod from x 189, shifted by offset; the callers pass the travel times 8.09696.
        RectF rod = new RectF(189.0f + offset, 49.0f, 864.0f + offset, 99.0f);
        if (rodFallback) {
            drawFullBitmap(canvas, getMicroRod(), offset);
            return;
        }
        try {
            fillPaint.setShader(createMetalGradient(rod.top, rod.bottom));
            canvas.drawRect(rod, fillPaint);
            int[] colors = {Color.argb(55, 55, 57, 62), 0, Color.argb(18, 255, 255, 255), Color.argb(36, 50, 52, 57)};
            float[] positions = {0.0f, 0.16f, 0.7f, 1.0f};
            gradientPaint.setShader(new LinearGradient(rod.left, rod.top, rod.right, rod.top, colors, positions,
                    Shader.TileMode.CLAMP));
            canvas.drawRect(rod, gradientPaint);
            canvas.drawRect(rod, outlinePaint);
            fillPaint.setShader(null);
            gradientPaint.setShader(null);
        } catch (RuntimeException e) {
            fillPaint.setShader(null);
            gradientPaint.setShader(null);
            rodFallback = true;
            drawFullBitmap(canvas, getMicroRod(), offset);
        }
    }

    public final void drawThimble(Canvas canvas, float scaleOffset) {
        Paint outlinePaint = this.outlinePaint;
        Paint gradientPaint = this.gradientPaint;
        Paint fillPaint = this.fillPaint;
        // After a failed vector draw the thimble bitmap is used, shifted 0.5 units right.
        if (thimbleFallback) {
            drawFullBitmap(canvas, getMicroThimble(), 0.5f);
            return;
        }
        try {
            // Thimble body with a bevelled left end whose edge spans y 13..145; the scale strip is
            // later warped so its left edge spans the same range.
            Path path = new Path();
            path.moveTo(556.0f, 13.0f);
            path.lineTo(630.0f, 1.0f);
            path.lineTo(982.0f, 1.0f);
            path.lineTo(982.0f, 158.0f);
            path.lineTo(630.0f, 158.0f);
            path.lineTo(556.0f, 145.0f);
            path.close();
            fillPaint.setShader(createMetalGradient(1.0f, 158.0f));
            canvas.drawPath(path, fillPaint);
            Shader.TileMode mode = Shader.TileMode.CLAMP;
            gradientPaint.setShader(new LinearGradient(556.0f, 1.0f, 982.0f, 1.0f,
                    new int[]{Color.argb(68, 55, 57, 62), 0, Color.argb(22, 255, 255, 255), Color.argb(45, 50, 52, 57)},
                    new float[]{0.0f, 0.14f, 0.72f, 1.0f}, mode));
            canvas.drawPath(path, gradientPaint);
            canvas.drawPath(path, outlinePaint);
            RectF leftSleeve = new RectF(820.0f, -2.0f, 982.0f, 161.0f);
            // One scale length of 500.0145 in scaleOffset moves the knurl by one 8-unit repeat, so
            // the scale and the knurl wrap together. Example: scaleOffset 250 gives 4.
            float domainOffset = scaleOffset / 500.0145f * 8.0f % 8.0f;
            fillPaint.setShader(createMetalGradient(leftSleeve.top, leftSleeve.bottom));
            canvas.drawRoundRect(leftSleeve, 3.0f, 3.0f, fillPaint);
            drawRulerTicks(canvas, leftSleeve, domainOffset);
            fillPaint.setShader(createMetalGradient(30.0f, 129.0f));
            RectF barrel = new RectF(982.0f, 38.0f, 1025.0f, 121.0f);
            canvas.drawRect(barrel, fillPaint);
            gradientPaint.setShader(new LinearGradient(barrel.left, barrel.top, barrel.right, barrel.top,
                    new int[]{Color.argb(75, 45, 47, 52), Color.argb(12, 255, 255, 255), Color.argb(80, 45, 47, 52)},
                    new float[]{0.0f, 0.52f, 1.0f}, mode));
            canvas.drawRect(barrel, gradientPaint);
            RectF rightSleeve = new RectF(1025.0f, 30.0f, 1154.0f, 129.0f);
            fillPaint.setShader(createMetalGradient(rightSleeve.top, rightSleeve.bottom));
            canvas.drawRoundRect(rightSleeve, 3.0f, 3.0f, fillPaint);
            drawRulerTicks(canvas, rightSleeve, domainOffset);
            fillPaint.setShader(null);
            gradientPaint.setShader(null);
            canvas.drawRoundRect(leftSleeve, 3.0f, 3.0f, outlinePaint);
            canvas.drawRect(barrel, outlinePaint);
            canvas.drawRoundRect(rightSleeve, 3.0f, 3.0f, outlinePaint);
        } catch (RuntimeException e) {
            fillPaint.setShader(null);
            gradientPaint.setShader(null);
            thimbleFallback = true;
            drawFullBitmap(canvas, getMicroThimble(), 0.5f);
        }
    }

    public final void drawReadoutMarks(Canvas canvas, float travel, float thimbleOffset, boolean drawText) {
        Paint shapePaint = this.shapePaint;
        // Negative travel counts as 0. whole is the number of full millimetres, and half becomes
        // 0.5 once the remainder reaches 0.5; travel 7.6 gives whole 7 and half 0.5.
        float clamped = Math.max(0.0f, travel);
        int wholeMillimeters = (int) Math.floor(clamped);
        float whole = wholeMillimeters;
        float half;
        if (clamped - whole >= 0.5f) {
            half = 0.5f;
        } else {
            half = 0.0f;
        }
        // Blue arrow just left of the whole-millimetre mark on the sleeve; for 7 millimetres,
        // mainX is 7 * 8.09696 + 517.5 = 574.18.
        float mainX = whole * 8.09696f + 560.0f - 42.5f;
        RectF mainRect = new RectF(mainX, 77.32f, mainX + 40.0f, 117.32f);
        int save = canvas.save();
        try {
            // Each arrow is drawn in a local box of 40 by 40 through translate and scale, so the
            // path coordinates stay fixed while the box moves.
            canvas.translate(mainRect.left, mainRect.top);
            canvas.scale(mainRect.width() / 40.0f, mainRect.height() / 40.0f);
            shapePaint.setAlpha(255);
            shapePaint.setColor(Color.rgb(0, 102, 255));
            shapePaint.setStrokeWidth(2.4f);
            shapePaint.setStrokeCap(Paint.Cap.ROUND);
            shapePaint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(3.0f, 37.0f, 29.0f, 11.0f, shapePaint);
            shapePaint.setStyle(Paint.Style.FILL);
            Path path = new Path();
            path.moveTo(14.0f, 14.0f);
            path.lineTo(36.0f, 0.0f);
            path.lineTo(27.0f, 22.0f);
            path.lineTo(25.0f, 13.0f);
            path.close();
            canvas.drawPath(path, shapePaint);
        } finally {
            canvas.restoreToCount(save);
        }
        if (drawText) {
            drawLabel(canvas, wholeMillimeters + " mm", mainX - 2.5f, 123.32f, 65.0f, Color.rgb(52, 152, 219));
        }
        // The green half-millimetre arrow and its label appear only once the half mark has been
        // passed.
        if (half > 0.0f) {
            float halfX = (whole + 0.5f) * 8.09696f + 560.0f - 4.0f;
            RectF halfRect = new RectF(halfX, 92.32f, halfX + 40.0f, 132.32f);
            int saveHalf = canvas.save();
            try {
                canvas.translate(halfRect.left, halfRect.top);
                canvas.scale(halfRect.width() / 40.0f, halfRect.height() / 40.0f);
                shapePaint.setAlpha(255);
                shapePaint.setColor(Color.rgb(0, 205, 45));
                shapePaint.setStrokeWidth(2.4f);
                shapePaint.setStrokeCap(Paint.Cap.ROUND);
                shapePaint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(37.0f, 37.0f, 11.0f, 11.0f, shapePaint);
                shapePaint.setStyle(Paint.Style.FILL);
                Path path = new Path();
                path.moveTo(0.0f, 0.0f);
                path.lineTo(21.0f, 7.0f);
                path.lineTo(12.0f, 11.0f);
                path.lineTo(8.0f, 21.0f);
                path.close();
                canvas.drawPath(path, shapePaint);
            } finally {
                canvas.restoreToCount(saveHalf);
            }
            if (drawText) {
                drawLabel(canvas, "0.5 mm", halfX + 60.0f, 146.32f, 80.0f, Color.rgb(46, 204, 113));
            }
        }
        // Thimble division under the index line: one division is 10.00029 units of thimbleOffset,
        // and the count rounds up only in the last fifth of a division. Example: 118.5 / 10.00029
        // = 11.85, floor 11, remainder 0.85 at least 0.8, so 12; 125 gives about 12.50 and stays
        // 12.
        int division = (int) (float) Math.floor(thimbleOffset / 10.00029f);
        int nearestDivision = thimbleOffset % 10.00029f / 10.00029f >= 0.8f ? division + 1 : division;
        float thimbleX = (whole + half) * 8.09696f + 560.0f + 30.0f + 0.5f;
        // thimbleY shifts the orange arrow by the gap between the chosen division and the exact
        // offset, so it stays on that division as the scale turns.
        float thimbleY = 77.32f - (nearestDivision * 10.00029f - thimbleOffset) - 11.5f;
        RectF thimbleRect = new RectF(thimbleX, thimbleY, thimbleX + 60.0f, thimbleY + 25.0f);
        int saveThimble = canvas.save();
        try {
            canvas.translate(thimbleRect.left, thimbleRect.top);
            canvas.scale(thimbleRect.width() / 60.0f, thimbleRect.height() / 25.0f);
            shapePaint.setAlpha(255);
            shapePaint.setColor(Color.rgb(255, 104, 0));
            shapePaint.setStrokeWidth(2.4f);
            shapePaint.setStrokeCap(Paint.Cap.ROUND);
            shapePaint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(58.0f, 12.5f, 19.0f, 12.5f, shapePaint);
            shapePaint.setStyle(Paint.Style.FILL);
            Path path = new Path();
            path.moveTo(0.0f, 12.5f);
            path.lineTo(23.0f, 3.0f);
            path.lineTo(19.0f, 12.5f);
            path.lineTo(23.0f, 22.0f);
            path.close();
            canvas.drawPath(path, shapePaint);
        } finally {
            canvas.restoreToCount(saveThimble);
        }
        if (drawText) {
            // Fifty divisions per turn give labels 0.00..0.49; division 62 shows 0.12 mm.
            float thimbleReading = nearestDivision % 50 / 100.0f;
            drawLabel(canvas, String.format(Locale.US, "%.2f mm", thimbleReading), 77.0f + thimbleX, 19.0f + thimbleY,
                    85.0f, Color.rgb(255, 165, 0));
        }
    }

    public final void drawMicroHandle(Canvas canvas) {
        // Builds the fixed anvil of the thread micrometer: a block from x 158 to 174 whose right
        // side is a thread profile, with a pointed tip on y 74 and rounded crests half a pitch
        // above and below it, all sized from the pitch and its table entry.
        float pitch = micrometerState.pitch;
        float pitchPx = pitch * 8.09696f;
        float depthPx = MicrometerTable.findEntry(pitch).width * 8.09696f;
        float halfPitch = pitchPx / 2.0f;
        // Corner rounding is 11 percent of the pitch in units, kept within 1.2..4; pitch 1.5 gives
        // 12.15 units and a rounding of 1.34.
        float round = MathClamp.clamp(0.11f * pitchPx, 1.2f, 4.0f);
        float flankX = (pitchPx / 4.0f - round) * 1.7320508f + 190.0f;
        float rootX = 190.0f - 0.32475954f * pitchPx;
        // The tip reaches left of the root by 28 percent of the table width in units, held to
        // 3..9.
        float tipX = rootX - MathClamp.clamp(depthPx * 0.28f, 3.0f, 9.0f);
        float tipHalf = pitchPx / 16.0f;
        float upperCrest = 74.0f - halfPitch;
        float lowerCrest = halfPitch + 74.0f;
        Path path = new Path();
        path.moveTo(158.0f, 49.0f);
        path.lineTo(174.0f, 49.0f);
        path.lineTo(flankX, upperCrest - round);
        float controlX = 0.7f + flankX;
        path.quadTo(controlX, upperCrest, flankX, upperCrest + round);
        path.lineTo(rootX, 74.0f - tipHalf);
        path.lineTo(tipX, 74.0f);
        path.lineTo(rootX, tipHalf + 74.0f);
        path.lineTo(flankX, lowerCrest - round);
        path.quadTo(controlX, lowerCrest, flankX, round + lowerCrest);
        path.lineTo(174.0f, 99.0f);
        path.lineTo(158.0f, 99.0f);
        path.close();
        LinearGradient gradient = createMetalGradient(49.0f, 99.0f);
        Paint paint = fillPaint;
        paint.setShader(gradient);
        canvas.drawPath(path, paint);
        paint.setShader(null);
        canvas.drawPath(path, outlinePaint);
        // Index line at x 166, over the block.
        drawIndexLine(canvas, 166.0f);
    }

    public final void drawIndexLine(Canvas canvas, float x) {
        Paint shapePaint = this.shapePaint;
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeWidth(1.35f);
        shapePaint.setColor(Color.argb(165, 58, 62, 68));
        canvas.drawLine(x, 52.0f, x, 96.0f, shapePaint);
        shapePaint.setStrokeWidth(0.8f);
        shapePaint.setColor(Color.argb(115, 245, 247, 249));
        float highlightX = x + 1.7f;
        canvas.drawLine(highlightX, 53.0f, highlightX, 95.0f, shapePaint);
        shapePaint.setStyle(Paint.Style.FILL);
    }

    // Threaded workpiece for the thread micrometer.
    public final void drawCaliperBlade(Canvas canvas) {
        // shapePaint is shared, so its alpha is set back to full before use.
        Paint fillPaint = shapePaint;
        fillPaint.setAlpha(255);
        float left = readingX;
        float halfWidth = bodyWidth / 2.0f;
        float cx = halfWidth + left;
        MicrometerState state = this.micrometerState;
        float reading = state.reading;
        float pitch = state.pitch;
        // Half the minor width in units: the reading less 1.226869 pitches, halved. Example: 10
        // and 1.5 give (10 - 1.84) * 8.09696 / 2 = 33.03.
        float minorHalfWidth = (reading - 1.226869f * pitch) * 8.09696f / 2.0f;
        float pitchPx = pitch * 8.09696f;
        // The thread is drawn with a spacing of at least 7 units, so fine pitches stay visible.
        float sidePitch = 7.0f;
        if (!(pitchPx < 7.0f)) {
            sidePitch = pitchPx;
        }
        float topY = readingY;
        float bottomY = topY + bodyHeight;
        Path bladePath = new Path();
        // The outline runs down the left flank one unit at a time with phase 0.5, then back up the
        // right flank with phase 0, so the two flanks are half a pitch out of step.
        bladePath.moveTo(cx - thimbleEdgeOffset(topY, sidePitch, this, minorHalfWidth, halfWidth, topY, 0.5f), topY);
        for (float y = topY + 1.0f; y <= bottomY; y += 1.0f) {
            bladePath.lineTo(cx - thimbleEdgeOffset(topY, sidePitch, this, minorHalfWidth, halfWidth, y, 0.5f), y);
        }
        for (float y = bottomY; y >= topY; y -= 1.0f) {
            bladePath.lineTo(thimbleEdgeOffset(topY, sidePitch, this, minorHalfWidth, halfWidth, y, 0.0f) + cx, y);
        }
        bladePath.close();
        fillPaint.setStyle(Paint.Style.FILL);
        float bandLeft = cx - halfWidth;
        float bandRight = cx + halfWidth;
        fillPaint.setShader(new LinearGradient(bandLeft, topY, bandRight, topY,
                new int[]{Color.rgb(78, 86, 94), Color.rgb(205, 211, 216), Color.rgb(113, 122, 130),
                        Color.rgb(226, 230, 233), Color.rgb(70, 79, 87)}, null, Shader.TileMode.CLAMP));
        canvas.drawPath(bladePath, fillPaint);
        fillPaint.setShader(null);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(pieceSnapped ? 3.0f : 2.0f);
        fillPaint.setColor(pieceSnapped ? Color.rgb(0, 212, 255) : Color.rgb(55, 60, 65));
        canvas.drawPath(bladePath, fillPaint);
        fillPaint.setStrokeWidth(1.15f);
        fillPaint.setColor(Color.argb(105, 245, 248, 250));
        // Light diagonal strokes, one per spacing, each dropping half a spacing across the piece,
        // are drawn only when their lower end stays inside the piece.
        for (float sy = topY; sy < bottomY; sy += sidePitch) {
            float syNext = sidePitch / 2.0f + sy;
            if (topY <= syNext && syNext <= bottomY) {
                canvas.drawLine(bandLeft, sy, bandRight, syNext, fillPaint);
            }
        }
        // With guides on and the piece not yet snapped, two cyan lines mark the width that
        // readingValue measures, centred on the piece.
        if (showGuides && !pieceSnapped) {
            float guide = readingValue * 8.09696f / 2.0f;
            fillPaint.setColor(Color.argb(145, 0, 188, 212));
            fillPaint.setStrokeWidth(1.4f);
            float gLeft = cx - guide;
            canvas.drawLine(gLeft, topY, gLeft, bottomY, fillPaint);
            float gRight = cx + guide;
            canvas.drawLine(gRight, topY, gRight, bottomY, fillPaint);
        }
        fillPaint.setStyle(Paint.Style.FILL);
        int sizeColor = Color.rgb(232, 236, 240);
        Paint textPaint = this.textPaint;
        textPaint.setColor(sizeColor);
        textPaint.setTextSize(22.0f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // The thread size text is drawn 27 units below the piece.
        canvas.drawText(micrometerState.format(), readingX, bottomY + 27.0f, textPaint);
    }

    public final void drawCachedLayer(Canvas canvas, String name, boolean useVector, LayerPainter layerPainter,
            Bitmap bitmap, float x, float y, float width, float height) {
        // The same rect serves the vector and the bitmap path; x, y is its top-left corner.
        RectF rect = new RectF(x, y, width + x, height + y);
        drawLayerOrFallback(canvas, name, useVector, layerPainter, bitmap, rect, rect);
    }

    public final boolean drawLayerOrFallback(Canvas canvas, String name, boolean useVector, LayerPainter layerPainter,
            Bitmap bitmap, RectF vectorRect, RectF bitmapRect) {
        // Vector drawing is tried only when asked for, when a painter exists and when this layer
        // name has not failed before. A RuntimeException records the name, so that layer uses its
        // bitmap from then on. Returns true only when the vector painter drew.
        if (useVector && layerPainter != null) {
            LinkedHashSet missing = missingLayerNames;
            if (!missing.contains(name)) {
                try {
                    layerPainter.draw(canvas, vectorRect, false);
                    return true;
                } catch (RuntimeException e) {
                    missing.add(name);
                }
            }
        }
        // The bitmap is stretched into bitmapRect, which can differ from the vector rect, as it
        // does for the thimble scale.
        canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
        return false;
    }

    public final void drawMainLayer(Canvas canvas) {
        // Thread micrometer: threaded piece, anvil and spindle. Every other case draws the plain
        // workpiece after this branch.
        if (micrometerMode && instrumentType == InstrumentType.MICROMETER) {
            // The cached piece drawing is used unless the piece is being dragged, or a demo runs
            // and the piece has not snapped yet; in those cases the piece changes every frame and
            // is drawn live.
            if (!pieceDragging && (!gestureInProgress || pieceSnapped)) {
                MicrometerState state = this.micrometerState;
                float pitch = state.pitch;
                // The key holds the values drawCaliperBlade reads, so the cache is rebuilt only
                // when one of them changes.
                LayerCacheKey key = new LayerCacheKey(state.format(), pitch, state.reading - 1.226869f * pitch,
                        readingValue, readingX, readingY, bodyWidth, bodyHeight, pieceSnapped, showGuides);
                Bitmap bitmap = layerBitmap;
                if (bitmap == null || bitmap.isRecycled() || !Equality.areEqual(layerKey, key)) {
                    recycleLayerBitmap();
                    try {
                        int width = MathUtils.ceilInt(getInstrumentWidth());
                        int safeWidth = width < 1 ? 1 : width;
                        int height = MathUtils.ceilInt(getInstrumentHeight());
                        // The bitmap covers the whole instrument at 1 unit per pixel and is at
                        // least 1 by 1; if creating or drawing it fails, the piece is drawn live.
                        bitmap = Bitmap.createBitmap(safeWidth, height >= 1 ? height : 1, Bitmap.Config.ARGB_8888);
                        drawCaliperBlade(new Canvas(bitmap));
                        layerBitmap = bitmap;
                        layerKey = key;
                    } catch (OutOfMemoryError | RuntimeException e) {
                        bitmap = null;
                    }
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, alphaPaint);
                } else {
                    drawCaliperBlade(canvas);
                }
            } else {
                drawCaliperBlade(canvas);
            }
            drawMicroHandle(canvas);
            // The spindle tip follows the engine value times 8.09696; the index line sits 4 units
            // left of where the tip path ends.
            float spindleX = micrometerEngine.value * 8.09696f;
            Path path = buildMicrometerPath(spindleX);
            float thimbleX = thimbleX(spindleX);
            LinearGradient gradient = createMetalGradient(49.0f, 99.0f);
            Paint paint = fillPaint;
            paint.setShader(gradient);
            canvas.drawPath(path, paint);
            paint.setShader(null);
            canvas.drawPath(path, outlinePaint);
            drawIndexLine(canvas, thimbleX - 4.0f);
            return;
        }
        float left = readingX;
        float top = readingY;
        // Plain workpiece at readingX, readingY with a diagonal gradient. When snapped, the
        // outline turns cyan and thicker and a wide translucent glow is added.
        RectF bodyRect = new RectF(left, top, bodyWidth + left, bodyHeight + top);
        Paint.Style fill = Paint.Style.FILL;
        Paint shapePaint = this.shapePaint;
        shapePaint.setStyle(fill);
        shapePaint.setShader(new LinearGradient(bodyRect.left, bodyRect.top, bodyRect.right, bodyRect.bottom,
                new int[]{Color.rgb(210, 218, 222), Color.rgb(90, 102, 112), Color.rgb(215, 221, 224)}, null,
                Shader.TileMode.CLAMP));
        if (bodyRound) {
            canvas.drawOval(bodyRect, shapePaint);
        } else {
            canvas.drawRect(bodyRect, shapePaint);
        }
        shapePaint.setShader(null);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeWidth(pieceSnapped ? 3.0f : 2.0f);
        shapePaint.setColor(pieceSnapped ? Color.rgb(0, 212, 255) : Color.rgb(75, 75, 75));
        if (bodyRound) {
            canvas.drawOval(bodyRect, shapePaint);
        } else {
            canvas.drawRect(bodyRect, shapePaint);
        }
        if (pieceSnapped) {
            shapePaint.setColor(Color.argb(90, 0, 212, 255));
            shapePaint.setStrokeWidth(8.0f);
            if (bodyRound) {
                canvas.drawOval(bodyRect, shapePaint);
            } else {
                canvas.drawRect(bodyRect, shapePaint);
            }
        }
        shapePaint.setStyle(fill);
    }

    public final void resetRenderSession() {
        // Bumping the token voids any pending delayed refresh; then the viewport bitmap is dropped
        // and the current pan and zoom become the baseline for the next refresh test.
        renderToken++;
        recycleViewportBitmap();
        setViewportBitmapAnimationActive(false);
        saveGestureState();
    }

    public final float getSafeRatio(float viewWidth, float instrumentWidth, float scale) {
        // The micrometer is kept at the left edge, offset 0; the caliper's offset comes from
        // Interpolation.centerOffset for its scaled width in the view.
        if (instrumentType == InstrumentType.MICROMETER) {
            return 0.0f;
        }
        return Interpolation.centerOffset(instrumentWidth, scale, viewWidth, 2.0f);
    }

    public final Bitmap decodeBitmapResource(int resId) {
        // inScaled false keeps the resource at its pixel size regardless of screen density, which
        // the fixed pixel coordinates in the bitmap builders depend on.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        if (bitmap != null) {
            return bitmap;
        }
        // A failed decode is passed to Errors.illegalState with this message.
        Errors.illegalState("Required value was null.");
        return null;
    }

    public final void startCaliperSvgLoad() {
        // Starts at most one loader: only for the caliper, only while attached, and only when no
        // document is loaded and no load runs. The thread runs at priority 4, one below Java's
        // normal priority of 5.
        if (instrumentType == InstrumentType.CALIPER && isAttachedToWindow() && caliperDocument == null && !caliperLoading) {
            caliperLoading = true;
            Thread thread = new Thread(new SvgLoaderTask(0, this));
            thread.setName("caliper-svg-loader");
            thread.setPriority(4);
            thread.start();
        }
    }

    public final void reloadGraphics() {
        // Starts the vector load for the current instrument when its vector setting is on. It does
        // nothing while detached, and onAttachedToWindow calls it again.
        if (isAttachedToWindow()) {
            InstrumentType type = this.instrumentType;
            if (type == InstrumentType.CALIPER && useVectorCaliperGraphics) {
                startCaliperSvgLoad();
                return;
            }
            if (type == InstrumentType.MICROMETER && useVectorMicrometerGraphics) {
                startMicrometerSvgLoad();
            }
        }
    }

    public final void startMicrometerSvgLoad() {
        if (instrumentType == InstrumentType.MICROMETER && isAttachedToWindow() && micrometerDocument == null
                && !micrometerLoading) {
            micrometerLoading = true;
            Thread thread = new Thread(new SvgLoaderTask(1, this));
            thread.setName("micrometer-svg-loader");
            thread.setPriority(4);
            thread.start();
        }
    }

    public final LayerPainter loadSvgDocument(int resId) {
        Object result;
        // Any Throwable from SvgLoader.load, errors included, becomes null, and so does a returned
        // ErrorResult, so the caller gets either a painter or null.
        try {
            Context context = getContext();
            result = SvgLoader.load(context, resId);
        } catch (Throwable e) {
            result = new ErrorResult(e);
        }
        return (LayerPainter) (result instanceof ErrorResult ? null : result);
    }

    public final boolean isOnMagnifierHandle(float x, float y) {
        // The lens centre sits 36 dp above magnifierY. A touch counts if it is within 1.25 radii
        // of that centre or inside the handle box below and right of the lens. Example: density 2
        // gives radius 178, so the lens area reaches 222.5 px from the centre.
        float centerY = magnifierY - getResources().getDisplayMetrics().density * 36.0f;
        float distance = (float) Math.hypot(x - magnifierX, y - centerY);
        float radius = magnifierRadius;
        boolean inLens = distance <= 1.25f * radius;
        float centerX = magnifierX;
        RectF handleRect = new RectF(0.25f * radius + centerX, 0.6f * radius + centerY, 1.35f * radius + centerX,
                radius * 2.35f + centerY);
        return inLens || handleRect.contains(x, y);
    }

    public final void maybeRefreshMagnifier() {
        // Switches drawing to the whole-scene viewport bitmap once the view has moved far enough
        // from the last baseline; this runs only outside thread mode and with vector graphics on.
        if (!micrometerMode && isVectorGraphicsEnabled()) {
            float offsetDistance = (float) Math.hypot(offsetX - savedOffsetX, offsetY - savedOffsetY);
            // A zoom change counts as a distance: the change in zoomScale, times baseScale, times
            // the shorter instrument side. Example: baseScale 0.95 and a zoom change of 0.01 on
            // the 567-unit side give 5.4 px.
            float zoomChange = Math.abs(zoomScale - savedScale) * baseScale;
            float zoomDistance = Math.min(getInstrumentWidth(), getInstrumentHeight()) * zoomChange;
            float threshold = refreshThreshold;
            if (offsetDistance >= threshold || zoomDistance >= threshold) {
                Bitmap viewportBitmap = this.viewportBitmap;
                if (viewportBitmap == null || viewportBitmap.isRecycled()) {
                    renderPieceBitmap();
                }
                if (this.viewportBitmap != null) {
                    setViewportBitmapAnimationActive(true);
                }
                // Each trigger takes a new token and posts a delayed task with it; because
                // finishViewportRefresh accepts only the newest token, earlier posts become stale.
                int token = ++renderToken;
                postDelayed(new Token(this, token, 3), 96L);
            }
        }
    }

    public final void resetInstrumentState() {
        // A running demo stops first, so the step counter advances below and the demo's pending
        // steps stop matching isPendingStep.
        stopDemo();
        if (!gestureInProgress) {
            stepCounter++;
        }
        // Cancels any engine animation and drops the cached thread piece before the piece is
        // replaced.
        ValueAnimator valueAnimator = this.valueAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        recycleLayerBitmap();
        pieceSnapped = false;
        pieceDragging = false;
        pieceContact = false;
        guidesVisible = false;
        // Caliper: a random piece with width from IntRange(65, 160) and height from IntRange(72,
        // 110), round on a coin flip; a round piece takes its width held to 60..150 as its
        // diameter. It rests at x 30 with its bottom 10 units above the 567-unit instrument
        // bottom, and the cursor closes to 0.
        if (instrumentType == InstrumentType.CALIPER) {
            bodyWidth = MathClamp.randomIn(new IntRange(65, 160, 1));
            bodyHeight = MathClamp.randomIn(new IntRange(72, 110, 1));
            bodyRound = RandomHolder.random.nextBoolean();
            if (bodyRound) {
                bodyHeight = bodyWidth = MathClamp.clamp(bodyWidth, 60.0f, 150.0f);
            }
            readingX = 30.0f;
            readingY = 567.0f - bodyHeight - 10.0f;
            CaliperEngine caliperEngine = this.caliperEngine;
            readingValue = caliperEngine.quantize(bodyWidth);
            caliperEngine.setPosition(0.0f);
        } else {
            // Thread mode picks a random table entry whose reading is at most 24, inside the
            // micrometer's 0..25 range.
            if (micrometerMode) {
                Iterable entries = MicrometerTable.ENTRIES;
                ArrayList candidates = new ArrayList<>();
                for (Object entry : entries) {
                    if (((MicrometerState) entry).reading <= 24.0f) {
                        candidates.add(entry);
                    }
                }
                MicrometerState state = (MicrometerState) CollectionUtils.randomElement(candidates);
                this.micrometerState = state;
                readingValue = roundToHundredth(MicrometerTable.computeStep(state.reading, state.pitch, 60));
                bodyWidth = micrometerState.reading * 8.09696f;
                bodyHeight = 154.0f;
                bodyRound = false;
            } else {
                // Round micrometer piece: an integer from IntRange(600, 1200) divided by 100 gives
                // the size. Example: 875 gives 8.75 and a diameter of 70.85 units.
                IntRange range = new IntRange(600, 1200, 1);
                bodyHeight = bodyWidth = (readingValue = MathClamp.randomIn(range) / 100.0f) * 8.09696f;
                bodyRound = true;
            }
            readingX = 265.0f;
            readingY = 225.0f;
            micrometerEngine.setValue(0.0f);
        }
        // Guide text follows the guides setting, and the listener hears a piece that is neither
        // snapped nor in contact.
        setShowGuideText(showGuides);
        PieceStateListener listener = this.pieceStateListener;
        if (listener != null) {
            Boolean none = Boolean.FALSE;
            listener.invoke(none, none, readingValue);
        }
        notifyReadingChanged();
        invalidate();
    }

    public final void notifyReadingChanged() {
        ReadingListener readingListener = this.onReadingChanged;
        if (readingListener != null) {
            // For the caliper, the first listener value is the corrected reading: the zero offset
            // is turned from millimetres into scene units by 960 / 169.3, added to the position
            // and quantized. The second value, from getCurrentValue, is the quantized position
            // without the offset. For the micrometer both are the engine value.
            int ordinal = instrumentType.ordinal();
            float reading;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    Assertions.unreachable();
                    return;
                }
                reading = micrometerEngine.value + 0.0f;
            } else {
                CaliperEngine engine = this.caliperEngine;
                float position = engine.position;
                float offset = engine.offset;
                reading = engine.quantize((float) Math.rint(CaliperEngine.STEP_TABLE[engine.precision] * offset * 100.0f)
                        / 100.0f * 960.0f / 169.3f + position);
            }
            readingListener.invoke(reading, getCurrentValue());
        }
    }

    public final void updateMagnifierPosition() {
        // Puts the lens over the reading point: the point is mapped to the screen and held at
        // least radius + 8 px inside the edges. Then the 36 dp lift is added to magnifierY,
        // because the lens is drawn that far above it.
        if (getWidth() > 0 && getHeight() > 0) {
            Pair readingPosition = getReadingPosition();
            float scale = baseScale * zoomScale;
            float lift = getResources().getDisplayMetrics().density * 36.0f;
            float x = ((Number) readingPosition.first).floatValue() * scale + offsetX;
            float radius = magnifierRadius;
            magnifierX = MathClamp.clamp(x, radius + 8.0f, getWidth() - radius - 8.0f);
            magnifierY = MathClamp.clamp(((Number) readingPosition.second).floatValue() * scale + offsetY, radius + 8.0f,
                    getHeight() - radius - 8.0f) + lift;
        }
    }

    // Renders the whole scene into the viewport bitmap used while panning and zooming.
    public final void renderPieceBitmap() {
        recycleViewportBitmap();
        // Thread mode does not use this bitmap.
        if (!micrometerMode) {
            int ordinal = instrumentType.ordinal();
            float rightMargin;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    Assertions.unreachable();
                    return;
                }
                // The micrometer's spindle extends right with travel, so the right margin grows by
                // its offset to keep the spindle inside the bitmap; the caliper uses a fixed
                // 12-unit margin.
                float spindleX = (micrometerEngine.value + 0.0f) * 8.09696f;
                rightMargin = Math.max(12.0f, (spindleX < 0.0f ? 0.0f : spindleX) + 0.5f + 12.0f);
            } else {
                rightMargin = 12.0f;
            }
            // 12-unit margins on the other sides. The bitmap holds the scene at 1 unit per pixel,
            // and viewportRect records where onDraw must place it.
            RectF bounds = new RectF(-12.0f, -12.0f, getInstrumentWidth() + rightMargin, getInstrumentHeight() + 12.0f);
            if (!(bounds.width() <= 0.0f) && !(bounds.height() <= 0.0f)) {
                try {
                    int width = MathUtils.ceilInt(bounds.width());
                    int safeWidth = width < 1 ? 1 : width;
                    int height = MathUtils.ceilInt(bounds.height());
                    Bitmap bitmap = Bitmap.createBitmap(safeWidth, height >= 1 ? height : 1, Bitmap.Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas(bitmap);
                    bitmapCanvas.translate(-bounds.left, -bounds.top);
                    drawScene(bitmapCanvas, showGuides, showGuideText);
                    drawMainLayer(bitmapCanvas);
                    viewportRect.set(bounds);
                    viewportBitmap = bitmap;
                } catch (OutOfMemoryError | RuntimeException e) {
                    recycleViewportBitmap();
                }
            }
        }
    }

    public final Pair getReadingPosition() {
        int ordinal = instrumentType.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                // Micrometer: 560 plus the value in units, held to 420..850, at the fixed y 150.
                Float x = MathClamp.clamp((micrometerEngine.value + 0.0f) * 8.09696f + 560.0f, 420.0f, 850.0f);
                Float y = 150.0f;
                return new Pair(x, y);
            }
            Assertions.unreachable();
            return null;
        }
        CaliperEngine engine = this.caliperEngine;
        float position = engine.position;
        float offset = engine.offset;
        // Caliper: x is the mean of position + 260 and the floored corrected reading scaled by 960
        // / 169.3, held to 250..900; y is fixed at 195.
        float cursorX = (int) Math.floor(engine.quantize((float) Math.rint(CaliperEngine.STEP_TABLE[engine.precision]
                * offset * 100.0f) / 100.0f * 960.0f / 169.3f + position)) * 960.0f / 169.3f;
        Float x = MathClamp.clamp((engine.position + 260.0f + cursorX) / 2.0f, 250.0f, 900.0f);
        Float y = 195.0f;
        return new Pair(x, y);
    }

    public final void recycleLayerBitmap() {
        // The key is cleared together with the bitmap, so the next drawMainLayer rebuilds it.
        Bitmap bitmap = layerBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        layerBitmap = null;
        layerKey = null;
    }

    public final CaliperEngine getCaliperEngine() {
        return caliperEngine;
    }

    public final boolean getInstrumentLocked() {
        return instrumentLocked;
    }

    public final InstrumentType getInstrumentType() {
        return instrumentType;
    }

    public final InteractionMode getInteractionMode() {
        return interactionMode;
    }

    public final boolean getMagnifierEnabled() {
        return magnifierEnabled;
    }

    public final MicrometerEngine getMicrometerEngine() {
        return micrometerEngine;
    }

    public final InstrumentListener getOnInstrumentChanged() {
        return instrumentListener;
    }

    public final Callback getOnInteractionFinished() {
        return interactionListener;
    }

    public final PieceStateListener getOnPieceStateChanged() {
        return pieceStateListener;
    }

    public final ReadingListener getOnReadingChanged() {
        return onReadingChanged;
    }

    public final boolean getShowGuideText() {
        return showGuideText;
    }

    public final boolean getShowGuides() {
        return showGuides;
    }

    public final boolean getUseVectorCaliperGraphics() {
        return useVectorCaliperGraphics;
    }

    public final boolean getUseVectorMicrometerGraphics() {
        return useVectorMicrometerGraphics;
    }

    public final void recyclePieceBitmap() {
        Bitmap bitmap = pieceBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        pieceBitmap = null;
        pieceRect.setEmpty();
    }

    public final void animateCaliperTo(float target, StepCallback done, Long duration) {
        // Only one engine animation runs at a time; starting a new one cancels the previous one.
        ValueAnimator valueAnimator = this.valueAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        float startValue = caliperEngine.position;
        float targetValue = MathClamp.clamp(target, 0.0f, 700.0f);
        long time;
        if (duration != null) {
            time = duration;
        } else {
            // The default duration grows with distance: 620 ms plus up to 1080 ms for the full 700
            // travel. Example: 0 to 350 takes 0.5 * 1080 + 620 = 1160 ms.
            time = (long) (MathClamp.clamp(Math.abs(targetValue - startValue) / 700.0f, 0.0f, 1.0f) * 1080.0f + 620.0f);
        }
        boolean animate = ValueAnimator.areAnimatorsEnabled() && time > 0L && Math.abs(targetValue - startValue) > 0.0001f;
        // Moving layers switch to bitmaps only when caliper vector graphics are on and the cursor
        // really moves.
        setValueBitmapAnimationActive(useVectorCaliperGraphics && animate);
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, targetValue);
        // With animators disabled the run lasts 1 ms, so the value reaches the target almost at
        // once.
        animator.setDuration(!ValueAnimator.areAnimatorsEnabled() ? 1L : time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new AnimationUpdater(1, this));
        if (done != null) {
            animator.addListener(new StepEndListener(done));
        }
        animator.addListener(new AnimationEndListener(0, this));
        animator.start();
        this.valueAnimator = animator;
    }

    public final void recycleViewportBitmap() {
        Bitmap bitmap = viewportBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        viewportBitmap = null;
        viewportRect.setEmpty();
    }

    public final void animateDemoStep(int step, int index, StepDoneCallback done) {
        // Stale steps stop here; after the last target, the demo's done callback runs instead of
        // another move.
        if (!isPendingStep(step)) {
            return;
        }
        InstrumentType type = this.instrumentType;
        InstrumentType caliper = InstrumentType.CALIPER;
        float[] targets;
        if (type == caliper) {
            targets = CALIPER_STEP_TARGETS;
        } else {
            targets = MICROMETER_STEP_TARGETS;
        }
        if (index >= targets.length) {
            done.invoke();
            return;
        }
        float target = targets[index];
        float current = type == caliper ? caliperEngine.position : micrometerEngine.value;
        float range = type == caliper ? 700.0f : 25.0f;
        // 900 ms plus up to 1050 ms over the full range of 700 or 25. Example: the caliper from 0
        // to 58 takes 58 / 700 * 1050 + 900 = 987 ms.
        long duration = (long) (MathClamp.clamp(Math.abs(target - current) / range, 0.0f, 1.0f) * 1050.0f + 900.0f);
        // next carries the step and index and is passed as the end callback of this move.
        StepCallback next = new StepCallback(this, step, index, done, 1);
        if (this.instrumentType == caliper) {
            animateCaliperTo(target, next, duration);
            return;
        }
        animateMicrometerTo(target, next, duration);
    }

    public final void fitToViewport(boolean reset) {
        if (getWidth() > 0 && getHeight() > 0) {
            float instrumentWidth = getInstrumentWidth();
            float instrumentHeight = getInstrumentHeight();
            float height = getHeight();
            // Fits the whole instrument using the smaller of the two ratios, with the micrometer
            // at 92 percent of it. Example: a 1080 by 1920 view and the 1134 by 567 caliper give
            // min(0.952, 3.386) = 0.952.
            float min = Math.min(getWidth() / getInstrumentWidth(), height / getInstrumentHeight());
            InstrumentType micrometer = InstrumentType.MICROMETER;
            baseScale = instrumentType == micrometer ? min * 0.92f : min;
            float targetX = getSafeRatio(getWidth(), instrumentWidth, baseScale);
            float bottomAligned = height - instrumentHeight * baseScale;
            // The micrometer is aligned to the bottom of the view, the caliper to the top.
            float targetY = instrumentType != micrometer ? 0.0f : bottomAligned;
            // After the first fit, a non-reset call animates to the fit over 280 ms; a reset or
            // the first fit jumps there and sets zoomScale back to 1.
            if (!reset && fitDone) {
                animatePanZoom(1.0f, targetX, targetY, 280L);
                return;
            }
            zoomScale = 1.0f;
            offsetX = targetX;
            offsetY = targetY;
            fitDone = true;
            invalidate();
        }
    }

    public final void animateMicrometerTo(float target, StepCallback done, Long duration) {
        ValueAnimator valueAnimator = this.valueAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        float startValue = micrometerEngine.value;
        float targetValue = MathClamp.clamp(target, 0.0f, 25.0f);
        long time;
        if (duration != null) {
            time = duration;
        } else {
            // Same timing as animateCaliperTo over the 25 range: 0 to 12.5 takes 1160 ms.
            time = (long) (MathClamp.clamp(Math.abs(targetValue - startValue) / 25.0f, 0.0f, 1.0f) * 1080.0f + 620.0f);
        }
        boolean animate = ValueAnimator.areAnimatorsEnabled() && time > 0L && Math.abs(targetValue - startValue) > 0.0001f;
        // In thread mode the moving layers never switch to bitmaps.
        setValueBitmapAnimationActive(useVectorMicrometerGraphics && !micrometerMode && animate);
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, targetValue);
        animator.setDuration(!ValueAnimator.areAnimatorsEnabled() ? 1L : time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new AnimationUpdater(0, this));
        if (done != null) {
            animator.addListener(new StepEndListener(done));
        }
        animator.addListener(new AnimationEndListener(1, this));
        animator.start();
        this.valueAnimator = animator;
    }

    public final void fitViewportAnimated(long duration) {
        // Like fitToViewport but always animated over duration; baseScale changes at once, and
        // only zoom and offset are animated.
        if (getWidth() > 0 && getHeight() > 0) {
            float width = getWidth();
            float height = getHeight();
            float min = Math.min(width / getInstrumentWidth(), height / getInstrumentHeight());
            InstrumentType micrometer = InstrumentType.MICROMETER;
            if (instrumentType == micrometer) {
                min *= 0.92f;
            }
            baseScale = min;
            float targetX = getSafeRatio(getWidth(), getInstrumentWidth(), min);
            float bottomAligned = getHeight() - getInstrumentHeight() * min;
            animatePanZoom(1.0f, targetX, instrumentType != micrometer ? 0.0f : bottomAligned, duration);
        }
    }

    public final void zoomAt(float factor, float pivotX, float pivotY) {
        float zoomScale = this.zoomScale;
        // Clamped to 1..3 for the micrometer and 1..6 for the caliper; a change under 0.0001 is
        // ignored.
        float newZoomScale = MathClamp.clamp(factor * zoomScale, 1.0f,
                instrumentType == InstrumentType.MICROMETER ? 3.0f : 6.0f);
        if (Math.abs(newZoomScale - zoomScale) < 0.0001f) {
            return;
        }
        float baseScale = this.baseScale;
        float previousScale = zoomScale * baseScale;
        // The instrument point under the pivot is found at the old scale and placed back under the
        // pivot at the new scale. Example: offset 0, scale going from 1 to 2 and pivot x 100 give
        // local x 100 and a new offset of 100 - 200 = -100.
        float localX = (pivotX - offsetX) / previousScale;
        float localY = (pivotY - offsetY) / previousScale;
        this.zoomScale = newZoomScale;
        float updatedScale = baseScale * newZoomScale;
        offsetX = pivotX - localX * updatedScale;
        offsetY = pivotY - localY * updatedScale;
        // The result is then held within the pan limits.
        updateViewportBounds();
        postInvalidateOnAnimation();
    }

    public final void animatePanZoom(float targetScale, float targetX, float targetY, long duration) {
        if (getWidth() > 0 && getHeight() > 0) {
            // Cancels a running viewport animation and starts from the current zoom and offset.
            ValueAnimator viewportAnimator = this.viewportAnimator;
            if (viewportAnimator != null) {
                viewportAnimator.cancel();
            }
            float startZoomScale = zoomScale;
            float startOffsetX = offsetX;
            float startOffsetY = offsetY;
            // This counts as animating only when animators are on, the duration is positive and
            // the zoom moves by more than 0.0001 or an offset by more than 0.01 px; only then is
            // the viewport bitmap pre-rendered.
            boolean animate = ValueAnimator.areAnimatorsEnabled() && duration > 0L
                    && (Math.abs(targetScale - startZoomScale) > 0.0001f || Math.abs(targetX - startOffsetX) > 0.01f
                    || Math.abs(targetY - startOffsetY) > 0.01f);
            if (animate) {
                renderPieceBitmap();
            }
            setViewportBitmapAnimationActive(isVectorGraphicsEnabled() && !micrometerMode && animate);
            ViewportAnimationState state = new ViewportAnimationState(0);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            // At least 1 ms, so a zero duration still runs through the update and end listeners.
            animator.setDuration(duration >= 1L ? duration : 1L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ViewportUpdateListener(this, startZoomScale, targetScale, startOffsetX, targetX,
                    startOffsetY, targetY, 5));
            animator.addListener(new ViewportEnd(state, this, targetScale, targetX, targetY, 1));
            this.viewportAnimator = animator;
            animator.start();
        }
    }

    public final float getInstrumentHeight() {
        int ordinal = instrumentType.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                return 507.0f;
            }
            Assertions.unreachable();
            return 0.0f;
        }
        return 567.0f;
    }

    public final void saveGestureState() {
        // Baseline for maybeRefreshMagnifier's distance test.
        savedScale = zoomScale;
        savedOffsetX = offsetX;
        savedOffsetY = offsetY;
    }

    public final float getInstrumentWidth() {
        int ordinal = instrumentType.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                return 1154.0f;
            }
            Assertions.unreachable();
            return 0.0f;
        }
        return 1134.0f;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Vector loads require the view to be attached, so they start here.
        reloadGraphics();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Frees all three cached bitmaps; they are rebuilt on demand.
        recycleViewportBitmap();
        recyclePieceBitmap();
        recycleLayerBitmap();
        setViewportBitmapAnimationActive(false);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int backgroundColor = this.backgroundColor;
        // Clears with the theme colour before the instrument transform is applied.
        canvas.drawColor(backgroundColor);
        float drawOffsetX = offsetX;
        float drawOffsetY = offsetY;
        int saveCount = canvas.save();
        // Instrument space to screen: translate by the offset, then scale by baseScale *
        // zoomScale; toInstrumentCoords does the reverse.
        canvas.translate(drawOffsetX, drawOffsetY);
        Paint bitmapPaint = this.bitmapPaint;
        try {
            float finalScale = baseScale * zoomScale;
            canvas.scale(finalScale, finalScale);
            Bitmap viewportBitmap = this.viewportBitmap;
            Bitmap pieceBitmap = this.pieceBitmap;
            // Three ways to draw: the pre-rendered whole scene during pan and zoom; the
            // pre-rendered static parts with live moving parts during a cursor or thimble drag; or
            // everything live. The last two draw the main layer on top, while the viewport bitmap
            // already contains it.
            if (viewportBitmap != null && !viewportBitmap.isRecycled()) {
                canvas.drawBitmap(viewportBitmap, null, viewportRect, bitmapPaint);
            } else if (pieceBitmap != null && !pieceBitmap.isRecycled()) {
                drawBackground(canvas, showGuides, showGuideText);
                canvas.drawBitmap(pieceBitmap, null, pieceRect, bitmapPaint);
                drawForeground(canvas, showGuides, showGuideText);
                drawMainLayer(canvas);
            } else {
                drawScene(canvas, showGuides, showGuideText);
                drawMainLayer(canvas);
            }
        } finally {
            canvas.restoreToCount(saveCount);
        }
        if (magnifierEnabled) {
            float radius = magnifierRadius;
            float centerY = magnifierY - getResources().getDisplayMetrics().density * 36.0f;
            // The lens shows the instrument point under its centre, held inside the instrument
            // bounds, at 2.5 times baseScale whatever zoomScale is.
            Pair focus = toInstrumentCoords(magnifierX, centerY);
            float focusX = MathClamp.clamp(((Number) focus.first).floatValue(), 0.0f, getInstrumentWidth());
            float focusY = MathClamp.clamp(((Number) focus.second).floatValue(), 0.0f, getInstrumentHeight());
            float zoom = baseScale * 2.5f;
            int saveMagnifier = canvas.save();
            try {
                Path clipPath = new Path();
                clipPath.addCircle(magnifierX, centerY, radius, Path.Direction.CW);
                // Outside the lens circle everything is clipped; the circle is cleared, and the
                // scene is drawn again around the focus point.
                canvas.clipPath(clipPath);
                canvas.drawColor(backgroundColor);
                canvas.translate(magnifierX, centerY);
                canvas.scale(zoom, zoom);
                canvas.translate(-focusX, -focusY);
                drawScene(canvas, showGuides, showGuideText);
                drawMainLayer(canvas);
            } finally {
                canvas.restoreToCount(saveMagnifier);
            }
            Paint shapePaint = this.shapePaint;
            shapePaint.setStyle(Paint.Style.STROKE);
            shapePaint.setStrokeWidth(Math.max(1.0f, getResources().getDisplayMetrics().density));
            shapePaint.setColor(Color.argb(90, 255, 255, 255));
            float crossX = magnifierX;
            float arm = radius * 0.88f;
            // Faint crosshair reaching 88 percent of the radius on each side of the centre.
            canvas.drawLine(crossX, centerY - arm, crossX, arm + centerY, shapePaint);
            canvas.drawLine(crossX - arm, centerY, arm + crossX, centerY, shapePaint);
            shapePaint.setStyle(Paint.Style.FILL);
            shapePaint.setColor(Color.BLACK);
            float density = getResources().getDisplayMetrics().density;
            // Frame bitmap placed 116 dp left of and above the lens centre and sized 262 by 402
            // dp.
            float frameInset = density * 116.0f;
            float frameLeft = magnifierX - frameInset;
            float frameTop = centerY - frameInset;
            canvas.drawBitmap(getMagnifierFrameBitmap(), null,
                    new RectF(frameLeft, frameTop, 262.0f * density + frameLeft, 402.0f * density + frameTop), bitmapPaint);
        }
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        // 0.877193 is 1/1.14, so one notch in and one out restore the zoom. The wheel is ignored
        // while the magnifier is shown.
        if (event.getAction() == MotionEvent.ACTION_SCROLL && event.isFromSource(InputDevice.SOURCE_CLASS_POINTER) && !magnifierEnabled) {
            // Zoom is centred on the pointer position.
            zoomAt(event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0.0f ? 1.14f : 0.877193f, event.getX(), event.getY());
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // While locked, every key goes to the default handling.
        if (instrumentLocked) {
            return super.onKeyDown(keyCode, event);
        }
        // Escape refits the view.
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (keyCode != KeyEvent.KEYCODE_ESCAPE) {
                return super.onKeyDown(keyCode, event);
            }
            fitViewportAnimated(220L);
            return true;
        }
        float direction;
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            direction = 1.0f;
        } else {
            direction = -1.0f;
        }
        int ordinal = instrumentType.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                Assertions.unreachable();
                return false;
            }
            // The micrometer steps by 0.01, or 0.1 with Shift; the caliper by 2 position units, or
            // 10 with Shift.
            float step = event.isShiftPressed() ? 0.1f : 0.01f;
            MicrometerEngine micrometerEngine = this.micrometerEngine;
            micrometerEngine.setValue(direction * step + micrometerEngine.value);
        } else {
            float step = event.isShiftPressed() ? 10.0f : 2.0f;
            CaliperEngine caliperEngine = this.caliperEngine;
            caliperEngine.setPosition(direction * step + caliperEngine.position);
        }
        // Shows the guide text if guides are on, reports the reading and tells the interaction
        // listener, as the end of a cursor drag does.
        setShowGuideText(showGuides);
        notifyReadingChanged();
        Callback callback = this.interactionListener;
        if (callback != null) {
            callback.invoke();
        }
        invalidate();
        return true;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached bitmaps belong to the old size, so they are dropped and the view refits at once.
        recycleViewportBitmap();
        recyclePieceBitmap();
        setViewportBitmapAnimationActive(false);
        fitToViewport(true);
        // The magnifier is placed only while both its coordinates are still 0; later size changes
        // keep its position.
        if (magnifierX == 0.0f && magnifierY == 0.0f) {
            updateMagnifierPosition();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // While a demo runs, each event is consumed without any effect.
        if (!gestureInProgress) {
            requestFocus();
            int nextIndex = 0;
            // ACTION_POINTER_DOWN, or an ACTION_DOWN outside the lens and handle, closes
            // the magnifier before the event is processed.
            if (magnifierEnabled && (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                    || event.getActionMasked() == MotionEvent.ACTION_DOWN && !isOnMagnifierHandle(event.getX(), event.getY()))) {
                setMagnifierEnabled(false);
            }
            // Both detectors see the event first; the scale detector runs only while the magnifier
            // is hidden.
            gestureDetector.onTouchEvent(event);
            if (!magnifierEnabled) {
                scaleDetector.onTouchEvent(event);
            }
            int actionMasked = event.getActionMasked();
            DragTarget workpiece = DragTarget.WORKPIECE;
            InstrumentType caliper = InstrumentType.CALIPER;
            DragTarget thimbleTarget = DragTarget.MICROMETER_THIMBLE;
            DragTarget cursorTarget = DragTarget.CALIPER_CURSOR;
            DragTarget newDragTarget = DragTarget.NONE;
            CaliperEngine caliperEngine = this.caliperEngine;
            MicrometerEngine micrometerEngine = this.micrometerEngine;
            float touchPadding = 8.0f;
            // actionMasked values follow MotionEvent: 0 down, 1 up, 2 move, 3 cancel, 5 pointer
            // down, 6 pointer up.
            if (actionMasked != 0) {
                GestureSnapHelper haptics = hapticHelper;
                if (actionMasked != 1) {
                    if (actionMasked == 2) {
                        // Two or more fingers pan by the change of their centroid since the last
                        // event, unless the magnifier is shown.
                        if (event.getPointerCount() > 1 && !magnifierEnabled) {
                            Pair centroid = centroidOfPointers(event);
                            Number centroidX = (Number) centroid.first;
                            float totalDx = centroidX.floatValue() - pinchPrevX;
                            Number centroidY = (Number) centroid.second;
                            float totalDy = centroidY.floatValue() - pinchPrevY;
                            offsetX += totalDx;
                            offsetY += totalDy;
                            updateViewportBounds();
                            pinchPrevX = centroidX.floatValue();
                            pinchPrevY = centroidY.floatValue();
                            maybeRefreshMagnifier();
                            postInvalidateOnAnimation();
                            return true;
                        }
                        // The tracked pointer may be gone; pointer 0 is used then.
                        int pointerIndex = event.findPointerIndex(activePointerId);
                        if (pointerIndex < 0) {
                            pointerIndex = 0;
                        }
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);
                        float dx = x - touchX;
                        float dy = y - touchY;
                        // Branches on the drag target's ordinal chosen at the down event: 1 moves
                        // the workpiece, 2 the caliper cursor, 3 the thimble, 4 the viewport, 5
                        // the magnifier, and 0 does nothing.
                        int ordinal = dragTarget.ordinal();
                        if (ordinal == 1) {
                            // Dragging the workpiece; it snaps between the jaws near the measuring position.
                            Pair local = toInstrumentCoords(x, y);
                            float pieceX = ((Number) local.first).floatValue() - dragOffsetX;
                            float pieceY = ((Number) local.second).floatValue() - dragOffsetY;
                            boolean wasSnapped = pieceSnapped;
                            if (instrumentType == caliper) {
                                // Caliper snap window: within 24 units of x 68.228, with the top
                                // between y 210 and 430. A snapped piece is placed at x 68.228 and
                                // centred on y 381.5; otherwise it follows the finger inside the
                                // instrument.
                                boolean snapped = Math.abs(pieceX - 68.228f) < 24.0f && 210.0f <= pieceY && pieceY <= 430.0f;
                                pieceSnapped = snapped;
                                readingX = !snapped ? MathClamp.clamp(pieceX, 0.0f, getInstrumentWidth() - bodyWidth) : 68.228f;
                                readingY = snapped
                                        ? MathClamp.clamp(381.5f - bodyHeight / 2.0f, 0.0f, getInstrumentHeight() - bodyHeight)
                                        : MathClamp.clamp(pieceY, 0.0f, getInstrumentHeight() - bodyHeight);
                            } else {
                                // Micrometer snap window: x 100..280 and y -40..170. In thread
                                // mode y 74 is put a whole number of pitches below the top, as in
                                // the demo; a round piece keeps its y within 25..125.
                                boolean snapped = 100.0f <= pieceX && pieceX <= 280.0f && -40.0f <= pieceY && pieceY <= 170.0f;
                                pieceSnapped = snapped;
                                float nextReadingX;
                                if (snapped) {
                                    if (micrometerMode) {
                                        float readingWidth = readingValue * 8.09696f;
                                        nextReadingX = 190.0f - (bodyWidth - readingWidth) / 2.0f;
                                    } else {
                                        nextReadingX = 191.0f;
                                    }
                                } else {
                                    nextReadingX = MathClamp.clamp(pieceX, 0.0f, getInstrumentWidth() - bodyWidth);
                                }
                                readingX = nextReadingX;
                                readingY = snapped
                                        ? micrometerMode ? 74.0f % (micrometerState.pitch * 8.09696f)
                                        : MathClamp.clamp(pieceY, 25.0f, 125.0f)
                                        : MathClamp.clamp(pieceY, 0.0f, getInstrumentHeight() - bodyHeight);
                            }
                            // Snap feedback fires only on the move that enters the window.
                            if (!wasSnapped && pieceSnapped) {
                                haptics.snapFeedback();
                            }
                            // Moving the piece always ends contact, and the guide text shows only
                            // while the piece is unsnapped.
                            setPieceContact(false);
                            setShowGuideText(showGuides && !pieceSnapped);
                            PieceStateListener listener = this.pieceStateListener;
                            if (listener != null) {
                                listener.invoke(pieceSnapped, pieceContact, readingValue);
                            }
                        } else if (ordinal == 2) {
                            // Finger movement in pixels divided by the total scale gives
                            // instrument units. A snapped piece stops the cursor at bodyWidth, and
                            // contact counts within 0.5 units of it.
                            float offsetNorm = dx / (baseScale * zoomScale);
                            float positionNorm = caliperEngine.position + offsetNorm;
                            caliperEngine.setPosition(pieceSnapped ? Math.max(bodyWidth, positionNorm) : positionNorm);
                            setPieceContact(pieceSnapped && positionNorm <= bodyWidth + 0.5f);
                            setShowGuideText(false);
                            notifyReadingChanged();
                        } else if (ordinal == 3) {
                            // A vertical drag turns the thimble by 0.001 per instrument unit, so
                            // 100 px at a total scale of 1 adds 0.1. A snapped piece stops it at
                            // readingValue; each move that keeps pressing while already in contact
                            // gives a tick.
                            float value = dy * 0.001f / (baseScale * zoomScale) + micrometerEngine.value;
                            boolean wasContact = pieceContact;
                            micrometerEngine.setValue(pieceSnapped ? Math.max(readingValue, value) : value);
                            setPieceContact(pieceSnapped && value <= readingValue + 0.001f);
                            if (wasContact && pieceSnapped && value <= readingValue + 0.001f) {
                                haptics.contactTick();
                            }
                            setShowGuideText(false);
                            notifyReadingChanged();
                        } else if (ordinal == 4) {
                            // Pans by the finger delta, then clamps the pan and checks whether the
                            // viewport bitmap should take over.
                            offsetX += dx;
                            offsetY += dy;
                            updateViewportBounds();
                            maybeRefreshMagnifier();
                        } else if (ordinal == 5) {
                            float radius = magnifierRadius;
                            float minCenter = radius + 8.0f;
                            // The magnifier follows the finger minus the grab offset, 8 px inside
                            // the top, left and right edges; at the bottom it can come down to 0.6
                            // radii above the edge.
                            magnifierX = MathClamp.clamp(x - dragHandleX, minCenter, getWidth() - radius - 8.0f);
                            magnifierY = MathClamp.clamp(y - dragHandleY, minCenter, getHeight() - radius * 0.6f);
                        } else if (ordinal != 0) {
                            Assertions.unreachable();
                            return false;
                        }
                        // Stored as the origin of the next move's delta.
                        touchX = x;
                        touchY = y;
                        postInvalidateOnAnimation();
                        return true;
                    }
                    if (actionMasked != 3) {
                        if (actionMasked != 5) {
                            if (actionMasked != 6) {
                                return true;
                            }
                            // When fewer than two fingers remain and no viewport animation runs,
                            // live drawing resumes. The tracked pointer becomes index 1 if index 0
                            // lifted, otherwise index 0, and its position becomes the new delta
                            // origin.
                            if (event.getPointerCount() - 1 < 2 && viewportAnimator == null) {
                                resetRenderSession();
                            }
                            if (event.getActionIndex() == 0) {
                                nextIndex = 1;
                            }
                            if (nextIndex < event.getPointerCount()) {
                                activePointerId = event.getPointerId(nextIndex);
                                touchX = event.getX(nextIndex);
                                touchY = event.getY(nextIndex);
                            }
                            return true;
                        }
                        // A second finger ends any drag, discards the piece bitmap and starts a
                        // two-finger pan from the centroid.
                        recyclePieceBitmap();
                        dragTarget = DragTarget.NONE;
                        Pair centroid = centroidOfPointers(event);
                        pinchPrevX = ((Number) centroid.first).floatValue();
                        pinchPrevY = ((Number) centroid.second).floatValue();
                        saveGestureState();
                        return true;
                    }
                }
                // Up or cancel: guide text returns after a cursor or thimble drag in interactive
                // mode, the haptic timer is reset, and a finished workpiece drag reports its final
                // state.
                DragTarget previousTarget = this.dragTarget;
                boolean isCursorTarget = previousTarget == cursorTarget || previousTarget == thimbleTarget;
                boolean isWorkpiece = previousTarget == workpiece;
                if (isCursorTarget && interactionMode == InteractionMode.INTERACTIVE) {
                    setShowGuideText(showGuides);
                }
                dragTarget = DragTarget.NONE;
                haptics.lastFeedbackTime = 0L;
                if (isWorkpiece) {
                    pieceDragging = false;
                    PieceStateListener listener = this.pieceStateListener;
                    if (listener != null) {
                        listener.invoke(pieceSnapped, pieceContact, readingValue);
                    }
                }
                activePointerId = -1;
                recyclePieceBitmap();
                // Live drawing resumes unless a viewport animation is running.
                if (viewportAnimator == null) {
                    resetRenderSession();
                }
                // Only cursor and thimble drags count as finished interactions for the listener.
                if (isCursorTarget) {
                    Callback callback = this.interactionListener;
                    if (callback != null) {
                        callback.invoke();
                    }
                }
                // Every up or cancel is reported as a click for accessibility.
                super.performClick();
                postInvalidateOnAnimation();
                return true;
            }
            // Down: the first pointer becomes the tracked one, and its position is the origin for
            // move deltas and for the two-finger centroid.
            activePointerId = event.getPointerId(0);
            touchX = event.getX();
            touchY = event.getY();
            pinchPrevX = event.getX();
            pinchPrevY = event.getY();
            float tapX = event.getX();
            float tapY = event.getY();
            DragTarget viewport = DragTarget.VIEWPORT;
            DragTarget magnifier = DragTarget.MAGNIFIER;
            hitTest:
            {
                // If the magnifier is still shown here, the touch is on it, since a touch
                // elsewhere closed it above; only the magnifier can be grabbed then.
                if (magnifierEnabled) {
                    if (isOnMagnifierHandle(tapX, tapY)) {
                        newDragTarget = magnifier;
                    }
                } else {
                    Pair local = toInstrumentCoords(tapX, tapY);
                    float localX = ((Number) local.first).floatValue();
                    float localY = ((Number) local.second).floatValue();
                    // Fingers and styluses get 28 units of slop instead of 8.
                    if (event.getToolType(0) != MotionEvent.TOOL_TYPE_MOUSE) {
                        touchPadding = 28.0f;
                    }
                    // Small pieces get a grab area of at least 52 units each way: a piece 40 units
                    // wide gains 6 on each side.
                    float padX = (52.0f - bodyWidth) / 2.0f;
                    if (padX < 0.0f) {
                        padX = 0.0f;
                    }
                    float padY = (52.0f - bodyHeight) / 2.0f;
                    if (padY < 0.0f) {
                        padY = 0.0f;
                    }
                    float left = readingX;
                    float top = readingY;
                    RectF objectBounds = new RectF(left - padX, top - padY, left + bodyWidth + padX, top + bodyHeight + padY);
                    // Hit order is workpiece, then caliper cursor band, then micrometer thimble
                    // area, each only while unlocked; the first hit wins.
                    if (!instrumentLocked && objectBounds.contains(localX, localY)) {
                        newDragTarget = workpiece;
                    } else {
                        if (!instrumentLocked && instrumentType == caliper) {
                            float position = caliperEngine.position;
                            // The cursor band moves with position: x from 153 to 398 past it and y
                            // 178..233, both widened by the padding.
                            if (153.0f + position - touchPadding <= localX && localX <= position + 398.0f + touchPadding) {
                                if (178.0f - touchPadding <= localY && localY <= touchPadding + 233.0f) {
                                    newDragTarget = cursorTarget;
                                    break hitTest;
                                }
                            }
                        }
                        if (!instrumentLocked && instrumentType == InstrumentType.MICROMETER) {
                            if (555.0f <= localX && localX <= 1154.0f) {
                                if (0.0f <= localY && localY <= 185.0f) {
                                    newDragTarget = thimbleTarget;
                                    break hitTest;
                                }
                            }
                        }
                        // Only touches that miss every opaque part of the instrument pan the viewport.
                        int ordinal = instrumentType.ordinal();
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                Assertions.unreachable();
                                return false;
                            }
                            // Micrometer parts are tested where they are drawn: the rod at the
                            // travel offset and the thimble at the rounded travel plus 1 unit.
                            float travel = MathClamp.clamp(micrometerEngine.value, 0.0f, 25.0f);
                            float rounded = roundToHundredth(0.0f + travel);
                            if (!isOpaqueHit(getMicroBody(), localX, localY, 0.0f, 0.0f, 1154.0f, 507.0f)
                                    && !isOpaqueHit(getMicroRod(), localX, localY, travel * 8.09696f, 0.0f, 1154.0f, 507.0f)
                                    && !isOpaqueHit(getMicroSleeve(), localX, localY, 0.0f, 0.0f, 1154.0f, 507.0f)
                                    && !isOpaqueHit(getMicroThimble(), localX, localY, rounded * 8.09696f + 0.5f + 0.5f,
                                    0.0f, 1154.0f, 507.0f)) {
                                newDragTarget = viewport;
                            }
                        } else {
                            float position = caliperEngine.position;
                            float step = CaliperEngine.STEP_TABLE[caliperEngine.precision];
                            // Caliper: the band at y 155..330 across the whole width never pans,
                            // and neither do opaque pixels of the ruler, the rear or the cursor
                            // layers at their current positions.
                            float offsetPx = roundToHundredth(caliperEngine.offset * step) * 960.0f / 169.3f;
                            if (!new RectF(0.0f, 155.0f, 1134.0f, 330.0f).contains(localX, localY)
                                    && !isOpaqueHit(getCaliperRuler(), localX, localY, 0.0f, -100.0f, 1134.0f, 567.0f)
                                    && !isOpaqueHit(getCaliperRear(), localX, localY, position, -100.0f, 1134.0f, 567.0f)
                                    && !isOpaqueHit(getCaliperCursorBackground(), localX, localY, position, -100.0f,
                                    1134.0f, 567.0f)
                                    && !isOpaqueHit(cursorBitmapFor(caliperEngine.precision), localX, localY,
                                    position + offsetPx, -100.0f, 1134.0f, 567.0f)) {
                                newDragTarget = viewport;
                            }
                        }
                    }
                }
            }
            dragTarget = newDragTarget;
            // A viewport drag starts with the current pan and zoom as baseline.
            if (newDragTarget == viewport) {
                saveGestureState();
            }
            DragTarget current = this.dragTarget;
            // For cursor or thimble drags outside thread mode with vector graphics on, the static
            // parts are rendered once into pieceBitmap, so each move redraws only the moving
            // parts. The caliper box reaches 116 units above 0 because its layers are drawn from y
            // -100.
            if ((current == cursorTarget || current == thimbleTarget) && !micrometerMode) {
                recyclePieceBitmap();
                if (isVectorGraphicsEnabled()) {
                    int ordinal = instrumentType.ordinal();
                    RectF paddingRect;
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            Assertions.unreachable();
                            return false;
                        }
                        paddingRect = new RectF(-16.0f, -16.0f, getInstrumentWidth() + 16.0f, getInstrumentHeight() + 16.0f);
                    } else {
                        paddingRect = new RectF(-16.0f, -116.0f, getInstrumentWidth() + 16.0f, getInstrumentHeight() + 16.0f);
                    }
                    int width = MathUtils.ceilInt(paddingRect.width());
                    if (width < 1) {
                        width = 1;
                    }
                    int height = MathUtils.ceilInt(paddingRect.height());
                    int safeHeight = height < 1 ? 1 : height;
                    try {
                        Bitmap bitmap = Bitmap.createBitmap(width, safeHeight, Bitmap.Config.ARGB_8888);
                        Canvas pieceCanvas = new Canvas(bitmap);
                        pieceCanvas.translate(-paddingRect.left, -paddingRect.top);
                        drawInstrument(pieceCanvas);
                        pieceRect.set(paddingRect);
                        pieceBitmap = bitmap;
                    } catch (OutOfMemoryError | RuntimeException e) {
                        recyclePieceBitmap();
                    }
                }
            }
            DragTarget activeTarget = this.dragTarget;
            // Guides appear while a workpiece is dragged or the jaws move with no piece snapped,
            // and the guide text is hidden meanwhile.
            if (activeTarget == workpiece || (activeTarget == cursorTarget || activeTarget == thimbleTarget) && !pieceSnapped) {
                guidesVisible = true;
                setShowGuideText(false);
                notifyReadingChanged();
            }
            DragTarget startedTarget = this.dragTarget;
            if (startedTarget == magnifier) {
                dragHandleX = event.getX() - magnifierX;
                dragHandleY = event.getY() - magnifierY;
            } else if (startedTarget == workpiece) {
                Pair coords = toInstrumentCoords(event.getX(), event.getY());
                dragOffsetX = ((Number) coords.first).floatValue() - readingX;
                dragOffsetY = ((Number) coords.second).floatValue() - readingY;
                pieceSnapped = false;
                pieceDragging = true;
                setPieceContact(false);
                if (instrumentType == caliper) {
                    animateCaliperTo(450.0f, null, null);
                } else {
                    float opened = readingValue + 2.0f;
                    animateMicrometerTo(opened > 25.0f ? 25.0f : opened, null, null);
                }
                PieceStateListener listener = this.pieceStateListener;
                if (listener != null) {
                    Boolean none = Boolean.FALSE;
                    listener.invoke(none, none, readingValue);
                }
                notifyReadingChanged();
            }
        }
        return true;
    }

    public final Bitmap cursorBitmapFor(int precision) {
        // Precision 1 uses the 005 cursor and 2 the 002 cursor; any other value, 0 included, uses
        // the 01 cursor, matching the layer choice in drawScene.
        if (precision != 1) {
            if (precision != 2) {
                return getCaliperCursor01();
            }
            return getCaliperCursor002();
        }
        return getCaliperCursor005();
    }

    public final Path buildMicrometerPath(float offset) {
        // Spindle tip: a point on y 74 at startX, flanks widening over depth units to the
        // shoulder, then 12 units out to the full 49..99 bar. depth is 1.2 times the table width
        // in units, held to 14..34.
        float pitch = micrometerState.pitch;
        float pitchPx = pitch * 8.09696f;
        float depth = MathClamp.clamp(MicrometerTable.findEntry(pitch).width * 8.09696f * 1.2f, 14.0f, 34.0f);
        float roundBase = 0.11f * pitchPx;
        float round = MathClamp.clamp(roundBase, 1.2f, 4.0f);
        // startX is computed exactly as in thimbleX, and thimbleX returns this path's endX, so the
        // two methods must change together.
        float startX = offset + 190.0f - (pitchPx / 4.0f - MathClamp.clamp(roundBase, 1.2f, 4.0f)) * 1.7320508f;
        float halfOpening = 0.57735026f * depth + round;
        float shoulderX = depth + startX;
        float endX = 12.0f + shoulderX;
        Path path = new Path();
        path.moveTo(startX, 74.0f - round);
        path.lineTo(shoulderX, 74.0f - halfOpening);
        path.lineTo(endX, 49.0f);
        path.lineTo(endX, 99.0f);
        path.lineTo(shoulderX, halfOpening + 74.0f);
        path.lineTo(startX, round + 74.0f);
        path.close();
        return path;
    }

    @Override
    public final boolean performClick() {
        // Always reports the click as handled.
        super.performClick();
        return true;
    }

    public final float thimbleX(float offset) {
        float pitch = micrometerState.pitch;
        float pitchPx = pitch * 8.09696f;
        float depth = MathClamp.clamp(MicrometerTable.findEntry(pitch).width * 8.09696f * 1.2f, 14.0f, 34.0f);
        // Returns startX + depth + 12, the x where the spindle bar reaches full height after the
        // tip.
        return offset + 190.0f - (pitchPx / 4.0f - MathClamp.clamp(0.11f * pitchPx, 1.2f, 4.0f)) * 1.7320508f + depth + 12.0f;
    }

    public final void updateViewportBounds() {
        if (getWidth() > 0 && getHeight() > 0) {
            float scale = baseScale * zoomScale;
            float width = getInstrumentWidth() * scale;
            float height = getInstrumentHeight() * scale;
            float minMargin = getResources().getDisplayMetrics().density * 72.0f;
            // The pan may go past the instrument by 42 percent of the view or 72 dp, whichever is
            // larger. Example: 1080 px wide at density 2 gives max(144, 453.6) = 453.6.
            float marginX = Math.max(minMargin, getWidth() * 0.42f);
            float marginY = Math.max(minMargin, getHeight() * 0.42f);
            float safeRatio = getSafeRatio(getWidth(), getInstrumentWidth(), scale);
            float alignedY = getHeight() - getInstrumentHeight() * scale;
            if (instrumentType != InstrumentType.MICROMETER) {
                alignedY = 0.0f;
            }
            float viewWidth = getWidth();
            float currentX = this.offsetX;
            // When the instrument fits in the view, the offset stays within that margin of its
            // fitted position. When it is larger, either instrument edge may move in from the view
            // edge by up to the margin.
            this.offsetX = width <= viewWidth ? MathClamp.clamp(currentX, safeRatio - marginX, safeRatio + marginX)
                    : MathClamp.clamp(currentX, getWidth() - width - marginX, marginX);
            float viewHeight = getHeight();
            float currentY = this.offsetY;
            this.offsetY = height <= viewHeight ? MathClamp.clamp(currentY, alignedY - marginY, alignedY + marginY)
                    : MathClamp.clamp(currentY, getHeight() - height - marginY, marginY);
        }
    }

    public final boolean isVectorGraphicsEnabled() {
        int ordinal = instrumentType.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                return useVectorMicrometerGraphics;
            }
            Assertions.unreachable();
            return false;
        }
        return useVectorCaliperGraphics;
    }

    public final float getCurrentValue() {
        int ordinal = instrumentType.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                return micrometerEngine.value;
            }
            Assertions.unreachable();
            return 0.0f;
        }
        CaliperEngine engine = this.caliperEngine;
        return engine.quantize(engine.position);
    }

    public final Pair toInstrumentCoords(float screenX, float screenY) {
        float currentScale = baseScale * zoomScale;
        Float zero = 0.0f;
        // A zero scale gives 0, 0 instead of a division by zero.
        if (currentScale == 0.0f) {
            return new Pair(zero, zero);
        }
        Float x = (screenX - offsetX) / currentScale;
        Float y = (screenY - offsetY) / currentScale;
        return new Pair(x, y);
    }

    public final void setCaliperPrecision(int precisionIndex) {
        CaliperEngine engine = this.caliperEngine;
        // Precision is held to 0..2, and the zero offset is set back to 0, since clamping 0 into
        // -5..5 gives 0.
        engine.precision = MathClamp.coerceIn(precisionIndex, new IntRange(0, 2, 1));
        engine.offset = MathClamp.clamp(0, -5, 5);
        notifyReadingChanged();
        invalidate();
    }

    public final void setInstrument(InstrumentType instrumentType) {
        if (this.instrumentType == instrumentType) {
            return;
        }
        // Order matters: the old type's animation and caches go first. The new type then loads its
        // graphics, resets mode, lock, text and magnifier, refits at once and notifies.
        // resetInstrumentState runs last, so the new piece suits the new type.
        ValueAnimator valueAnimator = this.valueAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        recycleViewportBitmap();
        recyclePieceBitmap();
        setViewportBitmapAnimationActive(false);
        this.instrumentType = instrumentType;
        reloadGraphics();
        interactionMode = InteractionMode.INTERACTIVE;
        setInstrumentLocked(false);
        setShowGuideText(false);
        magnifierEnabled = false;
        fitToViewport(true);
        notifyReadingChanged();
        InstrumentListener instrumentListener = this.instrumentListener;
        if (instrumentListener != null) {
            instrumentListener.invoke(instrumentType);
        }
        resetInstrumentState();
        invalidate();
    }

    public final void setInstrumentLocked(boolean value) {
        instrumentLocked = value;
        invalidate();
    }

    public final void setMagnifierEnabled(boolean enabled) {
        if (magnifierEnabled == enabled) {
            return;
        }
        // Turning it on refits and places the lens over the reading first; any drag in progress
        // ends.
        if (enabled) {
            fitToViewport(true);
            updateMagnifierPosition();
        }
        magnifierEnabled = enabled;
        dragTarget = DragTarget.NONE;
        invalidate();
    }

    public final void setOnInstrumentChanged(InstrumentListener listener) {
        instrumentListener = listener;
    }

    public final void setOnInteractionFinished(Callback listener) {
        interactionListener = listener;
    }

    public final void setOnPieceStateChanged(PieceStateListener listener) {
        pieceStateListener = listener;
    }

    public final void setOnReadingChanged(ReadingListener listener) {
        onReadingChanged = listener;
    }

    public final void setShowGuideText(boolean show) {
        showGuideText = show;
        invalidate();
    }

    public final void setShowGuides(boolean show) {
        showGuides = show;
        // Hiding the guides also hides the guide text.
        if (!show) {
            setShowGuideText(false);
        }
        invalidate();
    }

    public final void setThreadMicrometerMode(boolean enabled) {
        if (micrometerMode == enabled) {
            return;
        }
        micrometerMode = enabled;
        // The thread variant draws differently, so all three caches are dropped and a fresh piece
        // is made.
        recycleViewportBitmap();
        recyclePieceBitmap();
        recycleLayerBitmap();
        resetInstrumentState();
    }

    public final void setUseVectorCaliperGraphics(boolean use) {
        useVectorCaliperGraphics = use;
        // Turning vector graphics on starts a load if needed; turning them off keeps any loaded
        // document.
        if (use) {
            startCaliperSvgLoad();
        }
        postInvalidateOnAnimation();
    }

    public final void setUseVectorMicrometerGraphics(boolean use) {
        useVectorMicrometerGraphics = use;
        if (use) {
            startMicrometerSvgLoad();
        }
        postInvalidateOnAnimation();
    }

    /**
     * Starts the demo, as AdvancedInstrumentView.startDemo does: touches are swallowed while it
     * runs, the instrument closes, and after 450 ms (none without animations) the example piece
     * is carried into it and the example readings follow. At the end result hears the final
     * reading and completion runs. A new start or a reset stops a running demo.
     */
    public final void startDemo(CompletionCallback completion, ResultCallback result) {
        // The new number makes the callbacks of any earlier run stale.
        int step = ++stepCounter;
        // Guides are saved only when no demo runs, so a restart keeps the setting from before the
        // first run.
        if (!gestureInProgress) {
            demoShowGuides = showGuides;
        }
        gestureInProgress = true;
        ValueAnimator valueAnimator = this.valueAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        ValueAnimator pieceAnimator = this.pieceAnimator;
        this.pieceAnimator = null;
        if (pieceAnimator != null) {
            pieceAnimator.cancel();
        }
        setMagnifierEnabled(false);
        // Not a reset fit, so after the first fit this animates back over 280 ms.
        fitToViewport(false);
        recyclePieceBitmap();
        dragTarget = DragTarget.NONE;
        pieceDragging = false;
        if (instrumentType == InstrumentType.CALIPER) {
            caliperEngine.setPosition(0.0f);
        } else {
            micrometerEngine.setValue(0.0f);
        }
        notifyReadingChanged();
        invalidate();
        // The start task carries the step number, so it can be checked against a newer run when it
        // fires.
        postDelayed(new DemoStartTask(this, step, completion, result, 1), ValueAnimator.areAnimatorsEnabled() ? 450L : 0L);
    }

    /**
     * Stops a running demo: its piece animation is cancelled and the guides return to the
     * setting the demo started with. Does nothing when no demo runs.
     */
    public final void stopDemo() {
        if (!gestureInProgress) {
            return;
        }
        gestureInProgress = false;
        ValueAnimator pieceAnimator = this.pieceAnimator;
        this.pieceAnimator = null;
        if (pieceAnimator != null) {
            pieceAnimator.cancel();
        }
        setValueBitmapAnimationActive(false);
        guidesVisible = false;
        // Guides return to the pre-demo setting; when that setting is off, setShowGuides also
        // hides the text.
        setShowGuides(demoShowGuides);
    }

    /**
     * rect is the part of the view that a panel covers. When it hides the reading, the view pans
     * the shorter way: up above the panel, or sideways past the panel's inner edge. An empty rect
     * (the panel closed) refits the view.
     */
    public final void focusForInput(RectF rect) {
        if (rect.isEmpty()) {
            fitViewportAnimated(220L);
            return;
        }
        Pair readingPosition = getReadingPosition();
        float scale = baseScale * zoomScale;
        float x = ((Number) readingPosition.first).floatValue() * scale + offsetX;
        float y = ((Number) readingPosition.second).floatValue() * scale + offsetY;
        float margin = getResources().getDisplayMetrics().density * 16.0f;
        // Returns without panning when the reading point lies outside the panel plus a 16 dp
        // margin.
        if (x <= rect.left - margin || x >= rect.right + margin || y <= rect.top - margin || y >= rect.bottom + margin) {
            return;
        }
        // up is the vertical move that puts the reading one margin above the panel's top. Example:
        // panel top 1200, reading at y 1300, margin 32 gives 1200 - 32 - 1300 = -132.
        float up = rect.top - margin - y;
        // The panel sits at one side; the reading moves towards the other.
        float side = rect.left > getWidth() - rect.right ? rect.left - margin - x : rect.right + margin - x;
        // Moves up when the panel's top leaves room above it and that move is no longer than the
        // sideways one; otherwise it moves sideways. Zoom stays as it is.
        if (rect.top - margin >= 0.0f && Math.abs(up) <= Math.abs(side)) {
            animatePanZoom(zoomScale, offsetX, offsetY + up, 220L);
        } else {
            animatePanZoom(zoomScale, offsetX + side, offsetY, 220L);
        }
    }

    public final boolean isPendingStep(int stepIndex) {
        // True only while a demo runs and stepIndex is the current run number.
        return gestureInProgress && stepCounter == stepIndex;
    }

    public final void drawFullBitmap(Canvas canvas, Bitmap bitmap, float start) {
        // Stretches a full-scene bitmap over the 1154 by 507 micrometer area, shifted right by
        // start.
        canvas.drawBitmap(bitmap, null, new RectF(start, 0.0f, 1154.0f + start, 507.0f), bitmapPaint);
    }

    // Static parts of the instrument that stay in place while the cursor or thimble is dragged.
    public final void drawInstrument(Canvas canvas) {
        int ordinal = instrumentType.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                // Vector layers are skipped while a viewport animation runs.
                boolean useVector = useVectorMicrometerGraphics && !viewportAnimating;
                drawMicroBarrel(canvas);
                drawSleeveShadow(canvas);
                drawSleeveBand(canvas);
                MicrometerLayers micrometerLayers = this.micrometerDocument;
                drawCachedLayer(canvas, "metric-micrometer-sleeve", useVector,
                        micrometerLayers != null ? micrometerLayers.sleeve : null, getMicroSleeve(), 0.0f, 0.0f, 1154.0f,
                        507.0f);
                return;
            }
            Assertions.unreachable();
            return;
        }
        boolean useVector = useVectorCaliperGraphics && !viewportAnimating;
        CaliperLayers caliperLayers = caliperDocument;
        drawCachedLayer(canvas, "metric-caliper-ruler", useVector, caliperLayers != null ? caliperLayers.ruler : null,
                getCaliperRuler(), 0.0f, -100.0f, 1134.0f, 567.0f);
    }

    // Moving parts drawn above the cached piece bitmap.
    public final void drawForeground(Canvas canvas, boolean drawMarks, boolean drawText) {
        int ordinal = this.instrumentType.ordinal();
        boolean useVector = false;
        if (ordinal != 0) {
            if (ordinal != 1) {
                Assertions.unreachable();
                return;
            }
            float value = this.micrometerEngine.value;
            if (useVectorMicrometerGraphics && !viewportAnimating && !valueAnimating) {
                useVector = true;
            }
            // The thimble scale wraps every 0.5 of travel, and thimbleOffset is the position
            // within one scale length of 500.0145. Example: travel 7.25 is 14.5 lengths, remainder
            // 0.5, giving 250.007.
            float travel = MathClamp.clamp(value, 0.0f, 25.0f) + 0.0f;
            float spindleX = 8.09696f * travel;
            float thimbleOffset = travel / 0.5f * 500.0145f % 500.0145f;
            if (thimbleOffset < 0.0f) {
                thimbleOffset += 500.0145f;
            }
            float thimbleShift = spindleX + 0.5f;
            int save = canvas.save();
            canvas.translate(thimbleShift, 0.0f);
            try {
                drawThimble(canvas, thimbleOffset);
                int perspectiveSave = canvas.save();
                try {
                    Matrix thimblePerspective = new Matrix();
                    // Maps the strip's rectangle 560..630 by 5..153 onto a shape whose left edge
                    // spans y 13..145, matching the thimble's bevelled end, and clips to the
                    // strip.
                    thimblePerspective.setPolyToPoly(new float[]{560.0f, 5.0f, 630.0f, 5.0f, 630.0f, 153.0f, 560.0f, 153.0f}, 0,
                            new float[]{560.0f, 13.0f, 630.0f, 5.0f, 630.0f, 153.0f, 560.0f, 145.0f}, 0, 4);
                    canvas.concat(thimblePerspective);
                    canvas.clipRect(560.0f, 5.0f, 630.0f, 153.0f);
                    // Two copies one scale length apart cover the strip at any offset.
                    float scaleTop = -173.01f + thimbleOffset;
                    float topY = (float) Math.rint(scaleTop);
                    float bottomY = (float) Math.rint(scaleTop - 500.0145f + 1.4455f);
                    drawThimbleScaleBottom(this, canvas, useVector, topY);
                    drawThimbleScaleBottom(this, canvas, useVector, bottomY);
                } finally {
                    canvas.restoreToCount(perspectiveSave);
                }
            } finally {
                canvas.restoreToCount(save);
            }
            if (drawMarks) {
                drawReadoutMarks(canvas, travel, thimbleOffset, drawText);
            }
        } else {
            CaliperEngine engine = this.caliperEngine;
            float position = engine.position;
            int precision = engine.precision;
            int offset = engine.offset;
            if (useVectorCaliperGraphics && !viewportAnimating && !valueAnimating) {
                useVector = true;
            }
            float step = CaliperEngine.STEP_TABLE[precision];
            float offsetMillimeters = roundToHundredth(offset * step);
            // cursorX adds the zero offset, turned from millimetres into scene units, to the
            // position; reading is what the cursor shows, and correctedReading is the value with
            // the offset removed.
            float cursorX = offsetMillimeters * 960.0f / 169.3f + position;
            float reading = snapToReading(cursorX, step);
            float correctedReading = snapToReading(position, step);
            CaliperLayers caliperLayers = caliperDocument;
            drawCachedLayer(canvas, "metric-caliper-cursor-background", useVector,
                    caliperLayers != null ? caliperLayers.cursorBackground : null, getCaliperCursorBackground(), position,
                    -100.0f, 1134.0f, 567.0f);
            String nameLayer = StringFormat.withPrefix(precision, "metric-caliper-cursor-");
            CaliperLayers cursorLayers = caliperDocument;
            LayerPainter layerPainter;
            if (precision != 1) {
                if (precision != 2) {
                    layerPainter = cursorLayers != null ? cursorLayers.cursor01 : null;
                } else {
                    layerPainter = cursorLayers != null ? cursorLayers.cursor002 : null;
                }
            } else {
                layerPainter = cursorLayers != null ? cursorLayers.cursor005 : null;
            }
            drawCachedLayer(canvas, nameLayer, useVector, layerPainter, cursorBitmapFor(precision), cursorX, -100.0f,
                    1134.0f, 567.0f);
            if (drawMarks) {
                int wholeMillimeters = (int) Math.floor(reading);
                float whole = wholeMillimeters;
                // The main arrow marks the whole millimetre; the fraction arrow marks the reading,
                // pushed right by the FRACTION_STEPS entry times the fraction when that is
                // positive. Example: reading 17.64 gives whole 17, fraction 0.64 and mainX = 17 *
                // 960 / 169.3 = 96.4.
                float fraction = reading - whole;
                float mainX = whole * 960.0f / 169.3f;
                float fractionShift = CaliperEngine.FRACTION_STEPS[precision] * fraction;
                float mainArrowX = mainX + 99.98f;
                float fractionArrowX = reading * 960.0f / 169.3f + 99.98f + (fractionShift < 0.0f ? 0.0f : fractionShift);
                Bitmap caliperArrowMain = getCaliperArrowMain();
                RectF mainRect = new RectF(mainArrowX, 188.0f, mainArrowX + 30.0f, 218.0f);
                Paint bitmapPaint = this.bitmapPaint;
                canvas.drawBitmap(caliperArrowMain, null, mainRect, bitmapPaint);
                canvas.drawBitmap(getCaliperArrowFraction(), null,
                        new RectF(fractionArrowX, 160.0f, fractionArrowX + 30.0f, 190.0f), bitmapPaint);
                if (drawText) {
                    Paint textPaint = this.textPaint;
                    textPaint.setTextSize(24.0f);
                    textPaint.setColor(Color.RED);
                    canvas.drawText(String.valueOf(wholeMillimeters), 119.98f + mainX, 234.0f, textPaint);
                    textPaint.setColor(Color.BLUE);
                    Locale locale = Locale.US;
                    canvas.drawText(String.format(locale, "%.2f", fraction), fractionArrowX + 20.0f, 145.0f, textPaint);
                    // With a non-zero offset, the text shows the correction as reading - (offset)
                    // = corrected value.
                    if (offsetMillimeters != 0.0f) {
                        textPaint.setColor(Color.WHITE);
                        canvas.drawText(String.format(locale, "%.2f - (%+.2f) = %.2f mm", reading, offsetMillimeters,
                                correctedReading), mainX + 139.98f, 286.0f, textPaint);
                    }
                }
            }
        }
    }

    // Moving parts drawn below the cached piece bitmap.
    public final void drawBackground(Canvas canvas, boolean drawMarks, boolean drawText) {
        int ordinal = instrumentType.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                // Micrometer: only the rod, shifted by the travel held to 0..25. Caliper: only the
                // rear layer, at the cursor position.
                drawRod(canvas, MathClamp.clamp(micrometerEngine.value, 0.0f, 25.0f) * 8.09696f);
                return;
            }
            Assertions.unreachable();
            return;
        }
        float position = caliperEngine.position;
        boolean useVector = useVectorCaliperGraphics && !viewportAnimating && !valueAnimating;
        CaliperLayers caliperLayers = caliperDocument;
        drawCachedLayer(canvas, "metric-caliper-rear", useVector, caliperLayers != null ? caliperLayers.rear : null,
                getCaliperRear(), position, -100.0f, 1134.0f, 567.0f);
    }

    public final void drawScene(Canvas canvas, boolean drawMarks, boolean drawText) {
        int ordinal = this.instrumentType.ordinal();
        boolean vectorMoving = false;
        if (ordinal != 0) {
            if (ordinal != 1) {
                Assertions.unreachable();
                return;
            }
            float value = this.micrometerEngine.value;
            boolean useVectorMicrometerGraphics = this.useVectorMicrometerGraphics;
            // Moving layers use vector only when neither a viewport nor a value animation runs;
            // static layers only need the viewport to be still.
            if (useVectorMicrometerGraphics && !viewportAnimating && !valueAnimating) {
                vectorMoving = true;
            }
            boolean vectorStatic = useVectorMicrometerGraphics && !viewportAnimating;
            float travel = MathClamp.clamp(value, 0.0f, 25.0f);
            float shiftedTravel = travel + 0.0f;
            float spindleX = shiftedTravel * 8.09696f;
            float rawOffset = shiftedTravel / 0.5f * 500.0145f % 500.0145f;
            float thimbleOffset = rawOffset < 0.0f ? rawOffset + 500.0145f : rawOffset;
            // The rod comes first, so the barrel, frame and band cover its back end; then the
            // sleeve, and last the turning thimble with its scale.
            drawRod(canvas, travel * 8.09696f);
            drawMicroBarrel(canvas);
            drawSleeveShadow(canvas);
            drawSleeveBand(canvas);
            MicrometerLayers micrometerLayers = this.micrometerDocument;
            drawCachedLayer(canvas, "metric-micrometer-sleeve", vectorStatic,
                    micrometerLayers != null ? micrometerLayers.sleeve : null, getMicroSleeve(), 0.0f, 0.0f, 1154.0f, 507.0f);
            int save = canvas.save();
            canvas.translate(spindleX + 0.5f, 0.0f);
            try {
                drawThimble(canvas, thimbleOffset);
                int perspectiveSave = canvas.save();
                try {
                    Matrix thimblePerspective = new Matrix();
                    thimblePerspective.setPolyToPoly(new float[]{560.0f, 5.0f, 630.0f, 5.0f, 630.0f, 153.0f, 560.0f, 153.0f}, 0,
                            new float[]{560.0f, 13.0f, 630.0f, 5.0f, 630.0f, 153.0f, 560.0f, 145.0f}, 0, 4);
                    canvas.concat(thimblePerspective);
                    canvas.clipRect(560.0f, 5.0f, 630.0f, 153.0f);
                    float scaleTop = -173.01f + thimbleOffset;
                    float topY = (float) Math.rint(scaleTop);
                    float bottomY = (float) Math.rint(scaleTop - 500.0145f + 1.4455f);
                    drawThimbleScaleTop(this, canvas, vectorMoving, topY);
                    drawThimbleScaleTop(this, canvas, vectorMoving, bottomY);
                } finally {
                    canvas.restoreToCount(perspectiveSave);
                }
            } finally {
                canvas.restoreToCount(save);
            }
            if (drawMarks) {
                drawReadoutMarks(canvas, shiftedTravel, thimbleOffset, drawText);
            }
        } else {
            CaliperEngine engine = this.caliperEngine;
            float position = engine.position;
            int precision = engine.precision;
            int offset = engine.offset;
            boolean useVectorCaliperGraphics = this.useVectorCaliperGraphics;
            if (useVectorCaliperGraphics && !viewportAnimating && !valueAnimating) {
                vectorMoving = true;
            }
            boolean vectorStatic = useVectorCaliperGraphics && !viewportAnimating;
            float step = CaliperEngine.STEP_TABLE[precision];
            float offsetMillimeters = roundToHundredth(offset * step);
            float cursorX = offsetMillimeters * 960.0f / 169.3f + position;
            float reading = snapToReading(cursorX, step);
            float correctedReading = snapToReading(position, step);
            CaliperLayers caliperLayers = caliperDocument;
            // Rear, ruler, cursor background and cursor are layered in that order; all but the
            // ruler move with position.
            drawCachedLayer(canvas, "metric-caliper-rear", vectorMoving, caliperLayers != null ? caliperLayers.rear : null,
                    getCaliperRear(), position, -100.0f, 1134.0f, 567.0f);
            drawCachedLayer(canvas, "metric-caliper-ruler", vectorStatic, caliperLayers != null ? caliperLayers.ruler : null,
                    getCaliperRuler(), 0.0f, -100.0f, 1134.0f, 567.0f);
            drawCachedLayer(canvas, "metric-caliper-cursor-background", vectorMoving,
                    caliperLayers != null ? caliperLayers.cursorBackground : null, getCaliperCursorBackground(),
                    position, -100.0f, 1134.0f, 567.0f);
            String nameLayer = StringFormat.withPrefix(precision, "metric-caliper-cursor-");
            LayerPainter layerPainter;
            if (precision != 1) {
                if (precision != 2) {
                    layerPainter = caliperLayers != null ? caliperLayers.cursor01 : null;
                } else {
                    layerPainter = caliperLayers != null ? caliperLayers.cursor002 : null;
                }
            } else {
                layerPainter = caliperLayers != null ? caliperLayers.cursor005 : null;
            }
            drawCachedLayer(canvas, nameLayer, vectorMoving, layerPainter, cursorBitmapFor(precision), cursorX, -100.0f,
                    1134.0f, 567.0f);
            if (drawMarks) {
                int wholeMillimeters = (int) Math.floor(reading);
                float whole = wholeMillimeters;
                float fraction = reading - whole;
                float mainX = whole * 960.0f / 169.3f;
                float fractionShift = CaliperEngine.FRACTION_STEPS[precision] * fraction;
                float mainArrowX = mainX + 99.98f;
                float fractionArrowX = reading * 960.0f / 169.3f + 99.98f + (fractionShift < 0.0f ? 0.0f : fractionShift);
                Bitmap caliperArrowMain = getCaliperArrowMain();
                RectF mainRect = new RectF(mainArrowX, 188.0f, mainArrowX + 30.0f, 218.0f);
                Paint bitmapPaint = this.bitmapPaint;
                canvas.drawBitmap(caliperArrowMain, null, mainRect, bitmapPaint);
                canvas.drawBitmap(getCaliperArrowFraction(), null,
                        new RectF(fractionArrowX, 160.0f, fractionArrowX + 30.0f, 190.0f), bitmapPaint);
                if (drawText) {
                    Paint textPaint = this.textPaint;
                    textPaint.setTextSize(24.0f);
                    textPaint.setColor(Color.RED);
                    canvas.drawText(String.valueOf(wholeMillimeters), 119.98f + mainX, 234.0f, textPaint);
                    textPaint.setColor(Color.BLUE);
                    Locale locale = Locale.US;
                    canvas.drawText(String.format(locale, "%.2f", fraction), fractionArrowX + 20.0f, 145.0f, textPaint);
                    if (offsetMillimeters != 0.0f) {
                        textPaint.setColor(Color.WHITE);
                        canvas.drawText(String.format(locale, "%.2f - (%+.2f) = %.2f mm", reading, offsetMillimeters,
                                correctedReading), mainX + 139.98f, 286.0f, textPaint);
                    }
                }
            }
        }
    }

    public final void drawLabel(Canvas canvas, String label, float x, float baseline, float minWidth, int color) {
        Paint textPaint = this.textPaint;
        textPaint.setTextSize(20.0f);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The box is at least minWidth wide, or the text plus 6 on each side if wider, and runs
        // from 22 above the baseline to 10 below, drawn in the translucent shadow paint under the
        // centred text. Alignment goes back to LEFT afterwards because textPaint is shared.
        float labelWidth = Math.max(minWidth, textPaint.measureText(label) + 12.0f);
        float halfWidth = labelWidth / 2.0f;
        canvas.drawRoundRect(new RectF(x - halfWidth, baseline - 22.0f, halfWidth + x, 10.0f + baseline), 4.0f, 4.0f,
                shadowPaint);
        canvas.drawText(label, x, baseline, textPaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }
}
