/*
 * Renders and drives an interactive digital caliper on a fixed 1134 by 567 canvas. Three bitmap
 * layers and a generated workpiece are drawn there, and the canvas is fitted, panned and zoomed on
 * screen; an optional magnifier lens redraws the same scene at a higher scale. On ACTION_DOWN a
 * touch is hit-tested in canvas coordinates to pick one drag target, which later moves the cursor,
 * the workpiece, the lens or the viewport, or fires a button on release. engine.position is the
 * shared state: it shifts the cursor and rear layers and the button rects, and the displayed
 * reading is derived from it both when drawing and in notifyReadingChanged. Listeners registered
 * through the setters are told about reading, piece, unit, power and zero changes.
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

import java.util.Locale;

import unnamed.AnimationEndListener;
import unnamed.Callback;
import unnamed.CaliperEngine;
import unnamed.DefaultArgsMarker;
import unnamed.DragTarget;
import unnamed.DragUpdateListener;
import unnamed.GestureListener;
import unnamed.Errors;
import unnamed.GestureSnapHelper;
import unnamed.IntRange;
import unnamed.Interpolation;
import unnamed.LengthUnit;
import unnamed.MathClamp;
import unnamed.Pair;
import unnamed.PieceStateCallback;
import unnamed.RandomHolder;
import unnamed.ScaleListener;
import unnamed.ValueCallback;
import unnamed.ViewportUpdateListener;
import unnamed.VisualTheme;

public final class DigitalCaliperView extends View {

    // ===== 视觉画布 =====
    private static final float CANVAS_WIDTH = 1134f;
    /**
     * Every bitmap layer is stretched to CANVAS_WIDTH by CANVAS_HEIGHT canvas units, so these two
     * values also convert canvas points to bitmap pixels in hitsBitmap.
     */
    private static final float CANVAS_HEIGHT = 567f;
    // 贴图在画布中的纵向偏移
    private static final float CIRCLE_Y_OFFSET = -100f;
    /**
     * Upper bound for engine.position in canvas units; every path that writes the position clamps
     * it to 0..MAX_POSITION.
     */
    private static final float MAX_POSITION = 700f;
    private static final float PIECE_X = 30f;
    private static final float PIECE_Y = 390f;
    /**
     * Y the workpiece snaps to when it lands on the stage, unless the piece is too tall to fit
     * below the canvas bottom at this height.
     */
    private static final float PIECE_MIN_Y = 344f;
    /**
     * X the workpiece snaps to when dropped on the stage; a drop counts when it lands within 28
     * units of this X.
     */
    private static final float PIECE_STAGE_X = 68.228f;

    /**
     * These rects are in unshifted layer coordinates; translateRect moves them by engine.position
     * and CIRCLE_Y_OFFSET before any hit test, so the buttons and readout travel with the cursor
     * layer.
     */
    public static final RectF UNIT_BUTTON_RECT = new RectF(278f, 194f, 333f, 219f);
    public static final RectF POWER_BUTTON_RECT = new RectF(188f, 302f, 245f, 329f);
    public static final RectF ZERO_BUTTON_RECT = new RectF(298f, 301f, 355f, 328f);
    public static final RectF READOUT_RECT = new RectF(176f, 221f, 375f, 286f);

    public final CaliperEngine engine = new CaliperEngine();
    public final int backgroundColor;
    /**
     * The layer bitmaps are loaded by field initializers, which run before the constructor body.
     */
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Bitmap rearBitmap = loadBitmap(R.drawable.native_digital_rear);
    public final Bitmap rulerBitmap = loadBitmap(R.drawable.native_digital_ruler);
    public final Bitmap cursorBitmap = loadBitmap(R.drawable.native_digital_cursor);
    public final Bitmap magnifierFrameBitmap = loadBitmap(R.drawable.native_magnifier_frame);

    /**
     * Screen transform is offset + canvas * (baseScale * zoom): baseScale fits the whole canvas in
     * the view, zoom is the user's extra factor in 1..6, and the offsets are in screen pixels.
     */
    public float baseScale = 1f;
    public float zoom = 1f;
    public float offsetX;
    public float offsetY;
    public float lastTouchX;
    public float lastTouchY;
    public float[] pointBuffer;

    /**
     * Chosen once per gesture on ACTION_DOWN; ACTION_MOVE then acts only on that target, and
     * ACTION_UP or ACTION_CANCEL resets it to NONE.
     */
    public DragTarget dragTarget = DragTarget.NONE;
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public final GestureSnapHelper pieceController = new GestureSnapHelper(this);
    /**
     * Workpiece rect in canvas units; its size is regenerated by reset.
     */
    public float pieceX = PIECE_X;
    public float pieceY = PIECE_Y;
    public float pieceWidth = 100f;
    public float pieceHeight = 100f;
    /**
     * Randomly generated length of the current workpiece, in reading units, and passed to every
     * onPieceStateChanged call.
     */
    public float reading;
    public boolean circularDial;
    /**
     * True while the workpiece sits on the stage; the cursor then cannot close below pieceWidth.
     */
    public boolean pieceSelected;
    public boolean pieceContact;
    /**
     * Distance in canvas units from the workpiece's top-left corner to the finger, kept so the
     * piece does not jump to the finger when dragged.
     */
    public float grabOffsetX;
    public float grabOffsetY;

    public boolean magnifierEnabled;
    public float magnifierX;
    public float magnifierY;
    public float magnifierGrabOffsetX;
    public float magnifierGrabOffsetY;
    /**
     * Lens radius in screen pixels, fixed at construction.
     */
    public final float magnifierRadius;

    /**
     * Incremented by reset unless zeroing is set; isZeroAttempt compares a caller's saved count
     * against it.
     */
    public int zeroCount;
    /**
     * While set, onTouchEvent consumes every event without acting on it.
     */
    public boolean zeroing;

    public ValueAnimator positionAnimator;
    public ValueAnimator auxiliaryAnimator;
    public ValueAnimator zoomAnimator;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    /**
     * While locked, no button, workpiece or cursor is hit on touch and arrow keys are ignored, but
     * empty areas still pan the viewport.
     */
    public boolean inputLocked;
    /**
     * Screen-space centre of all pointers from the previous event, used to pan by its change
     * during a two-finger move.
     */
    public float pinchCenterX;
    public float pinchCenterY;

    /**
     * Each listener may be null; every call site checks for null before invoking.
     */
    public ValueCallback<Float> onReadingChanged;
    public PieceStateCallback onPieceStateChanged;
    public ValueCallback<LengthUnit> onUnitChanged;
    public ValueCallback<Boolean> onPowerChanged;
    public Callback onZeroPressed;
    public Callback onInteractionFinished;

    /**
     * Passes mask 2, so the delegating constructor drops attrs and the view is built with no
     * attribute set.
     */
    public DigitalCaliperView(Context context) {
        this(context, null, 2, null);
    }

    public DigitalCaliperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing or unknown saved theme id matches no entry in VisualTheme.ALL, because equals
        // with null is false, and the theme falls back to STEEL.
        SharedPreferences prefs = context.getSharedPreferences("app_visual_theme", Context.MODE_PRIVATE);
        String savedKey = prefs.getString("selected_theme", null);
        VisualTheme theme = null;
        for (VisualTheme t : VisualTheme.ALL) {
            if (t.id.equals(savedKey)) {
                theme = t;
                break;
            }
        }
        if (theme == null) theme = VisualTheme.STEEL;
        backgroundColor = theme.palette.background;
        engine.unit = LengthUnit.MM;
        engine.readoutVisible = true;

        bitmapPaint.setDither(true);

        valuePaint.setColor(Color.BLACK);
        valuePaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextScaleX(0.86f);
        unitPaint.setColor(Color.BLACK);
        unitPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        unitPaint.setTextAlign(Paint.Align.RIGHT);

        // For example, density 3 gives a radius of 267 px, while density 0.5 is raised to 0.75 and
        // gives 66.75 px.
        float density = getResources().getDisplayMetrics().density;
        magnifierRadius = 89f * Math.max(0.75f, density);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, 1));

        gestureDetector = new GestureDetector(context, new GestureListener(this, 1));

        setBackgroundColor(backgroundColor);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        setContentDescription(context.getString(R.string.digital_caliper_title));
    }

    public DigitalCaliperView(Context context, AttributeSet attrs, int defaultsMask, DefaultArgsMarker marker) {
        // Bit 2 of defaultsMask means the attrs argument was defaulted, so null is passed in its
        // place.
        this(context, (defaultsMask & 2) != 0 ? null : attrs);
    }

    /**
     * Refits the canvas to the new size, and places the lens over the cursor only while it has
     * never been positioned, which means both coordinates are still zero.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetView(true);
        if (magnifierX == 0f && magnifierY == 0f) {
            centerMagnifier();
        }
    }

    /**
     * Draws the main scene under the screen transform, then the lens if it is enabled. Inside the
     * lens the scene is drawn again at 2.5 times baseScale regardless of zoom. The translate,
     * scale and translate order puts the canvas point under the lens centre exactly at that
     * centre. The shared bodyPaint is then switched to a translucent stroke for the crosshair.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);

        int save = canvas.save();
        canvas.translate(offsetX, offsetY);
        try {
            float s = baseScale * zoom;
            canvas.scale(s, s);
            drawScene(canvas);
            drawPieceBody(canvas);
        } finally {
            canvas.restoreToCount(save);
        }

        if (magnifierEnabled) {
            // The lens is drawn 36 dp above magnifierY, the point the finger drags;
            // isNearMagnifier and centerMagnifier use the same offset.
            float cy = magnifierY - getResources().getDisplayMetrics().density * 36f;
            Pair<Float, Float> center = screenToWorld(magnifierX, cy);
            // Clamping keeps the lens showing the canvas edge, not empty space, when its centre
            // lies beyond the canvas.
            float chordX = MathClamp.clamp(center.first, 0f, CANVAS_WIDTH);
            float chordY = MathClamp.clamp(center.second, 0f, CANVAS_HEIGHT);
            float magZoom = baseScale * 2.5f;
            
            Path clipPath = new Path();
            clipPath.addCircle(magnifierX, cy, magnifierRadius, Path.Direction.CW);
            
            int magSave = canvas.save();
            try {
                canvas.clipPath(clipPath);
                canvas.drawColor(backgroundColor); // 不透明背景，遮挡背景文本
                canvas.translate(magnifierX, cy);
                canvas.scale(magZoom, magZoom);
                canvas.translate(-chordX, -chordY);
                drawScene(canvas);
                drawPieceBody(canvas);
            } finally {
                canvas.restoreToCount(magSave);
            }
            
            bodyPaint.setStyle(Paint.Style.STROKE);
            bodyPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
            bodyPaint.setColor(Color.argb(90, 255, 255, 255));
            // The crosshair arms stop at 88% of the radius, so they stay inside the circular clip.
            float cross = magnifierRadius * 0.88f;
            canvas.drawLine(magnifierX, cy - cross, magnifierX, cy + cross, bodyPaint);
            canvas.drawLine(magnifierX - cross, cy, magnifierX + cross, cy, bodyPaint);

            bodyPaint.setStyle(Paint.Style.FILL);
            float density = getResources().getDisplayMetrics().density;
            // The frame image is 262 by 402 dp with its top-left corner 116 dp up and left of the
            // lens centre, so it surrounds the lens and reaches below it.
            RectF frameRect = new RectF(
                    magnifierX - 116f * density,
                    cy - 116f * density,
                    magnifierX - 116f * density + 262f * density,
                    cy - 116f * density + 402f * density
            );
            canvas.drawBitmap(magnifierFrameBitmap, null, frameRect, bitmapPaint);
        }
    }

    /**
     * Returns true even when the base implementation reports no click handler, so touch releases
     * always count as handled.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Two detectors see the event before the switch; the scale detector is skipped while the lens
     * is up, so pinch zoom does not run then. On ACTION_DOWN the target is chosen by the hit order
     * in the existing comment below. ACTION_MOVE then applies the pointer delta to that target,
     * and release fires button actions and clears the gesture state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zeroing) return true;
        requestFocus();
        // A new gesture stops a running zoom animation, so it cannot undo the pan; a double tap
        // starts one again below.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && zoomAnimator != null) zoomAnimator.cancel();
        // A second finger, or a first touch away from the lens and its handle, closes the lens
        // before the detectors run, so the same gesture can pan or pinch the scene.
        if (magnifierEnabled && (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                || (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isNearMagnifier(event.getX(), event.getY())))) {
            setMagnifierEnabled(false);
        }
        gestureDetector.onTouchEvent(event);
        if (!magnifierEnabled) scaleDetector.onTouchEvent(event);
        
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                pinchCenterX = event.getX();
                pinchCenterY = event.getY();
                float x = event.getX();
                float y = event.getY();
                if (magnifierEnabled) {
                    if (isNearMagnifier(x, y)) {
                        dragTarget = DragTarget.MAGNIFIER;
                    } else {
                        dragTarget = DragTarget.NONE;
                    }
                } else {
                    Pair<Float, Float> world = screenToWorld(x, y);
                    float worldX = world.first;
                    float worldY = world.second;
                    // The slop is added in canvas units after translating to world space, so its
                    // screen size grows with zoom.
                    float touchSlop = event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE ? 5f : 12f;

                    // 工件过小时命中区至少扩展到 52 个画布单位
                    float gapX = (52f - pieceWidth) / 2f;
                    if (gapX < 0f) gapX = 0f;
                    float gapY = (52f - pieceHeight) / 2f;
                    if (gapY < 0f) gapY = 0f;
                    RectF workpieceHitRect = new RectF(pieceX - gapX,
                            pieceY - gapY,
                            pieceX + pieceWidth + gapX,
                            pieceY + pieceHeight + gapY);
                    float position = engine.position;

                    // 依次命中：按钮、工件、游标，其余空白处拖动视口
                    DragTarget hitTarget = DragTarget.NONE;
                    if (!inputLocked && inflate(translateRect(UNIT_BUTTON_RECT), touchSlop).contains(worldX, worldY)) {
                        hitTarget = DragTarget.UNIT_BUTTON;
                    } else if (!inputLocked && inflate(translateRect(POWER_BUTTON_RECT), touchSlop).contains(worldX, worldY)) {
                        hitTarget = DragTarget.POWER_BUTTON;
                    } else if (!inputLocked && inflate(translateRect(ZERO_BUTTON_RECT), touchSlop).contains(worldX, worldY)) {
                        hitTarget = DragTarget.ZERO_BUTTON;
                    } else if (!inputLocked && workpieceHitRect.contains(worldX, worldY)) {
                        hitTarget = DragTarget.WORKPIECE;
                    } else if (!inputLocked
                            && (inflate(new RectF(145f + position, 72f, 400f + position, 250f), touchSlop).contains(worldX, worldY)
                            || (inflate(new RectF(38f + position, -5f, position + 170f, 385f), touchSlop).contains(worldX, worldY)
                            && (hitsBitmap(rearBitmap, worldX, worldY, position)
                            || hitsBitmap(cursorBitmap, worldX, worldY, position))))) {
                        hitTarget = DragTarget.CALIPER_CURSOR;
                    } else if (!new RectF(0f, 55f, CANVAS_WIDTH, 230f).contains(worldX, worldY)
                            && !hitsBitmap(rulerBitmap, worldX, worldY, 0f)
                            && !hitsBitmap(rearBitmap, worldX, worldY, position)
                            && !hitsBitmap(cursorBitmap, worldX, worldY, position)) {
                        hitTarget = DragTarget.VIEWPORT;
                    }
                    dragTarget = hitTarget;
                }

                if (dragTarget == DragTarget.MAGNIFIER) {
                    magnifierGrabOffsetX = event.getX() - magnifierX;
                    magnifierGrabOffsetY = event.getY() - magnifierY;
                } else if (dragTarget == DragTarget.WORKPIECE) {
                    Pair<Float, Float> grabWorld = screenToWorld(event.getX(), event.getY());
                    grabOffsetX = grabWorld.first - pieceX;
                    grabOffsetY = grabWorld.second - pieceY;
                    pieceSelected = false;
                    setPieceContact(false);
                    // Grabbing the workpiece opens the jaws to position 450 over 260 ms and
                    // deselects the piece, so it can be moved freely.
                    float startPos = 450f;
                    animateTo(startPos, 260, null);
                    if (onPieceStateChanged != null) onPieceStateChanged.invoke(false, false, reading);
                }
                return true;
                
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends any single-finger drag; from here on, a multi-pointer move
                // pans by the change of the pointers' midpoint.
                dragTarget = DragTarget.NONE;
                Pair<Float, Float> center = midpoint(event);
                pinchCenterX = center.first;
                pinchCenterY = center.second;
                return true;
                
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 && !magnifierEnabled) {
                    Pair<Float, Float> pinchCenter = midpoint(event);
                    // Panning follows the midpoint while the scale detector handles the zoom, so
                    // both apply in the same move.
                    offsetX += pinchCenter.first - pinchCenterX;
                    offsetY += pinchCenter.second - pinchCenterY;
                    clampOffset();
                    pinchCenterX = pinchCenter.first;
                    pinchCenterY = pinchCenter.second;
                    invalidate();
                    return true;
                }
                
                float ptrX = 0f, ptrY = 0f;
                // Follows the pointer that started the drag; if it is no longer in the event, the
                // first pointer is used instead.
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex >= 0) {
                    ptrX = event.getX(pointerIndex);
                    ptrY = event.getY(pointerIndex);
                } else {
                    ptrX = event.getX(0);
                    ptrY = event.getY(0);
                }
                float dx = ptrX - lastTouchX;
                float dy = ptrY - lastTouchY;
                
                switch (dragTarget) {
                    case MAGNIFIER:
                        magnifierX = MathClamp.clamp(ptrX - magnifierGrabOffsetX, magnifierRadius + 8f, getWidth() - magnifierRadius - 8f);
                        magnifierY = MathClamp.clamp(ptrY - magnifierGrabOffsetY, magnifierRadius + 8f, getHeight() - magnifierRadius * 0.6f);
                        break;
                    case WORKPIECE:
                        Pair<Float, Float> world = screenToWorld(ptrX, ptrY);
                        float px = world.first - grabOffsetX;
                        float py = world.second - grabOffsetY;
                        // A drop snaps to the stage when X is within 28 of PIECE_STAGE_X and Y
                        // lies between 185 and PIECE_Y + 20 (410).
                        boolean nextSelected = Math.abs(px - PIECE_STAGE_X) < 28f && 185f <= py && py <= PIECE_Y + 20f;
                        boolean was = pieceSelected;
                        pieceSelected = nextSelected;
                        float pieceMinY = PIECE_MIN_Y;
                        // These lines pick the smaller of PIECE_MIN_Y and CANVAS_HEIGHT -
                        // pieceHeight: a 100-unit piece gets 467, so 344 is used; a 250-unit piece
                        // gets 317.
                        float pieceStageMax = CANVAS_HEIGHT - pieceHeight;
                        if (!(pieceMinY > pieceStageMax)) pieceStageMax = pieceMinY;
                        float targetX = pieceSelected ? PIECE_STAGE_X : MathClamp.clamp(px, 0f, CANVAS_WIDTH - pieceWidth);
                        float targetY = pieceSelected ? pieceStageMax : MathClamp.clamp(py, 0f, CANVAS_HEIGHT - pieceHeight);
                        pieceX = targetX;
                        pieceY = targetY;
                        // Snap feedback fires only on the move that enters the stage, not on every
                        // move while the piece stays there.
                        if (!was && pieceSelected) pieceController.onSnap();
                        setPieceContact(false);
                        if (onPieceStateChanged != null) onPieceStateChanged.invoke(pieceSelected, pieceContact, reading);
                        break;
                    case CALIPER_CURSOR:
                        // Screen pixels are divided by the total scale to get canvas units; at
                        // baseScale 0.5 and zoom 2 a 30 px drag moves the cursor 30 units.
                        float delta = dx / (baseScale * zoom);
                        float nextPos = engine.position + delta;
                        // With a piece on the stage the jaws cannot close past pieceWidth, so the
                        // position stops at the piece edge.
                        engine.position = MathClamp.clamp(pieceSelected ? Math.max(pieceWidth, nextPos) : nextPos, 0f, MAX_POSITION);
                        // Contact is judged on the unclamped nextPos, so pushing past the edge
                        // still counts, within 0.75 units of the piece width.
                        setPieceContact(pieceSelected && nextPos <= pieceWidth + 0.75f);
                        notifyReadingChanged();
                        break;
                    case VIEWPORT:
                        offsetX += dx;
                        offsetY += dy;
                        clampOffset();
                        break;
                }
                lastTouchX = ptrX;
                lastTouchY = ptrY;
                invalidate();
                return true;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point is converted with the current transform, so the button checks
                // below compare in the same canvas space as the hit test.
                DragTarget finishedTarget = dragTarget;
                Pair<Float, Float> endWorld = screenToWorld(event.getX(), event.getY());
                float endX = endWorld.first;
                float endY = endWorld.second;
                
                switch (finishedTarget) {
                    case WORKPIECE:
                        if (onPieceStateChanged != null) onPieceStateChanged.invoke(pieceSelected, pieceContact, reading);
                        break;
                    case CALIPER_CURSOR:
                        if (onInteractionFinished != null) onInteractionFinished.invoke();
                        break;
                    case UNIT_BUTTON:
                        // Buttons act on release (not on a cancelled gesture), and only if the release
                        // is still inside the rect without slop, so sliding off cancels the press.
                        // Unit and zero are ignored while the readout is off; power always toggles.
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && engine.readoutVisible && translateRect(UNIT_BUTTON_RECT).contains(endX, endY)) {
                            LengthUnit nextUnit = engine.unit == LengthUnit.MM ? LengthUnit.INCH : LengthUnit.MM;
                            engine.unit = nextUnit;
                            if (onUnitChanged != null) onUnitChanged.invoke(nextUnit);
                            notifyReadingChanged();
                        }
                        break;
                    case POWER_BUTTON:
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && translateRect(POWER_BUTTON_RECT).contains(endX, endY)) {
                            engine.readoutVisible = !engine.readoutVisible;
                            if (onPowerChanged != null) onPowerChanged.invoke(engine.readoutVisible);
                            notifyReadingChanged();
                        }
                        break;
                    case ZERO_BUTTON:
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && engine.readoutVisible && translateRect(ZERO_BUTTON_RECT).contains(endX, endY)) {
                            // zeroOffset is set to the value currently shown before the offset is
                            // subtracted, so the readout becomes 0 here. For example, position 960
                            // gives mainReading 169.3, and with 2 error divisions zeroOffset
                            // becomes 169.302.
                            float mainReading = CaliperEngine.round3(engine.position * 169.3f / 960f);
                            engine.zeroOffset = CaliperEngine.round3(CaliperEngine.round3(engine.zeroErrorDivisions * 0.001f) + mainReading);
                            if (onZeroPressed != null) onZeroPressed.invoke();
                            notifyReadingChanged();
                        }
                        break;
                }
                dragTarget = DragTarget.NONE;
                // Clearing the feedback time lets the next gesture give snap or contact feedback
                // straight away.
                pieceController.lastFeedbackTime = 0L;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // Routes every release through performClick for accessibility services.
                super.performClick();
                invalidate();
                return true;
                
            case MotionEvent.ACTION_POINTER_UP:
                // When the lifted pointer was index 0 the drag continues with index 1, otherwise
                // with index 0; lastTouch is reset so the next delta does not jump.
                int upIndex = event.getActionIndex() == 0 ? 1 : 0;
                if (upIndex < event.getPointerCount()) {
                    activePointerId = event.getPointerId(upIndex);
                    lastTouchX = event.getX(upIndex);
                    lastTouchY = event.getY(upIndex);
                }
                return true;
        }
        return true;
    }

    /**
     * A mouse wheel zooms around the cursor. 0.877193 is close to 1/1.14, so one notch up and one
     * down return to nearly the same zoom.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_SCROLL) && event.isFromSource(InputDevice.SOURCE_CLASS_POINTER) && !magnifierEnabled) {
            float scroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            float factor = scroll > 0f ? 1.14f : 0.877193f;
            zoomAt(factor, event.getX(), event.getY());
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Left and right arrows step the reading by 0.001, or 0.01 with Shift, convert it back to a
     * canvas position with CaliperEngine.snap, and apply the same clamps as a cursor drag. Escape
     * animates back to the fitted view.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (inputLocked) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            float dir = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1f : -1f;
            float step = event.isShiftPressed() ? 0.01f : 0.001f;
            float nextReading = dir * step + CaliperEngine.round3(engine.position * 169.3f / 960f);
            // The step is added to the raw reading, without zero error or offset, and a negative
            // reading is floored at 0 before it is converted to a position.
            if (nextReading < 0f) nextReading = 0f;
            float newPos = CaliperEngine.snap(nextReading);
            newPos = MathClamp.clamp(pieceSelected ? Math.max(pieceWidth, newPos) : newPos, 0f, MAX_POSITION);
            engine.position = newPos;
            // The keyboard contact tolerance is 0.35 units, tighter than the 0.75 used for
            // dragging.
            setPieceContact(pieceSelected && newPos <= pieceWidth + 0.35f);
            notifyReadingChanged();
            if (onInteractionFinished != null) onInteractionFinished.invoke();
            invalidate();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            zoomToFit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public CaliperEngine getEngine() { return engine; }

    /**
     * Maps the cursor's readout centre, 100 units above its layer rect, to screen pixels and puts
     * the lens handle point 0.8 radius below it. Both axes are clamped to keep the lens on screen;
     * the Math.max terms keep each upper bound from falling below the lower bound when the view is
     * smaller than the lens.
     */
    public void centerMagnifier() {
        float cursorX = READOUT_RECT.centerX() + engine.position;
        float cursorY = READOUT_RECT.centerY() + CIRCLE_Y_OFFSET;
        float worldX = offsetX + cursorX * (baseScale * zoom);
        float worldY = offsetY + cursorY * (baseScale * zoom);
        magnifierX = MathClamp.clamp(worldX, magnifierRadius + 8f, Math.max(magnifierRadius + 8f, getWidth() - magnifierRadius - 8f));
        magnifierY = MathClamp.clamp(worldY + magnifierRadius * 0.8f, magnifierRadius + 8f, Math.max(magnifierRadius + 8f, getHeight() - magnifierRadius * 0.6f));
    }

    /**
     * Draw order is rear, fixed ruler, then cursor, so the cursor layer covers the ruler; only the
     * ruler ignores engine.position.
     */
    public void drawScene(Canvas canvas) {
        float position = engine.position;
        drawBitmapLayer(canvas, rearBitmap, position);
        drawBitmapLayer(canvas, rulerBitmap, 0f);
        drawBitmapLayer(canvas, cursorBitmap, position);
        
        if (engine.readoutVisible) {
            RectF readoutRect = translateRect(READOUT_RECT);
            // 画布位置换算为毫米读数，再计入零误差与清零偏移
            float mainMicrometerHalfRevolutions = CaliperEngine.round3(engine.position * 169.3f / 960f);
            // This is the same value notifyReadingChanged reports: mainReading plus zero error,
            // minus zeroOffset, each step rounded to three decimals.
            float electronicValue = CaliperEngine.round3(
                    CaliperEngine.round3(CaliperEngine.round3(engine.zeroErrorDivisions * 0.001f) + mainMicrometerHalfRevolutions)
                            - engine.zeroOffset);
            String text;
            if (engine.unit == LengthUnit.MM) {
                text = String.format(Locale.US, "%.3f", electronicValue);
            } else {
                // Inches are shown with five decimals, for example 84.652 mm becomes 3.33276 in.
                text = String.format(Locale.US, "%.5f", electronicValue / 25.4f);
            }
            float textSize = engine.unit == LengthUnit.MM ? 38f : 33f;
            valuePaint.setTextSize(textSize);
            // Subtracting half of ascent plus descent centres the text vertically on the readout
            // rect.
            float yOffset = readoutRect.centerY() - (valuePaint.ascent() + valuePaint.descent()) / 2f - 1f;
            canvas.drawText(text, readoutRect.centerX() - 5f, yOffset, valuePaint);
            unitPaint.setTextSize(12f);
            canvas.drawText(engine.unit == LengthUnit.MM ? "mm" : "in", readoutRect.right - 5f, readoutRect.bottom - 4f, unitPaint);
        }
    }

    /**
     * Stretches the whole bitmap to one canvas size, shifted right by dx with its top at
     * CIRCLE_Y_OFFSET; hitsBitmap assumes exactly this placement.
     */
    public void drawBitmapLayer(Canvas canvas, Bitmap bitmap, float dx) {
        float y = CIRCLE_Y_OFFSET;
        RectF dest = new RectF(dx, y, dx + CANVAS_WIDTH, y + 567f);
        canvas.drawBitmap(bitmap, null, dest, bitmapPaint);
    }

    /**
     * Fills the piece with a diagonal metal gradient, outlines it, and adds a wide translucent
     * glow when it is on the stage. The shader is cleared and the style reset to FILL afterwards,
     * because bodyPaint is shared with the lens crosshair drawing.
     */
    public void drawPieceBody(Canvas canvas) {
        RectF rect = new RectF(pieceX, pieceY, pieceX + pieceWidth, pieceY + pieceHeight);
        bodyPaint.setStyle(Paint.Style.FILL);
        bodyPaint.setShader(new LinearGradient(
                rect.left,
                rect.top,
                rect.right,
                rect.bottom,
                new int[]{Color.rgb(210, 218, 222), Color.rgb(90, 102, 112), Color.rgb(215, 221, 224)},
                null,
                Shader.TileMode.CLAMP
        ));
        if (circularDial) {
            canvas.drawOval(rect, bodyPaint);
        } else {
            canvas.drawRect(rect, bodyPaint);
        }
        bodyPaint.setShader(null);

        bodyPaint.setStyle(Paint.Style.STROKE);
        bodyPaint.setStrokeWidth(pieceSelected ? 3f : 2f);
        bodyPaint.setColor(pieceSelected ? Color.rgb(0, 212, 255) : Color.rgb(75, 75, 75));
        if (circularDial) {
            canvas.drawOval(rect, bodyPaint);
        } else {
            canvas.drawRect(rect, bodyPaint);
        }
        if (pieceSelected) {
            bodyPaint.setColor(Color.argb(90, 0, 212, 255));
            bodyPaint.setStrokeWidth(8f);
            if (circularDial) {
                canvas.drawOval(rect, bodyPaint);
            } else {
                canvas.drawRect(rect, bodyPaint);
            }
        }
        bodyPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Unlike resetView, baseScale is set at once while zoom and offsets are animated to the
     * fitted, horizontally centred view over 220 ms. Nothing happens before the view has a size.
     */
    public void zoomToFit() {
        if (getWidth() <= 0 || getHeight() <= 0) return;
        float nextBase = Math.min(getWidth() / CANVAS_WIDTH, getHeight() / CANVAS_HEIGHT);
        baseScale = nextBase;
        animateZoom(1f, Interpolation.centerOffset(nextBase, CANVAS_WIDTH, (float) getWidth(), 2f), 0f, 220);
    }

    /**
     * Enabling refits the view and recentres the lens over the cursor first, so the lens opens
     * where the reading is; repeated calls with the same value do nothing.
     */
    public void setMagnifierEnabled(boolean enabled) {
        if (magnifierEnabled == enabled) return;
        if (enabled) {
            resetView(true);
            centerMagnifier();
        }
        magnifierEnabled = enabled;
        invalidate();
    }

    public void setInputLocked(boolean locked) {
        inputLocked = locked;
    }

    /**
     * Keeps the readout in sight above an input panel. The rect is the panel's, in this view's
     * coordinates; null or empty means the panel has closed, and the view is fitted again.
     */
    public void focusForInput(RectF panelRect) {
        if (panelRect == null || panelRect.isEmpty()) {
            zoomToFit();
            return;
        }
        // The readout rect is mapped to screen pixels with the same transform as onDraw; no shift
        // happens when it does not overlap the panel.
        float total = baseScale * zoom;
        RectF readout = translateRect(READOUT_RECT);
        RectF onScreen = new RectF(offsetX + readout.left * total, offsetY + readout.top * total,
                offsetX + readout.right * total, offsetY + readout.bottom * total);
        if (!RectF.intersects(onScreen, panelRect)) return;
        // The readout moves up until its bottom is 8 dp above the panel.
        float shift = onScreen.bottom - panelRect.top + 8f * getResources().getDisplayMetrics().density;
        animateZoom(zoom, offsetX, offsetY - shift, 220);
    }

    /**
     * Cancels any zoom animation first, so it cannot overwrite the fitted values. It then fits the
     * canvas by the smaller axis ratio, centres it horizontally and aligns it to the top.
     */
    public void resetView(boolean redraw) {
        if (getWidth() <= 0 || getHeight() <= 0) return;
        if (zoomAnimator != null) zoomAnimator.cancel();
        baseScale = Math.min(getWidth() / CANVAS_WIDTH, getHeight() / CANVAS_HEIGHT);
        zoom = 1f;
        offsetX = Interpolation.centerOffset(baseScale, CANVAS_WIDTH, (float) getWidth(), 2f);
        offsetY = 0f;
        if (redraw) invalidate();
    }

    /**
     * Keeps the canvas point under the origin fixed while zoom changes. For example, with offsetX
     * 0, baseScale 1 and origin 100, the point at world 100 stays at 100 px when zoom goes from 1
     * to 2, because offsetX becomes -100. Changes under 0.0001, such as at the 1 or 6 limits,
     * return early.
     */
    public void zoomAt(float factor, float originX, float originY) {
        if (zoomAnimator != null) zoomAnimator.cancel();
        float current = zoom;
        float nextZoom = MathClamp.clamp(current * factor, 1f, 6f);
        if (Math.abs(nextZoom - current) < 0.0001f) return;
        float totalBefore = baseScale * current;
        float worldX = (originX - offsetX) / totalBefore;
        float worldY = (originY - offsetY) / totalBefore;
        zoom = nextZoom;
        float totalAfter = baseScale * nextZoom;
        offsetX = originX - worldX * totalAfter;
        offsetY = originY - worldY * totalAfter;
        clampOffset();
        invalidate();
    }

    /**
     * Lets the canvas drift by a margin of the larger of 72 dp and 42% of the view size. A canvas
     * narrower than the view stays within that margin of its centred position; a wider one may not
     * leave more than the margin of empty space at either edge.
     */
    public void clampOffset() {
        if (getWidth() <= 0 || getHeight() <= 0) return;
        float total = baseScale * zoom;
        float scaledW = CANVAS_WIDTH * total;
        float scaledH = CANVAS_HEIGHT * total;
        float margin = Math.max(72f * getResources().getDisplayMetrics().density, getWidth() * 0.42f);
        float marginY = Math.max(72f * getResources().getDisplayMetrics().density, getHeight() * 0.42f);
        float centeredX = (getWidth() - scaledW) / 2f;
        offsetX = scaledW <= getWidth()
                ? MathClamp.clamp(offsetX, centeredX - margin, centeredX + margin)
                : MathClamp.clamp(offsetX, getWidth() - scaledW - margin, margin);
        offsetY = scaledH <= getHeight()
                ? MathClamp.clamp(offsetY, -marginY, marginY)
                : MathClamp.clamp(offsetY, getHeight() - scaledH - marginY, marginY);
    }

    /**
     * Animates engine.position from its current value to the clamped target with deceleration;
     * cancelling the previous animator first ensures only one position animation runs.
     */
    public void animateTo(float targetPosition, long durationMs, Callback onEnd) {
        if (positionAnimator != null) positionAnimator.cancel();
        ValueAnimator anim = ValueAnimator.ofFloat(engine.position, MathClamp.clamp(targetPosition, 0f, MAX_POSITION));
        anim.setDuration(durationMs);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new DragUpdateListener(this, 0));
        if (onEnd != null) anim.addListener(new AnimationEndListener(onEnd, 0));
        anim.start();
        positionAnimator = anim;
    }

    /**
     * Captures the current zoom and offsets as start values and animates a 0 to 1 fraction, which
     * the update listener receives along with the start and target values.
     */
    public void animateZoom(float targetZoom, float targetX, float targetY, long durationMs) {
        if (zoomAnimator != null) zoomAnimator.cancel();
        float startZoom = zoom;
        float startX = offsetX;
        float startY = offsetY;
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(durationMs);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ViewportUpdateListener(this, startZoom, targetZoom, startX, targetX, startY, targetY, 1));
        anim.start();
        zoomAnimator = anim;
    }

    /**
     * Generates a new workpiece and opens nothing: the cursor returns to position 0 and the piece
     * is placed 10 units above the canvas bottom at X 30. A running position animation is
     * cancelled first, so it cannot move the cursor after the reset.
     */
    public void reset() {
        if (!zeroing) zeroCount++;
        if (positionAnimator != null) positionAnimator.cancel();
        pieceSelected = false;
        pieceContact = false;

        // IntRange 11500..28000 divided by 1000 gives a reading between 11.5 and 28 in
        // thousandths.
        reading = MathClamp.randomIn(new IntRange(11500, 28000, 1)) / 1000f;
        
        // 工件长度(宽度)：由读数换算为画布单位
        pieceWidth = CaliperEngine.snap(reading);
        
        // 工件厚度(高度)随机生成
        pieceHeight = MathClamp.randomIn(new IntRange(72, 110, 1));
        // A round piece takes its height from its width, clamped to 62..150, so a 100-unit wide
        // piece is drawn as a circle.
        circularDial = RandomHolder.random.nextBoolean();
        if (circularDial) {
            pieceHeight = MathClamp.clamp(pieceWidth, 62f, 150f);
        }
        
        pieceX = 30f;
        pieceY = CANVAS_HEIGHT - pieceHeight - 10f;
        
        engine.position = MathClamp.clamp(0f, 0f, MAX_POSITION);
        if (onPieceStateChanged != null) onPieceStateChanged.invoke(false, false, reading);
        notifyReadingChanged();
        invalidate();
    }

    /**
     * True only while zeroing is set and the caller's count matches the current zeroCount.
     */
    public boolean isZeroAttempt(int count) {
        return zeroing && count == zeroCount;
    }

    /**
     * Acts only on a change, so listeners and feedback do not repeat on every move. Contact
     * feedback is given only while the cursor itself is being dragged.
     */
    private void setPieceContact(boolean next) {
        if (pieceContact == next) return;
        pieceContact = next;
        if (next && dragTarget == DragTarget.CALIPER_CURSOR) {
            pieceController.contactFeedback();
        }
        if (onPieceStateChanged != null) onPieceStateChanged.invoke(pieceSelected, pieceContact, reading);
    }

    /**
     * Worked case: position 480 gives round3(480 * 169.3 / 960) = 84.65; with 2 error divisions
     * this becomes 84.652, and with zeroOffset 0 the reported value is 84.652, or about 3.33276 in
     * inch mode.
     */
    public void notifyReadingChanged() {
        if (onReadingChanged != null) {
            float mainReading = CaliperEngine.round3(engine.position * 169.3f / 960f);
            float value = CaliperEngine.round3(
                    CaliperEngine.round3(CaliperEngine.round3(engine.zeroErrorDivisions * 0.001f) + mainReading)
                            - engine.zeroOffset);
            if (engine.unit != LengthUnit.MM) {
                value = value / 25.4f;
            }
            onReadingChanged.invoke(value);
        }
    }

    public void setUnit(LengthUnit unit) {
        engine.unit = unit;
        if (onUnitChanged != null) onUnitChanged.invoke(unit);
        notifyReadingChanged();
        invalidate();
    }

    /**
     * Each division adds 0.001 to the reading, so the clamp bounds the error to ±0.005.
     */
    public void setZeroErrorDivisions(int errorDivisions) {
        engine.zeroErrorDivisions = MathClamp.clamp(errorDivisions, -5, 5);
        notifyReadingChanged();
        invalidate();
    }

    // ===== 命中测试 / 坐标环境工具函数 =====
    public Pair<Float, Float> screenToWorld(float x, float y) {
        float total = baseScale * zoom;
        if (total == 0f) return new Pair<>(0f, 0f);
        return new Pair<>((x - offsetX) / total, (y - offsetY) / total);
    }

    /**
     * The touch counts if it is within 1.25 radii of the lens centre, which sits 36 dp above
     * magnifierY, or inside the handle rect below and to the right of the lens.
     */
    public boolean isNearMagnifier(float x, float y) {
        float cy = magnifierY - getResources().getDisplayMetrics().density * 36f;
        if ((float) Math.hypot(x - magnifierX, y - cy) <= magnifierRadius * 1.25f) return true;
        RectF handle = new RectF(magnifierX + magnifierRadius * 0.25f,
                cy + magnifierRadius * 0.6f,
                magnifierX + magnifierRadius * 1.35f,
                cy + magnifierRadius * 2.35f);
        return handle.contains(x, y);
    }

    /**
     * Averages every pointer in the event, including one that is being lifted.
     */
    public static Pair<Float, Float> midpoint(MotionEvent event) {
        float sumX = 0f, sumY = 0f;
        for (int i = 0; i < event.getPointerCount(); i++) { sumX += event.getX(i); sumY += event.getY(i); }
        return new Pair<>(sumX / event.getPointerCount(), sumY / event.getPointerCount());
    }

    /**
     * Shifts a layer-space rect right by engine.position and up by 100 units, matching where the
     * cursor layer is drawn.
     */
    public RectF translateRect(RectF rect) {
        float x = engine.position;
        return new RectF(rect.left + x, rect.top + CIRCLE_Y_OFFSET, rect.right + x, rect.bottom + CIRCLE_Y_OFFSET);
    }

    public static RectF inflate(RectF rect, float amount) {
        return new RectF(rect.left - amount, rect.top - amount, rect.right + amount, rect.bottom + amount);
    }

    /**
     * Maps a canvas point to the bitmap pixel drawn there when the layer starts at scrollX, and
     * reports a hit when that pixel's alpha is at least 24. Points outside the layer's drawn area
     * always miss.
     */
    public static boolean hitsBitmap(Bitmap bitmap, float worldX, float worldY, float scrollX) {
        if (!(scrollX <= worldX && worldX <= scrollX + CANVAS_WIDTH
                && CIRCLE_Y_OFFSET <= worldY && worldY <= CIRCLE_Y_OFFSET + CANVAS_HEIGHT)) return false;
        int px = MathClamp.clamp((int) ((worldX - scrollX) / CANVAS_WIDTH * bitmap.getWidth()), 0, bitmap.getWidth() - 1);
        int py = MathClamp.clamp((int) ((worldY - CIRCLE_Y_OFFSET) / CANVAS_HEIGHT * bitmap.getHeight()), 0, bitmap.getHeight() - 1);
        return Color.alpha(bitmap.getPixel(px, py)) >= 24;
    }

    public Bitmap loadBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding without density scaling and in ARGB_8888 keeps the alpha channel for
        // hitsBitmap. If decoding fails, an IllegalStateException is thrown.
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
     * Each getter and setter pair below reads or replaces one listener field; null turns that
     * notification off.
     */
    public ValueCallback<Float> getOnReadingChanged() {
        return onReadingChanged;
    }

    public void setOnReadingChanged(ValueCallback<Float> onReadingChanged) {
        this.onReadingChanged = onReadingChanged;
    }

    public PieceStateCallback getOnPieceStateChanged() {
        return onPieceStateChanged;
    }

    public void setOnPieceStateChanged(PieceStateCallback callback) {
        this.onPieceStateChanged = callback;
    }

    public ValueCallback<LengthUnit> getOnUnitChanged() {
        return onUnitChanged;
    }

    public void setOnUnitChanged(ValueCallback<LengthUnit> onUnitChanged) {
        this.onUnitChanged = onUnitChanged;
    }

    public ValueCallback<Boolean> getOnPowerChanged() {
        return onPowerChanged;
    }

    public void setOnPowerChanged(ValueCallback<Boolean> onPowerChanged) {
        this.onPowerChanged = onPowerChanged;
    }

    public Callback getOnZeroPressed() {
        return onZeroPressed;
    }

    public void setOnZeroPressed(Callback onZeroPressed) {
        this.onZeroPressed = onZeroPressed;
    }

    public Callback getOnInteractionFinished() {
        return onInteractionFinished;
    }

    public void setOnInteractionFinished(Callback onInteractionFinished) {
        this.onInteractionFinished = onInteractionFinished;
    }

    /**
     * Returns the current lens state, which only setMagnifierEnabled and the touch handler change.
     */
    public boolean getMagnifierEnabled() {
        return magnifierEnabled;
    }
}
