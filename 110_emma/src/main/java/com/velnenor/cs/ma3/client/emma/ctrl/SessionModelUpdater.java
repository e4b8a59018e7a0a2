/*
 * Turns events from the device service flow into updates of one DeviceUnitSessionModel and pushes
 * them to the views. Each event method writes the title, info text, state and progress flags into
 * the session model. It then notifies either through the shared ModelUpdateHandler or directly
 * through the ServiceFlowLogic, which reaches only the service details view. As the
 * ExecutionCallback, it also turns service requests for choices, text input and confirmation into
 * prompts shown through that logic, and marks the session as needing attention while a prompt is
 * open. The ServiceFlowLogic is looked up in sessionStarted, so that call has to come before any
 * method that uses it.
 */
package com.velnenor.cs.ma3.client.emma.ctrl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.ProgressToBytesUtil;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnit;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceException;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ExecutionCallback;
import com.velnenor.cs.ma.fc.domain.service.ExecutionInfo;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceFailedException;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.AutoServiceSelectionConfig;
import com.velnenor.cs.ma3.client.emma.ui.model.ConnectorSocketModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel;
import com.velnenor.cs.ma3.client.emma.ui.model.DeviceUnitSessionModel.ServiceState;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdateHandler;
import com.velnenor.cs.ma3.client.emma.ui.model.ModelUpdatedEvent;
import com.velnenor.cs.ma3.client.emma.ui.model.ProgressModel;
import com.velnenor.cs.ma3.client.emma.ui.model.ServiceSelectionResult;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.ConfirmPrompt;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.InformationPrompt;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.MultipleChoicePrompt;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.Prompt;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.TextInputPrompt;
import com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.ServiceDetailsProgress;
import com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.ServiceDetailsView;
import com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.ServiceFlowLogic;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

/**
 * Hides which GUI is currently updated and abstracts/hides it.
 *
 * Updates the device descriptor values, updates and shows progress and activation, updates to failed and failed with message.
 *
 */
class SessionModelUpdater implements ExecutionCallback {


    /**
     * Static and shared by all instances; used both for debug traces of the texts shown in the
     * details view and for error-coded failures.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The single session model that every method writes to; the constructor ensures it is never
     * null.
     */
    private final DeviceUnitSessionModel aDevUnitSessionModel;
    /**
     * Receives log lines before they reach the session model; log refreshes the view only when
     * this filter reports that it accepted the entry.
     */
    private final LogFilter aLogFilter;
    /**
     * Passed as the source with every notification; it also receives the session model and the
     * last executed service with its sales item.
     */
    private final ConnectorSocketModel aConnectorSocket;
    private final ModelUpdateHandler aUpdateHandler;
    /**
     * Not final because it stays null until sessionStarted looks it up in ServiceDetailsView; all
     * prompt, progress and UI-only notify calls go through it.
     */
    private ServiceFlowLogic aLogic;


    /**
     * Create a session model updater, used for decorating and hiding the differences between the view and the model for the controller.
     * @param pConnectorSocket The component used to start a new user session.
     * @param pServiceExecution The already created model that this controller will set the values of.
     */
    SessionModelUpdater(final ConnectorSocketModel pConnectorSocket, final DeviceUnitSessionModel pServiceExecution) {
        // Only the session model is checked; a null connector socket is accepted here.
        if (pServiceExecution == null) {
            throw new IllegalArgumentException("A ServiceExecution has to be specified, null is not allowed.");
        }

        aConnectorSocket = pConnectorSocket;
        aDevUnitSessionModel = pServiceExecution;
        // The log filter is bound to the same session model, so accepted entries end up in this
        // session's log.
        aLogFilter = new LogFilter(aDevUnitSessionModel);

        // The handler is fetched from the global ModelHandler once, so every handler-based
        // notification from this instance goes through the same object.
        aUpdateHandler = ModelHandler.getInstance().getUpdateHandler();
    }


    /**
     * Returns the name of the service currently executing or null if the service was not yet retrieved.
     */
    String getServiceName() {
        // The result is null until setCurrentService has run; setTitle replaces that null with a
        // not-available text.
        final EssService vService = aDevUnitSessionModel.getCurrentService();
        if (vService != null) {
            return vService.getName();
        }
        return null;
    }


    /**
     * Notify the view.
     */
    void disconnected() {
        // Automatic indeterminate progress is switched off first; then any open prompt and service
        // selection are closed; only then is the device marked as no longer connected.
        aLogic.setAutoIndeterminateEnabled(false);

        // Hides the prompt and aborts service selection through aLogic, so this relies on
        // sessionStarted having set it.
        notifyServiceShuttingDown();

        // Update status
        aDevUnitSessionModel.getConnectedDevice().setNoLongerConnected();

        // Notify that the device has disconnected
        notifyConnectedDeviceUpdate();
    }


