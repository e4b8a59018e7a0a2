/*
 * Collects the statistics for one device session into two parallel records: a legacy statistics
 * record and a tracking representation, with most setters writing the same value into both. The
 * constructor stamps the session and update ids and sets the exit state IDENTIFICATION_FAILED, and
 * initExecution later adds the start time, time zone, installed bundles and server configuration.
 * The legacy record's result code drives everything: 0 counts as success, and once a non-zero
 * result is stored, further exit states, state machine states and result codes are no longer
 * written (see setResult and setCurrentExitState). setProductAlreadyUpToDate must be called before
 * setResult for the up-to-date remapping to apply.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticExecution;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;
import com.sonyericsson.cs.ma3.common.data.serviceclient.TrackingIdentifier;
import com.velnenor.cs.ess.EssServerConfiguration;
import com.velnenor.cs.ess.shared.software.SoftwareComponentType;
import com.velnenor.cs.ess.tracking.xml.ClientInfoRepresentation;
import com.velnenor.cs.ess.tracking.xml.ServerConfigurationRepresentation;
import com.velnenor.cs.ess.tracking.xml.TrackingRepresentation;
import com.velnenor.cs.ess.tracking.xml.UpdateInfoRepresentation;
import com.velnenor.cs.ma.domain.product.AccessorySerialNumber;
import com.velnenor.cs.ma.domain.service.EveServiceId;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.Service;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.fc.domain.product.ProductMetadata;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionStats;
import com.velnenor.cs.ma3.serviceclient.core.service.LegacyService;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ess.communication.CommunicationManager;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * This class is a reporting class used for collecting device unit statistics, both as legacy statistics data
 * and as ess tracking data.
 */
class DeviceUnitSessionStatsCollector implements CollectedDeviceUnitSessionStats {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Backs most getters, and its result field is what isOk reads.
     */
    private final DataStatisticExecution aLegacyStatsData;
    /**
     * Setters reach straight into its nested connected-device tracking objects, so they rely on
     * those objects being present.
     */
    private final TrackingRepresentation aEveStatsData;

    /**
     * Only read by setResult, to turn result 2 into 5.
     */
    private boolean aAlreadyUpToDate;
    /**
     * Becomes true only as the last step of initExecution; isInitiated and toString read it.
     */
    private boolean aInitiated;
    private ServiceId aServiceId;
    /**
     * Only set for a LegacyService in storeSelectedServiceDetails; stays null for other services.
     */
    private String aServiceType;
    private String aUSBPort;
    private BundleContext aContext;
    
    /**
     * This constructor creates a statistics collector
     */
    public DeviceUnitSessionStatsCollector(UUID updateid, BundleContext context) {
        // Kept for initExecution, which lists its bundles and looks up the CommunicationManager
        // through it.
        aContext = context;

        // Initialize data.
        aEveStatsData = new TrackingRepresentation();
        aLegacyStatsData = new DataStatisticExecution();
        aAlreadyUpToDate = false;
        aInitiated = false;

        // Goes through the isOk guard, so it is stored only if the newly created legacy record
        // reports result 0; it must follow the creation of both records because it writes into
        // both.
        setCurrentExitState(ExitState.IDENTIFICATION_FAILED);
        
        // A null updateid makes the toString call throw a NullPointerException.
        aEveStatsData.getConnecteddevicetracking().setSessionid(SessionProperties.getInstance().getNGSessionId());
        aEveStatsData.getConnecteddevicetracking().setUpdateid(updateid.toString());
    }

