/*
 * Shows details of the selected connector socket and the device on it, in a scrolled form with an
 * editable connector name, connector type and speed, device model and IMEI or MEID, software,
 * sales item or customization, memory, SIM lock, home calibration and a more-info link. The
 * injected workbench selection and model update events drive it: setConnector and setDevice (or
 * clearConnector and clearDevice) store the new model objects at once and post the widget updates
 * to the UI thread with asyncExec. The asynchronous runnables read the shared fields again when
 * they run, so a newer selection or a clear wins. Renaming happens in ConnectorNameListener, which
 * checks the typed name, renames the socket and its companion sockets, and notifies the model so
 * all listeners refresh.
 */
package com.velnenor.cs.ma3.client.emma.ui.connectordetailsview;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.client.api.util.UIResourceUtil;
import com.velnenor.cs.ma.domain.device.DeviceID;
import com.velnenor.cs.ma.domain.product.MEID;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.adapters.ModelImage;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdateListener;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdatedEvent;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUtil;
import com.velnenor.cs.ma3.client.emma.ui.util.CopyTextProvider;
import com.velnenor.cs.ma3.client.emma.ui.util.CopyToClipBoard;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;
import com.velnenor.cs.ma3.client.emma.ui.view.FocusBorderViewPart;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Registered with ModelHandler as a model listener once its widgets exist, and removed again in
 * dispose.
 */
public class ConnectorDetailsView extends FocusBorderViewPart implements ModelUpdateListener {
    public static final String ID = "com.velnenor.cs.ma3.client.emma.ui.connectordetailsview"; //$NON-NLS-1$
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Written from model and selection callbacks and read in UI runnables. The field is volatile
     * so a runnable sees a clear or change made on another thread. Null means no connector is
     * shown, and modelUpdated then ignores every event.
     */
    private volatile ConnectorSocketModel aCurrentConnSocket;
    /**
     * The device whose details are shown. setDevice writes it before posting its runnable, and the
     * runnable reads it again when it runs.
     */
    private DeviceUnitModel aCurrentDevice;
    private FormToolkit aToolkit;
    private ScrolledForm aForm;
    private Text aConnectorNameText;
    private Label aConnectorNameLabel;
    private Label aConnectorTypeIcon;
    private Label aConnectorTypeLabel;
    private Label aConnectorSpeedLabel;
    private Label aConnectedItemIcon;
    private Label aModelTextLabel;
    private Label aImeiOrMeidHeader;
    private Label aImeiOrMeidTextLabel;
    /**
     * Each of the three Detail fields pairs a header label with a wrapping value label, as built
     * by addDetail.
     */
    private Detail aMemoryDetail;
    private Detail aSoftwareDetail;
    private Detail aCustomizationOrSpcDetail;
    private Composite aHomeCalibratedPanel;
    private Label aHomeCalibratedLabel;
    private Label aSIMLockedLabel;
    private Label aSIMLockedIcon;
    /**
     * Text form of the SIM lock state, for example the SimLock label text, a space, and the locked
     * message. It is used only for clipboard text because the state itself is shown as an icon.
     */
    private String aSIMLockedStatus;
    private Label aAdditionalActivatedData;
    private Label aAdditionalRollbackData;
    private Hyperlink aMoreInfoLink;
    /**
     * Set true once setDevice fills the fields and false by clearDevice. It decides whether the
     * copy menu is enabled.
     */
    private boolean aHasDeviceData;
    /**
     * Every widget in this list is enabled or disabled together by enableDeviceInfoFields. The
     * connector speed label is among them, so it greys out with the device part.
     */
    private final List<Label> aDeviceInfoLabels = new ArrayList<>();
    /**
     * Service of the session on the shown device, taken from DeviceUnitSessionModel events. It is
     * added to the copied text only while a device is also shown.
     */
    private EssService aCurrentService;
    private Label aDeviceModelHeader;
    /**
     * Used by setDevice to look up a device image by product id and model when the device has no
     * icon bytes of its own.
     */
    private UIResourceUtil aUIResourceUtil;
    @Inject
    private MPart aPart;

    /**
     * Add detail to the specified composite
     *
     * @param pParent The parent composite to add the detail to
     * @param pDetailName The name of the detail
     * @param pLabelGroup The group the created labels are added to, may be null
     * @return The created detail object
     */
    private Detail addDetail(Composite pParent, String pDetailName, List<Label> pLabelGroup) {
        // Builds a separator, a bold header and an empty wrapping value label, in that order, so
        // each detail starts with a rule above its header.
        addSeparator(pParent);
        Label vHeaderLabel = addHeader(pParent, pDetailName);
        Label vValueLabel = aToolkit.createLabel(pParent, "", SWT.WRAP); //$NON-NLS-1$
        // With a non-null group, both labels are disabled and enabled together with the other
        // device fields.
        if (pLabelGroup != null) {
            pLabelGroup.add(vHeaderLabel);
            pLabelGroup.add(vValueLabel);
        }
        // Each call replaces aUIResourceUtil with a new instance made from this class's OSGi
        // bundle context. The view keeps the one from the last addDetail call.
        Bundle vBundle = FrameworkUtil.getBundle(getClass());
        BundleContext vContext = vBundle.getBundleContext();
        aUIResourceUtil = new UIResourceUtil(vContext);
        return new Detail(vHeaderLabel, vValueLabel);
    }

