// Stand-in surface of an image-loading library, handing on to Glide 3.7.0.
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;

public class ImageLoader {
    private final Glide glide;

    private ImageLoader(Glide glide) {
        this.glide = glide;
    }

    public static RequestManager with(Context context) {
        return new RequestManager(Glide.with(context));
    }

    public static ImageLoader get(Context context) {
        return new ImageLoader(Glide.get(context));
    }

    public void clearMemory() {
        glide.clearMemory();
    }

    public void clearDiskCache() {
        glide.clearDiskCache();
    }
}