    /**
     * Records the start time as UTC milliseconds plus the local offset, for example 7200000 ms in
     * a zone two hours ahead of UTC.
     */
    void initExecution(String communicatorType) {
     // Set some initial fields.
        long utcTime = System.currentTimeMillis();
        TimeZone tz = Calendar.getInstance().getTimeZone();
        int offsetMillis = tz.getOffset(utcTime);
        aLegacyStatsData.setCommunicatorType(communicatorType);
        aLegacyStatsData.setCreatedOnClientDate(utcTime, offsetMillis);
        
        /* Create up new ess tracing object structure */
        aEveStatsData.getConnecteddevicetracking().setClientstarttime(utcTime);
        ClientInfoRepresentation clientinfo = aEveStatsData.getConnecteddevicetracking().getClientinfo();
        clientinfo.setInstallationid(SessionProperties.getInstance().getInstallationId());
        // Adds one name/version entry for every bundle the context reports.
        for ( Bundle currentbundle : aContext.getBundles() ) {
            ClientInfoRepresentation.BundleInfoRepresentation serializablebundleinfo = new ClientInfoRepresentation.BundleInfoRepresentation();
            serializablebundleinfo.setName(currentbundle.getSymbolicName());
            serializablebundleinfo.setVersion(currentbundle.getVersion().toString());
            clientinfo.getBundles().add(serializablebundleinfo);
        }
        // Without a CommunicationManager, the server configuration and login name are left unset.
        CommunicationManager commMgr = new OSGiServiceLookUpUtil(aContext).getService(CommunicationManager.class);
        if ( commMgr != null){
            EssServerConfiguration commmgrconfig = commMgr.getCurrentConfiguration();
            ServerConfigurationRepresentation serverconfiguration = clientinfo.getServerconfiguration();
            serverconfiguration.setHost(commmgrconfig.getHost());
            serverconfiguration.setPort(commmgrconfig.getPort());
            serverconfiguration.setServicepath(commmgrconfig.getWebservicePath());
            clientinfo.setLoginname(commmgrconfig.getUsername());
        }
        // Short time zone name without daylight saving; the offset below is in minutes, so
        // -18000000 ms becomes -300.
        clientinfo.setLocale(Locale.getDefault().getDisplayName());
        clientinfo.setTimezone(tz.getDisplayName(false,TimeZone.SHORT));
        clientinfo.setTimezoneoffset(TimeUnit.MILLISECONDS.toMinutes(offsetMillis));

        // Set last, so isInitiated stays false if any step above throws.
        aInitiated = true;
    }
    
    /**
     * Keeps the id and branches on its type: a legacy id fills only the script and domain ids of
     * the legacy record, while an Eve id casts the service to EssService and fills the tracking
     * update info. For a LocalSoftwareEssService it also copies the part id and version of the
     * CDF, APP_SW and MS_CDF components; other component types are skipped, and a later component
     * of the same type overwrites an earlier one. Other id types only set aServiceId.
     */
    public void setSelectedService(Service service) {
        aServiceId = service.getId();
        if ( aServiceId instanceof LegacyServiceId ) {
            final LegacyServiceId serviceId = (LegacyServiceId) aServiceId;
            aLegacyStatsData.setScriptId(serviceId.getScriptId());
            aLegacyStatsData.setDomainId(serviceId.getDomainId());
        } else if ( aServiceId instanceof EveServiceId ) {
        	final EveServiceId serviceId = (EveServiceId) aServiceId;
        	EssService essservice = (EssService) service;
        	UpdateInfoRepresentation updateinfo = aEveStatsData.getConnecteddevicetracking().getUpdateinfo();
        	updateinfo.setId(serviceId.getAsString());
        	updateinfo.setDomain(service.getDomain());
        	updateinfo.setUpdateurl(essservice.getServiceLink().getHref());
        	updateinfo.setServicetype(service.getType().getName());
            if (essservice instanceof LocalSoftwareEssService) {
            	LocalSoftwareEssService sw = (LocalSoftwareEssService) essservice;
                updateinfo.setMetaservicekey(sw.getMetaServiceKey());
                for (SoftwareComponent swcomp : sw.getSoftwareComponents()) {
                	// SoftwareComponentType.valueOf throws IllegalArgumentException for a string
                	// that is not a constant name.
                	SoftwareComponentType type = SoftwareComponentType.valueOf(swcomp.getType());
                	if ( SoftwareComponentType.CDF.equals(type) ) {
                		updateinfo.setCdfid(swcomp.getPartId());
                		updateinfo.setCdfrev(swcomp.getVersion());
                	} else if (SoftwareComponentType.APP_SW.equals(type) ) {
                		updateinfo.setSwid(swcomp.getPartId());
                		updateinfo.setSwver(swcomp.getVersion());
                	} else if (SoftwareComponentType.MS_CDF.equals(type) ) {
                		updateinfo.setMscdfid(swcomp.getPartId());
                		updateinfo.setMscdfrev(swcomp.getVersion());
                	}
                }
            }
        }
    }

