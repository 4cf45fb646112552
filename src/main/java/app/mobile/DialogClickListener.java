/*
 * Handles clicks inside an AddCountvalDialog, chosen by the mode given at construction. Mode 0
 * opens a date picker seeded from the dialog's pickerCalendar and limited to days periodBegin
 * through periodEnd of the month held in dialog.calendar. Any other mode hides the keyboard,
 * validates the entered value, and either shows a warning that offers to dispute a negative
 * balance or starts ActionTask 2 for the dialog.
 */
package app.mobile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public final class DialogClickListener implements View.OnClickListener {

    public final AddCountvalDialog dialog;
    public final int mode;

    public DialogClickListener(AddCountvalDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View p1) {
        switch (mode) {
            case 0:
                // The chosen date is delivered to the dialog's dateSetListener, so any handling of
                // the result happens there.
                DatePickerDialog datePicker = new DatePickerDialog(dialog.getActivity(),
                        R.style.MyDatePickerStyle, dialog.dateSetListener, dialog.pickerCalendar.get(Calendar.YEAR),
                        dialog.pickerCalendar.get(Calendar.MONTH), dialog.pickerCalendar.get(Calendar.DAY_OF_MONTH));

                Calendar min = Calendar.getInstance();
                // Calendar.getInstance keeps the current time of day, and Calendar is lenient by
                // default, so a day past the month's end rolls over; for example, periodBegin 20
                // and periodEnd 25 limit the picker to the 20th through the 25th of that month.
                min.set(dialog.calendar.get(Calendar.YEAR), dialog.calendar.get(Calendar.MONTH), dialog.periodBegin);

                Calendar max = Calendar.getInstance();
                max.set(dialog.calendar.get(Calendar.YEAR), dialog.calendar.get(Calendar.MONTH), dialog.periodEnd);

                datePicker.getDatePicker().setMinDate(min.getTimeInMillis());
                datePicker.getDatePicker().setMaxDate(max.getTimeInMillis());

                datePicker.show();
                break;
            default:
                // Check if no view has focus:
                Activity activity = dialog.getActivity();
                // Focus is read from the dialog's own window, because the dialog's input fields
                // live there rather than in the activity's window.
                View view = dialog.getDialog().getWindow().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                CountvalFragment.ValidationState validationState = dialog.validateCountval();
                // Only a NEGATIVE result leads to the warning; every other validation state goes
                // straight to ActionTask.
                if (validationState == CountvalFragment.ValidationState.NEGATIVE) {
                    String negBalance = dialog.databaseHelper.getNegativeBalance(dialog.database, dialog.account);
                    // countval_negative is a format string whose placeholder receives the balance
                    // text returned by getNegativeBalance for the dialog's account.
                    String string = String.format(dialog.getString(R.string.countval_negative), negBalance);

                    String exclamation = dialog.getString(R.string.dear_user);
                    View mView = AppUtils.inflateIconDialog(dialog.getContext(), exclamation, string,
                            R.drawable.ic_exclamation, ContextCompat.getColor(dialog.getActivity(), R.color.primary_middle));
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialog.getActivity());

                    // The positive button hands the dialog to ControvertDialogListener with code
                    // 0, and the negative button uses DialogDismissListener with code 2.
                    alertDialogBuilder.setPositiveButton(dialog.getString(R.string.controvert_countval), new ControvertDialogListener(dialog, 0));
                    String cancel = dialog.getString(R.string.cancel);
                    DialogDismissListener dismissListener = new DialogDismissListener(2);
                    alertDialogBuilder.setNegativeButton(cancel, dismissListener);
                    alertDialogBuilder.setView(mView);
                    alertDialogBuilder.create();

                    Handler handler = new Handler();
                    Runnable runnable = new DialogShowRunnable(alertDialogBuilder, 1);
                    // The builder is shown 100 ms later through a Handler bound to the looper of
                    // the thread running onClick, via DialogShowRunnable with code 1.
                    handler.postDelayed(runnable, 100);
                } else {
                    // Any state other than NEGATIVE runs ActionTask 2 for the dialog with an empty
                    // Void parameter array.
                    new ActionTask(2, dialog).execute(new Void[0]);
                }
                break;
        }
    }

}
