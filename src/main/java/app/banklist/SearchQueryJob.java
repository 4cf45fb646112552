/*
 * Hand-written suspend lambda: invoke copies it through create and runs invokeSuspend.
 * invokeSuspend writes the query into the view model's holder flow and finishes without
 * suspending. That write makes filteredBanks combine again with the current banks.
 */
package app.banklist;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Coroutine body launched for each edit of the search field: stores the query in the view model. */
public final class SearchQueryJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AccountInfo viewModel;
    public final String query;

    public SearchQueryJob(AccountInfo viewModel, String query, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.query = query;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SearchQueryJob(viewModel, query, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SearchQueryJob) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The query is stored as given, null included, and the combine's filter receives it
        // unchanged.
        viewModel.holder.setValue(query);
        return Unit.INSTANCE;
    }
}
