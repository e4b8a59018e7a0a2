/*
 * Builds the content of a login shell as one SWT composite and hands every user action to a
 * LoginUICallback. The constructor creates the colors and then builds the widget tree top to
 * bottom. That tree holds a spacer, a credentials grid with a hidden progress spinner, the Login
 * and Cancel buttons, a note, a row of image links, an error label and a version label.
 * setCallbackHandler must be called before the user can click anything, because every listener
 * calls aLoginUICallback without a null check. A controller then drives the view through
 * displayError, toggleFieldEnablement, clearPassword and setPassword, and reads the input back
 * through getUsername and getPassword. dispose stops the spinner and releases the four colors this
 * class creates in its constructor.
 */
package com.velnenor.cs.ma3.client.emma.login;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.fc.core.user.Password;
import com.velnenor.cs.ma3.client.emma.internal.Messages;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.util.GifAnimator;
import com.velnenor.cs.ma3.client.emma.utils.GuiUtil;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The UI logic for the Login view
 * 
 */
class LoginUIComposite extends Composite {

    /**
     * One shared logger for all instances, used only to report a failed spinner start in
     * toggleFieldEnablement.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Width in pixels requested for both the Login and the Cancel button, so they line up in the
     * two equal columns of the button panel.
     */
    private static final int BUTTON_WIDTH_HINT = 100;
    /**
     * Width in pixels requested for the username and password fields; their layout data does not
     * grab space, so this hint sets the width of the middle column of the credentials grid.
     */
    private static final int TEXT_WIDTH_HINT = 225;
    
    /**
     * Zoom percentage passed to ImageDescriptor.getImageData; 100 asks for the image at its
     * natural size.
     */
    private static final int IMAGE_ZOOM = 100;

    private Label aUsernameLabel;
    private Label aPasswordLabel;
    private Text aUsernameTextField;
    private Text aPasswordTextField;

    private Button aOKButton;
    private Button aCancelButton;

    /**
     * Plays the animated progress gif on aAnimationLabel; it is created in createUIProgress,
     * started and stopped by toggleFieldEnablement, and stopped again in dispose.
     */
    private GifAnimator aAnimator;
    private Label aAnimationLabel;
    private Label aErrorMessageLabel;
    private Composite aButtonPanel;
    private Composite aProgressPanel;
    private Composite aCredentialsPanel;
    private Composite aSettingsAndLinkPanel;
    private Composite aMidPanel;

    /**
     * Created in the constructor and owned by this composite, so dispose releases it; it colors
     * the error message text.
     */
    private final Color aRedErrorColor;
    private final Color aYellowDebugColor;
    private final Color aRedDebugColor;
    private final Color aGreenDebugColor;

    /**
     * Receives every button and link action; it stays null until setCallbackHandler is called.
     */
    private LoginUICallback aLoginUICallback;
    /**
     * Decides only whether the guest login link is added to the link row.
     */
    private final boolean aIsInternalUser;

    /**
     * Shown after the version caption in the bottom label; a null argument becomes an empty
     * string, so the label never shows the text "null".
     */
    private final String aVersion;

    private static final boolean DEBUG_COLORS = false;

    /**
     * @param pShell shell
     * @param pIsInternalUser internal user
     * @param pVersion version
     */
    LoginUIComposite(Shell pShell, boolean pIsInternalUser, String pVersion) {
        // The composite is a direct child of the shell, so getShell() in the later steps returns
        // that shell, both for the default button and for dragging.
        super(pShell, SWT.NONE);
        aIsInternalUser = pIsInternalUser;

        // One column, so each panel created by createUILoginPart takes its own row, in the order
        // the panels are created.
        GridLayout vLayout = new GridLayout(1, false);
        setLayout(vLayout);

        // Picks the error color once, at construction; switching between dark and light mode later
        // does not update it.
        if (GuiUtil.isDarkMode()) {
            aRedErrorColor = new Color(Display.getCurrent(), GuiUtil.getDarkModeRed());
        } else {
            aRedErrorColor = new Color(Display.getCurrent(), new RGB(255, 0, 20));
        }
        aYellowDebugColor = new Color(new RGB(255, 255, 0));
        aRedDebugColor = new Color(new RGB(255, 0, 0));
        aGreenDebugColor = new Color(new RGB(0, 255, 0));

        // Stored before createUILoginPart runs, because createUILabelBottom reads it.
        aVersion = pVersion == null ? "" : pVersion; //$NON-NLS-1$

        // Must run after the colors are assigned, because createUIErrorMessageLabel sets
        // aRedErrorColor as the error label's foreground.
        createUILoginPart();
    }

