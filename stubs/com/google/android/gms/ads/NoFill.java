// Stand-in for the unserved library play-services-ads (com.google.android.gms.ads): every load here ends, on the main thread, with "no fill".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    public static void report(AdLoadCallback<?> callback) {
        MAIN.post(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }

    public static void report(AdListener listener) {
        if (listener != null) MAIN.post(() -> listener.onAdFailedToLoad(LoadAdError.noFill()));
    }
}
