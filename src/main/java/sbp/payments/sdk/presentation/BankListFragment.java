/*
 * Screen listing banks for the payment URL taken from its arguments. The view model is created
 * lazily through ViewModelInitializer on first access. That happens when onViewCreated reads its
 * query state, or when the adapter's click callback passes a chosen bank to selectBank.
 * onViewCreated sets the title, attaches the adapter and restores the last search text. It then
 * starts two CollectBlock coroutines, which launchWhenStarted holds until the lifecycle reaches
 * STARTED, and last adds the search watcher.
 */
package sbp.payments.sdk.presentation;

import app.banklist.AccountInfo;
import app.banklist.CollectBlock;
import app.banklist.SearchTextWatcher;
import app.banklist.ViewModelInitializer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import sbp.payments.sdk.entity.BankDictionary;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;

import app.mobile.R;

import torlavia.BankListAdapter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import registry.ChatSessionRegistry;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class BankListFragment extends Fragment {
    public final Lazy viewModel;
    public final BankListAdapter bankAdapter;

    public BankListFragment() {
        super(R.layout.fragment_bank_list);
        ViewModelInitializer initializer = new ViewModelInitializer(0, this);
        this.viewModel = LazyKt.lazy(initializer);
        // The lambda reads viewModel only at click time, so building the adapter here does not
        // create the view model.
        this.bankAdapter = new BankListAdapter(bank -> ((AccountInfo) viewModel.getValue()).selectBank((BankDictionary) bank));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        View root = getView();
        if (root != null) {
            TextView title = (TextView) root.findViewById(R.id.title);
            if (title != null) {
                // requireArguments throws if the fragment has no arguments;
                // SBP.showBankSelectorFragment always sets them. Both checks read the same
                // argument, so if a URL passed both, the sub title set second would win.
                String url = requireArguments().getString("sbp.payments.sdk.presentation.url");
                if (url != null && ChatSessionRegistry.isQrUrl(url)) {
                    title.setText(getString(R.string.sbp_qr_dialog_title));
                }

                url = requireArguments().getString("sbp.payments.sdk.presentation.url");
                if (url != null && ChatSessionRegistry.isSubUrl(url)) {
                    title.setText(getString(R.string.sbp_sub_dialog_title));
                }
            }
        }

        RecyclerView recycler;
        root = getView();
        if (root != null) {
            recycler = (RecyclerView) root.findViewById(R.id.banks);
        } else {
            recycler = null;
        }

        if (recycler != null) {
            recycler.setAdapter(bankAdapter);
        }

        MutableStateFlow holder = ((AccountInfo) viewModel.getValue()).holder;
        // A null value means there is no earlier query, so the field keeps its layout text.
        final String lastQuery = (String) holder.getValue();
        if (lastQuery != null) {
            View searchRoot = getView();
            if (searchRoot != null) {
                TextView search = (EditText) searchRoot.findViewById(R.id.search);
                if (search != null) {
                    search.setText(lastQuery);
                }
            }
        }

        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this);
        CollectBlock block = new CollectBlock(this, null, 0);
        // CollectBlock variants 0 and 1 run as separate coroutines in this fragment's lifecycle
        // scope and are cancelled with it.
        scope.launchWhenStarted(block);
        LifecycleCoroutineScope secondScope = LifecycleOwnerKt.getLifecycleScope(this);
        CollectBlock secondBlock = new CollectBlock(this, null, 1);
        secondScope.launchWhenStarted(secondBlock);
        View listenerRoot = getView();
        if (listenerRoot != null) {
            TextView searchField = (EditText) listenerRoot.findViewById(R.id.search);
            if (searchField != null) {
                // The watcher is added after the saved query is written back, so restoring that
                // text does not fire it.
                searchField.addTextChangedListener(new SearchTextWatcher(0, this));
            }
        }
    }
}
