package util;

/** A result code (0 = success) and its message. */
public final class ResultPair {
    public Integer first;
    public String second;

    public ResultPair(int first, String second) {
        this.first = first;
        this.second = second;
    }
}
