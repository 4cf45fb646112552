/*
 * Handles the two buttons of ReportActivity, choosing the action by the mode given at
 * construction. Mode 0 opens a Material date range picker preset to the activity's startDate and
 * endDate, and hands the chosen range to DateRangeListenerHolder. Any other mode hides the
 * keyboard, checks that providerName is an email address unless the activity is in open mode, and
 * then acts on the activity's report mode. Depending on that mode it opens a PDF from the server
 * or runs SendReportTask, BackgroundTask or ServerRequestTask.
 */
package app.mobile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.util.Pair;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;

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
                MaterialDatePicker.Builder<Pair<Long, Long>> selector = MaterialDatePicker.Builder.dateRangePicker();
                // MaterialDatePicker selections are in UTC milliseconds, so the dates are
                // converted with toUtcMillis.
                long startMillis = ReportActivity.toUtcMillis(this.activity.startDate).longValue();
                long endMillis = ReportActivity.toUtcMillis(this.activity.endDate).longValue();
                CalendarConstraints constraints = this.activity.datePicker;
                // Without constraints from the activity, default constraints are used.
                if (constraints == null) {
                    constraints = new CalendarConstraints.Builder().build();
                }
                // A start after the end throws IllegalArgumentException instead of showing the
                // picker.
                if (startMillis <= endMillis) {
                    selector.setSelection(new Pair<>(startMillis, endMillis));
                    MaterialDatePicker<Pair<Long, Long>> picker = selector.setCalendarConstraints(constraints).build();
                    DateRangeListenerHolder dateRangeListenerHolder = new DateRangeListenerHolder(this);
                    picker.addOnPositiveButtonClickListener(dateRangeListenerHolder);
                    if (!picker.isVisible()) {
                        picker.show(this.activity.getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
                        return;
                    }
                    return;
                }
                throw new IllegalArgumentException();
            default:
                ReportActivity reportActivity = this.activity;
                View currentFocus = reportActivity.getCurrentFocus();
                // The keyboard is closed only if some view has focus, because that view's window
                // token is needed.
                if (currentFocus != null) {
                    ((InputMethodManager) reportActivity.getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                // Open mode skips the email check, so providerName must look like an email address
                // only when the report is sent rather than opened.
                if (reportActivity.isOpenMode || Patterns.EMAIL_ADDRESS.matcher(reportActivity.providerName).matches()) {
                    switch (reportActivity.mode) {
                        case 0:
                            if (reportActivity.isOpenMode) {
                                // Open mode opens the bill PDF with account, db, year and month
                                // query parameters. The year is taken from addressText and the
                                // month from periodText.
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
                                // In open mode, report mode 2 requests pdf_odn_detail with
                                // selectedPerson as the date.
                                AppUtils.openPdf(reportActivity, reportActivity.title, reportActivity.getString(R.string.server) + "lk/api2/pdf_odn_detail?account=" + reportActivity.selectedAccount + "&db=" + reportActivity.selectedProvider + "&date=" + reportActivity.selectedPerson);
                                return;
                            }
                            AsyncTask task = new ServerRequestTask(reportActivity);
                            String[] params = new String[4];
                            // The account fills both slots 0 and 1, followed by selectedPerson and
                            // providerName.
                            params[1] = params[0] = reportActivity.account;
                            params[2] = reportActivity.selectedPerson;
                            params[3] = reportActivity.providerName;
                            task.execute(params);
                            return;
                        case 3:
                            new SendReportTask(reportActivity, 1).execute(new Void[0]);
                            return;
                        // Any other report mode does nothing.
                        default:
                            return;
                    }
                }
                // Reached only when not in open mode and providerName is not an email address.
                Toast.makeText(reportActivity.getApplicationContext(), reportActivity.getString(R.string.email_err), Toast.LENGTH_LONG).show();
                return;
        }
    }
}
