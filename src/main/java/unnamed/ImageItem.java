/*
 * Serializable, so an item can be written with Java serialization. imagePath is public, and
 * setData does nothing but assign it.
 */
package unnamed;

import java.io.Serializable;

/**
 * A picture of the selection, by its file path.
 */
public class ImageItem implements Serializable {
    public String imagePath;

    public void setData(String imagePath) {
        this.imagePath = imagePath;
    }
}
