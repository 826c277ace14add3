/*
 * Plays the finished video whose path arrives as EXTRA_TEXT and offers to share it. A Glide-loaded
 * thumbnail covers the player until the first tap. Playback events drive a Handler runnable that
 * refreshes the seek bar and time labels every 100 ms; onVideoPlay starts it, and pause,
 * completion, seek-bar touch and destroy remove it. Share buttons send the file as video/mp4 to a
 * fixed app package or through a chooser. On opening, the screen also deletes large images from
 * the temp image folder and loads an interstitial ad, which back or home may show while returning
 * RESULT_OK.
 */
package cyvarix.slideshow.videomaker.photovideomaker.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;

import unnamed.AdMobInterstitial;
import unnamed.AdMobListener;
import unnamed.AdMobRequest;
import unnamed.AppPaths;
import unnamed.BaseAdActivity;
import unnamed.Utils;

import cyvarix.slideshow.videomaker.photovideomaker.R;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.Splash_Activity;
import cyvarix.slideshow.videomaker.photovideomaker.view.MyVideoView;

public class ShareActivity extends BaseAdActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MyVideoView.PlayPauseListener {
    public ImageView homeButton;
    public ImageView imageDisplay;
    public LinearLayout instaLayout;
    public LinearLayout moreLayout;
    public LinearLayout facebookLayout;
    public LinearLayout whatsappLayout;
    public ImageView playPauseButton;
    /**
     * Set by the completion listener to end the updater loop, and cleared when a tap restarts
     * playback.
     */
    public boolean completed;
    /**
     * Last position read by the updater, in milliseconds.
     */
    public int seekPosition;
    public TextView currentTimeText;
    public TextView durationText;
    public MyVideoView videoView;
    public SeekBar seekBar;
    public String videoPath;
    public AdMobInterstitial interstitialAd;
    public File videoFile;


    /**
     * Walks the temp folder from the last entry to the first and deletes each file larger than
     * 1024 bytes whose path contains ".jpg", ".png" or ".jpeg" anywhere; files of 1024 bytes or
     * less are kept. Nothing is deleted if the folder is missing or listFiles returns null.
     */
    public final void cleanTempImages() {
        File file = new File(AppPaths.appDirectory + "/.temp_image");
        if (!file.exists()) {
            return;
        }
        File[] listFile = file.listFiles();
        if (listFile != null) {
            for (int i = listFile.length - 1; i >= 0; i--) {
                String path = listFile[i].toString();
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
        } else {
            System.out.println("Empty Folder");
        }
    }


    /**
     * Created with the activity on the UI thread, so progressUpdater runs there and may touch
     * views.
     */
    public Handler progressHandler = new Handler();

    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Each tick reposts itself 100 ms later until completed is true or the callback is
            // removed; the seek bar max is the duration in milliseconds, so the position in
            // milliseconds maps straight onto it.
            if (!ShareActivity.this.completed) {
                ShareActivity.this.seekPosition = ShareActivity.this.videoView.getCurrentPosition();
                ShareActivity.this.elapsedTime = ShareActivity.this.elapsedTime + 100;
                ShareActivity.this.currentTimeText.setText(Utils.formatDuration(ShareActivity.this.videoView.getCurrentPosition()));
                ShareActivity.this.durationText.setText(Utils.formatDuration(ShareActivity.this.videoView.getDuration()));
                ShareActivity.this.seekBar.setProgress(ShareActivity.this.seekPosition);
                ShareActivity.this.progressHandler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Grows by 100 on each updater tick.
     */
    public Long elapsedTime = 0L;

    public final void initPlayer() {
        this.videoView.setOnPlayPauseListener(this);
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Once the player is prepared, the seek bar max and both labels are filled from
                // the player; an IllegalStateException from the player is caught and logged.
                try {
                    mediaPlayer.seekTo(100);
                    ShareActivity.this.seekBar.setMax(mediaPlayer.getDuration());
                    computeSeekTarget(mediaPlayer.getDuration(), mediaPlayer.getDuration());
                    ShareActivity.this.currentTimeText.setText(Utils.formatDuration(mediaPlayer.getCurrentPosition()));
                    ShareActivity.this.durationText.setText(Utils.formatDuration(mediaPlayer.getDuration()));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        this.videoView.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Completion marks the video finished, stops updates, shows the full duration in
                // both labels and fades the play button back in.
                ShareActivity.this.completed = true;
                ShareActivity.this.progressHandler.removeCallbacks(ShareActivity.this.progressUpdater);
                ShareActivity.this.currentTimeText.setText(Utils.formatDuration(mediaPlayer.getDuration()));
                ShareActivity.this.durationText.setText(Utils.formatDuration(mediaPlayer.getDuration()));
                if (!(ShareActivity.this.progressHandler == null || ShareActivity.this.progressUpdater == null)) {
                    ShareActivity.this.progressHandler.removeCallbacks(ShareActivity.this.progressUpdater);
                }
                Animation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(500);
                // fillAfter keeps the button fully opaque after the fade ends.
                animation.setFillAfter(true);
                ShareActivity.this.playPauseButton.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ShareActivity.this.playPauseButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
            }
        });
    }


