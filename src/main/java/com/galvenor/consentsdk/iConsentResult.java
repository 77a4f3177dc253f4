/*
 * Receives a consent request's outcome: three flags on success, or a failure.
 */
package com.galvenor.consentsdk;

public interface iConsentResult {
    void onConsentResult(boolean shouldConsent, boolean personalized, boolean underage);

    void onConsentRequestFailed();
}
