package com.velnenor.cs.ma3.client.emma.ui.preferences.connector;

import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnitConfiguration;
import com.velnenor.cs.ma3.client.emma.ui.internal.CoreAccess;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.text.MessageFormat;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * The USB preferences page.
 */
public class USBPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * The config service.
     */
    private final DeviceUnitConfiguration aConfig = lookUpConfigService();

    /**
     * The USB highspeed in settings button.
     */
    private Button aEnableUSBHiSpeedButton;

    /**
     * The initial state of the USB high speed setting.
     */
    private boolean aWasHiSpeedEnabled;

    /** Friendly name of the device. */
    private static final String DCU_NAME = "DCU-65, EC700, EC200"; //$NON-NLS-1$

    /** Name of the page for help file. */
    private static final String DCU_PAGE_NAME = "usb.html"; //$NON-NLS-1$

    /** Name of the page for help file. */
    private static final String MIS_PAGE_NAME = "mis.html"; //$NON-NLS-1$

    /**
     * Creates a new instance with empty title.
     */
    public USBPreferencePage() {
        super();
    }

    /**
     * Creates a new instance with the specified label and default image.
     * @param title the title
     */
    public USBPreferencePage(String title) {
        super(title);
    }

    /**
     * Creates a new instance with the specified label and image.
     * @param title the title
     * @param image descriptor of the image or <code>null</code>
     */
    public USBPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite overallComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        overallComposite.setLayout(gridLayout);

        createUSBGroup(overallComposite);
        createTextMessage(overallComposite);

        noDefaultAndApplyButton();

        return overallComposite;
    }

    /**
     * Creates the important message with help links.
     * @param parent parent composite
     */
    private void createTextMessage(Composite parent) {
        String message = prepareMessageText(DCU_NAME, EmmaUIMessages.USBPreferencePage_USBWarning);
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new RowLayout(SWT.HORIZONTAL));

        // SWT.BOLD is not a Label style, so the bold look comes from the font set below.
        Label boldLabel = new Label(composite, SWT.BOLD);
        boldLabel.setText(EmmaUIMessages.USBPreferencePage_Important);
        boldLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        FormText aFormText = new FormText(composite, SWT.NONE);
        aFormText.addHyperlinkListener(new HyperListener());
        // The second argument turns on markup parsing, and the third leaves plain URLs in the text
        // unexpanded.
        aFormText.setText(message, true, false);
    }

    /**
     * Create important message text.
     * @param deviceNameString the device name used as the link label
     * @param message message
     * @return modified Message composed by hyperlinks
     */
    String prepareMessageText(String deviceNameString, String message) {
        // The device name serves both as the link text and as the key for the help page. For
        // DCU_NAME the result is <a
        // href='/com.velnenor.cs.ma3.client.emma.doc.user/Connectors/usb.html'>DCU-65, EC700,
        // EC200</a>.
        String hyperLink = constructHyperLink(deviceNameString, constructHyperLink(deviceNameString));
        // The message is formatted with MessageFormat, so its {0} placeholder receives the link,
        // and any literal quotes or braces in it must follow MessageFormat escaping.
        StringBuffer sb = new StringBuffer(MessageFormat.format(message, hyperLink));
        String prefix = "<form><p>"; //$NON-NLS-1$
        String postFix = "</p></form>"; //$NON-NLS-1$
        // FormText is given this text with tag parsing on, so the whole message has to be wrapped
        // in form and p elements.
        sb.insert(0, prefix);
        sb.append(postFix);
        return sb.toString();
    }

    /**
     * Construct Hyperlink label from a given link.
     *
     * @param text - label of the link
     * @param hyperTextLabel link
     * @return HyperLink
     */
    String constructHyperLink(String text, String hyperTextLabel) {
        StringBuffer sb = new StringBuffer();

        sb.append("<a href='"); //$NON-NLS-1$
        sb.append(hyperTextLabel);
        sb.append("'>"); //$NON-NLS-1$
        sb.append(text);
        sb.append("</a>"); //$NON-NLS-1$

        return sb.toString();
    }

    /**
     * Creates a note composite.
     * @param parent the parent composite
     * @param boldText the text in the bold form
     * @param normalText the text in the normal form
     *
     * @return a composite that contains a note text
     */
    protected Composite createNoteComposite(Composite parent, String boldText, String normalText) {

        Composite ret = new Composite(parent, SWT.NONE);
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        ret.setLayout(rowLayout);

        Label boldLabel = new Label(ret, SWT.BOLD);
        boldLabel.setText(boldText);
        boldLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        new Label(ret, SWT.WRAP).setText(normalText);
        return ret;
    }

    /**
     * Hyperlink listener used for implementation of the hyperlink concept on the Preference Page.
     */
    class HyperListener implements IHyperlinkListener {

        @Override
        public void linkActivated(HyperlinkEvent e) {
            // The help path is rebuilt from the clicked link's label rather than read from its
            // href, so the link text must stay equal to the device name passed to
            // prepareMessageText.
            String helpLink = constructHyperLink(e.getLabel());

            IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem();
            // If no help UI is available, a click on the link does nothing.
            if (help.hasHelpUI()) {
                help.displayHelpResource(helpLink);
            }

        }

        @Override
        public void linkEntered(HyperlinkEvent e) {
        }

        @Override
        public void linkExited(HyperlinkEvent e) {
        }
    };

    private void createUSBGroup(Composite parent) {
        aEnableUSBHiSpeedButton = createCheckButton(parent,
                EmmaUIMessages.USBPreferencePage_USBSettings);
    }

    private Button createCheckButton(Composite parent, String name) {
        Button button = new Button(parent, SWT.CHECK | SWT.WRAP | SWT.LEFT);
        button.setText(name);
        GridData gridData = new GridData();
        // The check box spans both columns of the two-column grid set up in createContents.
        gridData.horizontalSpan = 2;
        button.setLayoutData(gridData);
        // This records the service's state when the page is built, and performOk compares against
        // it, so createContents must run before performOk.
        aWasHiSpeedEnabled = aConfig.isUsbHiSpeedEnabled();
        button.setSelection(aWasHiSpeedEnabled);
        return button;
    }

    @Override
    public boolean performOk() {
        boolean isEnableUSBHiSpeedSelected = aEnableUSBHiSpeedButton
                .getSelection();
        // The service is written to only when the user changed the box, so pressing OK with no
        // change leaves the configuration untouched.
        if (isEnableUSBHiSpeedSelected != aWasHiSpeedEnabled) {
            aConfig.setUsbHiSpeed(isEnableUSBHiSpeedSelected);
        }

        return super.performOk();
    }

    @Override
    public void init(IWorkbench workbench) {
        // Nothing to do.
    }

    /**
     * Constructs the help link on the page based on device type.
     * @param deviceName the device type
     * @return a corresponding link
     */
    String constructHyperLink(String deviceName) {
        // This is a help resource path of the form /plugin-id/path, resolved by the workbench help
        // system.
        StringBuffer toReturn = new StringBuffer("/com.velnenor.cs.ma3.client.emma.doc.user/Connectors/"); //$NON-NLS-1$

        // Only an exact match on DCU_NAME opens usb.html, and every other name falls back to
        // mis.html. A null name throws NullPointerException.
        if (deviceName.equals(DCU_NAME)) {
            toReturn.append(DCU_PAGE_NAME);
        } else {
            toReturn.append(MIS_PAGE_NAME);
        }

        return toReturn.toString();
    }

    /**
     * Look up and get the DeviceUnitConfiguration service.
     *
     * @return proxy for service
     */
    protected DeviceUnitConfiguration lookUpConfigService() {
        // This runs during field initialisation, so the service is looked up once, when the page
        // is constructed.
        return CoreAccess.getService(DeviceUnitConfiguration.class);
    }

}
