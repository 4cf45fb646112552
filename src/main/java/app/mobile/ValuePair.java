package app.mobile;

/** A pair of values; users cast them (e.g. a reading's Date and Double value). */
public final class ValuePair {
    public Object first;
    public Object second;

    /** kind is the original's class tag; no caller reads it. */
    public ValuePair(int kind) {
    }
}
