package com.velnenor.cs.ma3.updateservice.ui.widget;

import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * A javax JTextArea with Update Service styling. Word wrapping is turned on.
 *
 */
public class WrappingTextArea extends JTextArea {

    private static final long serialVersionUID = 1L;

    /**
     * Construct a blank text area.
     */
    public WrappingTextArea() {
        this(null);
    }

    /**
     * Construct a new text area that sets the specified text as its contents.
     * This component will not be editable or focusable.
     *
     * @param text
     *            the text to be set as its contents
     */
    public WrappingTextArea(String text) {
        super(text);
        setWrapStyleWord(true);
        setLineWrap(true);
        setEditable(false);
        setFocusable(false);
        setFont(USFonts.plain(13));
        setBorder(new EmptyBorder(0, 0, 0, 0));
        // The transparent background lets the parent show through.
        setBackground(USColors.TRANSPARENT);
        setForeground(USColors.GREY_13);
    }

    @Override
    public void setEnabled(boolean pEnabled) {
        super.setEnabled(pEnabled);
        // A disabled area is shown with a lighter grey text colour.
        if (pEnabled) {
            setForeground(USColors.GREY_13);
        } else {
            setForeground(USColors.GREY_10);
        }
    }
}
