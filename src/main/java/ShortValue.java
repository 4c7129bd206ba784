/**
 * Mutable short holder, so a value can be changed through a shared reference.
 */
public final class ShortValue {
    private short value = 0;

    public short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = value;
    }
}
