// Stand-in for the unserved library play-services-ads (com.google.android.gms.ads): a reward (never given here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
