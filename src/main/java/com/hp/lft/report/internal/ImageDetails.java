package com.hp.lft.report.internal;

/**
 * The image of a report node: its path relative to the report folder and its type.
 */
public class ImageDetails {
    /**
     * Both fields are set once, in the constructor.
     */
    private final String path;
    private final ImageType imageType;

    public ImageDetails(String path, ImageType imageType) {
        this.path = path;
        this.imageType = imageType;
    }

    public String getPath() {
        return path;
    }

    public ImageType getImageType() {
        return imageType;
    }
}
