/*
 * Signals a rejected URL with the message "Invalid URL: " plus the URL.
 */
package sbp.payments.sdk.exception;


public final class InvalidUrlStringException extends SbpException {
    public InvalidUrlStringException(String url) {
        super("Invalid URL: " + url, null);
    }
}
