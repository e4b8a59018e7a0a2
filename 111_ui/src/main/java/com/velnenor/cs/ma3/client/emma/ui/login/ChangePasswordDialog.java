/*
 * Shows a password-change dialog laid out as a three-column grid: a header row, then old, new and
 * confirm rows, each with a label, a masked text field and a validation icon with a tooltip. Every
 * edit in any field runs handlePasswordModified, which rechecks all three rows and enables OK only
 * when all pass. okPressed copies the new password into a field that getPassword returns after the
 * dialog has closed. When a workbench is present, connection events from the EventService switch
 * the fields and header between editable and an offline message through toggleEnabled. The
 * listener behind this is registered from the button bar and removed in close.
 */
package com.velnenor.cs.ma3.client.emma.ui.login;

import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma.fc.core.user.UserName;
import com.velnenor.cs.ma3.client.emma.ui.color.ColorCreator;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaDialog;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;

import org.apache.logging.log4j.util.Strings;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for changing the user's password.
 */
public class ChangePasswordDialog extends EmmaDialog {
    /**
     * Applied as the text limit of all three password fields, so none accepts more than 30
     * characters.
     */
    private final static int MAX_PASSWORD_LENGTH = 30;
    /**
     * Header colour whenever an error message is shown or the dialog is offline.
     */
    private final Color aRedErrorColor;

    /**
     * Header colour for the normal prompt outside dark mode; in dark mode the prompt takes its
     * colour from the colour registry instead.
     */
    private final Color aBlackErrorColor;
    private final IEclipseContext aWorkbenchContext;

    /**
     * Passed to Password.isValid when the new password is checked.
     */
    private final UserName aUserName;
    /**
     * The current password. The old-password field must match it exactly, and it fills that field
     * when aRememberOldPassword is set.
     */
    private final Password aPassword;
    private final boolean aRememberOldPassword;
    private Text aOldPasswordText;
    private Text aNewPasswordText;
    private Text aConfirmPasswordText;
    /**
     * Stays "" until OK is pressed, so getPassword returns "" after a cancel.
     */
    private String aNewPassword;
    private Label aOldPasswordValidationLabel;
    private Label aNewPasswordValidationLabel;
    private Label aConfirmPasswordValidationLabel;
    private ToolTip aOldPasswordToolTip;
    private ToolTip aNewPasswordToolTip;
    private ToolTip aConfirmPasswordToolTip;
    /**
     * "" from the first constructor. When non-empty, it replaces the prompt in the header, in red.
     */
    private final String aErrorMessage;

    private Button aOKButton;
    /**
     * Last applied online state. Only the asyncExec block in toggleEnabled writes it, and the
     * event listener reads it so that it only reacts to real transitions.
     */
    private boolean aCurrentlyEnabled;
    private Label aTextHeader;
    private EventListener aEventListener;

    /**
     * Constructor
     * @param pParentShell parent shell
     * @param pWorkbenchContext workbench context
     * @param pUserName user name
     * @param pPassword current password
     * @param pOnline online / offline
     * @param pRememberOldPassword should the old password be pre-filled?
     */
    public ChangePasswordDialog(Shell pParentShell,
            IEclipseContext pWorkbenchContext,
            UserName pUserName,
            Password pPassword,
            boolean pOnline,
            boolean pRememberOldPassword) {
        // This variant carries no error message, so the header shows the normal prompt. The old
        // password may be prefilled.
        super(pParentShell, EmmaUIMessages.ChangePasswordDialog_NewPassword);
        aWorkbenchContext = pWorkbenchContext;
        aUserName = pUserName;
        aPassword = pPassword;
        aNewPassword = "";
        aErrorMessage = "";
        aRememberOldPassword = pRememberOldPassword;
        aCurrentlyEnabled = pOnline;
        // Colours are built on the display of the calling thread, so the dialog is expected to be
        // constructed on the UI thread.
        if (GuiUtil.isDarkMode()) {
            aRedErrorColor = new Color(Display.getCurrent(),
                    GuiUtil.getDarkModeRed());
            aBlackErrorColor = new Color(Display.getCurrent(),
                    new RGB(0, 0, 0));
        }
        else {
            aRedErrorColor = new Color(Display.getCurrent(),
                    new RGB(255,0,20));
            aBlackErrorColor = new Color(Display.getCurrent(),
                    new RGB(0,0,0));
        }
    }

