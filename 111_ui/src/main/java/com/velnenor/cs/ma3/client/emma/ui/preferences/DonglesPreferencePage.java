/*
 * Shows the state of a JWT access token held by the CommunicationManager service, and lets the
 * user obtain a new token through a YubiKey or release the current one. The token button starts a
 * background thread that asks SECSUtil to prepare the key and token. That thread then hands error
 * dialogs, the info refresh and re-enabling of the button back to the UI thread with asyncExec.
 * updateDongleInfo decodes the token and colours its expiry line red, orange or green depending on
 * how close expiry is, and it hides the release button when no token is held. A display-wide key
 * filter, removed when the page is disposed, watches for a fast burst of typed characters and
 * moves focus to the token button.
 */
package com.velnenor.cs.ma3.client.emma.ui.preferences;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.IYubiKeyService;
import com.velnenor.cs.ma.client.api.IYubiKeyToken;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.SECSUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;

import java.util.Date;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for dongles.
 */
public class DonglesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Disabled while a background token request runs and re-enabled from that thread's finally
     * block, so it cannot be pressed again until the request finishes.
     */
    private Button getAccessTokenButton;
    /**
     * Visible only while a token is held; updateDongleInfo switches it.
     */
    private Button releaseTokenButton;
    private Group yubiKeyGroup;
    /**
     * Read-only styled text that shows the issue and expiry times and colours the expiry part.
     */
    private StyledText dongleInfo;

    /**
     * Characters collected from recent key releases; cleared when the two-second window runs out
     * or when the buffer reaches 44 characters.
     */
    private StringBuilder otpBuffer = new StringBuilder();
    /**
     * Start time in milliseconds of the current collection window; zero makes the next key open a
     * new window.
     */
    private long otpAge = 0;

    /**
     * Default constructor.
     */
    public DonglesPreferencePage() {
        super();
    }

    /**
     * @param title
     *            title for this page
     */
    public DonglesPreferencePage(String title) {
        super(title);
    }

    /**
     * @param title
     *            title for this page
     * @param image
     *            {@link ImageDescriptor} image displayed in the title area
     */
    public DonglesPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);

        // Called before any content is built, so the base page skips its Defaults and Apply
        // buttons.
        noDefaultAndApplyButton();

        yubiKeyGroup = createGroup(composite, EmmaUIMessages.DonglesPreferencePage_YubiKey);

        Composite compositeYubiKey = new Composite(yubiKeyGroup, SWT.NONE);
        compositeYubiKey.setLayout(new GridLayout(1, false));

        getAccessTokenButton = new Button(compositeYubiKey, SWT.NONE);
        getAccessTokenButton.setText(EmmaUIMessages.DonglesPreferencePage_SetAccessTokenKey);
        getAccessTokenButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                // Disabled before the worker starts so that a second click cannot launch another
                // request; enableGetAccessTokenButton turns it back on.
                getAccessTokenButton.setEnabled(false);
                showYubiKeyDialog(getShell());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                // Nothing to do
            }
        });

        dongleInfo = new StyledText(compositeYubiKey, SWT.WRAP);
        // Same background as its parent and no caret, so the read-only text looks like a label.
        dongleInfo.setBackground(dongleInfo.getParent().getBackground());
        dongleInfo.setEditable(false);
        dongleInfo.setCaret(null);
        GridData dongleInfoGridData = new GridData();
        dongleInfoGridData.horizontalIndent = 1;
        dongleInfo.setLayoutData(dongleInfoGridData);

        releaseTokenButton = new Button(compositeYubiKey, SWT.NONE);
        releaseTokenButton.setText(EmmaUIMessages.DonglesPreferencePage_ReleaseToken);
        releaseTokenButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                releaseToken();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                // Nothing to do
            }
        });

        // Hides the release button first; updateDongleInfo then shows it again if a token is
        // present.
        initailizeDongleSetting();

        updateDongleInfo();

        // Collects typed characters; a burst of OTP-length input within two seconds moves focus to the token button
        final Listener otpListener = new Listener() {

            @Override
            public void handleEvent(Event event) {
                // Only key events whose source widget is a Control are counted.
                if (event.widget instanceof Control) {
                    Widget sourceComponent = event.widget;
                    // Opens a new window when more than 2000 ms have passed since the current one
                    // began. For example, a key arriving 2500 ms after the window start clears the
                    // buffer and restarts the window at that key, so all 44 characters must arrive
                    // within 2000 ms of the first.
                    if (System.currentTimeMillis() - otpAge > 2000) {
                        otpBuffer.setLength(0);
                        otpAge = System.currentTimeMillis();
                    }
                    // Every key release counts toward the length, including keys with no
                    // character, for which SWT reports character 0.
                    otpBuffer.append(event.character);
                    if (otpBuffer.length() >= 44) {
                        otpBuffer.setLength(0);

                        // Because the filter covers the whole display, the button may already be
                        // null or disposed when a burst arrives.
                        if (getAccessTokenButton != null && !getAccessTokenButton.isDisposed()) {
                            getAccessTokenButton.forceFocus();
                        }

                        // Zero makes the next key start a fresh window whatever the timing.
                        otpAge = 0;
                    }
                }
            }
        };
        // A display filter receives key releases from every widget on the display, not only those
        // on this page.
        parent.getDisplay().addFilter(SWT.KeyUp, otpListener);
        // Removes the filter together with the page's composite; without this, the filter would
        // keep running after the page's widgets are gone.
        composite.addListener(SWT.Dispose, event -> event.display.removeFilter(SWT.KeyUp, otpListener));

        return composite;
    }

    private Group createGroup(Composite parent, String title) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(title);
        GridLayout layout = new GridLayout(1, false);
        // 15 pixels of space below the group's content.
        layout.marginBottom = 15;
        group.setLayout(layout);
        GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        group.setLayoutData(gridData);
        return group;
    }

    private void updateDongleInfo() {
        // The service is looked up on every call, so each refresh shows the token the service
        // holds at that moment.
        CommunicationManager communicationManager = LookupServices.getService(getClass(), CommunicationManager.class);
        IYubiKeyToken token = communicationManager.getJwtToken();
        if (token.hasToken()) {
            // JWT.decode only parses the token; it does not verify a signature.
            DecodedJWT jwt = JWT.decode(token.getJwtToken());
            // expired and expiresSoon overlap, because an expired token also expires within the
            // hour; that is why expired is tested first, both here and in getTokenInfo.
            boolean expired = jwt.getExpiresAt().before(new Date());
            // 3600000 ms is one hour; a token expiring 30 minutes from now is not expired but is
            // expiresSoon, so it gets the orange style.
            boolean expiresSoon = jwt.getExpiresAt().before(new Date(System.currentTimeMillis() + 3600000L));

            dongleInfo.setText(getTokenInfo(jwt, expired, expiresSoon));

            if (expired) {
                // Finds where the expired label starts in the text built by getTokenInfo; the
                // style runs from there to the end, covering the label and the expiry date.
                int expiresPos = dongleInfo.getText().indexOf(EmmaUIMessages.DonglesPreferencePage_Expired);
                if (expiresPos >= 0) {
                    StyleRange styleRangeNote = new StyleRange();
                    styleRangeNote.start = expiresPos;
                    styleRangeNote.length = dongleInfo.getText().length() - expiresPos;
                    styleRangeNote.fontStyle = SWT.BOLD;
                    // In dark mode the red comes from GuiUtil instead of the system red.
                    if (GuiUtil.isDarkMode()) {
                        styleRangeNote.foreground = new Color(Display.getCurrent(), GuiUtil.getDarkModeRed());
                    } else {
                        styleRangeNote.foreground = dongleInfo.getDisplay().getSystemColor(SWT.COLOR_RED);
                    }
                    dongleInfo.setStyleRange(styleRangeNote);
                }
            } else if (expiresSoon) {
                int expiresPos = dongleInfo.getText().indexOf(EmmaUIMessages.DonglesPreferencePage_ExpiresSoon);
                if (expiresPos >= 0) {
                    StyleRange styleRangeNote = new StyleRange();
                    styleRangeNote.start = expiresPos;
                    styleRangeNote.length = dongleInfo.getText().length() - expiresPos;
                    styleRangeNote.fontStyle = SWT.BOLD;
                    // Orange given as an RGB value on this widget's display.
                    styleRangeNote.foreground = new Color(dongleInfo.getDisplay(), new RGB(255, 165, 0));
                    dongleInfo.setStyleRange(styleRangeNote);
                }
            } else {
                int expiresPos = dongleInfo.getText().indexOf(EmmaUIMessages.DonglesPreferencePage_Expires);
                if (expiresPos >= 0) {
                    StyleRange styleRangeNote = new StyleRange();
                    styleRangeNote.start = expiresPos;
                    styleRangeNote.length = dongleInfo.getText().length() - expiresPos;
                    styleRangeNote.fontStyle = SWT.BOLD;
                    // Dark green marks a token that is more than an hour from expiry.
                    styleRangeNote.foreground = dongleInfo.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
                    dongleInfo.setStyleRange(styleRangeNote);
                }
            }

            releaseTokenButton.setVisible(true);

            // Lays out and redraws the group so the two-line text and the now-visible release
            // button get their space.
            yubiKeyGroup.layout(true);
            yubiKeyGroup.redraw();
        } else {
            dongleInfo.setText(EmmaUIMessages.DonglesPreferencePage_NoAccessTokenSet);
            // Clears any colouring left over from an earlier token display.
            dongleInfo.setStyleRange(null);

            // Hidden, since there is nothing to release.
            releaseTokenButton.setVisible(false);
        }
    }

    /**
     * Returns the information for {@link IYubiKeyToken}.
     * @param jwt
     *            the {@link DecodedJWT}.
     * @param expired
     *            true only if expired, otherwise false.
     * @param expiresSoon
     *            true only if expires soon, otherwise false.
     * @return the token info.
     */
    public String getTokenInfo(DecodedJWT jwt, boolean expired, boolean expiresSoon) {
        // A null jwt gives an empty string; otherwise the result has two lines: the issued label
        // with the issue time, a line separator, then the chosen expiry label with the expiry
        // time, both from Date.toString.
        if (jwt != null) {
            String text = EmmaUIMessages.DonglesPreferencePage_Expires;
            // Uses the same precedence as updateDongleInfo (expired, then expires soon, then plain
            // expires), so the label that updateDongleInfo searches for is the one present in the
            // text.
            if (expired) {
                text = EmmaUIMessages.DonglesPreferencePage_Expired;
            } else if (expiresSoon) {
                text = EmmaUIMessages.DonglesPreferencePage_ExpiresSoon;
            }
            return EmmaUIMessages.DonglesPreferencePage_Issued + jwt.getIssuedAt().toString() + System.lineSeparator()
                    + text + jwt.getExpiresAt().toString();
        }
        return "";
    }

    private void initailizeDongleSetting() {
        // Hidden until updateDongleInfo finds a token.
        releaseTokenButton.setVisible(false);
    }

    @Override
    public boolean performOk() {
        // No settings are stored here; the token changes right away through the page's buttons.
        return super.performOk();
    }

    private void enableGetAccessTokenButton() {
        if (getAccessTokenButton != null && !getAccessTokenButton.isDisposed()) {
            // Posted to the UI thread because this is called from the worker thread, and SWT
            // widgets must only be touched from the UI thread.
            Display.getDefault().asyncExec(() -> getAccessTokenButton.setEnabled(true));
        }
    }

    private void releaseToken() {
        CommunicationManager communicationManager = LookupServices.getService(getClass(), CommunicationManager.class);
        // After the token is set to null, the refresh shows whatever state the service then
        // reports.
        communicationManager.setJwtToken(null);
        updateDongleInfo();
    }

    /**
     * Creates and starts a new thread for checking the yubi key and setting the JWT token for {@link DonglesPreferencePage}.
     * @param shell
     *            the {@link Shell}.
     */
    public void showYubiKeyDialog(Shell shell) {
        // Runs on a separate thread so that waiting on the key and the backend does not block the
        // UI thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                SECSUtil secsUtil = new SECSUtil(null);
                CommunicationManager communicationManager = LookupServices.getService(getClass(), CommunicationManager.class);
                IYubiKeyService yubiKeyService = LookupServices.getService(getClass(), IYubiKeyService.class);
                try {
                    // Prepares the key and token through SECSUtil; the boolean flags are passed as
                    // they stand.
                    secsUtil.ensureYubiKeyReady(communicationManager, yubiKeyService, true, false, false);
                } catch (ServiceRuntimeException exception) {
                    String errorMessage = "";
                    // Three outcomes: a backend communication failure shows the no-network text; a
                    // user cancel shows nothing; any other failure shows the token's tooltip text,
                    // but only if no token is held afterwards.
                    if (exception.getResultType().equals(ServiceResultType.BACKEND_COMMUNICATION_SECS_FAILED)) {
                        errorMessage = EmmaUIMessages.DonglesErrorMessage_NoNetwork;
                    } else if (!exception.getResultType().equals(ServiceResultType.USER_CANCELED)) {
                        IYubiKeyToken token = communicationManager.getJwtToken();
                        if (!token.hasToken()) {
                            errorMessage = token.getToolTipText();
                        }
                    }
                    // An empty message means there is nothing to report, as with a cancel, or
                    // another failure after which a token is still held.
                    if (!errorMessage.isEmpty()) {
                        // errorMessage is reassigned above, so it is copied into a local that
                        // never changes before the lambda captures it.
                        String errorMessageToShow = errorMessage;
                        Display.getDefault().asyncExec(() -> EmmaMessageDialog.openError(shell,
                                EmmaUIMessages.DonglesErrorMessage_Title, errorMessageToShow));
                    }
                } finally {
                    // The finally block runs on success and failure alike, so the info always
                    // refreshes and the button is always re-enabled.
                    if (dongleInfo != null && !dongleInfo.isDisposed()) {
                        // Posted to the UI thread because the refresh updates widgets.
                        Display.getDefault().asyncExec(() -> updateDongleInfo());
                    }
                    enableGetAccessTokenButton();
                }
            }
        });
        thread.start();
    }

    /**
     * Nothing to set up from the workbench; the token state is read in createContents.
     */
    @Override
    public void init(IWorkbench workbench) {
        // Nothing.
    }
}