    /**
     * Only the availability flag is cleared; the progress values and the progress held by aLogic
     * are left untouched.
     */
    void noProgressAvailable() {
        final ProgressModel vProgress = aDevUnitSessionModel.getProgress();
        vProgress.setAvailable(false);
    }


    void noMatchingServices() {
        // The session is marked ABORTED rather than failed, and progress is hidden before the
        // single notify so the view receives both changes together.
        aDevUnitSessionModel.setState(ServiceState.ABORTED);
        aDevUnitSessionModel.setTitle(EmmaUIMessages.ServiceExecutionWrapper_NoMatchingServicesTitle);
        aDevUnitSessionModel.setMainInfoText(EmmaUIMessages.ServiceExecutionWrapper_NoMatchingServicesInfo);
        // The same two texts just set on the model are logged, so the log matches what the details
        // view shows.
        aLogger.debug("Message shown in service details; message: '" + EmmaUIMessages.ServiceExecutionWrapper_NoMatchingServicesInfo + "',title: '"
                + EmmaUIMessages.ServiceExecutionWrapper_NoMatchingServicesTitle + "'");

        noProgressAvailable();
        notifySessionUpdate();
    }


    void noServiceSelected() {
        // Unlike noMatchingServices, this leaves progress availability unchanged.
        aDevUnitSessionModel.setState(ServiceState.ABORTED);
        aDevUnitSessionModel.setTitle(EmmaUIMessages.ServiceSelectionLogic_NoServiceSelectedTitle);
        aDevUnitSessionModel.setMainInfoText(EmmaUIMessages.ServiceSelectionLogic_NoServiceSelectedInfo);
        notifySessionUpdate();
    }


    void userCanceledDownload() {
        // A download canceled by the user ends the session as ABORTED, not failed.
        aLogger.debug("Download aborted by end-user.");
        aDevUnitSessionModel.setState(ServiceState.ABORTED);
        aDevUnitSessionModel.setMainInfoText(EmmaUIMessages.ServiceExecutionWrapper_DownloadCanceledInfo);
        // The line is appended straight to the model's log, bypassing aLogFilter and the UI-only
        // notify that log uses; notifySessionUpdate below covers the refresh.
        aDevUnitSessionModel.appendLineToLog(EmmaUIMessages.ServiceExecutionWrapper_DownloadCanceledInfo);
        notifySessionUpdate();
    }


    public void logUserSupportInformation() {
        // The client's friendly name fills the first placeholder of the support message, and the
        // result goes through the filtered log path.
        log(MessageFormat.format(EmmaUIMessages.SessionModelUpdater_LogUserSupportInformation,
                ClientInfoHelper.getClientInfo().getFriendlyName()));
    }


