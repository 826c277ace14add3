// Stand-in surface of an image-loading library: receives a loaded resource.
package unnamed;

public interface ResourceCallback<T> {
    void onResourceReady(T resource, DataSource dataSource);
}