    /**
     * Set focus on the username field
     */
    public boolean setFocus() {
        // The shell's disposal asks the parents of the disposed focus control to take the focus,
        // when the username field may be disposed already.
        return !aUsernameTextField.isDisposed() && aUsernameTextField.setFocus();
    }

    @Override
    public void dispose() {
        // The animator only exists if createUIProgress ran; it is stopped before super.dispose
        // while its label is still alive.
        if (aAnimator != null) {
            aAnimator.stop();
        }
        aRedErrorColor.dispose();
        aYellowDebugColor.dispose();
        aRedDebugColor.dispose();
        aGreenDebugColor.dispose();
        // Disposes the children only after this composite's own resources are handled.
        super.dispose();
    }

    /**
     * Set callback handler for view
     * 
     * @param pLoginUICallback
     *            callback handler
     */
    public void setCallbackHandler(LoginUICallback pLoginUICallback) {
        aLoginUICallback = pLoginUICallback;
    }

    /**
     * The order of calls matters twice over. SWT lays out children in creation order. Each panel
     * must exist before the widgets that use it as parent, for example aCredentialsPanel before
     * the fields and aMidPanel before the links. In the three-column credentials grid, the
     * username icon, the username field and the progress panel fill row one, and the password icon
     * and the password field fill row two.
     */
    private void createUILoginPart() {
        createUIEmptyPanelTop();

        createUICredentialsPanel();

        createUILabelUserName();
        createUITextUserName();

        createProgressComposite();
        createUIProgress();

        createUILabelPassword();
        createUITextPassword();

        createUIButtonPanel();
        createUIButtonOK();
        createUIButtonCancel();

        createUILabelNote();
        createUIMidPanel();
      
        // Guest login is offered only to internal users, so the link row holds four or five icons.
        if (aIsInternalUser) {
            createUIGuestLoginLink();
        }
        createUIUserRegistrationLink();
        createUINewPasswordLink();
        
        createUISettingsAndLinkPanel();
        // Like the three links above, the settings and user guide links are parented to aMidPanel,
        // so all of them share one centered row.
        createUISettingsLink();
        createUIUserGuideLink();
        
        createUIErrorMessageLabel();

        createUILabelBottom();

        /* Set order of tab list */
        Control[] vTabList = new Control[] {
                aUsernameTextField,
                aPasswordTextField,
                aUsernameTextField
        };
        // setTabList accepts only children of the panel it is set on; both text fields were
        // created with aCredentialsPanel as parent.
        aCredentialsPanel.setTabList(vTabList);

        // lets the user move the shell by dragging the composite
        Listener vListener = new Listener() {
            // The press point relative to the composite; it is null while no button is held, and
            // then mouse moves are ignored.
            Point vOrigin;

            public void handleEvent(Event vEvent) {
                switch (vEvent.type) {
                case SWT.MouseDown:
                    vOrigin = new Point(vEvent.x, vEvent.y);
                    break;
                case SWT.MouseUp:
                    vOrigin = null;
                    break;
                case SWT.MouseMove:
                    if (vOrigin != null) {
                        // Turns the event point into display coordinates so the new shell origin
                        // can be worked out. Example: with the shell at (100,100) and a press at
                        // (10,20), a move to display point (130,150) places the shell at
                        // (120,130), which keeps the grabbed point under the cursor.
                        Point vPoint = getShell().getDisplay().map(getShell(), null, vEvent.x, vEvent.y);
                        getShell().setLocation(vPoint.x - vOrigin.x, vPoint.y - vOrigin.y);
                    }
                    break;
                default:
                    break;
                }
            }
        };
        addListener(SWT.MouseDown, vListener);
        addListener(SWT.MouseUp, vListener);
        addListener(SWT.MouseMove, vListener);
    }
    
