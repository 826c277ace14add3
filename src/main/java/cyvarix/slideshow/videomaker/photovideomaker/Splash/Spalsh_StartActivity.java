/*
 * The start screen shown after the splash. It makes the bundled ffmpeg executable runnable, and it
 * jumps straight to the progress screen while a video or image service is still running. Otherwise
 * it shows a menu whose buttons open image selection, the creations list, the policy screen, store
 * pages or a share sheet. Two interstitial ads are set up in onCreate, loaded again after they are
 * dismissed, and shown after some navigations only when their flag in Splash_Activity.adConfig
 * equals 1. Image selection needs write storage permission from API 23, so the start button either
 * opens it directly or goes through request code 11 and onRequestPermissionsResult.
 */
package cyvarix.slideshow.videomaker.photovideomaker.Splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.AdMobInterstitial;
import unnamed.AdMobListener;
import unnamed.AdMobRequest;
import unnamed.AppPaths;
import unnamed.BaseAdActivity;
import unnamed.FfmpegBinary;
import unnamed.FfmpegLoadHandler;
import unnamed.FfmpegUnsupportedException;
import unnamed.PermissionManager;

import cyvarix.slideshow.videomaker.photovideomaker.R;
import cyvarix.slideshow.videomaker.photovideomaker.activity.ImageSelectionActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.MyCreationActivity;
import cyvarix.slideshow.videomaker.photovideomaker.activity.ProgressActivity;
import cyvarix.slideshow.videomaker.photovideomaker.photo_video.services.CreateVideoService;
import cyvarix.slideshow.videomaker.photovideomaker.photo_video.services.ImageCreatorService;

public class Spalsh_StartActivity extends BaseAdActivity implements View.OnClickListener {

    /**
     * Built with new in onCreate rather than taken from getApplication(). It loads app data and
     * holds the progress listener that openImageSelection clears.
     */
    public MyApplication application;
    public PermissionManager permissionManager;
    /**
     * Holds the URI of the cached launcher-icon PNG from the last share. It is a content URI from
     * API 23 and a file URI below that.
     */
    public Uri shareUri;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Stays null until setupAdMob runs, so every AdMob helper below does nothing before then.
     */
    public AdMobInterstitial interstitialHelper;
    /**
     * Stays null when the fb flag is not 1, because loadFbInterstitial creates it only in that
     * case. Every fb helper then does nothing.
     */
    public InterstitialAd fbInterstitialAd;

    /**
     * Static accessor that the anonymous fb listener uses to reach the analytics field.
     */
    public static FirebaseAnalytics getAnalytics(Spalsh_StartActivity activity) {
        return activity.firebaseAnalytics;
    }

    /**
     * Resets the static edit flag and drops the progress listener, then starts
     * ImageSelectionActivity with request code 12. onActivityResult acts only on 1010, so the
     * code-12 result is ignored. The fb interstitial is shown after the start call, and only when
     * its flag is 1 and an ad is ready.
     */
    public final void openImageSelection() {
        MyApplication.isEditMode = false;
        this.application.setOnProgressListener(null);
        startActivityForResult(new Intent(this, ImageSelectionActivity.class), 12);
        if (Splash_Activity.adConfig.getIsfbEnable() == 1) {
            if (isFbAdLoaded()) {
                showFbAd();
            }
        }
    }

