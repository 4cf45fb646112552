/*
 * Mutable holder for two ints, begin and end.
 */
package app.mobile;

public final class PeriodBounds {
    public int begin;
    public int end;
}
