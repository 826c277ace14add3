// Stand-in surface of an image-loading library, handing on to Glide 3.7.0. Its options change
// the request in place.
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RequestBuilder<T> {
    private GenericRequestBuilder request;

    RequestBuilder(GenericRequestBuilder request) {
        this.request = request;
    }

    public RequestBuilder<T> asBitmap() {
        request = ((DrawableTypeRequest) request).asBitmap();
        return this;
    }

    public RequestBuilder<T> signature(MediaStoreSignature signature) {
        request.signature(signature);
        return this;
    }

    public RequestBuilder<T> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        request.diskCacheStrategy(strategy);
        return this;
    }

    public void into(ImageView view) {
        request.into(view);
    }

    public void into(final ResourceCallback<Bitmap> callback) {
        request.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                callback.onResourceReady(resource, DataSource.LOCAL);
            }
        });
    }
}
