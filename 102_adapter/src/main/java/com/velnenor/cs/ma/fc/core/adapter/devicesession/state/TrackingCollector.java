/*
 * Collects the data of one device unit session for a tracking report and keeps the first failure:
 * setResult and setCurrentExitState only write while isOk holds, while overruleResult can replace
 * any result except 29. Device, service, software, identifier and log data accumulate through
 * setters, and several lists are created lazily on first access. initExecution registers a single
 * lazily built event listener that collects this device's tracking events, and stop removes that
 * same listener. createTrackingRepresentation passes the collector itself to a
 * TrackingDataFactory, so the report reflects whatever state has been gathered up to that call.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.AbstractTrackingEvent;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.device.session.ExitState;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceSoftwareInfo;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;
import com.sonyericsson.cs.ma3.common.data.serviceclient.TrackingIdentifier;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;
import com.velnenor.swup.ecs.tracking.api.xml.DeviceInfoRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.osgi.framework.BundleContext;

/**
 * Collects and operates with the data needed for tracking reports.
 *
 *
 */
class TrackingCollector implements CollectedDeviceUnitSessionTracking {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Set by initExecution even when no event service is found; toString uses it to choose between
     * the short and the full form.
     */
    private boolean aInitiated;
    /**
     * True only while the event listener is registered with an event service.
     */
    private boolean aIsRunning;
    private boolean aAlreadyUpToDate;
    /**
     * Becomes true on the first non-null setService call and is never reset.
     */
    private boolean aIsServiceSelected = false;

    private ServiceId aServiceId;
    private String aServiceType;
    private String aUSBPort;

    private BundleContext aContext;
    private List<ExecutionInfoRepresentation.LogRepresentation> aLogs;
    /**
     * Starts at -9999, which isOk does not count as a failure even though it is negative; only
     * setResultInternal changes it afterwards.
     */
    private int aResultCode = -9999;
    private String aLogicVersion;
    private String aLogicName;
    private String aModel;
    private String aIMEI;
    private EssService aService;
    private String aDeviceSessionUID;
    private long aClientStartTime;
    /**
     * Holds the name of the last accepted exit state; the constructor sets it at once.
     */
    private String aExitStateString = "";
    /**
     * These identifier lists start empty, but their setters store whatever list is passed in,
     * which can also be null.
     */
    private List<DeviceInfoRepresentation.IdentifierRepresentation> aDeviceIdentifiers = new ArrayList<DeviceInfoRepresentation.IdentifierRepresentation>();
    private List<DeviceInfoRepresentation.IdentifierRepresentation> aUsedIdentifiers = new ArrayList<DeviceInfoRepresentation.IdentifierRepresentation>();
    private DeviceInfoRepresentation aDeviceInfoRepresentation;
    private List<DeviceInfoRepresentation.IdentifierRepresentation> aCalculatedIdentifiers = new ArrayList<DeviceInfoRepresentation.IdentifierRepresentation>();
    private long aDuration;
    private double aMaxSpeed;
    private List<ExecutionInfoRepresentation.FileRepresentation> aExecutionInfoFileList;
    private List<TrackingIdentifier> aTrackingIdentifiers;
    private String aDongleId;
    private SalesItem aSalesItem;
    private String aMSN;
    private List<DeviceSoftwareInfo> aDeviceSoftwareList;
    private String aDomain;
    private String aProtocol;
    private List<AbstractTrackingEvent> aTrackingEventList;
    /**
     * Built once by getEventListener and reused, so stop removes the same instance that
     * initExecution registered.
     */
    private EventListener aEventListener;
    private final UniqueDeviceId aUniqueDeviceId;
    private String aUpdatedSpc;
    private String aMemoryDeviceInfo;
    private String aBatteryLevelIdentification;
    private String aBatteryLevelPreFlash;
    private Boolean aDeviceActivated;
    private Boolean aDeviceActivationPerformed;
    /**
     * Set by setDeviceDisconnectDetected and never cleared; from then on overruleResult turns
     * negative results into -28.
     */
    private boolean aDeviceDisconnected;
    private String aUpdatedIpsSN;
    private String aOriginalKDDIProductID;
    private String aUpdatedKDDIProductID;


