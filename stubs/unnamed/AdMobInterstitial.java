// Stand-in for the AdMob SDK's InterstitialAd. No ad server exists here: every load answers
// "no fill" (error code 3) through the listener, on the main looper, and no ad is ever loaded.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdMobInterstitial {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdMobListener listener;

    public AdMobInterstitial(Context context) {
    }

    /**
     * Ignored.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdMobListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdMobRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Empty, while the SDK's show displays a loaded interstitial.
     */
    public void show() {
    }
}
