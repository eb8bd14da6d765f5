package unnamed;

/**
 * State of the micrometer: the spindle travel in mm, from 0 to 25.
 */
public final class MicrometerEngine {
    public float value;

    public void setValue(float newValue) {
        value = MathClamp.clamp(newValue, 0.0f, 25.0f);
    }
}
