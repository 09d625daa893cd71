/*
 * Construction reads the ad unit id from the default preferences, falling back to the string
 * resource, and starts the first load. fetchAd, the load callbacks and both show paths share
 * appOpenAd, isLoading and isShowing. Each dismissal or failed show clears the held ad and asks
 * for the next one. A caller's listener is told the ad is over either from the ad's callback or at
 * once when nothing can be shown.
 */
package krk.anime.animekeyboard;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Keeps one app-open ad loaded and shows it when the app comes to the front. An empty ad unit id
 * turns app-open ads off. When no ad is ready the caller is told at once that the ad is over.
 */
public class AppOpenManager {
    private static final String TAG = "AppOpenManager";

    private final Application application;
    private String adUnitId;
    private AppOpenAd appOpenAd;
    private boolean isLoading;
    private boolean isShowing;

    public AppOpenManager(Application application) {
        this.application = application;
        this.adUnitId = PreferenceManager.getDefaultSharedPreferences(application)
                .getString("AOpen", application.getString(R.string.AOpen));
        fetchAd();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        // Null becomes the empty id, which makes fetchAd do nothing; the held ad is dropped before
        // a load is asked for.
        this.adUnitId = adUnitId == null ? "" : adUnitId;
        appOpenAd = null;
        fetchAd();
    }

    private void fetchAd() {
        // Stops a second load while one is in flight, and stops a held ad that has not been shown
        // from being replaced.
        if (isLoading || appOpenAd != null || adUnitId.isEmpty()) return;
        isLoading = true;
        AppOpenAd.load(application, adUnitId, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                isLoading = false;
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load leaves appOpenAd null, so the next show request reports dismissal
                // at once and, on the non-home path, asks for a new load.
                isLoading = false;
                Log.d(TAG, "app open: " + error);
            }
        });
    }

    public void showAdIfAvailable(Activity activity, MyKeyboardApplication.AdDismissListener listener) {
        if (!show(activity, listener)) {
            listener.onAdDismissed();
            fetchAd();
        }
    }

    /** As showAdIfAvailable, for the home screen: no new ad is fetched when none is ready. */
    public void showAdIfHomeAvailable(Activity activity, MyKeyboardApplication.AdDismissListener listener) {
        if (!show(activity, listener)) {
            listener.onAdDismissed();
        }
    }

    private boolean show(Activity activity, final MyKeyboardApplication.AdDismissListener listener) {
        AppOpenAd ad = appOpenAd;
        // The local copy keeps the callback and the show call on the same ad, and isShowing blocks
        // a second overlapping show.
        if (isShowing || ad == null) return false;
        isShowing = true;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                isShowing = false;
                listener.onAdDismissed();
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
                appOpenAd = null;
                isShowing = false;
                listener.onAdDismissed();
                fetchAd();
            }
        });
        ad.show(activity);
        return true;
    }
}
