/*
 * Stand-in for Google Play services tasks (Task): a result already known, handed to success
 * listeners on the main thread, as the served Task does; a failed task calls none.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final boolean successful;

    public Task(T result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        if (!successful) {
            return this;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
