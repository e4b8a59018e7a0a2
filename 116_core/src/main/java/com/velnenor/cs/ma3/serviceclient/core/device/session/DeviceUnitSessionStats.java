package com.velnenor.cs.ma3.serviceclient.core.device.session;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataStatisticExecution;
import com.velnenor.cs.ma.fc.domain.product.ProductMetadata;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;

/**
 * This interface contains the methods required by the service execution to add data to the
 * statistics of a single device update session.
 *
 */
public interface DeviceUnitSessionStats {

	/**
	 * @param result the result of the device unit session, 0 for success
	 */
	public void setResult(int result);

	/**
	 * @param dongleID ID to set the identified dongleID.
	 */
	public void setDongleID(String dongleID);

	/**
	 * Adds additional information about the session, to help debugging.
	 *
	 * @param information the text to add
	 */
	public void addOtherInformation(String information);

	/**
	 * @param sequenceNumber the sequence number of the software, 1 for the first
	 * @param updateContext the phase of the update
	 * @return the application software (CXC) information, created if not found
	 */
	public DataStatisticExecution.DeviceSoftwareInfo getCxcSwInfo(int sequenceNumber, DeviceUpdateContext updateContext);

	/**
	 * Takes the same arguments as getCxcSwInfo.
	 *
	 * @return the customization (CDA) information, created if not found
	 */
	public DataStatisticExecution.DeviceSoftwareInfo getCdaSwInfo(int sequenceNumber, DeviceUpdateContext updateContext);

	/**
	 * @param IMEI connected Device IMEI to set.
	 */
	public void setIMEI(String IMEI);

	/**
	 * @param MEID connected Device MEID to set.
	 */
	public void setMEID(String MEID);

	public void setModel(String model);

	public void setMSN(String msn);

	/**
	 * @param productMetadata the metadata of the product of the connected device
	 */
	public void setProductMetadata(ProductMetadata productMetadata);

}
