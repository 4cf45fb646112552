/*
 * Runs as a coroutine body for an AccountInfo and a chosen bank. invokeSuspend checks, through the
 * package manager of the SbpClient's context, whether an activity handles a VIEW intent for the
 * bank's link. It stores the bank and the resulting status as a ReportTextWatcher in the
 * AccountInfo's bankSelection value, where BankSelectionContinuation picks it up. create and
 * invoke each build a fresh job from the same account and bank, and invoke runs the body at once
 * without suspending.
 */
package app.banklist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import client.SbpClient;

import model.ResolveStatus;

import sbp.payments.sdk.entity.BankDictionary;

/**
 * kind 0 checks whether any app can open a bank's link and posts the outcome.
 */
public final class ResolveBankLinkJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the AccountInfo whose link checker and bankSelection the body uses.
     */
    public Object L$0;
    public final int kind;
    public final Object payload;

    public ResolveBankLinkJob(AccountInfo accountInfo, BankDictionary bankDictionary, Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        this.L$0 = accountInfo;
        this.payload = bankDictionary;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
                return new ResolveBankLinkJob((AccountInfo) this.L$0, (BankDictionary) this.payload, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                AccountInfo accountInfo = (AccountInfo) this.L$0;
                SbpClient checker = accountInfo.linkChecker;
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
                            // A result of 0 means the permission is granted. A thrown error
                            // becomes a Result failure, which the next check treats as not
                            // granted.
                            granted = ContextCompat.checkSelfPermission(context, "android.permission.QUERY_ALL_PACKAGES") == 0;
                        } catch (Throwable th) {
                            granted = ResultKt.createFailure(th);
                        }
                        Boolean fallback = Boolean.FALSE;
                        // For example, on API 33 without the permission the status is UNKNOWN and
                        // no lookup happens; below API 30 the permission check is skipped
                        // entirely.
                        if (!(Boolean) (granted instanceof Result.Failure ? fallback : granted)) {
                            status = ResolveStatus.UNKNOWN;
                            break resolve;
                        }
                    }
                    // A null activity from resolveActivity yields NOT_RESOLVED, for which
                    // BankSelectionContinuation shows an error without trying to launch.
                    status = new Intent("android.intent.action.VIEW", Uri.parse(dboLink))
                            .resolveActivity(context.getPackageManager()) != null ? ResolveStatus.RESOLVED : ResolveStatus.NOT_RESOLVED;
                }
                // Each call replaces the previous selection with this bank and its status.
                accountInfo.bankSelection.setValue(new ReportTextWatcher(bankDictionary, status));
                return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
                ResolveBankLinkJob resolveBankLinkJob = new ResolveBankLinkJob((AccountInfo) this.L$0, (BankDictionary) this.payload, continuation);
                // The body's own return value is discarded and Unit is always returned.
                resolveBankLinkJob.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
    }
}
