package sbp.payments.sdk.presentation;

import banklist.BankListViewModel;
import banklist.CollectBlock;
import banklist.CollectorJob;
import app.banklist.SearchTextWatcher;
import banklist.Unset;
import app.banklist.ViewModelInitializer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.o_2;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import androidx.lifecycle.r0_2;
import androidx.recyclerview.widget.RecyclerView;

import app.mobile.R;

import torlavia.BankListAdapter;

import runtime.Preconditions;

import links.ChatSessionRegistry;

import coroutines.CoroutineLauncher;

import common.AccountInfo;

import loading.BalanceViewHolder;

import markers.UnsetMarker;

public final class BankListFragment extends Fragment {
    public final AccountInfo viewModel;
    public final BankListAdapter bankAdapter;

    public BankListFragment() {
        super(0);
        ViewModelInitializer initializer = new ViewModelInitializer(0, this);
        this.viewModel = new AccountInfo(initializer);
        this.bankAdapter = new BankListAdapter(new o_2(2, this));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Preconditions.checkParameterNotNull(view, "view");
        View root = getView();
        if (root != null) {
            TextView title = (TextView) root.findViewById(R.id.title);
            if (title != null) {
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

        BalanceViewHolder holder = ((BankListViewModel) viewModel.getValue()).holder;
        // The state holder keeps a marker object in place of null.
        Unset nullMarker = UnsetMarker.NULL_MARKER;
        Object current = BalanceViewHolder.UPDATER.get(holder);
        final String lastQuery = (String) (current == nullMarker ? null : current);
        if (lastQuery != null) {
            View searchRoot = getView();
            if (searchRoot != null) {
                TextView search = (EditText) searchRoot.findViewById(R.id.search);
                if (search != null) {
                    search.setText(lastQuery);
                }
            }
        }

        LifecycleCoroutineScopeImpl scope = r0_2.e(this);
        CollectBlock block = new CollectBlock(this, null, 0);
        CoroutineLauncher.launch(scope, null, null, new CollectorJob(scope, block, null), 3);
        LifecycleCoroutineScopeImpl secondScope = r0_2.e(this);
        CollectBlock secondBlock = new CollectBlock(this, null, 1);
        CoroutineLauncher.launch(secondScope, null, null, new CollectorJob(secondScope, secondBlock, null), 3);
        View listenerRoot = getView();
        if (listenerRoot != null) {
            TextView searchField = (EditText) listenerRoot.findViewById(R.id.search);
            if (searchField != null) {
                searchField.addTextChangedListener(new SearchTextWatcher(0, this));
            }
        }
    }
}
