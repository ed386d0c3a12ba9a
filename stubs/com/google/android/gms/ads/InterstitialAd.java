// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: it never serves an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    /** Loads the way a banner does: each load answers "no fill". */
    private final AdView ad;

    public InterstitialAd(Context context) {
        ad = new AdView(context, null);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        ad.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        ad.loadAd(request);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
