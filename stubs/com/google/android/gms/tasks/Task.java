// Stand-in for Play services' Task: already finished with its result.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;

    Task(TResult result) { this.result = result; }

    public TResult getResult() { return result; }
}