    /**
     * Any exception is logged at info level and swallowed, so a failure while setting the target
     * version also skips the service-type lookup.
     */
    public void storeSelectedServiceDetails(Service service) {
        try {
            setTargetSWVersion(service.getSoftwareRevision());

            if (service instanceof LegacyService) {
                aServiceType = LegacyService.toServiceImpl(service).getDataScriptWrapper().getServiceName();
            }
        } catch (Exception ex) {
            aLogger.info("Failed to read legacy script version: " + ex);
        }
    }

    /**
     * Freezes the exit state once a failure result is stored, so the state current at the first
     * failure is the one reported.
     */
    void setCurrentExitState(ExitState exitState) {
        if (isOk()) {
            final String exitStateName = exitState.toString();
            aLogger.debug("Current exit state: " + exitStateName);
            aLegacyStatsData.setCurrentExitState(exitStateName);
            aEveStatsData.getConnecteddevicetracking().getExecutioninfo().setExitstate(exitStateName);
        } else {
            aLogger.debug("Ignoring ExitState change to " + exitState + " since an error already has been reported.");
        }
    }

    /**
     * Only the legacy record gets the numeric state; null or a failed session is ignored.
     */
    void setStatemachineState(StateId state) {
        if (isOk() && state != null) {
            final int stateNr = state.getNumber();
            aLegacyStatsData.setStatemachineState(stateNr);
        }
    }

    /**
     * Skips the isOk guard used by setResult and writes both records only when the value changes;
     * overruling a failure code back to 0 makes isOk true again, so later results and exit states
     * are stored.
     */
    public void overruleResult(int result) {
        final int oldResult = aLegacyStatsData.getResult();
        if (result != oldResult) {
            aLogger.info("Overruling result: " + oldResult + " to " + result);
            aLegacyStatsData.setResult(result);
            aEveStatsData.getConnecteddevicetracking().getExecutioninfo().setResultcode(result);
        }
    }

    /**
     * Example: with aAlreadyUpToDate true and result 2, the exit state becomes NO_SERVICE_SELECTED
     * and 5 is stored; the exit state is set first, while isOk still holds, otherwise the guard
     * would discard it.
     */
    public void setResult(int result) {
        int newResult = result;
        // Result code 2 on an already up to date product is reported as result code 5.
        if (aAlreadyUpToDate && newResult == 2) {
            setCurrentExitState(ExitState.NO_SERVICE_SELECTED);
            newResult = 5;
        }
        // The first non-zero result wins; later differing codes (after remapping) are only
        // appended to the other information, and a repeat of the stored code is dropped.
        if (isOk()) {
            aLegacyStatsData.setResult(newResult);
            aEveStatsData.getConnecteddevicetracking().getExecutioninfo().setResultcode(newResult);
            if (!isOk()) {
                aLogger.info("Setting non-successful result code: " + newResult + " in state " + aLegacyStatsData.getExitState());
            }
        } else {
            if (newResult != (aLegacyStatsData.getResult())) {
                addOtherInformation("Additional result code reported: " + newResult);
            }
        }
    }

    @Override
    public DataStatisticExecution.DeviceSoftwareInfo getCxcSwInfo(int sequenceNumber, DeviceUpdateContext context) {
        // Passes its sequence number and context with type "CXC" and flag true, unlike
        // getDeviceSoftwareInfo, which fixes sequence 1 and passes false.
        return aLegacyStatsData.getDeviceSoftwareInfo(sequenceNumber, "CXC", context, true);
    }

    @Override
    public DataStatisticExecution.DeviceSoftwareInfo getCdaSwInfo(int sequenceNumber, DeviceUpdateContext context) {
        return aLegacyStatsData.getDeviceSoftwareInfo(sequenceNumber, "CDA", context, true);
    }

    /**
     * Check if the initiation was already performed.
     * @return true if the initiation was performed
     */
    public boolean isInitiated() {
        return aInitiated;
    }

