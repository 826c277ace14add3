/*
 * Lists the created videos from a caller-owned list of file paths. Each row shows a Glide-loaded
 * thumbnail of the file and its name. A tap reports the row's current position to the listener,
 * which decides how to play it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import cyvarix.slideshow.videomaker.photovideomaker.R;

/**
 * The created videos: a thumbnail and the file name each; a tap plays the video.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {
    private final Context context;
    /**
     * Kept by reference, not copied, so the owner's later changes show up only after it calls one
     * of the adapter's notify methods.
     */
    private final List<String> paths;
    private final OnVideoClickListener listener;

    public VideoListAdapter(Context context, List<String> paths, OnVideoClickListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, int position) {
        String path = paths.get(position);
        // Only the last path segment is shown, so two videos with the same name in different
        // folders look alike.
        holder.name.setText(new File(path).getName());
        // Glide is given the video path itself and draws a frame of the video as the thumbnail.
        Glide.with(context).load(path).into(holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it follows the row's current index; it
                // can be RecyclerView.NO_POSITION during a pending layout change.
                listener.playVideo(holder.getAdapterPosition());
            }
        });
    }

    public interface OnVideoClickListener {
        void playVideo(int position);
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView name;

        public VideoHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivThumb);
            name = itemView.findViewById(R.id.tvName);
        }
    }
}
