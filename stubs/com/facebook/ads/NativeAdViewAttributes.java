// Stand-in for Facebook Audience Network (an ad service): colours of a rendered ad view.
package com.facebook.ads;

public class NativeAdViewAttributes {

    /**
     * Every setter here ignores its colour.
     */
    public NativeAdViewAttributes setBackgroundColor(int color) { return this; }

    public NativeAdViewAttributes setButtonBorderColor(int color) { return this; }

    public NativeAdViewAttributes setButtonColor(int color) { return this; }

    public NativeAdViewAttributes setButtonTextColor(int color) { return this; }

    public NativeAdViewAttributes setDescriptionTextColor(int color) { return this; }

    public NativeAdViewAttributes setTitleTextColor(int color) { return this; }
}
