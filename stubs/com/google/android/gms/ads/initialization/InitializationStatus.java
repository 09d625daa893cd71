// Stand-in for the unserved library play-services-ads (com.google.android.gms.ads): the state after initialize (nothing to report).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
