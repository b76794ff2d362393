// Stand-in for the LeanFT SDK (not available here): images to base64 PNG strings and back.
package com.hp.lft.sdk.internal;

import com.hp.lft.sdk.GeneralLeanFtException;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

public final class Base64ImageStringConverter {
    private Base64ImageStringConverter() {
    }

    public static BufferedImage base64ToImage(String base64) throws GeneralLeanFtException {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
            if (image == null) {
                throw new GeneralLeanFtException("the base64 string is not an image");
            }
            return image;
        } catch (IOException | IllegalArgumentException e) {
            throw new GeneralLeanFtException("cannot decode the base64 image", e);
        }
    }

    public static String imageToBase64(RenderedImage image) throws GeneralLeanFtException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(image, "png", png)) {
                throw new GeneralLeanFtException("no PNG writer for the image");
            }
        } catch (IOException e) {
            throw new GeneralLeanFtException("cannot encode the image", e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
