/*
 * When run by a scheduler, passes task on to owner.executor wrapped in an
 * ExceptionForwardingRunnable whose policy comes from this object's kind: 0 maps to 0, 1 maps to
 * 2, and any other value maps to 1.
 */
package app.tasks;

import futures.SettableFuture;

public final class ExecutorSubmitter implements Runnable {
    public final int kind;
    public final ExecutorHolder owner;
    public final Runnable task;
    public final SettableFuture completer;

    public ExecutorSubmitter(ExecutorHolder owner, Runnable task, SettableFuture completer, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
        this.completer = completer;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.executor.execute(new ExceptionForwardingRunnable(task, completer, 0));
                return;
            case 1:
                // Kind 1 is the one-shot Runnable path from EventRetryTask, so the future
                // completes with the null sentinel when the task returns.
                owner.executor.execute(new ExceptionForwardingRunnable(task, completer, 2));
                return;
            default:
                owner.executor.execute(new ExceptionForwardingRunnable(task, completer, 1));
        }
    }
}
