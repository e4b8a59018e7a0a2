/*
 * Selects one repair script and one update script from a server's script list and wraps them, with
 * a software revision, in a MatchingUpdateScripts. createMatchingUpdatesResult picks one of two
 * paths. The minimal path looks scripts up by service name. The full path keeps only scripts with
 * an available update option and runs each one through addScriptToResultIfValid and
 * updateRevision. The full path collects its picks and revision in instance fields shared by those
 * methods, and turns conflicts into a null result.
 */
package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.ng.us.ScriptSearchInfo;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptListInfo;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataUpdateScript;
import com.velnenor.cs.ma3.serviceclient.core.service.UpdateOption;
import com.velnenor.cs.ma3.serviceclient.core.service.UpdateOptionCalculator;
import com.sonyericsson.cs.ma3.common.util.DataIdentifierUtil;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma3.serviceclient.core.device.session.MatchingUpdateScripts;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The logic to build a MatchingUpdateScripts object from a list of update scripts.
 *
 */
class MatchingUpdateScriptsBuilder {


	/**
	 * Holds the revision of the first accepted script; later accepted scripts must match it
	 * exactly, including the empty string for scripts without a revision identifier.
	 */
	private String aRev = null;
	private final DataIdentifier[] aProductIdentifers;
	private final List<DataUpdateScript> aScriptSearchInfoList;
	private final UpdateOptionCalculator aUpdateOptionCalculator;
	/**
	 * Set by addScriptToResultIfValid; a second script of the same kind throws instead of
	 * replacing it.
	 */
	private DataScriptListInfo aRepairInfo;
	private DataScriptListInfo aUpdateInfo;

	MatchingUpdateScriptsBuilder(List<DataUpdateScript> scriptSearchInfoList,
			DataIdentifier[] productIdentifers, UpdateOptionCalculator updateOptionCalculator) {
		this.aScriptSearchInfoList = scriptSearchInfoList;
		this.aProductIdentifers = productIdentifers;
		this.aUpdateOptionCalculator = updateOptionCalculator;
	}

	/**
	 * Example: after "A" is stored, updateRevision("A") does nothing, and updateRevision("B")
	 * throws with both values in the message.
	 */
	void updateRevision(String rev) throws IllegalArgumentException {
		if (aRev == null) {
			aRev = rev;
		} else if (!aRev.equals(rev) ) {
			throw new IllegalArgumentException("Got services with different revisions: " + aRev + " and " + rev);
		}
	}

	void addScriptToResultIfValid(DataUpdateScript dataUpdateScript)
			throws IllegalArgumentException {
		DataScriptListInfo curInfo = dataUpdateScript.getDataScriptListInfo();
		// The service name decides the kind; the revision is read before the check but is recorded
		// only if the script is accepted.
		String serviceType = curInfo.aServiceName;
		ServiceType type = ServiceType.toServiceType(serviceType);
		String rev = getSoftwareVersion(dataUpdateScript.getRevisionIdentifiers());

		if (type.isRepair()) {
			/*
			 * Only one matching repair service is supported.
			 */
			if (aRepairInfo != null ) {
				throw new IllegalArgumentException("Found multiple matching SUCR/SUCE " +
						"services (ids: "+aRepairInfo.aScriptId+", "+curInfo.aScriptId + ")" +
								" this is not supported.");
			} else {
				aRepairInfo = curInfo;
				updateRevision(rev);
			}
		} else if (type.isUpdate()) {

			/*
			 * Only one matching update service is supported.
			 */
			if (aUpdateInfo != null) {
				throw new IllegalArgumentException("Found multiple matching SU " +
						"services (ids: "+aUpdateInfo.aScriptId+", "+curInfo.aScriptId + ")" +
						" this is not supported.");
			} else {
				aUpdateInfo = curInfo;
				updateRevision(rev);
			}
		} else {
			// Scripts that are neither repair nor update are logged and skipped without changing
			// the result.
			aLogger.warn(CoreErrorCodes.EC_A3_0C4, "Found a service of invalid " +
					"type: " + serviceType +" only SU/SUCR/SUCE are supported.");
		}
	}

	/**
	 * Does not touch the instance fields. It takes the first script named UPDATE_CONTENT_ERASE, or
	 * else the first named UPDATE_CONTENT_REFRESH, as repair, plus the first UPDATE script, and
	 * never throws on duplicates or revision mismatches.
	 */
	MatchingUpdateScripts createMinimalMatchingUpdateResult() {

		DataScriptListInfo softwareUpdate = null;
		DataScriptListInfo repair = null;
		String rev = null;
		//we always prioritize repair over update
		DataUpdateScript curScript = getDataUpdateScriptByType(ServiceType.UPDATE_CONTENT_ERASE);
		if (curScript != null) {
			repair = curScript.getDataScriptListInfo();
			Set<DataIdentifier> containterList = curScript.getRevisionIdentifiers();
			rev = getSoftwareVersion(containterList);
		} else {
			curScript = getDataUpdateScriptByType(ServiceType.UPDATE_CONTENT_REFRESH);
			if (curScript != null) {
				repair = curScript.getDataScriptListInfo();
				Set<DataIdentifier> containterList = curScript.getRevisionIdentifiers();
				rev = getSoftwareVersion(containterList);
			}
		}
		curScript = getDataUpdateScriptByType(ServiceType.UPDATE);
		if (curScript != null) {
			softwareUpdate = curScript.getDataScriptListInfo();
			Set<DataIdentifier> containterList = curScript.getRevisionIdentifiers();
			// The repair script's revision wins; the update script's revision is used only when
			// there is no repair script. Example: SU at "X" and SUCR at "Y" give "Y". A repair
			// script without a revision identifier gives "" and still blocks the update's value.
			if (rev == null) {
				rev = getSoftwareVersion(containterList);
			}
		}

		// Always returns an object, even when both scripts are null, and passes no update option.
		return new MatchingUpdateScripts(repair, softwareUpdate, rev, null);
	}

