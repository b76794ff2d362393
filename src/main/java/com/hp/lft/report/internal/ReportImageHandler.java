package com.hp.lft.report.internal;

import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.internal.Base64ImageStringConverter;

import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Saves the images of a report under the Resources folder of the report.
 */
public class ReportImageHandler {

    /**
     * Saves the image as a PNG file under the report folder's Resources folder.
     * @return the path of the saved file, relative to the report folder
     */
    public static String handleUserImage(RenderedImage image, String reportFolder) throws IOException {
        // A random UUID file name keeps the images of one report apart. The returned path is
        // relative to the report folder.
        String relativePath = Paths.get("Resources", UUID.randomUUID() + ".png").toString();
        File file = new File(reportFolder, relativePath);
        // Creates Resources on first use; a folder that already exists is fine.
        file.getParentFile().mkdirs();
        // ImageIO.write returns false instead of throwing when no PNG writer takes the image, so
        // that case is turned into an exception here.
        if (!ImageIO.write(image, "png", file)) {
            throw new IOException(String.format("No PNG writer for the image %s", relativePath));
        }
        return relativePath;
    }

    /**
     * Saves the base64 snapshot image of an SDK operation, held in its "SnapshotBitmapRef" additional data.
     * @return the path of the saved file relative to the report folder, or {@code null} when the node has no snapshot
     */
    public static String handleSnapshot(RunUnitNodeBase operationNode, String reportFolder) throws GeneralLeanFtException, IOException {
        // An entry that is not a String fails this cast with ClassCastException.
        String base64Image = (String) operationNode.getReportAdditionalData().get("SnapshotBitmapRef");
        // Null or empty data means the node has no snapshot: the caller gets null and no file is
        // written.
        if (ReportUtils.isNullOrEmpty(base64Image)) {
            return null;
        }
        return handleUserImage(Base64ImageStringConverter.base64ToImage(base64Image), reportFolder);
    }

    /**
     * Creates the snapshot data of an SDK operation from its image and, when the additional data holds it,
     * the "HighlightRect" (X, Y, Width, Height) of the operation's object.
     */
    public static ReportSnapshotData createSnapshotDataFromSdkOperationImage(Map<String, Object> additionalData, RenderedImage image) {
        ReportSnapshotData snapshotData = new ReportSnapshotData();
        snapshotData.setSnapshot(image);
        snapshotData.setType(ImageType.Snapshots);

        // When castToMap gives null, the snapshot is left with no highlight rectangle.
        Map<String, Object> rect = ReportUtils.castToMap(additionalData.get("HighlightRect"), null);
        if (rect != null) {
            // Each coordinate may be any Number type, and intValue drops fractions. A missing key
            // throws NullPointerException.
            snapshotData.setHighlightRect(new Rectangle(((Number) rect.get("X")).intValue(), ((Number) rect.get("Y")).intValue(),
                    ((Number) rect.get("Width")).intValue(), ((Number) rect.get("Height")).intValue()));
        }
        return snapshotData;
    }
}
