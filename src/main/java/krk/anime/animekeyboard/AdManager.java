/*
 * Keeps each loaded interstitial in a field until a show call takes it and clears the field. AdMob
 * and Adx interstitials reload after each dismissal using the activity remembered at load time, so
 * a show needs an earlier load. The splash path uses static fields shared by every instance.
 * preloadFullAd keeps an ad that the next loadAdmobInterstitial takes over instead of loading, and
 * loadSplashAd and showSplashAd work as a pair. Banners and natives replace a container's
 * children, show the container on load and hide it on failure. Rewarded ads load and show in one
 * call and report through AdRewardCallback.
 */
package krk.anime.animekeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import config.AdRewardCallback;

/**
 * Loads and shows the app's ads: AdMob and Ad Manager ("Adx") interstitials, banners, natives and
 * rewarded ads, and Facebook interstitials, banners and native banners. Ad unit ids are read from
 * the preferences the splash screen writes (ABanner, AFull, ANat, ARew, AXBanner, AXFull, AXNat,
 * FBanner, FFull, FNat, FNatBanner), with the string resources of the same names as defaults.
 * An interstitial is loaded with load*Interstitial(activity, context) and shown later with
 * show*Interstitial(); a banner or native container is hidden when no ad fills it.
 */
public class AdManager {
    private static final String TAG = "AdManager";

    /**
     * Static, so the splash ad outlives any one AdManager. Set only by loadSplashAd, and cleared
     * by showSplashAd or a failed load.
     */
    private static InterstitialAd splashInterstitial;
    /**
     * The activity the splash ad shows on. It is dropped once that activity is finishing.
     */
    private static Activity splashActivity;
    /**
     * Filled by preloadFullAd. The next loadAdmobInterstitial on any instance takes it and sets it
     * back to null, so it is used only once.
     */
    private static InterstitialAd preloadedInterstitial;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Null until a load finishes, and null again after a show or a failed load. Showing does
     * nothing while it is null.
     */
    private InterstitialAd admobInterstitial;
    private InterstitialAd adxInterstitial;
    /**
     * Remembered by the load so that both the show and the reload after dismissal can use it.
     */
    private Activity admobActivity;
    private Activity adxActivity;
    /**
     * Set as soon as loading starts, before the ad is ready, which is why showFacebookInterstitial
     * checks isAdLoaded.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitial;

    public AdManager(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A stored id wins; the string resource is used only while the key is absent. For example,
     * with no AFull stored, R.string.AFull is used.
     */
    private String unitId(String key, int defaultRes) {
        return prefs.getString(key, context.getString(defaultRes));
    }

    private static AdRequest request() {
        return new AdRequest.Builder().build();
    }

    private static void hide(ViewGroup container) {
        // Removing the children and using GONE frees the space the failed ad would have taken.
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    // ---- interstitials ----

    public void loadAdmobInterstitial(Activity activity, Context context) {
        admobActivity = activity;
        // A splash preload is taken over without a new request, and no load callback runs in that
        // case.
        if (preloadedInterstitial != null) {
            admobInterstitial = preloadedInterstitial;
            preloadedInterstitial = null;
            return;
        }
        // Loading is asynchronous, so a show before onAdLoaded finds the field null and does
        // nothing.
        InterstitialAd.load(context, unitId("AFull", R.string.AFull), request(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                admobInterstitial = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                admobInterstitial = null;
                Log.d(TAG, "AdMob interstitial: " + error);
            }
        });
    }

