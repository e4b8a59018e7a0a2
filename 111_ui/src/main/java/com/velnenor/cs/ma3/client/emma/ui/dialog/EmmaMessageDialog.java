package com.velnenor.cs.ma3.client.emma.ui.dialog;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.client.emma.ui.color.ColorCreator;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Optional;

import net.miginfocom.swt.MigLayout;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Emma message dialog is general dialog to display message on popup. Dialog is
 * initialized according to dialog type.
 */
public class EmmaMessageDialog extends EmmaDialog {

    private final static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Type of error (error icon) */
    public final static int ERROR = 1;

    /** Type of info (info icon) */
    public final static int INFORMATION = 2;

    /** Type of question (attention icon) */
    public final static int ATTENTION = 3;

    /** Type of warning (warning icon) */
    public final static int WARNING = 4;

    private String[] aButtonLabels;

    protected Button[] aButtons;

    private final int aDefaultButtonIndex;

    protected String aMessage;

    protected StyledText aMessageLabel;

    private Label aImageLabel;

    private String aLinkLabel;

    private String aLinkAddress;

    private final int aDialogImageType;

    private String aExtendedMessage;

    /**
     * EmmaMessageDialog constructor, params don't have any default values
     *
     * @param pParentShell - parent dialog of dialog in question
     * @param pTitle - dialog title
     * @param pMessage - dialog message
     * @param pImageType - dialog image type
     * @param pButtonLabels - dialog button labeles
     * @param pDefaultIndex - default button index
     */
    public EmmaMessageDialog(Shell pParentShell, String pTitle, String pMessage, int pImageType, String[] pButtonLabels,
        int pDefaultIndex) {
        this(pParentShell, pTitle, pMessage, null, null, pImageType, pButtonLabels, pDefaultIndex);
    }

    /**
     * EmmaMessageDialog constructor, params don't have any default values
     *
     * @param pParentShell - parent dialog of dialog in question
     * @param pTitle - dialog title
     * @param pMessage - dialog message
     * @param pLinkAddress - link address if any
     * @param pLinkLabel - link label shown if link address specified
     * @param pImageType - dialog image type
     * @param pButtonLabels - dialog button labeles
     * @param pDefaultIndex - default button index
     */
    public EmmaMessageDialog(Shell pParentShell, String pTitle, String pMessage, String pLinkAddress, String pLinkLabel,
        int pImageType, String[] pButtonLabels, int pDefaultIndex) {
        super(pParentShell, pTitle);
        aDialogImageType = pImageType;
        aMessage = pMessage;
        aButtonLabels = pButtonLabels;
        aDefaultButtonIndex = pDefaultIndex;
        aLinkLabel = pLinkLabel;
        aLinkAddress = pLinkAddress;
    }

