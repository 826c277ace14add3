// Stand-in surface of an image-loading library, handing on to Glide 3.7.0.
package unnamed;

public class RequestManager {
    private final com.bumptech.glide.RequestManager glide;

    RequestManager(com.bumptech.glide.RequestManager glide) {
        this.glide = glide;
    }

    public RequestBuilder<String> load(String path) {
        return new RequestBuilder<>(glide.load(path));
    }
}
