// Stand-in for the unserved library Facebook Audience Network (com.facebook.ads): a native banner that never fills.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends BaseAd {

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }
}
