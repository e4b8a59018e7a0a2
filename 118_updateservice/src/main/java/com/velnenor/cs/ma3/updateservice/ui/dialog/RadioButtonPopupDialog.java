package com.velnenor.cs.ma3.updateservice.ui.dialog;

import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;
import com.velnenor.cs.ma3.updateservice.ui.widget.WrappingTextArea;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog that lets the user pick one of several options with radio buttons. Ok closes it with
 * {@link DialogResult#Ok}, Cancel with {@link DialogResult#Cancel}.
 */
public class RadioButtonPopupDialog extends AbstractPopupDialog {

    private final String aMessage;

    private final List<String> aOptions;

    private final String aSelection;

    private final List<JRadioButton> aRadioButtons = new ArrayList<>();

    /**
     * @param pTitle The title of the dialog.
     * @param pMessage The message shown above the options. Cannot be null.
     * @param pOptions The options, one radio button each, in this order.
     * @param pSelection The option selected when the dialog opens. If null or not one of the
     *            options, nothing is selected.
     */
    public RadioButtonPopupDialog(String pTitle, String pMessage, List<String> pOptions,
            String pSelection) {
        super(pTitle, USMessages.Button_Ok, DialogResult.Ok);
        addButton(USMessages.Button_Cancel, DialogResult.Cancel);
        aMessage = pMessage;
        aOptions = new ArrayList<>(pOptions);
        aSelection = pSelection;
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.ma3.updateservice.ui.dialog.AbstractPopupDialog#createContent(javax.swing.JComponent)
     */
    @Override
    protected void createContent(JComponent pContentPane) {
        pContentPane.setLayout(new MigLayout("fill, insets 10 10 0 10, wrap 1"));
        WrappingTextArea tTextArea = new WrappingTextArea(aMessage);
        tTextArea.setName("RadioPopup_TextArea");
        pContentPane.add(tTextArea, "growx");

        JPanel tOptionPanel = new JPanel(new MigLayout("insets 0, wrap 1"));
        tOptionPanel.setOpaque(false);
        ButtonGroup tGroup = new ButtonGroup();
        for (String tOption : aOptions) {
            JRadioButton tRadioButton = new JRadioButton(tOption);
            tRadioButton.setOpaque(false);
            tRadioButton.setFont(USFonts.plain(13));
            tRadioButton.setForeground(USColors.GREY_13);
            tRadioButton.setSelected(tOption.equals(aSelection));
            tGroup.add(tRadioButton);
            aRadioButtons.add(tRadioButton);
            tOptionPanel.add(tRadioButton);
            addComponentsToFocusList(tRadioButton);
        }

        // Long option lists scroll vertically inside the dialog.
        JScrollPane tScrollPane = new JScrollPane(tOptionPanel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        tScrollPane.setOpaque(false);
        tScrollPane.getViewport().setOpaque(false);
        tScrollPane.setBorder(BorderFactory.createEmptyBorder());
        pContentPane.add(tScrollPane, "grow, push, gaptop 10");
    }

    /**
     * @return The text of the selected option, or null if none is selected.
     */
    public String getCurrentSelection() {
        for (JRadioButton tRadioButton : aRadioButtons) {
            if (tRadioButton.isSelected()) {
                return tRadioButton.getText();
            }
        }
        return null;
    }

}
