/*
 * Custom view that paints one of four gauges chosen at construction: vial, round level, dial or
 * height profile. Any other mode falls through to the profile branch. setPosition clamps and
 * stores a position for the first three, and setProfile stores heights for the last. Both call
 * invalidate, so onDraw repaints from the stored state with one reused Paint and RectF.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The one drawing of a native simulator: a vial with its bubble, a round level with its bubble,
 * a dial with its needle over a 270 degree scale, or a height profile with the line through its ends.
 */
public final class SimulatorDrawing extends View {
    public static final int VIAL = 0;
    public static final int CIRCLE = 1;
    public static final int DIAL = 2;
    public static final int PROFILE = 3;

    private final int mode;
    /**
     * One paint serves every shape, so each branch sets style and colour before drawing. The
     * stroke width is reset to 3 at the top of onDraw because the dial raises it to 5.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    // VIAL: x in -1..1 along the vial; CIRCLE: x and y in -1..1; DIAL: x is the needle's share 0..1 of the scale.
    private float x;
    private float y;
    /**
     * Starts empty, so the profile branch draws nothing until setProfile is called.
     */
    private double[] profile = new double[0];

    public SimulatorDrawing(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    public void setPosition(float x, float y) {
        // Clamping to -1..1 keeps the bubble inside the vial or circle; the dial clamps x again,
        // to 0..1.
        this.x = Math.max(-1f, Math.min(1f, x));
        this.y = Math.max(-1f, Math.min(1f, y));
        invalidate();
    }

    public void setProfile(double[] heights) {
        // The array is stored as given, not copied, so later changes to it show on the next draw.
        profile = heights;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        paint.setStrokeWidth(3f);
        switch (mode) {
            case VIAL: {
                // The vial's half-length is 45% of the width but at most twice the height. On a
                // 1000×200 view that is min(450, 400) = 400 px, with a bubble radius of 72.
                float half = Math.min(w * 0.45f, h * 2f);
                float bubble = half * 0.18f;
                // The tube is 2.4 bubble radii tall, so the bubble fits with a margin above and
                // below.
                rect.set(cx - half, cy - bubble * 1.2f, cx + half, cy + bubble * 1.2f);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(190, 220, 90));
                canvas.drawRoundRect(rect, bubble, bubble, paint);
                paint.setColor(Color.rgb(250, 250, 235));
                // The bubble's centre moves at most half - bubble from the middle, so at x = ±1 it
                // just touches the tube's end.
                canvas.drawCircle(cx + x * (half - bubble), cy, bubble, paint);
                paint.setColor(Color.DKGRAY);
                // The two marks at ±1.3 bubble radii frame a centred bubble.
                canvas.drawLine(cx - bubble * 1.3f, rect.top, cx - bubble * 1.3f, rect.bottom, paint);
                canvas.drawLine(cx + bubble * 1.3f, rect.top, cx + bubble * 1.3f, rect.bottom, paint);
                break;
            }
            case CIRCLE: {
                float radius = Math.min(w, h) * 0.45f;
                float bubble = radius * 0.18f;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(190, 220, 90));
                canvas.drawCircle(cx, cy, radius, paint);
                paint.setColor(Color.rgb(250, 250, 235));
                // x and y each move the bubble by up to radius - bubble along their own axis.
                canvas.drawCircle(cx + x * (radius - bubble), cy + y * (radius - bubble), bubble, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(cx, cy, bubble * 1.3f, paint);
                canvas.drawLine(cx - radius, cy, cx + radius, cy, paint);
                canvas.drawLine(cx, cy - radius, cx, cy + radius, paint);
                break;
            }
            case DIAL: {
                float radius = Math.min(w, h) * 0.45f;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(245, 245, 240));
                canvas.drawCircle(cx, cy, radius, paint);
                paint.setColor(Color.DKGRAY);
                // The scale runs clockwise from 135 degrees (lower left) over 270 degrees to lower right.
                for (int i = 0; i <= 10; i++) {
                    // Eleven ticks 27° apart span 270°, and ticks 0, 5 and 10 start further in
                    // (0.78 of the radius) so they are longer. Canvas y points down, so growing
                    // angles run clockwise.
                    double a = Math.toRadians(135 + 27 * i);
                    float inner = i % 5 == 0 ? 0.78f : 0.86f;
                    canvas.drawLine(cx + (float) Math.cos(a) * radius * inner, cy + (float) Math.sin(a) * radius * inner,
                            cx + (float) Math.cos(a) * radius * 0.95f, cy + (float) Math.sin(a) * radius * 0.95f, paint);
                }
                // Example: x = 0.5 puts the needle at 135 + 135 = 270°, where sin is -1, so it
                // points straight up on screen.
                double needle = Math.toRadians(135 + 270 * Math.max(0f, Math.min(1f, x)));
                paint.setColor(Color.RED);
                paint.setStrokeWidth(5f);
                canvas.drawLine(cx, cy, cx + (float) Math.cos(needle) * radius * 0.85f, cy + (float) Math.sin(needle) * radius * 0.85f, paint);
                canvas.drawCircle(cx, cy, radius * 0.05f, paint);
                break;
            }
            default: {
                int n = profile.length;
                if (n < 2) {
                    return;
                }
                // min and max start at 0, so the vertical scale always includes height 0 even when
                // every height is positive.
                double min = 0;
                double max = 0;
                for (double v : profile) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
                // The floor keeps a flat profile from dividing by zero; all its points then sit at
                // the top edge.
                double span = Math.max(max - min, 1e-9);
                float left = w * 0.05f;
                // n points spread over 90% of the width after a 5% margin: with 11 points on 1000
                // px the step is 90 px.
                float step = w * 0.9f / (n - 1);
                float top = h * 0.1f;
                float height = h * 0.8f;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.GRAY);
                // The grey line joins the first and last points, the chord that straightness is
                // measured against.
                canvas.drawLine(left, top + (float) ((max - profile[0]) / span) * height,
                        left + step * (n - 1), top + (float) ((max - profile[n - 1]) / span) * height, paint);
                paint.setColor(Color.rgb(60, 150, 255));
                for (int i = 0; i < n; i++) {
                    float px = left + step * i;
                    // y is measured down from max, so the highest value maps to top and the lowest
                    // maps to top + height.
                    float py = top + (float) ((max - profile[i]) / span) * height;
                    canvas.drawCircle(px, py, 6f, paint);
                    if (i > 0) {
                        canvas.drawLine(left + step * (i - 1), top + (float) ((max - profile[i - 1]) / span) * height, px, py, paint);
                    }
                }
                break;
            }
        }
    }
}
