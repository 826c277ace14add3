// Stand-in surface of an image-loading library, naming Glide 3.7.0's disk cache strategies.
package unnamed;

public final class DiskCacheStrategy {
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy SOURCE = com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE;
}
