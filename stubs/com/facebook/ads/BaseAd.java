// Stand-in for the unserved library Facebook Audience Network (com.facebook.ads): the common part of every ad here:
// loadAd never fills and tells the listener onError (NO_FILL) on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class BaseAd implements Ad {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    AdListener listener;

    public void loadAd() {
        final AdListener target = listener;
        if (target != null) MAIN.post(() -> target.onError(this, AdError.NO_FILL));
    }

    public boolean isAdLoaded() {
        return false;
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
