/*
 * Splash screen that puts the cached ad config into the shared static adConfig and then subscribes
 * to the database's "user" node to replace it. Spalsh_StartActivity reads its flags and ids from
 * that static field. The path out runs through the remote fetch: when data arrives, it is saved,
 * the ad SDK is initialized, and an interstitial is loaded and shown at once. Closing that ad
 * leaves for the start screen. Each exit path starts Spalsh_StartActivity and finishes. The
 * offline timer is the one path that does not set fromSplash.
 */
package cyvarix.slideshow.videomaker.photovideomaker.Splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.AdConfig;
import unnamed.AdMobInterstitial;
import unnamed.AdMobListener;
import unnamed.AdMobRequest;
import unnamed.AdsSdk;
import unnamed.CloudDatabase;
import unnamed.CompatActivity;
import unnamed.DatabaseFailure;
import unnamed.DatabaseRef;
import unnamed.NetworkUtils;
import unnamed.Snapshot;
import unnamed.ValueListener;

import cyvarix.slideshow.videomaker.photovideomaker.R;

/**
 * Splash screen. It moves on to the start screen when the interstitial closes, or 2000 ms after an
 * ad failure, a cancelled fetch, a fetch without the "user" node or finding no network.
 */
public class Splash_Activity extends CompatActivity {

    /**
     * Starts empty. onCreate replaces it with cached values, and a successful fetch replaces it
     * again. Other screens see whichever assignment came last.
     */
    public static AdConfig adConfig = new AdConfig();
    public CloudDatabase database;
    public DatabaseRef databaseRef;
    public AdMobInterstitial adMobInterstitial;

    /**
     * Static wrappers used by the database and ad listeners to call the instance methods.
     */
    public static void initAdMob(Splash_Activity activity, Context context) {
        activity.setupAdMob(context);
    }

    public static void showAdMobAdFor(Splash_Activity activity) {
        activity.showAdMobAd();
    }

    /**
     * Listens on the "user" node. When that node exists, the config is replaced and saved, the SDK
     * is set up, and an interstitial is loaded. That ad's listener shows it and later leaves the
     * splash. When the node is absent, the splash leaves after 2000 ms.
     */
    public final void fetchRemoteConfig() {
        this.database = CloudDatabase.getInstance();
        this.databaseRef = this.database.getReference();
        FirebaseAnalytics.getInstance(this);
        this.databaseRef.child("user").addValueListener(new ValueListener() {
            @Override
            public void onDataChange(Snapshot snapshot) {
                if (snapshot.exists()) {
                    // The saved copy becomes the cached config on the next launch. The SDK is
                    // initialized with the new app id before the interstitial is built from the
                    // new ad unit.
                    adConfig = snapshot.getValue(AdConfig.class);
                    saveConfig(adConfig);
                    AdsSdk.initialize(Splash_Activity.this, adConfig.getAdMobAppID());
                    initAdMob(Splash_Activity.this, Splash_Activity.this);
                    loadAdMobAdFor(Splash_Activity.this);
                } else {
                    // Without the node no ad is loaded, so the splash leaves as a cancelled fetch
                    // does.
                    leaveAfterDelay();
                }
            }

            @Override
            public void onCancelled(DatabaseFailure error) {
                // A cancelled fetch still leaves the splash.
                leaveAfterDelay();
                Log.e("print", "onCancelled: " + error.getMessage());
            }
        });
    }

