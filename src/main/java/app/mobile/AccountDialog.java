package app.mobile;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Yes/no question about the account on the account card; "yes" runs the given listener.
 */
public final class AccountDialog extends AlertDialog {
    public AccountDialog(Context context, String message, DialogInterface.OnClickListener onYes) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.yes), onYes);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.no), new DialogDismissListener(0));
    }
}
