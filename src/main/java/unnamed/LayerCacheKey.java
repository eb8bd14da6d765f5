/*
 * Immutable value that bundles every parameter of the threaded-piece drawing. equals and hashCode
 * cover all ten fields, so a new key can be compared with the last one or used in a hash map.
 */
package unnamed;

import java.util.Objects;

/**
 * Everything the cached threaded-piece bitmap depends on; equal keys mean the bitmap is current.
 */
public final class LayerCacheKey {
    public final String label;
    public final float pitch;
    public final float minorDiameter;
    public final float readingValue;
    public final float x;
    public final float y;
    public final float width;
    public final float height;
    public final boolean snapped;
    public final boolean showGuides;

    public LayerCacheKey(String label, float pitch, float minorDiameter, float readingValue, float x, float y,
            float width, float height, boolean snapped, boolean showGuides) {
        this.label = label;
        this.pitch = pitch;
        this.minorDiameter = minorDiameter;
        this.readingValue = readingValue;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.snapped = snapped;
        this.showGuides = showGuides;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LayerCacheKey)) {
            return false;
        }
        LayerCacheKey key = (LayerCacheKey) other;
        // Float.compare, not ==, treats NaN as equal to NaN and tells 0.0f apart from -0.0f. Even
        // a fractional move of x or y makes the keys unequal.
        return Objects.equals(label, key.label) && Float.compare(pitch, key.pitch) == 0
                && Float.compare(minorDiameter, key.minorDiameter) == 0 && Float.compare(readingValue, key.readingValue) == 0
                && Float.compare(x, key.x) == 0 && Float.compare(y, key.y) == 0 && Float.compare(width, key.width) == 0
                && Float.compare(height, key.height) == 0 && snapped == key.snapped && showGuides == key.showGuides;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the floats, so Float.hashCode agrees with the Float.compare equality
        // used above.
        return Objects.hash(label, pitch, minorDiameter, readingValue, x, y, width, height, snapped, showGuides);
    }
}
