package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in helper shared by the Firebase replacements in stubs/ (not part of Firebase): delivers
 * results on the main thread after the call has returned, as the real clients do, and tells which
 * application process the replacements' state belongs to.
 */
public final class MainThread {

    private MainThread() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A task that succeeds with result, or fails with error when it is not null, once posted. */
    public static <T> Task<T> complete(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) source.setException(error);
                else source.setResult(result);
            }
        });
        return source.getTask();
    }

    /** The running application: state kept in memory lives as long as it, like a process's. */
    public static Application process() {
        return ActivityThread.currentApplication();
    }
}
