// Stand-in for the unserved library play-services-ads (com.google.android.gms.ads): a banner size (no banner ever fills
// here, so none is laid out).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
