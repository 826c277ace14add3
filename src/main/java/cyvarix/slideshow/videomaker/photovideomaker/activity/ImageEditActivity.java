/*
 * Shows the slideshow's images in a two-column grid where they can be dragged to reorder or tapped
 * to open ParticularImageEditActivity (request 112); an OK result from it replaces the tapped slot
 * through MyApplication. Done, and back when launched with the preview extra, go through
 * finishWithResult, which either returns RESULT_OK to that preview or opens VideoPreviewActivity
 * (request 114), whose OK result closes this screen with OK too. Static MyApplication state is
 * shared: isEditMode is set in onCreate and cleared in finishWithResult, and drags update
 * orderChanged and minMovedPosition. A Facebook interstitial is created and loaded in onCreate,
 * shown when the preview opens, and loaded again after it is dismissed.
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
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.BaseActivity;
import unnamed.ImageEditAdapter;
import unnamed.ImageItem;

import cyvarix.slideshow.videomaker.photovideomaker.R;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.MyApplication;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.Splash_Activity;
import cyvarix.slideshow.videomaker.photovideomaker.view.EmptyRecyclerView;

public class ImageEditActivity extends BaseActivity implements ImageEditAdapter.OnItemClickListener {

    public FirebaseAnalytics firebaseAnalytics;
    public com.facebook.ads.InterstitialAd interstitialAd;
    public EmptyRecyclerView recyclerView;
    public MyApplication myApplication;

    public ImageEditAdapter adapter;
    public ImageView backButton, doneButton;
    /**
     * Index of the last tapped cell; it must survive the editor round trip because the 112 result
     * carries no position and replaces the image at this index.
     */
    public int selectedPosition;

    // Drag-to-reorder handling for the image grid
    public ItemTouchHelper.Callback itemTouchCallback = new ItemTouchHelper.Callback() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Once the dragged cell is released, every cell is rebound against the swapped data;
            // during the drag only the moved pair is updated.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                ImageEditActivity.this.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Accepting every move is what makes ItemTouchHelper call onMoved, where the data is
            // actually swapped.
            return true;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            // Each step of a drag swaps just the two cells involved, so a long drag becomes a
            // chain of swaps; positions are read at callback time.
            ImageEditActivity.this.adapter.swapItems(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // remember the lowest position touched by reordering
            MyApplication.minMovedPosition = Math.min(MyApplication.minMovedPosition, Math.min(fromPos, toPos));
            // For example, a stored minimum of 5 and a move from 3 to 2 leave minMovedPosition at
            // 2; this class only ever sets the flag to true.
            MyApplication.orderChanged = true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag runs in all four directions because cells also move across the two columns; no
            // swipe flags are given, so onSwiped is never triggered.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    };
    public boolean fromPreview = false;

    public final void bindRecyclerView() {
        this.recyclerView = findViewById(R.id.rvVideoAlbum);
    }

    /**
     * Clears the editing flag on every exit path. When opened from the preview, returns RESULT_OK
     * to it rather than starting a second preview.
     */
    public final void finishWithResult() {
        MyApplication.isEditMode = false;
        if (this.fromPreview) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        openPreview();
    }

    public final void initEmptyState() {
    }

    public final void setupAdapter() {
        // Two columns, scrolling vertically and not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        this.adapter = new ImageEditAdapter(this, this);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setEmptyView(findViewById(R.id.list_empty));
        this.recyclerView.setAdapter(this.adapter);
        // Attached after the adapter is set, so drag gestures act on the list that is shown.
        new ItemTouchHelper(this.itemTouchCallback).attachToRecyclerView(this.recyclerView);
    }

    public void loadInterstitialAd() {
        // Ads are used only when the remote config flag equals 1; otherwise interstitialAd stays
        // null and the null checks in the load, check and show methods turn them into no-ops.
        if (Splash_Activity.adConfig.getIsfbEnable() == 1) {
            // Creating the ad does not fetch it; the fetch happens in reloadInterstitialAd, which
            // onCreate calls right after this.
            this.interstitialAd = new com.facebook.ads.InterstitialAd(this, Splash_Activity.adConfig.getFbInter());
            this.interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                    Bundle params = new Bundle();
                    params.putString("adid", "" + Splash_Activity.adConfig.getFbInter());
                    firebaseAnalytics.logEvent("FBInterError", params);
                    Log.e("fb", "onError: " + adError.getErrorMessage());

                }

                @Override
                public void onAdLoaded(Ad ad) {

                    Bundle params = new Bundle();
                    params.putString("adid", "" + Splash_Activity.adConfig.getFbInter());
                    firebaseAnalytics.logEvent("FbInterLoaded", params);

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Loading again after dismissal means a later trip to the preview can show
                    // another ad.
                    reloadInterstitialAd();


                }
            });

        }
    }


    public boolean isInterstitialLoaded() {
        if (interstitialAd != null) {
            return interstitialAd.isAdLoaded();
        } else {
            return false;
        }
    }

    public void reloadInterstitialAd() {

        if (interstitialAd != null) {
            // Skips the request when an ad is already loaded, so calling this repeatedly does not
            // fetch twice.
            if (!interstitialAd.isAdLoaded()) {
                interstitialAd.loadAd();
                Bundle params = new Bundle();
                params.putString("adid", "" + Splash_Activity.adConfig.getFbInter());
                firebaseAnalytics.logEvent("FBInterLoading", params);
            }
        }
    }


    public final void openPreview() {


        Intent previewIntent = new Intent(this, VideoPreviewActivity.class);
        // Request 114 matches the branch in onActivityResult that closes this screen with
        // RESULT_OK once the preview returns OK.
        startActivityForResult(previewIntent, 114);

        // The ad is shown only after the preview has been started, only if the config flag is 1
        // and only if a load has finished.
        if (Splash_Activity.adConfig.getIsfbEnable() == 1) {
            if (isInterstitialLoaded()) {
                showInterstitialAd();
            }
        }
    }


    public void showInterstitialAd() {

        if (interstitialAd != null) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK is handled; a cancelled editor or preview leaves the list as it was.
        if (resultCode == RESULT_OK) {
            // 112 is the single-image editor and 114 the preview; any other request code is
            // ignored.
            if (requestCode != 112) {
                if (requestCode == 114) {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                ImageItem imageItem = new ImageItem();
                // The edited image is read from the editor's static editedData rather than from
                // the returned intent, which is not used.
                imageItem.setData(ParticularImageEditActivity.editedData);
                // The position saved in onItemClick decides which slot is replaced, so the edit
                // lands where the user tapped.
                this.myApplication.replaceImage(this.selectedPosition, imageItem);
                Log.i("jj", "onActivityResult: " + this.selectedPosition + " " + imageItem.imagePath);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the preview, back behaves like Done and reports RESULT_OK; otherwise
        // the default back handling runs.
        if (this.fromPreview) {
            finishWithResult();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_movie_album);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.white));


        // Only whether the extra is present matters; its value is never read.
        this.fromPreview = getIntent().hasExtra("extra_from_preview");
        this.myApplication = new MyApplication();
        // Set before the adapter is built, so the flag is already on while the grid is shown.
        MyApplication.isEditMode = true;

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Creates the ad object first so the following reload has something to load.
        loadInterstitialAd();
        reloadInterstitialAd();
        loadAdView(findViewById(R.id.adMobView));
        loadSecondAdView(findViewById(R.id.adMobView1));
        bindRecyclerView();
        setupAdapter();
        initEmptyState();


        backButton = findViewById(R.id.icBack);

        doneButton = findViewById(R.id.icDone);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
    }

    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(view, name, context, attrs);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.onRestart();

        // onResume can run before setupAdapter only if onCreate fails partway, hence the null
        // guard; the refresh picks up changes made on other screens.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(int position) {
        this.selectedPosition = position;
        ImageItem imageItem = this.adapter.getItem(position);
        Intent intent = new Intent(this, ParticularImageEditActivity.class);
        // The tapped item goes to the editor as an extra, and the request code 112 routes its
        // result back to the replacement branch.
        intent.putExtra("imagedataobject", imageItem);
        startActivityForResult(intent, 112);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }
}
