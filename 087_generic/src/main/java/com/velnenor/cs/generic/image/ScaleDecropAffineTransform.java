package com.velnenor.cs.generic.image;

import java.awt.geom.AffineTransform;

/**
 * Scales an image uniformly to fit the target size and centers it.
 */
class ScaleDecropAffineTransform extends AffineTransform {
    /**
     * Serialisable through AffineTransform, so the version ID is fixed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an instance.
     *
     * @param pOriginalWidth  The width of the source image
     * @param pOriginalHeight The height of the source image
     * @param pWidth          The width of result image.
     * @param pHeight         The height of result image.
     */
    public ScaleDecropAffineTransform(final double pOriginalWidth, final double pOriginalHeight, final double pWidth,
            final double pHeight) {

        // The same scale on both axes keeps the aspect ratio; the offsets centre the scaled image
        // inside the target.
        super(createScale(pOriginalWidth, pOriginalHeight, pWidth, pHeight), 0, 0,
                createScale(pOriginalWidth, pOriginalHeight, pWidth, pHeight),
                createTranslationX(pOriginalWidth, pOriginalHeight, pWidth, pHeight),
                createTranslationY(pOriginalWidth, pOriginalHeight, pWidth, pHeight));
    }


    private static double createScale(final double pOriginalWidth, final double pOriginalHeight, final double pWidth,
            final double pHeight) {
        // The smaller ratio makes the whole source fit; for 200x100 into 100x100 the scale is 0.5.
        return Math.min(pWidth / pOriginalWidth, pHeight / pOriginalHeight);
    }
    private static double createTranslationX(final double pOriginalWidth, final double pOriginalHeight,
            final double pWidth, final double pHeight) {
        // Each axis offset uses the other axis's ratio, so the offset is only non-zero on the axis
        // that has spare room, where the other ratio is the chosen scale.
        return createTranslation(pOriginalWidth, pWidth, pHeight / pOriginalHeight);
    }

    private static double createTranslationY(final double pOriginalWidth, final double pOriginalHeight,
            final double pWidth, final double pHeight) {
        return createTranslation(pOriginalHeight, pHeight, pWidth / pOriginalWidth);
    }

    /**
     * Returns the translation for one axis.
     *
     * @param pOriginalSize The size of the source image in this axis
     * @param pSize The size of the destination image in this axis
     * @param pOtherScale The scale of the other axis
     * @return a translation for this axis
     */
    private static double createTranslation(final double pOriginalSize, final double pSize, final double pOtherScale) {
        // Half the unused length, clamped at zero; for 200x100 into 100x100, the Y offset is (100
        // - 0.5 * 100) / 2 = 25 and the X offset is 0.
        return Math.max(0, (pSize - (pOtherScale * pOriginalSize)) / 2);
    }
}
