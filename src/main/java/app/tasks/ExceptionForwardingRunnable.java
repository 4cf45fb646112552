/*
 * Runs a wrapped Runnable and reports its outcome to a SettableFuture, with kind choosing the
 * policy. Kind 0 records the exception and rethrows it, and kind 1 records it and returns
 * normally. Any other value also completes the future on success. ExecutorSubmitter creates these
 * around the tasks it hands to an executor.
 */
package app.tasks;

import futures.SettableFuture;

import futurestate.FutureStates;

public final class ExceptionForwardingRunnable implements Runnable {
    public final Runnable task;
    public final int kind;
    public final SettableFuture completer;

    public ExceptionForwardingRunnable(Runnable task, SettableFuture completer, int kind) {
        this.kind = kind;
        this.task = task;
        this.completer = completer;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Forward the failure and rethrow it
                Runnable failFastTask = task;
                try {
                    failFastTask.run();
                    return;
                } catch (Exception e) {
                    completer.setException(e);
                    // Rethrowing lets the executing thread see the failure as well, after
                    // completer already holds it.
                    throw e;
                }
            case 1:
                // Forward the failure without rethrowing
                Runnable guardedTask = task;
                try {
                    guardedTask.run();
                } catch (Exception e) {
                    completer.setException(e);
                }
                break;
            default:
                // Complete the future with the null sentinel on success
                Runnable completingTask = task;
                SettableFuture future = completer;
                try {
                    completingTask.run();
                    FutureNode node = (FutureNode) future.future;
                    // The sentinel stands in for the void result because null is the value
                    // casValue expects to find in an uncompleted slot.
                    Object nullValue = FutureStates.NULL;
                    // The compare-and-set expects null, so completion runs only when the slot was
                    // still empty; otherwise the existing value is left as it is.
                    if (FutureStates.ATOMIC_HELPER.casValue(node, null, nullValue)) {
                        FutureStates.complete(node);
                    }
                } catch (Exception e) {
                    future.setException(e);
                }
        }

    }
}
