// Stand-in for Google Mobile Ads, which no registry here serves: an ad service is not rebuilt.
// No ad is ever loaded, so the app always takes its no-ad path.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain, empty view where the banner would be. */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here; the real AdView requests and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
