package com.velnenor.cs.ma3.client.emma.ui.util;

import java.io.InputStream;

import org.eclipse.swt.graphics.ImageLoader;
import org.junit.Assert;
import org.junit.Test;

/**
 * Guards the login: while a login runs, the login window animates its progress GIF with
 * {@link GifAnimator}, which paints the frames on an image of the GIF's logical screen size; a GIF
 * that loads without that size (SWT on GTK gives none to a GIF of one frame) ends the animation
 * with an exception.
 */
public class GifAnimatorImageTest {

    @Test
    public void testTheProgressGifsLoadWithTheSizeTheAnimatorPaintsOn() throws Exception {
        for (String vName : new String[] {"images/16x16-progressIndicator.gif",
            "images/16x16-progressIndicator_dark.gif"}) {
            ImageLoader vLoader = new ImageLoader();
            try (InputStream vIn = GifAnimator.class.getClassLoader().getResourceAsStream(vName)) {
                vLoader.load(vIn);
            }
            Assert.assertTrue(vName, vLoader.logicalScreenWidth > 0 && vLoader.logicalScreenHeight > 0);
        }
    }
}
