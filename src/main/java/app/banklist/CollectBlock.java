/*
 * Runs one flow collection for the bank list as a hand-written suspend lambda. invoke builds a
 * fresh copy through create and starts it. invokeSuspend is a state machine on label: state 0
 * takes the view model from the fragment, chooses the flow by kind and starts collecting, and
 * state 1 is the resumption after that. Kind 0 feeds the filtered banks straight into
 * BankSelectionContinuation. Kind 1 wraps it so that each selection is cleared from the view model
 * once it has been handled.
 */
package app.banklist;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

import sbp.payments.sdk.presentation.BankListFragment;

/**
 * Coroutine body the bank list runs while started: kind 0 collects the filtered banks, kind 1 the
 * bank choices, each into BankSelectionContinuation of the same kind. A choice is handled once.
 */
public final class CollectBlock extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BankListFragment fragment;
    public final int kind;
    /**
     * 0 before the first run and 1 once collection has started. Any other value ends in the
     * IllegalStateException.
     */
    private int label;

    public CollectBlock(BankListFragment fragment, Continuation continuation, int kind) {
        super(2, continuation);
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each start gets its own instance, so its label begins at 0.
        return new CollectBlock(fragment, completion, kind);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CollectBlock) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                AccountInfo viewModel = (AccountInfo) fragment.viewModel.getValue();
                BankSelectionContinuation target = new BankSelectionContinuation(fragment, kind);
                Flow flow;
                FlowCollector collector;
                if (kind == 0) {
                    flow = viewModel.filteredBanks;
                    collector = target;
                } else {
                    MutableStateFlow selection = viewModel.bankSelection;
                    flow = selection;
                    collector = (value, continuation) -> {
                        Object handled = target.emit(value, continuation);
                        // Consumed: a recreated view must not open the bank again.
                        selection.compareAndSet(value, null);
                        return handled;
                    };
                }
                label = 1;
                // If collect suspends, the marker is passed up and a later resume enters state 1,
                // which only rethrows a failure.
                if (flow.collect(collector, this) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
                return Unit.INSTANCE;
            case 1:
                ResultKt.throwOnFailure(result);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
