/* Stand-in for Google Play services (ResultCallback); the served client needs the Play services app. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
