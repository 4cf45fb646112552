/*
 * Mutable holder for two strings, first and second.
 */
package app.mobile;

public final class TextPair {
    public String first;
    public String second;
}
