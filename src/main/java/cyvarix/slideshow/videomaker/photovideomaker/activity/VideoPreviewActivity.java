/*
 * Previews a slideshow by stepping through frames that an image-generation service writes into the
 * shared static list MyApplication.videoImages, with background music kept in step. The preview
 * also lets the user change images, music, seconds per image, frames and themes before encoding
 * starts. A PlaybackTask reposted on the main Handler calls updateProgress on each tick; that call
 * loads the next ready frame with Glide, moves the seek bar and time labels, and rewinds at the
 * end. Static flags on MyApplication are shared with the services and with the screens opened for
 * results, and onActivityResult restarts frame generation when the images change. Tapping done
 * starts CreateVideoService and shows a dialog that the ProgressListener set in onResume keeps
 * updated until the share screen opens.
 */
package cyvarix.slideshow.videomaker.photovideomaker.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.FrameAdapter;
import unnamed.ImageItem;
import unnamed.ProgressListener;
import unnamed.SongResource;
import unnamed.StorageUtils;
import unnamed.ThemeAdapter;
import unnamed.AudioTrack;

import cyvarix.slideshow.videomaker.photovideomaker.R;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.MyApplication;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.Splash_Activity;
import cyvarix.slideshow.videomaker.photovideomaker.photo_video.services.CreateVideoService;
import cyvarix.slideshow.videomaker.photovideomaker.photo_video.services.ImageCreatorService;
import cyvarix.slideshow.videomaker.photovideomaker.view.CircularFillableLoaders;
import cyvarix.slideshow.videomaker.photovideomaker.view.FreshDownloadView;

/**
 * Acts as its own click listener for the edit buttons and as the seek bar listener;
 * setClickListeners registers both.
 */
