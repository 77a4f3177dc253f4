// Stand-in for Google's consent SDK (an ad consent service). With no consent server here the
// location is unknown, and a request answers, on the main thread, with the status this object
// holds (UNKNOWN until set).
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static ConsentInformation instance;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null)
            instance = new ConsentInformation();
        return instance;
    }

    public void addTestDevice(String deviceId) {
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus status = consentStatus;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    /**
     * Always false, where the SDK returns the tag set by setTagForUnderAgeOfConsent.
     */
    public boolean isTaggedForUnderAgeOfConsent() {
        return false;
    }
}