    /**
     * Add a header label to the specified composite
     *
     * @param pParent The parent composite to add the label to
     * @param pHeader The header label text
     * @return The created label
     */
    private Label addHeader(Composite pParent, String pHeader) {
        Label vLabel = aToolkit.createLabel(pParent, pHeader);
        // Bold default JFace font. The CSS id lets the e4 theme style every header label that this
        // helper creates.
        vLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        vLabel.setData("org.eclipse.e4.ui.css.id", "HeaderLabel");
        return vLabel;
    }

    /**
     * Add a separator line to the specified composite
     *
     * @param pParent The parent composite to add the line to
     */
    private void addSeparator(Composite pParent) {
        Label vSeparator = aToolkit.createSeparator(pParent, SWT.HORIZONTAL);
        // FILL_GRAB makes the separator span the full width of the TableWrapLayout column.
        vSeparator.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
    }

    /**
     * Called from Model handler
     */
    void clearConnector() {
        // The field is cleared at once on the calling thread, so a setConnector runnable still
        // pending in the queue finds null and skips its update.
        aLogger.debug("Setting connector to null (was "+ aCurrentConnSocket +")");
        aCurrentConnSocket = null;
        // Widgets may only be touched on the UI thread, so the reset is posted there. The disposed
        // check covers a view closed before the runnable runs.
        Display.getDefault().asyncExec(() -> {
            if (aConnectorNameText.isDisposed()) {
                return;
            }
            aConnectorNameText.setText(""); //$NON-NLS-1$
            aConnectorTypeLabel.setText(""); //$NON-NLS-1$
            aConnectorSpeedLabel.setText(""); //$NON-NLS-1$
            aConnectorTypeIcon.setImage(null);
            enableConnectorInfoFields(false);
        });
    }

    /**
     * Called from Model handler
     */
    protected void clearDevice() {
        // All resets run on the UI thread. The check on the model label returns early when the
        // view was disposed before the runnable ran.
        Display.getDefault().asyncExec(() -> {
            if (aModelTextLabel.isDisposed()) {
                return;
            }
            // Turning this flag off also disables the copy menu through the provider's isEnabled.
            aHasDeviceData = false;
            aModelTextLabel.setText(""); //$NON-NLS-1$
            aImeiOrMeidTextLabel.setText(""); //$NON-NLS-1$
            aMemoryDetail.setText(""); //$NON-NLS-1$
            aSoftwareDetail.setText(""); //$NON-NLS-1$
            aCustomizationOrSpcDetail.setText(""); //$NON-NLS-1$
            aImeiOrMeidHeader.setText(""); //$NON-NLS-1$
            aDeviceModelHeader.setText(""); //$NON-NLS-1$
            enableDeviceInfoFields(false);
            // The connected item image is built from bytes in setDevice and owned by this view, so
            // it is detached first and then disposed.
            Image vImage = aConnectedItemIcon.getImage();
            if(vImage != null) {
                aConnectedItemIcon.setImage(null);
                vImage.dispose();
            }
            aHomeCalibratedLabel.setText(""); //$NON-NLS-1$
            aSIMLockedLabel.setText(""); //$NON-NLS-1$
            aSIMLockedStatus = ""; //$NON-NLS-1$
            // The SIM lock icon is only detached here and not disposed.
            Image vSIMLockIcon = aSIMLockedIcon.getImage();
            if(vSIMLockIcon != null) {
                aSIMLockedIcon.setImage(null);
            }
            aAdditionalActivatedData.setText(""); //$NON-NLS-1$
            aAdditionalRollbackData.setText(""); //$NON-NLS-1$
            // The more-info link is hidden and the form reflowed with a cache flush, so the
            // emptied rows shrink.
            aMoreInfoLink.setVisible(false);
            reflow(aForm, true);
        });
    }

    /**
     * Guards reflow against a form that was disposed while a runnable waited in the queue.
     */
    private static void reflow(SharedScrolledComposite pComposite, boolean pFlushCache) {
        if (!pComposite.isDisposed()) {
            pComposite.reflow(pFlushCache);
        }
    }

    /**
     * Order matters. createConnectorPart must run before createConnectedItemPart, which adds the
     * speed label to the device label group. All parts must exist before the two enable calls,
     * which walk those widgets and the more-info link.
     */
    private void createBody(Composite pFormBody) {
        TableWrapLayout vFormLayout = new TableWrapLayout();
        pFormBody.setLayout(vFormLayout);

        createConnectorPart(pFormBody);
        createConnectedItemPart(pFormBody);
        createDetailsPart(pFormBody);
        // The view starts greyed out until a selection brings connector and device data.
        enableConnectorInfoFields(false);
        enableDeviceInfoFields(false);
    }

