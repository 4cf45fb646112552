package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps ReportActivity.providerName (the address the report goes to) equal to the report's email field (kind 6). */
public final class ReportTextWatcher implements TextWatcher {
    public final int kind;
    public final ReportActivity activity;

    public ReportTextWatcher(int kind, ReportActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.providerName = s.toString();
    }
}