    /**
     * Basic linear responses on the different Service Executor errors during execution.
     *
     * @param pThrowable the thrown exception
     */
    void serviceFailed(final Throwable pThrowable) {
        // The state is read before anything changes, so the error log records where in the flow
        // the failure happened.
        final ServiceState vState = aDevUnitSessionModel.getState();
        aLogger.error(EmmaErrorCodes.EC_B0_00C,
                "Exception in the work flow at state " + vState + ":" + pThrowable.getMessage(), pThrowable);

        final String vTitle;
        String vInfo;

        // The title is the same for every kind of failure; only the info text depends on the
        // throwable.
        vTitle = EmmaUIMessages.ServiceExecutionWrapper_FailedToRunServiceTitle;
        if (pThrowable instanceof ServiceFailedException vThrowable) {
            // For a ServiceFailedException, its own message is shown unchanged.
            vInfo = vThrowable.getMessage();
        } else if (pThrowable instanceof ServiceSynchronizationException vThrowable) {
           // The synchronization status code selects a fixed message text. Codes -109 and -110
           // append the raw code to their text, and unlisted codes fall back to the exception's
           // own message.
           final int vStatusCode = vThrowable.getStatusCode();

            // Status codes reported by the service synchronization
            switch (vStatusCode) {
            case -30:
                vInfo = EmmaUIMessages.ServiceExecutionWrapper_ServerErrorInfo;
                break;

            case -109:
                vInfo = EmmaUIMessages.ServiceExecutionWrapper_ServerErrorFileChunkFailed + vStatusCode;
                break;

            case -9:
                vInfo = EmmaUIMessages.ServiceExecutionWrapper_FailedToRunService2Info;
                break;

            case -4:
                vInfo = EmmaUIMessages.ServiceExecutionWrapper_FailedToSynchronizeService;
                break;

            case -3:
                vInfo = EmmaUIMessages.ServiceExecutionWrapper_FailedToDownloadServiceInfo;
                break;

            case 6:
                vInfo = EmmaUIMessages.ServiceExecutionWrapper_DownloadCanceledInfo;
                break;

            case 9:
                vInfo = EmmaUIMessages.ServiceExecutionWrapper_ServerErrorNotAccessibleAnymore;
                break;

            case 20:
                vInfo = EmmaUIMessages.ServiceExecutionWrapper_ServiceNotAccessibleInvalidEnvironmentConfig;
                break;

            case -110:
                vInfo = EmmaUIMessages.ServiceExecutionWrapper_ServerErrorMismatchedFileSize + vStatusCode;
                break;

            case -114:
                vInfo = EmmaUIMessages.ServiceNotAccessibleAnymoreMissingResource;
                break;

            case 27:
                // Case 27 casts the cause to DiskSpaceException. It fills the message with the
                // missing byte count, rendered by ProgressToBytesUtil as a size string, and with
                // the drive root.
                final DiskSpaceException vDSE = (DiskSpaceException) pThrowable.getCause();
                vInfo = MessageFormat.format(EmmaUIMessages.ServiceExecutionWrapper_InsufficientDiskSpace,
                        ProgressToBytesUtil.bytesToSizeString(vDSE.getAdditionalBytesNeeded()),
                        vDSE.getDriveRoot());
                break;

            default:
                vInfo = vThrowable.getMessage();
                break;
            }
        } else {
            // Any other throwable gets the generic failure text; its message appears only in the
            // error log above.
            vInfo = EmmaUIMessages.ServiceExecutionWrapper_FailedToRunService2Info;
        }

        // The model is marked failed through setFailed and not setState; the title is then
        // formatted with the service name, or with the not-available text when there is none.
        aDevUnitSessionModel.setFailed();
        setTitle(vTitle, getServiceName());
        aDevUnitSessionModel.setMainInfoText(vInfo);

        // The title is read back from the model, so the debug line shows the formatted title
        // rather than the pattern.
        aLogger.debug("Message shown in service details; message: '" + vInfo + "',title: '" + aDevUnitSessionModel.getTitle() + "'");

        noProgressAvailable();
        notifySessionUpdate();
    }


    void sessionStarted() {
        // The session model is attached to the socket before the added notification is sent for
        // the socket.
        aConnectorSocket.setDeviceUnitSessionModel(aDevUnitSessionModel);

        final String vTitle = EmmaUIMessages.ServiceExecutionWrapper_IdentifyingTitle;
        aDevUnitSessionModel.setTitle(vTitle);
        aDevUnitSessionModel.setMainInfoText(EmmaUIMessages.ServiceExecutionWrapper_RunningIdentificationMessage);
        // The session starts in IDENTIFYING, with identification texts for the title and main
        // info.
        aDevUnitSessionModel.setState(ServiceState.IDENTIFYING);

        // Set indeterminate progress. To be changed later.
        final ProgressModel vProgress = aDevUnitSessionModel.getProgress();
        // Progress is shown as indeterminate and available while identification runs.
        vProgress.setIndeterminate(true);
        vProgress.setAvailable(true);

        // Notify about added service
        aUpdateHandler.notifyAdded(aDevUnitSessionModel, aConnectorSocket);

        // Get view component
        final ServiceDetailsView vServiceDetailsView = ServiceDetailsView.getInstance();
        // This is the only place aLogic is assigned; it is taken from the ServiceDetailsView for
        // this socket.
        aLogic = vServiceDetailsView.getServiceLogic(aConnectorSocket);
        // A missing view is logged with a freshly created NullPointerException to carry a stack
        // trace, but nothing is thrown, and aLogic stays null.
        if (aLogic == null) {
            aLogger.error(EmmaErrorCodes.EC_B0_009,
                    "The service details UI components could not be found for: " + aConnectorSocket, new NullPointerException());
        }
    }


    void aboutToSearchForServices() {
        // Only the title and info text change; state and progress are left as they are.
        aDevUnitSessionModel.setTitle(EmmaUIMessages.ServiceExecutionWrapper_ServiceSelectionTitle);
        aDevUnitSessionModel.setMainInfoText(EmmaUIMessages.ServiceExecutionWrapper_IdentificationCompletedSuccessfullyInfo);
        notifySessionUpdate();
    }


