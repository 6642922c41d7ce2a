/*
 * Immutable pair of paths that MediaChooser hands to its listener; when no thumbnail is made, both
 * paths name the same copied file.
 */
package unnamed;

/**
 * A picked image: the copy in the media folder and its thumbnail.
 */
public class ChosenMedia {

    private final String originalPath;
    private final String thumbPath;

    public ChosenMedia(String originalPath, String thumbPath) {
        this.originalPath = originalPath;
        this.thumbPath = thumbPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }
}
