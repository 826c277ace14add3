/*
 * Lists the videos found in the app's output folder in a two-column grid and opens a tapped one in
 * an external player. onCreate calls loadVideoList, which checks the storage permission and, when
 * it is granted, clears and refills the static VideoScanner.videoPaths before sorting and showing
 * it. If the permission is missing, request code 5 is used, and a grant in
 * onRequestPermissionsResult runs loadVideoList again. The adapter and playVideo both index the
 * same static list, so list positions and playback positions match.
 */
package cyvarix.slideshow.videomaker.photovideomaker.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Collections;

import unnamed.BaseActivity;
import unnamed.StorageUtils;
import unnamed.VideoListAdapter;
import unnamed.VideoScanner;

import cyvarix.slideshow.videomaker.photovideomaker.R;

public class MyCreationActivity extends BaseActivity implements VideoListAdapter.OnVideoClickListener {
    public TextView noVideoText;
    public ImageView backButton;
    public RecyclerView videoList;
    public VideoListAdapter adapter;

    public final void loadVideoList() {
        this.noVideoText = findViewById(R.id.txtNoVideo);
        this.videoList = findViewById(R.id.rv_videolist);
        // Scanning has to finish before sorting and the empty check; without the permission
        // nothing is scanned and whatever the static list already holds is shown.
        checkStoragePermission();
        // Sorting then reversing gives descending string order, so a path ending in b.mp4 is
        // listed before one ending in a.mp4.
        Collections.sort(VideoScanner.videoPaths);
        Collections.reverse(VideoScanner.videoPaths);
        // An empty list shows the no-video text and hides the grid; otherwise the two swap.
        if(VideoScanner.videoPaths.size() == 0) {
            this.noVideoText.setVisibility(View.VISIBLE);
            this.videoList.setVisibility(View.GONE);
        } else {
            Log.e("size",""+VideoScanner.videoPaths.size());
            this.noVideoText.setVisibility(View.GONE);
            this.videoList.setVisibility(View.VISIBLE);
        }
        this.videoList.setHasFixedSize(true);
        this.videoList.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter gets the static list itself, so the index passed to playVideo points at the
        // same entry.
        this.adapter = new VideoListAdapter(this, VideoScanner.videoPaths, this);
        this.videoList.setAdapter(this.adapter);
    }

    public final void scanVideos() {
        // Clearing first keeps a second scan, such as the one after a permission grant, from
        // listing each file twice.
        VideoScanner.videoPaths.clear();
        VideoScanner.scan(new File(StorageUtils.outputDir.getAbsolutePath()));
    }

    public final void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The second check is the negation of the first, so it acts as a plain else and asks
            // for the permission with request code 5.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                scanVideos();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        } else {
            // Below Android M the permission is granted at install, so scanning starts directly.
            scanVideos();
        }
    }

    @Override
    public void playVideo(int position) {
        // allow handing a file:// URI to the external video player
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The file path becomes a file URI handed to whatever app handles video with ACTION_VIEW.
        intent.setDataAndType(Uri.fromFile(new File(VideoScanner.videoPaths.get(position))), "video/*");
        startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.white));

        loadAdView(findViewById(R.id.adMobView));
        loadSecondAdView(findViewById(R.id.adMobView1));

        backButton = findViewById(R.id.iv_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                finish();
            }
        });
        loadVideoList();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 5, sent from checkStoragePermission, is handled here.
        if (requestCode == 5) {
            // grantResults is empty when the request is interrupted, so the length is checked
            // first.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadVideoList();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // A refusal asks again right away, unless it came with "don't ask again".
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        }
    }
}