    void prepareForServiceSynchronization() {
        // Automatic indeterminate progress is disabled before the synchronization phase starts.
        aLogic.setAutoIndeterminateEnabled(false);

        // The title carries the service name, while the info text below carries the service type,
        // which is empty when unknown.
        setTitle(EmmaUIMessages.ServiceExecutionWrapper_SynchronizingServiceTitle, getServiceName());

        aDevUnitSessionModel.setState(ServiceState.DOWNLOAD_SERVICE);
        setInfoText(EmmaUIMessages.ServiceExecutionWrapper_UpdatingServiceInfo, getServiceType());

        // This calls the update handler directly, which is the same path that notifySessionUpdate
        // uses.
        aUpdateHandler.notifyUpdated(aDevUnitSessionModel, aConnectorSocket);
    }


    void setCurrentService(final EssService pService, final SalesItem pSalesItem) {
        // The model and the socket both record the service; only the socket also keeps the sales
        // item.
        aDevUnitSessionModel.setCurrentService(pService);
        aConnectorSocket.setLastExecutedServiceAndSalesItem(pService, pSalesItem);
    }


    void runningService() {
        // The title gets the service name and the state moves to RUNNING.
        setTitle(EmmaUIMessages.ServiceExecutionWrapper_Running, getServiceName());
        aDevUnitSessionModel.setState(ServiceState.RUNNING);
        setInfoText(EmmaUIMessages.ServiceExecutionWrapper_ApplyingTheService, getServiceType());

        // The description is cleared so that no text from an earlier phase remains under the
        // progress bar.
        aDevUnitSessionModel.getProgress().setDescription("");
        aLogic.setProgressLimitEnabled(true);
        aLogic.setAutoIndeterminateEnabled(false);
        // The service progress is reset so the running phase starts from zero; the refresh below
        // reaches only the details view, not the update handler's listeners.
        aLogic.getServiceProgress().resetProgress();

        notifyServiceUIOnly();
    }


    /**
     * Returns an empty string rather than null, because MessageFormat in setInfoText would
     * otherwise print the word null into the text.
     */
    private String getServiceType() {
        final EssService vService = aDevUnitSessionModel.getCurrentService();
        if (vService != null && vService.getType() != null) {
            return vService.getType().getName();
        }
        return "";
    }


    void serviceCompletedSuccessfully(final ExecutionInfo pInfo) {

        // The success title is set first; setActivationText and addIntermediateText below may
        // overwrite it with the partially-completed title.
        aDevUnitSessionModel.setState(ServiceState.COMPLETED_SUCCESSFULLY);

        setTitle(EmmaUIMessages.ServiceExecutionWrapper_SuccessfullyCompleted, getServiceName());

        // Info text
        String vInfoText = "";

        // Set UI strings from result
        // Main info
        final Optional<Boolean> vActNeeded = pInfo.isActivationNeeded();
        // Each Optional<Boolean> is read as isPresent() && get(), so an absent value counts as
        // false.
        final Optional<Boolean> vActPerformed = pInfo.activationWasPerformed();
        final Optional<ServiceType> vServiceType = pInfo.getServiceType();
        if (vServiceType.isPresent()) {
            // REFURBISH, REFURBISH_TPU, CUSTOMIZE and B2B_ADJUSTMENT also set activation text;
            // ACTIVATION sets only the main text; other types set neither.
            switch (vServiceType.get()) {
            case REFURBISH:
                vInfoText = EmmaUIMessages.SessionModelUpdater_RefurbishExecuted;
                setActivationText(vActNeeded.isPresent() && vActNeeded.get(),
                        vActPerformed.isPresent() && vActPerformed.get());
                break;
            case REFURBISH_TPU:

                vInfoText = EmmaUIMessages.SessionModelUpdater_RefurbishTPUExecuted;
                setActivationText(vActNeeded.isPresent() && vActNeeded.get(),
                        vActPerformed.isPresent() && vActPerformed.get());
                break;
            case CUSTOMIZE:
                vInfoText = EmmaUIMessages.SessionModelUpdater_CustomizeExecuted;
                setActivationText(vActNeeded.isPresent() && vActNeeded.get(),
                        vActPerformed.isPresent() && vActPerformed.get());
                break;
            case ACTIVATION:
                vInfoText = EmmaUIMessages.SessionModelUpdater_ActivationExecuted;
                break;
            case B2B_ADJUSTMENT:
                vInfoText = EmmaUIMessages.SessionModelUpdater_B2BAdjustmentExecuted;
                setActivationText(vActNeeded.isPresent() && vActNeeded.get(),
                        vActPerformed.isPresent() && vActPerformed.get());
                break;
            default:
                // no default messages
                break;
            }
        }

        // The executor's message is used only when no type-specific text was chosen, for example
        // when the service type is absent.
        if (pInfo.getMessage() != null && vInfoText.isEmpty()) {
            vInfoText = pInfo.getMessage();
        }

        // For an intermediate result, the warning text is appended and styled, and the title
        // becomes partially completed.
        if (pInfo.isIntermediate()) {
            vInfoText = addIntermediateText(vInfoText);
        }

        aDevUnitSessionModel.setMainInfoText(vInfoText);

        // An absent activation-needed value is stored as false.
        aDevUnitSessionModel.setActivationNeeded(vActNeeded.isPresent() && vActNeeded.get());

        aDevUnitSessionModel.setIntermediate(pInfo.isIntermediate());

        // Progress is hidden before the single session notify, so the view receives the final
        // state in one update.
        noProgressAvailable();
        notifySessionUpdate();
    }


