// Stand-in for Play services' Tasks; await refuses the main thread, like the real one.
package com.google.android.gms.tasks;

import android.os.Looper;

import java.util.concurrent.ExecutionException;

public final class Tasks {

    public static <TResult> Task<TResult> forResult(TResult result) { return new Task<>(result); }

    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) throw new IllegalStateException("Must not be called on the main application thread");
        return task.getResult();
    }
}
