/*
 * Delivers one result as two strings, a token and an error.
 */
package app.mobile;

public interface TwoStringCallback {
    void onResult(String token, String error);
}
