/**
 * Holds one float in a public field that callers can change in place.
 */
public final class FloatValue {
    public float value = 0.0f;
}
