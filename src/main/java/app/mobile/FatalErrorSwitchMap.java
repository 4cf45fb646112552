/*
 * Builds a lookup table from each chat SDK fatal error type's ordinal to a case number from 1 to
 * 7, leaving 0 for types not listed. Each entry sits in its own try block, so a constant absent
 * from the SDK present at runtime leaves only that slot at 0 while the rest are still filled. The
 * table is filled once, when the class is first loaded.
 */
package app.mobile;

import ru.webim.android.sdk.FatalErrorHandler;

/* synthetic */ public abstract class FatalErrorSwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$ru$webim$android$sdk$FatalErrorHandler$FatalErrorType = new int[FatalErrorHandler.FatalErrorType.values().length];

    static {
        try {
            $SwitchMap$ru$webim$android$sdk$FatalErrorHandler$FatalErrorType[FatalErrorHandler.FatalErrorType.UNKNOWN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$ru$webim$android$sdk$FatalErrorHandler$FatalErrorType[FatalErrorHandler.FatalErrorType.ACCOUNT_BLOCKED.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$ru$webim$android$sdk$FatalErrorHandler$FatalErrorType[FatalErrorHandler.FatalErrorType.VISITOR_BANNED.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$ru$webim$android$sdk$FatalErrorHandler$FatalErrorType[FatalErrorHandler.FatalErrorType.WRONG_PROVIDED_VISITOR_HASH.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$ru$webim$android$sdk$FatalErrorHandler$FatalErrorType[FatalErrorHandler.FatalErrorType.PROVIDED_VISITOR_EXPIRED.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$ru$webim$android$sdk$FatalErrorHandler$FatalErrorType[FatalErrorHandler.FatalErrorType.INCORRECT_SERVER_ANSWER.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$ru$webim$android$sdk$FatalErrorHandler$FatalErrorType[FatalErrorHandler.FatalErrorType.GENERAL_SECURITY_ERROR.ordinal()] = 7;
        } catch (NoSuchFieldError e7) {
        }
    }
}
