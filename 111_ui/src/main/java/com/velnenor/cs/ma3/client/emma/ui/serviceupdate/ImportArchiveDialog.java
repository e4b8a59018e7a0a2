/*
 * Lists the services read from an archive as checkboxes, all checked at first, and imports the
 * checked ones on a background thread. The import button gathers the checked services through
 * aServiceButtons, where each checkbox's data slot holds its service. importServices then posts a
 * usage event, opens a progress dialog and starts ImportServices. ImportServices checks remote
 * access for services not yet stored, imports the accessible ones from the archive, synchronizes
 * them together with the already-stored ones, and cleans up local storage. The worker reaches the
 * UI through Display.asyncExec, both to show messages and to close the progress dialog and this
 * dialog at the end.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.managelocalservices.ManageLocalServicesEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.fc.domain.service.ServiceUserAccessInfo;
import com.velnenor.cs.ma.localstorage.archive.EmmaServiceArchive;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;
import com.velnenor.cs.ma3.client.emma.ui.Activator;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaProgressDialog;
import com.velnenor.cs.ma3.client.emma.ui.image.EmmaImages;
import com.velnenor.cs.ma3.client.emma.ui.internal.CoreAccess;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * An instance of this class is used to retrieve information for
 * importing MA archive files.
 *
 */
class ImportArchiveDialog extends Dialog {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Holds one checkbox per archive service, in the iteration order of aArchiveServices;
     * createContents fills it and the import button's listener reads it.
     */
    private final List<Button> aServiceButtons;
    /**
     * The shell passed to the constructor, not this dialog's own shell from getShell(); showDialog
     * uses it as the parent of message dialogs, so they are not tied to this dialog, which closes
     * when an import ends.
     */
    private final Shell aShell;
    private final EmmaServiceArchive aArchive;
    /**
     * Kept as given, not copied; its iteration order sets the order of the checkboxes.
     */
    final private Collection<EssService> aArchiveServices;

    private final RemoteServiceRepo aRemoteServiceRepo;
    private final EventService aEventService;

