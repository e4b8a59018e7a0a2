package com.velnenor.cs.ma3.serviceclient.core.device.session;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;

/**
 * Identifies the connected device unit.
 */
public interface IdentificationExecutor {

	/**
	 * @param monitor - monitor from sequence
	 * @param readingCachedLID - whether a cached identification is read
	 * @return - the identified device description
	 * @throws EmmaException - if the identification fails
	 */
	public DeviceUnitDescriptor execute(ProgressMonitor monitor, boolean readingCachedLID)
			throws EmmaException;

	/**
	 * @return <b>true</b> only if the identification was done correctly.
	 */
	public boolean successful();

}
