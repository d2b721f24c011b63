// Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt.
// No ad is ever loaded, so the app always takes its no-ad path.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