    /**
     * @param pShell the shell to use.
     * @param pRemoteServiceRepo the remote service repository used to access
     * online services.
     * @param pArchive the MA archive to import services from.
     * @param pArchiveServices the services found in the selected archive. These
     * will be listed for selection in a dialog.
     * @param pEventService the EventService to post events to
     */
    ImportArchiveDialog(final Shell pShell, final RemoteServiceRepo pRemoteServiceRepo,
            final EmmaServiceArchive pArchive, final Collection<EssService> pArchiveServices,
            final EventService pEventService) {
        super(pShell);
        aArchiveServices = pArchiveServices;
        // Adds SWT.RESIZE to the inherited style so the user can resize the window, and the
        // scrolled service list takes up any extra space.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        aShell = pShell;
        aArchive = pArchive;
        aServiceButtons = new LinkedList<>();
        aRemoteServiceRepo = pRemoteServiceRepo;
        aEventService = pEventService;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void configureShell(Shell pShell) {
        super.configureShell(pShell);

        pShell.setImage(EmmaImages.getImage("images/16x16-emma-logo.png"));
        pShell.setText(EmmaUIMessages.ImportServiceArchiveDialog_ImportServices);
        // FillLayout lets the form built in createContents fill the whole shell.
        pShell.setLayout(new FillLayout());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createContents(final Composite pParent) {
        final FormToolkit vToolkit = Activator.getInstance().getFormToolkit(pParent.getDisplay());
        final Form vForm = vToolkit.createForm(pParent);
        final Composite vBody = vForm.getBody();

        // A system color owned by the display, so nothing here disposes it.
        final Color vWhite = vBody.getDisplay().getSystemColor(SWT.COLOR_WHITE);


        final GridLayout vGridLayout = new GridLayout();
        vGridLayout.marginBottom = 5;
        vGridLayout.marginTop = 5;
        vGridLayout.marginLeft = 5;
        vGridLayout.marginRight = 5;

        vBody.setLayout(vGridLayout);

        // Service text
        vToolkit.createLabel(vBody, EmmaUIMessages.ImportServiceArchiveDialog_SelectServices, SWT.WRAP);

        // The service list grabs all spare space in both directions and scrolls vertically once it
        // holds more checkboxes than fit.
        final ScrolledComposite vScroll = new ScrolledComposite(vBody, SWT.BORDER | SWT.V_SCROLL);
        vScroll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        final Composite vServiceComp = new Composite(vScroll, SWT.NONE);
        vServiceComp.setLayout(new GridLayout(1, true));


        for (final EssService vService : aArchiveServices) {

            final Button vButton = new Button(vServiceComp, SWT.CHECK);
            vButton.setText(vService.getName());
            vButton.setBackground(vWhite);
            // Storing the service on the widget lets the import listener map a checked box back to
            // its service without a parallel list.
            vButton.setData(vService);
            vButton.setSelection(true);

            aServiceButtons.add(vButton);
        }

        vServiceComp.setBackground(vWhite);

        vScroll.setContent(vServiceComp);
        vScroll.setExpandHorizontal(true);
        vScroll.setExpandVertical(true);
        // The minimum size is computed only after every checkbox exists; computed earlier, it
        // would be too small and the scrollbar would not cover the whole list.
        vScroll.setMinSize(vServiceComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // Buttons
        final Composite vButtonComp = new Composite(vBody, SWT.NONE);
        vButtonComp.setLayout(new GridLayout(2, true));
        // Centers the button row and keeps it at the bottom without grabbing extra space.
        GridData vGridData = new GridData(SWT.CENTER, SWT.END, false, false, 1, 1);
        vButtonComp.setLayoutData(vGridData);
        vButtonComp.setBackground(vWhite);

        // createContents is overridden without calling super, so JFace's standard dialog area and
        // button bar are never built; these two buttons take their place.
        final Button vOkButton =
                vToolkit.createButton(vButtonComp, EmmaUIMessages.ImportServiceArchiveDialog_Import, SWT.FLAT);

        final Button vCancelButton =
                vToolkit.createButton(vButtonComp, EmmaUIMessages.ImportServiceArchiveDialog_Cancel, SWT.FLAT);

        vOkButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent pSelectionEvent) {
                // Collects the checked services in checkbox order, which becomes the order of
                // access checks and imports.
                final List<EssService> vSelectedServices = new LinkedList<>();
                for (final Button vButton : aServiceButtons) {
                    if (vButton.getSelection()) {
                        final EssService vService = (EssService)vButton.getData();
                        vSelectedServices.add(vService);
                    }
                }

                if (vSelectedServices.isEmpty()) {
                    // With nothing checked, only an information message appears and the dialog
                    // stays open for another choice.
                    showDialog(false, EmmaUIMessages.ImportServiceArchiveDialog_NoServiceSelected,
                            EmmaUIMessages.ImportServiceArchiveDialog_SelectAtLeastOneService);
                } else {
                    // The dialog stays open while the import runs; the worker's finally block
                    // closes it.
                    importServices(vSelectedServices);
                }

            }
        });

        vCancelButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent pSelectionEvent) {
                close();
            }
        });

        return vForm;
    }

    /**
     * Starts the importing of services.
     */
    void importServices(List<EssService> pServices) {

        // The event carries the number of selected services, not the number that end up imported.
        final int vNbrServices = pServices.size();
        aEventService.postEvent(new ManageLocalServicesEvent(vNbrServices, UBType.IMPORT_SERVICES));

        final Shell vShell = getShell();
        final EmmaProgressDialog vProgressDialog = new EmmaProgressDialog(vShell,
                EmmaUIMessages.ImportServiceArchiveDialog_ServiceImport,
                MessageFormat.format(EmmaUIMessages.ImportServiceArchiveDialog_ImportingServices, vNbrServices), false);

        // Opened before the worker starts, so the worker has a live dialog to report progress and
        // cancel state to.
        vProgressDialog.open();

        final ImportServices vImportServices = new ImportServices(pServices, vShell, vProgressDialog);
        // Runs off the UI thread so the UI stays responsive; the worker reaches widgets through
        // asyncExec.
        final Thread vImportThread = new Thread(vImportServices, "ServiceImport");

        vImportThread.start();
    }

    /**
     * Runs the import on a background thread: it checks access, imports the new services,
     * synchronizes them, and then deletes every imported service whose synchronization did not
     * succeed; services stored before the import are kept.
     */
    public class ImportServices implements Runnable {

        final List<EssService> aServices;
        /**
         * Shadows the outer aShell: this one is the dialog's own shell from getShell(), used in
         * run only to reach the Display, while showDialog still uses the outer field.
         */
        final Shell aShell;
        final EmmaProgressDialog aProgressDialog;

        /**
         * Creates a new instance.
         *
         * @param pServices the services to import.
         * @param pShell the dialog shell.
         * @param pProgress the progress dialog.
         */
        public ImportServices(final List<EssService> pServices, final Shell pShell,
                final EmmaProgressDialog pProgress) {
            aServices = pServices;
            aShell = pShell;
            aProgressDialog = pProgress;
        }

        @Override
        public void run() {

            // The storages are fetched from CoreAccess on every run, on the worker thread.
            final ProductStorage vProductStorage = CoreAccess.getService(ProductStorage.class);
            final SecurityStateStorage vSecurityStateStorage =
                    CoreAccess.getService(SecurityStateStorage.class);
            final LocalServiceStorage vServiceStorage = CoreAccess.getService(LocalServiceStorage.class);

            // An access failure overwrites this each time, taking whatever the access info holds,
            // an empty value included; the import and synchronization results are used only when
            // nothing is held yet.
            Optional<ServiceSynchronizationException> vServiceException = Optional.empty();
            // Starts out holding every selected service. Entries are removed when the service was
            // stored before the import or when synchronizeServices succeeds, so whatever remains
            // at the end is deleted from local storage.
            final List<EssService> vNotSynchronizedList = new ArrayList<>(aServices);
            // New services the user may access; vSynchServices collects everything to synchronize,
            // already-stored instances first and newly imported ones after.
            final List<EssService> vAvailableServices = new ArrayList<>();
            final List<EssService> vSynchServices = new ArrayList<>();

            try {

                for (final EssService vService : aServices) {
                    final ServiceId vId = vService.getId();
                    // A service without an id gets no access check and no import, and it stays in
                    // vNotSynchronizedList.
                    if (vId == null) {
                        continue;
                    }
                    final EssService vLocalService = vServiceStorage.get(vId);
                    if (vLocalService != null) {
                        // The service is already stored locally; synchronize the stored instance
                        // instead of the one read from the archive.
                        vSynchServices.add(vLocalService);
                        // The import did not add it, so the cleanup in the finally block leaves it
                        // stored, also when its synchronization fails or is canceled.
                        vNotSynchronizedList.remove(vService);
                    } else {
                        final ServiceUserAccessInfo vAccessInfo =
                                aRemoteServiceRepo.checkAccessAndSynchronize(vService);
                        // A service denied access is never imported but stays in
                        // vNotSynchronizedList, so the cleanup still calls remove with its id.
                        if (vAccessInfo.hasAccess()) {
                            vAvailableServices.add(vService);
                        } else {
                            // getException may be empty, hence orElse(null) for the logged cause.
                            aLogger.warn("User can't access service " + vService.getName(),
                                    vAccessInfo.getException().orElse(null));
                            vServiceException = vAccessInfo.getException();
                        }
                    }
                }

                if (!vAvailableServices.isEmpty()) {
                    // The IOException and UserCanceledException caught below come from the calls
                    // in this try block; the progress dialog is passed so the archive import can
                    // report progress.
                    final Optional<ServiceSynchronizationException> vImportException = aArchive.importServices(
                            vAvailableServices,
                            vProductStorage,
                            vSecurityStateStorage,
                            vServiceStorage,
                            aProgressDialog);
                    if (vServiceException.isEmpty()) {
                        vServiceException = vImportException;
                    }
                    // Newly imported services are added after the stored ones, so they are
                    // synchronized last.
                    vSynchServices.addAll(vAvailableServices);
                }

                // Example: A is already stored, B is new with access, and C is denied. Then
                // vSynchServices is [stored A, B] and vNotSynchronizedList is [B, C]; if B
                // synchronizes, only C's id is removed in the cleanup.
                if (!vSynchServices.isEmpty()) {
                    final Optional<ServiceSynchronizationException> vSynchException =
                            synchronizeServices(vSynchServices, vNotSynchronizedList);
                    if (vServiceException.isEmpty()) {
                        vServiceException = vSynchException;
                    }
                }
                // At most one error dialog appears per import, showing the exception chosen above.
                vServiceException.ifPresent(this::handleException);

            } catch (final IOException pIOEx) {
                // The exception text is appended to the user message, so the dialog shows the
                // underlying cause.
                aLogger.error(EmmaUIErrorCodes.EC_B1_003, "Error during import: " + pIOEx.getMessage(), pIOEx);

                showDialog(true, EmmaUIMessages.ImportServiceArchiveDialog_ErrorDuringImport,
                        EmmaUIMessages.ImportServiceArchiveDialog_FailedToImport + pIOEx.getMessage());
                // The return still runs the finally block, so cleanup and closing also happen on
                // I/O failure.
                return;
            } catch (final UserCanceledException pUCEx) {
                // A cancel shows no message; the finally block still deletes what the import added
                // and closes both dialogs.
                aLogger.debug("User canceled service import. ");
                aLogger.trace(pUCEx);
                return;
            } finally {

                // Every service still in this list is removed from local storage, on success,
                // failure or cancel alike. Services that were stored locally before the import are
                // not in it.
                for (final EssService vService : vNotSynchronizedList) {
                    // Removal goes by id, so the entry read from the archive and a stored entry
                    // with the same id are treated alike.
                    vServiceStorage.remove(vService.getId());
                }

                // Runs on the UI thread after the cleanup; the progress dialog closes before this
                // dialog.
                aShell.getDisplay().asyncExec(() -> {
                    aProgressDialog.close();
                    ImportArchiveDialog.this.close();
                });
            }
        }

        private Optional<ServiceSynchronizationException> synchronizeServices(
                final List<EssService> pSynchServices,
                final List<EssService> pNotSynchronizedList) {

            // A counter starting at 1 that feeds the "n of total" progress text.
            int vNbr = 0;
            // Each failure overwrites this, so the last failing service's exception is returned,
            // and a failure does not stop the loop.
            Optional<ServiceSynchronizationException> vServiceException = Optional.empty();

            final String vTaskName = EmmaUIMessages.LocalUpdateHandler_UpdatingServicesTask;
            final String vServicePrefix = EmmaUIMessages.LocalUpdateHandler_ServicePrefix;
            for (final EssService vService : pSynchServices) {
                vNbr++;
                try {

                    // Cancel is checked only between services; stopping during a single
                    // synchronize call is left to that call.
                    if (aProgressDialog.isCanceled()) {
                        // A cancel leaves this service and all later ones that the import added in
                        // the not-synchronized list, so they are deleted in the cleanup.
                        break;
                    }

                    // Example: the third of five services formats the prefix with arguments 3 and
                    // 5.
                    final String vCurrentServiceStr = MessageFormat.format(vServicePrefix, vNbr, pSynchServices.size());
                    aProgressDialog.setAdditionalMessage(vCurrentServiceStr);
                    aProgressDialog.beginTask(vTaskName, -1, true);

                    aRemoteServiceRepo.synchronize(vService, aProgressDialog);
                    // Reached only when synchronize returns normally, so a service that throws
                    // stays marked for deletion.
                    pNotSynchronizedList.remove(vService);

                } catch (final ServiceSynchronizationException pException) {
                    // Stores the failure and moves on to the next service in the list.
                    vServiceException = Optional.of(pException);
                    aLogger.error(
                            EmmaUIErrorCodes.EC_B1_01A,
                            "Failed to update local services: " + pException.getMessage(),
                            pException);
                }
            }
            return vServiceException;
        }

        private void handleException(final ServiceSynchronizationException pException) {

            String vMessage = null;
            String vExtendedMessage = null;

            // The status code only chooses the message text; anything not listed falls through to
            // default.
            switch (pException.getStatusCode()) {
            case -30:
                vMessage = EmmaUIMessages.ImportServiceArchiveDialog_FailedToImportOneOrMore;
                // The extended text is the NetworkError message followed by the HTTP code and a
                // period, for example the code 404 gives that message then "404."; without an HTTP
                // code the extended message stays null.
                if (pException.getHttpStatusCode() != null) {
                    vExtendedMessage = String.format("%s%d.",
                            EmmaUIMessages.NetworkError, pException.getHttpStatusCode());
                }
                break;
            case 9:
                vMessage = EmmaUIMessages.ServiceNotAccessibleAnymoreAccessRevoked;
                break;
            case 20:
                vMessage = EmmaUIMessages.ServiceExecutionWrapper_ServiceNotAccessibleInvalidEnvironmentConfig;
                break;
            default:
                // Unlisted codes get the same main message as -30 but never an extended message.
                vMessage = EmmaUIMessages.ImportServiceArchiveDialog_FailedToImportOneOrMore;
                break;
            }

            showDialog(true, EmmaUIMessages.ImportServiceArchiveDialog_ErrorDuringImport,
                    vMessage, vExtendedMessage);
        }
    }

    /**
     * Shortcut for callers with no extended message; it passes null.
     */
    private void showDialog(boolean pIsError, String pTitle, String pMessage) {
        showDialog(pIsError, pTitle, pMessage, null);
    }

    private void showDialog(final boolean pIsError, final String pTitle, final String pMessage,
            final String pExtendedMessage) {
        // Callers may be on the worker thread, so the dialog opens later on the UI thread and this
        // method returns at once.
        aShell.getDisplay().asyncExec(() -> {
            if (pIsError) {
                EmmaMessageDialog.openError(aShell, pTitle, pMessage, pExtendedMessage);
            } else {
                // The information variant takes no extended message, so pExtendedMessage applies
                // only to errors.
                EmmaMessageDialog.openInformation(aShell, pTitle, pMessage);
            }
        });
    }
}
