/*
 * Handles taps for three screens, chosen by mode: starting a bank-app payment from PayActivity,
 * picking a date for a payment search form, and opening a notification's link in another app. host
 * and data are kept as Object and cast per mode on each click, so the constructor's arguments must
 * match the types that mode expects.
 */
package app.mobile;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class ActionClickListener3 implements View.OnClickListener {
    public final Object data;
    public final Object host;
    public final int mode;
    public void onClick(final View view) {
        switch (mode) {
            case 0: {
                PayActivity context = (PayActivity)(host);
                ArrayList<BankAppItem> banks = (ArrayList<BankAppItem>) data;

                // Exactly one bank starts the payment at once with that bank's package and scheme;
                // more than one opens the bank bottom sheet for a choice; an empty list does
                // nothing.
                if (banks.size() == 1) {
                    AppUtils.hideKeyboard(context);


                    // With payhub settings the token and "sbp" go ahead of the bank's package and
                    // scheme; otherwise only package and scheme are passed.
                    if (context.payhubSettings != null) {
                        new PaymentTask3(context).execute(new String[]{
                                context.payhubSettings.token,
                                "sbp",
                                banks.get(0).packageName,
                                banks.get(0).scheme});
                    }
                    else{
                        new SbpPaymentTask(context).execute(new String[]{
                                banks.get(0).packageName,
                                banks.get(0).scheme});
                    }
                } else if (banks.size() > 1) {
                    context.bottomSheetBanks.show();
                }
                break;
            }
            case 1: {
                PaymentSearchActivity context = (PaymentSearchActivity)(((DateFieldHolder) host).owner.context);
                FormState formState = (FormState) data;
                AppUtils.hideKeyboard(context);
                // The picker opens on formState.date; Calendar.MONTH is zero-based, as
                // DatePickerDialog expects, so it is passed unchanged. The chosen date goes to a
                // DatePickListener that holds this listener.
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(formState.date);
                DatePickListener listener = new DatePickListener(this);

                DatePickerDialog currentDate = new DatePickerDialog(context, R.style.MyDatePickerStyle, listener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // The maximum date is the current moment, so days after today cannot be picked.
                currentDate.getDatePicker().setMaxDate(java.util.Calendar.getInstance().getTimeInMillis());
                currentDate.show();
                break;
            }
            default: {
                NotificationItem notification = (NotificationItem) data;
                String link = notification.link.trim();
                if (!(link.startsWith("https://") || link.startsWith("http://"))) {
                    link = "http://" + link;
                }
                Uri uri = Uri.parse(link);
                // The implicit VIEW intent lets the system choose an app for the URL; it is
                // started through the context of the AccountViewHolder2's adapter.
                Intent implicit = new Intent(Intent.ACTION_VIEW);
                implicit.setData(uri);
                ((AccountViewHolder2) host).adapter.context.startActivity(implicit);
                break;
            }
        }

    }

    public ActionClickListener3(final Object host, int mode, final Object data) {
        this.mode = mode;
        this.host = host;
        this.data = data;
    }
}
