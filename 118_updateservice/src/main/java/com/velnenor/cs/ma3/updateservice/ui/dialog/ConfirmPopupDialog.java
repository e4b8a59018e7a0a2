package com.velnenor.cs.ma3.updateservice.ui.dialog;

import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButton;
import com.velnenor.cs.ma3.updateservice.ui.widget.WrappingTextArea;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog that asks the user to choose between two answers, or to acknowledge a message with a
 * single one. The first answer closes the dialog with {@link DialogResult#Ok}, the second with
 * {@link DialogResult#Cancel}.
 */
public class ConfirmPopupDialog extends AbstractPopupDialog {

    private final String aMessage;

    /**
     * The button of the second answer, null if the dialog has only the first one.
     */
    private final USButton aSecondButton;

    /**
     * @param pTitle The title of the dialog.
     * @param pMessage The message to display. Cannot be null.
     * @param pFirstButtonText The text of the first answer, the rightmost button.
     * @param pSecondButtonText The text of the second answer, left of the first one. If null, the
     *            dialog has only the first button.
     */
    public ConfirmPopupDialog(String pTitle, String pMessage, String pFirstButtonText,
            String pSecondButtonText) {
        super(pTitle, pFirstButtonText, DialogResult.Ok);
        aMessage = pMessage;
        if (pSecondButtonText != null) {
            aSecondButton = addButton(pSecondButtonText, DialogResult.Cancel);
        } else {
            aSecondButton = null;
        }
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.ma3.updateservice.ui.dialog.AbstractPopupDialog#createContent(javax.swing.JComponent)
     */
    @Override
    protected void createContent(JComponent pContentPane) {
        // Laid out like the single button dialog: a 60 pixel icon column, then the message.
        pContentPane.setLayout(new MigLayout("fill, insets 10 10 0 10", "[60!][]", ""));
        JLabel tLabel = new JLabel(ImageReader.readImageIcon("alert_information.png"));
        pContentPane.add(tLabel, "alignx left, aligny top");
        WrappingTextArea tTextArea = new WrappingTextArea(aMessage);
        tTextArea.setName("ConfirmPopup_TextArea");
        pContentPane.add(tTextArea, "growy, growx");
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.ma3.updateservice.ui.dialog.AbstractPopupDialog#configureSize(javax.swing.JComponent)
     */
    @Override
    protected void configureSize(JComponent pContentPane) {
        pContentPane.setPreferredSize(new Dimension(SingleButtonPopupDialog.DEFAULT_WIDTH_400,
                SingleButtonPopupDialog.DEFAULT_HEIGHT_200));
    }

    /**
     * Focus goes to the second answer when there is one, so that Enter does not accept the first
     * answer by accident.
     */
    @Override
    public void setFocus() {
        if (aSecondButton != null) {
            aSecondButton.requestFocusInWindow();
        } else {
            aDoneButton.requestFocusInWindow();
        }
    }

}
