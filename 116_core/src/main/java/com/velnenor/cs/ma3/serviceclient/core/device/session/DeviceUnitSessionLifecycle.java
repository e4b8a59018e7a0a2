package com.velnenor.cs.ma3.serviceclient.core.device.session;

/**
 * Drives one device session through identification, service selection, running and termination.
 */
public interface DeviceUnitSessionLifecycle {

	public void notifyStarted();

	public void setFailed(String message, Exception e);

	public void terminate();

	/**
	 * @return false if the lifecycle has terminated on a shutdown, so the identification should be
	 *         aborted
	 */
	public boolean readyToIdentify(IdentificationExecutor anUnitIdentifier);

	public void selectAndRunService(MatchingServiceFinder aMatchingServiceFinder);

	/**
	 * Sets the lifecycle state directly; nothing here checks that the step is allowed.
	 */
	public void setLifeState(DeviceUnitLifeCycleState aNewState);

}