    /**
     * onCreate calls loadVideoFromIntent and initPlayer after this method because both use these
     * views; all four share layouts are routed to onClick.
     */
    public final void initViews() {
        this.moreLayout = findViewById(R.id.llMore);
        this.facebookLayout = findViewById(R.id.llFacebook);
        this.whatsappLayout = findViewById(R.id.llWhatsapp);
        this.instaLayout = findViewById(R.id.llInsta);

        this.moreLayout.setOnClickListener(this);
        this.facebookLayout.setOnClickListener(this);
        this.whatsappLayout.setOnClickListener(this);
        this.instaLayout.setOnClickListener(this);

        this.videoView = findViewById(R.id.videoView);
        this.currentTimeText = findViewById(R.id.tvDuration1);
        this.durationText = findViewById(R.id.tvDuration);
        this.playPauseButton = findViewById(R.id.ivPlayPause);
        this.seekBar = findViewById(R.id.sbVideo);
        this.imageDisplay = findViewById(R.id.imagedisplay);
        homeButton = findViewById(R.id.txtHome);
        cleanTempImages();
    }

    public final void loadVideoFromIntent() {
        // The extra is required: a missing one gives a null path, and new File(null) throws
        // NullPointerException.
        this.videoPath = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        this.videoFile = new File(this.videoPath);
        this.videoView.setVideoPath(this.videoPath);
        Glide.with(this).load(this.videoPath).into(this.imageDisplay);
    }

    public boolean isAdLoaded() {
        // Returns false while no ad object exists yet.
        if (interstitialAd != null) {
            return interstitialAd.isLoaded();
        }
        return false;
    }

