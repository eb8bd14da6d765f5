/*
 * Each instance is a Callback that yields one bitmap when invoked. Most selectors decode a
 * drawable resource through the view. Selectors 1, 12 and 13 build bitmaps with the view's static
 * helpers instead. By resource name, 0 and 1 serve the frame, 2 to 9 the caliper, and 10 to 19 the
 * micrometer.
 */
package unnamed;

import com.bratelix.tavifom.NativeInstrumentView;
import com.bratelix.tavifom.R;

/**
 * The bitmaps of NativeInstrumentView, decoded on first use; the selector names the bitmap.
 */
public final class LazyBitmapLoader implements Callback {
    public final int selector;
    public final NativeInstrumentView view;

    public LazyBitmapLoader(int selector, NativeInstrumentView view) {
        this.selector = selector;
        this.view = view;
    }

    /**
     * Every call does the work again; nothing is stored here, so keeping the result is the
     * caller's job.
     */
    @Override
    public Object invoke() {
        switch (selector) {
            case 0:
                return view.decodeBitmapResource(R.drawable.native_magnifier_frame);
            case 1:
                return NativeInstrumentView.createFrameTintBitmap(view);
            case 2:
                return view.decodeBitmapResource(R.drawable.native_caliper_ruler);
            case 3:
                return view.decodeBitmapResource(R.drawable.native_caliper_rear);
            case 4:
                return view.decodeBitmapResource(R.drawable.native_caliper_cursor_background);
            case 5:
                return view.decodeBitmapResource(R.drawable.native_caliper_cursor_01);
            case 6:
                return view.decodeBitmapResource(R.drawable.native_caliper_cursor_005);
            case 7:
                return view.decodeBitmapResource(R.drawable.native_caliper_cursor_002);
            case 8:
                return view.decodeBitmapResource(R.drawable.native_caliper_arrow_fraction);
            case 9:
                return view.decodeBitmapResource(R.drawable.native_caliper_arrow_main);
            case 10:
                return view.decodeBitmapResource(R.drawable.native_micro_rod);
            case 11:
                return view.decodeBitmapResource(R.drawable.native_micro_body);
            case 12:
                return NativeInstrumentView.createMicroBodyBitmap(view);
            case 13:
                return NativeInstrumentView.createBodyMaskBitmap(view);
            case 14:
                return view.decodeBitmapResource(R.drawable.native_micro_sleeve);
            case 15:
                return view.decodeBitmapResource(R.drawable.native_micro_thimble);
            case 16:
                return view.decodeBitmapResource(R.drawable.native_micro_scale);
            case 17:
                return view.decodeBitmapResource(R.drawable.native_micro_arrow_main);
            case 18:
                return view.decodeBitmapResource(R.drawable.native_micro_arrow_half);
            case 19:
                return view.decodeBitmapResource(R.drawable.native_micro_arrow_thimble);
            default:
                // A selector outside 0 to 19 throws only when the loader is invoked, not when it
                // is constructed.
                throw new IllegalStateException("selector " + selector);
        }
    }
}
