// Stand-in for the unserved library play-services-ads (com.google.android.gms.ads): a native ad (never delivered here).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
