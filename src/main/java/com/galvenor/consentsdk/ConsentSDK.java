/*
 * Process-wide singleton that gates the game behind a consent decision. initialize loads cached
 * flags and then either continues at once, starts a timed server check, or falls back to the
 * cached state. The server outcome arrives through onConsentResult or onConsentRequestFailed, and
 * each path ends by calling continueWithGameCallback or by opening GDPRActivity. GDPRActivity
 * reports back through popupClosed when the user accepts and popupRemoved when it is destroyed.
 * The flags persist in the private preferences file "ConsentSDK".
 */
package com.galvenor.consentsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class ConsentSDK implements iConsentResult {

    /**
     * Created lazily on the first getInstance call and shared from then on.
     */
    private static ConsentSDK instance;
    /**
     * Request code used with startActivityForResult; getConsentResultCode exposes it so the result
     * can be matched.
     */
    private int CONSENT_FORM_RESULT_CODE = 1234;
    private boolean shouldConsent = false;
    private boolean hasConsented = false;
    private boolean consentAccepted = false;
    private boolean isUnderAge = false;
    /**
     * Becomes true only when a server result reaches onConsentResult; because it is saved, a known
     * state survives restarts.
     */
    private boolean currentStateKnow = false;
    private boolean hasConsentedBefore = false;
    /**
     * Set by popupClosed and kept only in memory.
     */
    private boolean consentShownRecently = false;
    private String publisherID;
    private long timeout = 3500;
    private ConsentSDKAdmob admobConsentAPI;
    private Activity activityContext;
    private iContinueWithGameCallback flowListener;
    private String privacyURL;
    private String gameShortName;
    private String gameWebUrl;

    private ConsentSDK() {
    }

    public static ConsentSDK getInstance() {
        if (instance == null)
            instance = new ConsentSDK();
        return instance;
    }

    public void initialize(Activity context, boolean shouldConsentGDPR, final boolean needsDynamicConsent, final long timeout, final String publisherID, String privacyURL, String gameShortName, String gameWebUrl, iContinueWithGameCallback flowListener) {
        activityContext = context;
        // Loading happens before the OR below, so a cached acceptance still counts: stored true
        // and shouldConsentGDPR false leaves consentAccepted true.
        load(context);
        this.publisherID = publisherID;
        this.hasConsentedBefore = shouldConsentGDPR;
        // Passing shouldConsentGDPR as true marks consent accepted and skips every check; this is
        // not saved here.
        this.consentAccepted = shouldConsentGDPR || consentAccepted;
        this.flowListener = flowListener;
        this.timeout = timeout;
        this.publisherID = publisherID;
        this.privacyURL = privacyURL;
        this.gameShortName = gameShortName;
        this.gameWebUrl = gameWebUrl;

        if (consentAccepted) {
            flowListener.continueWithGameCallback();
        } else {
            // Without dynamic consent or a connection, the decision comes from the cached state
            // alone.
            if (needsDynamicConsent && NetworkUtils.isInternetOn(activityContext)) {
                try {
                    // The last argument is added as a test device before each request.
                    admobConsentAPI = new ConsentSDKAdmob(activityContext.getApplicationContext(), this, publisherID, "105B82E929EF42F2949F13BF18BCE164");

                    // Here we initialize the consent, but if the timeout passes we verify the cached consent to continue with the game.
                    final CheckConsentWithTimeOut consentSubTask = new CheckConsentWithTimeOut(timeout, admobConsentAPI);
                    // execute returns at once; the game continues only when a listener callback
                    // arrives.
                    consentSubTask.execute();

                } catch (Exception e) {
                    Log.e("Consent", e.getMessage());
                    verifyConsentState();
                }
            } else {
                verifyConsentState();
            }
        }
    }

    /**
     * Accepted, or known and not needed, continues the game; anything else shows the form. The
     * second condition covers every remaining case, so one branch always runs: a fresh install
     * offline has currentStateKnow false and sees the form.
     */
    private void verifyConsentState() {
        if (isConsentAccepted() || (currentStateKnow && !shouldConsent)) {
            flowListener.continueWithGameCallback();
        } else if ((!isConsentAccepted() && currentStateKnow && shouldConsent) || !currentStateKnow) {
            showConsent();
        }
    }

    public boolean isShouldConsent() {
        return shouldConsent;
    }

    public void setShoudConsent(boolean shoudConsent) {
        this.shouldConsent = shoudConsent;

    }

    public boolean isHasConsented() {
        return hasConsented;
    }

    public void setHasConsented(boolean hasConsented) {
        this.hasConsented = hasConsented;
    }

    public boolean isConsentAccepted() {
        return consentAccepted;
    }

    public void setConsentAccepted(boolean adAllowed) {
        this.consentAccepted = adAllowed;
    }

    /**
     * save and load use these constant names as preference keys, so renaming a constant orphans
     * its stored value.
     */
    public enum consentKeys {shouldConsent, hasConsented, consentAccepted, age, currentStateKnow}

    public void save(Context context) {
        SharedPreferences pref = context.getSharedPreferences("ConsentSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(consentKeys.shouldConsent.toString(), shouldConsent);
        editor.putBoolean(consentKeys.hasConsented.toString(), hasConsented);
        editor.putBoolean(consentKeys.consentAccepted.toString(), consentAccepted);
        editor.putBoolean(consentKeys.currentStateKnow.toString(), currentStateKnow);
        // commit writes synchronously, so the flags are on disk before the caller moves on.
        editor.commit();
    }

    public void load(Context context) {
        SharedPreferences pref = context.getSharedPreferences("ConsentSDK", Context.MODE_PRIVATE);
        // The current field values act as defaults, so a missing key leaves the in-memory value as
        // it was.
        shouldConsent = pref.getBoolean(consentKeys.shouldConsent.toString(), shouldConsent);
        hasConsented = pref.getBoolean(consentKeys.hasConsented.toString(), hasConsented);
        consentAccepted = pref.getBoolean(consentKeys.consentAccepted.toString(), consentAccepted);
        currentStateKnow = pref.getBoolean(consentKeys.currentStateKnow.toString(), currentStateKnow);
    }

    public int getConsentResultCode() {
        return CONSENT_FORM_RESULT_CODE;
    }

    public void showConsent() {
        // Show consent dialog with current terms of use
        Intent intent = new Intent(activityContext, GDPRActivity.class);
        intent.putExtra(GDPRActivity.constantKeys.GDPR_web_url.toString(), this.gameWebUrl);
        // true makes GDPRActivity ignore the back button.
        intent.putExtra(GDPRActivity.constantKeys.GDPR_blockerVariable.toString(), true);
        intent.putExtra(GDPRActivity.constantKeys.GDPR_Privacy_URL.toString(),this.privacyURL);
        intent.putExtra(GDPRActivity.constantKeys.GDPR_game_short_name.toString(),this.gameShortName);
        // activityContext comes from initialize, so this must not run before initialize.
        activityContext.startActivityForResult(intent, CONSENT_FORM_RESULT_CODE);
    }

    @Override
    public void onConsentResult(boolean shouldConsent, boolean personalized, boolean underage) {
        this.currentStateKnow = true;
        this.shouldConsent = shouldConsent;
        Log.i("CONSENT", "onConsentResult");
        // Once accepted, it stays accepted: a later non-personalized result does not reset it.
        consentAccepted = consentAccepted || personalized;//if personalized then, they consented

        isUnderAge = underage;

        // Saved before branching, so a restart after the form already sees the known state.
        this.save(activityContext);

        // shouldConsent true with nothing accepted shows the form; once accepted, the game
        // continues even when shouldConsent is true.
        boolean needsConsentShow = shouldConsent && !consentAccepted;

        if (needsConsentShow) {
            showConsent();
        } else {
            flowListener.continueWithGameCallback();
        }
    }

    @Override
    public void onConsentRequestFailed() {
        // In case that the application failed to reach the server or another error
        // we verify the consent cached.
        Log.i("CONSENT", "onConsentRequestFailed");
        verifyConsentState();
    }

    public boolean wasConsentShowedRecently() {
        return consentShownRecently;
    }

    // Indicates that the consent returned
    public void popupClosed() {
        // GDPRActivity calls this from its accept button after setting and saving the flags.
        this.setHasConsented(true);
        consentShownRecently = true;
        // After get the consent we continue with the flow
        this.flowListener.continueWithGameCallback();
    }

    // fires when the consent activity is destroyed.
    public void popupRemoved() {

        // if the user has not accepted the consent yet, it should be shown.

        // checking if the consent has not been accepted.
        if (!ConsentSDK.getInstance().isConsentAccepted()) {
            // Runs from GDPRActivity.onDestroy, so closing the form any way other than accepting
            // reopens it; after accept, the flag is already true and nothing reopens.
            this.showConsent();
        }
    }
}
