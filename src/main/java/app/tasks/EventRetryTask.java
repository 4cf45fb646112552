/*
 * Runs one of two jobs, depending on which constructor built the object. The first is a delayed
 * submission to an ExecutorHolder's scheduler. The second is a database pass that records one more
 * attempt for a set of stored events. The scheduling form keeps the task, delay and TimeUnit in
 * payload, events and delayMillis, and schedule reads them. The event form keeps the id list,
 * EventBatch and delay in payload, delayMillis and events, and execute reads them. The shared
 * fields are typed Object, so each method casts them back to the types its matching constructor
 * stored.
 */
package app.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.mobile.EventStore;

import events.EventBatch;

import reasons.RetryReason;

import eventstore.EventDao;
import eventstore.RetryDeadline;
import eventstore.SqliteEventStore;

import sync.Flushable;

import time.Clock;

import futures.SettableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class EventRetryTask implements Schedulable, Flushable {
    public final Object owner;
    public final Object payload;
    public final int kind;
    public final long events;
    public final Object delayMillis;

    /**
     * Builds the form used by execute: the id list goes in payload, the EventBatch in delayMillis
     * and the delay in events, with kind fixed at 2.
     */
    public EventRetryTask(EventStore eventStore, Iterable eventIds, EventBatch batch, long delay) {
        kind = 2;
        owner = eventStore;
        payload = eventIds;
        delayMillis = batch;
        events = delay;
    }

    /**
     * Builds the form used by schedule; a kind of 0 makes payload a Runnable, and any other value
     * makes it a Callable.
     */
    public EventRetryTask(ExecutorHolder holder, Object task, long delay, TimeUnit unit, int kind) {
        this.kind = kind;
        owner = holder;
        payload = task;
        events = delay;
        this.delayMillis = unit;
    }

    @Override
    public ScheduledFuture schedule(SettableFuture completer) {
        switch (kind) {
            case 0: {
                ExecutorHolder holder = (ExecutorHolder) owner;
                Runnable runnable = (Runnable) payload;
                TimeUnit unit = (TimeUnit) delayMillis;
                // ExecutorSubmitter kind 1 maps to ExceptionForwardingRunnable kind 2, so
                // completer receives the null sentinel when the runnable returns and its exception
                // when it throws.
                return holder.scheduler.schedule(new ExecutorSubmitter(holder, runnable, completer, 1), events, unit);
            }
            default:
                ExecutorHolder holder = (ExecutorHolder) owner;
                Callable callable = (Callable) payload;
                TimeUnit unit = (TimeUnit) delayMillis;
                return holder.scheduler.schedule(new CallableSubmitter(holder, callable, completer), events, unit);
        }
    }

    @Override
    public Object execute() {
        EventStore eventStore = (EventStore) owner;
        Iterable eventIds = (Iterable) payload;
        EventBatch batch = (EventBatch) delayMillis;
        SqliteEventStore sqliteStore = (SqliteEventStore) eventStore.store;
        EventDao dao = (EventDao) sqliteStore;
        dao.getClass();
        // With no ids the database is left untouched, but a retry deadline is still saved below.
        if (eventIds.iterator().hasNext()) {
            String updateSql = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + EventDao.toIdList(eventIds);
            SQLiteDatabase database = dao.getDatabase();
            database.beginTransaction();

            try {
                database.compileStatement(updateSql).execute();
                // Report and drop events that exhausted their retries
                Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", (String[]) null);

                try {
                    while (cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        String transportName = cursor.getString(1);
                        dao.recordDropped(count, RetryReason.MAX_RETRIES_REACHED, transportName);
                    }
                } finally {
                    cursor.close();
                }

                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                // Reached only when every statement above succeeded; if one throws, endTransaction
                // runs without this mark and rolls back the increment and delete together.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }

        // The deadline is the clock reading plus the stored delay; a reading of 1000 and a delay
        // of 500 give a next attempt at 1500.
        long nextAttemptTime = ((Clock) eventStore.clock).getTime() + events;
        dao.saveRetryDeadline(new RetryDeadline(nextAttemptTime, batch));
        return null;
    }
}
