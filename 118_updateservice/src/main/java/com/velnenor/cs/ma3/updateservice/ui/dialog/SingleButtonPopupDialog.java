package com.velnenor.cs.ma3.updateservice.ui.dialog;

import com.velnenor.cs.ma.fc.core.startup.EndUserMessenger;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;
import com.velnenor.cs.ma3.updateservice.ui.widget.WrappingTextArea;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog that supports only a single button.
 * Typically used for Error messages or information texts.
 */
public class SingleButtonPopupDialog extends AbstractPopupDialog {

    public static final int DEFAULT_HEIGHT_200 = 200;
    public static final int DEFAULT_WIDTH_400 = 400;

    private final String aMessage;

    private final EndUserMessenger.MessageType aType;

    private final int aHeight;

    private final int aWidth;

    /**
     * Creates a dialog with a predefined default size.
     *
     * @param aType The message type used for this message. Cannot be null.
     * @param aTitle The title of the dialog.
     * @param aMessage The message string to display. Cannot be null.
     */
    public SingleButtonPopupDialog(EndUserMessenger.MessageType aType, String aTitle, String aMessage) {
        this(aType, aTitle, aMessage, DEFAULT_WIDTH_400, DEFAULT_HEIGHT_200);
    }

    /**
     * @param aType The message type used for this message. Cannot be null.
     * @param aTitle The title of the dialog.
     * @param aMessage The message string to display. Cannot be null.
     * @param aWidth The desired dialog width in pixels.
     * @param aHeight The desired dialog height in pixels.
     */
    public SingleButtonPopupDialog(EndUserMessenger.MessageType aType, String aTitle, String aMessage, int aWidth,
            int aHeight) {
        // Every dialog of this type has exactly one button, labelled OK.
        super(aTitle, USMessages.Button_Ok);

        this.aMessage = aMessage;
        this.aType = aType;
        this.aHeight = aHeight;
        this.aWidth = aWidth;
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.ma3.updateservice.ui.dialog.AbstractPopupDialog#createContent(javax.swing.JComponent)
     */
    @Override
    protected void createContent(JComponent aContentPane) {
        // The first column is fixed at 60 pixels for the icon, and the message takes the remaining
        // width.
        aContentPane.setLayout(new MigLayout("fill, insets 10 10 0 10", "[60!][]", ""));
        JLabel tLabel = new JLabel(getIcon());
        aContentPane.add(tLabel, "alignx left, aligny top");
        WrappingTextArea tTextArea = new WrappingTextArea(aMessage);
        // The component name is built from the message type so that each popup's text area can be
        // looked up by name. If aType is null, this throws.
        tTextArea.setName(aType.name() + "_MessagePopup_TextArea");
        aContentPane.add(tTextArea, "growy, growx");
    }

    private ImageIcon getIcon() {
        // Only INFORMATION gets the information icon. Every other message type shows the error
        // icon.
        switch (aType) {
        case INFORMATION:
            return ImageReader.readImageIcon("alert_information.png");
        default:
            return ImageReader.readImageIcon("alert_error.png");
        }
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.ma3.updateservice.ui.dialog.AbstractPopupDialog#configureSize(javax.swing.JComponent)
     */
    @Override
    protected void configureSize(JComponent aContentPane) {
        // The size given to the constructor is only a preferred size for the content pane. The
        // border insets are added outside it.
        aContentPane.setPreferredSize(new Dimension(aWidth, aHeight));
    }

}
