package sbp.payments.sdk.exception;

/** Thrown when no bank dictionary could be loaded and none is cached. */
public final class BanksCacheIsEmptyException extends SbpException {
    public static final BanksCacheIsEmptyException INSTANCE = new BanksCacheIsEmptyException();

    private BanksCacheIsEmptyException() {
        super("Banks cache is empty", null);
    }
}
