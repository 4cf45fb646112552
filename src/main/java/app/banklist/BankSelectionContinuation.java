/*
 * Collects two flows for a BankListFragment, with kind choosing which. Kind 0 receives the current
 * bank list, which may be null: it toggles the progress bar and the empty-list text, then hands
 * the list to the adapter. Any other kind receives a ReportTextWatcher pairing a bank with the
 * status from ResolveBankLinkJob. Depending on that status it shows an error dialog or starts the
 * bank's app. After a successful start it records the bank as recently chosen in the cache,
 * notifies an SBPResult activity, and posts the result that makes BankListDialogFragment dismiss.
 */
package app.banklist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;

import repository.BankInfoRepository;
import repository.CacheDataRepository;

import app.mobile.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;

import kotlinx.coroutines.flow.FlowCollector;

import model.ResolveStatus;

import sbp.payments.sdk.SBPResult;
import sbp.payments.sdk.data.entity.CacheKey;
import sbp.payments.sdk.entity.BankDictionary;
import sbp.payments.sdk.exception.InvalidUrlStringException;
import sbp.payments.sdk.presentation.BankListFragment;

import registry.ChatSessionRegistry;

public final class BankSelectionContinuation implements FlowCollector {
    public final int kind;
    public final BankListFragment fragment;

