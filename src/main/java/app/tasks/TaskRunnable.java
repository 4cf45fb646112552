/*
 * Carries out one of many unrelated actions chosen by kind. Each action reads its receiver from
 * target and its argument from payload, and both are cast in the chosen case, so kind must match
 * the types passed in. Some cases move a result or exception into a future or completion source.
 * Others run work on the current thread, update widgets, append to a log file or build a scan
 * result intent. Kinds 0 through 14 have their own cases, and any other value is treated as a
 * PendingQueue insert.
 */
package app.tasks;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.material.datepicker.d0_2;
import com.google.android.material.datepicker.g0_2;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.journeyapps.barcodescanner.CaptureActivity;

import app.mobile.FeedbackDialogHelper;
import app.mobile.R;

import barcode.DecodeResult;
import barcode.ResultMetadataType;

import executors.SerialExecutor;

import fonts.FontCallback;

import logging.MessagingLogger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import checks.Preconditions;

import deferred.DeferredValue;

import intents.IntentHandler;

import completion.TaskCompletionSource;

import tokens.TokenTask;

import ru.webim.chatview.utils.FileHelper;

import scanhandling.ScanActivityResult;

import processing.MessageProcessor;

import handlers.Completer;

import scanner.ImageFrame;
import scanner.ScanReceiver;
import scanner.ScanResult;

import messages.Message2;

import futures.SettableFuture;

import futurestate.FutureStates;

