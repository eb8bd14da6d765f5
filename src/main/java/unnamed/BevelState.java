/*
 * Converts between the protractor angle in degrees and minutes and the scale's drawing rotation.
 */
package unnamed;

/**
 * The bevel protractor's blade. rotation is the drawing angle of the main scale: 45 - angle, so
 * the angle 0..180 degrees covers rotation 45..-135, and 45 degrees draws unrotated.
 */
public final class BevelState {
    public float rotation;

    // An obtuse setting reads 180 minus the acute angle.
    public void setAngle(int degrees, int minutes, boolean obtuse) {
        float angle = degrees + minutes / 60.0f;
        // E.g. 30°15' acute gives rotation 14.75; obtuse uses 149.75 and gives -104.75.
        rotation = 45.0f - (obtuse ? 180.0f - angle : angle);
    }

    public float getDegrees() {
        return MathClamp.clamp(45.0f - rotation, 0.0f, 180.0f);
    }

    // Vernier step of 5 minutes: 0..12, where 12 is a whole degree.
    public int bratelixStep() {
        float degrees = getDegrees();
        // E.g. 30.25° has fraction 0.25, giving step 3; 30.96° rounds up to 12.
        return Math.round((degrees - (float) Math.floor(degrees)) * 12.0f);
    }
}
