/*
 * Wraps the Google consent library for one publisher ID. It binds a ConsentInformation taken from
 * the context at construction and holds the listener that receives final outcomes. It issues
 * update requests whose callbacks go to the listener passed to requestConsentInformation.
 */
package com.galvenor.consentsdk;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;

public class ConsentSDKAdmob {


    private Context context;
    private String publisherId;
    /**
     * This initializer is always replaced in the constructor by the listener passed in.
     */
    private iConsentResult consentListener = new DummyConsentResult();
    private ConsentInformation consentInformation;

    private String testDeviceHash;

    public ConsentSDKAdmob(Context context, iConsentResult listener, String publisherId, String testDeviceHash) {
        this.context = context;
        this.publisherId = publisherId;
        this.consentListener = listener;
        this.testDeviceHash = testDeviceHash;

        // Runs in the constructor because CheckConsentWithTimeOut reads getConsentInformation in
        // its own constructor.
        createConsentInformation();
    }

    public iConsentResult getConsentListener() { return consentListener; }

    public ConsentInformation getConsentInformation(){
        return consentInformation;
    }

    public void createConsentInformation () {
        consentInformation = ConsentInformation.getInstance(context);
    }

    public void requestConsentInformation (ConsentInfoUpdateListener listener) {
        // Adds the test device on every request; a null hash skips it.
        if (testDeviceHash != null)
            consentInformation.addTestDevice(testDeviceHash);
        String[] publisherIds = {publisherId};
        // The listener here is not consentListener; CheckConsentWithTimeOut passes itself and
        // forwards the outcome to consentListener.
        consentInformation.requestConsentInfoUpdate(publisherIds, listener);
        Log.d("Consent","requestConsentInfoUpdate");
    }

}