    public TrackingCollector(String pDeviceSessionUID, UniqueDeviceId pUniqueDeviceId, BundleContext pContext) {
        aContext = pContext;
        aAlreadyUpToDate = false;
        aInitiated = false;
        aIsRunning = false;
        aDeviceSessionUID = pDeviceSessionUID;
        aUniqueDeviceId = pUniqueDeviceId;

        aLogs = new ArrayList<ExecutionInfoRepresentation.LogRepresentation>();
        // At this point the result is still -9999, so isOk is true and the exit state is stored;
        // setCurrentExitState is final, so no subclass can change what runs here during
        // construction.
        setCurrentExitState(ExitState.IDENTIFICATION_FAILED);
    }

    @Override
    public void initExecution() {
        // Marked initiated before the lookup, so toString shows full data even if no event service
        // was found.
        aInitiated = true;
        EventService vEventService = getEventService();
        // Without an event service no listener is registered, aIsRunning stays false and no
        // tracking events are collected.
        if (vEventService != null) {
            vEventService.addEventListener(getEventListener(), AbstractTrackingEvent.class);
            aIsRunning = true;
        }
    }

    @Override
    public void setService(EssService pService) {
        // A null service is ignored completely, so the previous service and its fields stay as
        // they were.
        if (pService == null) {
            return;
        }
        try {
            // The flag is set before the getters run, so it stays true even if one of them throws.
            aIsServiceSelected = true;
            aServiceId = pService.getId();
            aServiceType = pService.getType().getName();
            aDomain = pService.getDomain();

        } catch (Exception pEx) {
            // Fields assigned before the exception keep their new values, the rest keep the old
            // ones, and aService is still replaced below.
            aLogger.error(CoreErrorCodes.EC_A3_145, "Error when setting service.", pEx);
        }
        aService = pService;
    }

    @Override
    public EssService getService() {
        return aService;
    }

    @Override
    public void storeSelectedServiceDetails(EssService pLocalService) {
        try {
            // setTargetInformation reads getService() rather than the argument, so setService must
            // have stored the service first for its components to be used.
            setTargetInformation();
        } catch (Exception pEx) {
            // Any failure while filling the target information is only logged and swallowed, so
            // the report may simply lack target software data.
            aLogger.info("Failed to read legacy script version: " + pEx);
        }
    }

    /**
     * Sets the CurrentExitState of DeviceUnitSessionTracking.
     *
     * @param pExitState
     *            current exit state.
     */
    @Override
    public final void setCurrentExitState(ExitState pExitState) {
        // Once a failure result is recorded the exit state is frozen: with result -10, a later
        // call with any state leaves the previous string in place.
        if (isOk()) {
            aExitStateString = pExitState.toString();
            aLogger.debug("Current exit state: " + aExitStateString);
        } else {
            aLogger.debug("Ignoring ExitState change to " + pExitState + " since an error (" + aExitStateString
                + ") already has been reported.");
        }
    }

    @Override
    public String getCurrentExitStateString() {
        return aExitStateString;
    }

