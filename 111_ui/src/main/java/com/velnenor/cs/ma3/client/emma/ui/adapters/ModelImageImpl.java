/*
 * Holds a fixed pair of images, normal and inverted, set once in the constructor. Either image may
 * be null, because the factory's fallback passes nulls.
 */
package com.velnenor.cs.ma3.client.emma.ui.adapters;

import org.eclipse.swt.graphics.Image;

class ModelImageImpl implements ModelImage {
	private final Image aNormalImage;
	private final Image aInvertedImage;

	ModelImageImpl(Image pNormalImage, Image pInvertedImage) {
		aNormalImage = pNormalImage;
		aInvertedImage = pInvertedImage;
	}

	@Override
	public Image getNormalImage() {
		return aNormalImage;
	}

	@Override
	public Image getInvertedImage() {
		return aInvertedImage;
	}
}
