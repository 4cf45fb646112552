package app.banklist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.q;

import ib.p_2;

import link.DeepLinkChecker;

import model.ResolveStatus;

import sbp.payments.sdk.entity.BankDictionary;

import va.m_2;

/**
 * kind 0 checks whether any app can open a bank's link and posts the outcome. kind 1 attaches a
 * lifecycle scope to its lifecycle, or cancels the scope's job.
 */
public final class ResolveBankLinkJob extends bb.i_2 implements p_2 {
    public Object L$0;
    public final int kind;
    public final Object payload;

    public ResolveBankLinkJob(AccountInfo accountInfo, BankDictionary bankDictionary, za.c_2 continuation) {
        super(2, continuation);
        this.kind = 0;
        this.L$0 = accountInfo;
        this.payload = bankDictionary;
    }

    @Override
    public final za.c_2 j(Object obj, za.c_2 continuation) {
        switch (this.kind) {
            case 0:
                return new ResolveBankLinkJob((AccountInfo) this.L$0, (BankDictionary) this.payload, continuation);
            default:
                ResolveBankLinkJob resolveBankLinkJob = new ResolveBankLinkJob((LifecycleCoroutineScopeImpl) this.payload, continuation);
                resolveBankLinkJob.L$0 = obj;
                return resolveBankLinkJob;
        }
    }

    @Override
    public final Object l(Object obj) {
        switch (this.kind) {
            case 0:
                ab.a_2 suspended = ab.a_2.COROUTINE_SUSPENDED;
                a.a_2.N(obj);
                AccountInfo accountInfo = (AccountInfo) this.L$0;
                DeepLinkChecker checker = accountInfo.linkChecker;
                BankDictionary bankDictionary = (BankDictionary) this.payload;
                String dboLink = bankDictionary.getDboLink();
                Context context = checker.context;
                ResolveStatus status;
                resolve:
                {
                    // Without package visibility the lookup cannot be trusted
                    if (Build.VERSION.SDK_INT >= 30) {
                        Object granted;
                        try {
                            // An exception from the check counts as not granted. Both end in
                            // UNKNOWN, not NOT_RESOLVED, so the collector still tries to open the
                            // link.
                            granted = h0.f_2.a(context, "android.permission.QUERY_ALL_PACKAGES") == 0;
                        } catch (Throwable th) {
                            granted = a.a_2.h(th);
                        }
                        Boolean fallback = Boolean.FALSE;
                        if (!(Boolean) (granted instanceof va.h ? fallback : granted)) {
                            status = ResolveStatus.UNKNOWN;
                            break resolve;
                        }
                    }
                    // A null resolveActivity gives NOT_RESOLVED, which the collector answers with
                    // a dialog instead of a launch.
                    status = new Intent("android.intent.action.VIEW", Uri.parse(dboLink))
                            .resolveActivity(context.getPackageManager()) != null ? ResolveStatus.RESOLVED : ResolveStatus.NOT_RESOLVED;
                }
                // The outcome is posted to bankSelection, which BankSelectionContinuation
                // collects.
                accountInfo.bankSelection.l(new ReportTextWatcher(bankDictionary, status));
                return m_2.a;
            default:
                ab.a_2 suspended2 = ab.a_2.COROUTINE_SUSPENDED;
                a.a_2.N(obj);
                sb.r_2 scope = (sb.r_2) this.L$0;
                LifecycleCoroutineScopeImpl lifecycleCoroutineScopeImpl = (LifecycleCoroutineScopeImpl) this.payload;
                Lifecycle lifecycle = lifecycleCoroutineScopeImpl.a;
                q state = ((LifecycleRegistry) lifecycle).d;
                q qVar = q.INITIALIZED;
                // DESTROYED is the only state below INITIALIZED, so a destroyed lifecycle gets no
                // observer and the scope's job is cancelled instead.
                if (state.compareTo(qVar) >= 0) {
                    lifecycle.a(lifecycleCoroutineScopeImpl);
                } else {
                    sb.q0_2 job = (sb.q0_2) scope.n().d(sb.q.b);
                    if (job != null) {
                        job.b(null);
                    }
                }
                return m_2.a;
        }
    }

    @Override
    public final Object i(Object obj, Object obj2) {
        sb.r_2 scope = (sb.r_2) obj;
        za.c_2 continuation = (za.c_2) obj2;
        switch (this.kind) {
            case 0:
                ResolveBankLinkJob resolveBankLinkJob = new ResolveBankLinkJob((AccountInfo) this.L$0, (BankDictionary) this.payload, continuation);
                // The body has no suspension point, so it runs to completion on this call.
                resolveBankLinkJob.l(m_2.a);
                return m_2.a;
            default:
                ResolveBankLinkJob resolveBankLinkJob2 = (ResolveBankLinkJob) j(scope, continuation);
                resolveBankLinkJob2.l(m_2.a);
                return m_2.a;
        }
    }

    public ResolveBankLinkJob(LifecycleCoroutineScopeImpl lifecycleCoroutineScopeImpl, za.c_2 continuation) {
        super(2, continuation);
        this.kind = 1;
        this.payload = lifecycleCoroutineScopeImpl;
    }
}
