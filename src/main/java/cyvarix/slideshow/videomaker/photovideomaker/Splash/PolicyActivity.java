/*
 * A WebView built in code is the whole content view. It reads the static Splash_Activity.adConfig,
 * so that config must be loaded before this screen starts.
 */
package cyvarix.slideshow.videomaker.photovideomaker.Splash;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the privacy policy page that the ad config names.
 */
public class PolicyActivity extends Activity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Splash_Activity.adConfig.getPrivacy());
    }
}
