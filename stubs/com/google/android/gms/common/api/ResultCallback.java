/*
 * Stand-in for Google Play services' result callback (a sign-in service, not part of this project).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
