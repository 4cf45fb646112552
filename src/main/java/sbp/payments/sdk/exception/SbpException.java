package sbp.payments.sdk.exception;

/** Base of the errors the SBP SDK throws. */
public class SbpException extends RuntimeException {
    public SbpException(String message, Throwable cause) {
        super(message, cause);
    }
}
