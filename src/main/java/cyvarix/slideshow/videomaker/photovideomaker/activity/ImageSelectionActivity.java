/*
 * selected is the same list that MyApplication shares, so every tap changes app state immediately.
 * The grid shows MyApplication.allImages, which must be loaded before this screen opens. Both an
 * item's highlight and its tap look the item up in selected by path. On a fresh start, done()
 * opens ImageEditActivity with request 110. When that returns RESULT_OK, this screen passes
 * RESULT_OK on and closes as well.
 */
package cyvarix.slideshow.videomaker.photovideomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.ImageEditAdapter;
import unnamed.ImageItem;

import cyvarix.slideshow.videomaker.photovideomaker.R;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.MyApplication;

/**
 * The device's pictures; a tap adds one to the selection or takes it out again. Done goes on to
 * arranging them, or back to the preview that opened this screen.
 */
public class ImageSelectionActivity extends BaseActivity {
    public ArrayList<ImageItem> selected;
    public TextView countText;
    public boolean fromPreview;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_selection);
        // Only the presence of the key matters, not its value.
        fromPreview = getIntent().hasExtra("extra_from_preview");
        selected = new MyApplication().getSelectedImages();
        // A new slideshow starts from an empty selection; an edit keeps the current one.
        if (!MyApplication.isEditMode) {
            selected.clear();
        }
        countText = findViewById(R.id.tvCount);
        RecyclerView grid = findViewById(R.id.rvImages);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new PictureAdapter());
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
        updateCount();
    }

    public final void done() {
        // With one picture, ImageCreatorService would compute (1 - 1) * 30 = 0 frames, so at least
        // two are required.
        if (selected.size() < 2) {
            Toast.makeText(this, "Select at least 2 photos", Toast.LENGTH_SHORT).show();
        } else if (fromPreview) {
            setResult(RESULT_OK);
            finish();
        } else {
            startActivityForResult(new Intent(this, ImageEditActivity.class), 110);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result keeps this screen open so the selection can still be changed.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * A linear search by path, so each bind and each tap costs one pass over selected; -1 means
     * not selected.
     */
    public final int indexOf(String path) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).imagePath.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    public final void updateCount() {
        countText.setText(selected.size() + " selected");
    }

    public class PictureAdapter extends RecyclerView.Adapter<ImageEditAdapter.ImageHolder> {

        @Override
        public int getItemCount() {
            return MyApplication.allImages.size();
        }

        @Override
        public ImageEditAdapter.ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageEditAdapter.ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ImageEditAdapter.ImageHolder holder, int position) {
            final String path = MyApplication.allImages.get(position).imagePath;
            Glide.with(ImageSelectionActivity.this).load(path).into(holder.image);
            // Every bind sets the background, because recycled holders keep whatever colour the
            // last item gave them.
            holder.itemView.setBackgroundResource(indexOf(path) >= 0 ? R.color.colorAccent : R.color.white);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is looked up again at tap time, because earlier taps may have
                    // shifted entries in selected.
                    int index = indexOf(path);
                    if (index >= 0) {
                        selected.remove(index);
                    } else {
                        ImageItem item = new ImageItem();
                        item.setData(path);
                        selected.add(item);
                    }
                    // Uses the holder's current adapter position rather than the captured position
                    // argument.
                    notifyItemChanged(holder.getAdapterPosition());
                    updateCount();
                }
            });
        }
    }
}
