/*
 * Filters a list of bank dictionary entries by a search query, packaged as a three-argument
 * suspend lambda. invoke takes the list, the query and a continuation, stores the first two on a
 * fresh instance, and runs invokeSuspend directly; that body never suspends. A null or blank query
 * returns the input list itself, while any other query yields a new list of the entries whose bank
 * name contains it, case ignored.
 */
package app.banklist;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

import sbp.payments.sdk.entity.BankDictionary;

public final class BankFilterFunction extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public List L$0;
    public String L$1;

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        List list = (List) obj;
        String str = (String) obj2;
        Continuation continuation = (Continuation) obj3;
        // A new instance per call keeps each call's list and query apart; the arity 3 passed to
        // the superclass matches the three invoke arguments.
        BankFilterFunction bankFilterFunction = new BankFilterFunction(3, continuation);
        bankFilterFunction.L$0 = list;
        bankFilterFunction.L$1 = str;
        return bankFilterFunction.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Iterable iterable = this.L$0;
        String str = this.L$1;
        // Keep only banks whose name contains the query, ignoring case
        if (str != null && !StringsKt.isBlank(str)) {
            ArrayList arrayList = new ArrayList();
            for (Object obj2 : iterable) {
                // Matching ignores case, so the query "BANK" keeps an entry named "City bank", and
                // entry order is preserved.
                if (StringsKt.contains(((BankDictionary) obj2).getBankName(), str, true)) {
                    arrayList.add(obj2);
                }
            }
            return arrayList;
        }
        // The same list object is returned, not a copy, so a query of "  " shows every bank.
        return iterable;
    }

    public BankFilterFunction(int i, Continuation continuation) {
        super(i, continuation);
    }
}
