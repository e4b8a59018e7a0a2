package com.velnenor.cs.ma3.updateservice.ui.dialog;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * Guards the popup dialogs of the update wizard: the border with the title bar is painted however
 * narrow the dialog is laid out.
 */
public class ShadowBorderTest {

    /** An end-user message without a title, laid out 20 pixels wide. */
    @Test(timeout = 10000)
    public void testNarrowDialogIsPainted() {
        BufferedImage vImage = new BufferedImage(20, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D vGraphics = vImage.createGraphics();
        new ShadowBorder(null).paintBorder(new JPanel(), vGraphics, 0, 0, 20, 100);
        vGraphics.dispose();
    }
}