    /**
     * Builds the "connected item" section: a header in a FormLayout composite pinned to the top
     * left, then a two-column grid with the device icon on the left and a vertical stack of model
     * and IMEI or MEID header and value labels on the right.
     */
    private void createConnectedItemPart(Composite pParent) {
        Composite vHeaderComp = aToolkit.createComposite(pParent, SWT.NONE);
        vHeaderComp.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
        vHeaderComp.setLayout(new FormLayout());
        // aConnectorSpeedLabel must already exist here. Otherwise a null would enter the list and
        // enableDeviceInfoFields would fail on it.
        aDeviceInfoLabels.add(aConnectorSpeedLabel);
        Label vHeaderLabel = addHeader(vHeaderComp, EmmaUIMessages.ConnectorDetailsView_ConnectedItem);
        aDeviceInfoLabels.add(vHeaderLabel);
        FormData vHeaderLabelData = new FormData();
        vHeaderLabelData.left = new FormAttachment(0,0);
        vHeaderLabelData.top = new FormAttachment(0,0);
        vHeaderLabel.setLayoutData(vHeaderLabelData);

        Composite vConnectedItemPanel = aToolkit.createComposite(pParent, SWT.NONE);
        GridLayout vGridLayout = new GridLayout(2, false);
        vConnectedItemPanel.setLayout(vGridLayout);

        aConnectedItemIcon = aToolkit.createLabel(vConnectedItemPanel, ""); //$NON-NLS-1$
        aConnectedItemIcon.setImage(null);
        // The icon stays at the top of its grid cell while the text column beside it grows.
        GridData vGridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        aConnectedItemIcon.setLayoutData(vGridData);
        aDeviceInfoLabels.add(aConnectedItemIcon);

        Composite vConnectedItemDetailsPanel = aToolkit.createComposite(vConnectedItemPanel, SWT.NONE);
        RowLayout vRowLayout = new RowLayout(SWT.VERTICAL);
        vConnectedItemDetailsPanel.setLayout(vRowLayout);

        // Headers start empty. setDevice fills them with "Model" and "IMEI:" or "MEID:", and
        // clearDevice blanks them again.
        aDeviceModelHeader = addHeader(vConnectedItemDetailsPanel, ""); //$NON-NLS-1$
        aDeviceInfoLabels.add(aDeviceModelHeader);
        aModelTextLabel = aToolkit.createLabel(vConnectedItemDetailsPanel, ""); //$NON-NLS-1$
        aDeviceInfoLabels.add(aModelTextLabel);
        aImeiOrMeidHeader = addHeader(vConnectedItemDetailsPanel, ""); //$NON-NLS-1$
        aDeviceInfoLabels.add(aImeiOrMeidHeader);
        aImeiOrMeidTextLabel = aToolkit.createLabel(vConnectedItemDetailsPanel, ""); //$NON-NLS-1$
        aDeviceInfoLabels.add(aImeiOrMeidTextLabel);
    }

    /**
     * Builds the editable connector name field and a horizontal row with the type icon, type name
     * and USB speed, followed by a separator.
     */
    private void createConnectorPart(Composite pFormBody) {
        aConnectorNameLabel = addHeader(pFormBody, EmmaUIMessages.ConnectorDetailsView_Connector);
        aConnectorNameText = aToolkit.createText(pFormBody, ""); //$NON-NLS-1$
        aConnectorNameText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

        // One listener handles both focus loss and Enter, so a rename is applied either when the
        // field is left or when Enter is pressed.
        ConnectorNameListener vNameListener = new ConnectorNameListener();
        aConnectorNameText.addFocusListener(vNameListener);
        aConnectorNameText.addKeyListener(vNameListener);

        Composite vConnectorTypePanel = aToolkit.createComposite(pFormBody, SWT.NONE);
        RowLayout vConnectorTypePanelLayout = new RowLayout(SWT.HORIZONTAL);
        vConnectorTypePanel.setLayout(vConnectorTypePanelLayout);
        aConnectorTypeIcon = aToolkit.createLabel(vConnectorTypePanel, ""); //$NON-NLS-1$
        aConnectorTypeIcon.setImage(null);
        aConnectorTypeLabel = aToolkit.createLabel(vConnectorTypePanel, ""); //$NON-NLS-1$
        aConnectorSpeedLabel = aToolkit.createLabel(vConnectorTypePanel, ""); //$NON-NLS-1$

        addSeparator(pFormBody);
    }

    /**
     * Detail order on screen is software, sales item, then memory. The sales item detail's header
     * may later switch to Customization in setDevice.
     */
    private void createDetailsPart(Composite pParent) {
        aSoftwareDetail = addDetail(pParent, EmmaUIMessages.ConnectorDetailsView_Software, aDeviceInfoLabels);
        aCustomizationOrSpcDetail = addDetail(pParent, EmmaUIMessages.ConnectorDetailsView_SalesItem, aDeviceInfoLabels);
        aMemoryDetail = addDetail(pParent, EmmaUIMessages.ConnectorDetailsView_MemoryConfiguration, aDeviceInfoLabels);
        addSeparator(pParent);
        Label vAdditionalInfoLabel = addHeader(pParent, EmmaUIMessages.ConnectorDetailsView_AdditionalInfo);
        aDeviceInfoLabels.add(vAdditionalInfoLabel);
        // Inside the additional-info section, widgets follow this order: SIM lock row, activated
        // data, rollback data, home calibration row, then the more-info link.
        createSimLockParts(pParent);
        aAdditionalActivatedData = aToolkit.createLabel(pParent, "", SWT.WRAP); //$NON-NLS-1$
        aDeviceInfoLabels.add(aAdditionalActivatedData);
        aAdditionalRollbackData = aToolkit.createLabel(pParent, "", SWT.WRAP); //$NON-NLS-1$
        aDeviceInfoLabels.add(aAdditionalRollbackData);
        createHomeCalibrationParts(pParent);
        createMoreInfoPart(pParent);
    }

