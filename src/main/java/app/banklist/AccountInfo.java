package app.banklist;

import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import client.SbpClient;

import domain.Resolver;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import sbp.payments.sdk.entity.BankDictionary;

/**
 * The bank picker's view model (one per BankListFragment): loads the banks for the link once,
 * keeps the search query, and posts the outcome of a bank choice.
 */
public final class AccountInfo extends ViewModel {
    public final String url;
    public final Resolver repository;
    public final SbpClient linkChecker;
    /** The loaded banks; null while loading, empty when none could be loaded. */
    public final MutableStateFlow banks = StateFlowKt.MutableStateFlow(null);
    /** The search query; null until the user types. */
    public final MutableStateFlow holder = StateFlowKt.MutableStateFlow(null);
    /** The last picked bank and its resolve status (ReportTextWatcher); null once handled. */
    public final MutableStateFlow bankSelection = StateFlowKt.MutableStateFlow(null);
    /** The banks whose name contains the query (null while loading). */
    public final Flow filteredBanks;

    public AccountInfo(String url, Resolver repository, SbpClient linkChecker) {
        this.url = url;
        this.repository = repository;
        this.linkChecker = linkChecker;
        Function3 filter = (list, query, continuation) -> list == null ? null
                : new BankFilterFunction(3, (Continuation) continuation).invoke(list, query, continuation);
        this.filteredBanks = FlowKt.combine(banks, holder, filter);
        FlowCollector store = (value, continuation) -> {
            banks.setValue(value);
            return Unit.INSTANCE;
        };
        Function2 load = (scope, continuation) -> repository.createLoadFlow(url).collect(store, (Continuation) continuation);
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), CoroutineExceptionHandlerKt.CoroutineExceptionHandler((context, error) -> {
            // No dictionary from the server and none cached: the list shows "no banks".
            Log.w("AccountInfo", "Failed to load the banks for " + url, error);
            banks.setValue(CollectionsKt.emptyList());
            return Unit.INSTANCE;
        }), CoroutineStart.DEFAULT, load);
    }

    /** Checks whether the bank's app can open the link and posts the outcome to bankSelection. */
    public final Job selectBank(BankDictionary bank) {
        return BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResolveBankLinkJob(this, bank, null));
    }
}
