package com.velnenor.cs.generic.image;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * Generic utility methods that are related to images.
 */
public final class ImageUtils {
    /**
     * Fully transparent black, used as the end colour of the reflection gradient so the reflection
     * fades to nothing.
     */
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);
    /**
     * Create a copy of the specified image.
     *
     * @param pSourceImage The source image instance.
     * @return A new instance that is a copy of the specified image with the same type, or ARGB if the
     *         source has a custom type.
     */
    public static BufferedImage copyImage(final BufferedImage pSourceImage) {
        // TYPE_CUSTOM cannot be passed to the BufferedImage constructor, so such sources are
        // copied into ARGB instead.
        int vType = pSourceImage.getType();
        if (vType == BufferedImage.TYPE_CUSTOM) {
            vType = BufferedImage.TYPE_INT_ARGB;
        }
        BufferedImage vCopyImage = new BufferedImage(pSourceImage.getWidth(), pSourceImage.getHeight(), vType);
        Graphics2D vGraphics = vCopyImage.createGraphics();
        vGraphics.drawImage(pSourceImage, null, 0, 0);
        // The graphics context holds native resources and is released as soon as drawing is done.
        vGraphics.dispose();

        return vCopyImage;
    }


    /**
     * <p>
     * This method returns a new buffered image
     * with the contents of the specified
     * image rotated by the specified number
     * of quadrants. A quadrant is
     * a 90 degree unit of rotation
     * measured in the clockwise direction.
     * The new rotated image's origin (its upper left corner) is placed at
     * <code>0,0</code> and its width and height are swapped from those of of
     * <code>pImage</code> if the number of quadrants specified is
     * not an even number. The rotation takes place about the
     * center of the <code>pImage</code>.
     * <p/>
     *
     * @param pImage The source image instance.
     * @param pNbrQuadrants The number of quadrants in which the image is to be rotated
     * @param pToCompatible Set this to true to convert the image to a compatible image format immediately.
     * @return A new rotated image
     */
    public static BufferedImage rotateImage(BufferedImage pImage, int pNbrQuadrants,
            boolean pToCompatible) {
        int vNewWidth, vNewHeight;
        // An even count (including zero and negative even values) keeps the size; an odd count
        // swaps width and height.
        if (pNbrQuadrants % 2 == 0) {
            vNewWidth = pImage.getWidth();
            vNewHeight = pImage.getHeight();
        } else {
            vNewWidth = pImage.getHeight();
            vNewHeight = pImage.getWidth();
        }

        BufferedImage vRotatedImage = new BufferedImage(vNewWidth, vNewHeight, BufferedImage.TYPE_INT_ARGB);
        // The rotation is about the centre of the new canvas, not of the source image.
        AffineTransform vTransform = AffineTransform.getQuadrantRotateInstance(
                pNbrQuadrants, vNewWidth / 2.0, vNewHeight / 2.0);
        // When the sides were swapped, the source is first shifted so its centre matches the
        // canvas centre; for a 40x20 source, the 20x40 canvas gives a shift of (-10, 10).
        if (vNewWidth != pImage.getWidth()) {
            int vTX = (vNewWidth - pImage.getWidth()) / 2;
            int vTY = (vNewHeight - pImage.getHeight()) / 2;
            vTransform.concatenate(AffineTransform.getTranslateInstance(vTX, vTY));
        }
        Graphics2D vGraphics = vRotatedImage.createGraphics();
        vGraphics.drawRenderedImage(pImage, vTransform);
        // The graphics of the rotated image is never disposed before it is returned or converted.
        if (pToCompatible) {
            vRotatedImage = toCompatibleImage(vRotatedImage);
        }

        return vRotatedImage;
    }


    /**
     * This method returns a buffered image with the same width, height, and
     * <code>ColorModel</code> as the given image.
     *
     * @param pImage The source image instance.
     * @return The new image instance.
     */
    public static BufferedImage toCompatibleImage(BufferedImage pImage) {
        // obtain the current system graphical settings
        GraphicsEnvironment vGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice vScreenDevice = vGraphicsEnvironment.getDefaultScreenDevice();
        GraphicsConfiguration vGraphicsConfig = vScreenDevice.getDefaultConfiguration();

        // if image is already compatible and optimized for current system settings, simply
        // return it
        ColorModel vGraphicsColorModel = vGraphicsConfig.getColorModel();
        // The image is returned unchanged, not copied, when its colour model already matches the
        // default screen configuration.
        if (pImage.getColorModel().equals(vGraphicsColorModel)) {
            return pImage;
        }

        // The original transparency mode is kept, so translucent sources stay translucent in the
        // converted image.
        BufferedImage vNewImage = vGraphicsConfig.createCompatibleImage(pImage.getWidth(),
                pImage.getHeight(), pImage.getTransparency());

        // merge the old image data to the new image
        Graphics vNewGraphics = vNewImage.getGraphics();
        vNewGraphics.drawImage(pImage, 0, 0, null);
        vNewGraphics.dispose();

        return vNewImage;
    }

    /**
     * Creates a reflection for the specified source image. The result image includes the
     * original image and its reflection below it; the length of the reflection decides how
     * much the total height grows.
     *
     * @param pImage            An image instance to be reflected.
     * @param pGradientStartColor  The gradient start colour
     * @param pGradientLength      The total height of the result relative to the height of the image
     * @return A new created image with the original image and the fading reflection.
     * @exception IllegalArgumentException
     *                If <code>pImage</code> is <code>null</code>.
     */
    public static BufferedImage createReflection(final BufferedImage pImage, final Color pGradientStartColor,
            float pGradientLength) {

        // pGradientLength is the total height factor, so it must exceed 1 for any reflection to
        // show; for example 1.5 on a 100-pixel image gives a 150-pixel result with a 50-pixel
        // reflection.
        if (pImage == null) {
            throw new IllegalArgumentException("cannot create reflection for null");
        }

        // Calculate the new height of the result image
        int vHeight = (int) (pImage.getHeight() * pGradientLength);

        // Create a new image with the calculated height and RGBA as the colour scheme
        BufferedImage vNewImage = new BufferedImage(pImage.getWidth(), vHeight, BufferedImage.TYPE_INT_ARGB);

        // The clip limits the flipped draw to the area below the original image.
        Graphics2D vGraphics = (Graphics2D) vNewImage.getGraphics();
        // Draw the original image on top
        vGraphics.drawImage(pImage, 0, 0, null);

        // Set the clip to the size of the reflection
        vGraphics.setClip(0, pImage.getHeight(), pImage.getWidth(), (int) (pImage.getHeight() * (pGradientLength - 1)));
        // Draw the original image as a reflection, but up side down instead of mirrored
        vGraphics.drawImage(pImage, 0, pImage.getHeight(), pImage.getWidth(), vHeight, 0, pImage.getHeight(),
                pImage.getWidth(), 0, null);

        // Create a gradient
        GradientPaint vGradient = new GradientPaint(0, pImage.getHeight(), pGradientStartColor, 0, (int) (pImage
                .getHeight() * pGradientLength), TRANSPARENT);

        // With DstIn the gradient alpha multiplies the alpha already drawn, so the reflection
        // fades from the start colour's alpha down to zero.
        vGraphics.setPaint(vGradient);
        // Set the alpha
        vGraphics.setComposite(AlphaComposite.DstIn);
        // The fill height is height times length minus one, not height times (length minus one);
        // the clip still limits it to the reflection area.
        vGraphics.fillRect(0, pImage.getHeight(), pImage.getWidth(), (int) (pImage.getHeight() * pGradientLength - 1));

        vGraphics.dispose();

        // Return the reflected image
        return vNewImage;
    }


    /**
     * Flips the given image, i.e. so that it will be reversed.
     *
     * @param pImage The image to flip.
     * @return The flipped image.
     */
    public static BufferedImage flipImage(BufferedImage pImage) {
        // Mirrors horizontally: x becomes -x, and the translate moves the mirrored pixels back
        // into the range 0 to width.
        AffineTransform tx = AffineTransform.getScaleInstance(-1, 1);
        tx.translate(-pImage.getWidth(null), 0);
        // Nearest-neighbour keeps the exact pixel values, since every source pixel maps to exactly
        // one destination pixel.
        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        return op.filter(pImage, null);
    }

    /**
     * Creates an image utility.
     */
    private ImageUtils() {
        super();
    }

}
