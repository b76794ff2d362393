package com.hp.lft.report.internal;

/**
 * Represents the kind of an image in the report.
 */
public enum ImageType {
    /**
     * This is the kind kept with an image's path in ImageDetails.
     */
    Snapshots,
    User
}
