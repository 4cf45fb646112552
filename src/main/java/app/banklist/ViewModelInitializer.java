package app.banklist;

import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.r0_2;

import layout.LocaleLayoutInflater;

import locale.LocaleWrapper;
import locale.ObserverManager;

import sbp.payments.sdk.presentation.BankListFragment;

/**
 * Lazy supplier; kind selects what a() builds, and target must be of the matching type.
 */
public final class ViewModelInitializer extends jb.j_2 implements ib.a_2 {
    public final int kind;
    public final Object target;

    public ViewModelInitializer(int i, Object obj) {
        super(0);
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                BankListFragment bankListFragment = (BankListFragment) this.target;
                // The URL argument is required. The view model is requested for this fragment with
                // a factory carrying that URL.
                String string = bankListFragment.requireArguments().getString("sbp.payments.sdk.presentation.url");
                jb.i_2.b(string);
                ViewModelFactory factory = new ViewModelFactory(string, 0);
                return (AccountInfo) new a0.c_2(bankListFragment, factory).s(AccountInfo.class);
            case 1:
                return r0_2.f((ViewModelStoreOwner) this.target);
            default:
                Object obj = LocaleLayoutInflater.Companion;
                LocaleWrapper source = (LocaleWrapper) this.target;
                ObserverManager observer = source.observerManager;
                // The inflater is made from the wrapper's base context; the wrapper itself is
                // passed separately.
                LayoutInflater from = LayoutInflater.from(source.getBaseContext());
                return new LocaleLayoutInflater(observer, from, source, false);
        }
    }
}
