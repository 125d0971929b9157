/*
 * Defers one of two jobs, chosen by the constructor that was used. Mode 0 formats a log line and
 * keeps it in a persisted single-entry error slot, using random sampling. Mode 1 delivers an
 * upload response to an UploadResult callback. The fields are shared between the modes with
 * different meanings; headers, for example, holds the ServiceLogger in mode 0 and the response
 * header map in mode 1. For callback kind 0, a successful response deletes the uploaded queue rows
 * in one transaction and reschedules uploading. A failed response records failure times and marks
 * the bundles for retry.
 */
package app.task2;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import d3.v_2;
import h3.b_2;
import m9.u_2;

public final class DeferredCall implements Runnable {
    /**
     * In mode 1 this holds the UploadResult callback, and in mode 0 the first message argument.
     */
    public final Object target;
    /**
     * In mode 0 this is the log level, used as an index into a nine-character string, so it must
     * be 0 to 8. In mode 1 it is the response status code.
     */
    public final int code;
    /**
     * In mode 1 this is the IOException from the request, and in mode 0 the second message
     * argument.
     */
    public final Object error;
    /**
     * In mode 1 this is the response body bytes, and in mode 0 the third message argument.
     */
    public final Object payload;
    /**
     * In mode 0 this is the message format string. In mode 1 it is the string forwarded first to
     * handleUpload.
     */
    public final String key;
    public final int mode;
    /**
     * Mode 0 casts this to ServiceLogger and mode 1 casts it to Map, so each constructor must fill
     * it with the matching type.
     */
    public final Object headers;

    public DeferredCall(String str, UploadResult callback, int i, IOException iOException, byte[] payload, Map headers) {
        this.mode = 1;
        v_2.h(callback);
        this.target = callback;
        this.code = i;
        this.error = iOException;
        this.payload = payload;
        this.key = str;
        this.headers = headers;
    }

