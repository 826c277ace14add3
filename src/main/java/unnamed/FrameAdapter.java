/*
 * Lists the frame overlays as labelled tiles, one per FRAMES entry, with NAMES at the same index.
 * Each bind asks the preview activity for its current frame so it can highlight it. A tap pushes
 * the new frame to the activity and rebinds every tile.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cyvarix.slideshow.videomaker.photovideomaker.R;
import cyvarix.slideshow.videomaker.photovideomaker.activity.VideoPreviewActivity;

/**
 * The frame overlays, "no frame" (-1) first; a tap lays the chosen one over the preview.
 */
public class FrameAdapter extends RecyclerView.Adapter<ThemeAdapter.LabelHolder> {
    /**
     * -1 is the "no frame" value and is not a drawable; FRAMES and NAMES must stay the same length
     * and in matching order.
     */
    public static final int[] FRAMES = {-1, R.drawable.frame_red, R.drawable.frame_blue, R.drawable.frame_green};
    public static final String[] NAMES = {"No Frame", "Red", "Blue", "Green"};

    private final VideoPreviewActivity activity;

    public FrameAdapter(VideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return FRAMES.length;
    }

    @Override
    public ThemeAdapter.LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeAdapter.LabelHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(ThemeAdapter.LabelHolder holder, int position) {
        final int frame = FRAMES[position];
        // Math.max turns -1 into 0, which the holder passes on as "no picture". A tile is
        // highlighted when its value equals activity.getFrameId(), so -1 is chosen while no frame
        // is set.
        holder.bind(NAMES[position], Math.max(frame, 0), frame == activity.getFrameId());
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.setFrame(frame);
                // A full refresh is needed so the previously chosen tile loses its highlight, not
                // just the tapped one gaining it.
                notifyDataSetChanged();
            }
        });
    }
}