    /**
     * Overrules that last set result to any other result. The old result will be discarded. If the current code is the
     * same result its ignored.
     *
     * @param pNewResult
     *            The new result. After a device disconnect, a negative new result is changed to -28. If the current
     *            result is 29 then nothing is overruled.
     */
    @Override
    public synchronized void overruleResult(int pNewResult) {
        // Unlike setResult this does not check isOk, so an earlier failure result can be replaced.
        int vOldResult = getResult();
        // After a disconnect every negative result is stored as -28; for example, old 0 and new -5
        // logs the refusal and then stores -28.
        if (aDeviceDisconnected && pNewResult < 0) {
            if (pNewResult != vOldResult && pNewResult != -28) {
                aLogger.info("Overruling from " + vOldResult + " to " + pNewResult + " not allowed after disconnect or stopping DM");
            }
            // Result 29 is never overruled, not even by the disconnect rule.
            if (vOldResult == 29) {
                aLogger.info("Overruling from " + vOldResult + " to " + pNewResult + " not allowed after stopping Device Management");
            } else {
                aLogger.info("Overruling result: " + vOldResult + " to -28");
                setResultInternal(-28);
            }
        } else if (pNewResult != vOldResult && vOldResult != 29) {
            aLogger.info("Overruling result: " + vOldResult + " to " + pNewResult);
            setResultInternal(pNewResult);
        }
    }

    @Override
    public synchronized void setDeviceDisconnectDetected() {
        aDeviceDisconnected = true;
    }

    /**
     * Sets the result of the DUS tracking if no failure result has been set before.
     *
     * @param pResult
     *            The result of a device unit session.
     */
    @Override
    public void setResult(int pResult) {
        // Only the first failure is kept: with result 28, setResult(-10) stores -10, and a later
        // setResult(5) is ignored because -10 fails isOk.
        if (isOk()) {
            setResultInternal(pResult);
            aLogger.info("Setting new result code: " + pResult + " in state " + getCurrentExitStateString());
        } else {
            aLogger.info("Ignoring result code " + pResult + ". Already set to " + getResult());
        }
    }

    /**
     * Get the software information of phases.
     *
     * @param pSequenceNbr
     *            Phase sequence number.
     * @param pDeviceUpdateContext
     *            Context.
     * @return the software information, created if not found.
     */
    @Override
    public DeviceSoftwareInfo getSwInfo(int pSequenceNbr, DeviceUpdateContext pDeviceUpdateContext) {
        // Looks up or creates the "CXC" entry for the given phase and context.
        return getDeviceSoftwareInfo(pSequenceNbr, "CXC", pDeviceUpdateContext, true);
    }

    /**
     * Get the CDA information of phases.
     *
     * @param pSequenceNbr
     *            Phase sequence number.
     * @param pDeviceUpdateContext
     *            Context.
     * @return the software information, created if not found.
     */
    @Override
    public DeviceSoftwareInfo getCdfInfo(int pSequenceNbr, DeviceUpdateContext pDeviceUpdateContext) {
        // Same as getSwInfo but for entries of type "CDA".
        return getDeviceSoftwareInfo(pSequenceNbr, "CDA", pDeviceUpdateContext, true);
    }

    public boolean isInitiated() {
        return aInitiated;
    }

    public void setDongleID(String pDongleID) {
        // A null id is ignored and the stored id is kept.
        if (pDongleID != null) {
            aDongleId = pDongleID;
        }
    }

    @Override
    public String getDongleId() {
        return aDongleId;
    }

    @Override
    public void setSalesItem(SalesItem pSalesItem) {
        aSalesItem = pSalesItem;
    }

    @Override
    public SalesItem getSalesItem() {
        return aSalesItem;
    }

    @Override
    public String getSalesItemId() {
        // Returns null when no sales item has been set.
        return aSalesItem == null ? null : aSalesItem.getId();
    }

    public void setProductAlreadyUpToDate(boolean pAlreadyUpToDate) {
        aAlreadyUpToDate = pAlreadyUpToDate;
        // Only true triggers the state and result change; false just clears the flag. Both calls
        // are subject to isOk, so after a failure neither has any effect.
        if (aAlreadyUpToDate) {
            setCurrentExitState(ExitState.NO_SERVICE_SELECTED);
            setResult(5);
        }
    }

    @Override
    public ServiceId getServiceId() {
        return aServiceId;
    }

    public boolean isServiceSelected() {
        return aIsServiceSelected;
    }

    @Override
    public void setIMEI(String pIMEI) {
        aIMEI = pIMEI;
    }

