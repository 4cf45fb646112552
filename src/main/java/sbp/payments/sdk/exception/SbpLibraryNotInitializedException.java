/*
 * A single shared exception with a fixed message and no cause, thrown when the SDK is used before
 * init.
 */
package sbp.payments.sdk.exception;

/** Thrown when the SDK is used before SBP.INSTANCE.init(context). */
public final class SbpLibraryNotInitializedException extends SbpException {
    /**
     * Its stack trace is the one filled in when this class was loaded.
     */
    public static final SbpLibraryNotInitializedException INSTANCE = new SbpLibraryNotInitializedException();

    private SbpLibraryNotInitializedException() {
        super("SBP library is not initialized: call SBP.INSTANCE.init(context) first", null);
    }
}
