package com.hp.lft.report.internal;

import java.awt.Rectangle;
import java.awt.image.RenderedImage;

/**
 * The snapshot of a report event: the image, its type and the rectangle to highlight in it.
 */
public class ReportSnapshotData {
    private RenderedImage snapshot;
    private ImageType type;
    /**
     * Null when there is nothing to highlight. createSnapshotDataFromSdkOperationImage sets it
     * only when HighlightRect is present.
     */
    private Rectangle highlightRect;

    public RenderedImage getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(RenderedImage snapshot) {
        this.snapshot = snapshot;
    }

    public ImageType getType() {
        return type;
    }

    public void setType(ImageType type) {
        this.type = type;
    }

    public Rectangle getHighlightRect() {
        return highlightRect;
    }

    public void setHighlightRect(Rectangle highlightRect) {
        this.highlightRect = highlightRect;
    }
}
