/*
 * Entry point of the payments SDK, used through the single shared INSTANCE. init must run first:
 * it stores the dependency container from KoinStarter and a weak reference to the application
 * context in Account's static fields. Each public show/get method throws
 * SbpLibraryNotInitializedException while Account.component is null, resolves the repository from
 * the container and runs verifyUrlOrFail. Only then is the URL passed on, either as a fragment
 * argument or straight to the repository's load flow.
 */
package sbp.payments.sdk;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.banklist.BankListDialogFragment;

import app.di.KoinStarter;

import state.Account;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import registry.ChatSessionRegistry;

import sbp.payments.sdk.exception.InvalidUrlStringException;
import sbp.payments.sdk.exception.SbpLibraryNotInitializedException;
import sbp.payments.sdk.presentation.BankListFragment;

import kotlinx.coroutines.flow.Flow;

import org.koin.core.KoinApplication;

import domain.Resolver;

import repository.BankInfoRepository;

public final class SBP {
    public final static SBP INSTANCE = new SBP();
    private SBP() {
    }

    public static final String REQUEST_KEY = "sbp.payments.sdk.request.key";
    public static final String PARAM_OPENED = "sbp.payments.sdk.opened";

    /**
     * An existing component is kept, so repeat calls don't replace it. The context reference is
     * replaced only when none is stored or its referent has been cleared.
     */
    public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (Account.component == null) {
            Account.component = KoinStarter.koinApplication;
        }

        Reference contextRef = Account.appContextRef;
        Context setting = contextRef != null ? (Context) contextRef.get() : null;

        if (setting == null) {
            Account.appContextRef = new WeakReference(context.getApplicationContext());
        }
    }

    /**
     * The URL is validated before the tag check, so an invalid URL throws even when the dialog is
     * already showing. A second valid call while the tagged dialog is added shows nothing new.
     */
    public final void showBankSelectorBottomSheetDialog(FragmentManager fragmentManager, String url) {
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        KoinApplication component = Account.component;
        if (component == null) {
            throw SbpLibraryNotInitializedException.INSTANCE;
        }
        // Resolve the repository from the SDK's dependency container.
        BankInfoRepository bankInfoRepository = (BankInfoRepository) (Resolver) component.getKoin().get(Reflection.getOrCreateKotlinClass(Resolver.class), null, null);
        verifyUrlOrFail(url);

        if (fragmentManager.findFragmentByTag("sbp.payments.sdk.presentation.BankListDialogFragment") == null) {
            BankListDialogFragment dialog = new BankListDialogFragment();

            Bundle args = new Bundle();
            args.putString("sbp.payments.sdk.presentation.url", url);
            dialog.setArguments(args);

            dialog.show(fragmentManager, "sbp.payments.sdk.presentation.BankListDialogFragment");
        }
    }

    /**
     * The QR form is tested first, so a URL matching both forms goes only through verifyQrUrl. A
     * null URL throws with the message "Invalid URL: null"; any other URL matching neither form
     * throws with that URL in the message.
     */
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

    /**
     * Returns a new fragment on every call and leaves adding it to the caller.
     */
    public final BankListFragment showBankSelectorFragment(String url) {
        KoinApplication component = Account.component;
        if (component == null) {
            throw SbpLibraryNotInitializedException.INSTANCE;
        }
        BankInfoRepository bankInfoRepository = (BankInfoRepository) (Resolver) component.getKoin().get(Reflection.getOrCreateKotlinClass(Resolver.class), null, null);
        verifyUrlOrFail(url);
        BankListFragment bankList = new BankListFragment();

        Bundle args = new Bundle();
        // BankListFragment reads this key in onViewCreated to choose its title.
        args.putString("sbp.payments.sdk.presentation.url", url);
        bankList.setArguments(args);

        return bankList;
    }

    /**
     * An invalid URL throws here, at call time, before any flow is created; a valid one gets the
     * repository's createLoadFlow result unchanged.
     */
    public final Flow getBankList(String url) {
        KoinApplication component = Account.component;
        if (component == null) {
            throw SbpLibraryNotInitializedException.INSTANCE;
        }
        BankInfoRepository bankInfoRepository = (BankInfoRepository) (Resolver) component.getKoin().get(Reflection.getOrCreateKotlinClass(Resolver.class), null, null);
        verifyUrlOrFail(url);
        return bankInfoRepository.createLoadFlow(url);
    }
}
