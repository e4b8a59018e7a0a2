/*
 * Presents the local services in a filterable table with a properties section and a row of Update,
 * Delete, Export, Import and Close buttons, and hands each action to the LocalServiceAccess
 * handler. The constructor looks up the communication manager and registers a listener for
 * connection events; close disposes the table and removes that listener, so these two calls
 * bracket the dialog's life. Selection changes from the table and online/offline events both reach
 * the UI thread through asyncExec, and they decide which buttons are enabled. Update and delete
 * run on their own threads, report failures through an asynchronous error dialog and then ask the
 * handler to refresh the list.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.AbstractConnectionEvents;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.managelocalservices.ManageLocalServicesEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ColumnVisibility;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceListLogic;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceListMultipleSelectionListener;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceListTableComposite;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServicePropertiesCompositeFactory;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.StoredColumnVisibility;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.filter.FreeTextFilterCompositeFactory;
import com.velnenor.cs.ma3.client.emma.ui.serviceupdate.synchronization.ServiceUpdateResult;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;
import com.velnenor.swup.communication.manager.CommunicationManager;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Shows the local EssServices. This dialog contains a list of all services from the specified local directory. All
 * services can be updated and deleted.
 */
@SuppressWarnings("restriction")
public class ManageLocalServicesDialog extends Dialog implements ServiceListMultipleSelectionListener
{

    /**
     * Side gap for the filter row and the table, and the gap between the filter label and its text
     * field.
     */
    private static final int HORIZONTAL_MARGIN = 6;

    /**
     * Gap between the buttons, at the dialog edges, and between the filter, the table and the
     * properties section.
     */
    private static final int MARGIN = 10;

    /**
     * Percentage used with FormAttachment to pin an edge to the far right or bottom of the parent.
     */
    private static final int POS_PERCENT_100 = 100;

    private static final int OFFSET_NEGATIVE_5 = -5;

    /** The top shell. */
    private Shell aShell;

    /**
     * Initial shell size set in configureShell; the RESIZE and MAX styles added in the constructor
     * let the user change it afterwards.
     */
    private static final int SHELL_SIZE_WIDTH = 700;

    private static final int SHELL_SIZE_HEIGHT = 539;

    /**
     * Receives the table composite in createContents and is passed to the properties section,
     * which shows details for the selection.
     */
    private final ServiceListLogic aControllerLogic;

    /**
     * Does all the service work behind the buttons: reading the selection, updating, deleting,
     * exporting, importing and refreshing the list.
     */
    private final LocalServiceAccess aHandler;

    /**
     * Update, Delete and Export start disabled and are switched by listSelectionChanged; Import
     * and Close start enabled.
     */
    private Button aUpdateButton;
    private Button aDeleteButton;
    private Button aExportButton;
    private Button aImportButton;
    private Button aCloseButton;

    /** The Online/Offline message text box. */
    private MessageManagerProxy aMessageProxy;

    /**
     * Looked up once in the constructor and asked isOnline(true) whenever the button states or the
     * startup warning are decided.
     */
    private CommunicationManager aCommunicationManager;

    /** Listens when we go into online/offline state. */
    private ConnectionEventListener aEventListener;

    /**
     * Cached by getEventService; null until the first lookup.
     */
    private EventService aEventService;

    /** The logger instance. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Created in createContents and disposed in close.
     */
    private ServiceListTableComposite aServiceTable;

