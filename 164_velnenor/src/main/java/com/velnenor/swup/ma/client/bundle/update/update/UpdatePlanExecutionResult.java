package com.velnenor.swup.ma.client.bundle.update.update;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a list of all the updates that has been made during an update plan execution.
 *
 */
public class UpdatePlanExecutionResult {

	private List<UpdateActionResult> aActionResults;

	/**
	 * Creates the UpdatePlanExecutionResult.
	 */
	public UpdatePlanExecutionResult() {
		aActionResults = new ArrayList<UpdateActionResult>();
	}

	/**
	 * Adds a UpdateActionResult to this UpdatePlanExecution result.
	 * Does not add a UpdateActionResult if it is already stored to the object.
	 *
	 * @param result an update action result to add
	 */
	public void addUpdateActionResult(UpdateActionResult result) {
		// UpdateActionResult does not override equals, so only the same instance is skipped. Two
		// results for the same bundle are both kept.
		if (!aActionResults.contains(result)) {
			aActionResults.add(result);
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("===[ UpdatePlanExecutionResult ]===");
		sb.append("\n");
		if (!aActionResults.isEmpty()) {
			for (UpdateActionResult result : aActionResults) {
				sb.append(result.toString());
				sb.append("\n");
			}
		}
		else {
			sb.append("No updates done!");
			sb.append("\n");
		}
		sb.append("===[ UpdatePlanExecutionResult ]===");
		return sb.toString();
	}

	/**
	 * Tells if this updated was successful or not.
	 *
	 * @return true if all bundles were updated successfully, false otherwise.
	 */
	public boolean updateSuccessful() {
		// With no results recorded this returns true, so an empty execution counts as successful
		// and UpdateJob does not reschedule.
		for (UpdateActionResult action : aActionResults) {
			if (!action.successful()) {
				return false;
			}
		}
		return true;
	}
}
