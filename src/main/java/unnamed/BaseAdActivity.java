/*
 * Adds a native-ad slot to the banner screens. It uses the same loadAd flow, with each network's
 * native unit ID from adConfig.
 */
package unnamed;

import android.widget.FrameLayout;

import cyvarix.slideshow.videomaker.photovideomaker.Splash.Splash_Activity;

/**
 * Screen with a native ad slot.
 */
public class BaseAdActivity extends BaseActivity {

    public void showNativeAd(FrameLayout container) {
        loadAd(container, Splash_Activity.adConfig.getAdMobNative(), Splash_Activity.adConfig.getFbNative());
    }
}
