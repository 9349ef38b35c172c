package com.google.android.gms.common.api;

/** Stand-in for Play services' PendingResult: the in-memory stand-in has its result at once. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    /**
     * Calls back at once on the calling thread, whereas Play services calls back later on the main
     * thread.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
