/*
 * Lists the transition themes as labelled tiles and defines LabelHolder, which FrameAdapter also
 * uses. A bind highlights the theme the app reports as selected. A tap saves the choice in the
 * "theme" preferences, rebinds the tiles, restarts the preview and starts ImageCreatorService with
 * the theme as an extra, so the preview is rendered again with it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cyvarix.slideshow.videomaker.photovideomaker.R;
import cyvarix.slideshow.videomaker.photovideomaker.activity.VideoPreviewActivity;
import cyvarix.slideshow.videomaker.photovideomaker.photo_video.services.ImageCreatorService;

/**
 * The transition themes; a tap stores the chosen one and renders the preview again.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.LabelHolder> {
    /**
     * The stored value is the display name itself, so renaming an entry changes which saved choice
     * matches.
     */
    public static final String[] THEMES = {"Cross Fade", "Slide", "Zoom"};

    private final VideoPreviewActivity activity;

    public ThemeAdapter(VideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return THEMES.length;
    }

    @Override
    public LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LabelHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(LabelHolder holder, int position) {
        final String theme = THEMES[position];
        // A tile counts as chosen by string equality with app.getSelectedTheme(activity); themes
        // have no picture, hence 0.
        holder.bind(theme, 0, theme.equals(activity.app.getSelectedTheme(activity)));
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit() writes synchronously, so the new theme is saved before the preview
                // restarts and the service is started.
                activity.getSharedPreferences("theme", Context.MODE_PRIVATE).edit().putString("selected_theme", theme).commit();
                notifyDataSetChanged();
                activity.restartPreview();
                // A render still running goes on with the old theme until a newer start replaces it.
                activity.startService(new Intent(activity, ImageCreatorService.class).putExtra("selected_theme", theme));
            }
        });
    }

    /**
     * One option: a label with an optional picture above it, on the accent colour when chosen.
     */
    public static class LabelHolder extends RecyclerView.ViewHolder {
        public TextView label;

        /**
         * The holder builds its TextView in code, with no layout file; it is full height and as
         * wide as its text.
         */
        public LabelHolder(Context context) {
            super(new TextView(context));
            label = (TextView) itemView;
            label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // 12 dp converted to pixels: at density 2 this gives 24 px on every side.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            label.setPadding(padding, padding, padding, padding);
        }

        public void bind(String text, int pictureId, boolean chosen) {
            label.setText(text);
            // pictureId goes into the top drawable slot; 0 means no drawable, so the label is
            // shown alone.
            label.setCompoundDrawablesWithIntrinsicBounds(0, pictureId, 0, 0);
            // Background and text colours are set on every bind, because recycled holders would
            // otherwise keep an earlier tile's highlight.
            label.setBackgroundResource(chosen ? R.color.colorAccent : R.color.white);
            label.setTextColor(label.getResources().getColor(chosen ? R.color.white : R.color.black));
        }
    }
}