    private void setActivationText(final boolean pActNeeded, final boolean pActPerformed) {

        // Exactly one of three texts is chosen, and needed wins over performed. For example,
        // needed false and performed true gives the activation-executed text with a null style
        // range and color -1.
        Optional<String> vActText;

        StyleRange vActStyleRange = null;
        int vActStyleColor = -1;

        if (pActNeeded) {
            // Activation still being needed turns the title into partially completed, overriding
            // the success title.
            setTitle(EmmaUIMessages.ServiceExecutionWrapper_PartiallyCompleted, getServiceName());
            vActText = Optional.of(EmmaUIMessages.SessionModelUpdater_ActivationNeeded);
            vActStyleRange = new StyleRange();
            vActStyleRange.start = 0;
            // The style range covers the whole activation text, from index 0 to its length, in
            // bold red.
            vActStyleRange.length = vActText.get().length();
            vActStyleRange.fontStyle = SWT.BOLD;
            vActStyleColor = SWT.COLOR_RED;
        } else if (pActPerformed) {
            vActText = Optional.of(EmmaUIMessages.SessionModelUpdater_ActivationExecuted);
        } else {
            vActText = Optional.of(EmmaUIMessages.SessionModelUpdater_ActivationNotNeeded);
        }
        aDevUnitSessionModel.setSecondInfoText(vActText.get());
        // When nothing is highlighted, a null range and a color of -1 are passed.
        aDevUnitSessionModel.setActivationInfoStyle(vActStyleRange, vActStyleColor);

    }


    private String addIntermediateText(final String pInfoText) {
        String vInfoText = "";
        StyleRange vIntermediateStyleRange = null;
        int vIntermediateStyleColor = -1;

        // The title is always changed to partially completed, whatever the service type.
        setTitle(EmmaUIMessages.ServiceExecutionWrapper_PartiallyCompleted, getServiceName());
        // A line separator is added only when there is existing text, so for empty input the
        // intermediate text starts at index 0.
        if (!pInfoText.isEmpty()) {
            vInfoText = pInfoText + System.lineSeparator();
        }
        vInfoText = vInfoText + EmmaUIMessages.SessionModelUpdater_IntermediateText;
        vIntermediateStyleRange = new StyleRange();
        // The range starts where the intermediate text sits in the combined string and runs
        // through the first "!" after that point. For example, with a start of 5 and the "!" at
        // index 12, the length is 12 - 5 + 1 = 8.
        vIntermediateStyleRange.start = vInfoText.indexOf(EmmaUIMessages.SessionModelUpdater_IntermediateText);
        vIntermediateStyleRange.length = vInfoText.indexOf("!", vIntermediateStyleRange.start) - vIntermediateStyleRange.start + 1;
        vIntermediateStyleRange.fontStyle = SWT.BOLD;
        vIntermediateStyleColor = SWT.COLOR_RED;

        // The style is stored on the model separately from the text; the caller sets the returned
        // text as the main info.
        aDevUnitSessionModel.setIntermediateInfoStyle(vIntermediateStyleRange, vIntermediateStyleColor);

        return vInfoText;
    }


    void identificationFailed() {
        // Same pattern as noMatchingServices, but the session is marked failed instead of aborted,
        // and the debug log is written after the notify.
        aDevUnitSessionModel.setTitle(EmmaUIMessages.ServiceExecutionWrapper_IdentificationFailedTitle);
        aDevUnitSessionModel.setMainInfoText(EmmaUIMessages.ServiceExecutionWrapper_IdentificationFailedInfo);
        aDevUnitSessionModel.setFailed();
        noProgressAvailable();
        notifySessionUpdate();

        aLogger.debug("Message shown in service details; message: '" + EmmaUIMessages.ServiceExecutionWrapper_IdentificationFailedInfo + "',title: '"
                + EmmaUIMessages.ServiceExecutionWrapper_IdentificationFailedTitle + "'");
    }


