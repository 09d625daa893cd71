package config;

/**
 * Told once a rewarded ad is over: true when the user earned the reward, false when no ad could be
 * shown or it was closed early, so the caller can go on without the reward.
 */
public interface AdRewardCallback {
    void onResult(boolean rewarded);
}
