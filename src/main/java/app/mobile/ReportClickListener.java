package app.mobile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.material.datepicker.a_2;
import com.google.android.material.datepicker.c_2;
import com.google.android.material.datepicker.e0_2;
import com.google.android.material.datepicker.g0_2;
import com.google.android.material.datepicker.v_2;
import com.google.android.material.datepicker.x_2;

/**
 * Mode 0 opens the date range picker. Any other mode validates the form and runs the report action
 * chosen by reportActivity.mode.
 */
public final class ReportClickListener implements View.OnClickListener {
    public final int mode;
    public final ReportActivity activity;

    public ReportClickListener(ReportActivity reportActivity, int mode) {
        this.mode = mode;
        this.activity = reportActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                e0_2 selector = new e0_2();
                // Both stored dates are turned into UTC milliseconds for the picker's selection.
                long startMillis = ReportActivity.toUtcMillis(this.activity.startDate).longValue();
                long endMillis = ReportActivity.toUtcMillis(this.activity.endDate).longValue();
                c_2 constraints = this.activity.datePicker;
                // Without stored constraints, a default set is built.
                if (constraints == null) {
                    constraints = new a_2().a();
                }
                x_2 endMonth = constraints.b;
                x_2 startMonth = constraints.a;
                // The start must not be after the end. Otherwise the IllegalArgumentException
                // below is thrown and no picker opens.
                if (startMillis <= endMillis) {
                    selector.b = g0_2.a(Long.valueOf(startMillis));
                    selector.c = g0_2.a(Long.valueOf(endMillis));
                    // The opening month is chosen only when the constraints carry none. It is the
                    // selected start month if in range, else the current month if in range, else
                    // the start of the range.
                    if (constraints.d == null) {
                        // Open the picker on the selected month, else on the current month if it is in range
                        x_2 openMonth;
                        if (selector.b().isEmpty() || (openMonth = x_2.c((Long) selector.b().iterator().next())).a(startMonth) < 0 || openMonth.a(endMonth) > 0) {
                            openMonth = new x_2(g0_2.f());
                            if (openMonth.a(startMonth) >= 0 && openMonth.a(endMonth) <= 0) {
                                startMonth = openMonth;
                            }
                        } else {
                            startMonth = openMonth;
                        }
                        constraints.d = startMonth;
                    }
                    v_2 picker = new v_2();
                    Bundle bundle = new Bundle();
                    bundle.putInt("OVERRIDE_THEME_RES_ID", 0);
                    bundle.putParcelable("DATE_SELECTOR_KEY", selector);
                    bundle.putParcelable("CALENDAR_CONSTRAINTS_KEY", constraints);
                    bundle.putParcelable("DAY_VIEW_DECORATOR_KEY", null);
                    bundle.putInt("TITLE_TEXT_RES_ID_KEY", R.string.mtrl_picker_range_header_title);
                    bundle.putCharSequence("TITLE_TEXT_KEY", null);
                    bundle.putInt("INPUT_MODE_KEY", 0);
                    bundle.putInt("POSITIVE_BUTTON_TEXT_RES_ID_KEY", 0);
                    bundle.putCharSequence("POSITIVE_BUTTON_TEXT_KEY", null);
                    bundle.putInt("POSITIVE_BUTTON_CONTENT_DESCRIPTION_RES_ID_KEY", 0);
                    bundle.putCharSequence("POSITIVE_BUTTON_CONTENT_DESCRIPTION_KEY", null);
                    bundle.putInt("NEGATIVE_BUTTON_TEXT_RES_ID_KEY", 0);
                    bundle.putCharSequence("NEGATIVE_BUTTON_TEXT_KEY", null);
                    bundle.putInt("NEGATIVE_BUTTON_CONTENT_DESCRIPTION_RES_ID_KEY", 0);
                    bundle.putCharSequence("NEGATIVE_BUTTON_CONTENT_DESCRIPTION_KEY", null);
                    picker.setArguments(bundle);
                    // The holder is registered before showing, so a confirmed range comes back to
                    // this listener.
                    DateRangeListenerHolder dateRangeListenerHolder = new DateRangeListenerHolder(this);
                    picker.c.add(dateRangeListenerHolder);
                    // A visible picker is not shown a second time. The tag is
                    // "MATERIAL_DATE_PICKER".
                    if (!picker.isVisible()) {
                        picker.show(this.activity.t(), "MATERIAL_DATE_PICKER");
                        return;
                    }
                    return;
                }
                throw new IllegalArgumentException();
            default:
                ReportActivity reportActivity = this.activity;
                View currentFocus = reportActivity.getCurrentFocus();
                // Without a focused view there is no window token, so the keyboard is left as it
                // is.
                if (currentFocus != null) {
                    ((InputMethodManager) reportActivity.getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                // In open mode the email check on providerName is skipped.
                if (reportActivity.isOpenMode || Patterns.EMAIL_ADDRESS.matcher(reportActivity.providerName).matches()) {
                    // Modes 0 and 2 either open a PDF (open mode) or run a task. Mode 1 runs
                    // BackgroundTask, mode 3 runs SendReportTask 1, and any other value does
                    // nothing.
                    switch (reportActivity.mode) {
                        case 0:
                            if (reportActivity.isOpenMode) {
                                // The bill URL takes year from addressText and month from
                                // periodText.
                                AppUtils.openPdf(reportActivity, reportActivity.title, reportActivity.getString(R.string.server) + "lk/api2/bill?account=" + reportActivity.selectedAccount + "&db=" + reportActivity.selectedProvider + "&year=" + reportActivity.addressText + "&month=" + reportActivity.periodText);
                                return;
                            }
                            new SendReportTask(reportActivity, 0).execute(new Void[0]);
                            return;
                        case 1:
                            new BackgroundTask(reportActivity).execute(new Void[0]);
                            return;
                        case 2:
                            if (reportActivity.isOpenMode) {
                                AppUtils.openPdf(reportActivity, reportActivity.title, reportActivity.getString(R.string.server) + "lk/api2/pdf_odn_detail?account=" + reportActivity.selectedAccount + "&db=" + reportActivity.selectedProvider + "&date=" + reportActivity.selectedPerson);
                                return;
                            }
                            AsyncTask task = new SearchTask(reportActivity);
                            String[] params = new String[4];
                            // The account fills both of the first two slots, followed by
                            // selectedPerson and providerName.
                            params[1] = params[0] = reportActivity.account;
                            params[2] = reportActivity.selectedPerson;
                            params[3] = reportActivity.providerName;
                            task.execute(params);
                            return;
                        case 3:
                            new SendReportTask(reportActivity, 1).execute(new Void[0]);
                            return;
                        default:
                            return;
                    }
                }
                // Reached only outside open mode when providerName is not a valid email.
                Toast.makeText(reportActivity.getApplicationContext(), reportActivity.getString(R.string.email_err), 1).show();
                return;
        }
    }
}