    @Override
    public void onVideoPause() {
        // Refreshing stops while paused, so the seek bar stays at the paused position.
        if (!(this.progressHandler == null || this.progressUpdater == null)) {
            this.progressHandler.removeCallbacks(this.progressUpdater);
        }
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        this.playPauseButton.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public void onAnimationStart(Animation animation) {
                ShareActivity.this.playPauseButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    public void loadInterstitialAd() {
        // Requests an ad only when the ad object exists and nothing is loaded, so an already
        // loaded ad is not replaced.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            this.interstitialAd.loadAd(new AdMobRequest.Builder().build());
        }
    }

    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    public void startProgressUpdates() {
        try {
            // Removing any pending tick first keeps a single updater chain; without it, repeated
            // play events would stack chains and refresh more often than every 100 ms.
            this.progressHandler.removeCallbacks(this.progressUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.progressHandler.postDelayed(this.progressUpdater, 100);
    }

    @Override
    public void onVideoPlay() {
        startProgressUpdates();
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        this.playPauseButton.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                ShareActivity.this.playPauseButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The button is hidden once faded out, so it does not sit over the playing video.
                ShareActivity.this.playPauseButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK makes ProgressActivity finish too, through its request 112 check; the ad is
        // shown only when the config flag equals 1 and an ad is loaded.
        setResult(RESULT_OK);
        finish();
        if (Splash_Activity.adConfig.getIsAdmobEnable() == 1 && isAdLoaded()) {
            showInterstitialAd();
        }
    }

    @Override
    public void onClick(View v) {
        // The share intent is built on every click, including play and pause taps, and carries the
        // file as a file Uri together with a line naming the app and its store page.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/mp4");
        String shareText = getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName();
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this.videoFile));
        switch (v.getId()) {
            case R.id.ivPlayPause:
            case R.id.list_item_video_clicker:
            case R.id.videoView:
                // Any tap on the player area hides the thumbnail for good and toggles playback;
                // starting clears completed so the updater loop can run again.
                this.imageDisplay.setVisibility(View.GONE);
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                    return;
                }
                this.videoView.start();
                this.completed = false;
                return;
            case R.id.llFacebook:
                // startActivity throws when no activity in the set package can take the intent,
                // and the catch shows a toast instead.
                try {
                    share.setPackage("com.facebook.katana");
                    startActivity(share);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.llInsta:
                try {
                    share.setPackage("com.instagram.android");
                    startActivity(share);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.llMore:
                // The chooser lists the apps that accept a video/mp4 send.
                startActivity(Intent.createChooser(share, "Share Image using"));
                return;
            case R.id.llWhatsapp:
                try {
                    share.setPackage("com.whatsapp");
                    startActivity(share);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initAds(this);
        loadInterstitialAd();
        showNativeAd(findViewById(R.id.fb_native_ad));

        initViews();
        // Replacing the VM policy with an empty one turns off StrictMode VM checks such as file
        // Uri exposure, which the file Uri in EXTRA_STREAM would otherwise trip on newer Android
        // versions.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        loadVideoFromIntent();
        initPlayer();

        // Home acts exactly like back, so it also returns RESULT_OK and may show the ad.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    public void onDestroy() {
        this.videoView.stopPlayback();
        // Removing the pending tick keeps progressUpdater from reading the stopped player and
        // views after destroy.
        this.progressHandler.removeCallbacks(this.progressUpdater);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.progressHandler.removeCallbacks(this.progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seek bar units are milliseconds, so the raw progress goes to seekTo; updates resume only
        // if the video is still playing.
        this.progressHandler.removeCallbacks(this.progressUpdater);
        this.seekPosition = computeSeekTarget(seekBar.getProgress(), this.videoView.getDuration());
        this.videoView.seekTo(seekBar.getProgress());
        if (this.videoView.isPlaying()) {
            startProgressUpdates();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    // Treats progress as a percentage of the duration in whole seconds, returned in milliseconds.
    public int computeSeekTarget(int progress, int duration) {
        // Example: progress 50 and duration 12,345 ms give 12345/1000 = 12 whole seconds, then
        // 0.5*12 = 6, returned as 6000.
        return ((int) (progress / 100.0d * (duration / 1000))) * 1000;
    }

    public void initAds(final Context context) {
        // A new ad object is built only when none exists or the current one is not loaded; the
        // unit id comes from Splash_Activity.adConfig.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            this.interstitialAd = new AdMobInterstitial(context);
            this.interstitialAd.setAdUnitId(Splash_Activity.adConfig.getAdMobInter());
            this.interstitialAd.setAdListener(new AdMobListener() {
                @Override
                public void onAdClosed() {
                    // Closing an ad starts loading the next one, so a later back press can show
                    // it.
                    ShareActivity.this.loadInterstitialAd();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdImpression() {
                }
            });
            return;
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
