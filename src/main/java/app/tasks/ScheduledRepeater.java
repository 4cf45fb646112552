/*
 * Starts a repeating schedule on owner.scheduler. On each tick it submits task to owner.executor
 * through an ExecutorSubmitter of kind 0, so a thrown exception is stored in completer and then
 * rethrown. A kind of 0 selects a fixed rate and any other value a fixed delay. The returned
 * ScheduledFuture is the handle for cancelling the repetition.
 */
package app.tasks;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import futures.SettableFuture;

public final class ScheduledRepeater implements Schedulable {
    public final ExecutorHolder owner;
    public final Runnable task;
    public final int kind;
    public final long initialDelay;
    public final long period;
    public final TimeUnit unit;

    public ScheduledRepeater(ExecutorHolder owner, Runnable task, long initialDelay, long period, TimeUnit unit, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
    }

    @Override
    public final ScheduledFuture schedule(SettableFuture completer) {
        switch (kind) {
            case 0: {
                ExecutorHolder holder = owner;
                return holder.scheduler.scheduleAtFixedRate(new ExecutorSubmitter(holder, task, completer, 0), initialDelay, period, unit);
            }
            default: {
                ExecutorHolder holder = owner;
                // With a fixed delay, the period counts from when the submitting runnable returns,
                // which is after execute returns and not necessarily after task finishes; with
                // period 5 seconds, ticks are then about 5 seconds apart.
                return holder.scheduler.scheduleWithFixedDelay(new ExecutorSubmitter(holder, task, completer, 0), initialDelay, period, unit);
            }
        }
    }
}
