/*
 * Requests consent information through ConsentSDKAdmob inside an AsyncTask and races it against a
 * timer posted in onPreExecute. The timer, the success callback and the failure callback all pass
 * through checkSetTaskFinished, so only the first one to arrive reports to the SDK's consent
 * listener and the rest are ignored. A success reports whether consent must still be asked,
 * whether consent is personalized and whether the user is tagged under age.
 */
package com.galvenor.consentsdk;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class CheckConsentWithTimeOut extends AsyncTask<Void, Void, Void> implements ConsentInfoUpdateListener {

    private long miliseconds = 0;
    /**
     * Placeholder value; the constructor always replaces it with the caller's limit in
     * milliseconds.
     */
    private long maxTime = 2000;
    private boolean taskFinished = false;

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private ConsentInformation consentInformation;
    private ConsentSDKAdmob admobSDK;

    private Handler checkConsentHandler, stopperHandler;
    private CheckConsentWithTimeOut reference;

    public CheckConsentWithTimeOut(long maxTime, ConsentSDKAdmob sdk) {
        this.maxTime = maxTime;
        consentInformation = sdk.getConsentInformation();
        this.admobSDK = sdk;
    }

    /**
     * Synchronized test-and-set: the first caller gets true and every later caller gets false,
     * which is how the three outcomes exclude each other.
     */
    public synchronized boolean checkSetTaskFinished() {
        if (!taskFinished) {
            taskFinished = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        miliseconds = System.currentTimeMillis();
        // A Handler built with no looper binds to the looper of the thread running onPreExecute,
        // so the timeout runnable runs on that thread.
        stopperHandler = new Handler();
        reference = this;
        // creating a handler task that cancels the request and reports a failure after the maxTime limit.
        stopperHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d("Consent", "Cancel task");
                // Cancelling stops only the task; the request already handed to ConsentInformation
                // may still call back, and checkSetTaskFinished keeps that late result from
                // reaching the listener.
                reference.cancel(true);

                // Notifying the listener that the time limit passed and contacting with server has failed.
                if (checkSetTaskFinished()) {
                    admobSDK.getConsentListener().onConsentRequestFailed();
                }
            }
        }, maxTime);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Log.d("Consent", "doInBackground");
        // Returns as soon as the request is issued; the outcome arrives later through the listener
        // callbacks, so onPostExecute says nothing about the result.
        admobSDK.requestConsentInformation(this);
        return null;
    }

    @Override
    protected void onCancelled(Void result) {
        Log.d("Consent", "onCancelled");
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d("Consent", "onPostExcecute");
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        Log.d("ConsentSdk", "Consent status:" + consentStatus.toString() + " - User in EU: " + consentInformation.isRequestLocationInEeaOrUnknown());
        if (checkSetTaskFinished()) {
            this.consentStatus = consentStatus;
            // True only when the location is in the EEA or unknown and the status is UNKNOWN: for
            // an EEA user, UNKNOWN gives true and NON_PERSONALIZED gives false.
            boolean shouldConsent = consentInformation.isRequestLocationInEeaOrUnknown() && consentStatus.equals(ConsentStatus.UNKNOWN);
            admobSDK.getConsentListener().onConsentResult(shouldConsent,consentStatus.equals(ConsentStatus.PERSONALIZED),consentInformation.isTaggedForUnderAgeOfConsent());
        }
    }

    @Override
    public void onFailedToUpdateConsentInfo(String reason) {
        Log.i("CONSENT", "ConsentStatus Failed to update");
        // A failure is reported only if neither the timeout nor a success has reported first.
        if (checkSetTaskFinished()) {
            // Contacting the server produced an error.
            admobSDK.getConsentListener().onConsentRequestFailed();
        }
    }
}
