/*
 * Text watcher whose kind selects the behaviour. For kind 0, each afterTextChanged reads the
 * fragment's view model and launches a SearchQueryJob in that view model's scope with the new
 * text, or null when the editable is null. beforeTextChanged and onTextChanged do nothing for any
 * kind. Every edit starts its own coroutine, and earlier launches are not cancelled here.
 */
package app.banklist;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.lifecycle.ViewModelKt;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import sbp.payments.sdk.presentation.BankListFragment;

/**
 * kind 0: target is a BankListFragment and each finished edit is sent to its view model.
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
                if (editable != null) {
                    editable2 = editable.toString();
                } else {
                    editable2 = null;
                }
                info.getClass();
                // The coroutine belongs to the view model's scope, so it is cancelled when the
                // view model is cleared rather than with the fragment view.
                BuildersKt.launch(ViewModelKt.getViewModelScope(info), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SearchQueryJob(info, editable2, null));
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
        }
    }
}