    public void showAdmobInterstitial() {
        InterstitialAd ad = admobInterstitial;
        // Both the ad and its activity are needed; a show that comes before the load finishes is
        // dropped.
        if (ad == null || admobActivity == null) return;
        // Cleared before showing so the same ad cannot be shown twice. The field fills again only
        // when the next load completes.
        admobInterstitial = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Reloads after dismissal with the remembered activity, so the next show has an
                // ad.
                loadAdmobInterstitial(admobActivity, context);
            }
        });
        ad.show(admobActivity);
    }

    public void loadAdxInterstitial(Activity activity, Context context) {
        adxActivity = activity;
        InterstitialAd.load(context, unitId("AXFull", R.string.AXFull), request(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                adxInterstitial = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                adxInterstitial = null;
                Log.d(TAG, "Adx interstitial: " + error);
            }
        });
    }

    public void showAdxInterstitial() {
        InterstitialAd ad = adxInterstitial;
        if (ad == null || adxActivity == null) return;
        // Follows the same take, clear and reload-on-dismissal pattern as the AdMob pair, with its
        // own fields.
        adxInterstitial = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                loadAdxInterstitial(adxActivity, context);
            }
        });
        ad.show(adxActivity);
    }

    public void loadFacebookInterstitial(Activity activity, Context context) {
        // Each call builds a new ad object, which replaces the previous one in the field.
        final com.facebook.ads.InterstitialAd ad = new com.facebook.ads.InterstitialAd(context, unitId("FFull", R.string.FFull));
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad shown) {
            }

            @Override
            public void onInterstitialDismissed(Ad dismissed) {
                // Frees the shown ad. With the field null, the next show does nothing until
                // another load.
                ad.destroy();
                facebookInterstitial = null;
            }

            @Override
            public void onError(Ad failed, AdError adError) {
                Log.d(TAG, "Facebook interstitial: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad loaded) {
            }

            @Override
            public void onAdClicked(Ad clicked) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        facebookInterstitial = ad;
        ad.loadAd();
    }

    public void showFacebookInterstitial() {
        // isAdLoaded blocks a show while the load is pending or after it failed, since the error
        // callback leaves the field set.
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
        }
    }

    // ---- banners ----

    public void loadAdmobBanner(Context context, Activity activity, ViewGroup container, boolean visible) {
        // SMART_BANNER sizes the banner to the screen width.
        loadBanner(context, container, AdSize.SMART_BANNER, unitId("ABanner", R.string.ABanner));
    }

    public void loadAdmobBanner(Context context, ViewGroup container, AdSize adSize, boolean visible) {
        loadBanner(context, container, adSize, unitId("ABanner", R.string.ABanner));
    }

    public void loadAdxBanner(Context context, Activity activity, ViewGroup container, boolean visible) {
        loadBanner(context, container, AdSize.SMART_BANNER, unitId("AXBanner", R.string.AXBanner));
    }

    public void loadAdxBanner(Context context, ViewGroup container, AdSize adSize, boolean visible) {
        loadBanner(context, container, adSize, unitId("AXBanner", R.string.AXBanner));
    }

    /**
     * Shared by AdMob and Adx banners, which differ only in unit id and size.
     */
    private void loadBanner(Context context, final ViewGroup container, AdSize adSize, String adUnitId) {
        final AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The container is shown only once an ad arrives; until then its visibility stays
                // as the caller left it.
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d(TAG, "banner: " + error);
                // The failed view is destroyed before hide takes it out of the container.
                adView.destroy();
                hide(container);
            }
        });
        // Old children are removed first, so repeated calls never stack banners in one container.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(request());
    }

    public void loadFacebookBanner(Activity activity, final ViewGroup container, boolean visible, com.facebook.ads.AdSize adSize) {
        final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity, unitId("FBanner", R.string.FBanner), adSize);
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "Facebook banner: " + adError.getErrorMessage());
                adView.destroy();
                hide(container);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // As with the other banners, old children go first so one container holds a single banner.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd();
    }

    // ---- natives ----

    public void loadAdmobNative(Context context, Activity activity, ViewGroup container, boolean visible) {
        loadNative(context, activity, container, unitId("ANat", R.string.ANat));
    }

    public void loadAdxNative(Context context, Activity activity, ViewGroup container, boolean visible) {
        loadNative(context, activity, container, unitId("AXNat", R.string.AXNat));
    }

    private void loadNative(Context context, final Activity activity, final ViewGroup container, String adUnitId) {
        new AdLoader.Builder(context, adUnitId)
                .forNativeAd(nativeAd -> {
                    // An ad that arrives after the activity began finishing is destroyed at once,
                    // and the container is left as it was.
                    if (activity.isFinishing()) {
                        nativeAd.destroy();
                    } else {
                        container.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.d(TAG, "native: " + error);
                        hide(container);
                    }
                })
                .build()
                .loadAd(request());
    }

    public void loadFacebookNative(Activity activity, Activity host, ViewGroup container) {
        // A plain Facebook native uses the native banner path with the HEIGHT_100 template and the
        // FNat id.
        loadFacebookNativeBanner(activity, host, container, NativeBannerAdView.Type.HEIGHT_100, unitId("FNat", R.string.FNat));
    }

    public void loadFacebookNativeBanner(Activity activity, Activity host, ViewGroup container, NativeBannerAdView.Type type, boolean visible) {
        loadFacebookNativeBanner(activity, host, container, type, unitId("FNatBanner", R.string.FNatBanner));
    }

    private void loadFacebookNativeBanner(final Activity activity, Activity host, final ViewGroup container,
                                          final NativeBannerAdView.Type type, String placementId) {
        final NativeBannerAd ad = new NativeBannerAd(activity, placementId);
        ad.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad loaded) {
            }

            @Override
            public void onError(Ad failed, AdError adError) {
                Log.d(TAG, "Facebook native: " + adError.getErrorMessage());
                hide(container);
            }

            @Override
            public void onAdLoaded(Ad loaded) {
                // The template view is rendered from the loaded ad with the activity and type
                // given, and replaces any earlier children.
                container.removeAllViews();
                container.addView(NativeBannerAdView.render(activity, ad, type));
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad clicked) {
            }

            @Override
            public void onLoggingImpression(Ad shown) {
            }
        });
        ad.loadAd();
    }

    // ---- rewarded ----

    public void showAdmobRewarded(Activity activity, Context context, OnUserEarnedRewardListener listener, AdRewardCallback callback) {
        showRewarded(activity, context, unitId("ARew", R.string.ARew), listener, callback);
    }

    public void showAdxRewarded(Activity activity, Context context, OnUserEarnedRewardListener listener, AdRewardCallback callback) {
        showRewarded(activity, context, unitId("ARew", R.string.ARew), listener, callback);
    }

    private void showRewarded(final Activity activity, Context context, String adUnitId,
                              final OnUserEarnedRewardListener listener, final AdRewardCallback callback) {
        RewardedAd.load(context, adUnitId, request(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // A one-element array, so the reward lambda can set a flag that the dismissal
                // callback reads later.
                final boolean[] rewarded = {false};
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Reports true only if the reward callback fired before the ad was closed;
                        // closing early gives false.
                        callback.onResult(rewarded[0]);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
                        // A show failure counts as no reward.
                        callback.onResult(false);
                    }
                });
                // The listener hears about the reward first, and the callback hears the overall
                // result on dismissal, so a rewarded user triggers both.
                ad.show(activity, item -> {
                    rewarded[0] = true;
                    listener.onUserEarnedReward(item);
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d(TAG, "rewarded: " + error);
                // A failed load reports false at once, so the caller hears back even when there is
                // no ad.
                callback.onResult(false);
            }
        });
    }

    // ---- splash ----

    public void preloadBannerAd(Context context) {
        // The view is neither kept nor attached; the call only issues the banner request.
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(unitId("ABanner", R.string.ABanner));
        adView.loadAd(request());
    }

    public void preloadFullAd(Context context) {
        InterstitialAd.load(context, unitId("AFull", R.string.AFull), request(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Kept in the static field for the next loadAdmobInterstitial. A failed preload
                // leaves the field unchanged, since no failure callback is overridden.
                preloadedInterstitial = ad;
            }
        });
    }

    public void preloadNativeAd(Context context) {
        // Each loaded native ad is destroyed at once, so nothing is shown.
        new AdLoader.Builder(context, unitId("ANat", R.string.ANat)).forNativeAd(nativeAd -> nativeAd.destroy()).build().loadAd(request());
    }

    public void loadSplashAd(Activity activity, Context context) {
        // Set before the request, so the callbacks can check whether this activity is still alive.
        splashActivity = activity;
        InterstitialAd.load(context, unitId("AFull", R.string.AFull), request(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                splashInterstitial = ad;
                // If the splash screen closed during loading, its activity is dropped but the ad
                // is kept. showSplashAd cannot show that ad until another loadSplashAd sets an
                // activity.
                if (splashActivity != null && splashActivity.isFinishing()) {
                    splashActivity = null;
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                splashInterstitial = null;
                splashActivity = null;
            }
        });
    }

    public void showSplashAd() {
        // Shows only with a loaded ad and a live activity, then clears both so the ad shows once.
        if (splashInterstitial != null && splashActivity != null && !splashActivity.isFinishing()) {
            splashInterstitial.show(splashActivity);
            splashInterstitial = null;
            splashActivity = null;
        } else if (splashActivity != null && splashActivity.isFinishing()) {
            splashActivity = null;
        }
    }
}
