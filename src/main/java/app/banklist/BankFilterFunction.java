package app.banklist;

import ib.q;

import java.util.ArrayList;
import java.util.List;

import sbp.payments.sdk.entity.BankDictionary;

import va.m_2;

public final class BankFilterFunction extends bb.i_2 implements q {
    public List L$0;
    public String L$1;

    @Override
    public final Object d(Object obj, Object obj2, Object obj3) {
        List list = (List) obj;
        String str = (String) obj2;
        za.c_2 continuation = (za.c_2) obj3;
        // Each call gets a fresh instance, so separate combinations never share L$0 and L$1.
        BankFilterFunction bankFilterFunction = new BankFilterFunction(3, continuation);
        bankFilterFunction.L$0 = list;
        bankFilterFunction.L$1 = str;
        return bankFilterFunction.l(m_2.a);
    }

    @Override
    public final Object l(Object obj) {
        ab.a_2 suspended = ab.a_2.COROUTINE_SUSPENDED;
        a.a_2.N(obj);
        Iterable iterable = this.L$0;
        String str = this.L$1;
        // Keep only banks whose name contains the query, ignoring case
        if (str != null && !qb.h.a0(str)) {
            ArrayList arrayList = new ArrayList();
            for (Object obj2 : iterable) {
                if (qb.h.T(((BankDictionary) obj2).getBankName(), str, true)) {
                    arrayList.add(obj2);
                }
            }
            return arrayList;
        }
        // With no usable query the incoming list object itself is returned, not a copy. Every bank
        // stays visible.
        return iterable;
    }

    public BankFilterFunction(int i, za.c_2 continuation) {
        super(i, continuation);
    }
}
