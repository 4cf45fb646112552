package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.firebase.FirebaseCommonRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import callbacks.ActivityResultHandler;
import cancellable.ResettableTask;
import cancellation.CancelCallback;
import collection.KeyedMap;
import common.EventBatchBuilder;
import components.ActivityLauncher;
import components.MapHolder;
import components.RefundViewHolder;
import eventmodel.EventBatch;
import eventmodel.EventData;
import eventstore.EventDao;
import eventstore.MetadataEntry;
import eventstore.SqliteEventStore;
import eventstore.StoredEvent;
import eventstore.TransactionFunction;
import info.ComponentInfo;
import metadata.Completer;
import priority.EventPriority;
import reasons.RetryReason;
import review.ResolutionResult;
import review.ResolutionWrapper;
import review.ResultReceiverWrapper;
import ru.webim.chatview.KeyboardAdapter;
import ru.webim.chatview.holders.BotMessageHolder;
import ru.webim.chatview.holders.MessageHolder;
import sync.TaskAction;
import tasks.CompletionListener;
import tasks.Continuation;
import tasks.Task;
import tasks.TaskCompletionSource;
import tracing.TracedTask;
import tracing.ValueProvider;

/**
 * Handles the callbacks of several listener interfaces; some of them pick their behaviour by tag.
 */

