/*
 * Shows the progress of video creation on three views (a wave-filled circular loader, a percentage
 * label and a download-style view), then hands the finished file to the share screen. Between
 * onResume and onStop the activity is the video progress listener of the MyApplication object made
 * in onCreate. Preparation callbacks fill 0–25% and creation callbacks fill 25–100%, each applied
 * on the UI thread. onVideoCreated opens ShareActivity with request code 112, and an OK result
 * from it finishes this screen with OK as well.
 */
package cyvarix.slideshow.videomaker.photovideomaker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import unnamed.BaseActivity;
import unnamed.VideoProgressListener;

import cyvarix.slideshow.videomaker.photovideomaker.R;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.MyApplication;
import cyvarix.slideshow.videomaker.photovideomaker.photo_video.services.CreateVideoService;
import cyvarix.slideshow.videomaker.photovideomaker.view.CircularFillableLoaders;
import cyvarix.slideshow.videomaker.photovideomaker.view.FreshDownloadView;

public class ProgressActivity extends BaseActivity implements VideoProgressListener  {
   public CircularFillableLoaders circularLoader;
   public MyApplication myApplication;
   public TextView progressText;
   public FreshDownloadView downloadView;

    public final void initViews() {
        this.downloadView = findViewById(R.id.freshDownloadView1);
        this.circularLoader = findViewById(R.id.circularProgress);
        this.circularLoader.setWaveColor(getResources().getColor(R.color.colorAccent));
        this.progressText = findViewById(R.id.tvProgress);
    }

    public final void loadData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 112 closes this screen, and it passes OK back to its own
        // caller.
        if (resultCode == RESULT_OK && requestCode == 112) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        Window window = getWindow();
        // The white status bar gets dark icons, and the screen stays on during encoding.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.white));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.myApplication = new MyApplication();
        initViews();
        loadData();
        setupListeners();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set only while the screen is resumed and is cleared again in onStop.
        this.myApplication.setVideoProgressListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.myApplication.setVideoProgressListener(null);
        // If the creation service is still running when the screen stops, the activity closes
        // itself instead of staying in the back stack.
        if (MyApplication.isServiceRunning(this, CreateVideoService.class)) {
            finish();
        }
    }

    /**
     * Back is swallowed, so the user cannot leave this screen while the video is being made.
     */
    @Override
    public void onBackPressed() {
    }

    public final void setupListeners() {
    }

    // Image preparation covers the first 25% of the overall progress.
    @Override
    public void onPreparingProgress(final float progress) {
        if (this.circularLoader != null) {
            // Progress can be reported from a worker thread, so view updates are posted to the UI
            // thread; progress is final so the inner Runnable can read it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scales 0–100 down to 0–25 and truncates: progress 60 gives 25*60/100 = 15,
                    // shown as "Preparing Video 15%", and %02d pads 5 to "05".
                    int percentIntValue = (int) ((25.0f * progress) / 100.0f);
                    ProgressActivity.this.circularLoader.setProgress(percentIntValue);
                    Log.i("jj", "run: "+percentIntValue);
                    ProgressActivity.this.progressText.setText(String.format("Preparing Video %02d%%", percentIntValue));
                    ProgressActivity.this.downloadView.updateProgress(percentIntValue);
                }
            });
        }
    }

    public final void onCreationFinished(String outputPath) {
        // The output path travels as EXTRA_TEXT, which ShareActivity reads back as the file to
        // play and share; request code 112 ties its result to onActivityResult.
        startActivityForResult(new Intent(this, ShareActivity.class).putExtra(Intent.EXTRA_TEXT, outputPath), 112);
    }

    // Video encoding covers the remaining 75% of the overall progress.
    @Override
    public void onCreatingProgress(final float progress) {
        if (this.circularLoader != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Offsets by the 25% used for preparation: progress 40 gives 75*40/100 + 25 =
                    // 55, and progress 100 reaches exactly 100.
                    int percentIntValue = (int) ((75.0f * progress) / 100.0f + 25.0f);
                    ProgressActivity.this.circularLoader.setProgress(percentIntValue);
                    ProgressActivity.this.progressText.setText(String.format("Creating Video %02d%%", percentIntValue));
                    ProgressActivity.this.downloadView.updateProgress(percentIntValue);
                }
            });
        }
    }

    @Override
    public void onVideoCreated(String outputPath) {
        onCreationFinished(outputPath);
    }
}
