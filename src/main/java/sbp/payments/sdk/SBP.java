package sbp.payments.sdk;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.d_2;

import app.banklist.BankListDialogFragment;

import app.di.KoinStarter;

import state.Account;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import runtime.ClassReferences;
import runtime.Preconditions;

import links.ChatSessionRegistry;

import sbp.payments.sdk.exception.InvalidUrlStringException;
import sbp.payments.sdk.exception.SbpLibraryNotInitializedException;
import sbp.payments.sdk.presentation.BankListFragment;

import common.BundleArg;

import loading.LoadFlow;

import container.AppComponent;

import scope.ScopeOwner;

import domain.Resolver;

import repository.BankInfoRepository;

public final class SBP {
    public final static SBP INSTANCE = new SBP();
    private SBP() {
    }

    public static final String REQUEST_KEY = "sbp.payments.sdk.request.key";
    public static final String PARAM_OPENED = "sbp.payments.sdk.opened";

    public final void init(Context context) {
        Preconditions.checkParameterNotNull(context, "context");
        if (Account.component == null) {
            Account.component = KoinStarter.koinApplication;
        }

        Reference contextRef = Account.appContextRef;
        Context setting = contextRef != null ? (Context) contextRef.get() : null;

        if (setting == null) {
            Account.appContextRef = new WeakReference(context.getApplicationContext());
        }
    }

    public final void showBankSelectorBottomSheetDialog(FragmentManager fragmentManager, String url) {
        Preconditions.checkParameterNotNull(fragmentManager, "fragmentManager");
        AppComponent component = Account.component;
        if (component == null) {
            throw SbpLibraryNotInitializedException.INSTANCE;
        }
        // Resolve the repository from the SDK's dependency container.
        BankInfoRepository bankInfoRepository = (BankInfoRepository) (Resolver) ((ScopeOwner) component.registry.owner).rootScope.get(null, ClassReferences.of(Resolver.class));
        verifyUrlOrFail(url);

        if (fragmentManager.findFragmentByTag("sbp.payments.sdk.presentation.BankListDialogFragment") == null) {
            BankListDialogFragment dialog = new BankListDialogFragment();

            BundleArg[] args = new BundleArg[1];
            args[0] = new BundleArg("sbp.payments.sdk.presentation.url", url);
            dialog.setArguments(d_2.a(args));

            dialog.show(fragmentManager, "sbp.payments.sdk.presentation.BankListDialogFragment");
        }
    }

    private void verifyUrlOrFail(String url) {
        if (url == null) {
            throw new InvalidUrlStringException(null);
        } else {
            if (ChatSessionRegistry.isQrUrl(url)) {
                BankInfoRepository.verifyQrUrl(url);
            } else {
                if (!ChatSessionRegistry.isSubUrl(url)) {
                    throw new InvalidUrlStringException(url);
                }

                BankInfoRepository.verifySubUrl(url);
            }
        }
    }

    public final BankListFragment showBankSelectorFragment(String url) {
        AppComponent component = Account.component;
        if (component == null) {
            throw SbpLibraryNotInitializedException.INSTANCE;
        }
        BankInfoRepository bankInfoRepository = (BankInfoRepository) (Resolver) ((ScopeOwner) component.registry.owner).rootScope.get(null, ClassReferences.of(Resolver.class));
        verifyUrlOrFail(url);
        BankListFragment bankList = new BankListFragment();

        BundleArg[] args = new BundleArg[1];
        args[0] = new BundleArg("sbp.payments.sdk.presentation.url", url);
        bankList.setArguments(d_2.a(args));

        return bankList;
    }

    public final LoadFlow getBankList(String url) {
        AppComponent component = Account.component;
        if (component == null) {
            throw SbpLibraryNotInitializedException.INSTANCE;
        }
        BankInfoRepository bankInfoRepository = (BankInfoRepository) (Resolver) ((ScopeOwner) component.registry.owner).rootScope.get(null, ClassReferences.of(Resolver.class));
        verifyUrlOrFail(url);
        return bankInfoRepository.createLoadFlow(url);
    }
}
