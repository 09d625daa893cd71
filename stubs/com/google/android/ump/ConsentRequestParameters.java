// Stand-in for the unserved library user-messaging-platform (com.google.android.ump): what a consent update is asked with
// (consent is never required here, so nothing reads it).
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {

        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
