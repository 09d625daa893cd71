/*
 * Reports a country code at most once, from whichever source first delivers a non-empty value. The
 * SIM country and the network country are read on two new threads, and the default locale is
 * posted 50 ms later. All results are posted to a Handler created on the calling thread, so the
 * once-only check always runs on that one thread. If the telephony service is unavailable nothing
 * is posted; the callback is also never called when every source is empty.
 */
package krk.anime.animekeyboard.boost;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class AMCountryUtils {

    public interface CountryCallback {

        void onCountryDetected(String countryCode, Method method);
    }

    public enum Method {
        TELEPHONY_MANAGER_SIM,
        TELEPHONY_MANAGER_NETWORK,
        LOCALE
    }

    public static void detectCountry(Context context, final CountryCallback callback) {
        // The no-argument Handler binds to the calling thread's Looper, so detectCountry has to be
        // called from a thread that has one, such as the main thread.
        final Handler handler = new Handler();

        final CountryCallback onceCallback = new CountryCallback() {
            public boolean called = false;

            @Override
            public void onCountryDetected(String countryCode, Method detectionMethod) {
                // Empty or null codes are ignored, so a later source can still win. For example,
                // an empty SIM code followed by "us" from the network reports "us" with
                // TELEPHONY_MANAGER_NETWORK.
                if (!called && !TextUtils.isEmpty(countryCode)) {
                    called = true;

                    if (callback != null) {
                        callback.onCountryDetected(countryCode, detectionMethod);
                    }
                }
            }
        };

        final TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    final String simCountry = telephonyManager.getSimCountryIso();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onceCallback.onCountryDetected(simCountry, Method.TELEPHONY_MANAGER_SIM);
                        }
                    });
                }
            }.start();

            new Thread() {
                @Override
                public void run() {
                    super.run();

                    final String networkCountry = telephonyManager.getNetworkCountryIso();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onceCallback.onCountryDetected(networkCountry, Method.TELEPHONY_MANAGER_NETWORK);
                        }
                    });
                }
            }.start();

            // The locale fallback is posted after 50 ms, which gives the telephony threads time to
            // post first; it wins only if neither has delivered a non-empty code by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onceCallback.onCountryDetected(Locale.getDefault().getCountry(), Method.LOCALE);
                }
            }, 50);
        }
    }
}