public final class MultiActionListener
        implements CompletionListener, TwoStringCallback, TaskAction, TransactionFunction, Continuation,
        KeyboardAdapter.KeyboardButtonClickListener, CancelCallback, ValueProvider {
    /**
     * Picks the branch in computeValue, executeAction and handleResult; the other callbacks ignore
     * it.
     */
    public final int tag;
    public final Object host;
    public final Object arg;

    /**
     * host and arg are cast to a different type in each callback, so a mismatched pair fails with
     * ClassCastException only when that callback runs.
     */
    public MultiActionListener(final Object host, final int tag, final Object argument) {
        this.tag = tag;
        this.host = host;
        this.arg = argument;
    }

    @Override
    public void onValueSelected(final String id, final String value) {
        final RequestListActivity petitionActivity = ((RequestListActivity) host);
        RequestItem item = (RequestItem) arg;
        RequestAsyncTask rat = new RequestAsyncTask(petitionActivity, petitionActivity.account,
                id, value, 1);
        rat.execute(item);
    }

    @Override
    public Object apply(Object database) {
        EventDao eventDao = (EventDao) host;
        EventBatch eventBatch = (EventBatch) arg;
        SQLiteDatabase persistenceDatabase = (SQLiteDatabase) database;
        int remainingLimit = eventDao.limits.limit;
        ArrayList<StoredEvent> matchingEvents = eventDao.queryEvents(persistenceDatabase, eventBatch, remainingLimit);

        // Fill the remaining limit with events of the other priorities
        for (EventPriority priority : EventPriority.values()) {
            // This priority was already queried above with the full limit.
            if (priority == eventBatch.priority) {
                continue;
            }

            // Room still left under the limit; for example, with a limit of 10 and 4 events found,
            // the next priority is asked for 6.
            int newIndex = remainingLimit - matchingEvents.size();
            if (newIndex > 0) {
                EventBatchBuilder modifiedQuery = EventBatch.builder();
                modifiedQuery.setName(eventBatch.name);
                if (priority == null) {
                    throw new NullPointerException("Null priority");
                }
                modifiedQuery.priority = priority;
                modifiedQuery.payload = eventBatch.payload;
                matchingEvents.addAll(eventDao.queryEvents(persistenceDatabase, modifiedQuery.build(), newIndex));
            } else {
                // Once the limit is filled, no later priority is queried.
                break;
            }
        }

        Map<Long, Set<MetadataEntry>> eventMetaMap = new HashMap<>();
        // Builds a single filter for all events, e.g. ids 3, 7 and 9 give "event_id IN (3,7,9)".
        StringBuilder queriedMetaSql = new StringBuilder("event_id IN (");
        for (int i = 0; i < matchingEvents.size(); i++) {
            queriedMetaSql.append(matchingEvents.get(i).id);
            if (i < matchingEvents.size() - 1) {
                queriedMetaSql.append(',');
            }
        }
        queriedMetaSql.append(')');

        // One metadata query serves every event instead of one query per event.
        Cursor cursor =
                persistenceDatabase.query(
                        "event_metadata",
                        new String[]{"event_id", "name", "value"},
                        queriedMetaSql.toString(),
                        null,
                        null,
                        null,
                        null);

        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Groups metadata rows by event id so each event is rebuilt only once.
                Set<MetadataEntry> metadataEntries = eventMetaMap.get(eventId);
                if (metadataEntries == null) {
                    metadataEntries = new HashSet<>();
                    eventMetaMap.put(eventId, metadataEntries);
                }
                metadataEntries.add(
                        new MetadataEntry(
                                cursor.getString(1),
                                cursor.getString(2)));
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            cursor.close();
        }

        // Events with no metadata rows stay unchanged; the others are replaced at the same
        // position, so order is kept.
        ListIterator<StoredEvent> iterator = matchingEvents.listIterator();
        while (iterator.hasNext()) {
            StoredEvent event = iterator.next();
            long eventId = event.id;
            if (!eventMetaMap.containsKey(eventId)) {
                continue;
            }

            com.google.crypto.tink.internal.v_2 eventMetadata = event.data.toBuilder();
            for (MetadataEntry entry : eventMetaMap.get(eventId)) {
                eventMetadata.a(entry.key, entry.value);
            }

            EventData newEventData = eventMetadata.c();
            EventBatch newBatch = event.batch;

            StoredEvent storedEvent = new StoredEvent(eventId, newBatch, newEventData);
            // set() replaces the current element without changing the list size, so the iteration
            // stays valid.
            iterator.set(storedEvent);
        }

        return matchingEvents;
    }

    @Override
    public Object removeKeyed(Task task) {
        MapHolder ref = (MapHolder) host;
        String key = (String) arg;
        // The removal holds the MapHolder's lock, so it cannot interleave with other code that
        // synchronizes on the same holder.
        synchronized (ref) {
            ((KeyedMap) ref.map).remove(key);
        }
        // Returns the incoming task unchanged so a chain can continue from it.
        return task;
    }

    @Override
    public Object computeValue(RefundViewHolder container) {
        switch (tag) {
            default: {
                final String name = (String) host;
                final TracedTask cv = (TracedTask) arg;
                try {
                    // endSection runs in finally, so begin and end stay paired even when provide
                    // throws.
                    Trace.beginSection(name);
                    return cv.delegate.provide(container);
                } finally {
                    Trace.endSection();
                }
            }

            case 9: {
                String installerPackageName;
                String name = (String) host;
                Completer completer = (Completer) arg;
                Context context = (Context) container.get(Context.class);
                int ordinal = completer.kind;
                // Kind 22 gives the target SDK, 23 the value from FirebaseCommonRegistrar.a, 24
                // the device type, and any other kind the installer package; each falls back to ""
                // when nothing is found.
                if (ordinal != 22) {
                    if (ordinal != 23) {
                        if (ordinal != 24) {
                            installerPackageName = "";
                            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                            if (installer != null) {
                                installerPackageName = FirebaseCommonRegistrar.b(installer);
                            }
                        } else {
                            int i = Build.VERSION.SDK_INT;
                            PackageManager packageManager = context.getPackageManager();
                            installerPackageName = "";
                            if (packageManager.hasSystemFeature("android.hardware.type.television")) {
                                installerPackageName = "tv";
                            } else if (packageManager.hasSystemFeature("android.hardware.type.watch")) {
                                installerPackageName = "watch";
                            } else if (i >= 23 && packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                                installerPackageName = "auto";
                            } else if (i >= 26 && packageManager.hasSystemFeature("android.hardware.type.embedded")) {
                                installerPackageName = "embedded";
                            }
                        }
                    } else {
                        installerPackageName = FirebaseCommonRegistrar.a(context);
                    }
                } else {
                    installerPackageName = "";
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    if (applicationInfo != null) {
                        installerPackageName = String.valueOf(applicationInfo.targetSdkVersion);
                    }
                }
                return new ComponentInfo(name, installerPackageName);
            }
        }
    }

    @Override
    public Object executeAction() {
        switch (tag) {
            default: {
                EventStore store = (EventStore) host;
                HashMap<String, Integer> eventIdByBackendName = (HashMap<String, Integer>) arg;
                for (Map.Entry<String, Integer> backendNameToEventId : eventIdByBackendName.entrySet()) {
                    // The Integer id is widened to long for markFailed.
                    long eventId = backendNameToEventId.getValue().intValue();
                    ((EventDao) store.failureRecorder).markFailed(eventId, RetryReason.INVALID_PAYLOD, backendNameToEventId.getKey());
                }
                return null;
            }

            case 2: {
                EventStore store = (EventStore) host;
                Iterable<Long> eventIds = (Iterable<Long>) arg;
                SqliteEventStore sqliteEventStore = (SqliteEventStore) store.storage;
                EventDao eventDao = (EventDao) sqliteEventStore;
                // With no ids, no DELETE is compiled, so an empty "in" list is never sent.
                if (eventIds.iterator().hasNext()) {
                    String idJoinedString = EventDao.joinIds(eventIds);
                    String sql = "DELETE FROM events WHERE _id in " + idJoinedString;
                    eventDao.getDatabase().compileStatement(sql).execute();
                }
                return null;
            }
        }
    }

    @Override
    public void keyboardButtonClick(final String message) {
        BotMessageHolder.b(((BotMessageHolder) this.host), (MessageHolder.ChatHolderActions) this.arg, message);
    }

    @Override
    public void handleResult(final Task task) {
        switch (tag) {
            default: {
                ((ActivityLauncher) host).start((Intent) arg);
                break;
            }

            case 0: {
                final MainActivity activity = (MainActivity) host;
                final com.google.android.gms.internal.measurement.g3 handlerHolder =
                        (com.google.android.gms.internal.measurement.g3) arg;
                // A failed task ends here with no dialog and no listener.
                if (!task.isSuccessful()) {
                    return;
                }
                final ResolutionResult result = (ResolutionResult) ((ResolutionWrapper) task.getResult());
                Task reviewTask;
                if (result.hasResolution) {
                    reviewTask = com.bumptech.glide.c_2.y(null);
                } else {
                    final Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                    intent.putExtra("confirmation_intent", result.confirmationIntent);
                    // Passes the activity's current system UI visibility to the wrapper activity.
                    intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                    final TaskCompletionSource completionSource = new TaskCompletionSource();
                    intent.putExtra("result_receiver", new ResultReceiverWrapper((Handler) handlerHolder.c, completionSource));
                    activity.startActivity(intent);
                    // This task completes only through completionSource, which is handed to the
                    // result receiver above.
                    reviewTask = completionSource.task;
                }
                reviewTask.addOnCompleteListener(new ActivityResultHandler(5, activity));
                break;
            }
        }
    }

    @Override
    public void onCancel() {
        final ResettableTask task = (ResettableTask) host;
        final androidx.fragment.app.d_2 runnable = (androidx.fragment.app.d_2) arg;
        // The task is cancelled before the runnable runs.
        task.cancel();
        runnable.run();
    }

}