    /**
     * A full-width, zero-margin, two-column panel placed below the link row; it is created in the
     * root column but is given no children here.
     */
    private void createUISettingsAndLinkPanel() {
        aSettingsAndLinkPanel = new Composite(this, SWT.NONE);
        GridLayout vLayout = new GridLayout(2, false);
        vLayout.marginBottom = 0;
        vLayout.marginTop = 0;
        vLayout.marginLeft = 0;
        vLayout.marginRight = 0;
        vLayout.marginHeight = 0;
        vLayout.marginWidth = 0;
        aSettingsAndLinkPanel.setLayout(vLayout);
        GridData vGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        aSettingsAndLinkPanel.setLayoutData(vGridData);
    }

    private void createUICredentialsPanel() {
        aCredentialsPanel = new Composite(this, SWT.NONE);
        // Three columns, with icon, text field and spinner panel; a one-pixel margin and no side
        // or top margins keep the grid tight.
        GridLayout vLayout = new GridLayout(3, false);
        vLayout.marginBottom = 0;
        vLayout.marginTop = 0;
        vLayout.marginLeft = 0;
        vLayout.marginRight = 0;
        vLayout.marginWidth = 1;
        vLayout.marginHeight = 1;
        aCredentialsPanel.setLayout(vLayout);
        GridData vGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        aCredentialsPanel.setLayoutData(vGridData);
    }

    private void createProgressComposite() {
        // A child of the credentials grid, so it takes the third cell of the username row and
        // holds the spinner label.
        aProgressPanel = new Composite(aCredentialsPanel, SWT.NONE);
        GridLayout vLayout = new GridLayout(1, true);
        vLayout.marginBottom = 0;
        vLayout.marginTop = 0;
        vLayout.marginLeft = 0;
        vLayout.marginRight = 0;
        vLayout.marginWidth = 0;
        vLayout.marginHeight = 1;
        aProgressPanel.setLayout(vLayout);
        GridData vData = new GridData(SWT.FILL, SWT.FILL, true, true);
        aProgressPanel.setLayoutData(vData);
    }

    private void createUIButtonPanel() {
        // The outer panel stretches across the full width, while the inner two-column panel is
        // centered in it, so the button pair stays centered at any shell width.
        Composite vPanel = new Composite(this, SWT.NONE);
        GridLayout vLayout = new GridLayout(1, true);
        vLayout.marginBottom = 0;
        // Three pixels of space above the buttons separate them from the password row.
        vLayout.marginTop = 3;
        vLayout.marginLeft = 0;
        vLayout.marginRight = 0;
        vLayout.marginWidth = 0;
        vLayout.marginHeight = 1;
        vPanel.setLayout(vLayout);
        GridData vData = new GridData(SWT.FILL, SWT.NONE, true, false);
        vData.verticalIndent = 0;
        vPanel.setLayoutData(vData);

        aButtonPanel = new Composite(vPanel, SWT.NONE);
        // Two equal columns, so Login comes first on the left and Cancel on the right, in creation
        // order.
        GridLayout vGridLayout = new GridLayout(2, true);
        vGridLayout.marginBottom = 0;
        vGridLayout.marginTop = 0;
        vGridLayout.marginLeft = 0;
        vGridLayout.marginRight = 0;
        vGridLayout.marginWidth = 0;
        vGridLayout.marginHeight = 1;
        aButtonPanel.setLayout(vGridLayout);
        GridData vData2 = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        vData2.verticalIndent = 0;
        aButtonPanel.setLayoutData(vData2);
    }

    private void createUIMidPanel() {
        // Same pattern as the button panel: a full-width wrapper with a centered inner panel, here
        // using a RowLayout for the image links.
        Composite vPanel = new Composite(this, SWT.NONE);
        GridLayout vGridLayout = new GridLayout(1, true);
        vGridLayout.marginBottom = 0;
        vGridLayout.marginTop = 0;
        vGridLayout.marginLeft = 0;
        vGridLayout.marginRight = 0;
        vGridLayout.marginWidth = 0;
        vGridLayout.marginHeight = 1;
        vPanel.setLayout(vGridLayout);
        GridData vData = new GridData(SWT.FILL, SWT.NONE, true, false);
        vData.verticalIndent = 0;
        vPanel.setLayoutData(vData);

        aMidPanel = new Composite(vPanel, SWT.NONE);
        RowLayout vLayout = new RowLayout();
        // 21 pixels between the link icons; center aligns icons of different heights on one line.
        vLayout.spacing = 21;
        vLayout.center = true;
        vLayout.fill = true;
        aMidPanel.setLayout(vLayout);
        GridData vMidGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        aMidPanel.setLayoutData(vMidGridData);
    }

