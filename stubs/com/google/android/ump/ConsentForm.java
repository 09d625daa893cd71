// Stand-in for the unserved library user-messaging-platform (com.google.android.ump): a consent form (none is ever needed here).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
