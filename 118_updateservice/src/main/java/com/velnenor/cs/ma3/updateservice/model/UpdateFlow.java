package com.velnenor.cs.ma3.updateservice.model;

import com.velnenor.cs.ma.client.releasenotes.ReleaseNotes;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedure;
import com.velnenor.cs.ma.fc.core.service.UpdateRecommendation;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.service.EssService;

/**
 * Container of data for viewing the update flow.
 */
public class UpdateFlow {

	/**
	 * Reason for an update failure.
	 */
	public enum FailureReason {
		PRODUCT_DISCONNECTED,
		DOWNLOAD_FAILED,
		UNKNOWN
	}

	/**
	 * Result of the update flow.
	 */
	public enum FlowResult {
		NoUpdates,
		UpdateFailed,
		UpdateSuccessful;
	}

	private Product aProduct;
	private FlowStep aCurrentStep;
	private UpdateProcedure aUpdateProcedure;
	private FlowResult aUpdateResult;
	private EssService aUpdateService;
	private EssService aRepairService;
	private ServiceId aConfirmedStorageServiceId;
	private DeviceUnitSession aDeviceUnitSession;
	private UpdateRecommendation aUpdateRecommendation;
	private boolean aLicenseAccepted;
	private FailureReason aUpdateFailureReason;
	private EssService aSelectedService;
	private final boolean aMultipleUpdates;
	private ReleaseNotes aReleaseNotes;
	private boolean aIsToAndroid4;
	private boolean aOfferUpdateOnUpToDate = false;

	/**
	 * Constructor that creates a new UpdateFlow object. This class is used as a container to hold
	 * all necessary data for the UI to show necessary data to the user.
	 */
	public UpdateFlow(boolean aMultipleUpdates) {
		// Fixed for the life of the flow, since there is no setter.
		this.aMultipleUpdates = aMultipleUpdates;
		// A new flow starts as NoUpdates until a result is set.
		this.aUpdateResult = FlowResult.NoUpdates;
		this.aLicenseAccepted = false;
	}

	public void setProduct(Product aProduct) {
		this.aProduct = aProduct;
	}

	public boolean isMultpleUpdatesSupported() {
		return aMultipleUpdates;
	}

	public void setLicenseAccepted(boolean aLicenseAccepted) {
		this.aLicenseAccepted = aLicenseAccepted;
	}

	public boolean isLicenseAccepted() {
		return aLicenseAccepted;
	}

	public Product getProduct() {
		return aProduct;
	}

	public void setCurrentStep(FlowStep aCurrentStep) {
		this.aCurrentStep = aCurrentStep;
	}

	public FlowStep getCurrentStep() {
		return aCurrentStep;
	}

	public void setUpdateProcedure(UpdateProcedure aUpdateProcedure) {
		this.aUpdateProcedure = aUpdateProcedure;
	}

	public UpdateProcedure getUpdateProcedure() {
		return this.aUpdateProcedure;
	}

	public void setUpdateResult(FlowResult aUpdateResult) {
		this.aUpdateResult = aUpdateResult;
	}

	public FlowResult getUpdateResult() {
		return this.aUpdateResult;
	}

	/**
	 * Replacing the available services may clear the selection and, with it, the storage
	 * confirmation.
	 */
	public void setAvailableServices(EssService aUpdateService, EssService aRepairService, UpdateRecommendation aUpdateRecommendation) {
		this.aUpdateService = aUpdateService;
		this.aRepairService = aRepairService;
		this.aUpdateRecommendation = aUpdateRecommendation;
		clearSelectedServiceIfUnavailable();
	}

	/**
	 * Clears the aSelectedService field if it's service id doesn't match any of the recently
	 * arrived available services (aUpdateService or aRepairService).
	 */
	void clearSelectedServiceIfUnavailable() {
		// With no selection there is nothing to check, so the storage confirmation is left as it
		// is.
		if (aSelectedService != null) {
			boolean validServiceId = false;
			ServiceId selectedId = aSelectedService.getId();
			// The selection is compared by service id only. For example, a selected service with
			// the same id as the new update service is kept.
			if (aUpdateService != null && selectedId.equals(aUpdateService.getId())) {
				validServiceId = true;
			} else if (aRepairService != null && selectedId.equals(aRepairService.getId())) {
				validServiceId = true;
			}
			if (!validServiceId) {
				// Goes through the setter so the storage confirmation is cleared as well.
				setSelectedService(null);
			}
		}
	}

