package app.banklist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.w0_2;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.q;
import androidx.recyclerview.widget.AsyncListDiffer;

import com.google.gson.Gson;

import repository.BankInfoRepository;
import repository.CacheDataRepository;

import app.mobile.R;

import j$.util.DesugarCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import model.ResolveStatus;

import sbp.payments.sdk.SBPResult;
import sbp.payments.sdk.data.entity.CacheKey;
import sbp.payments.sdk.entity.BankDictionary;
import sbp.payments.sdk.exception.InvalidUrlStringException;
import sbp.payments.sdk.presentation.BankListFragment;

import util.ChatSessionRegistry;

import va.m_2;

/**
 * Flow collector for BankListFragment. kind 0 receives the bank list (null while loading); other
 * kinds receive a link-resolution result.
 */
public final class BankSelectionContinuation implements vb.g_2 {
    public final int kind;
    public final BankListFragment fragment;

    public BankSelectionContinuation(BankListFragment bankListFragment, int i) {
        this.kind = i;
        this.fragment = bankListFragment;
    }

    @Override
    public final Object h(Object obj, za.c_2 continuation) {
        BankListFragment bankListFragment = this.fragment;
        m_2 unit = m_2.a;
        int i = 8;
        switch (this.kind) {
            case 0:
                List<BankDictionary> list = (List) obj;
                View view = bankListFragment.getView();
                ProgressBar progressBar = view != null ? (ProgressBar) view.findViewById(R.id.progressBar) : null;
                if (progressBar != null) {
                    // The spinner shows only while the list is null. The "no banks" label shows
                    // only for a loaded but empty list; null hides it.
                    progressBar.setVisibility(list == null ? 0 : 8);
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
                AsyncListDiffer differ = bankListFragment.bankAdapter.a;
                androidx.recyclerview.widget.c_2 updateCallback = differ.a;
                // Each submission bumps the generation, so a background diff started for an older
                // list can see that it was superseded and drop its result.
                int generation = ++differ.g;
                List previous = differ.e;
                // Resubmitting the same list instance is a no-op, so a list changed in place and
                // sent again does not refresh the rows.
                if (list != previous) {
                    // Clearing is applied at once as a removal of every old row, with no diff.
                    if (list == null) {
                        int size = previous.size();
                        differ.e = null;
                        differ.f = Collections.EMPTY_LIST;
                        updateCallback.d(0, size);
                        differ.a();
                    } else if (previous == null) {
                        differ.e = list;
                        differ.f = DesugarCollections.unmodifiableList(list);
                        updateCallback.b(0, list.size());
                        differ.a();
                    } else {
                        ((Executor) differ.b.a).execute(new androidx.recyclerview.widget.g_2(differ, previous, list, generation));
                    }
                }
                return unit;
            default:
                ReportTextWatcher report = (ReportTextWatcher) obj;
                if (report != null) {
                    BankDictionary bankDictionary = report.bank;
                    // No app resolves the link: only the dialog is shown. Nothing is launched,
                    // recorded or reported to the parent.
                    if (report.status == ResolveStatus.NOT_RESOLVED) {
                        f5.b_2 dialogBuilder = new f5.b_2(bankListFragment.requireContext());
                        dialogBuilder.q();
                        dialogBuilder.o();
                        dialogBuilder.p();
                        ((g.f_2) dialogBuilder.c).m = true;
                        dialogBuilder.n();
                    } else {
                        try {
                            // Launch failures are caught and turned into a failure value, for
                            // example when no activity accepts the intent. They do not propagate.
                            bankListFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(bankDictionary.getDboLink())));
                            obj = unit;
                        } catch (Throwable th) {
                            obj = a.a_2.h(th);
                        }
                        Throwable error = va.i_2.a(obj);
                        // After a failed launch, obj holds the failure, so the recent-list update
                        // and the result below are skipped.
                        if (error != null) {
                            f5.b_2 dialogBuilder2 = new f5.b_2(bankListFragment.requireContext());
                            dialogBuilder2.q();
                            dialogBuilder2.o();
                            dialogBuilder2.p();
                            ((g.f_2) dialogBuilder2.c).m = true;
                            dialogBuilder2.n();
                        }
                        if (!(obj instanceof va.h)) {
                            m_2 unit2 = (m_2) obj;
                            AccountInfo accountInfo = (AccountInfo) bankListFragment.viewModel.getValue();
                            accountInfo.getClass();
                            ((BankInfoRepository) accountInfo.repository).getClass();
                            Gson gson = ((BankInfoRepository) accountInfo.repository).gson;
                            CacheDataRepository cacheDataRepository = ((BankInfoRepository) accountInfo.repository).cache;
                            String str = accountInfo.url;
                            if (str != null) {
                                // Move the chosen bank to the front of the recent list, keeping at most three
                                if (ChatSessionRegistry.isQrLink(str)) {
                                    ArrayList arrayList = new ArrayList();
                                    arrayList.addAll(ChatSessionRegistry.parseLinks(cacheDataRepository.load(CacheKey.LAST_QR_SELECTED), gson));
                                    String link = qb.h.i0(bankDictionary.getDboLink(), ':');
                                    // Removing before inserting moves a repeated choice to the
                                    // front instead of duplicating it. [A,B,C] with C picked gives
                                    // [C,A,B]; with D picked, [D,A,B,C] is cut to [D,A,B].
                                    arrayList.remove(link);
                                    arrayList.add(0, link);
                                    String json = gson.toJson(wa.i_2.c0(arrayList, 3));
                                    cacheDataRepository.save(CacheKey.LAST_QR_SELECTED, json);
                                } else if (!ChatSessionRegistry.isSubscriptionLink(str)) {
                                    throw new InvalidUrlStringException(str);
                                } else {
                                    ArrayList arrayList2 = new ArrayList();
                                    arrayList2.addAll(ChatSessionRegistry.parseLinks(cacheDataRepository.load(CacheKey.LAST_SUB_SELECTED), gson));
                                    String link2 = qb.h.i0(bankDictionary.getDboLink(), ':');
                                    arrayList2.remove(link2);
                                    arrayList2.add(0, link2);
                                    String json2 = gson.toJson(wa.i_2.c0(arrayList2, 3));
                                    cacheDataRepository.save(CacheKey.LAST_SUB_SELECTED, json2);
                                }
                                // The host is told only while this fragment is attached and its
                                // activity implements SBPResult.
                                if (bankListFragment.isAdded()) {
                                    FragmentActivity activity = bankListFragment.getActivity();
                                    SBPResult sbpResult = activity instanceof SBPResult ? (SBPResult) activity : null;
                                    if (sbpResult != null) {
                                        sbpResult.onBankSelected();
                                    }
                                }
                                FragmentManager parentFragmentManager = bankListFragment.getParentFragmentManager();
                                Boolean bool = Boolean.TRUE;
                                Bundle resultBundle = com.bumptech.glide.d_2.a(new va.g_2("sbp.payments.sdk.opened", bool));
                                // The "opened" result goes straight to a listener whose lifecycle
                                // is at least STARTED. Otherwise it is stored under the request
                                // key for later delivery, replacing any earlier pending bundle.
                                w0_2 resultListener = (w0_2) parentFragmentManager.l.get("sbp.payments.sdk.request.key");
                                if (resultListener != null) {
                                    q qVar = q.STARTED;
                                    LifecycleRegistry lifecycleRegistry = (LifecycleRegistry) resultListener.a;
                                    if (lifecycleRegistry.d.isAtLeast(qVar)) {
                                        resultListener.b.f(resultBundle);
                                    } else {
                                        parentFragmentManager.k.put("sbp.payments.sdk.request.key", resultBundle);
                                    }
                                } else {
                                    parentFragmentManager.k.put("sbp.payments.sdk.request.key", resultBundle);
                                }
                                if (FragmentManager.H(2)) {
                                    Log.v("FragmentManager", "Setting fragment result with key sbp.payments.sdk.request.key and result " + resultBundle);
                                }
                                return unit;
                            }
                            // A null URL also throws, and likewise only after the launch.
                            throw new InvalidUrlStringException(str);
                        }
                    }
                }
                return unit;
        }
    }
}
