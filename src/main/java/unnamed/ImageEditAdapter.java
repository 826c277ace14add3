/*
 * Shows the selected pictures in a grid and supports reordering them. The list is taken once from
 * MyApplication's selection. getItem and swapItems work on that same list, so a swap changes the
 * order the caller later reads from it. Taps report the item's current position to the listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

import cyvarix.slideshow.videomaker.photovideomaker.R;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.MyApplication;

/**
 * The selected pictures, in their order; a tap opens one for editing.
 */
public class ImageEditAdapter extends RecyclerView.Adapter<ImageEditAdapter.ImageHolder> {
    private final Context context;
    private final OnItemClickListener listener;
    /**
     * Fetched once when the adapter is built, so a selection replaced afterwards is not seen until
     * a new adapter is made.
     */
    private final List<ImageItem> images = new MyApplication().getSelectedImages();

    public ImageEditAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public ImageItem getItem(int position) {
        return images.get(position);
    }

    /**
     * Exchanges just the two entries: swapping 0 and 2 turns [a, b, c] into [c, b, a], and b keeps
     * its place.
     */
    public void swapItems(int from, int to) {
        Collections.swap(images, from, to);
        notifyItemMoved(from, to);
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        // Glide loads the file at imagePath asynchronously into the recycled view, so a rebind
        // replaces any pending load for that view.
        Glide.with(context).load(images.get(position).imagePath).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at bind time, so after a
                // swap the listener gets the item's current index. It can be
                // RecyclerView.NO_POSITION while a layout change is pending.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivImage);
        }
    }
}
