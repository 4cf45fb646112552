package c0;

/** Transfer details of a bonus event: b = points sent, c = discount, d = the receiving account. */
public final class i_2 {
    public final int a;
    public int b;
    public int c;
    public String d;

    public i_2(int kind) {
        a = kind;
    }
}
