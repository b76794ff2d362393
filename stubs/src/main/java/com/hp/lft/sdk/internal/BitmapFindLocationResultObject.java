// Stand-in for the LeanFT SDK (not available here): where an image was found in a test object, and how similar it was.
package com.hp.lft.sdk.internal;

import java.awt.Point;

public class BitmapFindLocationResultObject {
    private final Point location;
    private final int actualSimilarity;

    public BitmapFindLocationResultObject(Point location, int actualSimilarity) {
        this.location = location;
        this.actualSimilarity = actualSimilarity;
    }

    public Point getLocation() {
        return location;
    }

    /** The similarity, in percent, of the image found. */
    public int getActualSimilarity() {
        return actualSimilarity;
    }
}
