/*
 * Checks two rules of ReportAdditionalInfo. An image and an image path cannot both be set, in
 * either order, and an image given by path is read from the file, with a ReportException when the
 * file is missing.
 */
package com.hp.lft.report;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ReportAdditionalInfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anImageAndAnImagePathExcludeEachOther() throws Exception {
        ReportAdditionalInfo withPath = new ReportAdditionalInfo().setImagePath("a.png");
        try {
            withPath.setImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
            fail("an image after an image path must fail");
        } catch (ReportException expected) {
        }
        ReportAdditionalInfo withImage = new ReportAdditionalInfo().setImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
        try {
            withImage.setImagePath("a.png");
            fail("an image path after an image must fail");
        } catch (ReportException expected) {
        }
    }

    @Test
    public void theImageIsReadFromTheImagePath() throws Exception {
        File file = new File(folder.getRoot(), "a.png");
        // A 3 by 2 PNG is written first, so reading back a width of 3 shows that this file was
        // decoded.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file);
        RenderedImage image = new ReportAdditionalInfo().setImagePath(file.getPath()).getImage();
        assertEquals(3, image.getWidth());

        try {
            // Either setting the path or getting the image may throw; the test only requires a
            // ReportException somewhere in the chain.
            new ReportAdditionalInfo().setImagePath(new File(folder.getRoot(), "missing.png").getPath()).getImage();
            fail("a missing image file must fail");
        } catch (ReportException expected) {
        }
    }
}