    /**
     * Constructor
     * @param pParentShell parent shell
     * @param pWorkbenchContext workbench context
     * @param pUserName user name
     * @param pPassword current password
     * @param pErrorMessage error message
     * @param pOnline online / offline
     */
    public ChangePasswordDialog(Shell pParentShell, IEclipseContext pWorkbenchContext, UserName pUserName, Password pPassword,
            String pErrorMessage, boolean pOnline) {
        // This variant shows pErrorMessage in the header and never prefills the old password. In
        // dark mode its non-error colour is grey (102,102,102) rather than black.
        super(pParentShell, EmmaUIMessages.ChangePasswordDialog_NewPassword);
        aWorkbenchContext = pWorkbenchContext;
        aUserName = pUserName;
        aPassword = pPassword;
        aNewPassword = "";
        aErrorMessage = pErrorMessage;
        aRememberOldPassword = false;
        aCurrentlyEnabled = pOnline;
        if (GuiUtil.isDarkMode()) {
            aRedErrorColor = new Color(Display.getCurrent(),
                    GuiUtil.getDarkModeRed());
            aBlackErrorColor = new Color(Display.getCurrent(),
                    new RGB(102, 102, 102));
        }
        else {
            aRedErrorColor = new Color(Display.getCurrent(),
                    new RGB(255,0,20));
            aBlackErrorColor = new Color(Display.getCurrent(),
                    new RGB(0,0,0));
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite pParent) {
        // Dark mode colours both the button bar and its parent so the bar blends with the dialog
        // background.
        if (GuiUtil.isDarkMode()) {
            pParent.getParent().setBackground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkBackground()));
            pParent.getParent().setForeground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkForeground()));

            pParent.setBackground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkBackground()));
            pParent.setForeground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkForeground()));
        }
        // OK starts disabled; only handlePasswordModified and toggleEnabled change it afterwards.
        aOKButton = createButton(pParent, OK, EmmaUIMessages.ChangePasswordDialog_Ok, true);
        aOKButton.setEnabled(false);
        createButton(pParent, CANCEL, EmmaUIMessages.ChangePasswordDialog_Cancel, false);

        // Connection tracking is set up only when the context holds an IWorkbench. Without one,
        // the fields stay editable as created and no listener is registered.
        IWorkbench vWorkbench = aWorkbenchContext.get(IWorkbench.class);
        if (vWorkbench != null) {
            // Applies the initial online state through asyncExec, which runs after the widgets
            // exist, and sets the header, field states and OK button accordingly.
            toggleEnabled(aCurrentlyEnabled);
            registerEventHandler();
        }
    }

    private void registerEventHandler() {
        // Reacts only to a change: an OnlineEvent while disabled or an OfflineEvent while enabled.
        // Repeated events of the same kind are ignored.
        aEventListener = new EventListener() {
            @Override
            public void handleEvent(Event pEvent) {
                if (pEvent instanceof OnlineEvent && !aCurrentlyEnabled) {
                    toggleEnabled(true);
                }
                else if (pEvent instanceof OfflineEvent && aCurrentlyEnabled) {
                    toggleEnabled(false);
                }
            }
        };
        // Subscribes by the AbstractConnectionEvents type, so both OnlineEvent and OfflineEvent
        // reach the handler above.
        getEventService().addEventListener(aEventListener, AbstractConnectionEvents.class);
        Shell vParentShell = getParentShell();
        if (vParentShell != null) {
            // Disposing the parent shell closes this dialog, and close in turn unregisters the
            // connection listener.
            vParentShell.addDisposeListener((event) -> close());
        }
    }

    /**
     * Creates confirm password input part of dialog.
     * @param pParent parent composite
     */
    private void createConfirmPasswordPart(Composite pParent) {
        // Adds one row to the three-column grid: label, masked field, then validation icon, in
        // that order.
        Label vLabel = new Label(pParent, SWT.NONE);
        vLabel.setText(EmmaUIMessages.ChangePasswordDialog_ConfirmPasswordLabel);
        vLabel.setLayoutData(
                new GridData(GridData.END, GridData.CENTER, false, false));

        aConfirmPasswordText = new Text(pParent, SWT.PASSWORD | SWT.BORDER);
        aConfirmPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        aConfirmPasswordText.setTextLimit(MAX_PASSWORD_LENGTH);
        // Every keystroke here revalidates all three rows, because the match also depends on the
        // new-password field.
        aConfirmPasswordText.addModifyListener((event) -> handlePasswordModified() );

        aConfirmPasswordValidationLabel = new Label(pParent, SWT.NONE);
        aConfirmPasswordValidationLabel.setImage(EmmaImages.getImage(
                GuiUtil.isDarkMode() ? "images/16x16-not-checked_dark.png" : "images/16x16-not-checked.png"));
        aConfirmPasswordValidationLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

        // The tooltip hangs on the validation icon. The toggle methods switch it on only while the
        // confirmation fails.
        aConfirmPasswordToolTip = new ToolTip(aConfirmPasswordValidationLabel) {

            @Override
            protected Composite createToolTipContentArea(org.eclipse.swt.widgets.Event pEvent, Composite pParent) {
                return createToolTipContents(pParent, createConfirmToolTipText());
            }

            @Override
            public Point getLocation(Point pTipSize, org.eclipse.swt.widgets.Event pEvent) {
                Point vP = super.getLocation(pTipSize, pEvent);
                // Shifts the tooltip 15 pixels right and 30 pixels down from its default position.
                vP.x += 15;
                vP.y += 30;
                return vP;
            }

        };
        if (GuiUtil.isDarkMode()) {
            vLabel.setForeground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkForeground()));

            aConfirmPasswordText.setForeground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkForeground()));
        }
    }

    /**
     * Tooltip text for the confirm row: the repeat-password message on its own.
     */
    private static String createConfirmToolTipText() {
        StringBuilder vToolTipString = new StringBuilder();
        vToolTipString.append(EmmaUIMessages.ChangePasswordDialog_RepeatPassword);
        return vToolTipString.toString();
    }

    @Override
    protected Control createDialogArea(Composite pParent) {
        // Rows are added in grid order, so the header comes first, then old, new and confirm.
        // JFace builds this area before the button bar, which is why aOKButton is not yet
        // available here.
        Composite vDialogPanel = createDialogPanel((Composite) super.createDialogArea(pParent));

        createHeader(vDialogPanel);

        createOldPasswordPart(vDialogPanel);

        createNewPasswordPart(vDialogPanel);
        createConfirmPasswordPart(vDialogPanel);

        return vDialogPanel;
    }

    private static Composite createDialogPanel(Composite pParent) {
        Composite vDialogPanel = new Composite(pParent, SWT.NONE);
        // Three columns per row: label, text field, icon. The header spans all three.
        GridLayout vLayout = new GridLayout(3, false);
        vDialogPanel.setLayout(vLayout);

        if (GuiUtil.isDarkMode()) {
            pParent.setBackground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkBackground()));
            pParent.setForeground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkForeground()));

            vDialogPanel.setBackground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkBackground()));
            vDialogPanel.setForeground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkForeground()));
        }

        return vDialogPanel;
    }

    private void createHeader(Composite pParent) {
        // Spans all three columns and is centred, so the header sits alone on the top row.
        GridData vTopGrid = new GridData(SWT.CENTER, SWT.TOP, true, true);
        vTopGrid.horizontalSpan = 3;

        Composite vHeader = new Composite(pParent, SWT.NONE);
        vHeader.setLayout(new FillLayout(SWT.HORIZONTAL));
        vHeader.setLayoutData(vTopGrid);

        aTextHeader = new Label(vHeader, SWT.NONE);
        // Strings.isEmpty counts null as empty too. An empty message shows the prompt, anything
        // else shows the error text in red.
        if (Strings.isEmpty(aErrorMessage)) {
            aTextHeader.setText(EmmaUIMessages.ChangePasswordDialog_EnterNewPassword);
            aTextHeader.setForeground(GuiUtil.isDarkMode() ?
                    ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND")
                    : aBlackErrorColor);
        }
        else {
            aTextHeader.setText(aErrorMessage);
            aTextHeader.setForeground(aRedErrorColor);
        }
    }

    /**
     * Builds the old-password row. It is the only row that can start prefilled and disabled.
     */
    private void createOldPasswordPart(Composite pParent) {
        Label vLabel = new Label(pParent, SWT.NONE);
        vLabel.setText(EmmaUIMessages.ChangePasswordDialog_OldPasswordLabel);
        vLabel.setLayoutData(
                new GridData(GridData.END, GridData.CENTER, false, false));

        aOldPasswordText = new Text(pParent, SWT.PASSWORD | SWT.BORDER);
        GridData vGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        // The width hint is derived from 20 character units, giving the field a stable minimum
        // width.
        vGridData.widthHint = convertHeightInCharsToPixels(20);
        aOldPasswordText.setLayoutData(vGridData);
        aOldPasswordText.setTextLimit(MAX_PASSWORD_LENGTH);
        // The text is set before the modify listener is added below, so filling it does not
        // trigger handlePasswordModified before aOKButton exists.
        if (aRememberOldPassword) {
            aOldPasswordText.setText(aPassword.getPassword());
            aOldPasswordText.setEnabled(false);
        }
        aOldPasswordText.addModifyListener((event) -> handlePasswordModified() );

        aOldPasswordValidationLabel = new Label(pParent, SWT.NONE);
        aOldPasswordValidationLabel.setImage(EmmaImages.getImage(
                GuiUtil.isDarkMode() ? "images/16x16-not-checked_dark.png" : "images/16x16-not-checked.png"));
        aOldPasswordValidationLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

        aOldPasswordToolTip = new ToolTip(aOldPasswordValidationLabel) {

            @Override
            protected Composite createToolTipContentArea(org.eclipse.swt.widgets.Event pEvent, Composite pParent) {
                return createToolTipContents(pParent, createPasswordToolTipText());
            }

            @Override
            public Point getLocation(Point pTipSize, org.eclipse.swt.widgets.Event pEvent) {
                Point vP = super.getLocation(pTipSize, pEvent);
                vP.x += 15;
                vP.y += 30;
                return vP;
            }

        };
        // A prefilled field already holds the current password, so its icon starts as checked.
        if (aRememberOldPassword) {
            toggleOldPasswordValidationSuccessful(true);
        }

        if (GuiUtil.isDarkMode()) {
            vLabel.setForeground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkForeground()));
        }
    }

    /**
     * Builds the new-password row with the same layout and width hint as the old-password row.
     */
    private void createNewPasswordPart(Composite pParent) {
        Label vLabel = new Label(pParent, SWT.NONE);
        vLabel.setText(EmmaUIMessages.ChangePasswordDialog_NewPasswordLabel);
        vLabel.setLayoutData(
                new GridData(GridData.END, GridData.CENTER, false, false));

        aNewPasswordText = new Text(pParent, SWT.PASSWORD | SWT.BORDER);
        GridData vGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        vGridData.widthHint = convertHeightInCharsToPixels(20);
        aNewPasswordText.setLayoutData(vGridData);
        aNewPasswordText.setTextLimit(MAX_PASSWORD_LENGTH);
        // Revalidates everything, since the new password affects both its own row and the confirm
        // match.
        aNewPasswordText.addModifyListener((event) -> handlePasswordModified() );

        aNewPasswordValidationLabel = new Label(pParent, SWT.NONE);
        aNewPasswordValidationLabel.setImage(EmmaImages.getImage(
                GuiUtil.isDarkMode() ? "images/16x16-not-checked_dark.png" : "images/16x16-not-checked.png"));
        aNewPasswordValidationLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

        // Shares the password-rules tooltip text with the old-password row.
        aNewPasswordToolTip = new ToolTip(aNewPasswordValidationLabel) {

            @Override
            protected Composite createToolTipContentArea(org.eclipse.swt.widgets.Event pEvent, Composite pParent) {
                return createToolTipContents(pParent, createPasswordToolTipText());
            }

            @Override
            public Point getLocation(Point pTipSize, org.eclipse.swt.widgets.Event pEvent) {
                Point vP = super.getLocation(pTipSize, pEvent);
                vP.x += 15;
                vP.y += 30;
                return vP;
            }

        };
        if (GuiUtil.isDarkMode()) {
            vLabel.setForeground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkForeground()));

            aNewPasswordText.setForeground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkForeground()));
        }
    }

    /**
     * Tooltip text for the old and new rows: the password-rules message.
     */
    private static String createPasswordToolTipText() {
        StringBuilder vToolTipString = new StringBuilder();
        vToolTipString.append(EmmaUIMessages.ChangePasswordDialog_PasswordRules);
        return vToolTipString.toString();
    }

    /**
     * Wraps the text in a label with 5-pixel margins so long rule text breaks across lines inside
     * the tooltip.
     */
    private static Composite createToolTipContents(Composite pParent, final String pToolTipText) {
        Composite vPanel = new Composite(pParent, SWT.NONE);
        FillLayout vLayout = new FillLayout();
        vLayout.marginWidth = 5;
        vLayout.marginHeight = 5;
        vPanel.setLayout(vLayout);
        Label vToolTipLabel = new Label(vPanel, SWT.WRAP);
        vToolTipLabel.setText(pToolTipText);

        if (GuiUtil.isDarkMode()) {
            vPanel.setBackground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkBackground()));

            vToolTipLabel.setBackground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkBackground()));
            vToolTipLabel.setForeground(new Color(Display.getCurrent(),
                    GuiUtil.getDarkForeground()));
        }

        return vPanel;
    }

    /**
     * @return The entered new password
     */
    public String getPassword() {
        return aNewPassword;
    }

    /**
     * Runs from each field's modify listener and from toggleEnabled. It recomputes all three
     * checks every time, so an edit in one field can flip the icons of the others.
     */
    private void handlePasswordModified() {
        // Check if old password is OK
        String vOldPassword = aOldPasswordText.getText();
        // An exact, case-sensitive comparison with the stored current password.
        boolean vOldPasswordOK = aPassword.getPassword().equals(vOldPassword);
        toggleOldPasswordValidationSuccessful(vOldPasswordOK);

        // Check if new password is OK
        String vNewPassword = aNewPasswordText.getText();
        // The new password must pass Password.isValid for this user name and must differ from the
        // text in the old-password field. For example, old "abc1" and new "abc1" fail even if
        // "abc1" satisfies the rules.
        boolean vNewPasswordOK =
                Password.isValid(vNewPassword, aUserName) &&
                        !vNewPassword.equals(vOldPassword);
        toggleNewPasswordValidationSuccessful(vNewPasswordOK);

        // Check if the new password and the confirm new password is equal
        boolean vConfirmed =
                (aConfirmPasswordText.getText().length() > 0) &&
                aConfirmPasswordText.getText().equals(aNewPasswordText.getText());
        toggleConfirmPasswordValidationSuccessful(vConfirmed);

        // OK is enabled only when all three checks hold at once.
        aOKButton.setEnabled(vOldPasswordOK && vNewPasswordOK && vConfirmed);
    }

    @Override
    protected void okPressed() {
        // The text is copied before super.okPressed closes the dialog, because the widgets are
        // disposed afterwards.
        aNewPassword = aNewPasswordText.getText();
        super.okPressed();
    }

    /**
     * Success shows the checked icon and switches the tooltip off. Failure restores the
     * not-checked icon and switches the tooltip on, so the hint appears only while the row is
     * invalid.
     */
    private void toggleConfirmPasswordValidationSuccessful(boolean pSuccessful) {
        if (pSuccessful) {
            aConfirmPasswordToolTip.deactivate();
            aConfirmPasswordValidationLabel.setImage(EmmaImages.getImage(GuiUtil.isDarkMode() ? "images/16x16-checked_dark.png" : "images/16x16-checked.png"));
        }
        else {
            aConfirmPasswordToolTip.activate();
            aConfirmPasswordValidationLabel.setImage(EmmaImages.getImage(
                    GuiUtil.isDarkMode() ? "images/16x16-not-checked_dark.png" : "images/16x16-not-checked.png"));
        }
    }

    /**
     * Same icon and tooltip switching as the confirm row, applied to the new-password row.
     */
    private void toggleNewPasswordValidationSuccessful(boolean pSuccessful) {
        if (pSuccessful) {
            aNewPasswordToolTip.deactivate();
            aNewPasswordValidationLabel.setImage(EmmaImages.getImage(GuiUtil.isDarkMode() ? "images/16x16-checked_dark.png" : "images/16x16-checked.png"));
        }
        else {
            aNewPasswordToolTip.activate();
            aNewPasswordValidationLabel.setImage(EmmaImages.getImage(
                    GuiUtil.isDarkMode() ? "images/16x16-not-checked_dark.png" : "images/16x16-not-checked.png"));
        }
    }

    /**
     * Same icon and tooltip switching again, for the old-password row. It is also called once at
     * creation when the old password is prefilled.
     */
    private void toggleOldPasswordValidationSuccessful(boolean pSuccessful) {
        if (pSuccessful) {
            aOldPasswordToolTip.deactivate();
            aOldPasswordValidationLabel.setImage(EmmaImages.getImage(GuiUtil.isDarkMode() ? "images/16x16-checked_dark.png" : "images/16x16-checked.png"));
        }
        else {
            aOldPasswordToolTip.activate();
            aOldPasswordValidationLabel.setImage(EmmaImages.getImage(
                    GuiUtil.isDarkMode() ? "images/16x16-not-checked_dark.png" : "images/16x16-not-checked.png"));
        }
    }

    private void toggleEnabled(final boolean pEnabled) {
        // The work is posted through asyncExec. This lets event-service callbacks call it from any
        // thread, and it runs only after the current UI work, including widget creation, has
        // finished.
        Display vDisplay = Display.getDefault();
        if (vDisplay != null && !vDisplay.isDisposed()) {
            vDisplay.asyncExec(() -> {
                // Online with no error gives the prompt. Online with an error message gives that
                // message. Offline gives the can't-change-while-offline text, whatever the error
                // message.
                String vText = pEnabled ? (Strings.isEmpty(aErrorMessage)
                        ? EmmaUIMessages.ChangePasswordDialog_EnterNewPassword : aErrorMessage)
                        : EmmaUIMessages.ChangePasswordDialog_CantChangeWhenOffline;
                // The prompt colour applies only when online with no error message. Offline, or
                // with an error, the header is red.
                Color vColor = pEnabled && Strings.isEmpty(aErrorMessage) ? (
                        GuiUtil.isDarkMode() ?
                                ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND")
                                : aBlackErrorColor) : aRedErrorColor;
                aTextHeader.setText(vText);
                aTextHeader.setForeground(vColor);
                // Packing resizes the label to the new text, whose length varies between the three
                // messages.
                aTextHeader.pack();

                // The enabled state is recorded here, inside the UI-thread block, so the listener
                // compares against the state that was actually applied.
                aCurrentlyEnabled = pEnabled;
                aConfirmPasswordText.setEnabled(pEnabled);
                aNewPasswordText.setEnabled(pEnabled);
                aOldPasswordText.setEnabled(pEnabled);
                // Revalidates after the field states change. This may re-enable OK before the next
                // line decides.
                handlePasswordModified();
                // Combining with pEnabled keeps OK disabled while offline, even when every field
                // is valid.
                aOKButton.setEnabled(pEnabled && aOKButton.getEnabled());
                // Relayouts the whole shell so the resized header and the changed fields are laid
                // out again.
                getShell().layout(true, true);
            });
        }
    }

    private EventService getEventService() {
        // Looked up afresh on each call from the bundle that holds this class, rather than cached
        // in a field.
        return LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }

    @Override
    public boolean close() {
        // Removes the connection listener before closing, so later events do not reach widgets
        // that have been disposed.
        getEventService().removeEventListener(aEventListener);
        return super.close();
    }

}