public class VideoPreviewActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    public RequestManager requestManager;
    public LayoutInflater inflater;
    public TextView timeText;
    public TextView endTimeText;
    public SeekBar seekBar;
    public View playPauseButton;
    public ImageView previewImage;
    public ImageView frameImage;
    public RecyclerView themeList;
    public RecyclerView frameList;
    public RecyclerView durationList;
    public ThemeAdapter themeAdapter;
    public FrameAdapter frameAdapter;
    public MediaPlayer mediaPlayer;
    /**
     * Seconds each image stays on screen. It scales the time labels, the music seek position and
     * the tick interval, but not the seek bar maximum.
     */
    public float secondsPerImage = 2.0f;
    /**
     * Choices shown by DurationAdapter. A row is checked only when its value equals
     * secondsPerImage exactly.
     */
    public Float[] durationOptions = new Float[]{1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f};
    public BottomSheetBehavior<View> bottomSheet;
    public MyApplication app;
    /**
     * Created on the thread that builds the activity, so PlaybackTask ticks run on the main
     * thread.
     */
    public Handler handler = new Handler();
    /**
     * Index of the next generated frame to show. It doubles as the seek bar position and is
     * overwritten by every onProgressChanged call.
     */
    public int frameIndex = 0;
    /**
     * True while the user's finger is on the seek bar. It stops updateProgress from moving the bar
     * and makes onProgressChanged clamp and render the dragged position.
     */
    public boolean userSeeking = false ;
    /**
     * Path of the finished video from onVideoCreated, passed to the share screen.
     */
    public String outputPath;

    public  FirebaseAnalytics analytics;
    public InterstitialAd interstitialAd;
    public TextView headingText;
    public ImageView backButton;
    public ImageView doneButton;
    public ImageView frameIcon;
    public ImageView slideIcon;
    public ImageView songIcon;
    public ImageView timeIcon;
    public View frameIndicator;
    public View slideIndicator;
    public View musicIndicator;
    public View timeIndicator;
    public LinearLayout frameLayout;
    public LinearLayout slideLayout;
    public LinearLayout frameTab;
    public LinearLayout slideTab;
    public View loaderView;
    /**
     * Selected images as last read from the app. Its size minus one sets the seek bar maximum and
     * the end time label.
     */
    public ArrayList<ImageItem> slides;
    /**
     * Dialog shown during encoding. downloadView, circularLoader and progressText below stay null
     * until startVideoCreation builds it, and the progress callbacks rely on that null check.
     */
    public Dialog loadingDialog;

    public FreshDownloadView downloadView;
    public CircularFillableLoaders circularLoader;
    public TextView progressText;

    /**
     * Snapshot of slides taken just before the image picker opens; hasSlidesChanged compares
     * against it afterwards.
     */
    public ArrayList<ImageItem> initialSlides = new ArrayList<>();


    /**
     * Must run before initPreview and setClickListeners, because both use seekBar, endTimeText and
     * the lists bound here.
     */
    public final void bindViews() {
        loaderView = findViewById(R.id.flLoader);
        previewImage = findViewById(R.id.previewImageView1);
        frameImage = findViewById(R.id.ivFrame);
        seekBar = findViewById(R.id.sbPlayTime);
        endTimeText = findViewById(R.id.tvEndTime);
        timeText = findViewById(R.id.tvTime);
        playPauseButton = findViewById(R.id.ivPlayPause);
        themeList = findViewById(R.id.rvThemes);
        durationList = findViewById(R.id.rvDuration);
        frameList = findViewById(R.id.rvFrame);
    }

    /**
     * Called on every PlaybackTask tick and during drags. It is synchronized because both the
     * handler and seek bar callbacks reach it. It only shows a frame the generator has already
     * produced, so playback stalls until more frames are ready.
     */
    public final synchronized void updateProgress()
    {
        try {
            // At or past the last step, the index wraps to zero and reset pauses playback, stops
            // and reloads the music, and moves the bar back to the start.
            if (frameIndex >= seekBar.getMax()) {
                frameIndex = 0;
                playbackTask.reset();

            } else {

                // The loader hides only once at least one frame has been shown. Music starts at
                // that moment, which is why resumePlayback refuses to start it while the loader is
                // visible.
                if (frameIndex > 0 && loaderView.getVisibility() == View.VISIBLE) {
                    loaderView.setVisibility(View.GONE);
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                }

                // The secondary progress marks how many frames exist so far. A frame is drawn only
                // when the bar position lies below it.
                seekBar.setSecondaryProgress(MyApplication.videoImages.size());
                Log.i("jj", "displayImage: secondary " + seekBar.getSecondaryProgress() + " getprogress " + seekBar.getProgress());
                if (seekBar.getProgress() < seekBar.getSecondaryProgress()) {
                    // The list is non-empty here, because the position (at least 0) is below the
                    // secondary progress (the list size), so the modulo cannot divide by zero.
                    frameIndex = frameIndex % MyApplication.videoImages.size();
                    BitmapTypeRequest<String> stringRequestBuilder = VideoPreviewActivity.this.requestManager.load(MyApplication.videoImages.get(frameIndex)).asBitmap();
                    // A signature built from the current time makes every request key unique.
                    // Glide therefore never serves an older cached bitmap for a frame path whose
                    // file has since been rewritten.
                    stringRequestBuilder.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0));
                    stringRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);

                    stringRequestBuilder.into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            previewImage.setImageBitmap(resource);
                        }
                    });

                    // Advances before the labels are computed, so the time shown is the end of the
                    // frame just drawn.
                    frameIndex++;

                    if (!userSeeking)
                        seekBar.setProgress(frameIndex);

                    // 30 seek bar steps per image
                    int seconds = (int) ((frameIndex / (float) ImageCreatorService.FRAMES_PER_IMAGE) * secondsPerImage);
                    int minutes = (seconds / 60);
                    seconds = seconds % 60;
                    timeText.setText(String.format("%02d:%02d", minutes, seconds));

                    // Total length counts gaps between images, not images. Example: 40 images at
                    // 2.0 s give 78 s, shown as 01:18.
                    int totalSeconds = (int) ((slides.size() - 1) * secondsPerImage);
                    int totalMinutes = (totalSeconds / 60);
                    totalSeconds = totalSeconds % 60;
                    endTimeText.setText(String.format("%02d:%02d", totalMinutes, totalSeconds));

                }

            }
        }catch (Exception e){
            // Any failure in the tick is swallowed, and a fresh Glide request manager is taken so
            // the next tick can load again.
            this.requestManager = Glide.with(this);
        }
    }

    /**
     * The single playback runnable. All posting and removal on the handler use this same instance,
     * so removeCallbacks cancels the pending tick.
     */
    public PlaybackTask playbackTask = new PlaybackTask();

    /**
     * Expects at least one selected image, since the first one is loaded straight into the preview
     * before any generated frame exists.
     */
    public final void initPreview() {
        secondsPerImage = MyApplication.secondsPerImage;


        inflater = LayoutInflater.from(this);
        this.requestManager = Glide.with(this);
        app = new MyApplication();

        slides = app.getSelectedImages();
        // One seek bar step per generated frame. Example: 5 images give 4 times FRAMES_PER_IMAGE
        // steps, whatever the seconds per image.
        seekBar.setMax((slides.size() - 1) * ImageCreatorService.FRAMES_PER_IMAGE);

        int totalSeconds = (int) ((slides.size() - 1) * secondsPerImage);
        int minutes = (totalSeconds / 60);
        totalSeconds = totalSeconds % 60;
        endTimeText.setText(String.format("%02d:%02d", minutes, totalSeconds));

        setupRecyclerViews();
        VideoPreviewActivity.this.requestManager.load(app.getSelectedImages().get(0).imagePath).into(previewImage);

        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        // Dragging is turned into an immediate collapse, so the sheet only opens and closes in
        // code. Any expansion pauses the preview so it does not run behind the options.
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int state) {

                if (state == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

                if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    if (!playbackTask.isPaused()) {
                        playbackTask.pause();
                    }
                }


            }

            @Override
            public void onSlide(View view, float v) {

            }
        });

        // Starts hidden; the duration button later expands it.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        // Last step, because prepareAudio ends by starting playback, which needs the seek bar, the
        // views and the bottom sheet set up above.
        prepareAudio();

    }

    /**
     * Builds the interstitial only when the ad config flag equals 1. Otherwise interstitialAd
     * stays null, and the load, show and loaded checks all quietly do nothing.
     */
    public void setupInterstitialAd() {

        if (Splash_Activity.adConfig.getIsfbEnable() == 1) {
            interstitialAd = new InterstitialAd(VideoPreviewActivity.this, Splash_Activity.adConfig.getFbInter());
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Loads the next ad as soon as one is closed, so another is ready for a later
                    // share.
                    loadInterstitialAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Errors and loads are logged to analytics with the ad id; analytics must be
                    // set first, as onCreate does.
                    Bundle bundle=new Bundle();
                    bundle.putString("adid", "" + Splash_Activity.adConfig.getFbInter());
                    analytics.logEvent("FBInterError", bundle);

                    Log.e("fb", "onError: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Bundle bundle=new Bundle();
                    bundle.putString("adid", "" + Splash_Activity.adConfig.getFbInter());
                    analytics.logEvent("FbInterLoaded", bundle);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
    }

    public boolean isInterstitialLoaded() {
        return interstitialAd != null ? interstitialAd.isAdLoaded() : false;
    }

    //used to check if images were removed or their order changed
    public final boolean hasSlidesChanged() {

        if (initialSlides.size() > app.getSelectedImages().size()) {
            MyApplication.needRestart = true;
            Log.e("isNeedRestart", "isNeedRestart size");

            return true;

        }

        // After the size check, the current list is at least as long as the snapshot, so get(i)
        // stays in range.
        for (int i = 0; i < initialSlides.size(); i++) {

            if (!initialSlides.get(i).imagePath.equals(app.getSelectedImages().get(i).imagePath)) {
                MyApplication.needRestart = true;
                return true;
            }
        }

        return false;
    }

    /**
     * Skips a new request while an ad is already loaded.
     */
    public void loadInterstitialAd() {

        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
            Bundle bundle=new Bundle();
            bundle.putString("adid", "" + Splash_Activity.adConfig.getFbInter());
            analytics.logEvent("FBInterLoading", bundle);
        }
    }

    /**
     * Playback stops before the encoder service starts. Removing the pending tick alone would not
     * stop the chain if run is executing, but run only reposts while not paused.
     */
    public final void startVideoCreation() {


        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        handler.removeCallbacks(playbackTask);
        startService(new Intent(VideoPreviewActivity.this, CreateVideoService.class));

        // A full-screen translucent dialog covers the preview. Its progress views are looked up
        // here, and the listener from onResume feeds them.
        loadingDialog = new Dialog(VideoPreviewActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        loadingDialog.setContentView(R.layout.custom_dialog);
        loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        downloadView = loadingDialog.findViewById(R.id.freshDownloadView1);
        circularLoader = loadingDialog.findViewById(R.id.circularProgress);
        // Setting circularLoader here is what lets the progress callbacks start drawing.
        circularLoader.setWaveColor(getResources().getColor(R.color.blue));

        progressText = loadingDialog.findViewById(R.id.tvProgress);

        loadingDialog.show();

    }

    /**
     * Request 101; a successful result marks a song as chosen and reloads the music.
     */
    public final void openSongEditor() {
        startActivityForResult(new Intent(this,SongEditActivity.class),101);

    }

    /**
     * The share screen is opened with request 112, and a successful result from it finishes this
     * activity. The ad is shown on top of it only when the flag is on and an ad is loaded.
     */
    public final void shareVideo() {
        Intent shareActivity = new Intent(VideoPreviewActivity.this, ShareActivity.class);
        shareActivity.putExtra(Intent.EXTRA_TEXT, outputPath);
        startActivityForResult(shareActivity, 112);
        if (Splash_Activity.adConfig.getIsfbEnable() == 1 && isInterstitialLoaded()) showInterstitialAd();
    }

    public final void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    /**
     * Music starts only once the first frame has hidden the loader, keeping audio from running
     * ahead of the pictures.
     */
    public final void resumePlayback() {
        if (loaderView.getVisibility() != View.VISIBLE && mediaPlayer != null && !mediaPlayer.isPlaying())
            mediaPlayer.start();
    }

    /**
     * Rebuilds the player from MyApplication.selectedMusic, looping so short songs repeat under
     * long slideshows. With no music selected it leaves the current player untouched.
     */
    public final void reinitMusic() {
        AudioTrack music = MyApplication.selectedMusic;
        if (music != null) {
            Log.i("jj", "reinitMusic: ring" + music.getPath());
            if (mediaPlayer != null) {
                // Releases the old player before replacing it, so only one player holds audio
                // resources.
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this, Uri.parse(music.path));
            mediaPlayer.setLooping(true);

            // Exceptions from prepare are only printed.
            try {
                mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts over from an empty frame list: the tick chain is stopped, the Glide memory cache is
     * cleared on this thread and the disk cache on a new thread (Glide requires the disk clear off
     * the main thread), temporary files are removed and the loader shows again until new frames
     * arrive.
     */
    public void restartPreview() {
        MyApplication.needRestart = false;
        MyApplication.videoImages.clear();
        handler.removeCallbacks(playbackTask);
        playbackTask.reset();
        Glide.get(VideoPreviewActivity.this).clearMemory();
        new Thread(){
            public void run(){
                Glide.get(VideoPreviewActivity.this).clearDiskCache();
            }
        }.start();
        StorageUtils.clearTemp();
        this.requestManager = Glide.with(this);
        loaderView.setVisibility(View.VISIBLE);
        // Ends by restarting music and playback through prepareAudio.
        prepareAudio();
    }

    /**
     * Maps the frame position to milliseconds in the looping song. Example: 45 images' worth of
     * steps at 2.0 s is 90000 ms; with a 60000 ms song the player seeks to 30000 ms.
     */
    public final void seekToPosition() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(((int) ((frameIndex / (float) ImageCreatorService.FRAMES_PER_IMAGE) * secondsPerImage * 1000)) % (mediaPlayer.getDuration()));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns every tab to its unselected look; callers then highlight the one tab they open.
     */
    public void resetTabs() {

        headingText.setText(null);

        frameLayout.setVisibility(View.GONE);
        slideLayout.setVisibility(View.GONE);

        frameIcon.setColorFilter(getResources().getColor(R.color.grey));
        slideIcon.setColorFilter(getResources().getColor(R.color.grey));
        songIcon.setColorFilter(getResources().getColor(R.color.grey));
        timeIcon.setColorFilter(getResources().getColor(R.color.grey));

        frameIndicator.setVisibility(View.INVISIBLE);
        slideIndicator.setVisibility(View.INVISIBLE);
        musicIndicator.setVisibility(View.INVISIBLE);
        timeIndicator.setVisibility(View.INVISIBLE);

    }

    /**
     * A resId of -1 means no frame: the overlay is cleared and -1 is stored as the choice.
     */
    public void setFrame(int resId) {

        if(resId == -1){
            frameImage.setImageDrawable(null);
        }else{

            frameImage.setImageResource(resId);
        }

        app.setFrame(resId);
    }

    public int getFrameId() {
        return app.getFrame();
    }

    /**
     * With a user song already chosen, playback starts at once. Otherwise the bundled default song
     * is first copied to a file on a worker thread, and playback starts from the UI thread when
     * that is done.
     */
    public void prepareAudio() {

        if (MyApplication.songSelected) {
            playbackTask.play();
        } else {

            new Thread() {
                public void run() {

                    SongResource bundledSong = MyApplication.defaultSong;

                    try {

                        File mediaDir = StorageUtils.tempDir;

                        // Creates the temp directory if needed. An existing temp.mp3 is deleted so
                        // the copy starts from an empty file.
                        mediaDir.mkdirs();

                        File file = new File(mediaDir, "temp.mp3");
                        if (file.exists()) {
                            StorageUtils.deleteFile(file);
                        }
                        InputStream inputStream = VideoPreviewActivity.this.getResources().openRawResource(bundledSong.getResId());
                        FileOutputStream outputStream = new FileOutputStream(file);

                        // Copies the raw resource in 1024-byte chunks until read returns no more
                        // bytes.
                        byte[] buffer = new byte[1024];

                        int length = 0;
                        while ((length = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, length);
                        }
                        inputStream.close();
                        outputStream.close();

                        MediaPlayer temp = new MediaPlayer();

                        temp.setDataSource(file.getAbsolutePath());
                        temp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        temp.prepare();

                        // The stored track points at the copied file, and reinitMusic later opens
                        // it through MyApplication.selectedMusic.
                        final AudioTrack track = new AudioTrack();
                        track.path = file.getAbsolutePath();


                        temp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                track.duration = mp.getDuration();
                                mp.stop();
                                mp.release();
                            }
                        });

                        app.setMusic(track);

                    } catch (Exception e) {
                    }

                    // Player setup and tick posting must run on the UI thread, since the player is
                    // owned and the handler polled there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reinitMusic();
                            playbackTask.play();
                        }
                    });

                }

            }.start();

        }
    }


    /**
     * Themes and frames each use a one-row horizontal grid. Durations use a vertical list bound to
     * DurationAdapter, which reads durationOptions and secondsPerImage from this activity.
     */
    public final void setupRecyclerViews() {
        themeAdapter = new ThemeAdapter(this);
        themeList.setLayoutManager(new GridLayoutManager(this,1,RecyclerView.HORIZONTAL,false));
        themeList.setItemAnimator(new DefaultItemAnimator());
        themeList.setAdapter(themeAdapter);

        GridLayoutManager frameLayoutManager = new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false);
        frameAdapter = new FrameAdapter(this);
        frameList.setLayoutManager(frameLayoutManager);
        frameList.setItemAnimator(new DefaultItemAnimator());
        frameList.setAdapter(frameAdapter);

        durationList.setHasFixedSize(true);
        durationList.setLayoutManager(new LinearLayoutManager(this));
        durationList.setAdapter(new DurationAdapter());

    }

    /**
     * Shows the ad only when one exists and is loaded.
     */
    public void showInterstitialAd() {

        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyApplication.isEditMode = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // Marks the song as user-chosen so prepareAudio will not replace it with the
                    // default, then rewinds and reloads the player.
                    MyApplication.songSelected = true;
                    frameIndex=0;
                    reinitMusic();
                    break;
                case 102:

                    // When images were removed or reordered, generation is stopped and playback
                    // reset at once. A restart with an empty frame list and no frame limit follows
                    // one second later on the seek bar's message queue, after the stop request.
                    if (hasSlidesChanged()) {
                        stopService(new Intent(getApplicationContext(), ImageCreatorService.class));
                        playbackTask.reset();

                        seekBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MyApplication.needRestart = false;
                                MyApplication.videoImages.clear();
                                MyApplication.frameLimit = Integer.MAX_VALUE;
                                Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
                                intent.putExtra("selected_theme", app.getSelectedTheme(getApplicationContext()));
                                startService(intent);
                            }
                        },1000);

                        int totalSeconds = (int) ((slides.size() - 1) * secondsPerImage);

                        slides = app.getSelectedImages();
                        seekBar.setMax((app.getSelectedImages().size() - 1) * ImageCreatorService.FRAMES_PER_IMAGE);

                        int minute = (totalSeconds / 60);
                        totalSeconds = totalSeconds % 60;
                        endTimeText.setText(String.format("%02d:%02d", minute, totalSeconds));
                        return;
                    }

                    // With images unchanged but generation already finished, the generator
                    // restarts from scratch and the preview rewinds.
                    if(ImageCreatorService.isImageComplete){
                        MyApplication.needRestart = false;
                        MyApplication.videoImages.clear();
                        MyApplication.frameLimit = Integer.MAX_VALUE;
                        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
                        intent.putExtra("selected_theme", app.getSelectedTheme(getApplicationContext()));
                        startService(intent);
                        frameIndex=0;
                        seekBar.setProgress(0);
                    }

                    int totalSeconds = (int) ((slides.size() - 1) * secondsPerImage);
                    // The slide list and seek bar maximum are refreshed here, so added images
                    // lengthen the bar.
                    slides = app.getSelectedImages();

                    seekBar.setMax((app.getSelectedImages().size() - 1) * ImageCreatorService.FRAMES_PER_IMAGE);

                    int minute = (totalSeconds / 60);
                    totalSeconds = totalSeconds % 60;
                    endTimeText.setText(String.format("%02d:%02d", minute, totalSeconds));
                    break;

                case 105:
                // Both codes end this screen with RESULT_OK, passing success back to its caller.
                case 112:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 103:
                    // After the edit screen, playback rewinds. The generator is restarted only
                    // when it has finished or is no longer running, which avoids a second
                    // concurrent run.
                    playbackTask.reset();

                    if (ImageCreatorService.isImageComplete || !MyApplication.isServiceRunning(getApplicationContext(), ImageCreatorService.class)) {
                        MyApplication.needRestart = false;
                        MyApplication.videoImages.clear();
                        MyApplication.frameLimit = Integer.MAX_VALUE;
                        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
                        intent.putExtra("selected_theme", app.getSelectedTheme(getApplicationContext()));
                        startService(intent);
                    }

                    frameIndex = 0;
                    seekBar.setProgress(frameIndex);
                    slides = app.getSelectedImages();
                    totalSeconds = (int) ((slides.size() - 1) * secondsPerImage);
                    seekBar.setMax((app.getSelectedImages().size() - 1) * ImageCreatorService.FRAMES_PER_IMAGE);

                    minute = (totalSeconds / 60);
                    totalSeconds = totalSeconds % 60;
                    endTimeText.setText(String.format("%02d:%02d", minute, totalSeconds));


                    break;

            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an expanded option sheet and only then leaves the screen.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else
            super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_clicker:
                // The preview surface toggles between playing and paused.
                if (playbackTask.isPaused()) {
                    playbackTask.play();
                } else {
                    playbackTask.pause();
                }
                break;
            case R.id.ibAddImages:
                // Before the picker opens, the current slides are snapshotted so hasSlidesChanged
                // can compare them once request 102 returns.
                loaderView.setVisibility(View.GONE);

                MyApplication.needRestart = true;
                MyApplication.isEditMode = true;
                initialSlides.clear();
                initialSlides.addAll(slides);
                Intent imageSelectionActivity = new Intent(this, ImageSelectionActivity.class);
                imageSelectionActivity.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                imageSelectionActivity.putExtra("extra_from_preview", true);

                startActivityForResult(imageSelectionActivity, 102);
                break;
            case R.id.ibAddDuration:
                resetTabs();
                headingText.setText("Select Duration Time");
                timeIndicator.setVisibility(View.VISIBLE);
                timeIcon.setColorFilter(getResources()
                        .getColor(R.color.colorAccent));
                // Expanding the sheet triggers the callback from initPreview, which pauses
                // playback while durations are chosen.
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

                break;

            case R.id.ibAddMusic:
                resetTabs();
                headingText.setText("Add Music");
                musicIndicator.setVisibility(View.VISIBLE);
                songIcon.setColorFilter(getResources()
                        .getColor(R.color.colorAccent));
                loaderView.setVisibility(View.GONE);
                openSongEditor();
                break;
            case R.id.ibEditMode:
                loaderView.setVisibility(View.GONE);
                MyApplication.isEditMode = true;
                // Pauses before opening the edit screen (request 103), whose result rewinds and
                // may regenerate frames.
                playbackTask.pause();
                Intent intent = new Intent(this, ImageEditActivity.class)
                        .putExtra("extra_from_preview", true);
                startActivityForResult(intent, 103);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Frame generation starts before any view exists, clearing old frames first so the preview
        // never shows frames from an earlier session.
        app = new MyApplication();
        MyApplication.videoImages.clear();
        MyApplication.needRestart = false;
        Intent intent = new Intent(this, ImageCreatorService.class);
        intent.putExtra("selected_theme", app.getSelectedTheme(getApplicationContext()));
        startService(intent);

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(this.getResources().getColor(R.color.white));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Analytics must be ready before the ad setup, because loadInterstitialAd logs an event at
        // once.
        analytics = FirebaseAnalytics.getInstance(this);
        setupInterstitialAd();
        loadInterstitialAd();

        headingText = findViewById(R.id.tv_heading);
        backButton = findViewById(R.id.iv_back);
        doneButton = findViewById(R.id.iv_done);
        frameIcon = findViewById(R.id.iv_frame);
        slideIcon = findViewById(R.id.iv_slide);
        songIcon = findViewById(R.id.iv_song);
        timeIcon = findViewById(R.id.iv_time);
        frameIndicator = findViewById(R.id.v_frame);
        slideIndicator = findViewById(R.id.v_slide);
        musicIndicator = findViewById(R.id.v_music);
        timeIndicator = findViewById(R.id.v_time);
        frameLayout = findViewById(R.id.ll_frame);
        slideLayout = findViewById(R.id.ll_slide);
        frameTab = findViewById(R.id.rl_frame);
        slideTab = findViewById(R.id.rl_slide);

        // Order matters: bindViews provides the views that initPreview and setClickListeners use.
        bindViews();
        initPreview();
        setClickListeners();

        //set initial selections of frames tab
        frameLayout.setVisibility(View.VISIBLE);
        frameIndicator.setVisibility(View.VISIBLE);
        headingText.setText("Add Photos & Set Frame");
        frameIcon.setColorFilter(getResources().getColor(R.color.colorAccent));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done begins encoding immediately, with no confirmation.
                startVideoCreation();
            }
        });

        frameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTabs();
                headingText.setText("Add Photos & Set Frame");
                frameLayout.setVisibility(View.VISIBLE);
                frameIndicator.setVisibility(View.VISIBLE);
                frameIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
            }
        });

        slideTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTabs();
                headingText.setText("Set Photos & Select Slide");
                slideLayout.setVisibility(View.VISIBLE);
                slideIndicator.setVisibility(View.VISIBLE);
                slideIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
            }
        });

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Closes the encoding dialog and frees the player so neither outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loadingDialog!=null){
            loadingDialog.dismiss();
            loadingDialog = null ;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the paused flag, so at most one pending tick still runs before the chain stops.
        playbackTask.pause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        frameIndex = progress;

        if (userSeeking) {
            // While dragging, the position is clamped to the frames generated so far. That frame
            // is then drawn, and the music is moved to the matching time.
            seekBar.setProgress(Math.min(progress,seekBar.getSecondaryProgress()));
            updateProgress();
            seekToPosition();


        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers the encoding callbacks each time the screen is resumed; onStop removes them.
        // UI changes are posted with runOnUiThread.
        app.setOnProgressListener(new ProgressListener() {
            @Override
            public void onImageProgress(final float progress) {
                if (circularLoader == null)
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Image preparation fills 0 to 25 percent of the dialog. Example: progress 60
                        // gives 15.
                        int value = (int) (((progress * 25) / 100));
                        circularLoader.setProgress(value);
                        Log.i("jj", "run: " + value);
                        progressText.setText(String.format("Preparing Video %02d%%", value));
                        downloadView.updateProgress(value);
                    }
                });
            }

            @Override
            public void onVideoCreated(String path) {
                // Saving the path first lets shareVideo pass it to the share screen.
                outputPath = path;
                shareVideo();
            }

            @Override
            public void onVideoProgress(final float progress) {

                if (circularLoader == null)
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Video encoding fills the rest, 25 to 100 percent. Example: progress 60
                        // gives 70.
                        int value = (int) (((progress * 75) / 100) + 25);

                        circularLoader.setProgress(value);
                        progressText.setText(String.format("Creating Video %02d%%", value));
                        downloadView.updateProgress(value);
                    }
                });
            }
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        userSeeking = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregisters the listener. If encoding is running, this screen closes instead of staying
        // behind it.
        app.setOnProgressListener(null);
        if (MyApplication.isServiceRunning(VideoPreviewActivity.this, CreateVideoService.class)) {
            finish();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Ends the drag, so later ticks move the bar again.
        userSeeking = false;

    }

    public final void setClickListeners() {
        findViewById(R.id.ibAddImages).setOnClickListener(this);
        findViewById(R.id.video_clicker).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.ibAddMusic).setOnClickListener(this);
        findViewById(R.id.ibAddDuration).setOnClickListener(this);
        findViewById(R.id.ibEditMode).setOnClickListener(this);
    }



    /**
     * Self-rescheduling tick for the preview. The paused flag decides whether run posts the next
     * tick, and play and pause also drive the music and the play-button animation.
     */
    public class PlaybackTask implements Runnable {


        public boolean paused;

        public PlaybackTask() {
            paused = false;
        }

        public boolean isPaused() {
            return paused;
        }

        /**
         * Fades the play icon in and keeps it visible, marking the paused state. The pending tick
         * is not removed, so one more frame may be drawn.
         */
        public void pause() {
            paused = true;
            pausePlayback();
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            fadeIn.setFillAfter(true);
            playPauseButton.startAnimation(fadeIn);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }


        public void play() {
            paused = false;
            resumePlayback();
            // Schedules the first tick. One tick is round(secondsPerImage * 50) ms, so 2.0 s gives
            // 100 ms. A pending run is dropped first, so only one chain of ticks runs.
            handler.removeCallbacks(playbackTask);
            handler.postDelayed(playbackTask, Math.round(secondsPerImage * 50));

            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(500);
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    playPauseButton.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            playPauseButton.startAnimation(fadeOut);

            // Playing ends edit mode. When frame generation has finished, the generator is started
            // again with the current theme.
            MyApplication.isEditMode = false;

            if (ImageCreatorService.isImageComplete) {
                Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
                intent.putExtra("selected_theme", app.getSelectedTheme(getApplicationContext()));
                startService(intent);
            }


            // Starting playback closes an expanded sheet so the preview is visible.
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

        }

        /**
         * Rewinds to the first frame. Pausing first keeps the chain from advancing, and the player
         * is stopped and rebuilt so music restarts at the song's beginning.
         */
        public void reset() {

            pause();
            frameIndex = 0;
            if(mediaPlayer!=null){
                mediaPlayer.stop();
            }
            reinitMusic();
            seekBar.setProgress(frameIndex);
        }

        @Override
        public void run() {

            // Draws the next frame whether or not paused was set since the last tick.
            updateProgress();

            if (!paused) {
                handler.postDelayed(playbackTask, Math.round(secondsPerImage * 50));
            }

        }
    }


    /**
     * Lists the seconds-per-image choices, checking the one equal to the current value.
     */
    public class DurationAdapter extends RecyclerView.Adapter<DurationAdapter.DurationViewHolder> {

        @Override
        public int getItemCount() {
            return durationOptions.length;
        }

        @Override
        public void onBindViewHolder(DurationAdapter.DurationViewHolder holder, int position) {
            final float seconds = durationOptions[position];
            // Example: 1.5 is shown as "1.5 Second".
            holder.durationLabel.setText(String.format("%.1f Second",seconds));
            holder.durationLabel.setChecked(seconds == secondsPerImage);
            holder.durationLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Saves the choice to the app, redraws the rows so the check mark moves, and
                    // restarts the tick chain at the new interval.
                    secondsPerImage = seconds;
                    app.setSecondsPerImage(secondsPerImage);
                    notifyDataSetChanged();
                    playbackTask.play();
                }
            });
        }

        @Override
        public DurationAdapter.DurationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DurationViewHolder(inflater.inflate(R.layout.duration_list_item, parent, false));
        }

        public class DurationViewHolder extends RecyclerView.ViewHolder {
            public CheckedTextView durationLabel;

            public DurationViewHolder(View itemView) {
                super(itemView);
                // Uses the platform text1 id, so the row layout must contain a CheckedTextView
                // with that id.
                durationLabel = itemView.findViewById(android.R.id.text1);
            }
        }

    }



}
