package sbp.payments.sdk.exception;

import text.NumberFormats;

public final class InvalidUrlStringException extends SbpException {
    public InvalidUrlStringException(String url) {
        super(NumberFormats.concat("Invalid URL: ", url), null, 2, null);
    }
}
