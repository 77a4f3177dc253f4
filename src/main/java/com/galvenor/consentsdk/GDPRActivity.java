/*
 * Full-screen consent screen started by ConsentSDK.showConsent. It reads the dialog base URL,
 * privacy URL, game name and back-key blocker from the intent, then picks a supported language. It
 * shows the bundled dialog page in a WebView and wires the accept and privacy text views.
 * Accepting marks and saves consent, lets ConsentSDK continue the game and finishes; destroying
 * the activity asks ConsentSDK to reopen it while consent is still not accepted. The network
 * listener callbacks switch the WebView between the remote dialog URL and the bundled page.
 */
package com.galvenor.consentsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class GDPRActivity extends Activity implements iNetworkEventListener {
    private TextView tvYes;
    private TextView tvPrivacy;
    private WebView webView;

    public static String TAG ="GDPRActivity";

    private boolean btnBlocker;
    private String webViewURL;
    /**
     * onCreate replaces this default with the intent extra, which is null when the extra is
     * missing.
     */
    private String privacyPolicyURL = "https://publisher.example/BR/privacy-policy/";

    private String language = "en";
    private String gameName = "BR";


    private String [] supportedLanguages =   {"en","es","ru","fr","it","pt","de"};

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Applied again on every focus gain because the non-sticky immersive flags are cleared
        // once the user reveals the bars.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    // This snippet hides the system bars.
    private void hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    // Shows the system bars by removing all the flags
// except for the ones that make the content appear under the system bars.
    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        // When blocking is on, which is the default, back does nothing and accept is the only way
        // out.
        if( !btnBlocker ){
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        btnBlocker = intent.getBooleanExtra(constantKeys.GDPR_blockerVariable.toString(), true);
        privacyPolicyURL = getIntent().getStringExtra(constantKeys.GDPR_Privacy_URL.toString());
        webViewURL = getIntent().getStringExtra(constantKeys.GDPR_web_url.toString());
        gameName = getIntent().getStringExtra(constantKeys.GDPR_game_short_name.toString());
        Log.d("GDPRActivity","webViewBaseURL: " + this.privacyPolicyURL);
        language = getResources().getConfiguration().locale.getLanguage();
        // getLanguage gives a bare code such as "es"; the split keeps only the part before any
        // underscore.
        language = language.split("_")[0];
        boolean langFound = true;
        // langFound turns false only when the last entry is checked without a match: "ja" runs to
        // i = 6 and falls back to "en", while "de", the last entry, matches and breaks before that
        // check.
        for( int i = 0;i < supportedLanguages.length;i++)
        {
            if (language.equals(supportedLanguages[i]))
                break;
            if( i == supportedLanguages.length - 1 )
                langFound = false;
        }
        if( !langFound )
            language = "en";
        // The views must exist before prepareGDPR attaches listeners to them.
        initViews();

        prepareGDPR();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("GDPRActivity","onPause");
    }

    public enum constantKeys {GDPR_blockerVariable, GDPR_titleVariable, GDPR_restartVariable, GDPR_web_url, GDPR_Privacy_URL, GDPR_game_short_name, GDPR_show_URL_timeout, GDPR_need_facebook}

    /**
     * Built as webViewURL/gameName/language/dialog, with webViewURL taken from the intent.
     */
    private String getConsentDialogURL(){
        // For example, base W, game G and language "es" give W/G/es/dialog.
        return webViewURL + "/" + gameName + "/" + language + "/dialog";
    }

    public void initViews() {
        setContentView(R.layout.activity_gdpr_webview);
        webView = (WebView) findViewById(R.id.web_view);
        tvYes = (TextView) findViewById(R.id.tv_yes);
        tvPrivacy = (TextView) findViewById(R.id.tv_privacy);

        refresh();
    }

    public void prepareGDPR() {

        try{
            Log.i("BXADS","prepareGDPR() Called" );
            final GDPRActivity activity = this;
            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Order matters: flags are set and saved, popupClosed continues the game, then
                    // finish triggers onDestroy, where popupRemoved sees consent accepted and does
                    // not reopen.
                    ConsentSDK.getInstance().setConsentAccepted(true);
                    ConsentSDK.getInstance().setHasConsented(true);
                    ConsentSDK.getInstance().save(activity);
                    ConsentSDK.getInstance().popupClosed();
                    GDPRActivity.this.finish();
                }
            });

            tvPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The privacy URL opens in whichever app handles ACTION_VIEW.
                    intent.setData(Uri.parse(privacyPolicyURL));
                    startActivity(intent);
                }
            });

        }
        catch(Exception e){
            Log.i("BXADS","PrepareGDPR threw Excetpion" );
            if( e.getMessage() != null ) Log.i("BXADS","PrepareGDPR threw Excetpion e.getmessage: " + e.getMessage() );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("GDPRActivity","onResume");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The WebView is torn down before popupRemoved, which may start a new GDPRActivity.
        webView.removeAllViewsInLayout();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        Log.d("GDPRActivity","onDestroy");
        ConsentSDK.getInstance().popupRemoved();
    }

    private void refresh() {

        // true also clears disk files, so pages fetched earlier are not reused.
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {
            boolean timer = true;
            @Override
            public void onReceivedError(WebView wv, int errorCode, String description, String failingUrl) {
                // Any load error falls back to the bundled asset page.
                webView.loadUrl("file:///android_asset/dialog/index.html");
                Log.i("GDPRActivity",description);
            }
            @Override
            public void onPageStarted (WebView  view, String url, Bitmap favicon){
                Log.i("GDPRActivity","onPageStarted");
            }
            @Override
            public void onPageFinished (WebView  view, String url){
                Log.i("GDPRActivity","onPageFinished");
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // The first load is always the bundled page; the remote dialog loads only when
        // onNetworkConnectionDetected is called.
        webView.loadUrl("file:///android_asset/dialog/index.html");
    }

    @Override
    public void onNetworkConnectionDetected() {
        Log.d(TAG,"webViewURL: " + this.getConsentDialogURL());
        // Switches to the remote dialog built from the intent values and the chosen language.
        webView.loadUrl(GDPRActivity.this.getConsentDialogURL() );
    }

    @Override
    public void onNetworkDisconnected() {
        // Losing the connection returns the view to the bundled page.
        webView.loadUrl("file:///android_asset/dialog/index.html");
    }
}
