/*
 * Kind 0 reads the required URL argument of a BankListFragment and builds a ViewModelFactory with
 * it. It returns the AccountInfo that ViewModelProvider keeps for that fragment, so repeated calls
 * return the same instance while the fragment's store lives. Other kinds return null.
 */
package app.banklist;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import sbp.payments.sdk.presentation.BankListFragment;

/**
 * Lazy supplier; kind selects what invoke() builds, and target must be of the matching type.
 */
public final class ViewModelInitializer extends Lambda implements Function0 {
    public final int kind;
    public final Object target;

    public ViewModelInitializer(int i, Object obj) {
        super(0);
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                BankListFragment bankListFragment = (BankListFragment) this.target;
                String string = bankListFragment.requireArguments().getString("sbp.payments.sdk.presentation.url");
                // Throws if the fragment was created without the URL argument.
                Intrinsics.checkNotNull(string);
                ViewModelFactory factory = new ViewModelFactory(string, 0);
                return (AccountInfo) new ViewModelProvider(bankListFragment, factory).get(AccountInfo.class);
        }
        return null;
    }
}
