// Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt.
// No ad is ever loaded, so the app always takes its no-ad path.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Fetches nothing, unlike the real loadAd.
     */
    public void loadAd(AdRequest request) {
    }

    /** Always false: no ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