    public DeferredCall(ServiceLogger owner, int level, String message, Object log1, Object log2, Object log3) {
        this.mode = 0;
        this.headers = owner;
        this.code = level;
        this.key = message;
        this.target = log1;
        this.error = log2;
        this.payload = log3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                MeasurementApp measurementApp = (MeasurementApp) ((ServiceLogger) this.headers).app;
                PersistedConfig config = measurementApp.config;
                MeasurementApp.requireInitialized(config);
                if (config.enabled) {
                    // A marker of 0 means it has not been computed yet. It is computed once and
                    // then cached on the logger.
                    if (((ServiceLogger) this.headers).processMarker == 0) {
                        LoadContactsTask loadContactsTask = ((MeasurementApp) ((ServiceLogger) this.headers).app).contacts;
                        // The null check is repeated inside the lock so that only one thread
                        // computes and assigns isMainProcess.
                        if (loadContactsTask.isMainProcess == null) {
                            synchronized (loadContactsTask) {
                                if (loadContactsTask.isMainProcess == null) {
                                    ApplicationInfo applicationInfo = ((MeasurementApp) loadContactsTask.app).context.getApplicationInfo();
                                    String currentProcess = b_2.a();
                                    if (applicationInfo != null) {
                                        String str = applicationInfo.processName;
                                        // This is true only when the declared process name equals
                                        // the current process name. A null process name gives
                                        // false.
                                        loadContactsTask.isMainProcess = str != null && str.equals(currentProcess);
                                    }
                                    // The value is still null only when getApplicationInfo
                                    // returned null. In that case it defaults to TRUE and an error
                                    // is logged.
                                    if (loadContactsTask.isMainProcess == null) {
                                        loadContactsTask.isMainProcess = Boolean.TRUE;
                                        ServiceLogger logger = ((MeasurementApp) loadContactsTask.app).logger;
                                        MeasurementApp.checkLogger(logger);
                                        logger.errors.logMessage("My process not in the list of running processes");
                                    }
                                }
                            }
                        }
                        // 'C' marks the main process and 'c' marks any other process.
                        if (loadContactsTask.isMainProcess.booleanValue()) {
                            ((MeasurementApp) ((ServiceLogger) this.headers).app).getClass();
                            ((ServiceLogger) this.headers).processMarker = 'C';
                        } else {
                            ((MeasurementApp) ((ServiceLogger) this.headers).app).getClass();
                            ((ServiceLogger) this.headers).processMarker = 'c';
                        }
                    }
                    // A negative clientVersion means it is unset. The contacts are loaded once and
                    // the version is then fixed, so this block does not run again.
                    if (((ServiceLogger) this.headers).clientVersion < 0) {
                        ((MeasurementApp) ((ServiceLogger) this.headers).app).contacts.load();
                        ((ServiceLogger) this.headers).clientVersion = 73000L;
                    }
                    // A level outside 0 to 8 makes charAt throw StringIndexOutOfBoundsException.
                    char charAt = "01VDIWEA?".charAt(this.code);
                    char c2 = ((ServiceLogger) this.headers).processMarker;
                    long j = ((ServiceLogger) this.headers).clientVersion;
                    String formatMessage = ServiceLogger.formatMessage(true, this.key, this.target, this.error, this.payload);
                    // The prefix is "2", then the level character, the process marker and the
                    // version. For example, level 6 in the main process gives "2EC73000", which
                    // u_2.f then combines with ":" and the formatted message.
                    StringBuilder sb = new StringBuilder("2");
                    sb.append(charAt);
                    sb.append(c2);
                    sb.append(j);
                    String stringBuilder = u_2.f(sb, ":", formatMessage);
                    // A line longer than 1024 characters is replaced by at most the first 1024
                    // characters of the format string alone, without the prefix or the arguments.
                    if (stringBuilder.length() > 1024) {
                        stringBuilder = this.key.substring(0, Math.min(1024, this.key.length()));
                    }
                    ScheduledFlush errorLog = config.errorLog;
                    // When there is no error slot, the line is dropped.
                    if (errorLog != null) {
                        String str2 = (String) errorLog.valueKey;
                        String str3 = (String) errorLog.countKey;
                        PersistedConfig store = (PersistedConfig) errorLog.config;
                        store.checkOnWorkerThread();
                        // A start time of 0 means the flush has never been scheduled, so it is
                        // scheduled before the first write.
                        if (((PersistedConfig) errorLog.config).prefs().getLong((String) errorLog.startKey, 0L) == 0) {
                            errorLog.schedule();
                        }
                        String str4 = stringBuilder == null ? "" : stringBuilder;
                        long j2 = store.prefs().getLong(str3, 0L);
                        // When the count is 0, the first line is stored unconditionally and the
                        // count becomes 1.
                        if (j2 <= 0) {
                            SharedPreferences.Editor edit = store.prefs().edit();
                            edit.putString(str2, str4);
                            edit.putLong(str3, 1L);
                            edit.apply();
                            return;
                        }
                        // Reservoir sampling: the n-th message replaces the stored one with probability 1/n.
                        RandomSource randomSource = ((MeasurementApp) store.app).random;
                        MeasurementApp.requireInitialized(randomSource);
                        long nextLong = randomSource.random().nextLong();
                        long j3 = j2 + 1;
                        // For example, with 3 lines already counted, j3 is 4 and max is
                        // Long.MAX_VALUE / 4. Masking the sign bit gives a uniform non-negative
                        // value, which is below max about one time in four. Dividing instead of
                        // multiplying avoids overflow.
                        long max = Long.MAX_VALUE / j3;
                        SharedPreferences.Editor edit2 = store.prefs().edit();
                        if ((nextLong & Long.MAX_VALUE) < max) {
                            edit2.putString(str2, str4);
                        }
                        // The count grows on every call, even when the stored line is kept.
                        edit2.putLong(str3, j3);
                        edit2.apply();
                        return;
                    }
                    return;
                }
                // Priority 6 is Log.ERROR. This branch runs when config.enabled is false.
                Log.println(6, ((ServiceLogger) this.headers).logTag(), "Persisted config not initialized. Not logging error/warn");
                return;
            default:
                UploadResult callback = (UploadResult) this.target;
                String str5 = this.key;
                int i2 = this.code;
                Throwable th = (Throwable) this.error;
                byte[] payload = (byte[]) this.payload;
                Map headers = (Map) this.headers;
                // Kind 0 is handled inline, and any other kind forwards all values to
                // handleUpload.
                switch (callback.kind) {
                    case 0:
                        MeasurementManager manager = callback.manager;
                        manager.taskRunner().checkOnWorkerThread();
                        manager.ensureConfigured();
                        try {
                            // A null body is treated as empty so that the size log below can read
                            // its length.
                            if (payload == null) {
                                payload = new byte[0];
                            }
                            // The bundle ids are taken and cleared on the manager, so this
                            // response owns the list from here on.
                            ArrayList arrayList = manager.bundleIds;
                            v_2.h(arrayList);
                            manager.bundleIds = null;
                            // Only status 200 or 204 with no exception counts as success. Any
                            // other code, even another 2xx, takes the retry branch.
                            if ((i2 == 200 || i2 == 204) && th == null) {
                                try {
                                    TimestampPreference lastUpload = manager.uploadState.lastUploadTime;
                                    manager.clock().getClass();
                                    lastUpload.set(System.currentTimeMillis());
                                    // After a success, the failure time is reset to 0 and only the
                                    // last upload time is kept.
                                    manager.uploadState.lastFailureTime.set(0L);
                                    manager.scheduleNextUpload();
                                    manager.getLogger().info.log("Successful upload. Got network response. code, size", Integer.valueOf(i2), Integer.valueOf(payload.length));
                                    MeasurementDatabase database = manager.database;
                                    MeasurementManager.requireDatabase(database);
                                    // All deletions share one transaction.
                                    // setTransactionSuccessful is reached only if the whole loop
                                    // finishes, and the finally block ends the transaction either
                                    // way.
                                    database.beginTransaction();
                                    try {
                                        int size = arrayList.size();
                                        int i3 = 0;
                                        while (i3 < size) {
                                            Object obj = arrayList.get(i3);
                                            i3++;
                                            Long l = (Long) obj;
                                            try {
                                                MeasurementDatabase queueDatabase = manager.database;
                                                MeasurementManager.requireDatabase(queueDatabase);
                                                long longValue = l;
                                                queueDatabase.checkOnWorkerThread();
                                                queueDatabase.checkInitialized();
                                                SQLiteDatabase sqLiteDatabase = queueDatabase.getWritableDatabase();
                                                String[] whereArgs = {String.valueOf(longValue)};
                                                try {
                                                    // Each id must delete exactly one row. A missing
                                                    // row, which deletes 0, is treated as a failure.
                                                    if (sqLiteDatabase.delete("queue", "rowid=?", whereArgs) != 1) {
                                                        throw new SQLiteException("Deleted fewer rows from queue than expected");
                                                    }
                                                } catch (SQLiteException e2) {
                                                    ServiceLogger logger2 = ((MeasurementApp) queueDatabase.app).logger;
                                                    MeasurementApp.checkLogger(logger2);
                                                    logger2.errors.logValue(e2, "Failed to delete a bundle in a queue table");
                                                    throw e2;
                                                }
                                            } catch (SQLiteException e3) {
                                                // Failures are tolerated only for bundles that are still pending.
                                                ArrayList pendingUploadsList = manager.pendingBundleIds;
                                                // A rethrown exception leaves the loop before
                                                // setTransactionSuccessful, so the whole batch is
                                                // rolled back and the outer catch disables
                                                // uploading.
                                                if (pendingUploadsList == null || !pendingUploadsList.contains(l)) {
                                                    throw e3;
                                                }
                                            }
                                        }
                                        MeasurementDatabase successDatabase = manager.database;
                                        MeasurementManager.requireDatabase(successDatabase);
                                        successDatabase.setTransactionSuccessful();
                                    } finally {
                                        MeasurementDatabase endDatabase = manager.database;
                                        MeasurementManager.requireDatabase(endDatabase);
                                        endDatabase.endTransaction();
                                    }
                                    manager.pendingBundleIds = null;
                                    PostTask network = manager.network;
                                    MeasurementManager.requireDatabase(network);
                                    // A new upload starts at once only when the network is
                                    // connected and more uploads are pending. Otherwise the
                                    // scheduled time is cleared to -1 and the next upload is
                                    // rescheduled.
                                    if (!network.isConnected() || !manager.hasPendingUploads()) {
                                        manager.scheduledUploadTime = -1L;
                                        manager.scheduleNextUpload();
                                    } else {
                                        manager.uploadNow();
                                    }
                                    manager.uploadDisabledAt = 0L;
                                } catch (SQLiteException e4) {
                                    manager.getLogger().errors.logValue(e4, "Database error while trying to delete uploaded bundles");
                                    manager.clock().getClass();
                                    // The disable time uses elapsedRealtime, whereas the upload
                                    // times above use wall-clock time.
                                    manager.uploadDisabledAt = SystemClock.elapsedRealtime();
                                    manager.getLogger().info.logValue(manager.uploadDisabledAt, "Disable upload, time");
                                }
                            } else {
                                manager.getLogger().info.log("Network upload failed. Will retry later. code, error", Integer.valueOf(i2), th);
                                TimestampPreference lastFailure = manager.uploadState.lastFailureTime;
                                manager.clock().getClass();
                                lastFailure.set(System.currentTimeMillis());
                                // 503 and 429 also record a backoff time, on top of the failure
                                // time.
                                if (i2 == 503 || i2 == 429) {
                                    TimestampPreference lastBackoff = manager.uploadState.lastBackoffTime;
                                    manager.clock().getClass();
                                    lastBackoff.set(System.currentTimeMillis());
                                }
                                MeasurementDatabase retryDatabase = manager.database;
                                MeasurementManager.requireDatabase(retryDatabase);
                                // After a failure, the bundles stay in the queue and are marked
                                // for retry rather than deleted.
                                retryDatabase.markForRetry(arrayList);
                                manager.scheduleNextUpload();
                            }
                        } finally {
                            // This block runs on every path, including exceptions thrown from
                            // either branch above.
                            manager.uploadInProgress = false;
                            manager.onUploadFinished();
                        }
                        return;
                    default:
                        callback.manager.handleUpload(str5, i2, th, payload, headers);
                        return;
                }
        }
    }
}
