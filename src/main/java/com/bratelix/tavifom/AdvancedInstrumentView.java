package com.bratelix.tavifom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import unnamed.AnimatorValues;
import unnamed.Assertions;
import unnamed.Callback;
import unnamed.ControlEndListener;
import unnamed.ControlUpdateListener;
import unnamed.ControlValueSetter;
import unnamed.DemoEndListener;
import unnamed.DemoFinishCallback;
import unnamed.DemoStartTask;
import unnamed.DemoStepCallback;
import unnamed.DemoStepContinuation;
import unnamed.DemoUpdateListener;
import unnamed.DetailBitmapInitializer;
import unnamed.DialPieces;
import unnamed.DialState;
import unnamed.DragTarget;
import unnamed.DriveEndListener;
import unnamed.ErrorResult;
import unnamed.Failures;
import unnamed.FloatCallback;
import unnamed.FloatHolder;
import unnamed.GestureListener;
import unnamed.GestureSnapHelper;
import unnamed.ImperialState;
import unnamed.InchScale;
import unnamed.InstrumentType;
import unnamed.Interpolation;
import unnamed.LazyBitmap;
import unnamed.ListUtils;
import unnamed.MathClamp;
import unnamed.PassameterDemoDone;
import unnamed.PassameterPieces;
import unnamed.PassameterState;
import unnamed.Piece;
import unnamed.PieceSet;
import unnamed.PieceStateCallback;
import unnamed.PointPair;
import unnamed.RandomHolder;
import unnamed.RandomRange;
import unnamed.RandomSource;
import unnamed.Rounding;
import unnamed.ScaleListener;
import unnamed.ScalePieces;
import unnamed.SpindleEndListener;
import unnamed.SvgLoader;
import unnamed.SvgLoaderTask;
import unnamed.Theme;
import unnamed.Token;
import unnamed.ValueAnimationEndListener;
import unnamed.ValueUpdateListener;
import unnamed.ViewportEndListener;
import unnamed.ViewportSettleTask;
import unnamed.ViewportUpdateListener;
import unnamed.ZoomEndListener;

public final class AdvancedInstrumentView extends View {
    public static final int WHOLE_INCH_COLOR = Color.rgb(0, 128, 0);
    public static final int FRACTION_COLOR = Color.rgb(255, 0, 0);
    public static final int BRATELIX_COLOR = Color.rgb(0, 0, 255);

    /**
     * Read only by clampOffset, where any non-null value skips offset clamping entirely; nothing
     * in this class assigns it.
     */
    public float[] placementCache;
    /**
     * Screen-pixel translation applied before the scene scale in onDraw; screenToScene subtracts
     * it and divides by getSceneScale() to map touches back into scene units.
     */
    public float offsetX, offsetY;
    public ScalePieces inch128Pieces, inch001Pieces;
    public boolean inch128Loading;
    /**
     * When true the passameter workpiece is drawn and outlined as an oval; resetState sets it
     * whenever the random deviation is negative.
     */
    public boolean oval;
    public DialPieces dialPieces;
    /**
     * Index into passameterTextures, picked at random in resetState, that selects the texture
     * stretched over the passameter workpiece.
     */
    public int bitmapIndex;
    public boolean dialLoading;
    public PieceSet micrometerPieces;
    /**
     * Rotation in degrees of the second reference needle and of the inner rotor bitmap on the
     * passameter dial; set by a tolerance drag and by the passameter demo.
     */
    public float toleranceAngleOuter;
    public boolean micrometerLoading;
    /**
     * Target reading for the current workpiece: inches for the inch scales, a value rounded to
     * 0.02 for the dial, a value rounded to 0.0001 that also floors the micrometer control while
     * the piece is seated, and the signed deviation for the passameter.
     */
    public float limitValue;
    public PassameterPieces passameterPieces;
    /**
     * True while the workpiece sits snapped in the measuring position; while set, control drags
     * cannot close past the piece and showReadout hides the hint markers.
     */
    public boolean pieceSelected;
    public boolean passameterLoading;
    /**
     * contact reports whether the jaws touch the seated piece; hintDisplayed hides readouts once
     * the user grabs something, unless persistentHelp keeps them available.
     */
    public boolean contact, hintDisplayed, persistentHelp;
    /**
     * dragOffsetX/Y hold where inside the piece the finger landed, lastTouchX/Y the previous
     * screen position for move deltas, and pinchX/Y the previous two-finger centroid.
     */
    public float dragOffsetX, dragOffsetY, lastTouchX, lastTouchY, pinchX, pinchY;
    /**
     * transitionAnimator carries short control moves (animateControl, togglePassameterLock) and
     * driveAnimator carries demo motion (runDemoStep, driveToStep); each new start cancels
     * whatever is still running in the same slot.
     */
    public ValueAnimator transitionAnimator, driveAnimator;
    /**
     * Id of the latest demo run; startDemo increments it and isStepActive compares against it, so
     * callbacks carrying an older id do nothing.
     */
    public int touchId;
    /**
     * While true, onTouchEvent consumes every event without acting on it; startDemo raises it.
     */
    public boolean touchActive;
    /**
     * Animator of the passameter demo; onTouchEvent ignores input while it is running and
     * resetState cancels it.
     */
    public ValueAnimator pieceAnimator;
    /**
     * When non-null these replace the values drawPassameter would derive from PassameterState:
     * thimble slide as 0..1, needle angle in degrees, lock rotation as 0..1. resetState and
     * startDemo clear or preset them.
     */
    public Float thimbleOverride, needleOverride, lockOverride;
    public boolean magnifierEnabled;
    public ValueAnimator viewportAnimator;
    /**
     * True while a viewport animation or gesture shows the cached snapshot; it also turns
     * exactAnchors off so every layer drawn in that time uses its bitmap.
     */
    public boolean viewportAnimating;
    public Callback onReadingChanged;
    /**
     * Snapshot of the scene at one pixel per scene unit, drawn into cachedBounds by onDraw in
     * place of the live scene; recycleCache frees it.
     */
    public Bitmap cachedBitmap;
    public PieceStateCallback onPieceStateChanged;
    /**
     * Incremented for each scheduled ViewportSettleTask and by finishViewportGesture;
     * onViewportSettled acts only for the newest id, so older settle tasks become stale.
     */
    public int viewportRequestId;
    /**
     * Viewport saved by saveViewport at the start of a gesture; onViewportMoved measures movement
     * and zoom change against it.
     */
    public float savedOffsetX, savedOffsetY;
    /**
     * True while the measured value animates; it turns detailedLayers off so moving layers use
     * bitmaps instead of vector pieces.
     */
    public boolean valueAnimating;
    /**
     * Set when ACTION_DOWN lands on the readout banner; the rest of that gesture is consumed until
     * UP or CANCEL.
     */
    public boolean bannerPressed;
    /**
     * Magnifier centre in screen pixels; onSizeChanged seeds it once and setMagnifierEnabled and
     * lens drags keep it at least one lens radius inside the view.
     */
    public float lensX, lensY;
    /**
     * Each flag is raised when drawing the vector version of that part throws a RuntimeException;
     * from then on the part is drawn from its bitmap.
     */
    public boolean imperialThimbleCached, imperialRodCached, imperialBodyCached, imperialBodyFallbackCached, passameterThimbleCached;

    public final int backgroundColor;
    public InstrumentType instrument;
    public final InchScale inch128Scale;
    public final InchScale inch001Scale;
    public final DialState dialState;
    public final ImperialState imperialState;
    public final PassameterState passameterState;
    /**
     * Gates showReadout; setHintsEnabled updates it and redraws.
     */
    public boolean hintsEnabled;
    public boolean useVectorInchGraphics;

    public final Paint fillPaint;
    public final Paint bitmapPaint;
    public final Paint bodyPaint;
    public final Paint tintPaint;
    public final Paint gradientPaint;
    public final Paint shadePaint;
    public final Paint hatchPaint;
    public final Paint outlinePaint;
    public final Paint seamPaint;
    public final Paint textPaint;

    public final Bitmap inch128RulerBitmap;
    public final Bitmap inch128RearBitmap;
    public final Bitmap inch128CursorBitmap;

    public final Bitmap inch001RulerBitmap;
    public final Bitmap inch001RearBitmap;
    public final Bitmap inch001CursorBitmap;

    public final LazyBitmap inch128RulerDetail;
    public final LazyBitmap inch128RearDetail;
    public final LazyBitmap inch128CursorDetail;
    public final LazyBitmap inch001RulerDetail;
    public final LazyBitmap inch001RearDetail;
    public final LazyBitmap inch001CursorDetail;

    public final Bitmap dialRulerBitmap, dialRearBitmap, dialCursorBitmap, dialNeedleBitmap;

    public final Bitmap imperialRodBitmap, imperialBodyBitmap, imperialBodyFallbackBitmap, imperialSleeveScaleBitmap;
    public final Bitmap imperialThimbleBitmap, imperialBratelixMainBitmap;
    public final Bitmap imperialThimbleMainBitmap, imperialThimbleMainLabelsBitmap;

    public final Bitmap passameterBodyBitmap, passameterRodBitmap, passameterThimbleBitmap;
    public final Bitmap passameterNeedleBitmap, passameterReferenceNeedleBitmap;
    public final Bitmap passameterAnvilBitmap, passameterButtonBitmap, passameterHandBitmap, passameterLockBitmap, passameterSleeveBitmap;
    public final Bitmap passameterRotorOuterBitmap, passameterRotorInnerBitmap;
    public final Bitmap passameterBratelixMainBitmap, passameterBratelixDetailBitmap, passameterThimbleScaleBitmap;
    /**
     * Seven workpiece textures for the passameter; resetState picks one by index into bitmapIndex.
     */
    public final List passameterTextures;

    /**
     * Scene-to-screen scale is sceneScaleBase × sceneZoom; fitToView sets the base so the scene
     * fits the view and zoomAt keeps the zoom within 1..3 for the passameter or 1..6 otherwise.
     */
    public float sceneScaleBase, sceneZoom;
    /**
     * Workpiece rectangle in scene units; resetState randomises the size and the touch and demo
     * code move it between start and seated positions.
     */
    public float pieceX, pieceY, pieceWidth, pieceHeight;
    /**
     * Rotation in degrees of the first reference needle and of the outer rotor bitmap on the
     * passameter dial.
     */
    public float toleranceAngleCurrent;
    public final GestureSnapHelper gestureSnap;
    /**
     * Scene-unit rectangle that cachedBitmap covers; onDraw stretches the bitmap into it, and
     * recycleCache empties it.
     */
    public final RectF cachedBounds;
    public float savedZoom;
    /**
     * Minimum viewport movement in pixels before onViewportMoved switches to the cached snapshot.
     */
    public final float minTouchSlop;
    public DragTarget dragTarget;
    /**
     * Top-left corner and scale of the passameter's magnified reading stage; drawing, hit testing
     * and lens placement all derive the stage rectangle from these three values.
     */
    public final float passameterOriginX, passameterOriginY, passameterScale;
    /**
     * Bounds of the passameter lock bitmap; the lock rotates about lockPivotX/lockPivotY inside
     * it.
     */
    public final RectF lockRect;
    public final float lockPivotX, lockPivotY;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    /**
     * Keys of vector pieces whose draw threw; drawPiece uses the bitmap for any key in this set,
     * and nothing in this class removes keys.
     */
    public final LinkedHashSet failedPieces;

    public AdvancedInstrumentView(Context context) { this(context, null); }

    public AdvancedInstrumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The background colour comes from the theme whose id matches the saved selected_theme
        // preference; a missing or unknown id leaves selected null.
        SharedPreferences preferences = context.getSharedPreferences("app_visual_theme", Context.MODE_PRIVATE);
        String themeName = preferences.getString("selected_theme", null);
        Theme selected = null;
        Iterator iterator = Theme.ALL.iterator();
        while (iterator.hasNext()) {
            Object candidate = iterator.next();
            if (((Theme) candidate).id.equals(themeName)) {
                selected = (Theme) candidate;
                break;
            }
        }
        // Theme.STEEL supplies the colour when no saved theme matched.
        backgroundColor = (selected == null ? Theme.STEEL : selected).palette.background;
        instrument = InstrumentType.INCH_128;

        inch128Scale = new InchScale(false);
        inch001Scale = new InchScale(true);

        DialState dial = new DialState();
        // Dial position 41 is the closed zero: setDemoControl clamps to 41..500 and the readout
        // subtracts 41 before converting.
        dial.position = 41f;
        dialState = dial;

        imperialState = new ImperialState();

        PassameterState passameter = new PassameterState();
        // Nominal and spindle start equal at 15, so the passameter opens already driven to its
        // nominal size.
        passameter.nominal = 15f;
        passameter.spindle = 15f;
        passameterState = passameter;

        hintsEnabled = true;
        useVectorInchGraphics = true;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setAlpha(255);

        bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        tintPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));

        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        hatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hatchPaint.setStyle(Paint.Style.STROKE);
        hatchPaint.setStrokeWidth(0.7f);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(0.8f);
        outlinePaint.setColor(Color.argb(90, 65, 67, 72));

        seamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        seamPaint.setStyle(Paint.Style.STROKE);
        seamPaint.setStrokeWidth(0.55f);
        seamPaint.setColor(Color.argb(58, 60, 62, 67));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(22f);
        textPaint.setFakeBoldText(true);

        // Every base bitmap is decoded at construction through loadBitmap, unscaled and as
        // ARGB_8888.
        inch128RulerBitmap = loadBitmap(R.drawable.native_internal_ruler);
        inch128RearBitmap = loadBitmap(R.drawable.native_internal_rear);
        inch128CursorBitmap = loadBitmap(R.drawable.native_internal_cursor);

        inch001RulerBitmap = loadBitmap(R.drawable.native_internal2_ruler);
        inch001RearBitmap = loadBitmap(R.drawable.native_internal2_rear);
        inch001CursorBitmap = loadBitmap(R.drawable.native_internal2_cursor);

        // Magnifier detail bitmaps are made on first use: each LazyBitmap is read only through the
        // getters below, which drawInstrument calls when sketch is true.
        inch128RulerDetail = new LazyBitmap(new DetailBitmapInitializer(0, this));
        inch128RearDetail = new LazyBitmap(new DetailBitmapInitializer(1, this));
        inch128CursorDetail = new LazyBitmap(new DetailBitmapInitializer(2, this));
        inch001RulerDetail = new LazyBitmap(new DetailBitmapInitializer(3, this));
        inch001RearDetail = new LazyBitmap(new DetailBitmapInitializer(4, this));
        inch001CursorDetail = new LazyBitmap(new DetailBitmapInitializer(5, this));

        dialRulerBitmap = loadBitmap(R.drawable.native_dial_ruler);
        dialRearBitmap = loadBitmap(R.drawable.native_dial_rear);
        dialCursorBitmap = loadBitmap(R.drawable.native_dial_cursor);
        dialNeedleBitmap = loadBitmap(R.drawable.native_dial_needle);

        imperialRodBitmap = loadBitmap(R.drawable.native_imperial_rod);
        imperialBodyBitmap = loadBitmap(R.drawable.native_imperial_body);
        imperialBodyFallbackBitmap = loadBitmap(R.drawable.native_imperial_body_fallback);
        imperialSleeveScaleBitmap = loadBitmap(R.drawable.native_imperial_sleeve_scale);
        imperialThimbleBitmap = loadBitmap(R.drawable.native_imperial_thimble);
        imperialBratelixMainBitmap = loadBitmap(R.drawable.native_imperial_bratelix_main);
        imperialThimbleMainBitmap = loadBitmap(R.drawable.native_imperial_thimble_main);
        imperialThimbleMainLabelsBitmap = loadBitmap(R.drawable.native_imperial_thimble_main_labels);
        loadBitmap(R.drawable.native_imperial_bratelix_detail_raw);
        loadBitmap(R.drawable.native_imperial_thimble_detail_raw);

        passameterBodyBitmap = loadBitmap(R.drawable.native_passameter_body);
        passameterRodBitmap = loadBitmap(R.drawable.native_passameter_rod);
        passameterThimbleBitmap = loadBitmap(R.drawable.native_passameter_thimble);
        passameterNeedleBitmap = loadBitmap(R.drawable.native_passameter_needle);
        passameterReferenceNeedleBitmap = loadBitmap(R.drawable.native_passameter_reference_needle);
        passameterAnvilBitmap = loadBitmap(R.drawable.native_passameter_anvil);
        passameterButtonBitmap = loadBitmap(R.drawable.native_passameter_button);
        passameterHandBitmap = loadBitmap(R.drawable.native_passameter_hand);
        passameterLockBitmap = loadBitmap(R.drawable.native_passameter_lock);
        passameterSleeveBitmap = loadBitmap(R.drawable.native_passameter_sleeve);
        passameterRotorOuterBitmap = loadBitmap(R.drawable.native_passameter_rotor_outer);
        passameterRotorInnerBitmap = loadBitmap(R.drawable.native_passameter_rotor_inner);
        passameterBratelixMainBitmap = loadBitmap(R.drawable.native_passameter_bratelix_main);
        passameterBratelixDetailBitmap = loadBitmap(R.drawable.native_passameter_bratelix_detail);
        passameterThimbleScaleBitmap = loadBitmap(R.drawable.native_passameter_thimble_scale);
        passameterTextures = ListUtils.listOf(new Bitmap[]{
                loadBitmap(R.drawable.native_passameter_texture_0),
                loadBitmap(R.drawable.native_passameter_texture_1),
                loadBitmap(R.drawable.native_passameter_texture_2),
                loadBitmap(R.drawable.native_passameter_texture_3),
                loadBitmap(R.drawable.native_passameter_texture_4),
                loadBitmap(R.drawable.native_passameter_texture_5),
                loadBitmap(R.drawable.native_passameter_texture_6)
        });

        // Placeholder geometry until resetState or a demo sizes the workpiece for the current
        // instrument.
        sceneScaleBase = 1f;
        sceneZoom = 1f;
        pieceX = 300f;
        pieceY = 300f;
        pieceWidth = 100f;
        pieceHeight = 90f;
        // Starting angle of the first passameter reference needle; the second starts at 0.
        toleranceAngleCurrent = -55.5f;
        gestureSnap = new GestureSnapHelper(this);
        cachedBounds = new RectF();
        savedZoom = 1f;
        // Two density-independent pixels with a floor of 4 px; at density 1.5 this gives 3, raised
        // to 4, and at density 3 it gives 6.
        float slop = getResources().getDisplayMetrics().density * 2f;
        minTouchSlop = slop < 4f ? 4f : slop;
        dragTarget = DragTarget.NONE;
        passameterOriginX = 1000f;
        passameterOriginY = 285f;
        passameterScale = 1.15f;
        // The lock pivots 27 units right and 41 down from the rectangle's corner, at (878, 131).
        lockRect = new RectF(851f, 90f, 906f, 202f);
        lockPivotX = lockRect.left + 27f;
        lockPivotY = lockRect.top + 41f;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, 0));
        gestureDetector = new GestureDetector(context, new GestureListener(this, 0));

        // The four loader threads are started last; until their pieces arrive the related fields
        // stay null and drawPiece draws bitmaps.
        setBackgroundColor(backgroundColor);
        setFocusable(true);
        startInchSvgLoad();
        startDialSvgLoad();
        startMicrometerSvgLoad();
        startPassameterSvgLoad();
        // Created after the loaders start; it is only read while drawing, which happens on the UI
        // thread after construction.
        failedPieces = new LinkedHashSet<>();
    }

    /**
     * Average position of every pointer in the event, the lifting one included during
     * ACTION_POINTER_UP; fingers at (100, 200) and (300, 400) give (200, 300). onTouchEvent pans
     * by how much this centroid moves.
     */
    public static PointPair pointerCentroid(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        float sumX = 0f;
        float sumY = 0f;
        for (int i = 0; i < pointerCount; i++) {
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        Float x = sumX / event.getPointerCount();
        Float y = sumY / event.getPointerCount();
        return new PointPair(x, y);
    }

    /**
     * Runs from a delayed ViewportSettleTask; when requestId is still the newest and no viewport
     * animation runs, it drops the snapshot, returns to live drawing and stores the settled
     * viewport as the new baseline.
     */
    public static void onViewportSettled(int requestId, AdvancedInstrumentView view) {
        if (requestId == view.viewportRequestId && view.viewportAnimator == null) {
            view.recycleCache();
            view.setViewportBitmapAnimationActive(false);
            view.saveViewport();
        }
    }

    /**
     * One demo step: places the workpiece at a start point, then animates the jaws open, the piece
     * into its seat and the jaws closed onto it over 2600 ms, handing on to the next step through
     * DemoStepContinuation. It returns at once when runId is stale or the instrument is the
     * passameter.
     */
    public static void runDemoStep(DemoStepCallback stepCallback, AdvancedInstrumentView view, int runId, DemoFinishCallback finishCallback) {
        if (!view.isStepActive(runId)) {
            return;
        }
        DemoStepContinuation next = new DemoStepContinuation(stepCallback, view, runId, finishCallback);
        // Read before any state changes so the animation starts from the reading currently shown.
        float startValue = view.currentValue();
        float endY = 280f;
        float endX = 86f;
        float openValue;
        float startX;
        float startY;
        float finalValue;
        // Each case sets the piece size, limitValue, a start point, openValue the control reaches
        // first and finalValue where it closes on the piece. endX/endY equal the seat positions in
        // onTouchEvent: inch (86, 330 − 100/2 = 280), dial (41, 200), micrometer (70, 86 −
        // 42.158264/2 = 64.92087).
        switch (view.instrument.ordinal()) {
            case 0:
                view.limitValue = 1f;
                // The piece is exactly one inch wide, so finalValue equals pieceWidth and the jaws
                // stop on it.
                finalValue = 1f * view.inch128Scale.inchLength;
                view.pieceWidth = finalValue;
                view.pieceHeight = 100f;
                startX = 720f;
                openValue = 600f;
                startY = 280f;
                break;
            case 1:
                view.limitValue = 0.875f;
                finalValue = 0.875f * view.inch001Scale.inchLength;
                view.pieceWidth = finalValue;
                view.pieceHeight = 100f;
                startX = 720f;
                openValue = 600f;
                startY = 280f;
                break;
            case 2:
                view.limitValue = 20f;
                view.pieceWidth = 75.32345f;
                view.pieceHeight = 86f;
                endX = 41f;
                endY = 200f;
                startX = 620f;
                // finalValue is pieceWidth 75.32345 plus the zero position 41, where the dial jaw
                // touches the piece.
                finalValue = 116.32345f;
                openValue = 350f;
                startY = 300f;
                break;
            case 3:
                view.limitValue = 0.375f;
                // 67.9972 = (0.375 + 0.0062) × 181 − 1, the inverse of resetState's limit formula,
                // so a 0.375 reading closes exactly on this piece; the height is 0.62 × the width.
                view.pieceWidth = 67.9972f;
                view.pieceHeight = 42.158264f;
                endX = 70f;
                openValue = 0.45499998f;
                finalValue = 0.375f;
                startX = 540f;
                startY = 190f;
                endY = 64.92087f;
                break;
            case 4:
                // The passameter demo is run by startDemo, not by this step.
                return;
            default:
                Assertions.unreachable();
                return;
        }
        view.pieceX = startX;
        view.pieceY = startY;
        view.pieceSelected = false;
        // Clearing contact here also notifies onPieceStateChanged if it was set.
        view.setContact(false);
        view.hintDisplayed = true;
        view.persistentHelp = false;
        // A still-running drive animation would keep writing the control value, so it is cancelled
        // before the new one starts.
        ValueAnimator previous = view.driveAnimator;
        if (previous != null) {
            previous.cancel();
        }
        view.setValueBitmapAnimationActive(false);
        FloatHolder lastValue = new FloatHolder();
        lastValue.value = startValue;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // With system animations disabled the step finishes after 1 ms instead of 2600 ms, so the
        // demo still advances.
        animator.setDuration(ValueAnimator.areAnimatorsEnabled() ? 2600L : 1L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new DemoUpdateListener(view, startX, endX, startY, endY, startValue, openValue, finalValue, lastValue, 0));
        animator.addListener(new DemoEndListener(view, runId, endX, endY, finalValue, next, 0));
        animator.start();
        view.driveAnimator = animator;
    }

    /**
     * Cubic ease 3x² − 2x³ on the clamped input: 0 → 0, 0.25 → 0.15625, 0.5 → 0.5, 1 → 1, with
     * zero slope at both ends so phases blend without jumps.
     */
    public static float smoothStep(float value) {
        float x = MathClamp.clamp(value, 0f, 1f);
        return (3f - x * 2f) * (x * x);
    }

    /**
     * Writes the animated control value, notifies the reading listener and redraws.
     */
    public static void onControlAnimationUpdate(AdvancedInstrumentView view, ValueAnimator animator) {
        view.setDemoControl((Float) AnimatorValues.animatedValue(animator));
        Callback callback = view.onReadingChanged;
        if (callback != null) {
            callback.invoke();
        }
        view.invalidate();
    }

    /**
     * Maps the demo fraction to three overlapping phases: 0–0.2 eases the control from startValue
     * to openValue, 0.2–0.65 carries the piece from its start to its seat, 0.65–1 eases the
     * control from openValue to finalValue. Until 0.65 the open phase governs the value, after it
     * the close phase.
     */
    public static void onDemoAnimationUpdate(AdvancedInstrumentView view, float startX, float endX, float startY, float endY,
            float startValue, float openValue, float finalValue, FloatHolder lastValue, ValueAnimator animator) {
        float fraction = (Float) AnimatorValues.animatedValue(animator);
        float openProgress = smoothStep(MathClamp.clamp(fraction / 0.2f, 0f, 1f));
        float moveProgress = smoothStep(MathClamp.clamp((fraction - 0.2f) / 0.45f, 0f, 1f));
        view.pieceX = Interpolation.lerp(endX, startX, moveProgress, startX);
        view.pieceY = Interpolation.lerp(endY, startY, moveProgress, startY);
        // The piece counts as seated once movement is 99.5% done, which lets the closing phase
        // register contact.
        view.pieceSelected = moveProgress >= 0.995f;
        float closeProgress = smoothStep(MathClamp.clamp((fraction - 0.65f) / 0.35f, 0f, 1f));
        float value;
        if (fraction < 0.65f) {
            value = Interpolation.lerp(openValue, startValue, openProgress, startValue);
        } else {
            value = Interpolation.lerp(finalValue, openValue, closeProgress, openValue);
        }
        // Any change above 0.0001 since the last frame counts as movement and switches vector
        // layers to bitmaps; a frame with no change lifts the flag again.
        boolean moving = ValueAnimator.areAnimatorsEnabled() && Math.abs(value - lastValue.value) > 0.0001f;
        view.setValueBitmapAnimationActive(view.useVectorInchGraphics && view.usesVectorLayers() && moving);
        view.setDemoControl(value);
        lastValue.value = value;
        // Contact is reported only when the piece is seated and closing is at least 99.5%
        // complete.
        view.setContact(view.pieceSelected && closeProgress >= 0.995f);
        Callback callback = view.onReadingChanged;
        if (callback != null) {
            callback.invoke();
        }
        view.invalidate();
    }

    /**
     * Passameter demo frame over 8000 ms: 0–0.28 drives the spindle to nominal and turns the lock
     * in the last 0.08, 0.28–0.42 swings the two reference needles to −80° and +80°, 0.42–0.54
     * presses the retract button, 0.54–0.74 moves the piece in, 0.74–0.88 releases onto the
     * reading, and the rest holds the final state.
     */
    public static void onPassameterDemoUpdate(AdvancedInstrumentView view, float nominal, float outerStart, float innerStart,
            float startX, float targetX, float startY, float targetY, ValueAnimator animator) {
        float fraction = (Float) AnimatorValues.animatedValue(animator);
        PassameterState state = view.passameterState;
        // Only the spindle phase moves vector layers fast enough to need the bitmap fallback, and
        // only when there is a nominal size to travel.
        view.setValueBitmapAnimationActive(view.useVectorInchGraphics && fraction < 0.28f && nominal > 0.0001f);
        if (fraction < 0.28f) {
            // 推进测杆到名义尺寸，同时开始转动锁紧钮
            state.setSpindle(smoothStep(fraction / 0.28f) * nominal);
            view.lockOverride = smoothStep(MathClamp.clamp((fraction - 0.2f) / 0.08f, 0f, 1f));
        } else if (fraction < 0.42f) {
            // 公差指针转到 ±80°
            state.setSpindle(nominal);
            state.locked = true;
            view.lockOverride = 1f;
            float progress = smoothStep((fraction - 0.28f) / 0.14f);
            view.toleranceAngleCurrent = Interpolation.lerp(-80f, outerStart, progress, outerStart);
            view.toleranceAngleOuter = Interpolation.lerp(80f, innerStart, progress, innerStart);
        } else if (fraction < 0.54f) {
            // 按下退回按钮
            state.setSpindle(nominal);
            state.locked = true;
            float progress = smoothStep((fraction - 0.42f) / 0.12f);
            view.thimbleOverride = progress;
            view.needleOverride = 145f * progress;
            state.retracted = progress >= 0.98f;
        } else if (fraction < 0.74f) {
            // 工件移入测量位置
            state.locked = true;
            state.retracted = true;
            view.thimbleOverride = 1f;
            view.needleOverride = 145f;
            float progress = smoothStep((fraction - 0.54f) / 0.2f);
            view.pieceX = Interpolation.lerp(targetX, startX, progress, startX);
            view.pieceY = Interpolation.lerp(targetY, startY, progress, startY);
            view.pieceSelected = progress >= 0.98f;
        } else if (fraction < 0.88f) {
            // 松开按钮，指针落到读数
            view.pieceX = targetX;
            view.pieceY = targetY;
            view.pieceSelected = true;
            state.locked = true;
            float progress = smoothStep((fraction - 0.74f) / 0.14f);
            view.thimbleOverride = 1f - progress;
            // Eases the needle from the retracted 145° to the reading angle gaugeReading × 1000 ×
            // 72 / 27; a reading of 0.027 gives 72°.
            view.needleOverride = (state.gaugeReading() * 1000f * 72f / 27f - 145f) * progress + 145f;
            state.retracted = progress < 0.98f;
            view.setContact(progress >= 0.98f);
        } else {
            view.pieceX = targetX;
            view.pieceY = targetY;
            view.pieceSelected = true;
            state.locked = true;
            state.retracted = false;
            view.thimbleOverride = 0f;
            view.needleOverride = state.gaugeReading() * 1000f * 72f / 27f;
            view.setContact(true);
        }
        // Listeners are told about piece and contact state on every frame, not only on change.
        PieceStateCallback pieceCallback = view.onPieceStateChanged;
        if (pieceCallback != null) {
            pieceCallback.invoke(view.pieceSelected, view.contact);
        }
        Callback callback = view.onReadingChanged;
        if (callback != null) {
            callback.invoke();
        }
        view.invalidate();
    }

    /**
     * Static forwarder to the private setContact for callers outside this class.
     */
    public static final void markContact(AdvancedInstrumentView view) {
        view.setContact(true);
    }

    /**
     * Static forwarder to the private setDemoControl.
     */
    public static final void applyDemoControl(AdvancedInstrumentView view, float value) {
        view.setDemoControl(value);
    }

    private Bitmap getInch001CursorDetail() { return (Bitmap) inch001CursorDetail.getValue(); }

    private Bitmap getInch001RearDetail() { return (Bitmap) inch001RearDetail.getValue(); }

    private Bitmap getInch001RulerDetail() { return (Bitmap) inch001RulerDetail.getValue(); }

    private Bitmap getInch128CursorDetail() { return (Bitmap) inch128CursorDetail.getValue(); }

    private Bitmap getInch128RearDetail() { return (Bitmap) inch128RearDetail.getValue(); }

    private Bitmap getInch128RulerDetail() { return (Bitmap) inch128RulerDetail.getValue(); }

    private float getLensRadius() {
        return getResources().getDisplayMetrics().density * 88f;
    }

    private float getSceneScale() { return sceneScaleBase * sceneZoom; }

    /**
     * Static forwarders that clear the animation flags, which also schedule a redraw when a flag
     * changes.
     */
    public static final void stopValueBitmapAnimation(AdvancedInstrumentView view) {
        view.setValueBitmapAnimationActive(false);
    }

    public static final void stopViewportBitmapAnimation(AdvancedInstrumentView view) {
        view.setViewportBitmapAnimationActive(false);
    }

    /** 坐标落在位图的不透明像素上时返回 true。 */
    public static boolean hitsOpaquePixel(Bitmap bitmap, float x, float y, float left, float top, float width, float height) {
        // Scales the point's offset inside the destination rectangle to bitmap pixels and requires
        // alpha of at least 24; with a 1046-wide bitmap drawn 1046 wide, x = 523 reads column 523.
        // The clamp keeps points on the right or bottom edge inside the bitmap.
        return left <= x && x <= left + width && top <= y && y <= top + height
                && Color.alpha(bitmap.getPixel(
                        MathClamp.clampInt((int) ((x - left) / width * bitmap.getWidth()), 0, bitmap.getWidth() - 1),
                        MathClamp.clampInt((int) ((y - top) / height * bitmap.getHeight()), 0, bitmap.getHeight() - 1))) >= 24;
    }

    /**
     * Acts only on a real change; gaining contact while the control is being dragged notifies
     * gestureSnap, and every change is reported to onPieceStateChanged.
     */
    private void setContact(boolean state) {
        if (contact != state) {
            contact = state;
            if (state && dragTarget == DragTarget.CONTROL) {
                gestureSnap.onContact();
            }
            PieceStateCallback callback = onPieceStateChanged;
            if (callback != null) {
                callback.invoke(pieceSelected, contact);
            }
        }
    }

    /**
     * Applies a raw control value to whichever instrument is active: slider positions for the inch
     * scales, the dial position clamped to 41..500, the micrometer value; the passameter ignores
     * it.
     */
    private void setDemoControl(float value) {
        switch (instrument.ordinal()) {
            case 0: inch128Scale.setPosition(value); return;
            case 1: inch001Scale.setPosition(value); return;
            case 2: dialState.position = MathClamp.clamp(value, 41f, 500f); return;
            case 3: imperialState.setValue(value); return;
            case 4: return;
            default: Assertions.unreachable();
        }
    }

    /**
     * Changes redraw via postInvalidateOnAnimation so the switch between vector and bitmap layers
     * appears on the next frame; repeated calls with the same value do nothing.
     */
    private void setValueBitmapAnimationActive(boolean active) {
        if (valueAnimating == active) return;
        valueAnimating = active;
        postInvalidateOnAnimation();
    }

    /**
     * Same as above for the viewport flag, which controls whether the snapshot and cheaper layers
     * are used.
     */
    private void setViewportBitmapAnimationActive(boolean active) {
        if (viewportAnimating == active) return;
        viewportAnimating = active;
        postInvalidateOnAnimation();
    }

    /** flags：2 绘制顶部读数横幅，4 绘制刻线标记。 */
    public static void drawReadout(AdvancedInstrumentView view, Canvas canvas, int flags) {
        // Bit 2 draws the banner summary and bit 4 the coloured marker lines and tags; onDraw
        // draws markers in scene space and the banner separately at base scale.
        boolean banner = (flags & 2) != 0;
        boolean markers = (flags & 4) != 0;
        if (view.instrument == InstrumentType.INCH_128) {
            InchScale scale = view.inch128Scale;
            float inchLength = scale.inchLength;
            // Rounds the slider position to whole 1/128 inch; 1.3 inches gives rint(166.4) = 166,
            // split as 1 whole inch, rest 38 = 4 sixteenths and 6/128.
            int reading = (int) (float) Math.rint(scale.position / inchLength * 128f);
            if (reading < 0) reading = 0;
            int whole = reading / 128;
            int rest = reading % 128;
            int sixteenth = rest / 8;
            int r128th = rest % 8;
            float zeroX = scale.zeroX;
            // Green marks the last whole inch, red the last full sixteenth on the main scale, both
            // measured from the scale's zero.
            float wx = whole * inchLength + zeroX;
            float sx = inchLength / 16f * sixteenth + wx;
            // The bratelix mark sits on the slider's zero plus r128th bratelix steps, which is the
            // bratelix line that lines up with the main scale.
            float rx = r128th * scale.bratelixStep + (zeroX + scale.position);
            if (markers) {
                view.drawMarkerLine(canvas, wx, 150f, 100f, WHOLE_INCH_COLOR);
                view.drawMarkerLine(canvas, sx, 145f, 155f, FRACTION_COLOR);
                view.drawMarkerLine(canvas, rx, 86f, 24f, BRATELIX_COLOR);
                view.drawTag(wx, 260f, WHOLE_INCH_COLOR, canvas, whole + "\"");
                view.drawTag(sx, 290f, FRACTION_COLOR, canvas, sixteenth + "/16\"");
                view.drawTag(rx, 58f, BRATELIX_COLOR, canvas, r128th + "/128\"");
            }
            // The banner shows the three parts and the decimal inches from formatInches, e.g. 166
            // / 128 = 1.296875.
            float inches = reading / 128f;
            if (banner) {
                view.drawBanner(canvas, whole + "\" + " + sixteenth + "/16\" + " + r128th + "/128\"  \u2248  " + scale.formatInches(inches));
            }
        } else {
            InchScale scale = view.inch001Scale;
            float inchLength = scale.inchLength;
            // Rounds to whole thousandths; a reading of 1.237 splits into 1 whole inch, tenths 2,
            // fortieths floor(0.037 / 0.025) = 1 and residual rint(0.012 × 1000) = 12.
            int thousandths = (int) (float) Math.rint(scale.position / (inchLength / 1000f));
            float decimal = (thousandths < 0 ? 0 : thousandths) / 1000f;
            int whole = (int) (float) Math.floor(decimal);
            float wholeInches = whole;
            float afterWhole = decimal - wholeInches;
            // The 0.0001 added before each floor stops float error, such as 2.9999 for 3, from
            // dropping a tenth or a fortieth; the clamps hold tenths in 0..9 and fortieths in
            // 0..3.
            float tenths = MathClamp.clampInt((int) (float) Math.floor(afterWhole * 10f + 0.0001f), 0, 9);
            float tenthsPart = 0.1f * tenths;
            float afterTenths = afterWhole - tenthsPart;
            float fortieths = MathClamp.clampInt((int) (float) Math.floor(afterTenths / 0.025f + 0.0001f), 0, 3);
            float fortiethsPart = 0.025f * fortieths;
            // The residual is whole thousandths after the last fortieth, clamped to 0..24 since a
            // fortieth is 25 thousandths.
            int residual = MathClamp.clampInt((int) (float) Math.rint((afterTenths - fortiethsPart) * 1000f), 0, 24);
            float zeroX = scale.zeroX;
            float x0 = wholeInches * inchLength + zeroX;
            float x1 = inchLength / 10f * tenths + x0;
            float x2 = inchLength / 40f * fortieths + x1;
            float residualUnits = residual;
            // Like the 1/128 scale, the blue mark is the slider zero plus residual bratelix steps.
            float x3 = zeroX + scale.position + scale.bratelixStep * residualUnits;
            if (markers) {
                view.drawMarkerLine(canvas, x0, 150f, 100f, WHOLE_INCH_COLOR);
                view.drawMarkerLine(canvas, x2, 145f, 155f, FRACTION_COLOR);
                view.drawMarkerLine(canvas, x3, 86f, 24f, BRATELIX_COLOR);
                view.drawTag(x0, 260f, WHOLE_INCH_COLOR, canvas, whole + "\"");
                // The red tag joins tenths and fortieths into one decimal, e.g. 0.225 for 2 tenths
                // and 1 fortieth, but sits at x1 while its line is at x2.
                view.drawTag(x1, 290f, FRACTION_COLOR, canvas, String.format(Locale.US, "%.3f\"", tenthsPart + fortiethsPart));
                view.drawTag(x3, 58f, BRATELIX_COLOR, canvas, String.format(Locale.US, "%.3f\"", residualUnits / 1000f));
            }
            if (banner) {
                view.drawBanner(canvas, String.format(Locale.US, "%d\" + %.3f\" + %.3f\" + %.3f\" = %.3f\"",
                        whole, tenthsPart, fortiethsPart, residualUnits / 1000f, decimal));
            }
        }
    }

    /**
     * Draws text at baseline (x, y) over a translucent black rounded box padded 6 units left and
     * right, 21 above and 6 below the baseline; it changes the shared textPaint size and colour.
     */
    public final void drawLabel(float x, float y, int color, Canvas canvas, String text) {
        Paint tp = this.textPaint;
        tp.setTextSize(18f);
        float w = tp.measureText(text);
        Paint r = this.fillPaint;
        r.setShader(null);
        r.setStyle(Paint.Style.FILL);
        r.setColor(Color.argb(205, 0, 0, 0));
        canvas.drawRoundRect(new RectF(x - 6f, y - 21f, w + x + 6f, y + 6f), 6f, 6f, r);
        tp.setColor(color);
        canvas.drawText(text, x, y, tp);
    }

    /**
     * Draws the active instrument and then the workpiece. With sketch true the inch scales use the
     * lazy detail bitmaps; the magnifier passes true and every other caller false.
     */
    public final void drawInstrument(Canvas canvas, boolean sketch) {
        Paint paint = fillPaint;
        switch (instrument.ordinal()) {
            case 0:
                drawRulerLayers(canvas, inch128Scale.position, sketch ? getInch128RulerDetail() : inch128RulerBitmap, sketch ? getInch128RearDetail() : inch128RearBitmap, sketch ? getInch128CursorDetail() : inch128CursorBitmap, inch128Pieces);
                break;
            case 1:
                drawRulerLayers(canvas, inch001Scale.position, sketch ? getInch001RulerDetail() : inch001RulerBitmap, sketch ? getInch001RearDetail() : inch001RearBitmap, sketch ? getInch001CursorDetail() : inch001CursorBitmap, inch001Pieces);
                break;
            case 2: {
                DialState dial = dialState;
                float value = dial.position;
                DialPieces pieces = dialPieces;
                // detailedLayers drops to bitmaps during viewport or value animation, exactAnchors
                // only during viewport animation, so fixed layers stay vector while just the value
                // moves.
                boolean detailedLayers = !viewportAnimating && !valueAnimating;
                boolean exactAnchors = !viewportAnimating;
                // The rear layer starts 27 units left of the slider position and the cursor at the
                // position itself, so both travel with the jaw.
                float rearLeft = value - 27f;
                RectF destination = new RectF(rearLeft, 20f, 746f + rearLeft, 140f);
                RectF ring1 = new RectF(0f, 20f, 720f, 320f);
                RectF destination2 = new RectF(value, 37f, 252f + value, 278f);
                drawPiece(canvas, "dial-rear", pieces != null ? pieces.rear : null, dialRearBitmap, destination, detailedLayers, false);
                drawPiece(canvas, "dial-ruler", pieces != null ? pieces.ruler : null, dialRulerBitmap, ring1, exactAnchors, false);
                drawPiece(canvas, "dial-cursor", pieces != null ? pieces.cursor : null, dialCursorBitmap, destination2, detailedLayers, false);
                float pivotX = value + 111f;
                // Half a turn for each unit of (position − 41) / 3.7661724, the quantity the
                // readout prints as mm; position 44.766 gives about 180°.
                float angle = (dial.position - 41f) * 180f / 3.7661724f;
                float cx = pivotX + 1.8897637f;
                // The rotation covers only the needle bitmap and its drawn shaft and hub;
                // restoreToCount in finally undoes it even if drawing throws.
                int layer = canvas.save();
                canvas.rotate(angle, cx, 115.25197f);
                try {
                    RectF needleDestination = new RectF(pivotX, 51f, 3.7795274f + pivotX, 115.25197f);
                    Piece needlePiece = pieces != null ? pieces.needle : null;
                    drawPiece(canvas, "dial-needle", needlePiece, dialNeedleBitmap, needleDestination, detailedLayers, false);
                    paint.setColor(Color.rgb(45, 45, 45));
                    paint.setStrokeWidth(2.2f);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(cx, 115.25197f, cx, 52f, paint);
                    canvas.drawCircle(cx, 115.25197f, 2.4f, paint);
                    paint.setStrokeCap(Paint.Cap.BUTT);
                } finally {
                    canvas.restoreToCount(layer);
                }
                if (showReadout()) {
                    Paint text = this.textPaint;
                    text.setColor(Color.RED);
                    // Rounds to the nearest 0.02: position 141 gives 100 / 3.7661724 = 26.552,
                    // then 1327.6 → 1328 steps → 26.56 mm.
                    float mm = (float) Math.rint((dial.position - 41f) / 3.7661724f / 0.02f) * 0.02f;
                    canvas.drawText(String.format(Locale.US, "%.2f mm", mm), 12f, 292f, text);
                }
                break;
            }
            case 3:
                drawImperialMicrometer(canvas);
                break;
            case 4:
                drawPassameter(canvas, paint);
                break;
            default:
                Assertions.unreachable();
                return;
        }

        // The workpiece is drawn after the instrument so it sits on top of the jaws.
        float pieceRight = pieceX + pieceWidth;
        float pieceBottom = pieceY + pieceHeight;
        RectF ir0 = new RectF(pieceX, pieceY, pieceRight, pieceBottom);
        paint.setAlpha(255);

        Shader shader;
        // The passameter piece uses its chosen texture; every other instrument gets a grey
        // diagonal gradient across the piece.
        if (instrument == InstrumentType.PASSAMETER) {
            Bitmap bitmap2 = (Bitmap) passameterTextures.get(bitmapIndex);
            BitmapShader texture = new BitmapShader(bitmap2, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // 材料纹理拉伸到工件矩形
            matrix.setRectToRect(new RectF(0f, 0f, (float) bitmap2.getWidth(), (float) bitmap2.getHeight()), ir0, Matrix.ScaleToFit.FILL);
            texture.setLocalMatrix(matrix);
            shader = texture;
        } else {
            float left = ir0.left;
            float top = ir0.top;
            float right = ir0.right;
            float bottom = ir0.bottom;
            int[] colors = new int[]{Color.LTGRAY, Color.DKGRAY, Color.LTGRAY};
            float[] positions = null;
            Shader.TileMode mode = Shader.TileMode.CLAMP;
            shader = new LinearGradient(left, top, right, bottom, colors, positions, mode);
        }
        paint.setShader(shader);

        if (instrument == InstrumentType.PASSAMETER && oval) {
            canvas.drawOval(ir0, paint);
        } else {
            // Corner radii are 8 × 8 for the micrometer and 2 × 8 otherwise.
            canvas.drawRoundRect(ir0, instrument == InstrumentType.IMPERIAL_MICROMETER ? 8f : 2f, 8f, paint);
        }
        paint.setShader(null);

        paint.setStyle(Paint.Style.STROKE);
        // A selected piece gets a thicker cyan outline, otherwise a thin grey one.
        float strokeWidth = pieceSelected ? 4f : 2f;
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(pieceSelected ? Color.CYAN : Color.GRAY);

        RectF borderRect = new RectF(ir0);
        // Insetting by half the stroke keeps the outline inside the piece rectangle instead of
        // straddling its edge.
        borderRect.inset(strokeWidth / 2f, strokeWidth / 2f);
        if (instrument == InstrumentType.PASSAMETER && oval) {
            canvas.drawOval(borderRect, paint);
        } else {
            canvas.drawRoundRect(borderRect, 3f, 3f, paint);
        }
        // fillPaint is shared with other painters, so its style is put back to FILL.
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Paints the passameter in back-to-front order: sliding button, anvil and rod, vector or
     * bitmap body and thimble, the scrolling thimble scale, lock, main needle, reference needles
     * and rotors, hand, then the magnified stage and optional readout markers. Part positions
     * follow state.drive() and the override fields.
     */
    private void drawPassameter(Canvas canvas, Paint paint) {
        Paint r2 = this.gradientPaint, rr2 = this.shadePaint;
        final PassameterState state = this.passameterState;
        final float drive = state.drive();
        final PassameterPieces p = passameterPieces;
        final boolean detailedLayers = !viewportAnimating && !valueAnimating;
        final boolean exactAnchors = !viewportAnimating;
        // Slide from 0 (released) to 1 (retracted); thimbleOverride wins when set, otherwise
        // retracted picks an end.
        final float thimbleTargetY = thimbleOverride != null ? thimbleOverride : (state.retracted ? 1f : 0f);
        // At full slide the anvil moves 20 left to 512, the button 23 right to 202 and the hand 28
        // right to 151.
        final float anvilX = -20f * thimbleTargetY + 532f, buttonX = 23f * thimbleTargetY + 179f, handX = thimbleTargetY * 28f + 123f;

        RectF button = new RectF(buttonX, 212f, buttonX + 49f, 261f);
        canvas.drawBitmap(passameterButtonBitmap, null, button, bitmapPaint);

        RectF anvil = new RectF(anvilX, 118f, anvilX + 47f, 166f);
        canvas.drawBitmap(passameterAnvilBitmap, null, anvil, bitmapPaint);

        RectF r0 = new RectF(drive + 579f, 118f, drive + 861f, 166f);
        canvas.drawBitmap(passameterRodBitmap, null, r0, bitmapPaint);

        // The shaded body is a vector path with two stacked gradients; if creating or drawing them
        // throws, a flat grey fill stands in and finally clears the shaders either way.
        Path body = new Path(); body.moveTo(942.67365f, 106.547874f); body.lineTo(1310.6283f, 106.547874f);
        body.lineTo(1310.6283f, 195.90712f); body.lineTo(948.3741f, 195.90712f); body.close();
        try {
            int top = Color.rgb(224, 225, 228), mid = Color.rgb(180, 182, 187), lower = Color.rgb(113, 116, 122);
            r2.setShader(new LinearGradient(0f, 106.547874f, 0f, 195.90712f, new int[]{top, mid, lower, Color.rgb(190, 192, 197), Color.rgb(226, 227, 230)}, new float[]{0f, .18f, .52f, .78f, 1f}, Shader.TileMode.CLAMP)); canvas.drawPath(body, r2);
            rr2.setShader(new LinearGradient(942.67365f, 0f, 1310.6283f, 0f, new int[]{Color.argb(48, 55, 57, 62), 0, Color.argb(18, 255, 255, 255), Color.argb(34, 50, 52, 57)}, new float[]{0f, .16f, .7f, 1f}, Shader.TileMode.CLAMP)); canvas.drawPath(body, rr2);
        } catch (RuntimeException ignored) {
            Paint fallback = this.fillPaint;
            fallback.setShader(null); fallback.setStyle(Paint.Style.FILL); fallback.setColor(Color.rgb(170, 172, 177)); canvas.drawPath(body, fallback);
        } finally { r2.setShader(null); rr2.setShader(null); }
        Paint t2 = this.outlinePaint; canvas.drawPath(body, t2);

        RectF passameterBody = new RectF(193f, 81f, 1312f, 588f);
        canvas.drawBitmap(passameterBodyBitmap, null, passameterBody, bitmapPaint);
        Piece sleeve = p != null ? p.sleeve : null; RectF sleeveRect = new RectF(973f, 115f, 1141f, 170f);
        drawPiece(canvas, "passameter-sleeve-scale", sleeve, passameterSleeveBitmap, sleeveRect, exactAnchors, false);

        Piece vm = p != null ? p.bratelixMain : null; RectF vr = new RectF(945f, 47f, 1307f, 159f);
        drawPiece(canvas, "passameter-bratelix-main", vm, passameterBratelixMainBitmap, vr, exactAnchors, false);

        // The thimble is drawn as vector paths until one attempt throws, after which
        // passameterThimbleCached makes it use the bitmap.
        float tx = drive + 974f; RectF rt = new RectF(tx, 76.17754f, 360f + tx, 226.17755f);
        if (passameterThimbleCached) {
            canvas.drawBitmap(passameterThimbleBitmap, null, rt, bitmapPaint);
        } else {
            try {
                float bottom = rt.bottom, bevelX = tx + 70.5592f, collarX = tx + 173.24278f, capLeft = tx + 179.12146f, capRight = tx + 354.1163f;
                // Phase of the knurl: each 0.5 of spindle travel shifts the hatch by one full
                // 10-unit line spacing, so the pattern repeats seamlessly; spindle 15.125 gives
                // 0.125 / 0.5 × 10 = 2.5. The double modulo keeps negative spindles in range.
                final float thimblePhase = (state.spindle % 0.5f + 0.5f) % 0.5f / 0.5f * 10f;
                Path blackFace = new Path(); blackFace.moveTo(tx, 105.548325f); blackFace.lineTo(bevelX, 89.35251f); blackFace.lineTo(collarX, 89.35251f); blackFace.lineTo(collarX, 213.1034f); blackFace.lineTo(bevelX, 213.1034f); blackFace.lineTo(tx, 196.90756f); blackFace.close();
                Path clipBetween = new Path(); clipBetween.moveTo(collarX, 89.35251f); clipBetween.lineTo(collarX, 82.0846f); clipBetween.lineTo(capLeft, 76.17754f); clipBetween.lineTo(capRight, 76.17754f); clipBetween.lineTo(rt.right, 82.0846f); clipBetween.lineTo(rt.right, 220.27551f); clipBetween.lineTo(capRight, bottom); clipBetween.lineTo(capLeft, bottom); clipBetween.lineTo(collarX, 220.27551f); clipBetween.lineTo(collarX, 213.1034f); clipBetween.close();
                RectF knurlBounds = new RectF(collarX, 76.17754f, rt.right, bottom);
                r2.setShader(new LinearGradient(tx, 76.17754f, tx, bottom, new int[]{Color.rgb(229, 230, 233), Color.rgb(190, 192, 197), Color.rgb(116, 119, 126), Color.rgb(177, 180, 186), Color.rgb(225, 227, 231)}, new float[]{0f, .17f, .5f, .8f, 1f}, Shader.TileMode.CLAMP)); canvas.drawPath(blackFace, r2); canvas.drawPath(clipBetween, r2);
                rr2.setShader(new LinearGradient(tx, 76.17754f, rt.right, 76.17754f, new int[]{Color.argb(72, 45, 48, 54), 0, Color.argb(24, 255, 255, 255), Color.argb(52, 43, 46, 52)}, new float[]{0f, .18f, .68f, 1f}, Shader.TileMode.CLAMP)); canvas.drawPath(blackFace, rr2); canvas.drawPath(clipBetween, rr2); drawHatch(canvas, clipBetween, knurlBounds, thimblePhase);
                r2.setShader(null); rr2.setShader(null);
                canvas.drawPath(blackFace, t2); canvas.drawPath(clipBetween, t2);
                canvas.drawLine(bevelX, 89.35251f, bevelX, 213.1034f, seamPaint);
                canvas.drawLine(collarX, 89.35251f, collarX, 213.1034f, t2);
            } catch (RuntimeException ignored) {
                r2.setShader(null); rr2.setShader(null);
                passameterThimbleCached = true;
                canvas.drawBitmap(passameterThimbleBitmap, null, rt, bitmapPaint);
            }
        }
        // The scale strip sits on the bevelled front face: it is clipped to that trapezoid and
        // skewed by setPolyToPoly, which maps the upright rectangle onto the face's corners.
        float thimbleFrameX = drive + 975f; Piece pm = p != null ? p.thimbleMain : null; float thimbleFrameRight = thimbleFrameX + 70.5592f;
        float thimbleScaleRight = thimbleFrameX + 64.18252f;
        Path tc = new Path(); tc.moveTo(thimbleFrameX, 105.548325f); tc.lineTo(thimbleFrameRight, 89.35251f); tc.lineTo(thimbleScaleRight, 89.35251f); tc.lineTo(thimbleScaleRight, 213.1034f); tc.lineTo(thimbleFrameRight, 213.1034f); tc.lineTo(thimbleFrameX, 196.90756f); tc.close();
        int thimbleScaleSave = canvas.save(); canvas.clipPath(tc);
        try {
            Matrix mx = new Matrix(); mx.setPolyToPoly(new float[]{thimbleFrameX, 89.35251f, thimbleFrameRight, 89.35251f, thimbleFrameRight, 213.1034f, thimbleFrameX, 213.1034f}, 0, new float[]{thimbleFrameX, 105.548325f, thimbleFrameRight, 89.35251f, thimbleFrameRight, 213.1034f, thimbleFrameX, 196.90756f}, 0, 4);
            // Scroll offset of the 562.15015-tall scale strip, which repeats every 0.5 of spindle
            // travel; spindle 0.25 gives 281.075 − 129.84712 = 151.23.
            float c = (state.spindle * 1124.3003f % 562.15015f + 562.15015f) % 562.15015f + -129.84712f;
            int sc = canvas.save();
            try {
                canvas.concat(mx);
                // Three copies one strip-height apart cover the clipped face whatever the scroll
                // offset is.
                for (int i = -1; i < 2; i++) {
                    float top = i * 562.15015f + c;
                    RectF rr4 = new RectF(thimbleFrameX, top, thimbleScaleRight, top + 562.15015f);
                    drawPiece(canvas, "passameter-thimble-main", pm, passameterThimbleScaleBitmap, rr4, detailedLayers, false);
                }
            } finally { canvas.restoreToCount(sc); }
        } finally { canvas.restoreToCount(thimbleScaleSave); }

        int lc = canvas.save();
        try {
            // The lock turns up to 90° anticlockwise around its pivot as the value goes from 0 to
            // 1.
            float ex = lockOverride != null ? lockOverride.floatValue() : (state.locked ? 1f : 0f);
            canvas.rotate(ex * -90f, lockPivotX, lockPivotY);
            canvas.drawBitmap(passameterLockBitmap, null, lockRect, bitmapPaint);
        } finally { canvas.restoreToCount(lc); }

        // Priority for the needle angle: override, then 145° while retracted, then the reading
        // angle when locked with the piece seated, else 0.
        float needleAngle = needleOverride != null ? needleOverride.floatValue() : (state.retracted ? 145f : (state.locked && pieceSelected ? state.gaugeReading() * 1000f * 72f / 27f : 0f));
        int nc = canvas.save(); canvas.rotate(needleAngle, 408f, 339f);
        try { canvas.drawBitmap(passameterNeedleBitmap, null, new RectF(404f, 186f, 412f, 339f), bitmapPaint); }
        finally { canvas.restoreToCount(nc); }

        // Both reference needles share pivot (408, 341); the rotors below use nearby pivots.
        drawToleranceNeedle(canvas, toleranceAngleCurrent);
        drawToleranceNeedle(canvas, toleranceAngleOuter);

        int rc1 = canvas.save(); canvas.rotate(toleranceAngleCurrent, 407f, 344f); try { canvas.drawBitmap(passameterRotorOuterBitmap, null, new RectF(338f, 275f, 476f, 413f), bitmapPaint); } finally { canvas.restoreToCount(rc1); }
        int rc2 = canvas.save(); canvas.rotate(toleranceAngleOuter, 406.5f, 343.5f); try { canvas.drawBitmap(passameterRotorInnerBitmap, null, new RectF(373f, 310f, 440f, 377f), bitmapPaint); } finally { canvas.restoreToCount(rc2); }

        RectF hand = new RectF(handX, 217f, 70f + handX, 287f);
        canvas.drawBitmap(passameterHandBitmap, null, hand, bitmapPaint);

        // 底部放大视窗：左侧游标细节，右侧微分筒刻度
        Piece bratelixDetail = p != null ? p.bratelixDetail : null; Piece thimbleDetail = p != null ? p.thimbleDetail : null;
        float scale = passameterScale; float stageLeft = passameterOriginX, stageTop = passameterOriginY;
        float detailWidth = scale * 64f;
        // The magnified stage is 194 × 112 scene units times passameterScale. Its left 64 units
        // show the bratelix detail and the next 64 show the thimble detail.
        float stageRight = 194f * scale + stageLeft, stageBottom = 112f * scale + stageTop;

        // Grey backing for the whole 194 × 112 stage.
        paint.setColor(Color.LTGRAY); canvas.drawRect(stageLeft, stageTop, stageRight, stageBottom, paint);

        // The left detail is drawn 362 units wide but clipped to its 64-unit slot.
        float verniarLayerRight = stageLeft + detailWidth;
        int verniarSave = canvas.save(); canvas.clipRect(stageLeft, stageTop, verniarLayerRight, stageBottom);
        try {
            RectF verniarRect = new RectF(stageLeft, stageTop, 362f * scale + stageLeft, stageBottom);
            drawPiece(canvas, "passameter-bratelix-detail", bratelixDetail, passameterBratelixDetailBitmap, verniarRect, exactAnchors, false);
        } finally { canvas.restoreToCount(verniarSave); }

        // Same wrap as the thimble strip on an integer period of 562, shifted by 389 so the stage
        // shows the matching part of the scale.
        float verticalOffset = ((state.spindle * 1124f + 389f) % 562f + 562f) % 562f;
        int clipSave = canvas.save();
        canvas.clipRect(verniarLayerRight, stageTop, stageRight, stageBottom);
        try {
            // Five stacked copies cover the stage after clipping for any offset in 0..562.
            for (int cursor = -2; cursor < 3; ++cursor) {
                float cursorY = (cursor * 562f + (verticalOffset - 562f)) * scale + stageTop;
                RectF moving = new RectF(verniarLayerRight, cursorY, verniarLayerRight + detailWidth, scale * 562f + cursorY);
                drawPiece(canvas, "passameter-thimble-detail", thimbleDetail, passameterThimbleScaleBitmap, moving, detailedLayers, false);
            }
        } finally { canvas.restoreToCount(clipSave); }
        // Leader lines label the whole millimetres, the half millimetre when present, and the
        // thimble hundredths; a red rule on the magnified scale marks the thousandths.
        if (showReadout()) {
            float mainX = (int) Math.floor(state.spindle) * 6.72f + 974f;
            float bratelixX = state.halfMillimetre() * 6.72f + mainX, thimbleX = state.drive() + 994f;
            float leaderEnd = mainX - 830f;
            drawMarker(canvas, Color.YELLOW, mainX, 154f, 218f, 830f, (int) Math.floor(state.spindle) + " mm", true);
            if (state.halfMillimetre() > 0f) {
                drawMarker(canvas, Color.rgb(255, 138, 101), bratelixX, 170f, 248f, bratelixX, state.halfMillimetre() + " mm", false);
            }
            float thimbleLabelX = leaderEnd - 10f;
            float thimbleLeaderEnd = thimbleX + (thimbleLabelX < 20f ? 20f : thimbleLabelX);
            float spindle = state.spindle;
            drawMarker(canvas, Color.CYAN, thimbleX, 157f, 266f, thimbleLeaderEnd, (float) Math.floor((spindle - (int) Math.floor(spindle) - state.halfMillimetre()) * 100f) / 100f + " mm", true);
            float spindle1 = state.spindle;
            // Thousandths left after the hundredths, rounded and clamped to 0..9; spindle 15.237
            // gives 0.007 → 7, and the red rule sits 70 × scale units above the stage's 106.5 base
            // line.
            int micronStep = MathClamp.clampInt((int) (float) Math.rint((float) Math.rint((spindle1 - (float) Math.floor(spindle1 * 100f) / 100f) * 1000f) / 1000f * 1000f), 0, 9);
            float ruleY = (106.5f - micronStep * 10f) * scale + passameterOriginY;
            float ruleLeft = scale * 84f + passameterOriginX, ruleRight = scale * 84f + ruleLeft;
            paint.setColor(Color.RED); paint.setStrokeWidth(2.5f); canvas.drawLine(ruleLeft, ruleY, ruleRight, ruleY, paint);
            float spindle2 = state.spindle;
            drawLabel(ruleRight + 8f, 6f + ruleY, Color.RED, canvas, (float) Math.rint((spindle2 - (float) Math.floor(spindle2 * 100f) / 100f) * 1000f) / 1000f + " mm");
        }
    }

    /**
     * The banner spans x 10..715 and y 0..50 in base-scale scene units; onTouchEvent hit-tests the
     * same rectangle.
     */
    public final void drawBanner(Canvas canvas, String a) {
        Paint r = this.fillPaint; r.setColor(Color.argb(190, 0, 0, 0)); r.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(10f, 0f, 715f, 50f), 8f, 8f, r);
        Paint tp = this.textPaint; tp.setColor(Color.rgb(144, 238, 144)); tp.setFakeBoldText(true); tp.setTextAlign(Paint.Align.CENTER);
        float textSize = 22f; tp.setTextSize(textSize);
        // Text starts at 22 and shrinks one unit at a time until it fits 681 units or reaches 14,
        // then is centred at 362.5, the banner midpoint.
        while (tp.measureText(a) > 681f && textSize > 14f) { tp.setTextSize(--textSize); }
        canvas.drawText(a, 362.5f, 32f, tp); tp.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Centres a coloured pill 28 units tall below y with white text; its width is the text width
     * plus 14.
     */
    public final void drawTag(float x, float y, int t, Canvas canvas, String r) {
        Paint tp = this.textPaint; tp.setTextSize(16f); tp.setColor(Color.WHITE); tp.setFakeBoldText(true); tp.setTextAlign(Paint.Align.CENTER);
        float w = tp.measureText(r) + 14f;
        RectF rect = new RectF(x - w / 2f, y, x + w / 2f, y + 28f);
        Paint p = this.fillPaint; p.setColor(t); p.setStyle(Paint.Style.FILL); canvas.drawRoundRect(rect, 5f, 5f, p);
        canvas.drawText(r, x, y + 20f, tp); tp.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Vertical line of the given length downward from top; the paint is returned to FILL for the
     * next painter.
     */
    public final void drawMarkerLine(Canvas canvas, float x, float top, float length, int color) {
        Paint l = this.fillPaint; l.setShader(null); l.setStyle(Paint.Style.STROKE); l.setStrokeWidth(2f);
        l.setColor(color); canvas.drawLine(x, top, x, length + top, l); l.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns true when the vector piece was drawn. The vector path needs useVectorInchGraphics,
     * exactAnchors and a loaded piece, and a key not yet in failedPieces; any RuntimeException
     * adds the key and falls through to the bitmap, tinted black through tintPaint when requested.
     */
    public final boolean drawPiece(Canvas canvas, String key, Piece piece, Bitmap bitmap, RectF dest, boolean exactAnchors, boolean tinted) {
        // 矢量图层绘制失败后记入失败集合，之后一直使用位图
        if (useVectorInchGraphics && exactAnchors && piece != null) {
            LinkedHashSet failed = failedPieces;
            if (!failed.contains(key)) {
                try {
                    piece.draw(canvas, dest, tinted);
                    return true;
                } catch (RuntimeException e) {
                    failed.add(key);
                }
            }
        }
        canvas.drawBitmap(bitmap, null, dest, tinted ? tintPaint : bitmapPaint);
        return false;
    }

    /**
     * Ends a pan or pinch: bumping the request id voids any pending settle task, then the snapshot
     * is dropped and the current viewport becomes the baseline.
     */
    public final void finishViewportGesture() {
        viewportRequestId++;
        recycleCache();
        setViewportBitmapAnimationActive(false);
        saveViewport();
    }

    /**
     * Left offset that centres the scene horizontally at the given scale; the passameter is
     * shifted a further 120 scene units left.
     */
    public final float centeredX(float scale) {
        float x = (getWidth() - cacheWidth() * scale) / 2f;
        return instrument == InstrumentType.PASSAMETER ? x - scale * 120f : x;
    }

    /**
     * The three caliper types stay top-aligned at 0; the others are centred vertically, and the
     * passameter is raised a further 70 scene units.
     */
    public final float centeredY(float scale) {
        InstrumentType type = instrument;
        if (type != InstrumentType.INCH_128 && type != InstrumentType.INCH_001 && type != InstrumentType.DIAL_CALIPER) {
            float y = (getHeight() - cacheHeight() * scale) / 2f;
            return instrument == InstrumentType.PASSAMETER ? y - scale * 70f : y;
        }
        return 0f;
    }

    public final boolean usesVectorLayers() {
        InstrumentType instrument = this.instrument;
        return instrument == InstrumentType.INCH_128 || instrument == InstrumentType.INCH_001 || instrument == InstrumentType.DIAL_CALIPER || instrument == InstrumentType.IMPERIAL_MICROMETER || instrument == InstrumentType.PASSAMETER;
    }

    /**
     * Hints show only when enabled and the piece is not seated; for every instrument except the
     * passameter they also hide once hintDisplayed is set.
     */
    public final boolean showReadout() {
        return hintsEnabled && !pieceSelected && (instrument == InstrumentType.PASSAMETER || !hintDisplayed);
    }

    /**
     * Starts at most one dial loader: once the pieces exist or a load is running, further calls do
     * nothing. Priority 4 is just below Thread.NORM_PRIORITY.
     */
    public final void startDialSvgLoad() {
        if (this.dialPieces == null && !this.dialLoading) {
            this.dialLoading = true;
            Thread thread = new Thread(new SvgLoaderTask(0, this));
            thread.setName("dial-caliper-svg-loader");
            thread.setPriority(4);
            thread.start();
        }
    }

    public final void startMicrometerSvgLoad() {
        if (this.micrometerPieces == null && !this.micrometerLoading) {
            this.micrometerLoading = true;
            Thread thread = new Thread(new SvgLoaderTask(2, this));
            thread.setName("imperial-micrometer-svg-loader");
            thread.setPriority(4);
            thread.start();
        }
    }

    public final void startInchSvgLoad() {
        // One loader serves both inch scales, so it is skipped only when both piece sets exist or
        // it is already running.
        if ((this.inch128Pieces != null && this.inch001Pieces != null) || this.inch128Loading) return;
        this.inch128Loading = true;
        Thread thread = new Thread(new SvgLoaderTask(1, this));
        thread.setName("imperial-caliper-svg-loader"); thread.setPriority(4); thread.start();
    }

    public final void startPassameterSvgLoad() {
        if (this.passameterPieces == null && !this.passameterLoading) {
            this.passameterLoading = true; Thread thread = new Thread(new SvgLoaderTask(3, this));
            thread.setName("passameter-svg-loader");
            thread.setPriority(4);
            thread.start();
        }
    }

    /**
     * Returns null instead of throwing when SvgLoader fails for any Throwable, so callers see
     * either a Piece or null.
     */
    public final Piece loadSvg(int resourceId) {
        Object result;
        try {
            result = SvgLoader.load(getContext(), resourceId);
        } catch (Throwable e) {
            result = new ErrorResult(e);
        }
        return (Piece) (result instanceof ErrorResult ? null : result);
    }

    /**
     * Called while the viewport moves by touch. Once movement or zoom change since the saved
     * baseline reaches minTouchSlop, it makes the snapshot if needed, shows it, and schedules a
     * settle check 96 ms later; each call replaces the pending id, so only the last check after
     * motion stops acts.
     */
    public final void onViewportMoved() {
        if (useVectorInchGraphics && usesVectorLayers()) {
            float dx = offsetX - savedOffsetX;
            float dy = offsetY - savedOffsetY;
            float distance = (float) Math.sqrt(dy * dy + dx * dx);
            float zoomChange = Math.abs(sceneZoom - savedZoom) * sceneScaleBase;
            // Zoom change is expressed as pixels of size change along the scene's shorter side;
            // zooming 1 → 1.01 at base 1 on a 412-unit-tall scene gives 4.12 px.
            float sizeChange = Math.min(cacheWidth(), cacheHeight()) * zoomChange;
            float slop = this.minTouchSlop;
            if (distance >= slop || sizeChange >= slop) {
                Bitmap bitmap = this.cachedBitmap;
                if (bitmap == null || bitmap.isRecycled()) {
                    renderCache();
                }
                if (this.cachedBitmap != null) {
                    setViewportBitmapAnimationActive(true);
                }
                int requestId = ++viewportRequestId;
                postDelayed(new ViewportSettleTask(this, requestId, 0), 96L);
            }
        }
    }

    /**
     * Cancels piece and control animations, clears overrides and contact, then generates a new
     * random workpiece and target for the current instrument and returns its control to the open
     * start; listeners get (false, false) and a reading change.
     */
    public final void resetState() {
        if (pieceAnimator != null) { pieceAnimator.cancel(); }
        setValueBitmapAnimationActive(false); pieceAnimator = null; thimbleOverride = null; needleOverride = null; lockOverride = null;
        if (transitionAnimator != null) { transitionAnimator.cancel(); }
        pieceSelected = false; hintDisplayed = false; setContact(false);
        switch (instrument.ordinal()) {
            case 0: {
                RandomRange r = new RandomRange(45, 256, 1);
                // The target is a whole number of 1/128 inch, e.g. 45 gives 45/128 ≈ 0.352 inch,
                // and the piece is made exactly that long in scene units.
                limitValue = MathClamp.randomIn(r) / 128f;
                pieceWidth = limitValue * inch128Scale.inchLength; pieceHeight = 100f; pieceX = 300f; pieceY = 300f;
                inch128Scale.setPosition(0f);
                break;
            }
            case 1: {
                RandomRange r1 = new RandomRange(300, 1200, 1);
                // The target is in whole thousandths, e.g. 300 gives 0.3 inch.
                limitValue = MathClamp.randomIn(r1) / 1000f;
                pieceWidth = limitValue * inch001Scale.inchLength; pieceHeight = 100f; pieceX = 300f; pieceY = 300f;
                inch001Scale.setPosition(0f);
                break;
            }
            case 2: {
                RandomRange r2 = new RandomRange(70, 135, 1);
                pieceWidth = MathClamp.randomIn(r2);
                pieceHeight = MathClamp.randomIn(new RandomRange(72, 100, 1));
                // The target is the piece width converted to the dial's millimetre scale and
                // rounded to 0.02; width 100 gives 26.56.
                limitValue = (float) Math.rint(pieceWidth / 3.7661724f / 0.02f) * 0.02f;
                pieceX = 300f; pieceY = 200f;
                dialState.position = MathClamp.clamp(41f, 41f, 500f);
                break;
            }
            case 3: {
                RandomRange r3 = new RandomRange(36, 72, 1);
                pieceWidth = MathClamp.randomIn(r3);
                // Inverts the micrometer travel (value + 0.0062) × 181 for a piece one unit
                // narrower, rounded to 0.0001; width 50 gives 51/181 − 0.0062 = 0.27557 → 0.2756.
                limitValue = (float) Math.rint(((pieceWidth + 1f) / 181f - 0.0062f) / 0.0001f) * 0.0001f;
                float height = pieceWidth * .62f;
                pieceHeight = height < 28f ? 28f : height;
                pieceX = 165f; pieceY = 145f;
                imperialState.setValue(0f);
                break;
            }
            case 4: {
                RandomSource random = RandomHolder.DEFAULT;
                int direction = random.nextBoolean() ? 1 : -1;
                // Nominal in thousandths, clamped to 8.9..25 and rounded to 0.001; the deviation
                // is 0.015..0.05 with a random sign, clamped to ±0.05.
                float nominal = MathClamp.randomIn(new RandomRange(9000, 24950, 1)) / 1000f;
                PassameterState state = passameterState;
                state.nominal = (float) Math.rint(MathClamp.clamp(nominal, 8.9f, 25f) * 1000f) / 1000f;
                state.deviation = (float) Math.rint(MathClamp.clamp(MathClamp.randomIn(new RandomRange(15, 50, 1)) * direction / 1000f, -0.05f, 0.05f) * 1000f) / 1000f;
                state.setSpindle(0f);
                state.locked = false;
                state.retracted = false;
                float deviation = limitValue = state.deviation;
                // The piece side is the actual size times 6.72 scene units; nominal 12.5 with
                // deviation −0.02 gives 12.48 × 6.72 = 83.8656, its top at 535 − 83.87 = 451.13,
                // never above 355.
                float size = (float) Math.rint((state.nominal + deviation) * 1000f) / 1000f * 6.72f;
                pieceWidth = size;
                pieceHeight = size;
                pieceX = 140f;
                float top = 535f - size;
                pieceY = top < 355f ? 355f : top;
                // An undersized piece is drawn as an oval, an oversized one as a square.
                oval = direction < 0;
                bitmapIndex = MathClamp.randomIn(ListUtils.indices((Collection) passameterTextures));
                break;
            }
            default:
                Assertions.unreachable();
                return;
        }
        PieceStateCallback pieceCallback = onPieceStateChanged;
        if (pieceCallback != null) {
            Boolean none = Boolean.FALSE;
            pieceCallback.invoke(none, none);
        }
        Callback callback = onReadingChanged;
        if (callback != null) callback.invoke();
        invalidate();
    }

    /** 把当前场景渲染到缓存位图，拖动和缩放期间直接绘制该位图。 */
    public final void renderCache() {
        // The snapshot covers the scene plus a 2-unit margin on each side; the micrometer and
        // passameter widen it so a thimble that travels past cacheWidth() still fits.
        recycleCache();
        int ordinal = instrument.ordinal();
        // Micrometer value 0.5: (0.5062 × 181 + 2.88 + 299 + 360) − 720 + 2 ≈ 35.5 extra units;
        // the passameter extra is drive() + 36, never less than 2.
        float extraWidth = ordinal != 3 ? (ordinal != 4 ? 2f : Math.max(2f, passameterState.drive() + 974f + 360f - cacheWidth() + 2f))
                : Math.max(2f, (imperialState.getValue() + 0.0062f) * 181f + 2.88f + 299f + 360f - cacheWidth() + 2f);
        // The passameter body bitmap reaches y 588, below its 520 cache height, hence at least 70
        // extra units.
        float extraHeight = instrument == InstrumentType.PASSAMETER ? Math.max(2f, 588f - cacheHeight() + 2f) : 2f;
        RectF bounds = new RectF(-2f, -2f, cacheWidth() + extraWidth, cacheHeight() + extraHeight);
        if (!(bounds.width() <= 0f) && !(bounds.height() <= 0f)) {
            try {
                int width = Rounding.roundToInt(bounds.width());
                int height = Rounding.roundToInt(bounds.height());
                // One bitmap pixel per scene unit; the canvas is only translated, not scaled, so
                // onDraw scales it like the live scene.
                Bitmap bitmap = Bitmap.createBitmap(width < 1 ? 1 : width, height < 1 ? 1 : height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.translate(-bounds.left, -bounds.top);
                drawInstrument(canvas, false);
                InstrumentType type = instrument;
                // Markers are baked into the snapshot, while the banner is left to onDraw at fixed
                // scale.
                if ((type == InstrumentType.INCH_128 || type == InstrumentType.INCH_001) && showReadout()) {
                    drawReadout(this, canvas, 4);
                }
                cachedBounds.set(bounds);
                cachedBitmap = bitmap;
            } catch (OutOfMemoryError | RuntimeException e) {
                recycleCache();
            }
        }
    }

    /**
     * Safe to call repeatedly; it also empties cachedBounds so stale bounds are never paired with
     * a new bitmap.
     */
    public final void recycleCache() {
        Bitmap bitmap = cachedBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        cachedBitmap = null;
        cachedBounds.setEmpty();
    }

    public final void fitToView() {
        if (getWidth() <= 0 || getHeight() <= 0) return;
        if (viewportAnimator != null) viewportAnimator.cancel();
        float cw = cacheWidth(), ch = cacheHeight();
        // Picks the larger scale at which the whole scene fits; a 1080 × 600 view with the 1046 ×
        // 412 inch scene gives min(1.0325, 1.456) = 1.0325.
        sceneScaleBase = Math.min(getWidth() / cw, getHeight() / ch);
        sceneZoom = 1f; offsetX = centeredX(sceneScaleBase); offsetY = centeredY(sceneScaleBase); invalidate();
    }

    /**
     * Takes a new run id, blocks touch, closes the magnifier and fits the view. The passameter
     * runs its whole demo in one animator here; the others set the start value and post
     * DemoStartTask after 450 ms, or at once with animations disabled.
     */
    public final void startDemo(DemoStepCallback stepCallback, DemoFinishCallback finishCallback) {
        int runId = touchId + 1;
        touchId = runId;
        touchActive = true;
        if (transitionAnimator != null) transitionAnimator.cancel();
        if (driveAnimator != null) driveAnimator.cancel();
        setMagnifierEnabled(false);
        fitToView();
        setHintsEnabled(true);
        hintDisplayed = false;
        float startValue = 0f;
        if (instrument == InstrumentType.PASSAMETER) {
            PassameterDemoDone done = new PassameterDemoDone(this, runId, finishCallback, 0);
            if (instrument != InstrumentType.PASSAMETER) return;
            if (pieceAnimator != null) pieceAnimator.cancel();
            setValueBitmapAnimationActive(false);
            pieceAnimator = null; thimbleOverride = null; needleOverride = null; lockOverride = null;
            if (transitionAnimator != null) transitionAnimator.cancel();
            final float startX = pieceX;
            final float startY = pieceY;
            PassameterState state = passameterState;
            final float nominal = state.nominal;
            // Same seat formula as the passameter snap in onTouchEvent, with 6.72 × nominal
            // standing in for drive(), so the piece lands against the rod at nominal size.
            final float targetX = 6.72f * nominal + 579f - pieceWidth;
            final float targetY = 118f - pieceHeight / 4f;
            final float outerStart = toleranceAngleCurrent;
            final float innerStart = toleranceAngleOuter;
            state.setSpindle(0f);
            state.locked = false;
            state.retracted = false;
            pieceSelected = false;
            setContact(false);
            hintDisplayed = false;
            // Overrides start at rest so the first demo frame does not jump from the derived
            // positions.
            thimbleOverride = 0f;
            needleOverride = 0f;
            lockOverride = 0f;
            Token token = new Token(0);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(8000L);
            animator.setInterpolator(new DecelerateInterpolator());
            // The 8000 ms duration is used even when animations are disabled.
            animator.addUpdateListener(animation -> onPassameterDemoUpdate(this, nominal, outerStart, innerStart, startX, targetX, startY, targetY, animation));
            animator.addListener(new ControlEndListener(token, this, nominal, targetX, targetY, done));
            animator.start();
            pieceAnimator = animator;
            return;
        }
        pieceSelected = false;
        setContact(false);
        int ordinal = instrument.ordinal();
        if (ordinal != 0 && ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal != 3 && ordinal != 4) {
                    Assertions.unreachable();
                    return;
                }
            } else {
                // The dial starts at 41, its closed zero; the other types start at 0.
                startValue = 41f;
            }
        }
        setDemoControl(startValue);
        if (onReadingChanged != null) onReadingChanged.invoke();
        invalidate();
        postDelayed(new DemoStartTask(this, runId, stepCallback, finishCallback, 0), ValueAnimator.areAnimatorsEnabled() ? 450L : 0L);
    }

    /**
     * Zooms by factor f around screen point (cx, cy) so the scene point under it stays put. Base
     * 1, zoom 1 → 2, offsetX 0 and cx 100: the scene point is 100, and the new offset 100 − 200 =
     * −100 maps it back to 100.
     */
    public final void zoomAt(float f, float cx, float cy) {
        if (!isInteractive()) return;
        float mx = instrument == InstrumentType.PASSAMETER ? 3f : 6f;
        float oldZoom = sceneZoom;
        float nz = MathClamp.clamp(f * oldZoom, 1f, mx);
        // Changes below 0.0001 are ignored, which also stops repeated pinches at a zoom limit from
        // redrawing.
        if (Math.abs(nz - oldZoom) < 1e-4f) return;
        float val = oldZoom * sceneScaleBase;
        float ox = (cx - offsetX) / val, oy = (cy - offsetY) / val;
        sceneZoom = nz; float val2 = sceneScaleBase * nz;
        offsetX = cx - ox * val2; offsetY = cy - oy * val2;
        clampOffset(); postInvalidateOnAnimation();
    }

    /**
     * Scene height and width per instrument in scene units, used for fitting, centring, clamping
     * and the snapshot size.
     */
    public final float cacheHeight() {
        switch (instrument.ordinal()) {
            case 0: case 1: return 412f;
            case 2: return 300f;
            case 3: return 340f;
            case 4: return 520f;
            default: Assertions.unreachable(); return 0f;
        }
    }

    public final float cacheWidth() {
        switch (instrument.ordinal()) {
            case 0: case 1: return 1046f;
            case 2: case 3: return 720f;
            case 4: return 1300f;
            default: Assertions.unreachable(); return 0f;
        }
    }

    /** 锁紧时解锁；未锁紧时把测杆推到名义尺寸。 */
    public final void togglePassameterLock() {
        // Unlocking happens immediately and clears contact; locking eases the spindle from its
        // current value to nominal over 900 ms, with vector layers switched to bitmaps when it
        // actually has to move.
        if (instrument != InstrumentType.PASSAMETER) {
            return;
        }
        PassameterState state = passameterState;
        boolean locked = state.locked;
        ValueAnimator animator = transitionAnimator;
        if (locked) {
            if (animator != null) {
                animator.cancel();
            }
            setValueBitmapAnimationActive(false);
            setContact(false);
            state.locked = false;
            Callback callback = onReadingChanged;
            if (callback != null) callback.invoke();
            PieceStateCallback pieceCallback = onPieceStateChanged;
            if (pieceCallback != null) pieceCallback.invoke(pieceSelected, contact);
            invalidate();
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        setValueBitmapAnimationActive(useVectorInchGraphics && Math.abs(state.nominal - state.spindle) > 0.0001f);
        Token token = new Token(0);
        ValueAnimator spindleAnimator = ValueAnimator.ofFloat(state.spindle, state.nominal);
        spindleAnimator.setDuration(900L);
        spindleAnimator.setInterpolator(new DecelerateInterpolator());
        spindleAnimator.addUpdateListener(new ValueUpdateListener(0, this));
        spindleAnimator.addListener(new SpindleEndListener(0, token, this));
        spindleAnimator.start();
        transitionAnimator = spindleAnimator;
    }

    /**
     * Inverse of the onDraw transform: subtract the offset, divide by the combined scale.
     */
    public final PointPair screenToScene(float screenX, float screenY) {
        Float x = (screenX - offsetX) / getSceneScale();
        Float y = (screenY - offsetY) / getSceneScale();
        return new PointPair(x, y);
    }

    public final boolean isInteractive() {
        return instrument == InstrumentType.INCH_128 || instrument == InstrumentType.INCH_001 || instrument == InstrumentType.DIAL_CALIPER || instrument == InstrumentType.IMPERIAL_MICROMETER || instrument == InstrumentType.PASSAMETER;
    }

    public final DialState getDial() { return dialState; }

    public final boolean getHintsEnabled() { return hintsEnabled; }

    public final ImperialState getImperial() { return imperialState; }

    public final InchScale getInch001() { return inch001Scale; }

    public final InchScale getInch128() { return inch128Scale; }

    public final boolean getMagnifierEnabled() { return magnifierEnabled; }

    public final PieceStateCallback getOnPieceStateChanged() { return onPieceStateChanged; }

    public final Callback getOnReadingChanged() { return onReadingChanged; }

    public final PassameterState getPassameter() { return passameterState; }

    public final InstrumentType getType() { return instrument; }

    public final boolean getUseVectorInchGraphics() { return useVectorInchGraphics; }

    /**
     * Eases a control from one value to another over 450 ms through the given setter, cancelling
     * the previous transition; used to open the jaws when the piece is picked up.
     */
    public final void animateControl(float from, float to, FloatCallback setter) {
        ValueAnimator previous = transitionAnimator;
        if (previous != null) {
            previous.cancel();
        }
        boolean moving = ValueAnimator.areAnimatorsEnabled() && Math.abs(to - from) > 0.0001f;
        setValueBitmapAnimationActive(useVectorInchGraphics && usesVectorLayers() && moving);
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(450L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ControlUpdateListener(setter, this));
        animator.addListener(new ValueAnimationEndListener(1, this));
        animator.start();
        transitionAnimator = animator;
    }

    /**
     * Demo step s moves the control to one of four fixed targets per instrument, then runs cb when
     * s is past the last target. The passameter has none, so it calls cb at once.
     */
    public final void driveToStep(int id, int s, DemoStepContinuation cb) {
        if (!isStepActive(id)) return;
        float speed = 0.75f;
        float[] steps;
        switch (instrument.ordinal()) {
            case 0: steps = new float[]{0.375f * inch128Scale.inchLength, 0.75f * inch128Scale.inchLength, 1.125f * inch128Scale.inchLength, 1.625f * inch128Scale.inchLength}; break;
            case 1: steps = new float[]{0.325f * inch001Scale.inchLength, 0.625f * inch001Scale.inchLength, 0.925f * inch001Scale.inchLength, 1.175f * inch001Scale.inchLength}; break;
            case 2: {
                float[] millimetres = {8f, 16f, 24f, 32f};
                ArrayList list = new ArrayList<>(4);
                for (int i = 0; i < 4; i++) {
                    // Millimetre targets 8, 16, 24 and 32 are converted to dial positions with the
                    // same 3.7661724 factor and zero offset of 41.
                    list.add(Float.valueOf(millimetres[i] * 3.7661724f + 41f));
                }
                steps = new float[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    steps[i] = ((Number) list.get(i)).floatValue();
                }
                break;
            }
            case 3: steps = new float[]{0.125f, 0.275f, 0.425f, 0.625f}; break;
            case 4: steps = new float[0]; break;
            default: Assertions.unreachable(); return;
        }
        if (s >= steps.length) { cb.invoke(); return; }
        float start = currentValue(), end = steps[s];
        switch (instrument.ordinal()) {
            case 0: speed = inch128Scale.inchLength * 2f; break;
            case 1: speed = inch001Scale.inchLength * 1.25f; break;
            case 2: speed = 150.6469f; break;
            case 3: break;
            case 4: speed = 1f; break;
            default: Assertions.unreachable(); return;
        }
        // Duration grows with distance: 900 ms plus up to 1100 ms at one speed unit or more. On
        // INCH_128 speed is two inches, so a 0.375-inch move takes 0.1875 × 1100 + 900 ≈ 1106 ms.
        float delta = end - start; long dur = (long) (MathClamp.clamp(Math.abs(delta) / speed, 0f, 1f) * 1100f + 900f);
        DriveEndListener done = new DriveEndListener(this, id, s, cb, 0);
        if (driveAnimator != null) driveAnimator.cancel();
        boolean moving = ValueAnimator.areAnimatorsEnabled() && dur > 0L && Math.abs(delta) > 0.0001f;
        setValueBitmapAnimationActive(useVectorInchGraphics && usesVectorLayers() && moving);
        Token token = new Token(0);
        ValueAnimator anim = ValueAnimator.ofFloat(start, end);
        anim.setDuration(!ValueAnimator.areAnimatorsEnabled() ? 1L : dur);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueUpdateListener(1, this));
        anim.addListener(new ViewportEndListener(token, this, done));
        anim.start(); driveAnimator = anim;
    }

    /**
     * Returns to zoom 1 and the centred offsets at the current base scale, only once the view has
     * a size.
     */
    public final void centerView(long duration) {
        if (getWidth() > 0 && getHeight() > 0) {
            animateViewport(1f, centeredX(sceneScaleBase), centeredY(sceneScaleBase), duration);
        }
    }

    /**
     * Animates zoom and offset from the current values. When it really moves, the snapshot is made
     * first so frames draw the cached bitmap instead of the full scene; a zero or negative
     * duration becomes 1 ms.
     */
    public final void animateViewport(float zoom, float targetX, float targetY, long duration) {
        ValueAnimator previous = viewportAnimator;
        if (previous != null) {
            previous.cancel();
        }
        float startZoom = sceneZoom;
        float startX = offsetX;
        float startY = offsetY;
        boolean moving = ValueAnimator.areAnimatorsEnabled() && duration > 0L
                && (Math.abs(zoom - startZoom) > 0.0001f || Math.abs(targetX - startX) > 0.01f || Math.abs(targetY - startY) > 0.01f);
        if (useVectorInchGraphics && usesVectorLayers() && moving) {
            renderCache();
        }
        setViewportBitmapAnimationActive(useVectorInchGraphics && usesVectorLayers() && moving);
        Token token = new Token(0);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration >= 1L ? duration : 1L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ViewportUpdateListener(this, startZoom, zoom, startX, targetX, startY, targetY, 0));
        animator.addListener(new ZoomEndListener(token, this, zoom, targetX, targetY, 0));
        viewportAnimator = animator;
        animator.start();
    }

    /**
     * Baseline for onViewportMoved and the starting point of pinch gestures.
     */
    public final void saveViewport() {
        savedZoom = sceneZoom;
        savedOffsetX = offsetX;
        savedOffsetY = offsetY;
    }

    public final Bitmap loadBitmap(int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at density-neutral size keeps each bitmap's pixels aligned with the scene-unit
        // rectangles it is drawn into.
        options.inScaled = false; // 保持 1px=1px，不按屏幕密度缩放
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId, options);
        if (bitmap != null) {
            return bitmap;
        }
        Failures.illegalState("Required value was null.");
        return null;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Frees the snapshot bitmap when the view leaves the window.
        recycleCache();
        setViewportBitmapAnimationActive(false);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int background = this.backgroundColor;
        // The background is painted in screen space before the scene transform.
        canvas.drawColor(background);
        int save = canvas.save();
        canvas.translate(offsetX, offsetY);
        try {
            canvas.scale(getSceneScale(), getSceneScale());
            Bitmap bitmap = cachedBitmap;
            // Whenever a live snapshot exists it replaces the whole scene, markers included, since
            // renderCache baked them in.
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, cachedBounds, bitmapPaint);
            } else {
                drawInstrument(canvas, false);
                boolean isInch128Or001 = (instrument == InstrumentType.INCH_128 || instrument == InstrumentType.INCH_001);
                if (isInch128Or001 && showReadout()) drawReadout(this, canvas, 4);
            }
        } finally {
            canvas.restoreToCount(save);
        }

        // The banner is drawn at base scale from the centred origin, so panning and zooming do not
        // move it; onTouchEvent tests the same geometry.
        boolean isInch128Or001 = (instrument == InstrumentType.INCH_128 || instrument == InstrumentType.INCH_001);
        if (isInch128Or001 && showReadout()) {
            float originX = centeredX(sceneScaleBase);
            float originY = centeredY(sceneScaleBase);
            int layer = canvas.save();
            canvas.translate(originX, originY);
            try {
                canvas.scale(sceneScaleBase, sceneScaleBase);
                drawReadout(this, canvas, 2);
            } finally { canvas.restoreToCount(layer); }
        }

        // The lens clips to a circle, clears it, and redraws the scene at 2.5 × the base scale
        // with the scene point under the lens centre mapped to the centre, using the detail
        // bitmaps.
        if (magnifierEnabled) {
            int magnifierLayer = canvas.save();
            try {
                Path clip = new Path();
                clip.addCircle(lensX, lensY, getLensRadius(), Path.Direction.CW);
                canvas.clipPath(clip);
                canvas.drawColor(background);
                PointPair position = screenToScene(lensX, lensY);
                canvas.translate(lensX, lensY);
                float magnifierScale = sceneScaleBase * 2.5f;
                canvas.scale(magnifierScale, magnifierScale);
                canvas.translate(-((Number) position.first).floatValue(), -((Number) position.second).floatValue());
                drawInstrument(canvas, true);
            } finally {
                canvas.restoreToCount(magnifierLayer);
            }

            // A thick black rim and faint white crosshairs spanning 80% of the radius each way
            // mark the lens.
            Paint lens = this.fillPaint;
            lens.setStyle(Paint.Style.STROKE);
            lens.setStrokeWidth(10f);
            lens.setColor(Color.BLACK);
            canvas.drawCircle(lensX, lensY, getLensRadius(), lens);
            lens.setStrokeWidth(2f);
            lens.setColor(Color.argb(110, 255, 255, 255));
            canvas.drawLine(lensX - getLensRadius() * 0.8f, lensY, getLensRadius() * 0.8f + lensX, lensY, lens);
            canvas.drawLine(lensX, lensY - getLensRadius() * 0.8f, lensX, getLensRadius() * 0.8f + lensY, lens);
            lens.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    public final boolean onGenericMotionEvent(android.view.MotionEvent event) {
        // A mouse wheel zooms around the pointer by 1.14 up or 1/1.14 = 0.877193 down, except
        // while the magnifier is open.
        if (isInteractive() && !magnifierEnabled && event.getAction() == android.view.MotionEvent.ACTION_SCROLL && event.isFromSource(android.view.InputDevice.SOURCE_CLASS_POINTER)) {
            zoomAt(event.getAxisValue(android.view.MotionEvent.AXIS_VSCROLL) > 0f ? 1.14f : 0.877193f, event.getX(), event.getY());
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public final void onSizeChanged(int w, int h, int ow, int oh) {
        // A new size makes the snapshot and fitted scale invalid, so both are rebuilt.
        recycleCache();
        setViewportBitmapAnimationActive(false);
        fitToView();
        // The lens is placed at 77% / 34% of the view only the first time, while lensX is still 0.
        if (lensX == 0f) {
            lensX = w * 0.77f;
            lensY = h * 0.34f;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A running demo or passameter demo owns the view, so touches are consumed without effect.
        if (touchActive) {
            return true;
        }
        ValueAnimator passameterDemo = pieceAnimator;
        if (passameterDemo != null && passameterDemo.isRunning()) {
            return true;
        }
        InstrumentType type = instrument;
        // Presses on the visible banner are swallowed for the whole gesture and never reach the
        // instrument beneath.
        boolean bannerVisible = (type == InstrumentType.INCH_128 || type == InstrumentType.INCH_001) && showReadout();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && bannerVisible) {
            float originX = centeredX(sceneScaleBase);
            float originY = centeredY(sceneScaleBase);
            float scale = sceneScaleBase;
            float right = scale * 715f + originX;
            float x = event.getX();
            boolean hit;
            if (10f * scale + originX <= x && x <= right) {
                float bottom = sceneScaleBase * 50f + originY;
                float y = event.getY();
                hit = originY <= y && y <= bottom;
            } else {
                hit = false;
            }
            bannerPressed = hit;
        }
        if (bannerPressed) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                bannerPressed = false;
            }
            return true;
        }
        // Any new touch stops a running viewport animation, leaving the viewport where the
        // animation had got to.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ValueAnimator viewport = viewportAnimator;
            if (viewport != null) {
                viewport.cancel();
            }
        }
        // A second finger, or a first touch farther out than √1.4 ≈ 1.18 lens radii, closes the
        // magnifier; touches inside it go on to move the lens.
        if (magnifierEnabled) {
            if (event.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    float dx = event.getX() - lensX;
                    float dy = event.getY() - lensY;
                    if (dy * dy + dx * dx >= getLensRadius() * getLensRadius() * 1.4f) {
                        setMagnifierEnabled(false);
                    }
                }
            } else {
                setMagnifierEnabled(false);
            }
        }
        DragTarget target = DragTarget.NONE;
        // Both detectors see every event; multi-finger panning is handled here by following the
        // pointer centroid.
        if (isInteractive() && !magnifierEnabled) {
            ScaleGestureDetector detector = scaleDetector;
            detector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // A new finger records the centroid and baseline and drops any single-finger drag, so
            // the gesture starts cleanly.
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                PointPair center = pointerCentroid(event);
                pinchX = ((Number) center.first).floatValue();
                pinchY = ((Number) center.second).floatValue();
                saveViewport();
                dragTarget = target;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
            if (event.getPointerCount() > 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                PointPair center = pointerCentroid(event);
                Number centerX = (Number) center.first;
                Number centerY = (Number) center.second;
                // The viewport moves by the centroid's change since the last event, then is
                // clamped and may switch to the snapshot.
                offsetX = centerX.floatValue() - pinchX + offsetX;
                offsetY = centerY.floatValue() - pinchY + offsetY;
                pinchX = centerX.floatValue();
                pinchY = centerY.floatValue();
                clampOffset();
                onViewportMoved();
                dragTarget = target;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                postInvalidateOnAnimation();
                return true;
            }
            // When fewer than two fingers remain and no viewport animation runs, the gesture is
            // settled at once.
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() - 1 < 2 && viewportAnimator == null) {
                finishViewportGesture();
            }
            // While more than one finger is down or a scale gesture runs, no single-finger
            // handling happens.
            if (event.getPointerCount() > 1 || detector.isInProgress()) {
                return true;
            }
        }
        // Single-finger handling works in scene units from here on.
        PointPair scene = screenToScene(event.getX(), event.getY());
        Object sceneX = scene.first;
        Object sceneY = scene.second;
        int actionMasked = event.getActionMasked();
        DragTarget pieceTarget = DragTarget.PIECE;
        ImperialState imperial = imperialState;
        float padY = 0f;
        InchScale inch128 = inch128Scale;
        InchScale inch001 = inch001Scale;
        DialState dial = dialState;
        PassameterState passameter = passameterState;
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            GestureSnapHelper snap = gestureSnap;
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    // Deltas are in screen pixels and divided by the scene scale to become scene
                    // units.
                    float dx = event.getX() - lastTouchX;
                    float dy = event.getY() - lastTouchY;
                    float sceneDx = dx / getSceneScale();
                    float sceneDy = dy / getSceneScale();
                    float dialSnapX = 41f;
                    // The branches do, in order of the ordinal cases: nothing, move the piece,
                    // move the control, pan, move the lens, turn the first reference needle, turn
                    // the second.
                    switch (dragTarget.ordinal()) {
                        case 0:
                            break;
                        case 1: {
                            float newX = ((Number) sceneX).floatValue() - dragOffsetX;
                            float newY = ((Number) sceneY).floatValue() - dragOffsetY;
                            boolean wasSelected = pieceSelected;
                            int kind = instrument.ordinal();
                            if (kind != 0 && kind != 1) {
                                if (kind != 2) {
                                    if (kind != 3) {
                                        if (kind != 4) {
                                            Assertions.unreachable();
                                            return false;
                                        }
                                        // The passameter piece seats only while the instrument is
                                        // locked and retracted and the piece is within 55
                                        // horizontally and 65 vertically of the rod face; it then
                                        // snaps to it.
                                        float snapX = passameter.drive() + 579f - pieceWidth;
                                        float snapY = 118f - pieceHeight / 4f;
                                        boolean seated = passameter.locked && passameter.retracted && Math.abs(newX - snapX) <= 55f
                                                && Math.abs(newY - snapY) <= 65f;
                                        pieceSelected = seated;
                                        pieceX = seated ? snapX : newX;
                                        pieceY = seated ? snapY : newY;
                                    } else {
                                        // Micrometer seat window x 25..130, y 20..150; a piece
                                        // dropped there snaps to x 70, vertically centred on 86.
                                        boolean seated = 25f <= newX && newX <= 130f && 20f <= newY && newY <= 150f;
                                        pieceSelected = seated;
                                        pieceX = seated ? 70f : newX;
                                        pieceY = seated ? 86f - pieceHeight / 2f : newY;
                                    }
                                } else {
                                    // Dial seat window x 0..100, y 145..260; a piece there snaps
                                    // to (41, 200).
                                    boolean seated = 0f <= newX && newX <= 100f && 145f <= newY && newY <= 260f;
                                    pieceSelected = seated;
                                    pieceX = !seated ? newX : dialSnapX;
                                    pieceY = seated ? 200f : newY;
                                }
                            } else {
                                // Inch seat window x 35..135, y 245..390; a piece there snaps to x
                                // 86, centred on y 330.
                                boolean seated = 35f <= newX && newX <= 135f && 245f <= newY && newY <= 390f;
                                pieceSelected = seated;
                                pieceX = seated ? 86f : newX;
                                pieceY = seated ? 330f - pieceHeight / 2f : newY;
                            }
                            // gestureSnap is notified only on the move where the piece first
                            // becomes seated.
                            if (!wasSelected && pieceSelected) {
                                snap.onSnap();
                            }
                            PieceStateCallback pieceCallback = onPieceStateChanged;
                            if (pieceCallback != null) {
                                pieceCallback.invoke(pieceSelected, contact);
                            }
                            break;
                        }
                        case 2: {
                            int kind = instrument.ordinal();
                            if (kind == 0) {
                                // With the piece seated the jaw cannot close past its width;
                                // pieceWidth 200 at position 210 with dx −20 gives moved 190, set
                                // to 200, and contact becomes true.
                                float moved = inch128.position + sceneDx;
                                float next;
                                if (pieceSelected) {
                                    next = pieceWidth;
                                    if (!(moved < next)) {
                                        next = moved;
                                    }
                                } else {
                                    next = moved;
                                }
                                inch128.setPosition(next);
                                setContact(pieceSelected && moved <= pieceWidth);
                            } else if (kind == 1) {
                                float moved = inch001.position + sceneDx;
                                float next;
                                if (pieceSelected) {
                                    next = pieceWidth;
                                    if (!(moved < next)) {
                                        next = moved;
                                    }
                                } else {
                                    next = moved;
                                }
                                inch001.setPosition(next);
                                setContact(pieceSelected && moved <= pieceWidth);
                            } else if (kind == 2) {
                                // The dial stop is the piece width past the zero position 41.
                                float stop = pieceWidth + 41f;
                                float moved = dial.position + sceneDx;
                                dial.position = MathClamp.clamp(pieceSelected && moved < stop ? stop : moved, 41f, 500f);
                                setContact(pieceSelected && moved <= stop);
                            } else if (kind == 3) {
                                float before = imperial.getValue();
                                // The micrometer follows vertical drags at 0.0005 per scene unit,
                                // so 100 units down add 0.05.
                                float moved = sceneDy * 0.0005f + imperial.getValue();
                                boolean hadContact = contact;
                                float next;
                                if (pieceSelected) {
                                    next = limitValue;
                                    if (!(moved < next)) {
                                        next = moved;
                                    }
                                } else {
                                    next = moved;
                                }
                                imperial.setValue(next);
                                setContact(pieceSelected && moved <= limitValue);
                                // Closing fully to 0 without a piece notifies gestureSnap's
                                // contact; pressing further against a piece already touched
                                // notifies its press.
                                if (!pieceSelected && before > 0f && imperial.getValue() == 0f) {
                                    snap.onContact();
                                }
                                if (hadContact && pieceSelected && moved <= limitValue) {
                                    snap.onPress();
                                }
                            } else if (kind == 4) {
                                // The passameter spindle moves at 0.005 per scene unit only while
                                // unlocked, and a seated piece follows the rod face.
                                if (!passameter.locked) {
                                    passameter.setSpindle(sceneDy * 0.005f + passameter.spindle);
                                    if (pieceSelected) {
                                        pieceX = passameter.drive() + 579f - pieceWidth;
                                    }
                                }
                            } else {
                                Assertions.unreachable();
                                return false;
                            }
                            Callback callback = onReadingChanged;
                            if (callback != null) {
                                callback.invoke();
                            }
                            break;
                        }
                        case 3:
                            // Panning uses the raw screen delta, not scene units.
                            offsetX += dx;
                            offsetY += dy;
                            clampOffset();
                            onViewportMoved();
                            break;
                        case 4:
                            // The lens follows the finger but stays at least one radius inside the
                            // view.
                            lensX = MathClamp.clamp(event.getX(), getLensRadius(), getWidth() - getLensRadius());
                            lensY = MathClamp.clamp(event.getY(), getLensRadius(), getHeight() - getLensRadius());
                            break;
                        case 5:
                            // Angle from straight up about (408, 341), clockwise positive to match
                            // canvas.rotate: a touch directly right of the pivot gives
                            // atan2(positive, 0) = 90°.
                            toleranceAngleCurrent = (float) Math.toDegrees(Math.atan2(((Number) sceneX).floatValue() - 408f,
                                    341f - ((Number) sceneY).floatValue()));
                            break;
                        case 6:
                            toleranceAngleOuter = (float) Math.toDegrees(Math.atan2(((Number) sceneX).floatValue() - 408f,
                                    341f - ((Number) sceneY).floatValue()));
                            break;
                        default:
                            Assertions.unreachable();
                            return false;
                    }
                    // The stored position is updated after every move so the next delta is
                    // relative.
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    postInvalidateOnAnimation();
                    return true;
                }
                if (actionMasked != MotionEvent.ACTION_CANCEL) {
                    // Other actions only matter as a POINTER_UP that leaves fewer than two fingers
                    // without a viewport animation, which settles the viewport.
                    if (actionMasked != MotionEvent.ACTION_POINTER_UP || event.getPointerCount() - 1 >= 2 || viewportAnimator != null) {
                        return true;
                    }
                    finishViewportGesture();
                    return true;
                }
            }
            // UP and CANCEL reach here: the drag ends, the snap helper's timing is reset, a
            // finished piece drag reports its state, and the viewport settles unless an animation
            // is running.
            boolean wasPiece = dragTarget == pieceTarget;
            dragTarget = target;
            snap.lastEventTime = 0L;
            if (wasPiece) {
                PieceStateCallback pieceCallback = onPieceStateChanged;
                if (pieceCallback != null) {
                    pieceCallback.invoke(pieceSelected, contact);
                }
            }
            if (viewportAnimator == null) {
                finishViewportGesture();
            }
            Callback callback = onReadingChanged;
            if (callback != null) {
                callback.invoke();
            }
            // Reports the click through View.performClick so accessibility services see the tap.
            super.performClick();
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
            return true;
        }

        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        DragTarget viewportTarget = DragTarget.VIEWPORT;
        DragTarget controlTarget = DragTarget.CONTROL;
        // ACTION_DOWN resolves one target in priority order: lens, passameter rotors, retract
        // button, lock knob, workpiece (with padding), control areas, and finally the viewport
        // when no opaque instrument pixel is hit; a hit on the instrument body leaves the target
        // NONE.
        resolve:
        {
            if (magnifierEnabled) {
                float dx = event.getX() - lensX;
                float dy = event.getY() - lensY;
                if (dy * dy + dx * dx < getLensRadius() * getLensRadius() * 1.4f) {
                    target = DragTarget.LENS;
                    break resolve;
                }
            }
            InstrumentType passameterType = InstrumentType.PASSAMETER;
            // The inner hit box equals the inner rotor bitmap; the outer one is the outer rotor
            // bitmap widened by 8 on each side.
            if (instrument == passameterType && new RectF(373f, 310f, 440f, 377f)
                    .contains(((Number) sceneX).floatValue(), ((Number) sceneY).floatValue())) {
                target = DragTarget.TOLERANCE_INNER;
            } else if (instrument == passameterType && new RectF(330f, 267f, 484f, 421f)
                    .contains(((Number) sceneX).floatValue(), ((Number) sceneY).floatValue())) {
                target = DragTarget.TOLERANCE_OUTER;
            } else if (instrument == passameterType && new RectF(115f, 205f, 235f, 300f)
                    .contains(((Number) sceneX).floatValue(), ((Number) sceneY).floatValue())) {
                // 退回按钮
                if (instrument == passameterType) {
                    // Tapping the button toggles retraction; releasing it onto a seated piece
                    // while locked makes contact and hides the hint.
                    boolean wasRetracted = passameter.retracted;
                    passameter.retracted = !wasRetracted;
                    boolean touching = passameter.locked && pieceSelected && wasRetracted;
                    if (touching) {
                        hintDisplayed = false;
                    }
                    setContact(touching);
                    Callback callback = onReadingChanged;
                    if (callback != null) {
                        callback.invoke();
                    }
                    PieceStateCallback pieceCallback = onPieceStateChanged;
                    if (pieceCallback != null) {
                        pieceCallback.invoke(pieceSelected, contact);
                    }
                    invalidate();
                }
            } else if (instrument == passameterType && new RectF(835f, 75f, 920f, 215f)
                    .contains(((Number) sceneX).floatValue(), ((Number) sceneY).floatValue())) {
                // 锁紧钮
                if (instrument == passameterType) {
                    // Tapping the knob toggles the lock; unlocking always drops contact.
                    boolean wasLocked = passameter.locked;
                    passameter.locked = !wasLocked;
                    if (wasLocked) {
                        setContact(false);
                    }
                    Callback callback = onReadingChanged;
                    if (callback != null) {
                        callback.invoke();
                    }
                    PieceStateCallback pieceCallback = onPieceStateChanged;
                    if (pieceCallback != null) {
                        pieceCallback.invoke(pieceSelected, contact);
                    }
                    invalidate();
                }
            } else {
                // Small pieces get a hit area at least 48 units (52 on the micrometer) in each
                // direction; a 36-wide piece gets 8 units of padding on each side.
                float minSize = instrument == InstrumentType.IMPERIAL_MICROMETER ? 52f : 48f;
                float padX = (minSize - pieceWidth) / 2f;
                if (padX < 0f) {
                    padX = 0f;
                }
                float rawPadY = (minSize - pieceHeight) / 2f;
                if (!(rawPadY < 0f)) {
                    padY = rawPadY;
                }
                RectF hitRect = new RectF(pieceX - padX, pieceY - padY, pieceX + pieceWidth + padX, pieceY + pieceHeight + padY);
                Number numberX = (Number) sceneX;
                Number numberY = (Number) sceneY;
                if (!hitRect.contains(numberX.floatValue(), numberY.floatValue())) {
                    float x = numberX.floatValue();
                    float y = numberY.floatValue();
                    switch (instrument.ordinal()) {
                        case 0: {
                            float position = inch128.position;
                            // The inch control area is fixed relative to the slider position,
                            // 120..390 units to its right and y 90..270.
                            if (x <= position + 390f && position + 120f <= x && 90f <= y && y <= 270f) {
                                target = controlTarget;
                                break resolve;
                            }
                            break;
                        }
                        case 1: {
                            float position = inch001.position;
                            if (x <= position + 390f && position + 120f <= x && 90f <= y && y <= 270f) {
                                target = controlTarget;
                                break resolve;
                            }
                            break;
                        }
                        case 2: {
                            float position = dial.position;
                            if (x <= position + 260f && position <= x && 30f <= y && y <= 280f) {
                                target = controlTarget;
                                break resolve;
                            }
                            break;
                        }
                        case 3:
                            // The micrometer control has two areas: the thimble band and the
                            // magnified reading window below.
                            if (280f <= x && x <= 720f && 20f <= y && y <= 150f || 586f <= x && x <= 706f && 207f <= y && y <= 338f) {
                                target = controlTarget;
                                break resolve;
                            }
                            break;
                        case 4: {
                            float thimbleX = passameter.drive() + 974f;
                            float scale = passameterScale;
                            float originX = passameterOriginX;
                            float originY = passameterOriginY;
                            // The passameter control is the thimble band or the magnified stage.
                            if (thimbleX <= x && x <= thimbleX + 360f && 74f <= y && y <= 224f
                                    || originX <= x && x <= 194f * scale + originX && originY <= y && y <= scale * 112f + originY) {
                                target = controlTarget;
                                break resolve;
                            }
                            break;
                        }
                        default:
                            Assertions.unreachable();
                            return false;
                    }
                    // Outside the piece and controls, a touch pans the viewport only if no opaque
                    // pixel of a visible layer lies under it, so touches on the instrument body do
                    // not pan.
                    if (isInteractive()) {
                        float px = numberX.floatValue();
                        float py = numberY.floatValue();
                        switch (instrument.ordinal()) {
                            case 0: {
                                float position = inch128.position;
                                if (!hitsOpaquePixel(inch128RulerBitmap, px, py, 0f, 0f, 1046f, 412f)
                                        && (!hitsOpaquePixel(inch128RearBitmap, px, py, position, 0f, 1046f, 412f)
                                        && !hitsOpaquePixel(inch128CursorBitmap, px, py, position, 0f, 1046f, 412f))) {
                                    target = viewportTarget;
                                }
                                break;
                            }
                            case 1: {
                                float position = inch001.position;
                                if (!hitsOpaquePixel(inch001RulerBitmap, px, py, 0f, 0f, 1046f, 412f)
                                        && (!hitsOpaquePixel(inch001RearBitmap, px, py, position, 0f, 1046f, 412f)
                                        && !hitsOpaquePixel(inch001CursorBitmap, px, py, position, 0f, 1046f, 412f))) {
                                    target = viewportTarget;
                                }
                                break;
                            }
                            case 2: {
                                float position = dial.position;
                                if (!hitsOpaquePixel(dialRulerBitmap, px, py, 0f, 20f, 720f, 300f)
                                        && !hitsOpaquePixel(dialRearBitmap, px, py, position - 27f, 20f, 746f, 120f)
                                        && !hitsOpaquePixel(dialCursorBitmap, px, py, position, 37f, 252f, 241f)) {
                                    target = viewportTarget;
                                }
                                break;
                            }
                            case 3: {
                                float travel = (imperial.getValue() + 0.0062f) * 181f;
                                if (!hitsOpaquePixel(imperialBodyBitmap, px, py, 0f, 38f, 600f, 257f)
                                        && !hitsOpaquePixel(imperialRodBitmap, px, py, travel + 69f, 67f, 337f, 30f)
                                        && !hitsOpaquePixel(imperialBratelixMainBitmap, px, py, 300f, 1f, 247f, 102f)
                                        && !hitsOpaquePixel(imperialThimbleBitmap, px, py, travel + 299f, 38f, 360f, 86f)) {
                                    target = viewportTarget;
                                }
                                break;
                            }
                            case 4: {
                                if (!hitsOpaquePixel(passameterBodyBitmap, px, py, 193f, 81f, 1119f, 507f)) {
                                    float rodX = passameter.drive() + 579f;
                                    if (!hitsOpaquePixel(passameterRodBitmap, px, py, rodX, 118f, 282f, 48f)
                                            && !hitsOpaquePixel(passameterSleeveBitmap, px, py, 973f, 115f, 168f, 55f)
                                            && !hitsOpaquePixel(passameterBratelixMainBitmap, px, py, 945f, 47f, 362f, 112f)) {
                                        float thimbleX = passameter.drive() + 974f;
                                        if (!hitsOpaquePixel(passameterThimbleBitmap, px, py, thimbleX, 74f, 360f, 150f)) {
                                            float ddx = px - 408f;
                                            float ddy = py - 339f;
                                            // 9025 is 95², so a touch within 95 units of the
                                            // needle pivot (408, 339) does not pan.
                                            if (!(ddy * ddy + ddx * ddx <= 9025f)) {
                                                target = viewportTarget;
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                                Assertions.unreachable();
                                return false;
                        }
                    }
                } else {
                    // Keeps the grab point, so the piece does not jump to the finger.
                    dragOffsetX = numberX.floatValue() - pieceX;
                    dragOffsetY = numberY.floatValue() - pieceY;
                    pieceSelected = false;
                    setContact(false);
                    // 拿起工件时先把量爪打开
                    switch (instrument.ordinal()) {
                        case 0:
                            animateControl(inch128.position, 600f, new ControlValueSetter(2, this));
                            break;
                        case 1:
                            animateControl(inch001.position, 600f, new ControlValueSetter(3, this));
                            break;
                        case 2:
                            animateControl(dial.position, 350f, new ControlValueSetter(0, this));
                            break;
                        case 3: {
                            float current = imperial.getValue();
                            float open = limitValue + 0.08f;
                            animateControl(current, open > 1f ? 1f : open, new ControlValueSetter(1, this));
                            break;
                        }
                        case 4:
                            passameter.retracted = true;
                            setContact(false);
                            break;
                        default:
                            Assertions.unreachable();
                            return false;
                    }
                    PieceStateCallback pieceCallback = onPieceStateChanged;
                    if (pieceCallback != null) {
                        Boolean none = Boolean.FALSE;
                        pieceCallback.invoke(none, none);
                    }
                    Callback callback = onReadingChanged;
                    if (callback != null) {
                        callback.invoke();
                    }
                    target = pieceTarget;
                }
            }
        }
        // A viewport drag stores its baseline so onViewportMoved measures from here.
        dragTarget = target;
        if (target == viewportTarget) {
            saveViewport();
        }
        if (!persistentHelp) {
            DragTarget current = dragTarget;
            // Grabbing the piece, or the control while the piece is not seated, hides the readout
            // hints unless help is persistent.
            if (current == pieceTarget || current == controlTarget && !pieceSelected) {
                hintDisplayed = true;
                Callback callback = onReadingChanged;
                if (callback != null) {
                    callback.invoke();
                }
            }
        }
        return true;
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Keeps the scene reachable: when it fits on screen the offset may stray from centre by the
     * padding; otherwise it may overhang each edge by up to the padding. Padding is the larger of
     * 72 dp and 42% of the view size, e.g. 420 px on a 1000-px-wide view at density 2.
     */
    public final void clampOffset() {
        if (this.placementCache != null || !isInteractive()) return;
        float cw = cacheWidth() * getSceneScale(), ch = cacheHeight() * getSceneScale();
        float marginPx = getResources().getDisplayMetrics().density * 72f;
        float horizontalPadding = Math.max(marginPx, getWidth() * .42f), verticalPadding = Math.max(marginPx, getHeight() * .42f);
        offsetX = cw <= getWidth() ? MathClamp.clamp(offsetX, (centeredX(getSceneScale()) - horizontalPadding), (centeredX(getSceneScale()) + horizontalPadding)) : MathClamp.clamp(offsetX, (getWidth() - cw - horizontalPadding), horizontalPadding);
        offsetY = ch <= getHeight() ? MathClamp.clamp(offsetY, (centeredY(getSceneScale()) - verticalPadding), (centeredY(getSceneScale()) + verticalPadding)) : MathClamp.clamp(offsetY, (getHeight() - ch - verticalPadding), verticalPadding);
    }

    /**
     * Control value the demo animates from; the passameter has no single control and reports 0.
     */
    public final float currentValue() {
        switch (instrument.ordinal()) {
            case 0: return inch128Scale.position;
            case 1: return inch001Scale.position;
            case 2: return dialState.position;
            case 3: return imperialState.getValue();
            case 4: return 0f;
            default: Assertions.unreachable(); return 0f;
        }
    }

    /**
     * Demo callbacks pass their run id here; a new startDemo makes older ids fail.
     */
    public final boolean isStepActive(int id) { return touchActive && touchId == id; }

    public final void setHintsEnabled(boolean hintsEnabled) { this.hintsEnabled = hintsEnabled; invalidate(); }

    /**
     * The old snapshot is dropped before switching so it is never shown over the new instrument;
     * resetState then builds a fresh workpiece and the view is refitted when it has a size.
     */
    public final void setInstrument(InstrumentType instrument) {
        recycleCache();
        setViewportBitmapAnimationActive(false);
        this.instrument = instrument; this.magnifierEnabled = false;
        if (viewportAnimator != null) { viewportAnimator.cancel(); }
        this.sceneZoom = 1f; resetState();
        if (getWidth() > 0 && getHeight() > 0) { fitToView(); }
        requestLayout(); invalidate();
    }

    /**
     * Opening the magnifier refits the view, then places the lens over an instrument-specific
     * scene point converted to screen pixels and clamped to keep the whole lens visible.
     */
    public final void setMagnifierEnabled(boolean magnifierEnabled) {
        Float defaultY = 170f;
        this.magnifierEnabled = magnifierEnabled;
        if (magnifierEnabled) {
            if (isInteractive()) fitToView();
            PointPair p;
            switch (instrument.ordinal()) {
                case 0: p = new PointPair(inch128Scale.position + 230f, defaultY); break;
                case 1: p = new PointPair(inch001Scale.position + 230f, defaultY); break;
                case 2: {
                    float x = dialState.position + 380f;
                    Float clamped = x > 650f ? 650f : x;
                    p = new PointPair(clamped, 145f);
                    break;
                }
                case 3: p = new PointPair(360f, 78f); break;
                case 4: p = new PointPair(97f * passameterScale + passameterOriginX, passameterScale * 56f + passameterOriginY); break;
                default: Assertions.unreachable(); return;
            }
            lensX = MathClamp.clamp(((Number) p.first).floatValue() * getSceneScale() + offsetX, getLensRadius(), getWidth() - getLensRadius());
            lensY = MathClamp.clamp(((Number) p.second).floatValue() * getSceneScale() + offsetY, getLensRadius(), getHeight() - getLensRadius());
        }
        invalidate();
    }

    public final void setOnPieceStateChanged(PieceStateCallback cb) { this.onPieceStateChanged = cb; }

    public final void setOnReadingChanged(Callback cb) { this.onReadingChanged = cb; }

    /**
     * Turning persistent help on clears hintDisplayed so readouts reappear right away.
     */
    public final void setPersistentHelp(boolean persistentHelp) {
        this.persistentHelp = persistentHelp;
        if (persistentHelp) hintDisplayed = false;
        if (onReadingChanged != null) onReadingChanged.invoke();
        invalidate();
    }

    /**
     * Enabling vector graphics starts any loader that has not produced its pieces yet; a redraw is
     * posted either way.
     */
    public final void setUseVectorInchGraphics(boolean useVectorInchGraphics) { this.useVectorInchGraphics = useVectorInchGraphics; if (useVectorInchGraphics) { startInchSvgLoad(); startDialSvgLoad(); startMicrometerSvgLoad(); startPassameterSvgLoad(); } postInvalidateOnAnimation(); }

    /**
     * Paints the micrometer: rod and thimble move with travel = (value + 0.0062) × 181, body and
     * sleeve stay fixed, and the magnified window at the lower right shows the main scale and a
     * sub-scale that scrolls with units. Vector parts fall back to bitmaps after their first
     * failure.
     */
    public final void drawImperialMicrometer(Canvas canvas) {
        ImperialState imperial = imperialState;
        float travel = (imperial.getValue() + 0.0062f) * 181f;
        float move = travel + 2.88f;
        PieceSet s = micrometerPieces;
        boolean exactAnchors = !viewportAnimating;
        RectF anchor = new RectF(0f, 38f, 600f, 295f);
        float rodLeft = travel + 69f;
        RectF rod = new RectF(rodLeft, 67f, 337f + rodLeft, 97f);
        Paint E = this.gradientPaint, F = this.shadePaint, B = this.bitmapPaint;
        if (imperialRodCached) {
            canvas.drawBitmap(imperialRodBitmap, null, rod, B);
        } else {
            try {
                float bottom = rod.bottom;
                E.setShader(new LinearGradient(rodLeft, 67f, rodLeft, bottom, new int[]{Color.rgb(218, 219, 223), Color.rgb(177, 179, 184), Color.rgb(116, 118, 124), Color.rgb(188, 190, 196), Color.rgb(224, 225, 229)}, new float[]{0f, .18f, .52f, .78f, 1f}, Shader.TileMode.CLAMP)); canvas.drawRoundRect(rod, 1.5f, 1.5f, E);
                F.setShader(new LinearGradient(rodLeft, 67f, rod.right, 67f, new int[]{Color.argb(55, 55, 57, 62), 0, Color.argb(18, 255, 255, 255), Color.argb(36, 50, 52, 57)}, new float[]{0f, .16f, .7f, 1f}, Shader.TileMode.CLAMP)); canvas.drawRoundRect(rod, 1.5f, 1.5f, F);
                E.setShader(null); F.setShader(null);
            } catch (RuntimeException ignored) {
                E.setShader(null); F.setShader(null);
                imperialRodCached = true;
                canvas.drawBitmap(imperialRodBitmap, null, rod, B);
            }
        }

        // The body is drawn as gradients until that fails; then imperialBodyCached switches to the
        // fallback bitmap, which also replaces the normal body bitmap.
        Bitmap imperialFallback = imperialBodyFallbackBitmap;
        boolean drawFallback = imperialBodyCached;
        if (!drawFallback) {
            try {
                RectF imperialBody = new RectF(295.2f, 47.7f, 548.6f, 113.8f);
                E.setShader(new LinearGradient(imperialBody.left, imperialBody.top, imperialBody.left, imperialBody.bottom, new int[]{Color.rgb(218, 219, 223), Color.rgb(177, 179, 184), Color.rgb(116, 118, 124), Color.rgb(188, 190, 196), Color.rgb(224, 225, 229)}, new float[]{0f, .18f, .52f, .78f, 1f}, Shader.TileMode.CLAMP)); canvas.drawRect(imperialBody, E);
                F.setShader(new LinearGradient(imperialBody.left, imperialBody.top, imperialBody.right, imperialBody.top, new int[]{Color.argb(46, 55, 57, 62), 0, Color.argb(18, 255, 255, 255), Color.argb(35, 50, 52, 57)}, new float[]{0f, .16f, .7f, 1f}, Shader.TileMode.CLAMP)); canvas.drawRect(imperialBody, F);
                E.setShader(null); F.setShader(null);
            } catch (RuntimeException ignored) {
                E.setShader(null); F.setShader(null);
                imperialBodyCached = true;
                drawFallback = true;
            }
        }
        if (drawFallback) canvas.drawBitmap(imperialFallback, null, anchor, B);
        else canvas.drawBitmap(imperialBodyBitmap, null, anchor, bodyPaint);

        // The fixed stub at x 54..70 copies a 31 × 51 pixel region of the fallback bitmap once its
        // vector version has failed.
        RectF fixedPiece = new RectF(54f, 67f, 70.1222f, 97f);
        if (imperialBodyFallbackCached) {
            canvas.drawBitmap(imperialFallback, new Rect(108, 60, 139, 111), fixedPiece, B);
        } else {
            try {
                E.setShader(new LinearGradient(fixedPiece.left, 67f, fixedPiece.left, 97f, new int[]{Color.rgb(218, 219, 223), Color.rgb(177, 179, 184), Color.rgb(116, 118, 124), Color.rgb(188, 190, 196), Color.rgb(224, 225, 229)}, new float[]{0f, .18f, .52f, .78f, 1f}, Shader.TileMode.CLAMP)); canvas.drawRect(fixedPiece, E);
                F.setShader(new LinearGradient(fixedPiece.left, fixedPiece.top, fixedPiece.right, fixedPiece.top, new int[]{Color.argb(55, 55, 57, 62), 0, Color.argb(18, 255, 255, 255), Color.argb(36, 50, 52, 57)}, new float[]{0f, .16f, .7f, 1f}, Shader.TileMode.CLAMP)); canvas.drawRect(fixedPiece, F);
                E.setShader(null); F.setShader(null);
                canvas.drawLine(fixedPiece.right, fixedPiece.top + 1f, fixedPiece.right, fixedPiece.bottom - 1f, outlinePaint);
            } catch (RuntimeException ignored) {
                E.setShader(null); F.setShader(null);
                imperialBodyFallbackCached = true;
                canvas.drawBitmap(imperialFallback, new Rect(108, 60, 139, 111), fixedPiece, B);
            }
        }
        drawPiece(canvas, "imperial-sleeve-scale", s != null ? s.sleeveScale : null, imperialSleeveScaleBitmap, anchor, exactAnchors, true);
        // The bratelix scale is clipped to the body rectangle it sits on.
        int clip = canvas.save(); canvas.clipRect(295.2f, 47.7f, 548.6f, 113.8f);
        try { drawPiece(canvas, "imperial-bratelix-main", s != null ? s.bratelixMain : null, imperialBratelixMainBitmap, new RectF(300f, -19.4f, 547f, 82.6f), exactAnchors, true); }
        finally { canvas.restoreToCount(clip); }
        Paint m = this.fillPaint;
        m.setColor(Color.BLACK); m.setStrokeWidth(0.9f); canvas.drawLine(300f, 102f, 548f, 102f, m);
        float shaft = move + 299f; Paint p = this.outlinePaint; RectF thimble = new RectF(shaft, 38f, 360f + shaft, 124f);
        if (imperialThimbleCached) {
            canvas.drawBitmap(imperialThimbleBitmap, null, thimble, B);
        } else {
            try {
                float bottom = thimble.bottom, frontLeft = shaft + 45f, countLeft = shaft + 287f, countRight = shaft + 313f, capLeft = shaft + 312f;
                LinearGradient bodyGradient = new LinearGradient(shaft, 38f, shaft, bottom, new int[]{Color.rgb(218, 219, 223), Color.rgb(177, 179, 184), Color.rgb(116, 118, 124), Color.rgb(188, 190, 196), Color.rgb(224, 225, 229)}, new float[]{0f, .18f, .52f, .78f, 1f}, Shader.TileMode.CLAMP);
                E.setShader(bodyGradient);
                Path face = new Path(); face.moveTo(shaft + 13f, 46f); face.lineTo(frontLeft, 38f); face.lineTo(countLeft, 38f); face.lineTo(countLeft, bottom); face.lineTo(frontLeft, bottom); face.lineTo(shaft + 13f, 116f); face.close(); canvas.drawPath(face, E);
                F.setShader(new LinearGradient(shaft, 38f, countLeft, 38f, new int[]{Color.argb(70, 55, 57, 62), 0, Color.argb(22, 255, 255, 255), Color.argb(48, 50, 52, 57)}, new float[]{0f, .16f, .7f, 1f}, Shader.TileMode.CLAMP));
                canvas.drawPath(face, F);
                // units % 250 gives 0..249, so the knurl shifts 0..9.96 units, one full 10-unit
                // hatch spacing per 250 units.
                float rulerOffset = imperial.units % 250 / 10000f / 0.025f * 10f;
                RectF bratelix = new RectF(shaft + 166f, 38f, countLeft, bottom); Path bratelixClip = new Path(); bratelixClip.addRect(bratelix, Path.Direction.CW); drawHatch(canvas, bratelixClip, bratelix, rulerOffset);
                int[] fillColors = new int[]{Color.rgb(222, 223, 226), Color.rgb(145, 147, 153), Color.rgb(213, 214, 218)}; float[] fillStops = new float[]{0f, .52f, 1f};
                E.setShader(new LinearGradient(countLeft, 56f, countLeft, 100f, fillColors, fillStops, Shader.TileMode.CLAMP)); canvas.drawRect(new RectF(countLeft, 56f, countRight, 100f), E);
                E.setShader(bodyGradient);
                RectF baseFace = new RectF(capLeft, 44f, thimble.right, 110f);
                canvas.drawRoundRect(baseFace, 4f, 4f, E);
                F.setShader(new LinearGradient(baseFace.left, 38f, baseFace.right, 38f, new int[]{Color.argb(55, 45, 47, 52), 0, Color.argb(45, 45, 47, 52)}, new float[]{0f, .48f, 1f}, Shader.TileMode.CLAMP));
                canvas.drawRoundRect(baseFace, 4f, 4f, F);
                Path baseClip = new Path(); baseClip.addRoundRect(baseFace, 4f, 4f, Path.Direction.CW); drawHatch(canvas, baseClip, baseFace, rulerOffset);
                E.setShader(null); F.setShader(null); canvas.drawPath(face, p); canvas.drawRoundRect(baseFace, 4f, 4f, p); canvas.drawLine(baseFace.left, 44f, baseFace.left, bottom - 6f, p);
            } catch (RuntimeException ignored) {
                E.setShader(null); F.setShader(null);
                imperialThimbleCached = true;
                canvas.drawBitmap(imperialThimbleBitmap, null, thimble, B);
            }
        }
        float anchor0 = move + 312f; Piece thimbleDetail = s != null ? s.thimbleMain : null;
        int clip2 = canvas.save();
        try {
            // The thimble scale is clipped to the bevelled cap and skewed onto it with
            // setPolyToPoly, like the passameter thimble.
            Path auto = new Path(); auto.moveTo(anchor0 + 32f, 38f); auto.lineTo(anchor0 + 60f, 38f); auto.lineTo(anchor0 + 60f, 124f); auto.lineTo(anchor0 + 32f, 124f); auto.lineTo(anchor0, 116f); auto.lineTo(anchor0, 46f); auto.close(); canvas.clipPath(auto);
            float anchorRight = anchor0 + 53f;
            Matrix mx = new Matrix(); mx.setPolyToPoly(new float[]{anchor0, 46f, anchorRight, 46f, anchorRight, 116f, anchor0, 116f}, 0, new float[]{anchor0, 46f, anchorRight, 40f, anchorRight, 122f, anchor0, 116f}, 0, 4);
            // The 255-unit strip scrolls 10200 × (units % 250) / 10000; units % 250 = 125 gives
            // 127.5 + 63 = 190.5. Five copies cover the window at any scroll.
            float scroll = imperial.units % 250 / 10000f * 10200f + 63f;
            boolean standstill = !viewportAnimating && !valueAnimating;
            canvas.concat(mx);
            for (int i = -2; i < 3; i++) {
                float y = 38f + scroll - 255f + i * 255f;
                // While the viewport or value animates, standstill is false and the bitmap is
                // drawn instead of the vector piece; the label bitmap is always a bitmap.
                drawPiece(canvas, "imperial-thimble-main", thimbleDetail, imperialThimbleMainBitmap, new RectF(anchor0, y, anchor0 + 42f, y + 255f), standstill, false);
                canvas.drawBitmap(imperialThimbleMainLabelsBitmap, null, new RectF(anchor0, y, anchorRight, y + 255f), B);
            }
        } finally { canvas.restoreToCount(clip2); }
        Path chuck = new Path(); chuck.addRoundRect(new RectF(458f, 207.73999f, 706f, 338f), 5f, 5f, Path.Direction.CW);
        int clip3 = canvas.save();
        try {
            canvas.clipPath(chuck);
            // The window is two panels with slightly different gradients, the main scale on the
            // left and the sub-scale on the right of x 586.
            m.setShader(new LinearGradient(458f, 207.73999f, 458f, 338f, new int[]{Color.rgb(218, 219, 223), Color.rgb(177, 179, 184), Color.rgb(116, 118, 124), Color.rgb(188, 190, 196), Color.rgb(224, 225, 229)}, new float[]{0f, .18f, .52f, .78f, 1f}, Shader.TileMode.CLAMP)); canvas.drawRect(458f, 207.73999f, 586f, 338f, m);
            m.setShader(new LinearGradient(586f, 207.73999f, 586f, 338f, new int[]{Color.rgb(226, 227, 230), Color.rgb(184, 186, 191), Color.rgb(122, 124, 130), Color.rgb(194, 196, 201), Color.rgb(229, 230, 233)}, new float[]{0f, .18f, .52f, .78f, 1f}, Shader.TileMode.CLAMP)); canvas.drawRect(586f, 207.73999f, 706f, 338f, m); m.setShader(null);
        } finally { canvas.restoreToCount(clip3); }
        m.setStyle(Paint.Style.STROKE); m.setStrokeWidth(0.8f); m.setColor(Color.rgb(65, 67, 72)); canvas.drawPath(chuck, m); canvas.drawLine(586f, 207.73999f, 586f, 338f, m); m.setStyle(Paint.Style.FILL);
        Paint text = this.textPaint; text.setColor(Color.BLACK); text.setTextSize(10.5f); text.setTextAlign(Paint.Align.CENTER); text.setFakeBoldText(true);
        // 放大读数窗：左侧主尺刻度，右侧随微分筒滚动的副尺刻度
        m.setColor(Color.BLACK); m.setStrokeWidth(0.9f);
        for (int i = 0; i < 11; i++) { float y = 323.8f - i * 9.179999f; canvas.drawText(i == 10 ? "0" : String.valueOf(i), 469f, 3.7f + y, text); canvas.drawLine(482f, y, 586f, y, m); }
        float bratelixY = imperial.units % 250 / 10000f * 10200f;
        text.setColor(Color.rgb(39, 82, 82));
        int bratelixClip = canvas.save(); canvas.clipRect(586f, 207.73999f, 706f, 338f);
        try {
            for (int v = -35; v < 56; v++) {
                // Ticks are 10.2 units apart, so 25 ticks span 255 units, the same as one 0.025
                // step of bratelixY. Each tick is therefore 0.001. (v % 25 + 25) % 25 keeps the
                // labels in 0–24 for negative v. Ticks more than a unit outside the window are
                // skipped, and the zero tick is labelled "." instead of a number.
                float vy = 323.8f - (v - 2f) * 10.2f + bratelixY;
                if (!(vy < 206.73999f) && !(vy > 339f)) {
                    int mm = (v % 25 + 25) % 25;
                    canvas.drawLine(586f, vy, 628f, vy, m);
                    canvas.drawText(mm == 0 ? "." : String.valueOf(mm), 643f, vy + 3.7f, text);
                }
            }
        } finally { canvas.restoreToCount(bratelixClip); }
        text.setTextAlign(Paint.Align.LEFT);
        // displayed is the last digit of units, shown to four decimals.
        text.setTextSize(22f); text.setColor(Color.WHITE); float displayed = imperial.units % 10 / 10000f;
        if (showReadout()) drawLabelMark(522f, 200.73999f, Color.MAGENTA, canvas, String.format(Locale.US, "%.4f", displayed));

        if (showReadout()) {
            // Breaks the value into tenths, the fortieths step beyond them and the thousandths
            // beyond that; 0.237 gives 0.2, 0.225 − 0.2 = 0.025 and 0.237 − 0.225 = 0.012. Markers
            // sit at value × 181 + 317, the residual 30 units further right.
            float value = imperial.getValue();
            float tenths = (float) Math.floor(value * 10f) / 10f;
            float fortieths = (float) Math.floor(value * 40f) / 40f;
            float thousandths = (float) Math.floor(value * 1000f) / 1000f;
            float tenthLabelX = tenths * 181f + 317f;
            m.setColor(Color.RED); m.setStrokeWidth(1.5f); canvas.drawLine(tenthLabelX, 102f, tenthLabelX, 132f, m);
            drawLabelMark(tenthLabelX, 151f, Color.RED, canvas, String.format(Locale.US, "%.1f", tenths));
            float eighthDecimal = fortieths - tenths;
            // The yellow marker is skipped when no fortieth lies beyond the last tenth.
            if (Math.abs(eighthDecimal) >= 5e-05f) {
                float eighthLabelX = fortieths * 181f + 317f;
                m.setColor(Color.YELLOW); canvas.drawLine(eighthLabelX, 110f, eighthLabelX, 162f, m);
                drawLabelMark(eighthLabelX, 180f, Color.YELLOW, canvas, String.format(Locale.US, "%.3f", eighthDecimal));
            }
            float residualLabelX = value * 181f + 347f;
            m.setColor(Color.BLUE); canvas.drawLine(residualLabelX, 102f, residualLabelX, 132f, m);
            String residualText = String.format(Locale.US, "%.3f", thousandths - fortieths);
            drawLabelMark(residualLabelX, 151f, Color.rgb(80, 150, 255), canvas, residualText);
        }
    }

    /** 在裁剪区域内画两组交叉斜线，表现滚花表面。 */
    public final void drawHatch(Canvas canvas, Path area, RectF bounds, float offset) {
        // Two crossing families of 45° lines, 10 units apart, each a light line with a dark one
        // 1.4 units beside it. Starting one height left of bounds and offset by the phase covers
        // the corners and lets the pattern roll with the value.
        int l1 = canvas.save();
        try {
            canvas.clipPath(area);
            float ly = bounds.height();
            Paint slits = this.hatchPaint;
            for (float x = bounds.left - ly + offset; x < bounds.right + ly; x += 10f) {
                slits.setColor(Color.argb(48, 255, 255, 255));
                float light = x + ly; canvas.drawLine(x, bounds.bottom, light, bounds.top, slits);
                slits.setColor(Color.argb(42, 40, 42, 47));
                canvas.drawLine(x + 1.4f, bounds.bottom, light + 1.4f, bounds.top, slits);
            }
            for (float x = bounds.left - ly + offset; x < bounds.right + ly; x += 10f) {
                slits.setColor(Color.argb(38, 255, 255, 255));
                float end = x + ly; canvas.drawLine(x, bounds.top, end, bounds.bottom, slits);
                slits.setColor(Color.argb(38, 40, 42, 47));
                canvas.drawLine(x + 1.4f, bounds.top, end + 1.4f, bounds.bottom, slits);
            }
        } finally {
            canvas.restoreToCount(l1);
        }
    }

    /**
     * Centred label with its box padded 5 units beside the text and 15 above, 4 below the
     * baseline.
     */
    public final void drawLabelMark(float x, float y, int color, Canvas canvas, String tt) {
        Paint tp = this.textPaint; tp.setTextSize(13f); tp.setColor(color); tp.setTextAlign(Paint.Align.CENTER);
        float w = tp.measureText(tt) / 2f + 5f; Paint r = this.fillPaint; r.setColor(Color.argb(190, 0, 0, 0));
        canvas.drawRoundRect(new RectF(x - w, y - 15f, w + x, y + 4f), 4f, 4f, r);
        canvas.drawText(tt, x, y, tp); tp.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * The ruler layer is fixed while rear and cursor both follow value + cursorOffset of the
     * active scale; keys come from the lower-cased enum name, e.g. inch_128-rear.
     */
    public final void drawRulerLayers(Canvas canvas, float value, Bitmap ruler, Bitmap rear, Bitmap cursor, ScalePieces p) {
        int ordinal = instrument.ordinal();
        float pin = value + (ordinal != 0 ? (ordinal != 1 ? 0f : inch001Scale.cursorOffset) : inch128Scale.cursorOffset);
        boolean detailedLayers = !viewportAnimating && !valueAnimating;
        boolean exactAnchors = !viewportAnimating;
        RectF cursorRect = new RectF(pin, 0f, pin + 1046f, 412f);
        RectF staticRect = new RectF(0f, 0f, 1046f, 412f);
        String instrumentId = instrument.name().toLowerCase(Locale.ROOT);
        // Moving layers use detailedLayers so they go to bitmaps while the value animates, while
        // the fixed ruler stays vector except during viewport motion.
        drawPiece(canvas, instrumentId + "-rear", p != null ? p.rear : null, rear, cursorRect, detailedLayers, false);
        drawPiece(canvas, instrumentId + "-ruler", p != null ? p.ruler : null, ruler, staticRect, exactAnchors, false);
        drawPiece(canvas, instrumentId + "-cursor", p != null ? p.cursor : null, cursor, cursorRect, detailedLayers, false);
    }

    /**
     * Draws a vertical leader from l4 to l5, optionally a horizontal run to a5, and a label there:
     * left of the line without a run, otherwise ending 6 or 8 units before a5 depending on whether
     * a5 lies to the right.
     */
    public final void drawMarker(Canvas canvas, int lx, float nx, float l4, float l5, float a5, String a6, boolean a8) {
        Paint ly = this.fillPaint; ly.setColor(lx); ly.setStrokeWidth(2.2f);
        canvas.drawLine(nx, l4, nx, l5, ly);
        if (a8) canvas.drawLine(nx, l5, a5, l5, ly);
        Paint tp = this.textPaint; tp.setTextSize(18f); float tw = tp.measureText(a6);
        float tag = !a8 ? nx - tw - 8f : a5 > nx ? a5 - tw - 6f : a5 - tw - 8f;
        drawLabel(tag, l5 + 6f, lx, canvas, a6);
    }

    /**
     * The reference needle bitmap is rotated about (408, 341), the same pivot tolerance drags
     * measure their angle from.
     */
    public final void drawToleranceNeedle(Canvas canvas, float angle) {
        int s = canvas.save();
        canvas.rotate(angle, 408f, 341f);
        try {
            canvas.drawBitmap(passameterReferenceNeedleBitmap, null, new RectF(404f, 216f, 412f, 341f), bitmapPaint);
        } finally {
            canvas.restoreToCount(s);
        }
    }
}
