/*
 * Fills ad slots. loadAdView and loadSecondAdView look up the unit IDs in Splash_Activity.adConfig
 * and hand them to loadAd, which picks one network and shows the container only after a load
 * succeeds. Splash_Activity.adConfig must be set before any of these calls, since every path reads
 * it.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import cyvarix.slideshow.videomaker.photovideomaker.Splash.Splash_Activity;

/**
 * Screen with banner slots. Each slot is filled from the network that the shared adConfig enables,
 * AdMob first; it stays hidden while ads are off or none is loaded.
 */
public class BaseActivity extends CompatActivity {

    public void loadAdView(FrameLayout container) {
        loadAd(container, Splash_Activity.adConfig.getAdMobBanner(), Splash_Activity.adConfig.getFbBanner());
    }

    /**
     * Uses the same AdMob banner ID as loadAdView; only the second network's ID differs, the
     * native-banner one.
     */
    public void loadSecondAdView(FrameLayout container) {
        loadAd(container, Splash_Activity.adConfig.getAdMobBanner(), Splash_Activity.adConfig.getFbNativeBanner());
    }

    public final void loadAd(final FrameLayout container, String adMobId, String fbId) {
        // Hidden up front, so a pending or failed load leaves no empty gap; only the load
        // listeners make the slot visible again.
        container.setVisibility(View.GONE);
        // The flags are checked in order, so AdMob wins when both equal 1. With neither set to 1,
        // nothing is requested and the slot stays gone.
        if (Splash_Activity.adConfig.getIsAdmobEnable() == 1) {
            final AdMobBanner banner = new AdMobBanner(this);
            banner.setAdUnitId(adMobId);
            banner.setAdListener(new AdMobListener() {
                @Override
                public void onAdLoaded() {
                    // Earlier children are cleared, so loading into the same container again still
                    // shows a single banner.
                    container.removeAllViews();
                    container.addView(banner);
                    container.setVisibility(View.VISIBLE);
                }
            });
            banner.loadAd(new AdMobRequest.Builder().build());
        } else if (Splash_Activity.adConfig.getIsfbEnable() == 1) {
            NativeAd nativeAd = new NativeAd(this, fbId);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Re-hides the slot in case an earlier successful load had shown it.
                    container.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            nativeAd.loadAd();
        }
    }
}
