/*
 * Stores one UTF-8 text file per CacheKey, named by its storage name, in an sbp_sdk folder under
 * the app's files directory. Reads, writes, checks and deletes run inside the static LOCK, so
 * every instance in the process shares one lock and a read never overlaps a write. No method
 * throws for I/O problems. Failures are logged instead, load answers null and exists answers
 * false.
 */
package repository;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import sbp.payments.sdk.data.entity.CacheKey;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.io.FilesKt;

import kotlin.io.CloseableKt;

/**
 * Provides file-based cache storage operations.
 */
public final class CacheDataRepository {
    public final Context context;
    public static final Object LOCK = new Object();

    public CacheDataRepository(Context context) {
        this.context = context;
    }

    // Cache operations
    public final void save(CacheKey key, String data) {
        Intrinsics.checkNotNullParameter(key, "key");

        // Null or blank data deletes the stored file instead of writing it, so a blank value later
        // reads as null and exists reports false.
        if (data != null && !StringsKt.isBlank(data)) {
            Object result;
            try {
                synchronized(LOCK) {
                    File dir = new File(this.context.getFilesDir(), "sbp_sdk");
                    dir.mkdirs();

                    File file = new File(dir, key.getStorageName());

                    Charset charset = Charsets.UTF_8;
                    Intrinsics.checkNotNullParameter(charset, "charset");

                    // The stream is opened without append, so each save replaces the whole
                    // previous content.
                    FileOutputStream stream = new FileOutputStream(file);

                    try {
                        stream.write(data.getBytes(charset));
                    } catch (Throwable e) {
                        // On a write error, closeFinally closes the stream and attaches any close
                        // error to the first one. The error is then rethrown to the outer catch,
                        // where it is logged.
                        try {
                            throw e;
                        } finally {
                            CloseableKt.closeFinally(stream, e);
                        }
                    }

                    stream.close();
                    result = Unit.INSTANCE;
                }
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }

            Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (error != null) {
                Log.w("CacheDataRepository", "Failed to cache data: " + key.getStorageName(), error);
                return;
            }
        } else {
            this.clear(key);
        }
    }

    public final String load(CacheKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Object result;
        try {
            // The folder is created outside the lock. Only the existence check and the read are
            // guarded.
            File dir = new File(context.getFilesDir(), "sbp_sdk");
            dir.mkdirs();
            File file = new File(dir, key.getStorageName());
            synchronized(LOCK) {
                // A missing path, or a directory with that name, yields null rather than an error.
                if (file.exists() && file.isFile()) {
                    result = FilesKt.readText(file, Charsets.UTF_8);
                } else {
                    result = null;
                }
            }
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }

        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            Log.w("CacheDataRepository", "Failed to get cached data: " + key.getStorageName(), error);
            // A failed read of any key also deletes the QR_ETAG and SUB_ETAG entries.
            clear(CacheKey.QR_ETAG);
            clear(CacheKey.SUB_ETAG);
        }

        return (String) (result instanceof Result.Failure ? null : result);
    }

    public final boolean exists(CacheKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Object result;
        try {
            boolean exists;
            synchronized(LOCK) {
                File dir = new File(context.getFilesDir(), "sbp_sdk");
                dir.mkdirs();
                File file = new File(dir, key.getStorageName());
                // True only for a regular file with at least one byte. Any exception turns into
                // false.
                exists = file.exists() && file.isFile() && file.length() > 0L;
            }
            result = exists;
        } catch (Throwable ex) {
            result = ResultKt.createFailure(ex);
        }

        return (Boolean) (result instanceof Result.Failure ? Boolean.FALSE : result);
    }

    public final void clear(CacheKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Object result;

        try {
            boolean deleted;
            synchronized(LOCK) {
                File dir = new File(context.getFilesDir(), "sbp_sdk");
                dir.mkdirs();
                File file = new File(dir, key.getStorageName());
                // When delete returns false, for example because the file does not exist, that is
                // not treated as an error. Only thrown exceptions are logged.
                deleted = file.delete();
            }
            result = deleted;
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }

        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            Log.w("CacheDataRepository", "Failed to clear cached data: " + key.getStorageName(), error);
        }
    }
}