    void setTitle(final String pPattern, String pServiceName) {
        // A missing service name is replaced with the not-available text, so the placeholder is
        // never filled with null.
        if (pServiceName == null) {
            pServiceName = EmmaUIMessages.ServiceExecutionWrapper_NotAvailable;
        }
        // The name fills placeholder {0}; for example, a pattern "Running {0}" with the name X
        // gives "Running X".
        final String vTitle = MessageFormat.format(pPattern, pServiceName);
        aDevUnitSessionModel.setTitle(vTitle);
    }


    void setInfoText(final String pPattern, final String pServiceType) {
        // The service type fills {0}; callers pass getServiceType, which yields an empty string
        // rather than null.
        final String vInfoText = MessageFormat.format(pPattern, pServiceType);
        aDevUnitSessionModel.setMainInfoText(vInfoText);
    }


    void notifySessionUpdate() {
        // The whole session model is sent as the updated object through the shared handler.
        aUpdateHandler.notifyUpdated(aDevUnitSessionModel, aConnectorSocket);
    }


    /**
     * Send update of the connected device to the view.
     */
    private void notifyConnectedDeviceUpdate() {
        // The connected device model, not the session, is the updated object, so listeners for the
        // device entry are refreshed.
        aUpdateHandler.notifyUpdated(aDevUnitSessionModel.getConnectedDevice(), aConnectorSocket);
    }


    /**
     * Update only the service UI.
     */
    private void notifyServiceUIOnly() {
        // This bypasses the update handler; only aLogic receives an OBJECT_UPDATED event for the
        // session model.
        aLogic.modelUpdated(new ModelUpdatedEvent(aDevUnitSessionModel, ModelUpdatedEvent.UpdateType.OBJECT_UPDATED, aConnectorSocket));
    }


    /**
     * Stores the icon image data and device info in the device model.
     */
    void storeDeviceInfoAndNotify(final DeviceUnit pDeviceUnit) {
        final DeviceUnitModel vDeviceModel = aDevUnitSessionModel.getConnectedDevice();

        final byte[] vIconImageData = pDeviceUnit.getIconImageData();
        // The length is logged, or null when no icon data exists; the data is stored either way.
        aLogger.debug("Icon image data length:" + (vIconImageData == null ? null : vIconImageData.length));
        vDeviceModel.setDeviceIcon(vIconImageData);
        // The product id comes from the device unit itself, not from its descriptor.
        vDeviceModel.setProuctId(pDeviceUnit.getProductId());

        final DeviceUnitDescriptor vDescriptor = pDeviceUnit.getDescriptor();

        // The descriptor's values are copied into the device model by
        // DeviceUnitDescriptorTranslator before the notify below.
        DeviceUnitDescriptorTranslator.storeDeviceInfo(vDescriptor, vDeviceModel);

        // Notify listeners about updated.
        aUpdateHandler.notifyUpdated(vDeviceModel, aConnectorSocket);
    }


    void notifyServiceShuttingDown() {
        // Both the open prompt and any running service selection are closed; disconnected calls
        // this too.
        aLogic.hidePrompt();
        aLogic.abortServiceSelection();
    }


    ProgressMonitor getProgressMonitor() {
        // Returns the same progress object that runningService, getServiceSelection and
        // createFinalizeProgress reset.
        return aLogic.getServiceProgress();
    }


    @Override
    public void log(final String pMessage) {
        // Append log entry and notify listeners
        if (aLogFilter.addLogEntry(pMessage)) {
            // Only a log entry that the filter accepts triggers a details-view refresh.
            notifyServiceUIOnly();
        }
    }


    @Override
    public String makeSelection(final String pTitle, final String pMessage, final List<String> pChoices, final String pDefaultChoice, final boolean pUseRadioButtons)
            throws UserCanceledException {

        String vSelection = null;
        // The two-button confirm prompt is used only when radio buttons are not requested and
        // ConfirmPrompt accepts the choice list; otherwise a multiple-choice prompt is shown.
        if (!pUseRadioButtons && ConfirmPrompt.isConfirmPromptApplicable(pChoices)) {
            final String vOkChoice = pChoices.get(0);
            final String vCancelChoice = pChoices.get(1);

            // The first two choices become OK and Cancel, and OK is the default when no default is
            // given or it equals the OK choice. For example, choices [Yes, No] with default No
            // give a default of false, and confirming returns Yes.
            final ConfirmPrompt vConfirmPrompt = new ConfirmPrompt(pTitle, pMessage, vOkChoice, vCancelChoice, pDefaultChoice == null
                    || vOkChoice.equals(pDefaultChoice));
            showPromptDialog(vConfirmPrompt);

            // The answer is mapped back to the original choice string, so the caller gets one of
            // its own choices.
            if (vConfirmPrompt.isConfirmed()) {
                vSelection = vOkChoice;
            } else {
                vSelection = vCancelChoice;
            }
        } else {
            final MultipleChoicePrompt vRadioPrompt = new MultipleChoicePrompt(pTitle, pMessage, pChoices, pDefaultChoice);
            showPromptDialog(vRadioPrompt);
            // The selection is read only after showPromptDialog returns.
            vSelection = vRadioPrompt.getSelection();
        }

        return vSelection;
    }


