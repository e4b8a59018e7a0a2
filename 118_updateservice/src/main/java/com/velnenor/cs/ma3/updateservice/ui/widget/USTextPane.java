/*
 * A read-only, non-focusable HTML text pane with a fixed font, text color and background. It is
 * non-opaque. Relative image paths in its HTML resolve against the classpath folder "textimages".
 */
package com.velnenor.cs.ma3.updateservice.ui.widget;

import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import java.awt.Color;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;

/**
 * A javax JTextPane with Update Service styling.
 */
public class USTextPane extends JTextPane {

    private static final long serialVersionUID = 1L;

    public USTextPane(String pText) {
        // Defaults to a transparent background.
        this(pText, USColors.TRANSPARENT);
    }

    public USTextPane(String pText, Color bg) {
        super();
        setContentType("text/html");
        setText(pText);
        setBorder(BorderFactory.createEmptyBorder());
        setBackground(bg);
        setForeground(USColors.GREY_13);
        setFont(USFonts.plain(13));
        setEditable(false);
        setFocusable(false);

        setOpaque(false);

        StyledDocument styledDoc = getStyledDocument();
        // The check guards the cast, since only an HTML editor kit yields an HTMLDocument.
        if (styledDoc instanceof HTMLDocument) {
            HTMLDocument document = (HTMLDocument) styledDoc;
            // relative image paths in the HTML resolve against this resource folder
            URL base = USTextPane.class.getClassLoader().getResource
                    ("textimages");
            // getResource returns null if the folder is not on the classpath.
            document.setBase(base);
        }
    }

}
