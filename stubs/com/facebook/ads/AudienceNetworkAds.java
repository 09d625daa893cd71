// Stand-in for the unserved library Facebook Audience Network (com.facebook.ads): initialisation (nothing to start).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }

    public static boolean isInitialized(Context context) {
        return true;
    }
}
