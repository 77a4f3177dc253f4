// Stand-in for Facebook Audience Network (an ad service). There is no ad network here: a request
// loads the ad that the example or a test has served with serve(), else it fails as with no fill.
// Callbacks come on the main thread, as from the network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.galvenor.nativeads.DownloadImageTask;

public class NativeAd implements Ad {

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private static NativeAd served;

    private AdListener adListener;
    private boolean adLoaded;
    private String adTitle;
    private String adBody;
    private Image adIcon;
    private Image adCoverImage;

    /**
     * Context and placement ID are ignored; the served ad stands in for any placement.
     */
    public NativeAd(Context context, String placementId) {
    }

    /** The next request loads an ad with these texts and images; null serves none. */
    public static void serve(String title, String body, String iconUrl, String coverUrl) {
        served = null;
        if (title != null) {
            served = new NativeAd(null, null);
            served.adTitle = title;
            served.adBody = body;
            served.adIcon = new Image(iconUrl);
            served.adCoverImage = new Image(coverUrl);
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final NativeAd ad = served;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    adListener.onError(NativeAd.this, new AdError("No fill"));
                    return;
                }
                adTitle = ad.adTitle;
                adBody = ad.adBody;
                adIcon = ad.adIcon;
                adCoverImage = ad.adCoverImage;
                adLoaded = true;
                adListener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdBody() {
        return adBody;
    }

    public Image getAdIcon() {
        return adIcon;
    }

    public Image getAdCoverImage() {
        return adCoverImage;
    }

    /**
     * Ignores the listener, which Audience Network would pass touches on to.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        new DownloadImageTask(imageView).execute(image.getUrl());
    }
}