    @Override
    public String getIMEI() {
        return aIMEI;
    }

    @Override
    public void setModel(String pModel) {
        aModel = pModel;
    }

    public String getModel() {
        return aModel;
    }

    @Override
    public void setMSN(String pMSN) {
        aMSN = pMSN;
    }

    public String getMSN() {
        return aMSN;
    }

    public DeviceSoftwareInfo getDeviceSoftwareInfo(String pType, DeviceUpdateContext pDeviceUpdateCtxt) {
        // Uses sequence 1 and never creates an entry, so this returns null when nothing matches.
        return getDeviceSoftwareInfo(1, pType, pDeviceUpdateCtxt, false);
    }

    public List<DeviceSoftwareInfo> getDeviceSoftwareInfoList() {
        // Created on first access, so callers never receive null.
        if (aDeviceSoftwareList == null) {
            aDeviceSoftwareList = new ArrayList<DeviceSoftwareInfo>();
        }
        return aDeviceSoftwareList;
    }

    private DeviceSoftwareInfo getDeviceSoftwareInfo(int pSequenceNumber, String pType, DeviceUpdateContext pDeviceUpdateCtxt, boolean pCreateIfMissing) {

        DeviceSoftwareInfo vDeviceSoftware;
        // Linear search that returns the first entry whose matches accepts this type, context and
        // sequence number.
        for (Iterator iterator = getDeviceSoftwareInfoList().iterator(); iterator.hasNext();) {
            vDeviceSoftware = (DeviceSoftwareInfo)iterator.next();
            if (vDeviceSoftware.matches(pType, pDeviceUpdateCtxt, pSequenceNumber)) {
                return vDeviceSoftware;
            }
        }

        // The new entry is appended, so a later call with the same arguments returns this same
        // object.
        if (pCreateIfMissing) {
            // Only type, context and sequence are set here; version, number and SPC stay null
            // until set, for example by setTargetInformation.
            DeviceSoftwareInfo vDeviceSoftwareInfo = new DeviceSoftwareInfo(null, null, pType, pDeviceUpdateCtxt, pSequenceNumber, null);
            getDeviceSoftwareInfoList().add(vDeviceSoftwareInfo);
            return vDeviceSoftwareInfo;
        }
        return null;
    }

    /**
     * Returns true if no failure results or exit state has been reported so far.
     *
     * @return true if no failure results or exit state has been reported so far.
     */
    @Override
    public boolean isOk() {
        // Not ok means a negative result other than -9999, or exactly 29: -9999 gives true, 5
        // gives true, -10 gives false, 29 gives false.
        return !(getResult() < 0 && getResult() != -9999 || getResult() == 29);
    }

    /**
     * @return the selected service type
     */
    public String getSelectedServiceType() {
        return aServiceType;
    }

    public long getConnectionTime() {
        // Returns the stored client start time.
        return getClientStartTime();
    }

    @Override
    public String toString() {
        // Before initExecution only a fixed marker string is returned.
        if (!aInitiated) {
            return "DeviceUnitSessionTracking [Not initiated]";
        }
        return "DeviceUnitSessionTracking [IMEI=" + getIMEI() + ", ExitState=" + getCurrentExitStateString() + ", Result=" + getResult() + "]";
    }

