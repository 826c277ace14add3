// Stand-in surface of an image-loading library: Glide 3.7.0's cache key for a media item.
package unnamed;

public class MediaStoreSignature extends com.bumptech.glide.signature.MediaStoreSignature {
    public MediaStoreSignature(String mimeType, long dateModified, int orientation) {
        super(mimeType, dateModified, orientation);
    }
}