	public EssService getAvailableUpdateService() {
		return aUpdateService;
	}

	public EssService getAvailableRepairService() {
		return aRepairService;
	}

	/**
	 * Setting a non-null service keeps any earlier confirmation.
	 * isStorageConfirmedForSelectedService still returns false if the ids differ.
	 */
	public void setSelectedService(EssService aSelectedService) {
		this.aSelectedService = aSelectedService;
		if (this.aSelectedService == null) {
			// Invalidate the result of confirming storage when service is cleared
			aConfirmedStorageServiceId = null;
		}
	}

	public EssService getSelectedService() {
		return this.aSelectedService;
	}

	public void setDeviceUnitSession(DeviceUnitSession aDeviceUnitSession) {
		this.aDeviceUnitSession = aDeviceUnitSession;
	}

	public DeviceUnitSession getDeviceUnitSession() {
		return this.aDeviceUnitSession;
	}

	/**
	 * Also sets the result to UpdateFailed, so there is no need to call setUpdateResult
	 * separately.
	 */
	public void setUpdateFailed(FailureReason aUpdateFailureReason) {
		this.aUpdateResult = FlowResult.UpdateFailed;
		this.aUpdateFailureReason = aUpdateFailureReason;
	}

	public FailureReason getUpdateFailureReason() {
		return this.aUpdateFailureReason;
	}

	public UpdateRecommendation getUpdateRecommendation() {
		return aUpdateRecommendation;
	}

	public SoftwareComponent getCurrentSoftwareInDeviceUnit() {
		SoftwareComponent aCurrentSoftware = null;
		// Returns null until a device unit session has been set.
		if (aDeviceUnitSession != null)
			aCurrentSoftware = aDeviceUnitSession.getDeviceUnit().getDescriptor().getAppSoftware();

		return aCurrentSoftware;
	}

	public void setReleaseNotes(ReleaseNotes aReleaseNotes) {
		this.aReleaseNotes = aReleaseNotes;
	}

	public ReleaseNotes getReleaseNotes() {
		return aReleaseNotes;
	}

	/**
	 * Confirms that the user has seen and confirmed the storage capabilities for a selected
	 * service.
	 * 
	 * @param aConfirmedStorageServiceId
	 *        The id of the service that the user has confirmed storage for.
	 */
	public void setUserConfirmedStorage(ServiceId aConfirmedStorageServiceId) {
		this.aConfirmedStorageServiceId = aConfirmedStorageServiceId;
	}

	/**
	 * Checks if the user is trusted to do the update (i.e. has confirmed the storage limits). If
	 * the user have changed the selection since the confirmation of storage it will return false.
	 * 
	 * @return True if user has confirmed storage limits for the selected service, false if not.
	 */
	public boolean isStorageConfirmedForSelectedService() {
		// False when either the confirmation or the selection is missing, so clearing the
		// selection always un-confirms.
		if (aConfirmedStorageServiceId != null && aSelectedService != null) {
			ServiceId aSelectedServiceId = aSelectedService.getId();
			return aConfirmedStorageServiceId.equals(aSelectedServiceId);
		}

		return false;
	}

	public boolean isUpgradeToAndroid4() {
		return aIsToAndroid4;
	}

	public void setAndroid4Upgrade(boolean aIsToAndroid4) {
		this.aIsToAndroid4 = aIsToAndroid4;
	}

	/**
	 * Specifies that the update flow should offer update when UpToDate (negative) recommendation is
	 * returned.
	 * 
	 * @param aOfferUpdateOnUpToDate
	 *        True if update should be offered regardless of recommended or not when up to date
	 *        recommendation is returned. False if UI shall not offer update to such devices.
	 */
	public void setOfferUpdateOnUpToDateRecommendation(boolean aOfferUpdateOnUpToDate) {
		this.aOfferUpdateOnUpToDate = aOfferUpdateOnUpToDate;
	}

	/**
	 * Checks if update flow shall offer update when UpToDate (negative) recommendation is returned.
	 * Default value is false.
	 * 
	 * @return True if update should be offered regardless of recommended or not when up to date
	 *         recommendation is returned. False if UI shall not offer update to such devices
	 */
	public boolean offerUpdateOnUpToDateRecommendation() {
		return this.aOfferUpdateOnUpToDate;
	}
}