    public BankSelectionContinuation(BankListFragment bankListFragment, int i) {
        this.kind = i;
        this.fragment = bankListFragment;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        BankListFragment bankListFragment = this.fragment;
        Unit unit = Unit.INSTANCE;
        // i starts at 8 (View.GONE) and becomes 0 (View.VISIBLE) only for a non-null empty list.
        int i = 8;
        switch (this.kind) {
            case 0:
                List<BankDictionary> list = (List) obj;
                View view = bankListFragment.getView();
                ProgressBar progressBar = view != null ? (ProgressBar) view.findViewById(R.id.progressBar) : null;
                if (progressBar != null) {
                    // A null list means loading. For example, null shows the progress bar and
                    // hides the text; an empty list hides the bar and shows the text; three banks
                    // hide both.
                    progressBar.setVisibility(list == null ? View.VISIBLE : View.GONE);
                }
                View view2 = bankListFragment.getView();
                TextView textView = view2 != null ? (TextView) view2.findViewById(R.id.no_banks) : null;
                if (textView != null) {
                    if (list != null && list.isEmpty()) {
                        i = 0;
                    }
                    textView.setVisibility(i);
                }
                // Submit the new list to the adapter's differ
                // Resubmitting the same list instance is a no-op, so a list changed in place and
                // sent again does not refresh the rows.
                bankListFragment.bankAdapter.differ.submitList(list);
                return unit;
            default:
                ReportTextWatcher report = (ReportTextWatcher) obj;
                if (report != null) {
                    BankDictionary bankDictionary = report.bank;
                    // Only NOT_RESOLVED skips the launch; UNKNOWN, which ResolveBankLinkJob sets
                    // when the package lookup was not allowed, still attempts to start the app.
                    if (report.status == ResolveStatus.NOT_RESOLVED) {
                        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(bankListFragment.requireContext());
                        dialogBuilder.setTitle(R.string.sbp_error_title);
                        dialogBuilder.setMessage(R.string.sbp_error_bank_app_message);
                        dialogBuilder.setPositiveButton(R.string.sbp_ok, null);
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.show();
                    } else {
                        try {
                            // Any Throwable from startActivity, such as no activity handling the
                            // intent, is wrapped as a Result failure instead of propagating.
                            bankListFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(bankDictionary.getDboLink())));
                            obj = unit;
                        } catch (Throwable th) {
                            obj = ResultKt.createFailure(th);
                        }
                        Throwable error = obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null;
                        if (error != null) {
                            MaterialAlertDialogBuilder dialogBuilder2 = new MaterialAlertDialogBuilder(bankListFragment.requireContext());
                            dialogBuilder2.setTitle(R.string.sbp_error_title);
                            dialogBuilder2.setMessage(R.string.sbp_error_bank_app_message);
                            dialogBuilder2.setPositiveButton(R.string.sbp_ok, null);
                            dialogBuilder2.setCancelable(true);
                            dialogBuilder2.show();
                        }
                        // The recent list and the result are recorded only when the app start
                        // succeeded; after a failure only the error dialog appears.
                        if (!(obj instanceof Result.Failure)) {
                            Unit unit2 = (Unit) obj;
                            AccountInfo accountInfo = (AccountInfo) bankListFragment.viewModel.getValue();
                            accountInfo.getClass();
                            ((BankInfoRepository) accountInfo.repository).getClass();
                            Gson gson = ((BankInfoRepository) accountInfo.repository).gson;
                            CacheDataRepository cacheDataRepository = ((BankInfoRepository) accountInfo.repository).cache;
                            String str = accountInfo.url;
                            // A null URL skips the cache update and reaches the
                            // InvalidUrlStringException below.
                            if (str != null) {
                                // Move the chosen bank to the front of the recent list, keeping at most three
                                if (ChatSessionRegistry.isQrUrl(str)) {
                                    ArrayList arrayList = new ArrayList();
                                    arrayList.addAll(ChatSessionRegistry.parseSelected(cacheDataRepository.load(CacheKey.LAST_QR_SELECTED), gson));
                                    // Only the part of the link before the first ':' is stored, or
                                    // the whole link if it has none; for example
                                    // "bankapp:pay?id=1" stores "bankapp".
                                    String link = StringsKt.substringBefore(bankDictionary.getDboLink(), ':', bankDictionary.getDboLink());
                                    arrayList.remove(link);
                                    // Removing before inserting avoids duplicates. For example,
                                    // stored [a, b, c] with c chosen becomes [c, a, b]; with d
                                    // chosen it becomes [d, a, b, c], which take then cuts to [d,
                                    // a, b].
                                    arrayList.add(0, link);
                                    String json = gson.toJson(CollectionsKt.take(arrayList, 3));
                                    cacheDataRepository.save(CacheKey.LAST_QR_SELECTED, json);
                                } else if (!ChatSessionRegistry.isSubUrl(str)) {
                                    // A URL that is neither QR nor the isSubUrl kind throws here,
                                    // after the bank app has already been started.
                                    throw new InvalidUrlStringException(str);
                                } else {
                                    ArrayList arrayList2 = new ArrayList();
                                    arrayList2.addAll(ChatSessionRegistry.parseSelected(cacheDataRepository.load(CacheKey.LAST_SUB_SELECTED), gson));
                                    String link2 = StringsKt.substringBefore(bankDictionary.getDboLink(), ':', bankDictionary.getDboLink());
                                    arrayList2.remove(link2);
                                    arrayList2.add(0, link2);
                                    String json2 = gson.toJson(CollectionsKt.take(arrayList2, 3));
                                    cacheDataRepository.save(CacheKey.LAST_SUB_SELECTED, json2);
                                }
                                // The activity is notified only while the fragment is attached,
                                // and only if the activity implements SBPResult.
                                if (bankListFragment.isAdded()) {
                                    FragmentActivity activity = bankListFragment.getActivity();
                                    SBPResult sbpResult = activity instanceof SBPResult ? (SBPResult) activity : null;
                                    if (sbpResult != null) {
                                        sbpResult.onBankSelected();
                                    }
                                }
                                // When hosted by BankListDialogFragment, this parent manager is
                                // the dialog's child manager, whose listener for this key
                                // dismisses the dialog.
                                FragmentManager parentFragmentManager = bankListFragment.getParentFragmentManager();
                                Boolean bool = Boolean.TRUE;
                                Bundle resultBundle = new Bundle();
                                resultBundle.putBoolean("sbp.payments.sdk.opened", bool);
                                parentFragmentManager.setFragmentResult("sbp.payments.sdk.request.key", resultBundle);
                                return unit;
                            }
                            throw new InvalidUrlStringException(str);
                        }
                    }
                }
                // A null report does nothing.
                return unit;
        }
    }
}