    private void createUIButtonCancel() {
        aCancelButton = new Button(aButtonPanel, SWT.PUSH);
        aCancelButton.setText(Messages.LoginUIComposite_Cancel);
        GridData vGridData = new GridData(SWT.NONE, SWT.NONE, true, false);
        vGridData.widthHint = BUTTON_WIDTH_HINT;
        aCancelButton.setLayoutData(vGridData);

        // Cancel stays enabled while toggleFieldEnablement(false) disables the other inputs, so a
        // login attempt in progress can still be cancelled.
        aCancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent pE) {
                aLoginUICallback.cancelSelected();
            }
        });
    }

    private void createUIButtonOK() {
        aOKButton = new Button(aButtonPanel, SWT.PUSH);
        aOKButton.setText(Messages.LoginUIComposite_Login);
        // Makes Enter pressed anywhere in the shell trigger this button and so okSelected.
        getShell().setDefaultButton(aOKButton);

        GridData vGridData = new GridData(SWT.NONE, SWT.NONE, true, false);
        vGridData.widthHint = BUTTON_WIDTH_HINT;
        aOKButton.setLayoutData(vGridData);

        aOKButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent pE) {
                aLoginUICallback.okSelected();
            }
        });

    }

    private void createUITextPassword() {
        // Two icons for the lock label: the plain one while the field is unfocused, the focus
        // variant while it has focus.
        final Image vImage = EmmaImages.getImage("images/Lock.png"); //$NON-NLS-1$
        final Image vImageFocus = EmmaImages.getImage("images/LockFocus.png"); //$NON-NLS-1$

        // SWT.PASSWORD masks the typed characters; setMessage shows the caption as a hint while
        // the field is empty.
        aPasswordTextField = new Text(aCredentialsPanel, SWT.BORDER | SWT.PASSWORD);
        aPasswordTextField.setMessage(Messages.LoginUIComposite_Password);
        aPasswordTextField.setToolTipText(Messages.LoginUIComposite_Password);
        GridData vGridData = new GridData(SWT.NONE, SWT.NONE, false, false);
        vGridData.widthHint = TEXT_WIDTH_HINT;
        aPasswordTextField.setLayoutData(vGridData);
        if (GuiUtil.isDarkMode()) {
            aPasswordTextField.setBackground(new Color(Display.getCurrent(), GuiUtil.getDarkBackground()));
            aPasswordTextField.setForeground(new Color(Display.getCurrent(), GuiUtil.getDarkForeground()));
        }
        // Swaps the icon of aPasswordLabel, which createUILabelPassword creates before this field
        // in the same grid row.
        aPasswordTextField.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent pE) {
                aPasswordLabel.setImage(vImage);
            }

            @Override
            public void focusGained(FocusEvent pE) {
                aPasswordLabel.setImage(vImageFocus);
            }
        });
    }

    private void createUILabelPassword() {
        final Image vImage = EmmaImages.getImage("images/Lock.png"); //$NON-NLS-1$
        aPasswordLabel = new Label(aCredentialsPanel, SWT.NONE);
        aPasswordLabel.setImage(vImage);
        // Right aligned and grabbing space, so the icon sits right next to the field, which does
        // not grab.
        GridData vData = new GridData(SWT.RIGHT, SWT.FILL, true, true);
        aPasswordLabel.setLayoutData(vData);

        if (GuiUtil.isDarkMode()) {
            aPasswordLabel.setForeground(new Color(Display.getCurrent(), GuiUtil.getDarkForeground()));
        }
    }

    private void createUIProgress() {
        // Loads the dark or light gif that matches the current mode; the first frame is shown as a
        // still image until the animator takes over.
        ImageDescriptor vImageDescriptor = EmmaImages.getImageDescriptor(GuiUtil.isDarkMode() ? "images/16x16-progressIndicator_dark.gif" : "images/16x16-progressIndicator.gif"); //$NON-NLS-1$  //$NON-NLS-2$
        Image vImage = new Image(getDisplay(), vImageDescriptor.getImageData(IMAGE_ZOOM));
        vImage.getBounds();

        aAnimationLabel = new Label(aProgressPanel, SWT.NONE);
        // Hidden at start; toggleFieldEnablement shows it only while a login is in progress.
        aAnimationLabel.setVisible(false);
        aAnimationLabel.setImage(vImage);
        aAnimationLabel.setBackground(GuiUtil.isDarkMode() ? new Color(getDisplay(), GuiUtil.getDarkerBackground()) : new Color(getDisplay(), GuiUtil.getLightBackground()));
        aAnimationLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));

        IPath vPath = new Path(GuiUtil.isDarkMode() ? "images/16x16-progressIndicator_dark.gif" : "images/16x16-progressIndicator.gif"); //$NON-NLS-1$  //$NON-NLS-2$
        // Resolves the same gif inside the plug-in bundle so GifAnimator can read all of its
        // frames from the URL.
        URL vUrl = FileLocator.find(Activator.getInstance().getBundle(), vPath, null);
        aAnimator = new GifAnimator(aAnimationLabel, vUrl);

        GridData vGridData = new GridData(SWT.NONE, SWT.NONE, false, true);
        // This layout data replaces the one set a few lines above, so the spinner does not grab
        // horizontal space but does grab vertical space.
        aAnimationLabel.setLayoutData(vGridData);
    }

    private void createUITextUserName() {
        final Image vImage = EmmaImages.getImage("images/User.png"); //$NON-NLS-1$
        final Image vImageFocus = EmmaImages.getImage("images/UserFocus.png"); //$NON-NLS-1$

        aUsernameTextField = new Text(aCredentialsPanel, SWT.BORDER);
        aUsernameTextField.setMessage(Messages.LoginUIComposite_UserName);
        aUsernameTextField.setToolTipText(Messages.LoginUIComposite_UserName);
        GridData vGridData = new GridData(SWT.NONE, SWT.NONE, false, false);
        vGridData.widthHint = TEXT_WIDTH_HINT;
        aUsernameTextField.setLayoutData(vGridData);
        if (GuiUtil.isDarkMode()) {
            aUsernameTextField.setBackground(new Color(Display.getCurrent(), GuiUtil.getDarkBackground()));
            aUsernameTextField.setForeground(new Color(Display.getCurrent(), GuiUtil.getDarkForeground()));
        }

        // Same icon swap as the password field, applied here to aUsernameLabel.
        aUsernameTextField.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent pE) {
                aUsernameLabel.setImage(vImage);
            }

            @Override
            public void focusGained(FocusEvent pE) {
                aUsernameLabel.setImage(vImageFocus);
            }
        });
    }

    private void createUILabelUserName() {
        final Image vImage = EmmaImages.getImage("images/User.png"); //$NON-NLS-1$

        aUsernameLabel = new Label(aCredentialsPanel, SWT.NONE);
        aUsernameLabel.setImage(vImage);
        GridData vData = new GridData(SWT.RIGHT, SWT.FILL, true, true);
        aUsernameLabel.setLayoutData(vData);

        if (GuiUtil.isDarkMode()) {
            aUsernameLabel.setForeground(new Color(Display.getCurrent(), GuiUtil.getDarkForeground()));
        }
    }

    private void createUIEmptyPanelTop() {
        Composite vEmptyPanel = new Composite(this, SWT.NONE);
        GridData vGridData = new GridData(SWT.NONE, SWT.NONE, true, false);
        // A fixed 78-pixel spacer at the top of the root column, which pushes the credentials grid
        // down.
        vGridData.heightHint = 78;
        vEmptyPanel.setLayoutData(vGridData);
    }

    private void createUILabelBottom() {
        Composite vComposite = new Composite(this, SWT.NONE);
        GridLayout vGridLayout = new GridLayout(1, false);
        vGridLayout.marginTop = 0;
        vGridLayout.marginBottom = 0;
        vGridLayout.marginHeight = 0;
        vComposite.setLayout(vGridLayout);
        // Right and bottom aligned and grabbing all spare vertical space, so the version label
        // sits in the lower right corner however tall the shell is.
        GridData vCompositeGridData = new GridData(SWT.RIGHT, SWT.BOTTOM, true, false);
        vCompositeGridData.grabExcessHorizontalSpace = true;
        vCompositeGridData.grabExcessVerticalSpace = true;
        vComposite.setLayoutData(vCompositeGridData);

        Label vLabel = new Label(vComposite, SWT.NONE);
        vLabel.setText(Messages.LoginUIComposite_Version + aVersion);
        vLabel.setVisible(true);
        // Gray in light mode and the dark-mode foreground otherwise.
        vLabel.setForeground(GuiUtil.isDarkMode() ? new Color(getDisplay(), GuiUtil.getDarkForeground()) : new Color(getDisplay(), new RGB(127, 127, 127)));
        GridData vGridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
        vGridData.verticalAlignment = SWT.BOTTOM;
        vLabel.setLayoutData(vGridData);
    }

    private void createUIErrorMessageLabel() {
        Composite vErrorComposite = new Composite(this, SWT.NONE);
        GridLayout vGridLayout = new GridLayout();
        vGridLayout.marginBottom = 0;
        vGridLayout.marginHeight = 0;
        vGridLayout.marginTop = 0;
        vErrorComposite.setLayout(vGridLayout);
        // The label fills the full width and is center aligned, so messages are centered under the
        // link row.
        GridData vErrorGridData = new GridData(SWT.FILL, SWT.NONE, true, false);
        vErrorComposite.setLayoutData(vErrorGridData);

        aErrorMessageLabel = new Label(vErrorComposite, SWT.CENTER);
        aErrorMessageLabel.setForeground(aRedErrorColor);
        GridData vGridData = new GridData(SWT.FILL, SWT.NONE, true, false);
        aErrorMessageLabel.setLayoutData(vGridData);
        // Starts hidden; the label still takes its place in the layout, so showing an error later
        // does not shift the widgets above it.
        toggleDisplayErrorMessage(false);
    }

    private void createUIGuestLoginLink() {
        final Image vImage = EmmaImages.getImage("images/GuestLogin.png"); //$NON-NLS-1$
        final Image vImageFocus = EmmaImages.getImage("images/GuestLoginFocus.png"); //$NON-NLS-1$
        // The link is a plain image label, not a button, so it cannot be reached with the
        // keyboard; hover and click come only from the mouse listeners below.
        final Label vLabel = new Label(aMidPanel, SWT.NONE);
        vLabel.setImage(vImage);
        vLabel.setToolTipText(Messages.LoginUIComposite_GuestLogin);
        // The mouse track listener swaps in the focus icon while the pointer is over the label and
        // back when it leaves; hover itself does nothing.
        vLabel.addMouseTrackListener(new MouseTrackListener() {

            @Override
            public void mouseHover(MouseEvent pE) {
            }

            @Override
            public void mouseExit(MouseEvent pE) {
                vLabel.setImage(vImage);
            }

            @Override
            public void mouseEnter(MouseEvent pE) {
                vLabel.setImage(vImageFocus);
            }
        });
        // The action fires on mouseUp with any mouse button, because the event's button is not
        // checked; press and double-click are ignored.
        vLabel.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent pE) {
                aLoginUICallback.guestLoginSelected();
            }

            @Override
            public void mouseDown(MouseEvent pE) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent pE) {
            }
        });
    }

    /**
     * Same hover and click pattern as the guest link, here calling registerUserSelected.
     */
    private void createUIUserRegistrationLink() {
        final Image vImage = EmmaImages.getImage("images/CreateNewUser.png"); //$NON-NLS-1$
        final Image vImageFocus = EmmaImages.getImage("images/CreateNewUserFocus.png"); //$NON-NLS-1$
        final Label vLabel = new Label(aMidPanel, SWT.NONE);
        vLabel.setImage(vImage);
        vLabel.setToolTipText(Messages.LoginUIComposite_NewUserRegistration);
        vLabel.addMouseTrackListener(new MouseTrackListener() {

            @Override
            public void mouseHover(MouseEvent pE) {
            }

            @Override
            public void mouseExit(MouseEvent pE) {
                vLabel.setImage(vImage);
            }

            @Override
            public void mouseEnter(MouseEvent pE) {
                vLabel.setImage(vImageFocus);
            }
        });
        vLabel.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent pE) {
                aLoginUICallback.registerUserSelected();
            }

            @Override
            public void mouseDown(MouseEvent pE) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent pE) {
            }
        });
    }

    /**
     * Same hover and click pattern, here calling newPasswordSelected.
     */
    private void createUINewPasswordLink() {
        final Image vImage = EmmaImages.getImage("images/ForgotPassword.png"); //$NON-NLS-1$
        final Image vImageFocus = EmmaImages.getImage("images/ForgotPasswordFocus.png"); //$NON-NLS-1$
        final Label vLabel = new Label(aMidPanel, SWT.NONE);
        vLabel.setImage(vImage);
        vLabel.setToolTipText(Messages.LoginUIComposite_GetNewPassword);
        vLabel.addMouseTrackListener(new MouseTrackListener() {

            @Override
            public void mouseHover(MouseEvent pE) {
            }

            @Override
            public void mouseExit(MouseEvent pE) {
                vLabel.setImage(vImage);
            }

            @Override
            public void mouseEnter(MouseEvent pE) {
                vLabel.setImage(vImageFocus);
            }
        });
        vLabel.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent pE) {
                aLoginUICallback.newPasswordSelected();
            }

            @Override
            public void mouseDown(MouseEvent pE) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent pE) {
            }
        });
    }

    /**
     * Same hover and click pattern, here calling settingsSelected.
     */
    private void createUISettingsLink() {
        final Image vImage = EmmaImages.getImage("images/InternetOptions.png"); //$NON-NLS-1$
        final Image vImageFocus = EmmaImages.getImage("images/InternetOptionsFocus.png"); //$NON-NLS-1$

        final Label vLabel = new Label(aMidPanel, SWT.NONE);
        vLabel.setImage(vImage);
        vLabel.setToolTipText(Messages.LoginUIComposite_Settings);
        vLabel.addMouseTrackListener(new MouseTrackListener() {

            @Override
            public void mouseHover(MouseEvent pE) {
            }

            @Override
            public void mouseExit(MouseEvent pE) {
                vLabel.setImage(vImage);
            }

            @Override
            public void mouseEnter(MouseEvent pE) {
                vLabel.setImage(vImageFocus);
            }
        });
        vLabel.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent pE) {
                aLoginUICallback.settingsSelected();
            }

            @Override
            public void mouseDown(MouseEvent pE) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent pE) {
            }
        });

    }

    /**
     * Same hover and click pattern, here calling userGuideSelected.
     */
    private void createUIUserGuideLink() {
        final Image vImage = EmmaImages.getImage("images/UserManual.png"); //$NON-NLS-1$
        final Image vImageFocus = EmmaImages.getImage("images/UserManualFocus.png"); //$NON-NLS-1$

        final Label vLabel = new Label(aMidPanel, SWT.NONE);
        vLabel.setImage(vImage);
        vLabel.setToolTipText(Messages.LoginUIComposite_Help);
        vLabel.addMouseTrackListener(new MouseTrackListener() {

            @Override
            public void mouseHover(MouseEvent pE) {
            }

            @Override
            public void mouseExit(MouseEvent pE) {
                vLabel.setImage(vImage);
            }

            @Override
            public void mouseEnter(MouseEvent pE) {
                vLabel.setImage(vImageFocus);
            }
        });
        vLabel.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent pE) {
                aLoginUICallback.userGuideSelected();
            }

            @Override
            public void mouseDown(MouseEvent pE) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent pE) {
            }
        });
        
        // the user guide link is hidden for Flash Tool clients
        boolean aIsDeveloperWorld = ClientInfoHelper.getClientInfo().isFlashTool();
        // Hides the label but keeps its listeners, so the link can no longer be hovered or
        // clicked.
        vLabel.setVisible(!aIsDeveloperWorld);
    }

    private void createUILabelNote() {
        Composite vNotePanel = new Composite(this, SWT.NONE);
        // Fills its row but does not grab space; the five-pixel top margin separates the note from
        // the buttons.
        GridData vGridData = new GridData(SWT.FILL, SWT.NONE, false, false);
        vNotePanel.setLayoutData(vGridData);
        GridLayout vLayout = new GridLayout();        
        vLayout.marginBottom = 0;
        vLayout.marginTop = 5;
        vLayout.marginLeft = 0;
        vLayout.marginRight = 0;
        vLayout.marginWidth = 0;
        vLayout.marginHeight = 0;
        vNotePanel.setLayout(vLayout);
        
        Label vLabel = new Label(vNotePanel, SWT.CENTER);
        // Joins the note caption and the security text with a single space.
        vLabel.setText(Messages.LoginUIComposite_Note + " " + Messages.LoginUIComposite_SecurityNote); //$NON-NLS-1$
        
        FontData[] vFontData = vLabel.getFont().getFontData();
        // Only the first FontData entry is changed and used, which sets the note to 7-point type
        // in the label's current font face.
        vFontData[0].setHeight(7);
        vLabel.setFont(new Font(getDisplay(), vFontData[0]));
        
        GridData vLabelGridData = new GridData(SWT.FILL, SWT.NONE, true, true);
        vLabel.setLayoutData(vLabelGridData);
        
        if (GuiUtil.isDarkMode()) {
            vLabel.setForeground(new Color(Display.getCurrent(), GuiUtil.getDarkForeground()));
        }
    }

    /**
     * Displays an error message and clears the password field
     * 
     * @param pErrorMessage
     *            message to display, if NULL, the error message field will be
     *            hidden
     */
    void displayError(final String pErrorMessage) {
        // getDisplay is called on the caller's thread; syncExec then runs the block on the UI
        // thread and blocks the caller until it ends, so this method can be called from a worker
        // thread.
        Display vDisplay = getDisplay();

        vDisplay.syncExec(() -> {
            // A null message only hides the label and leaves the password and focus unchanged.
            if (pErrorMessage == null) {
                toggleDisplayErrorMessage(false);
            } else {
                aErrorMessageLabel.setText(pErrorMessage);
                toggleDisplayErrorMessage(true);

                // After a rejected login the password is cleared and focus returns to the username
                // field through setFocus, so the user retypes both.
                aPasswordTextField.setText(""); //$NON-NLS-1$
                setFocus();
            }
            // Lays the children out again so a changed message length is reflected.
            layout(true);
        });
    }

    /**
     * @return username entered
     */
    public String getUsername() {
        // Returns the field text exactly as typed, with no trimming; it must be called on the UI
        // thread like any SWT widget access.
        return aUsernameTextField.getText();
    }

    /**
     * @return password entered
     */
    public String getPassword() {
        // Returns the plain text of the masked field.
        return aPasswordTextField.getText();
    }

    /**
     * Toggles display of error message label
     * 
     * @param pVisible
     *            toggle
     */
    void toggleDisplayErrorMessage(boolean pVisible) {
        // Changes only visibility; the label keeps its last text.
        aErrorMessageLabel.setVisible(pVisible);
    }

    /**
     * 
     * Toggles enablement of login, username and password fields
     * 
     * @param pEnable
     *            toggle
     */
    void toggleFieldEnablement(boolean pEnable) {
        // false means a login is running: show the spinner and start the animation. true means the
        // attempt is over: stop the animation and hide the spinner.
        if (!pEnable) {
            aAnimationLabel.setVisible(true); // NOSONAR Pure UI usage
            try {
                aAnimator.start();
            } catch (IOException pEx) {
                // If the gif cannot be read, the failure is only logged; the fields are still
                // disabled below and the spinner shows its still first frame.
                aLogger.error("Failed to start animator", pEx); //$NON-NLS-1$
            }
        } else {
            aAnimator.stop();
            aAnimationLabel.setVisible(false); // NOSONAR Pure UI usage
            
        }

        // Cancel and the image links are not touched, so they stay usable while the fields are
        // disabled.
        aOKButton.setEnabled(pEnable);
        aUsernameTextField.setEnabled(pEnable);
        aPasswordTextField.setEnabled(pEnable);
        // Focus is requested in both cases, but SWT does not give focus to a disabled field, so it
        // only takes effect when pEnable is true.
        aUsernameTextField.setFocus();
    }
    
    /**
     * Clears password field on Gui
     */
    public void clearPassword() {
        // Unlike displayError, this runs directly on the calling thread, which must therefore be
        // the UI thread.
        aPasswordTextField.setText(""); //$NON-NLS-1$
    }

    /**
     * Sets the password.
     *
     * @param pPassword
     *            the new password
     */
    public void setPassword(Password pPassword) {
        // Fills the masked field with the plain text held by the Password object, for example a
        // stored password restored by the controller.
        aPasswordTextField.setText(pPassword.getPassword());
    }

}
