// Stand-in for com.google.android.gms.tasks.Task of Google Play services (the Play services program is
// a host these machines lack): a task that has already finished with its result.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public boolean isComplete() {
        return true;
    }

    public TResult getResult() {
        return result;
    }
}
