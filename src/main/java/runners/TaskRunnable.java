/*
 * Runs one job against the log file held in the helper's state field. Kind 8 deletes that file if
 * it exists and logs when the delete fails; any other kind appends the line and a line separator.
 */
package runners;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.mobile.FeedbackDialogHelper;

/**
 * The chat log's jobs, run on FeedbackDialogHelper's single-thread executor: kind 4 appends a line
 * to the log file, kind 8 clears it.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final FeedbackDialogHelper helper;
    public final String line;

    public TaskRunnable(FeedbackDialogHelper helper, int kind, String line) {
        this.kind = kind;
        this.helper = helper;
        this.line = line;
    }

    /**
     * Leaves line null, which only kind 8 can use, since that kind returns before line is read.
     */
    public TaskRunnable(int kind, FeedbackDialogHelper helper) {
        this(helper, kind, null);
    }

    @Override
    public void run() {
        // The helper's state must already hold a File, or this cast throws.
        File log = (File) helper.state;
        if (kind == 8) {
            if (log.exists() && !log.delete()) Log.e("webim_log", "Не удалось очистить лог-файл");
            return;
        }
        // The true flag opens the file in append mode so earlier lines stay, and
        // try-with-resources closes the writer, flushing the buffered line. Write errors are
        // logged and not rethrown.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(log, true))) {
            writer.write(line);
            writer.newLine();
        } catch (IOException e) {
            Log.e("webim_log", "Ошибка записи в лог-файл: " + e.getMessage(), e);
        }
    }
}
