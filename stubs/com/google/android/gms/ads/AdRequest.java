// Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt.
// No ad is ever loaded, so the app always takes its no-ad path.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * The id is ignored here; the real builder records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
