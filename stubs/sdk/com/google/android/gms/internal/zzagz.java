/*
 * Stand-in for the Google Play services internals, which are not served here: runs a task on the
 * main thread, at once when called there.
 */
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public final class zzagz {

    private zzagz() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
