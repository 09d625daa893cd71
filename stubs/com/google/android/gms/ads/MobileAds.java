// Stand-in for the unserved library play-services-ads (com.google.android.gms.ads): initialisation (nothing to start).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
