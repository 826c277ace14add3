// Stand-in for the Facebook Audience Network SDK's InterstitialAd: loads answer "no fill".
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends NativeAd {

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Always false and shows nothing, where the SDK's show returns true when it displays a loaded
     * ad.
     */
    public boolean show() {
        return false;
    }
}