	public MatchingUpdateScripts createMatchingUpdatesResult(boolean getUpdateOption) {

		MatchingUpdateScripts ret;

		if (getUpdateOption) {
			ret =  createMatchingUpdatesResultWithUpdateInfo();
		} else {
			ret = createMinimalMatchingUpdateResult();
		}
		return ret;
	}

	private MatchingUpdateScripts createMatchingUpdatesResultWithUpdateInfo() {

		UpdateOption updateOption = UpdateOption.NOT_AVAILABLE;
		DataScriptListInfo curInfo = null;
		boolean hasDowngradeNOKProperty = false;
		// Cleared before the scan so that picks from an earlier call are not counted as
		// duplicates.
		aRepairInfo = null;
		aUpdateInfo = null;
		try {
			for (DataUpdateScript dataUpdateScript : aScriptSearchInfoList) {
				if (hasDowngradeNOKProperty == false ) {
					hasDowngradeNOKProperty = DataIdentifierUtil.containsIdentifier("ScriptProperty", "DowngradeNOK", dataUpdateScript.getDataScriptListInfo().aIdentifiers);
				}

				curInfo = dataUpdateScript.getDataScriptListInfo();
				// The option is calculated from the product identifiers, the script's own
				// identifiers and its revision identifiers; a script that yields NOT_AVAILABLE is
				// skipped entirely.
				UpdateOption curOption = aUpdateOptionCalculator.calculateUpdateOption(Arrays.asList(aProductIdentifers),
						Arrays.asList(curInfo.aIdentifiers), dataUpdateScript.getRevisionIdentifiers());

				if (curOption != UpdateOption.NOT_AVAILABLE) {
					addScriptToResultIfValid(dataUpdateScript);
					updateOption = curOption;
				}
			}

			// Returns null when no script was accepted, and also, through the catch below, for any
			// duplicate or revision conflict.
			if ((aRepairInfo == null) && (aUpdateInfo == null)) {
				return null;
			} else {
				// The update option passed on is the one from the last script that was accepted.
				return new MatchingUpdateScripts(aRepairInfo, aUpdateInfo, aRev, updateOption);
			}
		} catch (IllegalArgumentException eIllegalArgument) {
			//Thrown for conflicting services in the server data.
			aLogger.error(CoreErrorCodes.EC_A3_0C4, eIllegalArgument.getMessage());
			return null;
		}
	}

	/*
	 * Returns the value of the first SoftwareRev or AppSWVer identifier,
	 * or an empty string if there is none.
	 */
	static String getSoftwareVersion(Collection<DataIdentifier> identifierContainers) {
		// Which identifier counts as first follows the collection's iteration order, so when a Set
		// holds both categories, the choice depends on that set.
		for (DataIdentifier identifier : identifierContainers) {
			if ( ("SoftwareRev".equals(identifier.aIdentifierCategory))
					|| ("AppSWVer".equals(identifier.aIdentifierCategory))
					) {
				return identifier.aIdentifierValue;
			}
		}
		return "";
	}

	private static final String SOFTWARE_REV = "SoftwareRev";

	/**
	 * Compares the service name exactly against type.getName() and returns the first hit in list
	 * order, or null when there is none.
	 */
	DataUpdateScript getDataUpdateScriptByType(ServiceType type) {
		String curName;
		for (DataUpdateScript dataUpdateScript : aScriptSearchInfoList) {
			curName = dataUpdateScript.getDataScriptListInfo().aServiceName;
			if (type.getName().equals(curName)) {
				return dataUpdateScript;
			}
		}
		return null;
	}

	/**
	 * Converts a list of ScriptSearchInfo into a list of DataUpdateScript.
	 */
	public static List<DataUpdateScript> toDataUpdateScriptList (List<ScriptSearchInfo> scriptSearchInfoList){
		DataScriptListInfo dataScriptListInfo;
		Set<DataIdentifier> containterList;
		// Keeps the input order; an empty input gives an empty list.
		List<DataUpdateScript> ret = new LinkedList<DataUpdateScript>();
		for (ScriptSearchInfo scriptSearchInfo : scriptSearchInfoList) {
			dataScriptListInfo = scriptSearchInfo.getDataScriptListInfo();
			containterList = scriptSearchInfo.getRevisionIdentifiers();
			DataUpdateScript dataUpdateScript = new DataUpdateScript(dataScriptListInfo, containterList);
			ret.add(dataUpdateScript);
		}
		return ret;
	}

	private final static LoggerInterface aLogger = LoggingHandler.createLogger();



}