    /**
     * Walks the files in the .temp_image folder from last to first. It deletes a file only when it
     * is over 1024 bytes and its path contains .jpg, .png or .jpeg anywhere. For example, a
     * 2048-byte x.jpg is deleted, while a 500-byte x.jpg stays and is only logged. A missing
     * folder does nothing. A null listing prints "Empty Folder".
     */
    public final void deleteTempImages() {
        File file = new File(AppPaths.appDirectory + "/.temp_image");
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (int i = listFiles.length - 1; i >= 0; i--) {
                    String path = listFiles[i].toString();
                    File imageFile = new File(path);
                    Log.d(imageFile.length() + "", imageFile.length() + "");
                    if (imageFile.length() > 1024) {
                        if (imageFile.toString().contains(".jpg") || imageFile.toString().contains(".png") || imageFile.toString().contains(".jpeg")) {
                            imageFile.delete();
                        }
                    } else {
                        Log.i("Invalid Video", "Delete Video");
                    }
                    System.out.println(path);
                }
                return;
            }
            System.out.println("Empty Folder");
        }
    }

    /**
     * Only builds the ad object and its listener. loadFbAd issues the request. Load success and
     * errors are logged as analytics events carrying the ad id.
     */
    public void loadFbInterstitial() {
        if (Splash_Activity.adConfig.getIsfbEnable() == 1) {
            fbInterstitialAd = new InterstitialAd(Spalsh_StartActivity.this, Splash_Activity.adConfig.getFbInter());
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    Bundle bundle = new Bundle();
                    bundle.putString("adid", "" + Splash_Activity.adConfig.getFbInter());
                    getAnalytics(Spalsh_StartActivity.this).logEvent("FbInterLoaded", bundle);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Requests the next ad as soon as one is dismissed, so another can be ready
                    // for a later show.
                    loadFbAd();
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Bundle bundle = new Bundle();
                    bundle.putString("adid", "" + Splash_Activity.adConfig.getFbInter());
                    getAnalytics(Spalsh_StartActivity.this).logEvent("FBInterError", bundle);
                    Log.e("fb", "onError: " + adError.getErrorMessage());
                }
            });
        }
    }

    /**
     * Returns false until setupAdMob has created the helper.
     */
    public boolean isAdMobLoaded() {
        if (interstitialHelper != null) {
            return interstitialHelper.isLoaded();
        }
        return false;
    }

    public boolean isFbAdLoaded() {
        if (fbInterstitialAd != null) {
            return fbInterstitialAd.isAdLoaded();
        }
        return false;
    }

    /**
     * onCreate uses this to send the user to the progress screen instead of the menu.
     */
    public final boolean isServiceRunning() {
        return MyApplication.isServiceRunning(this, CreateVideoService.class) || MyApplication.isServiceRunning(this, ImageCreatorService.class);
    }

    /**
     * Skips the request when an ad is already ready, so a loaded ad is not requested again.
     */
    public void loadAdMobAd() {
        if (interstitialHelper != null) {
            if (!interstitialHelper.isLoaded()) {
                interstitialHelper.loadAd(new AdMobRequest.Builder().build());
            }
        }
    }

    /**
     * Reads firebaseAnalytics directly, so it must not run before onCreate assigns that field. The
     * order in onCreate meets this. The "FBInterLoading" event is logged only when a request is
     * actually made.
     */
    public void loadFbAd() {
        if (fbInterstitialAd != null) {
            if (!fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.loadAd();
                Bundle bundle = new Bundle();
                bundle.putString("adid", "" + Splash_Activity.adConfig.getFbInter());
                firebaseAnalytics.logEvent("FBInterLoading", bundle);
            }
        }
    }

    /**
     * Hands a load handler to FfmpegBinary, and only the failure and success messages are logged.
     * The declared unsupported-device exception is caught in onCreate, so startup goes on without
     * the library.
     */
    public final void loadFfmpegLibrary() throws FfmpegUnsupportedException {
        Log.e("loadLib", "call");
        FfmpegBinary.getInstance(this).loadBinary(new FfmpegLoadHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String message) {
                Log.e("ffmpeg failure", message);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String message) {
                Log.e("ffmpeg success", message);
            }

            @Override
            public void onLoaded() {

            }
        });
    }

    /**
     * Shows only a loaded ad. When nothing is ready the call is silently ignored.
     */
    public void showAdMobAd() {
        if (interstitialHelper != null) {
            if (interstitialHelper.isLoaded()) {
                interstitialHelper.show();
            }
        }

    }

    public void showFbAd() {
        if (fbInterstitialAd != null) {
            if (fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the exit screen confirms, this screen closes too. Any other result keeps it open.
        if (resultCode == RESULT_OK && requestCode == 1010) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this screen directly. It opens the exit screen for result 1010, then
        // shows the AdMob interstitial if it is enabled and ready.
        startActivityForResult(new Intent(this, Exit_Activity.class), 1010);
        if (Splash_Activity.adConfig.getIsAdmobEnable() == 1) {
            if (isAdMobLoaded()) {
                showAdMobAd();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id. Each branch returns, and unknown views fall to default and are
        // ignored.
        switch (view.getId()) {
            case R.id.btn_creation:
                Intent creationIntent = new Intent(this, MyCreationActivity.class);
                startActivity(creationIntent);
                if (Splash_Activity.adConfig.getIsAdmobEnable() == 1) {
                    if (isAdMobLoaded()) {
                        showAdMobAd();
                    }
                }
                return;
            case R.id.btn_moreapp:
                try {
                    // The link comes from the remote ad config. Any exception from parsing it or
                    // starting the viewer shows the toast.
                    Uri moreAppsUri = Uri.parse(Splash_Activity.adConfig.getMoreApps());
                    Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, moreAppsUri);
                    startActivity(moreAppsIntent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.btn_policy:
                Intent policyIntent = new Intent(this, PolicyActivity.class);
                startActivity(policyIntent);
                return;
            case R.id.btn_rate:
                // Only ActivityNotFoundException is caught here, which is the case where no app
                // handles the store link.
                Uri rateUri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUri);
                try {
                    startActivity(rateIntent);
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.btn_share:
                // Re-encodes the launcher icon as a quality-100 PNG into image.png in the external
                // cache, overwriting the previous copy. Any write failure is rethrown unchecked,
                // so it propagates out of onClick.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                File file = new File(getExternalCacheDir() + "/image.png");
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                // From API 23 the file is exposed through FileProvider. The authority string must
                // match the provider declared in the manifest, or getUriForFile throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    shareUri = FileProvider.getUriForFile(this, "cyvarix.slideshow.videomaker.photovideomaker.provider", file);
                } else {
                    shareUri = Uri.fromFile(file);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                // The chooser offers both the store link text and the icon image.
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                return;
            case R.id.ivStart:
                // From API 23 storage permission is checked at runtime. When it is missing, request
                // code 11 is used, and onRequestPermissionsResult opens selection once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openImageSelection();
                        return;
                    } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                        return;
                    } else {
                        return;
                    }
                }
                // Below API 23 storage permission is granted at install time, so selection opens
                // directly.
                openImageSelection();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The order matters: window features come first, then the ffmpeg load and chmod, and the
        // running-service check comes before setContentView. The redirect case therefore never
        // inflates the layout or loads ads.
        super.onCreate(bundle);
        // Both must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            loadFfmpegLibrary();
        } catch (FfmpegUnsupportedException e) {
            e.printStackTrace();
        }
        Log.i("MainActivity", "oncreate: " + AppPaths.getExecutablePath(this));
        // Make the bundled executable runnable
        try {
            // Runs chmod 755 on the executable path and waits for it to end before destroying the
            // process. Interruption or an I/O failure is only printed, so startup continues either
            // way.
            Process process = new ProcessBuilder(new String[]{"/system/bin/chmod", "755", AppPaths.getExecutablePath(this)}).start();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Opens the progress screen with no transition and finishes. The early return leaves
        // application, permissionManager and firebaseAnalytics unset for this instance.
        if (isServiceRunning()) {
            Intent intent = new Intent(this, ProgressActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            return;
        }
        setContentView(R.layout.activity_splashstart);
        this.application = new MyApplication();
        permissionManager = new PermissionManager(this);
        // When permissions are missing, the data load is postponed to onRequestPermissionsResult.
        if (permissionManager.needsPermission()) {
            permissionManager.requestPermission();
        } else {
            this.application.loadData(getApplicationContext());
        }
        // Runs whatever the permission state is.
        deleteTempImages();
        // Assigned before loadFbAd, which logs through this field.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setupAdMob(this);
        loadAdMobAd();
        // Must come before loadFbAd, which needs fbInterstitialAd to be non-null. Otherwise
        // loadFbAd does nothing.
        loadFbInterstitial();
        loadFbAd();
        showNativeAd(findViewById(R.id.fb_native_ad));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for every request code, before the switch. Any result that leaves no permission
        // missing therefore triggers the data load.
        if (!this.permissionManager.needsPermission()) {
            this.application.loadData(getApplicationContext());
        }
        // An interrupted request comes back with no results and counts as cancelled.
        if (grantResults.length == 0) {
            return;
        }
        // Code 11 comes from the start button and asks again for write access on denial. Codes 13
        // and 1010 ask again for read access on denial. A denial with "don't ask again" is final.
        switch (requestCode) {
            case 11:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImageSelection();
                    return;
                } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                    return;
                } else {
                    return;
                }
            case 13:
                // Code 13 acts only on denial. A grant needs nothing beyond the data load above.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 13);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            // This is the permission callback, separate from the exit-screen result that also uses
            // 1010 in onActivityResult.
            case 1010:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1010);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keeps an existing helper that already has an ad loaded. Otherwise it replaces the helper
     * with a new one using the ad unit from adConfig, so adConfig must hold the final values
     * first.
     */
    public void setupAdMob(Context context) {
        if (interstitialHelper != null && interstitialHelper.isLoaded()) {
            return;
        }
        interstitialHelper = new AdMobInterstitial(context);
        interstitialHelper.setAdUnitId(Splash_Activity.adConfig.getAdMobInter());
        interstitialHelper.setAdListener(new AdMobListener() {

            // Load the next ad once the current one is closed
            @Override
            public void onAdClosed() {
                loadAdMobAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }
}
