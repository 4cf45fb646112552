/*
 * Translates result enum constants into fixed case numbers 1 and 2, indexed by ordinal, and leaves
 * 0 for other constants; a constant missing at runtime is skipped instead of failing class
 * loading.
 */
package app.mobile;

/* synthetic */ public abstract class AgentStatusSwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$cyritor$mobile$ValueValidator$Result = new int[ValueValidator.Result.values().length];

    static {
        try {
            $SwitchMap$cyritor$mobile$ValueValidator$Result[ValueValidator.Result.EMPTY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$cyritor$mobile$ValueValidator$Result[ValueValidator.Result.NEGATIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}
