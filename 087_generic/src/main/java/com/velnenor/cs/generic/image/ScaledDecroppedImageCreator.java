package com.velnenor.cs.generic.image;

import java.awt.RenderingHints;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Scaling and decropping images.
 */
public class ScaledDecroppedImageCreator {

    /**
     * Creates an image instance.
     */
    private ScaledDecroppedImageCreator() {
        super();
    }

    /**
     * Composite of decropped image and scaling.
     *
     * @param pOriginalImage The source image instance.
     * @param pWidth The target width.
     * @param pHeight The target height.
     * @param pInterpolationType The interpolation that should be used.
     *
     * @return A new image.
     */
    public static BufferedImage createImage(BufferedImage pOriginalImage, int pWidth, int pHeight,
            int pInterpolationType) {

        // The source is first converted to ARGB so the destination below can use the same type and
        // the margins stay transparent.
        BufferedImage vArgbImage = ArgbImageCreator.createImage(pOriginalImage);
        AffineTransformOp vAffineTransformOp = new AffineTransformOp(new ScaleDecropAffineTransform(
                vArgbImage.getWidth(), vArgbImage.getHeight(), pWidth, pHeight), pInterpolationType);

        // The destination has exactly the requested size; areas outside the scaled image are left
        // transparent.
        return vAffineTransformOp.filter(vArgbImage, new BufferedImage(pWidth, pHeight, vArgbImage.getType()));
    }

    /**
     * Composite of decropped image and scaling.
     *
     * @param pOriginalImage The source image instance.
     * @param pWidth The target width.
     * @param pHeight The target height.
     * @param pRenderingHints The rendering hints specifying the interpolation algorithm.
     *
     * @return A new image.
     */
    public static BufferedImage createImage(BufferedImage pOriginalImage, int pWidth, int pHeight,
            RenderingHints pRenderingHints) {

        BufferedImage vArgbImage = ArgbImageCreator.createImage(pOriginalImage);
        AffineTransformOp vAffineTransformOp = new AffineTransformOp(new ScaleDecropAffineTransform(
                vArgbImage.getWidth(), vArgbImage.getHeight(), pWidth, pHeight), pRenderingHints);

        // Same as the interpolation-type variant, with the algorithm chosen through rendering
        // hints instead.
        return vAffineTransformOp.filter(vArgbImage, new BufferedImage(pWidth, pHeight, vArgbImage.getType()));
    }

    /**
     * Composite of decropped image and scaling.
     *
     * @param pOriginalImage The source byte array instance.
     * @param pWidth The target width.
     * @param pHeight The target height.
     * @param pInterpolationType The interpolation that should be used.
     *
     * @return A new byte array with the PNG encoded image.
     *
     * @exception java.io.IOException A problem writing or reading the image.
     */
    public static byte[] createImage(byte[] pOriginalImage, int pWidth, int pHeight, int pInterpolationType)
            throws IOException {

        if (pOriginalImage == null) {
            // A null input gives a null result, not an exception.
            return null;
        }
        ByteArrayInputStream vByteArrayInputStream = new ByteArrayInputStream(pOriginalImage);
        // ImageIO.read returns null when no reader recognises the data; that case is reported as
        // an IOException.
        BufferedImage vOriginalImage = ImageIO.read(vByteArrayInputStream);
        if (vOriginalImage == null) {
            throw new IOException("No image reader recognises the data.");
        }

        BufferedImage vScaledDecroppedImage = createImage(vOriginalImage, pWidth, pHeight, pInterpolationType);

        ByteArrayOutputStream vByteArrayOutputSream = new ByteArrayOutputStream();
        // The output is always PNG, whatever format the input bytes had, so transparency is kept.
        ImageIO.write(vScaledDecroppedImage, "png", vByteArrayOutputSream);

        return vByteArrayOutputSream.toByteArray();
    }

    /**
     * Composite of decropped image and scaling.
     *
     * Uses the interpolation type TYPE_BILINEAR.
     *
     * @param pOriginalImage The source byte array instance.
     * @param pWidth The target width.
     * @param pHeight The target height.
     *
     * @return A new byte array with the PNG encoded image.
     *
     * @exception java.io.IOException A problem writing or reading the image.
     */
    public static byte[] createImage(byte[] pOriginalImage, int pWidth, int pHeight) throws IOException {

        // Bilinear interpolation is the default for byte input.
        return createImage(pOriginalImage, pWidth, pHeight, AffineTransformOp.TYPE_BILINEAR);
    }

}