    /**
     * This method sets/overwrites the dongle id.
     * @param dongleId the new dongle id.
     */
    public void setDongleID(String dongleId) {
        // A null id is ignored, so an earlier id is kept.
        if (dongleId != null) {
            aLegacyStatsData.setDongleId(dongleId);
            aEveStatsData.getConnecteddevicetracking().getExecutioninfo().setDongleid(dongleId);
        }
    }

    public void setSalesItem(SalesItem salesItem) {
        // Null is ignored; otherwise the id goes into both the legacy record and the tracking
        // update info.
        if (salesItem != null) {
            final String id = salesItem.getId();
            aLegacyStatsData.setSalesItemId(id);
            aEveStatsData.getConnecteddevicetracking().getUpdateinfo().setSalesitem(id);
        }
    }

    public String getSalesItemId() {
        return aLegacyStatsData.getSalesItemId();
    }

    /**
     * Has effect only on later setResult calls.
     */
    public void setProductAlreadyUpToDate(boolean alreadyUpToDate) {
        aAlreadyUpToDate = alreadyUpToDate;
    }

    public ServiceId getServiceId() {
        return aServiceId;
    }

    /**
     * Method for setting additional information about the process to help
     * debugging.
     *
     * @param string
     *            information.
     */
    public void addOtherInformation(String string) {
        // Only the legacy record keeps this text.
        aLegacyStatsData.addOtherInformation(string);
    }

    /**
     * Removes all collected information, i.e. information added via
     * addOtherInformation().
     */
    public void clearOtherInformation() {
        aLegacyStatsData.clearOtherInformation();
    }

    @Override
    public void setIMEI(String IMEI) {
        // The IMEI becomes the tracking device id; MEID and MSN are stored only in the legacy
        // record.
        aLegacyStatsData.setIMEI(IMEI);
        aEveStatsData.getConnecteddevicetracking().getDeviceinfo().setDeviceid(IMEI);
    }

    @Override
    public void setMEID(String MEID) {
        aLegacyStatsData.setMEID(MEID);
    }

    @Override
    public void setModel(String model) {
        aLegacyStatsData.setModel(model);
        aEveStatsData.getConnecteddevicetracking().getDeviceinfo().setModel(model);
    }

    public String getModel() {
        return aLegacyStatsData.getModel();
    }

    @Override
    public void setMSN(String msn) {
        aLegacyStatsData.setMSN(msn);
    }

    public String getIMEI() {
        return aLegacyStatsData.getIMEI();
    }

    public String getMEID() {
        return aLegacyStatsData.getMEID();
    }

    public String getMSN() {
        return aLegacyStatsData.getMSN();
    }

    public int getResult() {
        return aLegacyStatsData.getResult();
    }

    public void setAccessorySerialNumberIfValid(String accessorySerialNumber) {
        // An invalid number clears any previously stored one instead of keeping it.
        if (AccessorySerialNumber.isValid(accessorySerialNumber)) {
            aLegacyStatsData.setAccessorySerialNumber(accessorySerialNumber);
        } else {
            aLegacyStatsData.setAccessorySerialNumber(null);
        }
    }

    public DataStatisticExecution.DeviceSoftwareInfo getDeviceSoftwareInfo(String type, DeviceUpdateContext context) {
        return aLegacyStatsData.getDeviceSoftwareInfo(1, type, context, false);
    }

    /**
     * Get the data object that is populated with the legacy statistics.
     * @return the appropriate data object.
     */
    public DataStatisticExecution getBackingDataObject() {
        // Returns the live record, so a caller's changes alter the collected statistics.
        return aLegacyStatsData;
    }

    public boolean isOk() {
        // 0 is the only result treated as success.
        if (aLegacyStatsData.getResult() == 0) {
            return true;
        }
        return false;
    }

    public void setCid(String productSalesCode) {
        aLegacyStatsData.setCid(productSalesCode);
    }

    public void setOtpCid(String otpCid) {
        aLegacyStatsData.setOtpCid(otpCid);
    }