    /**
     * Sets target information in {@link DeviceSoftwareInfo} representation.
     */
    public void setTargetInformation() {
        // When the cast yields null for the stored service, nothing is written.
        LocalSoftwareEssService vLocalSoftwareEssService = LocalSoftwareEssService.cast(getService());
        if (vLocalSoftwareEssService != null) {
            for (SoftwareComponent vComponent : vLocalSoftwareEssService.getSoftwareComponents()) {
                // Every APP_SW component writes into the same sequence-1 TARGET "CXC" entry, so
                // with several components the last one's values remain.
                if (vComponent.getType().equals("APP_SW")) {
                    DeviceSoftwareInfo vTargetSWInfo =
                        getDeviceSoftwareInfo(1, "CXC", DeviceUpdateContext.TARGET, true);
                    vTargetSWInfo.setSwVersion(vComponent.getVersion());
                    vTargetSWInfo.setSwNumber(vComponent.getPartIdOrEmptyString());
                    List<SalesItem> vSalesItemList = vLocalSoftwareEssService.getSalesItems();
                    // An SPC is stored only when there is exactly one sales item; with zero or two
                    // items the SPC is set to null.
                    vTargetSWInfo.setSpc(vSalesItemList.size() == 1 ? vSalesItemList.get(0).getSpc() : null);
                } else if (vComponent.getType().equals("CDF")) {
                    DeviceSoftwareInfo vTargetCDAInfo =
                        getDeviceSoftwareInfo(1, "CDA", DeviceUpdateContext.TARGET, true);
                    vTargetCDAInfo.setSwVersion(vComponent.getVersion());
                    vTargetCDAInfo.setSwNumber(vComponent.getPartIdOrEmptyString());
                }
            }
        }

    }

    public void addTrackingIdentifier(TrackingIdentifier pTrackingIdentifier) {
        // The list is created on first use, so adding never needs an earlier setup call.
        getTrackingIdentifiers().add(pTrackingIdentifier);
    }

    public List<TrackingIdentifier> getTrackingIdentifiers() {
        // A LinkedList created lazily and kept for the life of the collector.
        if (aTrackingIdentifiers == null) {
            aTrackingIdentifiers = new LinkedList<TrackingIdentifier>();
        }
        return aTrackingIdentifiers;
    }

    @Override
    public void setDeviceIdentifiers(List<DeviceInfoRepresentation.IdentifierRepresentation> pDeviceIdentifiers) {
        // Stores the given list reference as is, replacing the initial empty list.
        aDeviceIdentifiers = pDeviceIdentifiers;
    }

    @Override
    public List<DeviceInfoRepresentation.IdentifierRepresentation> getDeviceIdentifiers() {
        return aDeviceIdentifiers;
    }

    @Override
    public void setUSBPort(String pUSBPort) {
        aUSBPort = pUSBPort;
    }

    @Override
    public String getUSBPort() {
        return aUSBPort;
    }

    public void setLogicName(String pLogicName) {
        aLogicName = pLogicName;
    }

    @Override
    public String getLogicName() {
        return aLogicName;
    }

    /**
     * Sets the version information for the tracking report.
     *
     * @param pLogicVersion
     *            The version of the logic.
     */
    public void setLogicVersion(String pLogicVersion) {
        aLogicVersion = pLogicVersion;
    }

    /**
     * @return the version.
     */
    @Override
    public String getLogicVersion() {
        return aLogicVersion;
    }

    /**
     * Sets the result code.
     *
     * @param pResultCode
     *            The result code.
     */
    private void setResultInternal(int pResultCode) {
        aResultCode = pResultCode;
    }

    /**
     * @return the result code.
     */
    @Override
    public int getResult() {
        return aResultCode;
    }

    /**
     * Adds log data to the tracking collector.
     *
     * @param pComment
     *            comment to describe the log text.
     * @param pLogData
     *            log data (text area).
     * @param pIsViewable
     *            viewable flag to set.
     */
    @Override
    public void addLogData(String pComment, String pLogData, boolean pIsViewable) {
        ExecutionInfoRepresentation.LogRepresentation vLogRepresentation = new ExecutionInfoRepresentation.LogRepresentation();
        vLogRepresentation.setComment(pComment);
        vLogRepresentation.setData(pLogData);
        // Viewable logs get the extension "log", the others "txt".
        if (pIsViewable) {
            vLogRepresentation.setExtension("log");
            vLogRepresentation.setViewable(true);
        } else {
            vLogRepresentation.setExtension("txt");
            vLogRepresentation.setViewable(false);
        }
        // Entries are kept in the order they were added.
        aLogs.add(vLogRepresentation);
    }

