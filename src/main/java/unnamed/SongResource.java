/*
 * Immutable: the raw resource ID is fixed at construction and can only be read back.
 */
package unnamed;

/**
 * A song bundled as a raw resource.
 */
public class SongResource {
    private final int resId;

    public SongResource(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
