/*
 * Handles the buttons of AddCountvalDialog and of the notice it may open. Kind 0 starts a dispute
 * of a meter reading. Unless the dialog's ascue flag is set, it opens RequestAddActivity prefilled
 * with category, theme, a required attachment and a message built from the amount and dates, then
 * closes the dialog. With the flag set, it shows a non-cancelable notice instead. Every other kind
 * just dismisses the dialog fragment.
 */
package app.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

public final class ControvertDialogListener implements DialogInterface.OnClickListener {

    public final AddCountvalDialog fragment;
    public final int kind;

    public ControvertDialogListener(AddCountvalDialog fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        switch (kind) {
            default: {
                fragment.dismiss();
                break;
            }
            case 0: {

                AddCountvalDialog dialogInstance = fragment;

                if (!dialogInstance.ascue) {
                    // The theme comes from a stored string under a fixed key; an empty value falls
                    // back to the countval_controvertion resource string.
                    String counterTypeTheme = dialogInstance.databaseHelper.getStringValue(dialogInstance.database, "000000016");
                    if (counterTypeTheme.isEmpty()) {
                        counterTypeTheme = dialogInstance.getString(R.string.countval_controvertion);
                    }

                    Intent intent = new Intent(dialogInstance.getActivity(), RequestAddActivity.class);
                    intent.putExtra("account", dialogInstance.account);
                    intent.putExtra("category", "cntst");
                    intent.putExtra("theme", counterTypeTheme);
                    intent.putExtra("annotation", dialogInstance.getString(R.string.counter_photo_requared));
                    intent.putExtra("requireAttach", true);

                    String formattedDate = AppUtils.formatDate(dialogInstance.prevDate, "dd.MM.yyyy");
                    String moneyFormatted = AppUtils.formatMoneyWithDigits(dialogInstance.getActivity(), dialogInstance.amount.doubleValue(), 0, 3);
                    // Fills the controvert_message template with the formatted amount, the
                    // previous date as dd.MM.yyyy and dateText, which DateSetListener fills in the
                    // "dd MMM yyyy" form.
                    String message = String.format(dialogInstance.getString(R.string.controvert_message), moneyFormatted, formattedDate, dialogInstance.dateText);
                    intent.putExtra("messagge", message);

                    dialogInstance.startActivity(intent);
                    dialogInstance.dismiss();
                } else {
                    String title = dialogInstance.getString(R.string.dear_user);
                    String errorMessage = dialogInstance.getString(R.string.controvert_countval_ascue_error);

                    View dialogView = AppUtils.inflateIconDialog(
                            dialogInstance.getContext(),
                            title,
                            errorMessage,
                            R.drawable.ic_exclamation,
                            androidx.core.content.ContextCompat.getColor(dialogInstance.getActivity(), R.color.primary_middle)
                    );

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dialogInstance.getActivity());

                    // The OK button uses kind 1, which falls to the default branch and dismisses
                    // the whole dialog fragment. With setCancelable(false), back press and outside
                    // touches do not close the notice, so OK is the only way out.
                    builder.setPositiveButton(dialogInstance.getString(R.string.ok), new ControvertDialogListener(dialogInstance, 1));
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    builder.create();
                    builder.show();
                }
                break;
            }
        }
    }
}