    /**
     * Missing keys default to empty strings and 0 flags. On a first launch with no saved config,
     * both enable flags are therefore 0 and the start screen's interstitials stay off until a
     * fetch saves values. The keys must match those written by saveConfig.
     */
    public AdConfig loadCachedConfig() {
        AdConfig admodel = new AdConfig();
        SharedPreferences prefs = getSharedPreferences("admodel", Context.MODE_PRIVATE);
        admodel.setAdMobAppID(prefs.getString("adMobAppID", ""));
        admodel.setAdMobBanner(prefs.getString("adMobBanner", ""));
        admodel.setAdMobInter(prefs.getString("adMobInter", ""));
        admodel.setAdMobNative(prefs.getString("adMobNative", ""));

        admodel.setFbInter(prefs.getString("fbInter", ""));
        admodel.setFbBanner(prefs.getString("fbBanner", ""));
        admodel.setFbNative(prefs.getString("fbNative", ""));
        admodel.setFbNativeBanner(prefs.getString("fbNativeBanner", ""));

        admodel.setIsfbEnable(prefs.getInt("isfbEnable", 0));
        admodel.setIsAdmobEnable(prefs.getInt("isAdmobEnable", 0));

        admodel.setPrivacy(prefs.getString("privacy", ""));
        admodel.setMoreApps(prefs.getString("moreApps", ""));
        return admodel;
    }

    /**
     * Requests unconditionally, unlike the start screen's version. It does nothing until
     * setupAdMob has run.
     */
    public final void loadAdMobAd() {
        if (adMobInterstitial != null) {
            adMobInterstitial.loadAd(new AdMobRequest.Builder().build());
        }
    }

    public final void showAdMobAd() {
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // The cached values are in place before the fetch, so the start screen has a config even
        // if no data ever arrives.
        adConfig = loadCachedConfig();
        fetchRemoteConfig();
        // When offline, a 2000 ms timer leaves without the fromSplash extra. The database listener
        // stays registered.
        if (!NetworkUtils.isConnected(this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Splash_Activity.this, Spalsh_StartActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
        }
    }

    public static void loadAdMobAdFor(Splash_Activity activity) {
        activity.loadAdMobAd();
    }

    /**
     * Leaves for the start screen after 2000 ms, with fromSplash set.
     */
    public final void leaveAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Splash_Activity.this, Spalsh_StartActivity.class);
                intent.putExtra("fromSplash", true);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }

    /**
     * Back is ignored, so the splash cannot be left while it loads.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Builds a new interstitial on every call. Its listener chains the exit: onAdLoaded shows the
     * ad at once, and onAdClosed leaves for the start screen.
     */
    public final void setupAdMob(Context context) {
        adMobInterstitial = new AdMobInterstitial(context);
        adMobInterstitial.setAdUnitId(adConfig.getAdMobInter());
        adMobInterstitial.setAdListener(new AdMobListener() {

            @Override
            public void onAdClosed() {
                Intent intent = new Intent(Splash_Activity.this, Spalsh_StartActivity.class);
                intent.putExtra("fromSplash", true);
                startActivity(intent);
                finish();
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            // Show the interstitial as soon as it is ready
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showAdMobAdFor(Splash_Activity.this);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // When the ad fails to load, the splash still ends.
                leaveAfterDelay();
            }
        });
    }

    @SuppressLint("ApplySharedPref")
    public void saveConfig(AdConfig admodel) {
        SharedPreferences.Editor editor = getSharedPreferences("admodel", Context.MODE_PRIVATE).edit();
        editor.putString("adMobAppID", admodel.getAdMobAppID());
        editor.putString("adMobBanner", admodel.getAdMobBanner());
        editor.putString("adMobInter", admodel.getAdMobInter());
        editor.putString("adMobNative", admodel.getAdMobNative());
        editor.putString("fbInter", admodel.getFbInter());
        editor.putString("fbBanner", admodel.getFbBanner());
        editor.putString("fbNative", admodel.getFbNative());
        editor.putString("fbNativeBanner", admodel.getFbNativeBanner());
        editor.putInt("isfbEnable", admodel.getIsfbEnable());
        editor.putInt("isAdmobEnable", admodel.getIsAdmobEnable());
        editor.putString("privacy", admodel.getPrivacy());
        editor.putString("moreApps", admodel.getMoreApps());
        editor.commit();
    }

}
