/*
 * A listener that only logs consent results and ignores request failures; ConsentSDKAdmob starts
 * with it before the constructor replaces it.
 */
package com.galvenor.consentsdk;

import android.util.Log;

public class DummyConsentResult implements iConsentResult {
    @Override
    public void onConsentResult(boolean shouldConsent, boolean personalized, boolean underage) {

        Log.i(GDPRActivity.TAG, "on consent result:("+shouldConsent+","+personalized+","+underage);
    }

    @Override
    public void onConsentRequestFailed() {

    }


}
