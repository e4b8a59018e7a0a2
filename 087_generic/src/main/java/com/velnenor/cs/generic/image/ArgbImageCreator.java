package com.velnenor.cs.generic.image;

import java.awt.image.BufferedImage;

/**
 * Converts an image with any type to ARGB.
 */
class ArgbImageCreator {
    /**
     * Creates an image instance.
     */
    private ArgbImageCreator() {
        super();
    }

    /**
     * Converts the specified image to ARGB format.
     *
     * @param pOriginalImage The source image instance.
     * @return A new image instance in ARGB format.
     */
    public static BufferedImage createImage(final BufferedImage pOriginalImage) {

        // The copy goes pixel by pixel through getRGB/setRGB, so any source type is converted
        // through the default sRGB ARGB model; the target has the source's width and height.
        BufferedImage vImage = new BufferedImage(pOriginalImage.getWidth(), pOriginalImage.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        for (int vX = 0; vX < vImage.getWidth(); vX++) {
            for (int vY = 0; vY < vImage.getHeight(); vY++) {
                vImage.setRGB(vX, vY, pOriginalImage.getRGB(vX, vY));
            }
        }

        return vImage;
    }

}