    /**
     * The constructor.
     *
     * @param pParentShell the shell
     * @param pControllerLogic the Manage service list controller logic
     * @param pServiceAccess controller for native service-related operations (e.g. preferences, importing services)
     */
    public ManageLocalServicesDialog(Shell pParentShell, ServiceListLogic pControllerLogic,
            LocalServiceAccess pServiceAccess)
    {
        super(pParentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
        aControllerLogic = pControllerLogic;

        aHandler = pServiceAccess;
        // Must be set before any asyncExec callback runs, since configureShell and
        // listSelectionChanged read it there.
        aCommunicationManager = getCommunicationManager();
        aEventListener = new ConnectionEventListener();
        // Registered here and removed only in close, so the listener stays active for as long as
        // the dialog is open.
        registerEventHandler(aEventListener);
    }

    /**
     * Builds the bottom button row: five push buttons of equal width, the first four chained from
     * the left edge and Close pinned to the right, all aligned to the top. Each button's natural
     * width is measured and the largest is applied to all; for natural widths of 80, 95, 90, 70
     * and 60 pixels, every button becomes 95 wide.
     */
    private Control createButtons(Composite pParent)
    {
        Composite vButtonComposite = new Composite(pParent, SWT.NONE);
        vButtonComposite.setLayout(new FormLayout());

        aUpdateButton = new Button(vButtonComposite, SWT.PUSH);
        aUpdateButton.setText(EmmaUIMessages.LocalUpdateDialog_UpdateSelected);
        aUpdateButton.setEnabled(false);

        aDeleteButton = new Button(vButtonComposite, SWT.PUSH);
        aDeleteButton.setText(EmmaUIMessages.LocalUpdateDialog_DeleteSelected);
        aDeleteButton.setEnabled(false);

        aExportButton = new Button(vButtonComposite, SWT.PUSH);
        aExportButton.setText(EmmaUIMessages.LocalUpdateDialog_ExportSelected);
        aExportButton.setEnabled(false);

        aImportButton = new Button(vButtonComposite, SWT.PUSH);
        aImportButton.setText(EmmaUIMessages.LocalUpdateDialog_Import);

        aCloseButton = new Button(vButtonComposite, SWT.PUSH);
        aCloseButton.setText(EmmaUIMessages.LocalUpdateDialog_Close);

        // Determine the widest button
        int vButtonWidth = aUpdateButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        vButtonWidth = Math.max(vButtonWidth, aDeleteButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        vButtonWidth = Math.max(vButtonWidth, aImportButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        vButtonWidth = Math.max(vButtonWidth, aExportButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        vButtonWidth = Math.max(vButtonWidth, aCloseButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);

        FormData vFormData = new FormData();
        vFormData.top = new FormAttachment(0, 0);
        vFormData.left = new FormAttachment(0, MARGIN);
        vFormData.height = SWT.DEFAULT;
        vFormData.width = vButtonWidth;
        aUpdateButton.setLayoutData(vFormData);

        vFormData = new FormData();
        vFormData.top = new FormAttachment(0, 0);
        // Each following button is attached to the right side of the one before it, so the order
        // of these attachments is the order on screen.
        vFormData.left = new FormAttachment(aUpdateButton, MARGIN);
        vFormData.height = SWT.DEFAULT;
        vFormData.width = vButtonWidth;
        aDeleteButton.setLayoutData(vFormData);

        vFormData = new FormData();
        vFormData.top = new FormAttachment(0, 0);
        vFormData.left = new FormAttachment(aDeleteButton, MARGIN);
        vFormData.height = SWT.DEFAULT;
        vFormData.width = vButtonWidth;
        aExportButton.setLayoutData(vFormData);

        vFormData = new FormData();
        vFormData.top = new FormAttachment(0, 0);
        vFormData.left = new FormAttachment(aExportButton, MARGIN);
        vFormData.height = SWT.DEFAULT;
        vFormData.width = vButtonWidth;
        aImportButton.setLayoutData(vFormData);

        vFormData = new FormData();
        vFormData.top = new FormAttachment(0, 0);
        // Close alone is anchored to the right edge at 100% minus MARGIN, so it stays
        // right-aligned when the dialog is widened.
        vFormData.right = new FormAttachment(POS_PERCENT_100, -MARGIN);
        vFormData.height = SWT.DEFAULT;
        vFormData.width = vButtonWidth;
        aCloseButton.setLayoutData(vFormData);

        // Listeners are attached last because addButtonListener reads all five button fields,
        // which are assigned by this point.
        addButtonListener();

        return vButtonComposite;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell pShell)
    {
        super.configureShell(pShell);
        // Kept for the async callbacks, which reach the display and open error dialogs through it.
        aShell = pShell;
        pShell.setImage(EmmaImages.getImage("images/16x16-emma-logo.png")); //$NON-NLS-1$
        pShell.setText(EmmaUIMessages.LocalUpdateDialog_ManageLocalServices);
        pShell.setSize(SHELL_SIZE_WIDTH, SHELL_SIZE_HEIGHT);

        // Deferred with asyncExec because JFace calls configureShell before createContents, so
        // aMessageProxy does not exist yet here; the queued check runs after the contents have
        // been built.
        aShell.getDisplay().asyncExec(() -> {
            if (!aCommunicationManager.isOnline(true))
            {
                // Display correct message when opening dialog
                aMessageProxy.setWarningMessage(EmmaUIMessages.LocalUpdateDialog_MustBeOnline);
            }
        });
    }

    /**
     * Lays out the form body from top to bottom: the filter label and text, the service table, the
     * properties section and the button row. The attachments make the table take whatever height
     * is left between the filter text and the properties section, while the section and the button
     * row keep their own heights at the bottom.
     */
    @Override
    // Suppressed so that dispose will be called by the Table
    @SuppressWarnings({"squid:S1854", "squid:S2095"})
    protected Control createContents(Composite pParent)
    {
        pParent.setLayout(new FillLayout(SWT.HORIZONTAL | SWT.VERTICAL));
        FormToolkit vToolkit = Activator.getInstance().getFormToolkit(pParent.getDisplay());
        Form vForm = vToolkit.createForm(pParent);
        // Shows the online warning in the form's message area; the queued check in configureShell
        // and onlineStatusChanged both depend on it.
        aMessageProxy = new MessageManagerProxy(vForm);
        Composite vBody = vForm.getBody();

        // The body layout is one flexible table and a line for buttons
        vBody.setLayout(new FormLayout());

        // Visible columns are stored under the same key that is given to the table.
        ColumnVisibility vColumnVisibility = new StoredColumnVisibility("ManageLocalServicesColumns");

        // The table is created before the filter text because the filter factory binds the text to
        // this table.
        aServiceTable = new ServiceListTableComposite(pParent.getShell(), "ManageLocalServicesColumns", vBody,
                vColumnVisibility, false, false, false);
        aControllerLogic.setTableComposite(aServiceTable);

        // Filter composite on top
        final Label vFilterLabel = vToolkit.createLabel(vBody, EmmaUIMessages.ServiceListUIHelper_Filter, SWT.NONE);
        Text vFilterText = FreeTextFilterCompositeFactory.createFilterText(vBody, aServiceTable);
        FormData vFD = new FormData();
        // The label is centered vertically on the filter text, so its position follows the text
        // rather than the top edge.
        vFD.top = new FormAttachment(vFilterText, HORIZONTAL_MARGIN, SWT.CENTER);
        vFD.left = new FormAttachment(0, HORIZONTAL_MARGIN);
        vFilterLabel.setLayoutData(vFD);

        vFD = new FormData();
        vFD.top = new FormAttachment(0, MARGIN);
        vFD.left = new FormAttachment(vFilterLabel, HORIZONTAL_MARGIN);
        vFD.right = new FormAttachment(POS_PERCENT_100, -HORIZONTAL_MARGIN);
        vFilterText.setLayoutData(vFD);

        // Create line of buttons on bottom
        Control vButtonComposite = createButtons(vBody);
        FormData vButtonFD = new FormData();
        // The button row is pinned to the bottom with a fixed height of 30, and the properties
        // section is attached above it.
        vButtonFD.bottom = new FormAttachment(POS_PERCENT_100, -MARGIN);
        vButtonFD.left = new FormAttachment(0, MARGIN);
        vButtonFD.right = new FormAttachment(POS_PERCENT_100, -MARGIN);
        vButtonFD.height = 30;
        vButtonComposite.setLayoutData(vButtonFD);

        // Create service properties section
        Section vPropSection = ServicePropertiesCompositeFactory.createPropertiesSection(
                vToolkit, vBody, aControllerLogic, false, false, 189);

        FormData vPropFD = new FormData(SWT.DEFAULT, SWT.DEFAULT);
        vPropFD.left = new FormAttachment(0, MARGIN);
        vPropFD.right = new FormAttachment(POS_PERCENT_100, OFFSET_NEGATIVE_5);
        // The section sits 5 pixels above the button row, so the button composite has to exist
        // before this attachment is made.
        vPropFD.bottom = new FormAttachment(vButtonComposite, OFFSET_NEGATIVE_5);
        vPropSection.setLayoutData(vPropFD);

        vFD = new FormData();
        vFD.top = new FormAttachment(vFilterText, MARGIN);
        vFD.left = new FormAttachment(0, HORIZONTAL_MARGIN);
        vFD.right = new FormAttachment(POS_PERCENT_100, -HORIZONTAL_MARGIN);
        // Because the table sits between the filter text and the properties section, it is the
        // only part that grows or shrinks when the dialog is resized.
        vFD.bottom = new FormAttachment(vPropSection, -MARGIN);
        aServiceTable.setLayoutData(vFD);

        if (!GuiUtil.isDarkMode())
        {
            // Outside dark mode the button row is painted white; in dark mode it keeps its default
            // background.
            vButtonComposite.setBackground(vForm.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        }

        // Call listSelectionChanged when selection has been made/removed
        aServiceTable.addServiceListMultipleSelectionListener(this);

        return vForm;
    }

    /**
     * One shared listener serves all five buttons and passes the source widget to buttonPressed,
     * which tells the buttons apart by identity.
     */
    private void addButtonListener()
    {
        SelectionAdapter vButtonListener = new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent pSelectionEvent)
            {
                buttonPressed(pSelectionEvent.widget);
            }
        };

        aUpdateButton.addSelectionListener(vButtonListener);
        aDeleteButton.addSelectionListener(vButtonListener);
        aImportButton.addSelectionListener(vButtonListener);
        aExportButton.addSelectionListener(vButtonListener);
        aCloseButton.addSelectionListener(vButtonListener);
    }

    /**
     * Chooses the action by the pressed button. Update and delete leave the UI thread so the
     * dialog stays responsive while the handler works; export, import and close run directly on
     * the UI thread.
     */
    private void buttonPressed(Widget pButton)
    {
        if (aUpdateButton.equals(pButton))
        {
            new Thread(new UpdateButtonRunner(), "LocalServiceUpdateThread").start();
        }
        else if (aDeleteButton.equals(pButton))
        {
            // The selection is read once on the UI thread, and the same list is both counted in
            // the event and passed to the delete thread.
            List<EssService> vSelectedServices = aHandler.getServiceSelection();
            // The delete event is posted before the confirmation, so it is sent even when the user
            // then declines.
            getEventService().postEvent(
                    new ManageLocalServicesEvent(vSelectedServices.size(), UBType.DELETE_SERVICES));
            String vTitle = EmmaUIMessages.LocalUpdateDialog_ConfirmDelete;
            String vMsg = MessageFormat.format(EmmaUIMessages.LocalUpdateDialog_AreYouSure, vSelectedServices.size());
            if (EmmaMessageDialog.openConfirm(getShell(), vTitle, vMsg))
            {
                new Thread(() -> {
                    // Runs off the UI thread, so a failure is reported through showErrorDialog,
                    // which switches back to the display thread.
                    boolean vSuccessfulDelete = aHandler.deleteServices(getShell(), vSelectedServices);
                    if (!vSuccessfulDelete)
                    {
                        showErrorDialog(EmmaUIMessages.LocalUpdateDialog_DeleteError,
                                EmmaUIMessages.LocalUpdateDialog_DeleteErrorInfo);
                    }
                    // The list is refreshed whether or not the delete succeeded.
                    aHandler.refreshList();
                }, "DeleteLocalServicesThread").start();
            }
        }
        else if (aExportButton.equals(pButton))
        {
            aHandler.exportSelectedServices(getShell());
        }
        else if (aImportButton.equals(pButton))
        {
            aHandler.importServiceArchive(getShell());
        }
        else if (aCloseButton.equals(pButton))
        {
            close();
        }
    }

    /**
     * Error dialog without extended details.
     */
    private void showErrorDialog(String pTitle, String pMessage)
    {
        showErrorDialog(pTitle, pMessage, null);
    }

    private void showErrorDialog(String pTitle, String pMessage,
                                 String pExtendedMessage)
    {
        // Queued on the display thread because the callers are the worker threads started by
        // buttonPressed.
        aShell.getDisplay().asyncExec(() -> EmmaMessageDialog.openError(aShell, pTitle, pMessage, pExtendedMessage));
    }

    @Override
    public void listSelectionChanged(int pTotalNumberOfItems,
                                     int pNumberOfSelectedItems)
    {
        // Computed outside the callback so the queued task uses the count from this event. Update
        // and Export need a selection and a connection, Delete needs only a selection, and Import
        // needs only a connection; for example, three selected items while offline enable Delete
        // alone.
        final boolean vAnySelected = pNumberOfSelectedItems > 0;
        aShell.getDisplay().asyncExec(
                () -> {
                    // The call to SWT must be done from the UI-thread,
                    // which is no problem with asyncExec.
                    // But we must check that the widget actually still exists,
                    // because the Thread can be suspended for some time.
                    if (!aUpdateButton.isDisposed())
                    {
                        // The online state is read when the task runs, not when the selection
                        // event arrived.
                        boolean vOnline = aCommunicationManager.isOnline(true);
                        aUpdateButton.setEnabled(vAnySelected && vOnline);
                        aExportButton.setEnabled(vAnySelected && vOnline);
                        aDeleteButton.setEnabled(vAnySelected);
                        aImportButton.setEnabled(vOnline);
                    }
                });
    }

    /**
     * Handles when user goes into online/offline mode.
     *
     * @param pOnline true if online.
     */
    public void onlineStatusChanged(final boolean pOnline)
    {
        // Checked both here and again inside the queued task, because the shell may be disposed
        // between posting the task and running it.
        if (aShell.isDisposed())
        {
            return;
        }
        aShell.getDisplay().asyncExec(() -> {
            if (aShell.isDisposed())
            {
                return;
            }
            // Going online never re-enables Update here; it stays enabled only if it already was,
            // and otherwise waits for the next listSelectionChanged. Export and Delete are not
            // changed by connection events.
            aUpdateButton.setEnabled(aUpdateButton.isEnabled() && pOnline);
            aImportButton.setEnabled(pOnline);
            if (pOnline)
            {
                aMessageProxy.clearMessage();
            }
            else
            {
                aMessageProxy.setWarningMessage(EmmaUIMessages.LocalUpdateDialog_MustBeOnline);
            }
        });
    }

    @Override
    public boolean close()
    {
        // Disposes the table and unregisters the connection listener before the JFace close, so no
        // later online events reach this dialog's widgets.
        aServiceTable.dispose();
        getEventService().removeEventListener(aEventListener);
        return super.close();
    }

    /**
     * Registers an eventlistener to eventService.
     *
     * @param pEventListener the listener.
     */
    private void registerEventHandler(EventListener pEventListener)
    {
        getEventService().addEventListener(pEventListener, AbstractConnectionEvents.class);
    }

    /**
     * Looks up the event service from the bundle on first use and caches it for later calls.
     */
    private EventService getEventService()
    {
        if (aEventService == null)
        {
            aEventService = LookupServices.getServiceFromBundle(getClass(), EventService.class);
        }
        return aEventService;
    }

    /**
     * Looks the service up again on every call; the constructor calls this once and keeps the
     * result.
     */
    private CommunicationManager getCommunicationManager()
    {
        return LookupServices.getServiceFromBundle(getClass(), CommunicationManager.class);
    }

    /**
     * Handles Online/Offline events.
     */
    private class ConnectionEventListener extends EventListener
    {
        /**
         * Only offline and online events change the dialog; any other connection event is ignored.
         */
        @Override
        public void handleEvent(Event pEvent)
        {
            if (pEvent instanceof OfflineEvent)
            {
                onlineStatusChanged(false);
            }
            else if (pEvent instanceof OnlineEvent)
            {
                onlineStatusChanged(true);
            }
        }
    }

    /**
     * Runner triggered by user pressing the Update button.
     */
    private class UpdateButtonRunner implements Runnable
    {
        @Override
        public void run()
        {
            // Read before the try, so the same selection is both counted in the event and updated.
            List<EssService> vSelectedServices = aHandler.getServiceSelection();
            try
            {
                getEventService().postEvent(
                        new ManageLocalServicesEvent(vSelectedServices.size(), UBType.UPDATE_SERVICES));
                // Can throw UserCanceledException when the user aborts; failures of individual
                // services are reported through the result instead.
                ServiceUpdateResult vResult = aHandler.updateServices(getShell(), vSelectedServices);
                if (vResult.hasFailedServices())
                {
                    // Shows the summary message, with the detailed message as extended text.
                    showErrorDialog(EmmaUIMessages.LocalUpdateDialog_UpdateError,
                            vResult.getResultDialogMessage(), vResult.getDetailedMessage());
                }
                aHandler.refreshList();
            }
            catch (UserCanceledException pCancelException)
            {
                aLogger.info("The user aborted the update of local services: " //$NON-NLS-1$
                        + pCancelException.getMessage());
                aLogger.trace(pCancelException);
            }
            finally
            {
                // Runs on every exit path, including cancel and unexpected exceptions; after a
                // normal run, the list was already refreshed once above.
                aHandler.refreshList();
            }
        }
    }
}
