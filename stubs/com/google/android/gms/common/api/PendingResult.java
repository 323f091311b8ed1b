/*
 * Stand-in for Google Play services' pending result (a sign-in service, not part of this project):
 * the result is ready at once and goes to the callback when it is set.
 */
package com.google.android.gms.common.api;

public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
