// Stand-in for the unserved library play-services-ads (com.google.android.gms.ads): told when initialize is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