    /**
     * Its panel's layout data is replaced in setDevice to show the row or collapse it.
     */
    private void createHomeCalibrationParts(Composite pParent) {
        aHomeCalibratedPanel = aToolkit.createComposite(pParent, SWT.NONE);
        RowLayout vHomeCalibratedPanelLayout = new RowLayout(SWT.HORIZONTAL);
        // A zero left margin keeps the row in line with the other labels of the form.
        vHomeCalibratedPanelLayout.marginLeft = 0;
        aHomeCalibratedPanel.setLayout(vHomeCalibratedPanelLayout);
        aHomeCalibratedLabel = aToolkit.createLabel(aHomeCalibratedPanel, ""); //$NON-NLS-1$
        aDeviceInfoLabels.add(aHomeCalibratedLabel);
    }

    /**
     * Builds a horizontal row with the SimLock caption and a lock icon that setDevice picks by
     * lock state.
     */
    private void createSimLockParts(Composite pParent) {
        Composite vSIMLockPanel = aToolkit.createComposite(pParent, SWT.NONE);
        RowLayout vSIMLockPanelLayout = new RowLayout(SWT.HORIZONTAL);
        vSIMLockPanelLayout.marginLeft = 0;
        vSIMLockPanel.setLayout(vSIMLockPanelLayout);
        aSIMLockedLabel = aToolkit.createLabel(vSIMLockPanel, ""); //$NON-NLS-1$
        aSIMLockedIcon = aToolkit.createLabel(vSIMLockPanel, ""); //$NON-NLS-1$
        aSIMLockedIcon.setImage(null);
        aDeviceInfoLabels.add(aSIMLockedLabel);
        aDeviceInfoLabels.add(aSIMLockedIcon);
    }

