// Stand-in surface of an image-loading library: where a resource came from.
package unnamed;

public enum DataSource {
    LOCAL
}
