package app.banklist;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.r0_2;

import sbp.payments.sdk.presentation.BankListFragment;

/**
 * kind 0: target is a BankListFragment and each finished edit is sent to its view model. Any other
 * kind: target is a SearchView whose controls are updated on every change.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final int kind;
    public final Object target;

    private final void onAfterEdit(Editable editable) {
    }

    private final void onBeforeChange(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onChange(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onTextChangedHook(int i, int i2, int i3, CharSequence charSequence) {
    }

    public SearchTextWatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        String editable2;
        switch (this.kind) {
            case 0:
                AccountInfo info = (AccountInfo) ((BankListFragment) this.target).viewModel.getValue();
                // A null editable is forwarded as a null query rather than an empty string.
                if (editable != null) {
                    editable2 = editable.toString();
                } else {
                    editable2 = null;
                }
                info.getClass();
                // Each edit launches its own SearchQueryJob; nothing here cancels the job started
                // by the previous edit.
                sb.v_2.h(r0_2.g(info), null, null, new SearchQueryJob(info, editable2, null), 3);
                return;
            default:
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.kind) {
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.kind) {
            case 0:
                break;
            default:
                SearchView searchView = (SearchView) this.target;
                boolean isEmpty = TextUtils.isEmpty(searchView.p0 = searchView.p.getText());
                searchView.v(!isEmpty);
                // w is shown only when n0 is set, g0 is not, and the text is empty; u is hidden in
                // that case. Otherwise w stays at 8 (GONE).
                int i4 = 8;
                if (searchView.n0 && !searchView.g0 && isEmpty) {
                    searchView.u.setVisibility(8);
                    i4 = 0;
                }
                searchView.w.setVisibility(i4);
                searchView.r();
                searchView.u();
                // The listener hears only real changes. Text equal to the last reported value in
                // o0 does not notify it again.
                if (searchView.c0 != null && !TextUtils.equals(charSequence, searchView.o0)) {
                    searchView.c0.b(charSequence.toString());
                }
                // o0 is updated even when no listener is set, so a listener added later compares
                // against the current text.
                searchView.o0 = charSequence.toString();
                break;
        }
    }
}