import providers.PendingQueue;
import providers.ProviderHolder;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * No checking happens here; a kind that does not match target and payload shows up as a
     * ClassCastException when run executes.
     */
    public TaskRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            switch (kind) {
                case 0:
                    TermsCheckListener listener = (TermsCheckListener) target;
                    Runnable runnable = (Runnable) payload;
                    // Priority and StrictMode policy apply to the thread calling run and stay in
                    // effect on it after runnable returns, since nothing restores them.
                    android.os.Process.setThreadPriority(listener.threadPriority);
                    // A null policy leaves the thread's current StrictMode policy in place.
                    if (listener.threadPolicy != null) {
                        StrictMode.setThreadPolicy(listener.threadPolicy);
                    }
                    runnable.run();
                    return;

                case 1: {
                    Callable callable = (Callable) target;
                    SettableFuture completer = (SettableFuture) payload;
                    try {
                        Object result = callable.call();
                        FutureNode node = (FutureNode) completer.future;
                        // A null result is stored as a sentinel value
                        if (result == null) {
                            result = FutureStates.NULL;
                        }
                        // casValue expects null as the current value, so a raw null result would
                        // leave the slot looking unset; with the sentinel, a callable that returns
                        // null still completes the future.
                        if (FutureStates.ATOMIC_HELPER.casValue(node, null, result)) {
                            FutureStates.complete(node);
                        }
                    } catch (Exception e) {
                        // Exceptions from call() go to the future instead of the thread, so run
                        // returns normally.
                        completer.setException(e);
                    }
                    return;
                }

                case 2: {
                    androidx.lifecycle.h dispatchQueue = (androidx.lifecycle.h) target;
                    Runnable runnableEvent = (Runnable) payload;
                    Preconditions.checkNotNull(dispatchQueue, "this$0");
                    Preconditions.checkNotNull(runnableEvent, "$runnable");
                    // When offer on field d refuses the runnable, it is reported by exception
                    // rather than silently dropped; on success a() is called on the queue owner.
                    if (dispatchQueue.d.offer(runnableEvent)) {
                        dispatchQueue.a();
                        return;
                    }
                    throw new IllegalStateException("cannot enqueue any more runnables");
                }

                case 3: {
                    d0_2 picker = (d0_2) target;
                    String inputText = (String) payload;
                    
                    TextInputLayout previousInputTextLayout = picker.a;
                    DateFormat previousInputDateFormat = picker.c;

                    Context context = previousInputTextLayout.getContext();
                    // The error has three lines: the invalid-format text, the usage text filled
                    // with inputText, and the example text filled with the g0_2.f() date in
                    // previousInputDateFormat. Spaces become non-breaking spaces so the inserted
                    // values are not split across lines.
                    String message = ((context.getString(R.string.mtrl_picker_invalid_format) + "\n") + String.format(context.getString(R.string.mtrl_picker_invalid_format_use), inputText.replace(' ', '\u00a0')) + "\n") + String.format(context.getString(R.string.mtrl_picker_invalid_format_example), previousInputDateFormat.format(new Date(g0_2.f().getTimeInMillis())).replace(' ', '\u00a0'));
                    previousInputTextLayout.setError(message);
                    picker.a();
                    return;
                }

                case 4: {
                    FeedbackDialogHelper helper = (FeedbackDialogHelper) target;
                    String logLine = (String) payload;
                    // Append the line to the log file, closing the buffered writer before the file writer
                    try {
                        // FileWriter opens helper.state in append mode, so each call adds one line
                        // after the existing content; helper.state must be a File.
                        FileWriter logFileWriter = new FileWriter((File) helper.state, true);
                        // The nesting writes out try-with-resources: each writer is closed on both
                        // paths, and a failure while closing is attached as suppressed to the
                        // original error instead of replacing it.
                        try {
                            BufferedWriter writer = new BufferedWriter(logFileWriter);
                            try {
                                writer.write(logLine);
                                writer.newLine();
                            } catch (Throwable writeError) {
                                try {
                                    writer.close();
                                } catch (Throwable closeError) {
                                    writeError.addSuppressed(closeError);
                                }
                                throw writeError;
                            }
                            // Closing the BufferedWriter flushes logLine to the underlying
                            // FileWriter; without it the buffered text could be lost.
                            writer.close();
                        } catch (Throwable bufferError) {
                            try {
                                logFileWriter.close();
                            } catch (Throwable closeError) {
                                bufferError.addSuppressed(closeError);
                            }
                            throw bufferError;
                        }
                        logFileWriter.close();
                    } catch (IOException e) {
                        Log.e("webim_log", "Ошибка записи в лог-файл: " + e.getMessage(), e);
                    }
                    return;
                }

                case 5: {
                    SerialExecutor executor = (SerialExecutor) target;
                    Runnable runnableAction = (Runnable) payload;
                    try {
                        runnableAction.run();
                    } finally {
                        // scheduleNext runs in finally, so it is called whether the action returns
                        // or throws; the exception still propagates afterwards.
                        executor.scheduleNext();
                    }
                    break;
                }

                case 6: {
                    FontCallback fontCallback = (FontCallback) target;
                    Typeface typeface = (Typeface) payload;
                    fontCallback.onTypefaceReady(typeface);
                    return;
                }

                case 7: {
                    JobInfoSchedulerService service = (JobInfoSchedulerService) target;
                    JobParameters params = (JobParameters) payload;
                    int i = JobInfoSchedulerService.a;
                    // Passing false tells JobScheduler not to reschedule the job.
                    service.jobFinished(params, false);
                    return;
                }

                case 8: {
                    IntentHandler handler = (IntentHandler) target;
                    Intent intent = (Intent) payload;
                    handler.handle(intent);
                    return;
                }

                case 9: {
                    FirebaseMessaging messaging = (FirebaseMessaging) target;
                    TaskCompletionSource completer = (TaskCompletionSource) payload;

                    MessagingLogger logger = FirebaseMessaging.k;
                    try {
                        // The value of messaging.a() becomes the task result, and an exception
                        // thrown there completes the task with that exception instead.
                        completer.setResult(messaging.a());
                        return;
                    } catch (Exception e) {
                        completer.task.setException(e);
                        return;
                    }
                }

                case 10: {
                    TokenTask tokenTask = (TokenTask) target;
                    TaskCompletionSource taskCompletionSource = (TaskCompletionSource) payload;
                    try {
                        // Same pattern as the previous case, using tokenTask.getToken() as the
                        // result.
                        taskCompletionSource.setResult(tokenTask.getToken());
                        return;
                    } catch (Exception e) {
                        taskCompletionSource.task.setException(e);
                        return;
                    }
                }

                case 11: {
                    FileHelper helper = (FileHelper) target;
                    Uri imageUri = (Uri) payload;
                    FileHelper.b(helper, imageUri);
                    return;
                }

                case 12: {
                    ScanActivityResult qrCodeDecoderCallback = (ScanActivityResult) target;
                    ScanResult scanResult = (ScanResult) payload;

                    DecodeResult decodeResult = scanResult.decodeResult;
                    ScanReceiver receiver = (ScanReceiver) qrCodeDecoderCallback.receiver;
                    CaptureActivity activity = receiver.activity;
                    String imageSaveFilePath = null;
                    
                    // Store the scanned frame as a JPEG in the cache directory
                    if (receiver.storeImage) {
                        ImageFrame frame = scanResult.frame;
                        // Wraps the raw frame bytes with their format and size; the rect below
                        // covers the whole frame, from 0,0 to width,height.
                        YuvImage yuvImage = new YuvImage(frame.image.data, frame.imageFormat, frame.image.width, frame.image.height, null);
                        int rotation = frame.rotation;
                        int rWidth = frame.image.width;
                        int rHeight = frame.image.height;
                        Rect rect = new Rect(0, 0, rWidth, rHeight);
                        byte[] jpeg;
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // The quality-90 JPEG is an intermediate step that lets BitmapFactory
                        // decode the frame into a Bitmap.
                        yuvImage.compressToJpeg(rect, 90, outputStream);
                        jpeg = outputStream.toByteArray();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 2 halves each dimension, so a 1280 by 720 frame decodes to
                        // 640 by 360, a quarter of the pixels.
                        options.inSampleSize = 2;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);

                        // Rotation applies only when nonzero; a 90 degree turn of a 640 by 360
                        // bitmap yields a new 360 by 640 bitmap.
                        if (rotation != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate((float) rotation);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        }

                        try {
                            // createTempFile adds a unique part between the barcodeimage prefix
                            // and the .jpg suffix, so successive scans do not overwrite each
                            // other.
                            File file = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            fileOutputStream.close();
                            // The path is recorded only after the write and close succeed; after
                            // an IOException it stays null and no image path extra is added.
                            imageSaveFilePath = file.getAbsolutePath();
                        } catch (IOException e) {
                            IOException ioe = e;
                            Log.w("h", "Unable to create temporary file and store bitmap! " + ioe);
                        }
                    }

                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                    intent.addFlags(524288);
                    intent.putExtra("SCAN_RESULT", decodeResult.text);
                    intent.putExtra("SCAN_RESULT_FORMAT", decodeResult.format.toString());
                    byte[] rawBytes = decodeResult.rawBytes;
                    // Raw bytes are attached only when present and non-empty.
                    if (rawBytes != null && rawBytes.length > 0) {
                        intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                    }
                    Map metadata = decodeResult.metadata;
                    if (metadata != null) {
                        if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                            intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(ResultMetadataType.UPC_EAN_EXTENSION).toString());
                        }
                        Number orientation = (Number) metadata.get(ResultMetadataType.ORIENTATION);
                        if (orientation != null) {
                            intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                        }
                        String ecLevel = (String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                        if (ecLevel != null) {
                            intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel);
                        }
                        Iterable byteSegments = (Iterable) metadata.get(ResultMetadataType.BYTE_SEGMENTS);
                        if (byteSegments != null) {
                            int i = 0;
                            // Segments get numbered keys from 0, so two segments produce
                            // SCAN_RESULT_BYTE_SEGMENTS_0 and SCAN_RESULT_BYTE_SEGMENTS_1.
                            for (byte[] byteSegment : (Iterable<byte[]>) byteSegments) {
                                intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i, byteSegment);
                                i++;
                            }
                        }
                    }

                    if (imageSaveFilePath != null) {
                        intent.putExtra("SCAN_RESULT_IMAGE_PATH", imageSaveFilePath);
                    }

                    // The result is set on the capture activity before receiver.finish() is
                    // called.
                    activity.setResult(-1, intent);
                    receiver.finish();
                    return;
                }

                case 13: {
                    MessageProcessor processor = (MessageProcessor) target;
                    Message2 message = (Message2) payload;
                    processor.process(message);
                    return;
                }

                case 14: {
                    ProviderHolder holder = (ProviderHolder) target;
                    DeferredValue nextValue = (DeferredValue) payload;
                    // Only the first call can succeed; once delegate differs from EMPTY, a second
                    // call on the same holder throws.
                    if (holder.delegate != ProviderHolder.EMPTY) {
                        throw new IllegalStateException("provide() can be called only once.");
                    }
                    Completer completerInstance;
                    // handler is taken and cleared, and delegate is set, in one locked step, so
                    // code synchronized on holder sees both changes together.
                    synchronized (holder) {
                        completerInstance = holder.handler;
                        holder.handler = null;
                        holder.delegate = nextValue;
                    }
                    completerInstance.getClass();
                    return;
                }

                default:
                    PendingQueue pendingQueue = (PendingQueue) target;
                    DeferredValue newElement = (DeferredValue) payload;
                    // Queue the element until values are available, otherwise add its value directly
                    synchronized (pendingQueue) {
                        Object obj = pendingQueue.values;
                        // While values is null the DeferredValue itself waits in pending; once
                        // values exists, get() is called at once, under the lock, and its result
                        // is added.
                        if (obj == null) {
                            pendingQueue.pending.add(newElement);
                        } else {
                            pendingQueue.values.add(newElement.get());
                        }
                    }
                    break;
            }
        } catch (Throwable thr) {
            throw thr;
        }
    }
}
