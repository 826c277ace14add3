// Stand-in for the AdMob SDK's banner AdView: a view whose loads answer "no fill" like the
// interstitial's.
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public class AdMobBanner extends FrameLayout {
    private final AdMobInterstitial loader;

    public AdMobBanner(Context context) {
        super(context);
        // All calls go to this interstitial, so the view never gets content or shows an ad.
        loader = new AdMobInterstitial(context);
    }

    public void setAdUnitId(String adUnitId) {
        loader.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdMobListener listener) {
        loader.setAdListener(listener);
    }

    public void loadAd(AdMobRequest request) {
        loader.loadAd(request);
    }
}
