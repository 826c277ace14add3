// Stand-in for the AdMob SDK's MobileAds: initialising only logs, as no ad server exists here.
package unnamed;

import android.content.Context;
import android.util.Log;

public class AdsSdk {
    public static void initialize(Context context, String appId) {
        Log.i("AdsSdk", "initialize " + appId);
    }
}
