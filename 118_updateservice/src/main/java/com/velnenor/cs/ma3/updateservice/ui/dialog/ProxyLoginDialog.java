package com.velnenor.cs.ma3.updateservice.ui.dialog;

import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog that asks the user for the user name and password of the proxy. The login button
 * closes it with {@link DialogResult#Ok}, the cancel button with {@link DialogResult#Cancel}.
 */
public class ProxyLoginDialog extends AbstractPopupDialog {

    private static final int FIELD_COLUMNS = 20;

    private final JTextField aUsernameField = new JTextField(FIELD_COLUMNS);

    private final JPasswordField aPasswordField = new JPasswordField(FIELD_COLUMNS);

    /**
     * @param pTitle The title of the dialog.
     * @param pOkButtonText The text of the login button.
     * @param pCancelButtonText The text of the cancel button.
     */
    public ProxyLoginDialog(String pTitle, String pOkButtonText, String pCancelButtonText) {
        super(pTitle, pOkButtonText, DialogResult.Ok);
        addButton(pCancelButtonText, DialogResult.Cancel);
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.ma3.updateservice.ui.dialog.AbstractPopupDialog#createContent(javax.swing.JComponent)
     */
    @Override
    protected void createContent(JComponent pContentPane) {
        // Two columns per row: label, then input field.
        pContentPane.setLayout(new MigLayout("insets 10 10 0 10, wrap 2", "[right][grow, fill]"));

        pContentPane.add(createLabel(USMessages.ProxyLogin_LoginUsernameLabel));
        aUsernameField.setName("ProxyLogin_Username");
        aUsernameField.setFont(USFonts.plain(13));
        pContentPane.add(aUsernameField);
        addComponentsToFocusList(aUsernameField);

        pContentPane.add(createLabel(USMessages.ProxyLogin_LoginPasswordLabel));
        aPasswordField.setName("ProxyLogin_Password");
        aPasswordField.setFont(USFonts.plain(13));
        pContentPane.add(aPasswordField);
        addComponentsToFocusList(aPasswordField);
    }

    private JLabel createLabel(String pText) {
        JLabel tLabel = new JLabel(pText);
        tLabel.setFont(USFonts.plain(13));
        tLabel.setForeground(USColors.GREY_13);
        return tLabel;
    }

    /**
     * The form keeps the size its fields need.
     */
    @Override
    protected void configureSize(JComponent pContentPane) {
        // The preferred size of the layout is used.
    }

    /**
     * Gives the keyboard focus to the user name field.
     */
    public void setComponentFocus() {
        aUsernameField.requestFocusInWindow();
    }

    /**
     * @return The user name typed by the user.
     */
    public String getUsername() {
        return aUsernameField.getText();
    }

    /**
     * @return The password typed by the user.
     */
    public char[] getPassword() {
        return aPasswordField.getPassword();
    }

}
