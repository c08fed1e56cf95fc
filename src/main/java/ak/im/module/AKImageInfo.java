/*
 * Holds an image's height, width and thumbnail path; each setter returns this, so calls can be
 * chained.
 */
package ak.im.module;

public class AKImageInfo {

    public int height;
    public int width;
    public String thumbnailPath;

    public AKImageInfo setHeight(int height) {
        this.height = height;
        return this;
    }

    public AKImageInfo setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        return this;
    }

    public AKImageInfo setWidth(int width) {
        this.width = width;
        return this;
    }
}
