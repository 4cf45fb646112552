package app.mobile;

/** One service of a debt restructuring request. */
public class RestructuringItem {
    public String name;
    public String label;
    public double amount;
    public double sum;
}
