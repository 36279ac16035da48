// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services base).
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    /** Delivers the result to callback later on the main thread. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