    private void createMoreInfoPart(Composite pParent){
        aMoreInfoLink = aToolkit.createHyperlink(pParent, EmmaUIMessages.ConnectorDetailsView_MoreInfo, 0);
        // The link starts hidden. setDevice shows it only when the device has more-info text.
        aMoreInfoLink.setVisible(false);
        aMoreInfoLink.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent pE) {
                // A click when no device is shown does nothing. Otherwise the dialog opens later
                // on the UI thread with the device's more-info text.
                if (aCurrentDevice == null) {
                    return;
                }

                Display vDisplay = Display.getDefault();
                vDisplay.asyncExec(() -> {
                    MoreInfoDialog vDialog = new MoreInfoDialog(vDisplay.getActiveShell(), aToolkit, aCurrentDevice.getMoreInfo());
                    vDialog.open();
                });

            }
        });
    }

    /**
     * Create contents of the view part
     *
     * @param pParent The parent control of the part
     */
    @PostConstruct
    public void createPartControl(final Composite pParent) {
        // The superclass builds the bordered container first, which getContentComposite returns
        // below.
        super.createPartControl(pParent, aPart);
        Activator vActivator = Activator.getInstance();
        final Display vDisplay = pParent.getDisplay();
        // The toolkit must be set before createBody, since every widget helper in this class
        // creates its widgets through it.
        aToolkit = vActivator.getFormToolkit(vDisplay);
        aForm = aToolkit.createScrolledForm(getContentComposite());
        createBody(aForm.getBody());
        aToolkit.paintBordersFor(aForm.getBody());

        // Builds a copy menu on the form whose text comes from the provider below. The clipboard
        // helper is disposed together with the form.
        final CopyToClipBoard vCopyToClipBoard = new CopyToClipBoard(vDisplay);
        vCopyToClipBoard.createCopyMenu(aForm, new CopyTextProvider() {
            @Override
            public String getText() {
                // Lines alternate header then value, in on-screen order. The more-info text is
                // added only when a device is shown and its text is not empty. Otherwise an empty
                // string takes its place.
                String vDeviceInfo = StringUtility.concatenateWithNewLine(true, new String[] {
                        EmmaUIMessages.ConnectorDetailsView_Model,
                        aModelTextLabel.getText(),
                        aImeiOrMeidHeader.getText(),
                        aImeiOrMeidTextLabel.getText(),
                        aSoftwareDetail.getHeader(),
                        aSoftwareDetail.getText(),
                        aCustomizationOrSpcDetail.getHeader(),
                        aCustomizationOrSpcDetail.getText(),
                        aMemoryDetail.getHeader(),
                        aMemoryDetail.getText(),
                        EmmaUIMessages.ConnectorDetailsView_AdditionalInfo,
                        aSIMLockedStatus,
                        aAdditionalActivatedData.getText(),
                        aAdditionalRollbackData.getText(),
                        aHomeCalibratedLabel.getText(),
                        aCurrentDevice == null || aCurrentDevice.getMoreInfo().isEmpty() ? "" : aCurrentDevice.getMoreInfo()
                });
                // The selected service caption and name are appended at the end only when both a
                // device and a service are known.
                if (aCurrentDevice != null && aCurrentService != null) {
                    vDeviceInfo += EmmaUIMessages.ConnectorDetailsView_SelectedService;
                    vDeviceInfo += aCurrentService.getName();
                }
                return vDeviceInfo;
            }

            @Override
            public boolean isEnabled() {
                // Copying is offered only while device details are shown.
                return aHasDeviceData;
            }
        }, true);
        aForm.addDisposeListener(new org.eclipse.swt.events.DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent pE) {
                vCopyToClipBoard.dispose();
            }
        });
        // Registered last, so updates can only arrive after every widget field has been assigned.
        ModelHandler.getInstance().addModelListener(this, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreDestroy
    public void dispose() {
        // Removed through the update handler before the superclass disposes the widgets.
        ModelHandler.getInstance().getUpdateHandler().removeModelListener(this);
        super.dispose();
    }

    /**
     * The name field is both non-editable and disabled while no connector is shown, so no rename
     * can start.
     */
    private void enableConnectorInfoFields(boolean pEnable) {
        aConnectorNameLabel.setEnabled(pEnable);
        aConnectorNameText.setEditable(pEnable);
        aConnectorNameText.setEnabled(pEnable);
    }

    /**
     * Walks the whole device label group, then the more-info link, which is kept out of the list.
     */
    private void enableDeviceInfoFields(boolean pEnable) {
        for (Label vLabel : aDeviceInfoLabels) {
            vLabel.setEnabled(pEnable);
        }
        aMoreInfoLink.setEnabled(pEnable);
    }

    private void layoutForm() {
        if (!aForm.getBody().isDisposed()) {
            // layout done several times/end of the method,
            // tear down of composites make it necessary to specify flush of children and there for layout(true)
            aForm.getBody().layout(true);

        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void modelUpdated(ModelUpdatedEvent pUpdatedEvent) {
        // Events are matched against a local copy of the volatile socket field, so one consistent
        // socket is used for the whole method.
        PlatformObject vObject = pUpdatedEvent.getObject();
        boolean vLayoutNeeded = false;
        ConnectorSocketModel vCurrConnSocket = aCurrentConnSocket;
        // With no connector shown, every event is dropped, including device and session events.
        if (vCurrConnSocket == null) {
            return;
        }
        // The identity check means only the exact shown socket object counts. A removal clears
        // both parts, and any other event re-reads its name, type, speed and connected device.
        if (vObject == vCurrConnSocket) {

            if (pUpdatedEvent.isOfType(ModelUpdatedEvent.UpdateType.OBJECT_REMOVED)) {
                clearConnector();
                clearDevice();
            } else {
                setConnector(vCurrConnSocket);
                setDevice(vCurrConnSocket.getConnectedDevice());
            }
            vLayoutNeeded = true;
        } else if (vObject instanceof DeviceUnitModel) {
            if (vObject.equals(vCurrConnSocket.getConnectedDevice())) {
                setDevice((DeviceUnitModel) vObject);
                vLayoutNeeded = true;
            }
        } else if (vObject instanceof DeviceUnitSessionModel) {
            DeviceUnitSessionModel vDeviceUnitSessionModel = (DeviceUnitSessionModel) vObject;
            DeviceUnitModel vDeviceUnitModel = vDeviceUnitSessionModel.getConnectedDevice();
            if (vCurrConnSocket.getConnectedDevice() == vDeviceUnitModel) {
                aCurrentService = ((DeviceUnitSessionModel) vObject).getCurrentService();
            }
            vLayoutNeeded = true;
        }

        // A single layout is posted for all matched cases and runs after the runnables queued by
        // the set and clear calls above.
        if (vLayoutNeeded) {
            Display.getDefault().asyncExec(this::layoutForm);
        }
    }

    /**
     * @param pErrorMessage Error message to be displayed to the user.
     */
    protected void notifyRenameProblem(String pErrorMessage) {
        // Opens an information dialog on the active shell. Then the field is reset to the socket's
        // stored name and selected, so the user can retype it.
        EmmaMessageDialog.openInformation(Display.getDefault().getActiveShell().getShell(), EmmaUIMessages.ConnectorDetailsView_RenameConnector,
                pErrorMessage);
        aConnectorNameText.setText(aCurrentConnSocket.getName());
        aConnectorNameText.setSelection(0, aConnectorNameText.getTextLimit());
    }

    /**
     * @param pSelection The current selection
     */
    @Inject
    void setSelection(@Optional @Named(IServiceConstants.ACTIVE_SELECTION) final Object pSelection) {
        // Only a connector socket selection fills the view. Any other selection, or none, clears
        // both the connector and device parts.
        if (pSelection instanceof ConnectorSocketModel) {
            ConnectorSocketModel vConnSocket = (ConnectorSocketModel) pSelection;
            setConnector(vConnSocket);
            DeviceUnitModel vDevice = vConnSocket.getConnectedDevice();
            setDevice(vDevice);
        } else {
            clearConnector();
            clearDevice();
        }
        // Posted after the set or clear runnables, so the layout sees their new texts.
        Display.getDefault().asyncExec(this::layoutForm);
    }

    /**
     * Called from model handler
     *
     * @param pConnSocket The connector socket to set
     */
    protected void setConnector(ConnectorSocketModel pConnSocket) {
        // Null is rejected here. Callers that want to clear the view call clearConnector instead.
        if(pConnSocket == null) {
            throw new IllegalArgumentException("Specified connector may not be 'null'.");
        }
        // Name, speed and type are read on the calling thread. The runnable only writes them into
        // widgets.
        aCurrentConnSocket = pConnSocket;
        final String vName = pConnSocket.getName();
        final String vSpeed = pConnSocket.getConnector().getUSBSpeed();
        final String vType = ModelUtil.getConnectorSocketTypeName(pConnSocket);
        Display.getDefault().asyncExec(() -> {
            // Skips when the connector was cleared after this call or the view was disposed.
            if (aCurrentConnSocket == null || aConnectorNameText.isDisposed()) {
                return;
            }
            aConnectorNameText.setText(vName);
            aConnectorTypeLabel.setText(vType);
            aConnectorSpeedLabel.setText(vSpeed);
            // The socket is adapted to ModelImage to get the icon for its connector type.
            ModelImage vConnImg = pConnSocket.getAdapter(ModelImage.class);
            aConnectorTypeIcon.setImage(vConnImg.getNormalImage());
            enableConnectorInfoFields(true);
        });

    }

    /**
     * Called from Model handler
     *
     * @param pDevice The device to show, or null to clear the device details
     */
    protected void setDevice(DeviceUnitModel pDevice) {
        // A null device is stored and then cleared at once, with no runnable of its own.
        aCurrentDevice = pDevice;
        if (aCurrentDevice == null) {
            clearDevice();
            return;
        }
        final Display vDisplay = Display.getDefault();
        // The runnable reads aCurrentDevice again instead of the parameter, so when several calls
        // queue up, each shows the latest device.
        vDisplay.asyncExec(() -> {
            // If the device was cleared meanwhile, only the form is reflowed.
            if (aCurrentDevice == null || aModelTextLabel.isDisposed()) {
                reflow(aForm, true);
                return;
            }
            aHasDeviceData = true;
            String vModelValue = aCurrentDevice.getModel();
            vModelValue = StringUtility.concatenateStringIfMissing(vModelValue, StringUtility.NEW_LINE);

            aModelTextLabel.setText(vModelValue);
            aModelTextLabel.pack();
            aDeviceModelHeader.setText(EmmaUIMessages.ConnectorDetailsView_Model);
            DeviceID<?> vDeviceID = aCurrentDevice.getDeviceID();
            // The header depends on the ID type: "MEID:" for an MEID, "IMEI:" for any other ID,
            // and empty when there is no ID.
            String vImeiOrMeidHeaderValue = "";
            if (vDeviceID != null) {
                vImeiOrMeidHeaderValue = vDeviceID instanceof MEID ? "MEID:" : "IMEI:";
            }
            String vImeiOrMeidTextLabelValue = vDeviceID == null ? "" : vDeviceID.toString();
            vImeiOrMeidTextLabelValue = StringUtility.concatenateStringIfMissing(vImeiOrMeidTextLabelValue, StringUtility.NEW_LINE);
            aImeiOrMeidHeader.setText(vImeiOrMeidHeaderValue);
            aImeiOrMeidTextLabel.setText(vImeiOrMeidTextLabelValue);
            String vSoftwareInfo = aCurrentDevice.getSoftwareInfo();
            aSoftwareDetail.setText(vSoftwareInfo);
            String vMemoryInfo = aCurrentDevice.getMemoryConfiguration();
            aMemoryDetail.setText(vMemoryInfo);
            String vSpcInfo = aCurrentDevice.getSpcInfo();
            String vCustomizationInfo = aCurrentDevice.getCustomizationInfo();

            // The SPC info wins when it has any non-blank text. For example, SPC "  " and
            // customization "X" give the Customization header with "X", while SPC "A" gives the
            // sales item header with "A" whatever the customization holds. With both blank, the
            // sales item header is shown with no value.
            if (vSpcInfo == null || vSpcInfo.trim().isEmpty()) {
                if (vCustomizationInfo != null && !vCustomizationInfo.trim().isEmpty()) {
                    aCustomizationOrSpcDetail.setHeader(EmmaUIMessages.ConnectorDetailsView_Customization);
                    aCustomizationOrSpcDetail.setText(vCustomizationInfo);
                } else {
                    aCustomizationOrSpcDetail.setHeader(EmmaUIMessages.ConnectorDetailsView_SalesItem);
                    aCustomizationOrSpcDetail.setText("");
                }
            } else {
                aCustomizationOrSpcDetail.setHeader(EmmaUIMessages.ConnectorDetailsView_SalesItem);
                aCustomizationOrSpcDetail.setText(vSpcInfo);
            }
            // The label is reset first so a previous device's calibration text never stays
            // visible.
            aHomeCalibratedLabel.setText(""); //$NON-NLS-1$
            // Set style depending on HomeCalibrated status. Only show the label information for Emma clients
            String vHomeCalibrationed = aCurrentDevice.getHomeCalibrationInfo();
            // The row is filled only for Emma clients when the device has calibration text. In
            // every other case it collapses to zero height.
            if (ClientInfoHelper.getClientInfo().isEmma() && vHomeCalibrationed != null
                    && !vHomeCalibrationed.isEmpty()) {
                vHomeCalibrationed = StringUtility.removeEndingString(vHomeCalibrationed, StringUtility.NEW_LINE);
                aHomeCalibratedLabel.setText(vHomeCalibrationed);
                // Red text marks a home-calibrated device. Otherwise the dark theme foreground or
                // the default color is used.
                if(aCurrentDevice.isHomeCalibrated()==true){
                    aHomeCalibratedLabel.setForeground(new Color(new RGB(255, 0, 0)));
                }else{
                    if (GuiUtil.isDarkMode()) {
                        aHomeCalibratedLabel.setForeground(new Color(GuiUtil.getDarkForeground()));
                    } else {
                        aHomeCalibratedLabel.setForeground(null);
                    }
                }
                // A height hint of -1 (SWT.DEFAULT) lets the row take its natural height, and the
                // parent is laid out again with flushed caches.
                TableWrapData gridData = new TableWrapData();
                gridData.heightHint = -1;
                aHomeCalibratedPanel.setLayoutData(gridData);
                aHomeCalibratedPanel.getParent().layout(true);
            } else {
                // A zero height hint hides the row while it keeps its place in the layout order.
                TableWrapData gridData = new TableWrapData();
                gridData.heightHint = 0;
                aHomeCalibratedPanel.setLayoutData(gridData);
                aHomeCalibratedPanel.getParent().layout(true);
            }

            // SimLock
            // Set icon depending on simlock status. Show only if simlocked/unlocked is set.
            DeviceUnitDescriptor.SimLockStatus vSimLockStatus = aCurrentDevice.getSimLockStatus();
            // Icon and status start empty. Only Locked or Unlocked set an icon and a status text.
            // Any other non-null state shows the caption with no icon, and a null state shows
            // nothing.
            Image vLockedIcon = null;
            aSIMLockedLabel.setText(""); //$NON-NLS-1$
            aSIMLockedStatus = ""; //$NON-NLS-1$
            if (vSimLockStatus != null) {
                aSIMLockedLabel.setText(EmmaUIMessages.ConnectorDetailsView_SimLock);

                switch (vSimLockStatus) {
                    case Locked:
                        vLockedIcon = EmmaImages.getImage(
                                GuiUtil.isDarkMode() ? "images/16x16-lock_dark.png" : "images/16x16-lock.png");
                        // The status joins the caption just set on the label with the locked
                        // message, for the clipboard text.
                        aSIMLockedStatus = aSIMLockedLabel.getText() + " " + EmmaUIMessages.ConnectorDetailsView_SimLocked;
                        break;
                    case Unlocked:
                        vLockedIcon = EmmaImages.getImage(
                                GuiUtil.isDarkMode() ? "images/16x16-lock-open_dark.png" : "images/16x16-lock-open.png");
                        aSIMLockedStatus = aSIMLockedLabel.getText() + " " + EmmaUIMessages.ConnectorDetailsView_SimUnlocked;
                        break;
                    default:
                        break;
                }
            }
            // Always applied, so a null icon clears the previous device's lock icon.
            aSIMLockedIcon.setImage(vLockedIcon);
            String vAdditionalActivatedInfo = aCurrentDevice.getAdditionalActivatedInfo();
            vAdditionalActivatedInfo = StringUtility.removeEndingString(vAdditionalActivatedInfo, StringUtility.NEW_LINE);
            aAdditionalActivatedData.setText(vAdditionalActivatedInfo);

            String vAdditionalRollbackInfo = aCurrentDevice.getAdditionalRollbackInfo();
            vAdditionalRollbackInfo = StringUtility.removeEndingString(vAdditionalRollbackInfo, StringUtility.NEW_LINE);
            aAdditionalRollbackData.setText(vAdditionalRollbackInfo);
            // The link shows only when the device's more-info text is not empty.
            aMoreInfoLink.setVisible(!aCurrentDevice.getMoreInfo().isEmpty());
            // A device that is no longer connected keeps its values on screen but is greyed out.
            enableDeviceInfoFields(!aCurrentDevice.isNoLongerConnected());

            // The device's own icon bytes are tried first, then an image found by product id and
            // model. With neither, the icon is cleared.
            byte[] vDeviceIconBytes = aCurrentDevice.getDeviceIcon();
            if (vDeviceIconBytes == null) {
                vDeviceIconBytes = aUIResourceUtil
                        .getDeviceImageFromProductIdAndModel(aCurrentDevice.getProductId(), aCurrentDevice.getModel(), true);
            }
            if (vDeviceIconBytes != null) {
                ByteArrayInputStream vByteArrayInputStream = null;
                try {
                    vByteArrayInputStream = new ByteArrayInputStream(vDeviceIconBytes);
                    Image vDeviceImage = new Image(vDisplay, vByteArrayInputStream);
                    // The new image is set before the old one is disposed, so the label never
                    // holds a disposed image.
                    Image vOldImage = aConnectedItemIcon.getImage();
                    aConnectedItemIcon.setImage(vDeviceImage);
                    if (vOldImage != null) {
                        vOldImage.dispose();
                    }
                } finally {
                    // The stream is closed whether or not decoding the image succeeded.
                    StreamUtils.closeQuietly(vByteArrayInputStream);
                }
            } else {
                aConnectedItemIcon.setImage(null);
            }
            // layout done several times/end of the method, tear down of composites make it necessary to specify flush of children and there for layout(true)
            reflow(aForm, true);
        });
    }

    /**
     * Passing the focus request to the form
     */
    @Focus
    public void setFocus() {
        // Focus goes to the scrolled form and not to the name field, so no focus change on the
        // field can trigger a rename.
        aForm.setFocus();
    }


    /**
     * Applies a typed connector name when Enter is pressed or the name field loses focus. It works
     * on the outer view's current socket and name field.
     */
    class ConnectorNameListener implements KeyListener, FocusListener {
        /**
         * Key code 13 is the carriage return that SWT reports for the Enter key.
         */
        private static final int KEY_CODE_NEW_LINE = 13;
        /**
         * True while a key press is being handled. A focus loss during that time, such as when the
         * rename problem dialog takes focus, then does not apply the name a second time.
         */
        private boolean aIsCheckingNameAfterEnter = false;

        void checkAndApplyName() {
            /*
             * Unless the user enters a new name, this is a programmatically set focus event. In that case we do not
             * need or want any action!
             */
            String vSelectedName = aConnectorNameText.getText().trim();
            // A trimmed name equal to the current one is a no-op. For example, "  Port 1 " against
            // a stored "Port 1" does nothing, which also covers focus changes after text was set
            // by code.
            if (aCurrentConnSocket == null || vSelectedName.equals(aCurrentConnSocket.getName())) {
                return;
            }
            try {
                // The verifier gets the new name, the old name and all known connector names. It
                // signals a rejected name with IllegalConnectorNameException, and then nothing is
                // renamed.
                new ConnectorNameVerifier().verify(vSelectedName, aCurrentConnSocket.getName(),
                        Arrays.asList(ModelHandler.getInstance().getConnectorNames()));
                // Companion sockets found through the model get the same name. Ids with no socket
                // in the model are skipped.
                aCurrentConnSocket.getSocket().getCompanionLocationIds().forEach(pCompanionLocationId -> {
                    ConnectorSocketModel vCompanionConnectorSocket = ModelHandler.getInstance().getConnectorSocket(pCompanionLocationId);
                    if (vCompanionConnectorSocket != null) {
                        vCompanionConnectorSocket.setName(vSelectedName);
                    }
                });
                aCurrentConnSocket.setName(vSelectedName);
                // Notifies the model's listeners of the renamed socket, so this view and the
                // others refresh from the model.
                ModelHandler.getInstance().getUpdateHandler().notifyUpdated(aCurrentConnSocket, aCurrentConnSocket);
            } catch (ConnectorNameVerifier.IllegalConnectorNameException pEx) {
                aLogger.warn("Failed to rename " + pEx.getMessage());
                aLogger.trace(pEx);
                notifyRenameProblem(pEx.getMessage());
            } catch (IllegalArgumentException pIAEx) {
                aLogger.warn(EmmaUIErrorCodes.EC_B1_006, "Failed to rename " + pIAEx.getMessage(), pIAEx);
                notifyRenameProblem(EmmaUIMessages.ConnectorDetailsView_InternalError);
            }
        }

        @Override
        public void focusGained(FocusEvent pFocusEvent) {
            // No implementation needed. Abstract methods.
        }

        @Override
        public void focusLost(FocusEvent pFocusEvent) {
            // A focus loss applies the name unless an Enter key press is still being handled.
            if (!aIsCheckingNameAfterEnter) {
                checkAndApplyName();
            }
        }

        @Override
        public synchronized void keyPressed(KeyEvent pKeyEvent) {
            // The flag is raised for every key, not only Enter, and lowered after the check, so it
            // is set only while this method runs.
            aIsCheckingNameAfterEnter = true;
            if (pKeyEvent.keyCode == KEY_CODE_NEW_LINE) {
                checkAndApplyName();
            }
            aIsCheckingNameAfterEnter = false;
        }

        @Override
        public void keyReleased(KeyEvent pKeyEvent) {
            // No implementation needed. Abstract methods.
        }
    }
}
