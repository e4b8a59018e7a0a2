/*
 * Asks the user to check the phone's free storage by following listed steps, and only lets the
 * install start once they tick a "verified" checkbox. Cancel and Install just report Back or Next
 * through the navigation callback, and the checkbox listener is the only code that enables
 * Install.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.confirm;

import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback.Navigate;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.ui.page.PageContext;
import com.velnenor.cs.ma3.updateservice.ui.page.USPagePanel;
import com.velnenor.cs.ma3.updateservice.ui.util.BrowserHyperlinkListener;
import com.velnenor.cs.ma3.updateservice.ui.util.LabelMaker;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.widget.InstructionPanel;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButton;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButtonType;
import com.velnenor.cs.ma3.updateservice.ui.widget.USTextPane;
import com.velnenor.cs.ma3.updateservice.ui.widget.WrappingTextArea;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

class ConfirmStoragePage extends USPagePanel {

    private static final long serialVersionUID = 1L;

    private final ActionCallback<Navigate> aCallback;
    private final USButton aCancelButton;
    private final USButton aInstallButton;

    /**
     * Both buttons are created before createMiddle, because the checkbox listener built there
     * refers to aInstallButton.
     */
    ConfirmStoragePage(ActionCallback<Navigate> callback) {
        super(new MigLayout("insets 20 20 40 20, gap 5! 5!, fill"));
        aCallback = callback;

        aCancelButton = new USButton(USMessages.Button_Cancel, USButtonType.STOP);
        aCancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                aCallback.callback(Navigate.Back);
            }
        });

        aInstallButton = new USButton(USMessages.Confirm_Install, USButtonType.FORWARD);
        aInstallButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                aCallback.callback(Navigate.Next);
            }
        });

        createMiddle();
        aInstallButton.setEnabled(false); // wait until "verified" is checked
    }

    @Override
    public void setDisplayed(PageContext context) {
        context.setHeaderInfo(USMessages.Storage_Title, "", FlowStep.Confirm);
        // The buttons are placed in the shared footer each time the page is shown, with focus on
        // Cancel.
        context.setFooterButtons(aCancelButton, aInstallButton);
        aCancelButton.requestFocusInWindow();
    }

    private void createMiddle() {

        // Heading and info text fill the width; the instruction steps then span the row and grow
        // both ways, taking spare vertical space.
        add(LabelMaker.create(USMessages.Storage_VerifyStorageHeading, 13, USColors.GREY_13, true), "growx 100, wrap");
        add(new WrappingTextArea(USMessages.Storage_VerifyStorageInfo), "gaptop 0!, growx 100, wrap");

        InstructionPanel instructionPanel = new InstructionPanel();
        instructionPanel.setSteps(
                USMessages.Storage_DisconnectUsbFromPhone,
                USMessages.Storage_StartPhone,
                USMessages.Storage_CheckStatusBarLowMemory);
        add(instructionPanel, "gaptop 10!, spanx, growx 100, growy 100, wrap");

        USTextPane freeStorageTextArea = new USTextPane(USMessages.Storage_TipLowMemory);
        // The tip text is kept out of keyboard focus traversal.
        freeStorageTextArea.setFocusable(false);
        add(freeStorageTextArea, "growx 100, wrap");
        // The verified widget is docked to the bottom edge, with fixed gaps of 20 left and right
        // and 40 below, outside the normal row flow.
        add(createIHaveVerifiedWidget(), "dock south, gap 20! 20! n 40!");
    }

    private JPanel createIHaveVerifiedWidget() {
        // Two columns: the checkbox, then the text filling the remaining width.
        JPanel panel = new JPanel(new MigLayout("insets 0", "[][fill]"));
        panel.setBackground(USColors.GREY_4);
        JCheckBox checkbox = new JCheckBox();
        checkbox.setSelected(false);
        checkbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Unticking disables Install again, so the install is allowed only while the box
                // is ticked.
                boolean selected = event.getStateChange() == ItemEvent.SELECTED;
                aInstallButton.setEnabled(selected);
            }
        });
        panel.add(checkbox, "top");

        JTextPane verifyLabel = new USTextPane(USMessages.Storage_Verified);
        // Links in the verified text are handled by BrowserHyperlinkListener.
        verifyLabel.addHyperlinkListener(new BrowserHyperlinkListener());
        panel.add(verifyLabel, "gapy 2, hmin 50, left");

        return panel;
    }

    @Override
    public String getPageName() {
        return "ConfirmStorage";
    }

}
