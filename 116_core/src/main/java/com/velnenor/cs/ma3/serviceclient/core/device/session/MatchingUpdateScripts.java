package com.velnenor.cs.ma3.serviceclient.core.device.session;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptListInfo;
import com.velnenor.cs.ma3.serviceclient.core.service.UpdateOption;

/**
 * The update scripts that match a device: at most one repair script and one update script,
 * the software revision they update to and the update option of the device.
 */
public class MatchingUpdateScripts {

	private final DataScriptListInfo aRepairScriptListInfo;
	private final DataScriptListInfo aUpdateScriptInfo;
	private final String aSoftwareRevision;
	private final UpdateOption aUpdateOption;

	/**
	 * @param repairScriptListInfo the matching repair script, <code>null</code> if none
	 * @param updateScriptInfo the matching update script, <code>null</code> if none
	 * @param softwareRevision the software revision the scripts update to
	 * @param updateOption the update option, <code>null</code> if not calculated
	 */
	public MatchingUpdateScripts(DataScriptListInfo repairScriptListInfo,
			DataScriptListInfo updateScriptInfo, String softwareRevision, UpdateOption updateOption) {
		aRepairScriptListInfo = repairScriptListInfo;
		aUpdateScriptInfo = updateScriptInfo;
		aSoftwareRevision = softwareRevision;
		aUpdateOption = updateOption;
	}

	/**
	 * @return true if a repair script matches
	 */
	public boolean isRepairAvailable() {
		return aRepairScriptListInfo != null;
	}

	/**
	 * @return the matching repair script, <code>null</code> if none
	 */
	public DataScriptListInfo getRepairScriptListInfo() {
		return aRepairScriptListInfo;
	}

	/**
	 * @return true if an update script matches
	 */
	public boolean isUpdateAvailable() {
		return aUpdateScriptInfo != null;
	}

	/**
	 * @return the matching update script, <code>null</code> if none
	 */
	public DataScriptListInfo getUpdateScriptInfo() {
		return aUpdateScriptInfo;
	}

	/**
	 * @return the software revision the scripts update to
	 */
	public String getSoftwareRevision() {
		return aSoftwareRevision;
	}

	/**
	 * @return the update option, <code>null</code> if not calculated
	 */
	public UpdateOption getUpdateOption() {
		return aUpdateOption;
	}
}