    @Override
    public List<ExecutionInfoRepresentation.LogRepresentation> getLogs() {
        return aLogs;
    }

    public TrackingRepresentation createTrackingRepresentation() {
        // A new factory is made on every call and reads this collector as it is at that moment.
        TrackingDataFactory vTrackingRepresentationFactory = new TrackingDataFactory();
        return vTrackingRepresentationFactory.createTrackingRepresentation(this);
    }

    /**
     * @param pTrackingIdentifiers
     *            the list of Device Identifier used in update.
     */
    @Override
    public void setUsedIdentifiers(List<DeviceInfoRepresentation.IdentifierRepresentation> pTrackingIdentifiers) {
        aUsedIdentifiers = pTrackingIdentifiers;
    }

    @Override
    public List<DeviceInfoRepresentation.IdentifierRepresentation> getUsedIdentifiers() {
        return aUsedIdentifiers;
    }

    @Override
    public void setDeviceInfoRepresentation(DeviceInfoRepresentation pPopulateDeviceInfo) {
        // A null argument leaves the earlier representation in place.
        if (pPopulateDeviceInfo != null) {
            aDeviceInfoRepresentation = pPopulateDeviceInfo;
        }

    }

    @Override
    public DeviceInfoRepresentation getDeviceInfoRepresentation() {
        return aDeviceInfoRepresentation;
    }

    @Override
    public void setCalculatedIdentifiers(List<DeviceInfoRepresentation.IdentifierRepresentation> pTrackingIdentifiers) {
        aCalculatedIdentifiers = pTrackingIdentifiers;
    }

    @Override
    public List<DeviceInfoRepresentation.IdentifierRepresentation> getCalculatedIdentifiers() {
        return aCalculatedIdentifiers;
    }

    public void setDuration(long pDuration) {
        aDuration = pDuration;
    }

    @Override
    public long getDuration() {
        return aDuration;
    }

    public void setMaxSpeed(double pMaxSpeed) {
        aMaxSpeed = pMaxSpeed;
    }

    @Override
    public double getMaxSpeed() {
        return aMaxSpeed;
    }

    @Override
    public List<ExecutionInfoRepresentation.FileRepresentation> getExecutionInfoFileList() {
        // Created lazily on first access, so adders and readers share one list.
        if (aExecutionInfoFileList == null) {
            aExecutionInfoFileList = new LinkedList<ExecutionInfoRepresentation.FileRepresentation>();
        }
        return aExecutionInfoFileList;
    }

    public void addExecutionInfoFile(ExecutionInfoRepresentation.FileRepresentation pExecutionInfoFile) {
        getExecutionInfoFileList().add(pExecutionInfoFile);
    }

    @Override
    public String getDomain() {
        return aDomain;
    }

    @Override
    public void setClientStartTime(long pClientStartTime) {
        aClientStartTime = pClientStartTime;
    }

    @Override
    public long getClientStartTime() {
        return aClientStartTime;
    }

    @Override
    public BundleContext getContext() {
        return aContext;
    }

    @Override
    public String getDeviceSessionUID() {
        return aDeviceSessionUID;
    }

    public void stop() {
        // If no event service is found, nothing is removed and aIsRunning keeps its value.
        EventService vEventService = getEventService();
        if (vEventService != null) {
            vEventService.removeEventListener(getEventListener());
            aIsRunning = false;
        }
    }

    @Override
    public boolean isRunning() {
        return aIsRunning;
    }

    @Override
    public List<AbstractTrackingEvent> getTrackingEventList() {
        if (aTrackingEventList == null) {
            aTrackingEventList = new ArrayList<AbstractTrackingEvent>();
        }
        return aTrackingEventList;
    }

    private EventService getEventService() {
        // Looks up the event service for this class's bundle; a null result is handled by both
        // callers.
        return LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }

