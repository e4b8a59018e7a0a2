package com.velnenor.cs.ma3.serviceclient.core.device.session;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticExecution;
import com.velnenor.cs.ess.tracking.xml.TrackingRepresentation;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;

/**
 * Collected statistics for one device session, read back to store them in the local database,
 * send the tracking data and write the session logs.
 */
public interface CollectedDeviceUnitSessionStats extends DeviceUnitSessionStats {

	public boolean isInitiated();

	public int getResult();

	public ServiceId getServiceId();

	public String getSelectedServiceType();

	public String getSalesItemId();

	public String getIMEI();

	public String getMEID();

	public String getModel();

	public String getMSN();

	public String getUSBPort();

	/**
	 * @return the time when the device session started, in milliseconds since the epoch (UTC)
	 */
	public long getConnectionTime();

	/**
	 * @param type the type of the software, "CXC" or "CDA"
	 * @param updateContext the phase of the update
	 * @return the first software information of the type in the phase, <code>null</code> if none
	 */
	public DataStatisticExecution.DeviceSoftwareInfo getDeviceSoftwareInfo(String type, DeviceUpdateContext updateContext);

	/**
	 * @return the legacy statistics data object that is stored in the local database
	 */
	public DataStatisticExecution getBackingDataObject();

	/**
	 * @return the tracking data of the session
	 */
	public TrackingRepresentation getTracking();

}
