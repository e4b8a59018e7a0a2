package com.velnenor.cs.ma3.client.emma.ui.adapters;

import org.eclipse.swt.graphics.Image;

/**
 * A interface with different modes of images.
 */
public interface ModelImage {
    /**
     * Get the normal image.
     * 
     * @return The normal image.
     */
    Image getNormalImage();

    /**
     * Get the inverted image.
     * 
     * @return The inverted image.
     */
    Image getInvertedImage();
}