    private EventListener getEventListener() {
        // Built once so that registration and removal refer to the same listener.
        if (aEventListener == null) {
            aEventListener = new EventListener() {

                @Override
                public void handleEvent(Event pEvent) {
                    // Checked again although the listener is registered for AbstractTrackingEvent,
                    // because handleEvent receives the general Event type.
                    if (pEvent instanceof AbstractTrackingEvent) {
                        AbstractTrackingEvent vEvent = (AbstractTrackingEvent)pEvent;
                        // Only events whose id equals this session's unique device id are kept, so
                        // events of other devices are dropped.
                        if (vEvent.getId().equals(getUniqueDeviceId().getUniqueDeviceId())) {
                            getTrackingEventList().add(vEvent);
                        }
                    }
                }
            };
        }
        return aEventListener;
    }

    @Override
    public String getProtocol() {
        return aProtocol;
    }

    @Override
    public void setProtocol(String pProtocol) {
        aProtocol = pProtocol;
    }

    private UniqueDeviceId getUniqueDeviceId() {
        return aUniqueDeviceId;
    }

    /**
     * @return the SPC code that the updates changed to, may be null
     */
    @Override
    public String getUpdatedSpc() {
        return aUpdatedSpc;
    }

    /**
     * @param pUpdatedSpc
     *            the SPC code that the updates changed to
     */
    public void setUpdatedSpc(String pUpdatedSpc) {
        aUpdatedSpc = pUpdatedSpc;
    }

    @Override
    public void setMemoryDeviceInfo(String pMemDevs) {
        aMemoryDeviceInfo = pMemDevs;
    }

    @Override
    public String getMemoryDeviceInfo() {
        return aMemoryDeviceInfo;
    }

    @Override
    public void setBatteryLevelIdentification(String pBatteryLevelIdentification) {
        aBatteryLevelIdentification = pBatteryLevelIdentification;

    }

    @Override
    public String getBatteryLevelIdentification() {
        return aBatteryLevelIdentification;
    }

    /**
     * @param pBatteryLevelPreFlash
     *            battery levels check pre flash
     */
    public void setBatteryLevelPreFlash(String pBatteryLevelPreFlash) {
        aBatteryLevelPreFlash = pBatteryLevelPreFlash;
    }

    @Override
    public String getBatteryLevelPreFlash() {
        return aBatteryLevelPreFlash;
    }

    @Override
    public Boolean getDeviceActivated() {
        return aDeviceActivated;
    }

    @Override
    public Boolean getDeviceActivationPerformed() {
        return aDeviceActivationPerformed;
    }

    /**
     * @param pDeviceActivated
     *            device activation state.
     */
    public void setDeviceActivated(Boolean pDeviceActivated) {
        aDeviceActivated = pDeviceActivated;
    }

    /**
     * @param pDeviceActivationPerformed
     *            device activation performed.
     */
    public void setDeviceActivationPerformed(Boolean pDeviceActivationPerformed) {
        aDeviceActivationPerformed = pDeviceActivationPerformed;
    }

    @Override
    public String getUpdatedIpsSN() {
        return aUpdatedIpsSN;
    }

    /**
     * @param pUpdatedIpsSN
     *            the updated IpsSN
     */
    public void setUpdatedIpsSN(String pUpdatedIpsSN) {
        aUpdatedIpsSN = pUpdatedIpsSN;
    }

    @Override
    public void setOriginalKKDIProductID(String pOriginalProductID) {
        aOriginalKDDIProductID = pOriginalProductID;
    }

    @Override
    public String getOriginalKDDIProductID() {
        return aOriginalKDDIProductID;
    }

    @Override
    public void setUpdatedKDDIProductID(String pUpdatedProductID) {
        aUpdatedKDDIProductID = pUpdatedProductID;
    }

    @Override
    public String getUpdatedKDDIProductID() {
        return aUpdatedKDDIProductID;
    }

}
