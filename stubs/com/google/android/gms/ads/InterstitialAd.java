// Stand-in for the ad service's interstitial: loading makes an ad ready at once, and showing uses
// it up as an ad that the user closes at once. Google's mobile ads SDK is not served, and an ad
// service is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener = new AdListener();
    private AdRequest ready;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        ready = request;
    }

    public boolean isLoaded() {
        return ready != null;
    }

    public void show() {
        if (ready != null) {
            ready = null;
            listener.onAdClosed();
        }
    }
}