    /**
     * Open confirmation popup and wait answer
     *
     * @param pParent - parent shell of the popup dialog in question
     * @param pTitle - popup dialog title
     * @param pMessage - popup dialog message
     * @return true if dialog is confirmed, otherwise false
     */
    public static boolean openConfirm(Shell pParent, String pTitle, String pMessage) {
        EmmaMessageDialog vDialog = new EmmaMessageDialog(pParent, pTitle, pMessage, ATTENTION,
            new String[]{EmmaUIMessages.Yes, EmmaUIMessages.No}, 0);
        // Starting at -1 keeps a dialog closed without pressing a button from reading as button 0,
        // which is "Yes" here.
        vDialog.setReturnCode(-1);
        int vReturnValue = vDialog.open();
        aLogger.debug("Message shown in popup dialog; message: '" + pMessage + "'"
            + ", type: 'attention'" + ", title: '" + pTitle + "'" + ", return: '" + (vReturnValue == 0) + "'");
        // Any return code other than 0, including -1 from closing the window, counts as "No".
        if (vReturnValue == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Open error screen without any additional information
     *
     * @param pParent - parent dialog for this question
     * @param pTitle - dialog title
     * @param pMessage - error message
     */
    public static void openError(Shell pParent, String pTitle, String pMessage) {
        openError(pParent, pTitle, pMessage, null);
    }

    /**
     * Open error screen
     *
     * @param pParent - parent dialog for this question
     * @param pTitle - dialog title
     * @param pMessage - error message
     * @param pExtendedMessage - extended error message, displayed when "more/less information" is pressed
     */
    public static void openError(final Shell pParent, final String pTitle, String pMessage, String pExtendedMessage) {
        EmmaMessageDialog vDialog =
            new EmmaMessageDialog(pParent, pTitle, pMessage, ERROR, new String[]{EmmaUIMessages.EmmaDialog_OKButton},
                0);
        // Must be set before open, because the extended part is built only when the dialog area is
        // created.
        vDialog.setExtendedMessage(pExtendedMessage);
        vDialog.open();
        aLogger.debug("Message shown in popup dialog; message: '" + pMessage + "'" + ", type: 'error'" + ", title: '"
            + pTitle + "'");
    }

    /**
     * Open error screen with clickable link
     *
     * @param pParent - parent dialog for this question
     * @param pTitle - dialog title
     * @param pMessage - error message
     * @param pLinkAddress - link address
     * @param pLinkLabel - label for clickable link
     */
    public static void openError(Shell pParent, String pTitle, String pMessage, String pLinkAddress, String pLinkLabel) {
        EmmaMessageDialog vDialog =
            new EmmaMessageDialog(pParent, pTitle, pMessage, pLinkAddress, pLinkLabel, ERROR,
                new String[]{EmmaUIMessages.EmmaDialog_OKButton}, 0);
        vDialog.open();
        aLogger.debug("Message shown in popup dialog; message: '" + pMessage + "'" + ", type: 'error'" + ", title: '"
            + pTitle + "'");
    }

    /**
     * Open information screen
     *
     * @param pParent - parent dialog for this question
     * @param pTitle - dialog title
     * @param pMessage - information message
     */
    public static void openInformation(Shell pParent, String pTitle, String pMessage) {
        EmmaMessageDialog vDialog =
            new EmmaMessageDialog(pParent, pTitle, pMessage, INFORMATION, new String[]{EmmaUIMessages.EmmaDialog_OKButton},
                0);
        // Logged before open, so the entry is written even if the dialog is never closed;
        // openError and openWarning log after it closes.
        aLogger.debug("Message shown in popup dialog; message: '" + pMessage + "'" + ", type: 'info'" + ", title: '"
            + pTitle + "'");
        vDialog.open();
    }

    /**
     * Builds the dialog without opening it; the caller owns opening it. The log line says "shown"
     * though nothing is shown yet.
     */
    public static Dialog createInformation(Shell pParent, String pTitle, String pMessage) {
        EmmaMessageDialog vDialog =
            new EmmaMessageDialog(pParent, pTitle, pMessage, INFORMATION, new String[]{EmmaUIMessages.EmmaDialog_OKButton},
                0);
        aLogger.debug("Message shown in popup dialog; message: '" + pMessage + "'" + ", type: 'info'" + ", title: '"
            + pTitle + "'");
        return vDialog;
    }

    /**
     * Open information screen
     *
     * @param pParent - parent dialog for this question
     * @param pTitle - dialog title
     * @param pMessage - information message
     * @param pLinkAddress - link address
     * @param pLinkLabel - label for clickable link
     */
    public static void openInformation(Shell pParent, String pTitle, String pMessage, String pLinkAddress,
        String pLinkLabel) {
        EmmaMessageDialog vDialog =
            new EmmaMessageDialog(pParent, pTitle, pMessage, pLinkAddress, pLinkLabel, INFORMATION,
                new String[]{EmmaUIMessages.EmmaDialog_OKButton}, 0);
        aLogger.debug("Message shown in popup dialog; message: '" + pMessage + " " + pLinkLabel + "'"
            + ", type: 'info'" + ", title: '" + pTitle + "'");
        vDialog.open();
    }

    /**
     * Open question popup and wait answer (yes/no)
     *
     * @param pParent - parent dialog for this question
     * @param pTitle - dialog title
     * @param pMessage - question
     * @return true if answer is yes, false if no
     */
    public static boolean openQuestion(Shell pParent, String pTitle, String pMessage) {
        EmmaMessageDialog vDialog = new EmmaMessageDialog(pParent, pTitle, pMessage, ATTENTION,
            new String[]{EmmaUIMessages.Yes, EmmaUIMessages.No}, 0);
        vDialog.setReturnCode(-1);
        int vReturnValue = vDialog.open();
        aLogger.debug("Message shown in popup dialog; message: '" + pMessage + "'"
            + ", type: 'attention'" + ", title: '" + pTitle + "'" + ", return: '" + (vReturnValue == 0) + "'");

        if (vReturnValue == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Open question popup and wait answer (alternative button texts)
     *
     * @param pParent - parent dialog for this question
     * @param pTitle - dialog title
     * @param pMessage - question
     * @param pPositiveButtonText - text for positive button
     * @param pNegativeButtonText - text for negative button
     * @return true if answer is positive, false if negative
     */
    public static boolean openQuestion(Shell pParent, String pTitle, String pMessage, String pPositiveButtonText,
        String pNegativeButtonText) {
        EmmaMessageDialog vDialog = new EmmaMessageDialog(pParent, pTitle, pMessage, ATTENTION,
            new String[]{pPositiveButtonText, pNegativeButtonText}, 0);
        vDialog.setReturnCode(-1);
        int vReturnValue = vDialog.open();
        aLogger.debug("Message shown in popup dialog; message: '" + pMessage + "'"
            + ", type: 'attention'" + ", title: '" + pTitle + "'" + ", return: '" + (vReturnValue == 0) + "'");

        // 0 is the positive button, the first label given.
        if (vReturnValue == 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Open warning screen
     *
     * @param pParent - parent dialog for this question
     * @param pTitle - dialog title
     * @param pMessage - warning message
     */
    public static void openWarning(Shell pParent, String pTitle, String pMessage) {
        EmmaMessageDialog vDialog =
            new EmmaMessageDialog(pParent, pTitle, pMessage, WARNING, new String[]{EmmaUIMessages.EmmaDialog_OKButton},
                0);
        vDialog.open();
        aLogger.debug("Message shown in popup dialog; message: '" + pMessage + "'" + ", type: 'warning'"
            + ", title: '" + pTitle
            + "'");
    }

    /**
     * Open warning screen with clickable link
     *
     * @param pParent - parent dialog for this question
     * @param pTitle - dialog title
     * @param pMessage - warning message
     * @param pLinkAddress - link address
     * @param pLinkLabel - label for clickable link
     */
    public static void openWarning(Shell pParent, String pTitle, String pMessage, String pLinkAddress, String pLinkLabel) {
        EmmaMessageDialog vDialog =
            new EmmaMessageDialog(pParent, pTitle, pMessage, pLinkAddress, pLinkLabel, WARNING,
                new String[]{EmmaUIMessages.EmmaDialog_OKButton}, 0);
        aLogger.debug("Message shown in popup dialog; message: '" + pMessage + " " + pLinkLabel + "'"
            + ", type: 'warn'"
            + ", title: '" + pTitle + "'");
        vDialog.open();
    }

    /**
     * Open error screen with clickable link and an exit button
     *
     * @param pParent - parent dialog for this question
     * @param pTitle - dialog title
     * @param pMessage - error message
     * @param pLinkAddress - link address
     * @param pLinkLabel - label for clickable link
     */
    public static void openErrorExit(Shell pParent, String pTitle, String pMessage, String pLinkAddress,
        String pLinkLabel) {
        EmmaMessageDialog vDialog =
            new EmmaMessageDialog(pParent, pTitle, pMessage, pLinkAddress, pLinkLabel, ERROR,
                new String[]{EmmaUIMessages.EmmaDialog_ExitButton}, 0);
        vDialog.open();
        aLogger.debug("Message shown in popup dialog; message: '" + pMessage + "'" + ", type: 'error exit'"
            + ", title: '" + pTitle
            + "'");
    }

    /**
     * Stores the pressed button's id as return code and closes the dialog
     */
    @Override
    protected void buttonPressed(int pButtonId) {
        // Overrides the base handling so every button, not only OK or Cancel ids, closes the
        // dialog with its own index as the return code.
        setReturnCode(pButtonId);
        close();
    }

    /**
     * Create buttons for button bar
     *
     */
    @Override
    protected void createButtonsForButtonBar(Composite pParent) {
        // one button per label, the button id being its index
        aButtons = new Button[aButtonLabels.length];
        for (int i = 0; i < aButtonLabels.length; i++) {
            String vLabel = aButtonLabels[i];

            // The button id is its index in the label array, so open() returns 0 for the first
            // label. The static helpers treat 0 as the positive answer.
            Button vButton = createButton(pParent, i, vLabel, (aDefaultButtonIndex == i));
            aButtons[i] = vButton;
        }

        // This only guards against an index past the end; a negative default index would still
        // throw here.
        if (aButtons.length > aDefaultButtonIndex) {
            aButtons[aDefaultButtonIndex].setFocus();
        }
        // Dark mode colours both the button bar and its parent so the bar blends with the dialog
        // area.
        if (GuiUtil.isDarkMode()) {
            pParent.getParent().setBackground(ColorCreator.getColorRegistry().get("DARK_MODE_BACKGROUND"));
            pParent.setBackground(ColorCreator.getColorRegistry().get("DARK_MODE_BACKGROUND"));
        }
    }

    /**
     * Creates and returns the contents of an upper part of this dialog (that part above the button bar).
     * This implementation shows the dialog image, an uneditable wrapping text widget with the message,
     * an optional link with a copy action and an optional expandable extended message.
     *
     * @param pParent the parent composite to contain the dialog area
     * @return the dialog area control
     */
    @Override
    protected Control createDialogArea(Composite pParent) {
        // The returned composite is the inner two-column one, not the composite from the
        // superclass.
        Composite vTopComposite = (Composite)super.createDialogArea(pParent);
        Composite vComposite = new Composite(vTopComposite, SWT.NONE);
        vComposite.setLayout(new GridLayout(2, false));
        Image vImage = getDialogImage();
        if (vImage != null) {
            aImageLabel = new Label(vComposite, SWT.NONE);
            // The image background is matched to the label so it blends with the dialog.
            vImage.setBackground(aImageLabel.getBackground());
            aImageLabel.setImage(vImage);

            GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(aImageLabel);
        }

        // With no message, neither the message text nor the link row is built, even when a link
        // address is set.
        if (aMessage != null) {
            aMessageLabel = new StyledText(vComposite, SWT.WRAP);
            aMessageLabel.setEditable(false);
            // Read-only with no caret, so the message can be selected and copied but looks like a
            // label.
            aMessageLabel.setCaret(null);
            aMessageLabel.setText(aMessage);
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).hint(-1, -1)
                .applyTo(aMessageLabel);

            if (aLinkAddress != null) {
                // An empty label fills the image column so the link row lines up under the message
                // in the two-column grid.
                GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).hint(-1, -1)
                    .applyTo(new Label(vComposite, SWT.NONE));
                Composite vUrlComposite = new Composite(vComposite, SWT.NONE);
                GridLayout vGridLayout = new GridLayout(2, false);
                vGridLayout.marginHeight = 0;
                vGridLayout.marginWidth = 0;
                vUrlComposite.setLayout(vGridLayout);
                Link vLink = new Link(vUrlComposite, SWT.NONE);
                // The address and label are put into the link markup as they stand; quotes or tags
                // in either change what the link shows.
                String vLinkText = String.format("<a href=\"%s\">%s</a>", aLinkAddress, aLinkLabel);
                vLink.setText(vLinkText);

                if (GuiUtil.isDarkMode()) {
                    vLink.setLinkForeground(new Color(Display.getCurrent(), GuiUtil.getDarkModeLinkColor()));
                }

                Link vCopyUrlLink = new Link(vUrlComposite, SWT.NONE);
                vCopyUrlLink.setText("[<a>" + EmmaUIMessages.EmmaDialog_CopyUrl + "</a>] ");

                if (GuiUtil.isDarkMode()) {
                    vCopyUrlLink.setLinkForeground(new Color(Display.getCurrent(), GuiUtil.getDarkModeLinkColor()));
                }

                GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).hint(-1, -1)
                    .applyTo(vLink);

                vLink.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent pEvent) {
                        try {
                            // Launches the raw address string, not the parsed URL, so it does not
                            // depend on getUrl succeeding.
                            Program.launch(aLinkAddress);
                        } catch(IllegalArgumentException vException) {
                            aLogger.debug("Failed to open external browser. " + vException.getMessage());
                            aLogger.trace(vException);
                        }
                    }
                });

                vCopyUrlLink.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(final SelectionEvent pEvent) {
                        // A new clipboard is made on every click of the copy link.
                        Clipboard vClipboard = new Clipboard(getShell().getDisplay());

                        // getUrl returns null when the address does not parse as a URI or cannot
                        // become a URL; then nothing is copied and no notice is shown.
                        Optional<URL> vUrl = Optional.ofNullable(getUrl());

                        vUrl.ifPresent(url -> {
                            vClipboard.setContents(
                                new Object[]{url.toString()},
                                new Transfer[]{TextTransfer.getInstance()});
                            // The confirmation is another EmmaMessageDialog opened over this
                            // dialog's shell.
                            getShell().getDisplay().syncExec(
                                () -> openInformation(getShell(), EmmaUIMessages.ApplicationNotificationUI_Information,
                                    MessageFormat.format(EmmaUIMessages.EmmaDialog_UrlCopied, url.toString())));
                        });
                    }
                });
                if (GuiUtil.isDarkMode()) {
                    vCopyUrlLink.setForeground(ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND"));
                }
            }
        }

