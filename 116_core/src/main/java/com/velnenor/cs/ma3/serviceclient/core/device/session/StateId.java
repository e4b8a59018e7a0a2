/*
 * Wraps five of the numeric state constants from DeviceUnitStateConstants as enum values, pairing
 * each name with its number.
 */
package com.velnenor.cs.ma3.serviceclient.core.device.session;

public enum StateId {
	PREPARE_DEVICE_SESSION(DeviceUnitStateConstants.STATE_ID_PREPARE_DEVICE_SESSION),
	IDENTIFICATION_EXECUTION(DeviceUnitStateConstants.STATE_ID_IDENTIFICATION_EXECUTION),
	SERVICE_EXECUTION(DeviceUnitStateConstants.STATE_ID_SERVICE_EXECUTION),
	SHUTDOWN(DeviceUnitStateConstants.STATE_ID_SHUTDOWN),
	/**
	 * STATE_ID_UNKNOWN and STATE_ID_RESTART have no constant here, so the numbers -1 and 14 map to
	 * no StateId.
	 */
	FINISHED(DeviceUnitStateConstants.STATE_ID_FINISHED);

	private final int aStateNbr;

	private StateId(int number) {
		aStateNbr = number;
	}

	public int getNumber() {
		return aStateNbr;
	}

	@Override
	public String toString(){
		// Shows the name and number together; for example, SHUTDOWN prints as SHUTDOWN(11).
		return name() + "(" + aStateNbr + ")";
	}
}