    @Override
    public void showMessagePrompt(final String pTitle, final String pMessage) {
        // The information prompt uses the Ongoing style.
        final InformationPrompt vInfoPrompt = new InformationPrompt(pTitle, pMessage, InformationPrompt.Style.Ongoing);
        showPromptDialog(vInfoPrompt);
    }


    @Override
    public String getTextInput(final String pTitle, final String pInstructionMessage, final String pDefaultValue) {
        final TextInputPrompt vTextPrompt = new TextInputPrompt(pTitle, pInstructionMessage, pDefaultValue);
        showPromptDialog(vTextPrompt);

        // The entered text is read from the prompt after showPromptDialog returns.
        return vTextPrompt.getSelection();
    }


    @Override
    public boolean showConfirmPrompt(final String pTitle, final String pInstructionMessage, final String pOkChoice, final String pCancelChoice,
            final boolean pIsConfirmDefaultChoice) {

        final ConfirmPrompt confirmPrompt = new ConfirmPrompt(pTitle, pInstructionMessage, pOkChoice, pCancelChoice, pIsConfirmDefaultChoice);
        showPromptDialog(confirmPrompt);

        // The result is read only after showPromptDialog returns.
        return confirmPrompt.isConfirmed();
    }


    private void showPromptDialog(final Prompt pPrompt) {
        // The current state is saved so it can be restored once the prompt is answered.
        final ServiceState vServiceStateBeforePrompt = aDevUnitSessionModel.getState();
        aDevUnitSessionModel.setState(ServiceState.ATTENTION_NEEDED);

        // The current service is flagged as prompting, and the session state is published as
        // ATTENTION_NEEDED before the prompt is shown.
        setPrompting(true);
        notifySessionUpdate();

        aLogic.showPrompt(pPrompt);

        // The prompting flag is cleared as soon as showPrompt returns, before the state is
        // restored.
        setPrompting(false);

        // The saved state is restored only if the state is still ATTENTION_NEEDED, so a state set
        // while the prompt was open is not overwritten.
        if (aDevUnitSessionModel.getState() == ServiceState.ATTENTION_NEEDED) {
            aDevUnitSessionModel.setState(vServiceStateBeforePrompt);
            notifySessionUpdate();
        }
    }


    ServiceSelectionResult getServiceSelection(final Collection<EssService> pServices, final boolean pIsLocal, final String pServiceToMarkColumn,
            final String pServiceToMarkValue) {

        // Progress is hidden and reset, and the session is published as SELECT_SERVICE before the
        // selection UI opens.
        aDevUnitSessionModel.setState(ServiceState.SELECT_SERVICE);

        noProgressAvailable();
        final ServiceDetailsProgress vServiceProgress = aLogic.getServiceProgress();
        vServiceProgress.resetProgress();

        aUpdateHandler.notifyUpdated(aDevUnitSessionModel, aConnectorSocket);

        // The result comes directly from aLogic.selectService; this class does not change it.
        return aLogic.selectService(pServices, pIsLocal, pServiceToMarkColumn, pServiceToMarkValue);

    }


    public boolean setEndUserServiceConfiguration(final ServiceExecutor pExecutor) {
        // Progress is hidden before configuration, and the current service may still be null at
        // this point.
        noProgressAvailable();
        final EssService vService = aDevUnitSessionModel.getCurrentService();

        // Returns whatever the logic reports for configuring the current service with this
        // executor.
        return aLogic.setEndUserServiceConfiguration(vService, pExecutor);
    }


    /**
     * @param pSelectionConfig configuration of the service that is supposed to be run
     */
    void autoServiceUnavailable(final AutoServiceSelectionConfig pSelectionConfig) {
        final String vTitle = EmmaUIMessages.ServiceSelectionLogic_AutoServiceNotAvailableForDeviceTitle;
        // The message combines the socket name, the configured service name, a blank line and a
        // fixed info text.
        final String vMessage = MessageFormat.format(EmmaUIMessages.ServiceSelectionLogic_AutoServiceNotAvailableForDevice, aConnectorSocket.getName(),
                pSelectionConfig.getServiceName())
                + "\n\n" + EmmaUIMessages.ServiceSelectionLogic_AutoServiceNotAvailableInfo;
        aDevUnitSessionModel.setTitle(vTitle);
        aDevUnitSessionModel.setMainInfoText(vMessage);
        // The state is set to FAILED directly; unlike setToFailed, this leaves progress
        // availability unchanged.
        aDevUnitSessionModel.setState(ServiceState.FAILED);

        aUpdateHandler.notifyUpdated(aDevUnitSessionModel, aConnectorSocket);
    }


