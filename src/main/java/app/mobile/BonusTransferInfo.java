package app.mobile;

/** Transfer details of a bonus event: the points sent, the discount and the receiving account. */
public final class BonusTransferInfo {
    public final int kind;
    public int points;
    public int discount;
    public String accountTo;

    public BonusTransferInfo(int kind) {
        this.kind = kind;
    }
}