    public void setWarrantyTimestamp(String warrantyTimestamp) {
        try {
            // Null is ignored and non-numeric text is only logged, so either way an earlier
            // timestamp stays.
            if (warrantyTimestamp != null) {
                final Long timestamp = Long.valueOf(warrantyTimestamp);
                aLegacyStatsData.setWarrantyTimestamp(timestamp);
                aEveStatsData.getConnecteddevicetracking().getDeviceinfo().setWarrantytimestamp(timestamp);
            }
        } catch (NumberFormatException nbrFormatEx) {
            aLogger.info("NbrFormatException for: " + warrantyTimestamp);
        }
    }

    public String getSelectedServiceType() {
        return aServiceType;
    }

    public void setDRMKeys(String drmKeys) {
        aLegacyStatsData.setDRMKeys(drmKeys);
    }

    public long getConnectionTime() {
        return aLegacyStatsData.getCreationDate();
    }

    @Override
    public String toString() {
        // Before initExecution, only a placeholder is printed.
        if (!aInitiated) {
            return "DeviceUnitSessionStatsCollector [Not initiated]";
        }
        return "DeviceUnitSessionStatsCollector [" +
                "IMEI=" + getIMEI() + ", " +
                "ExitState=" + aLegacyStatsData.getExitState() + ", " +
                "Result=" + getResult() + "]";
    }

    void setTargetSWVersion(String softwareVersion) {
        // With no version, only the legacy script id is logged and nothing is stored.
        if (softwareVersion == null) {
            final long scriptId = aLegacyStatsData.getScriptId();
            aLogger.info("No target SW version available (" + scriptId + ").");
        } else {
            // Sequence number 1 is used with the TARGET context, the same record getCxcSwInfo(1,
            // TARGET) returns elsewhere.
            final DataStatisticExecution.DeviceSoftwareInfo deviceSoftwareInfo = getCxcSwInfo(1, DeviceUpdateContext.TARGET);
            deviceSoftwareInfo.setSwVersion(softwareVersion);
        }
    }

    public void addTrackingIdentifier(TrackingIdentifier trackingIdentifier) {
        // When the record has no list yet, a new one is created; in both cases the list is set
        // back so the record holds it.
        List<TrackingIdentifier> aTrackingIdentifiers = aLegacyStatsData.getTrackingIdentifiers();
        if (aTrackingIdentifiers == null) {
            aTrackingIdentifiers = new LinkedList<TrackingIdentifier>();
        }

        aTrackingIdentifiers.add(trackingIdentifier);
        aLegacyStatsData.setTrackingIdentifiers(aTrackingIdentifiers);
    }

    public void setUSBPort(String usbPort) {
        // Kept locally for getUSBPort and copied into the tracking connection info.
        aUSBPort = usbPort;
        aEveStatsData.getConnecteddevicetracking().getConnectioninfo().setUsblocation(usbPort);
    }

    public String getUSBPort() {
        return aUSBPort;
    }

    @Override
    public void setProductMetadata(ProductMetadata productMetadata) {
        // Only legacy-backend metadata carries a product id; null metadata or another backend
        // clears it.
        if (productMetadata != null && productMetadata.isIsLegacyBackend()) {
            final long productId = productMetadata.getLegacyProductId();
            aLegacyStatsData.setProductId(productId);
        } else {
            aLegacyStatsData.setProductId(null);
        }
    }
    
    public void setLogicName(final String logicName) {
        aLegacyStatsData.setLogicName(logicName);
        // The logic name and version go into both the legacy record and the tracking service-logic
        // info.
        aEveStatsData.getConnecteddevicetracking().getExecutioninfo().getServicelogic().setSymbolicname(logicName);
    }

    public String getLogicName() {
        return aLegacyStatsData.getLogicName();
    }

    public void setLogicVersion(final String logicVersion) {
        aLegacyStatsData.setLogicVersion(logicVersion);
        aEveStatsData.getConnecteddevicetracking().getExecutioninfo().getServicelogic().setVersion(logicVersion);
    }

    public String getLogicVersion() {
        return aLegacyStatsData.getLogicVersion();
    }

    public TrackingRepresentation getTracking() {
        // Returns the live tracking object that all the setters above fill in.
        return aEveStatsData;
    }
}
