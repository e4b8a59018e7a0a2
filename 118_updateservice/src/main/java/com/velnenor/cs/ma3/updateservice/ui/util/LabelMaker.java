package com.velnenor.cs.ma3.updateservice.ui.util;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * Jlabel UI maker. Will create a label with the specified text, size and color.
 */
public class LabelMaker {

    /**
     * The Constructor for label maker.
     */
    private LabelMaker() {
    }

    /**
     * Will create the JLabel.
     * @param text the string to display on label
     * @param size the size of the font
     * @param color the color of the font
     * @return the label
     */
    public static JLabel create(String text, int size, Color color) {
        return create(text, size, color, false);
    }

    /**
     * Fonts come from the shared USFonts cache, so they follow the current base font set by
     * setCapableFont.
     */
    public static JLabel create(String text, int size, Color color, boolean bold) {
        JLabel label = new JLabel(text);
        Font font;
        if (bold) {
            font = USFonts.bold(size);
        } else {
            font = USFonts.plain(size);
        }
        label.setFont(font);
        label.setForeground(color);
        return label;
    }
}