        if (aExtendedMessage != null) {
            // The empty label takes the image column so the extended part sits in the second
            // column.
            GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).grab(true, true).hint(-1, -1)
                .applyTo(new Label(vComposite, SWT.NONE));
            GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(true, true).hint(-1, -1)
                .applyTo(createExtendedComposite(vComposite));
        }
        if (GuiUtil.isDarkMode()) {
            vTopComposite.setBackground(ColorCreator.getColorRegistry().get("DARK_MODE_BACKGROUND"));
            vComposite.setBackground(ColorCreator.getColorRegistry().get("DARK_MODE_BACKGROUND"));
            vComposite.setForeground(ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND"));
            // The message label exists only when a message was given.
            if (aMessageLabel != null) {
                aMessageLabel.setForeground(ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND"));
            }
        }

        return vComposite;
    }

    private URL getUrl() {
        URL vUrl = null;
        try {
            // Parsing through URI first rejects addresses that URL alone might accept; a relative
            // address such as "example" fails in toURL and gives null.
            vUrl = new URI(aLinkAddress).toURL();
        } catch(MalformedURLException | URISyntaxException | IllegalArgumentException pEx) {
            aLogger.debug(pEx.getMessage());
        }
        return vUrl;
    }

    private Composite createExtendedComposite(final Composite pParent) {
        final Composite vComposite = new Composite(pParent, SWT.NONE);
        vComposite.setLayout(new MigLayout("fill, insets 0 0 0 0"));
        Link vLink = new Link(vComposite, SWT.NONE);
        // TRUE marks the collapsed state the dialog opens in.
        vLink.setData(Boolean.valueOf(true));
        // The href is only a placeholder for link markup; the listener never opens it and only
        // toggles the text.
        vLink.setText(String.format("<a href=\"http://%s\">%s </a>", "Moreinformation", EmmaUIMessages.MoreInformation));
        vLink.setLayoutData("wrap");
        vLink.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent pE) {
                // The link's data holds the toggle state: TRUE means collapsed (shows "more"),
                // FALSE means expanded. It starts TRUE, so the first click takes the else branch
                // and adds the text.
                if (!((Boolean)((Link)pE.getSource()).getData()).booleanValue()) {
                    ((Link)pE.getSource()).setData(Boolean.valueOf(true));
                    ((Link)pE.getSource())
                        .setText(
                            String.format("<a href=\"http://%s\">%s </a>", "Moreinformation", EmmaUIMessages.MoreInformation));
                    for (Control vControl : vComposite.getChildren()) {
                        // Only the extended-message Text carries "TEXT" as data; the link's data
                        // is a Boolean, so its toString never matches. Any other child added here
                        // must have non-null data or this call throws.
                        if ("TEXT".equals(vControl.getData().toString())) {
                            vControl.dispose();
                            break;
                        }
                    }
                    vComposite.layout();
                } else {
                    ((Link)pE.getSource()).setData(Boolean.valueOf(false));
                    ((Link)pE.getSource())
                        .setText(
                            String.format("<a href=\"http://%s\">%s </a>", "Lessinformation", EmmaUIMessages.LessInformation));
                    // The text is recreated on each expand and disposed on each collapse, so at
                    // most one such child exists at a time.
                    Text vText = new Text(vComposite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
                    vText.setText(aExtendedMessage);
                    vText.setData("TEXT");
                    vComposite.layout();
                }
                ((Link)pE.getSource()).getShell().pack();
                ((Link)pE.getSource()).getShell().redraw();
                ((Link)pE.getSource()).getShell().update();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent pE) {}
        });
        return vComposite;
    }

    /**
     * Returns the image matching the dialog type
     *
     * @return Image, or null if the type has no image
     */
    Image getDialogImage() {
        // Unknown types give null, and the dialog area then leaves out the image label.
        switch (aDialogImageType) {
            case ERROR:
                return EmmaImages.getImage("images/45x45-error.png");
            case INFORMATION:
                return EmmaImages.getImage("images/45x45-info-left.png");
            case ATTENTION:
                return EmmaImages.getImage("images/45x45-attention.png");
            case WARNING:
                return EmmaImages.getImage("images/45x45-warning.png");
            default:
                return null;
        }
    }

    @Override
    protected void handleShellCloseEvent() {
        /*
         * Closing the shell counts as cancelling the dialog.
         */
        super.handleShellCloseEvent();
        // The return code is set after the superclass handles the close, so closing the window
        // always yields -1 rather than any earlier value.
        setReturnCode(-1);
    }

    /**
     * Sets the message of this dialog
     *
     * @param pMessage - the message in question
     */
    public void setMessage(final String pMessage) {
      // Takes effect only if set before the dialog area is created; later changes do not update
      // the shown text.
      this.aMessage = pMessage;
    }

    /**
     * Set extended message
     *
     * @param pExtendedMessage
     */
    public void setExtendedMessage(final String pExtendedMessage) {
      aExtendedMessage = pExtendedMessage;
    }
}
