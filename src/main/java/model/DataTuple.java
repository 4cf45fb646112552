package model;

/** Up to four values; users cast them (e.g. bonus points in second, a tariff name in fourth). */
public final class DataTuple {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
}
