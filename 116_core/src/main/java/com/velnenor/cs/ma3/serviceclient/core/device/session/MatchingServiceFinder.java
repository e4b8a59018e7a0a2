package com.velnenor.cs.ma3.serviceclient.core.device.session;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.RemoteSoftwareEssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.localstorage.service.LocalSoftwareEssService;

import java.util.Collection;
import java.util.List;

/**
 * This interface is used to hide the implementation details of exactly which methods in the backend
 * that performs the matching of the services for an identified device.
 *
 *
 */
public interface MatchingServiceFinder {

	/**
	 * @param identifiers
	 * @param serviceFilteringDisabled true if the backend shall not filter the services
	 * @param categoryFilter the software category to filter the services by
	 * @return MatchingUpdateServices object that contains all possible services that the backend has
	 *         provided for the given identifiers. It can be empty if no service is provided by the
	 *         backend.
	 * @throws BackendCommunicationException
	 */
	public MatchingUpdateServices getAvailableUpdates(List<Identifier> identifiers,
			boolean serviceFilteringDisabled, String categoryFilter)
			throws BackendCommunicationException;

	/**
	 * @param localSoftwareEssServices local software services to validate against the device.
	 * @return true if the local software services are valid for the device.
	 */
	public boolean validateSoftwareServices(List<LocalSoftwareEssService> localSoftwareEssServices);

	/**
	 * @param desc the device unit matched.
	 * @return all local services that match the given descriptor.
	 */
	public Collection<EssService> getAvailableLocalServices(DeviceUnitDescriptor desc);

	/**
	 * @return all services available from backend.
	 * @throws BackendCommunicationException
	 */
	public List<EssService> getAvailableRemoteServices() throws BackendCommunicationException;

	/**
	 * Start the transfer needed to download a service to the local machine.
	 *
	 * @param service service to be checked and download if needed.
	 * @param salesItem SalesItem of the Chosen service
	 * @param monitor progress monitor for the transfer.
	 * @return the ServiceExecutor holding the service executor.
	 * @throws ServiceSynchronizationException if service fails to sync.
	 * @throws UserCanceledException
	 */
	public ServiceExecutor prepareServiceExecution(EssService service,
			SalesItem salesItem, ProgressMonitor monitor)
					throws ServiceSynchronizationException, UserCanceledException;

	/**
	 * Aborts the service synchronization when the device has been disconnected.
	 */
	void abortSynchDeviceDisconnected();

	/**
	 * Sets the Downforce/SwUpdate blockers of the service that apply to the device.
	 *
	 * @param service the remote software service to set the blockers on.
	 */
	void setBlockers(RemoteSoftwareEssService service);

}
