package com.velnenor.cs.ma3.serviceclient.core.device.session;

import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceSoftwareInfo;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;
import com.sonyericsson.cs.ma3.common.data.serviceclient.TrackingIdentifier;

/**
 * This interface contains the methods required by the ServiceExecutor
 * to add data and produce the tracking representation for a single device
 * update session.
 *
 */
public interface DeviceUnitSessionTracking {

	/**
	 * @return the time when the device session starts with MA.
	 */
	public long getConnectionTime();

	/**
	 * @param anEcsResult to set updator's result in the phase...
	 */
	public void setResult(int anEcsResult);

	/**
	 * @param fileType
	 * @param updateContext
	 * @return the version file information for that session
	 */
	public DeviceSoftwareInfo getSwInfo(int fileType, DeviceUpdateContext updateContext);
	/**
	 * Takes the same file type and update context arguments as getSwInfo.
	 */
	public DeviceSoftwareInfo getCdfInfo(int fileType, DeviceUpdateContext updateContext);

	/**
	 * @param dongleID ID to set the identified dongleID.
	 */
	public void setDongleID(String dongleID);

	/**
	 * Sets the selected salesitem
	 *
	 * @param salesItem Selected salesItem
	 */
	void setSalesItem(SalesItem salesItem);

	/**
	 * @see #setSalesItem(SalesItem)
	 * @return the id of the salesitem was saved in last method call.
	 */
	String getSalesItemId();

	/**
	 * @param aStatus - boolean true for up-to-date service/salesItem and false for available service
	 */
	public void setProductAlreadyUpToDate(boolean aStatus);

	/**
	 * The model and MSN set here are read back through getModel and getMSN on the collected
	 * tracking.
	 */
	public void setModel(String modelName);

	public void setMSN(String msn);

	/**
	 * Set IMEI
	 *
	 * @param IMEI connected Device IMEI to set.
	 */
	public void setIMEI(String IMEI);

	/**
	 * Get IMEI
	 *
	 * @return connected Device IMEI has been set currently.
	 */
	public String getIMEI();

	/**
	 * Add Tracking identifier.
	 */
	public void addTrackingIdentifier(TrackingIdentifier identifier);

	/**
	 * The logic name and version are stored as plain strings and read back through their getters.
	 */
	public void setLogicName(String logicName);

	public String getLogicName();

	public void setLogicVersion(String logicVersion);

	public String getLogicVersion();

	/**
	 * These values are read back as strings through the matching getters on the collected
	 * tracking.
	 */
	public void setMemoryDeviceInfo(String memoryDeviceInfo);
	public void setBatteryLevelIdentification(String batteryLevelIdentification);
	public void setBatteryLevelPreFlash(String batteryLevelPreFlash);

}