    void serviceSearchFailed() {
        final String vTitle = EmmaUIMessages.ApplicationStatus_FailedToCommunicateWithServerTitle;
        final String vMessage = EmmaUIMessages.ServerUpdateDialog_SearchErrorMessage;

        // The search and download failures share one title and differ only in their message.
        setToFailed(vTitle, vMessage);
    }


    void serviceDownloadFailed() {
        final String vTitle = EmmaUIMessages.ApplicationStatus_FailedToCommunicateWithServerTitle;
        final String vMessage = EmmaUIMessages.ServerUpdateDialog_DownloadErrorMessage;

        setToFailed(vTitle, vMessage);
    }


    void modifiedSWInDevice() {
        final String vTitle = EmmaUIMessages.SessionModelUpdater_ModifiedSWInDeviceTitle;
        final String vMessage = EmmaUIMessages.SessionModelUpdater_ModifiedSWInDeviceInfo;

        // Each device-condition method below only picks a title and message pair and hands it to
        // setToFailed.
        setToFailed(vTitle, vMessage);
    }

    void xperiaCustomSoftwareDetected() {
        final String vTitle = EmmaUIMessages.SessionModelUpdater_GenericXCSInDeviceTitle;
        final String vMessage = EmmaUIMessages.SessionModelUpdater_GenericXCSInDeviceInfo;

        setToFailed(vTitle, vMessage);
    }


    void unmodifiedSWInDevice() {
        final String vTitle = EmmaUIMessages.SessionModelUpdater_UnmodifiedSWInDeviceTitle;
        final String vMessage = EmmaUIMessages.SessionModelUpdater_UnmodifiedSWInDeviceInfo;

        setToFailed(vTitle, vMessage);
    }


    void deviceInMTPMode() {
        final String vTitle = EmmaUIMessages.SessionModelUpdater_DeviceInMTPModeTitle;
        final String vMessage = EmmaUIMessages.SessionModelUpdater_DeviceInMTPModeInfo;

        setToFailed(vTitle, vMessage);
    }


    /**
     * Common failure path: sets the title, text and FAILED state, hides progress, then sends one
     * session notify.
     */
    private void setToFailed(final String pTitle, final String pMessage) {
        aDevUnitSessionModel.setTitle(pTitle);
        aDevUnitSessionModel.setMainInfoText(pMessage);
        aDevUnitSessionModel.setState(ServiceState.FAILED);

        noProgressAvailable();
        notifySessionUpdate();
    }


    @Override
    public ProgressMonitor createFinalizeProgress() {
        // The shared service progress is reset and returned as the monitor for the finalize step,
        // with only the details view refreshed.
        final ServiceDetailsProgress vServiceProgress = aLogic.getServiceProgress();
        vServiceProgress.resetProgress();
        aDevUnitSessionModel.setMainInfoText(EmmaUIMessages.SessionModelUpdater_Finalizing);
        notifyServiceUIOnly();

        return vServiceProgress;
    }


    /**
     * End of support for the device ends the session through the common failure path.
     */
    public void deviceReachedEndOfSupport() {
        final String vTitle = EmmaUIMessages.SessionModelUpdater_DeviceReachedEOSTitle;
        final String vMessage = EmmaUIMessages.SessionModelUpdater_DeviceReachedEOSInfo;

        setToFailed(vTitle, vMessage);
    }


    /**
     * A blocked device ends the session through the common failure path.
     */
    public void deviceBlockedTAC() {
        final String vTitle = EmmaUIMessages.SessionModelUpdater_DeviceBlockedTACTitle;
        final String vMessage = EmmaUIMessages.SessionModelUpdater_DeviceBlockedTACInfo;

        setToFailed(vTitle, vMessage);
    }


    private void setPrompting(final boolean pPrompting) {
        // Does nothing when no current service is set, so the prompting flag can only be stored
        // once a service is chosen.
        final EssService vService = aDevUnitSessionModel.getCurrentService();
        if (vService != null) {
            vService.setPromptingService(pPrompting);
        }
    }


    @Override
    public void setDonglePrompting(final boolean pPrompting) {
        // Dongle prompting sets the same per-service flag that showPromptDialog uses.
        setPrompting(pPrompting);

    }

}
