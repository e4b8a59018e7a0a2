package com.velnenor.cs.device.io.generic.servicelogic;

import com.sonyericsson.cs.ma.tess.api.device.RestartOperation;
import com.sonyericsson.cs.ma.tess.api.statistics.StatisticsUtil;
import com.velnenor.cs.ma.domain.service.ServiceException;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.swup.rca.api.RCAContext;

import java.util.List;

/**
 * The context of one service execution, given to {@link GenericServiceLogic#execute}. It gives
 * the service logic the channel to the device, the identification result, the service log, user
 * input and the progress of the execution. The core creates one per execution.
 */
public interface ExecutingContext {

    /**
     * Requests that the device is restarted when the service execution is done.
     */
    void requestDeviceRestart();

    /**
     * @return true if the execution is configured with device restart or a restart has been
     *         requested with {@link #requestDeviceRestart()}
     */
    boolean isDeviceRestartRequested();

    /**
     * @return utilities for storing tracking information of the execution
     */
    TrackingUtil getTracking();

    /**
     * @return utilities for storing the software before and after the service in the statistics
     *         of the execution
     */
    StatisticsUtil getStatistics();

    /**
     * @return the identification result of the device the service is executed on
     */
    IdentificationResult getIdentficationResult();

    /**
     * @return the channel to the device the service is executed on
     */
    GenericChannel getChannel();

    /**
     * Runs an operation that makes the device restart and waits for the device to come back.
     *
     * @param pOperation
     *            the operation that makes the device restart
     * @param pTimeout
     *            how long to wait for the device to come back, in milliseconds
     * @return the channel to the device after the restart
     * @throws ServiceException
     *             if the operation fails or the device does not come back in time
     */
    GenericChannel restartAndGetNewChannel(RestartOperation pOperation, long pTimeout) throws ServiceException;

    /**
     * @return true if the client supports resetting the startup flags
     */
    @Deprecated
    boolean resetStartupFlags();

    /**
     * Prints a message to the service log shown to the user.
     *
     * @param pMessage
     *            the message
     */
    void log(String pMessage);

    /**
     * Asks the user for a text.
     *
     * @param pTitle
     *            the title of the question
     * @param pInstructions
     *            the instructions shown to the user
     * @return the text given by the user
     */
    String getTextInput(String pTitle, String pInstructions);

    /**
     * Lets the user select one of several options.
     *
     * @param pTitle
     *            the title of the selection
     * @param pOptionsToSelectFrom
     *            the options
     * @param pInstructions
     *            the instructions shown to the user
     * @return the selected option, or null if none was selected
     */
    String makeSelection(String pTitle, List<String> pOptionsToSelectFrom, String pInstructions);

    /**
     * Adds work to the progress of the execution.
     *
     * @param pType
     *            the unit of pAmount
     * @param pAmount
     *            the amount of work, in percent of the file transfer or in kilobytes
     * @param pMaxValue
     *            the value at which the returned progress is complete
     * @return the progress to report the added work to, or null if the type is not supported
     */
    WorkProgress additionalWork(WorkEstimateType pType, int pAmount, int pMaxValue);

    /**
     * @return true if the client supports collection of diagnostics
     */
    boolean isDiagnosticsEnabled();

    /**
     * @return true if the client supports disabling the cell network radio
     */
    @Deprecated
    boolean disableCellNetworkRadio();

    /**
     * @return the RCA collection context of the execution
     */
    RCAContext getRCAContext();

    /**
     * @return the file transfer work of the execution, as given when the execution started
     */
    int getOriginalFileTransferWorkAmount();

    /**
     * @return true if the activation that a service can do on the way is to be left out, because
     *         the user is not allowed to activate devices
     */
    boolean shouldSkipActivation();

    /**
     * @return true if the client can reach the server now
     */
    boolean checkOnline();

    /**
     * @return true if the client supports swapping devices
     */
    boolean isSwapEnabled();

    /**
     * @return true if the service is executed by the Emma Evolvement client
     */
    boolean isEmmaEvolvement();

    /**
     * Requests new MAC addresses for the device from the server.
     *
     * @param pDeviceId
     *            the id of the device the addresses are for
     * @param pNbrOfMacAddresses
     *            the number of addresses wanted
     * @return the new MAC addresses, in the order the server gives them
     * @throws MACAddressException
     *             if the server does not give the addresses
     */
    String[] getNewMACAddresses(String pDeviceId, int pNbrOfMacAddresses) throws MACAddressException;
}
