/*
 * Extends DeviceUnitSessionTracking with the full read and write set for one device session's
 * collected data: result and exit state, selected service and sales item, device identifiers,
 * software info, logs, execution files, timing and speed. The set is shaped around
 * createTrackingRepresentation, whose return type comes from the tracking XML API. The identifier,
 * log and file element types that the other methods take and return come from that API too.
 * initExecution, isRunning and stop bracket the period when tracking events are collected into
 * getTrackingEventList.
 */
package com.velnenor.cs.ma3.serviceclient.core.device.session;

import com.velnenor.cs.ma.client.eventservice.api.events.tracking.AbstractTrackingEvent;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceSoftwareInfo;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;
import com.sonyericsson.cs.ma3.common.data.serviceclient.TrackingIdentifier;
import com.velnenor.swup.ecs.tracking.api.xml.DeviceInfoRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.ExecutionInfoRepresentation;
import com.velnenor.swup.ecs.tracking.api.xml.TrackingRepresentation;

import java.util.List;

import org.osgi.framework.BundleContext;

public interface CollectedDeviceUnitSessionTracking extends DeviceUnitSessionTracking {
	public boolean isInitiated();

	public int getResult();

	public boolean isServiceSelected();

	public ServiceId getServiceId();

	public String getSelectedServiceType();

	/**
	 * Looks up software info by variant id, whereas the inherited getSwInfo and getCdfInfo look it
	 * up by an int file type; all three also take the update context.
	 */
	public DeviceSoftwareInfo getDeviceSoftwareInfo(String variantId, DeviceUpdateContext updateContext);

	/**
	 * Uses the same int result as the inherited setResult and getResult; see
	 * setDeviceDisconnectDetected for how a detected disconnect changes what it stores.
	 */
	public void overruleResult(int result);

	public String getModel();

	public String getMSN();

	public String getUSBPort();

	public void addLogData(String key, String value, boolean prependWhiteSpace);

	public TrackingRepresentation createTrackingRepresentation();

	public void setDuration(long duration);

	public void setMaxSpeed(double speed);

	public void addExecutionInfoFile(ExecutionInfoRepresentation.FileRepresentation remoteLocation);

	public String getDomain();

	public String getCurrentExitStateString();

	public String getDongleId();

	public void setUSBPort(String usbPort);

	public List<ExecutionInfoRepresentation.LogRepresentation> getLogs();

	/**
	 * Device, used and calculated identifiers are kept as three separate lists, each with its own
	 * setter here and a matching getter further down.
	 */
	public void setDeviceIdentifiers(List<DeviceInfoRepresentation.IdentifierRepresentation> list);

	public void setUsedIdentifiers(List<DeviceInfoRepresentation.IdentifierRepresentation> identifiers);

	public void setDeviceInfoRepresentation(DeviceInfoRepresentation info);

	public void setCalculatedIdentifiers(List<DeviceInfoRepresentation.IdentifierRepresentation> list);

	public List<ExecutionInfoRepresentation.FileRepresentation> getExecutionInfoFileList();

	/**
	 * The setter's parameter is in milliseconds; this value is separate from the inherited
	 * getConnectionTime.
	 */
	public long getClientStartTime();

	public void setClientStartTime(long milliseconds);

	public BundleContext getContext();

	public String getDeviceSessionUID();

	public EssService getService();

	public DeviceInfoRepresentation getDeviceInfoRepresentation();

	public List<DeviceInfoRepresentation.IdentifierRepresentation> getDeviceIdentifiers();

	public List<DeviceInfoRepresentation.IdentifierRepresentation> getUsedIdentifiers();

	public List<DeviceInfoRepresentation.IdentifierRepresentation> getCalculatedIdentifiers();

	public long getDuration();

	public double getMaxSpeed();

	/**
	 * Takes the ExitState enum, while getCurrentExitStateString returns it as text;
	 * ExitState.parse turns that text back into the enum, or gives null if no constant matches.
	 */
	public void setCurrentExitState(ExitState aExitState);

	public void initExecution();

	public void setService(EssService aService);

	public boolean isOk();

	public void storeSelectedServiceDetails(EssService aRemoteService);

	public void setTargetInformation();

	public List<TrackingIdentifier> getTrackingIdentifiers();

	public List<DeviceSoftwareInfo> getDeviceSoftwareInfoList();

	public List<AbstractTrackingEvent> getTrackingEventList();

	public void stop();

	/**
	 * @return true while the collector listens for tracking events, between initExecution and stop
	 */
	public boolean isRunning();

	/**
	 * Marks that the device was disconnected; overruleResult then turns negative results into -28.
	 */
	public void setDeviceDisconnectDetected();

	/**
	 * @return the sales item set through setSalesItem, may be null
	 */
	public SalesItem getSalesItem();

	/**
	 * @return the SPC code that the update changed to, may be null
	 */
	public String getUpdatedSpc();

	/**
	 * @return the device activation state, null if unknown
	 */
	public Boolean getDeviceActivated();

	/**
	 * @return whether a device activation was performed, null if unknown
	 */
	public Boolean getDeviceActivationPerformed();

	/**
	 * @return the IpsSN that the update changed to, may be null
	 */
	public String getUpdatedIpsSN();

	/**
	 * set the connection protocol
	 * @param aProtocol
	 */
	public void setProtocol(String aProtocol);

	/**
	 * get the connection protocol
	 */
	public String getProtocol();
	/**
	 * The original and updated product IDs are a pair of strings, with setters here and getters on
	 * the next lines.
	 */
	public void setOriginalKKDIProductID(String originalProductID);
	public void setUpdatedKDDIProductID(String updatedProductID);
	public String getUpdatedKDDIProductID();
	public String getOriginalKDDIProductID();

	/**
	 * These three getters read back the strings set through the memory and battery-level setters
	 * of the inherited interface.
	 */
	public String getMemoryDeviceInfo();
	public String getBatteryLevelIdentification();
	public String getBatteryLevelPreFlash();

}
