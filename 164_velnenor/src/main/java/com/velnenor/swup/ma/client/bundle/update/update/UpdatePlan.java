package com.velnenor.swup.ma.client.bundle.update.update;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the list of updates that compose the update plan.
 * The UpdatePlan may contain candidates which do not meet the criteria for installation.
 * Use updates() to retrieve the final UpdateItem list which satisfies all update item criteria.
 *
 */
public class UpdatePlan {

	private List<UpdateItem> aUpdateItems;
	private List<UpdateItem> aCandidates;
	private boolean aCalculated;

	/**
	 * Creates the UpdatePlan.
	 */
	public UpdatePlan() {
		aUpdateItems = new ArrayList<UpdateItem>();
		aCandidates = new ArrayList<UpdateItem>();
	}

	/**
	 * Calculates the UpdateItems which are candidates for update according to the given filter.
	 * The resulting UpdateItems can be retrieved through calling updates().
	 * To ensure changes, invoking this method will clear any existing update items
	 * and recalculate the update list from the set of candidate items contained in this update plan.
	 *
	 * @param filters a number of filters
	 */
	public void calculate(UpdateFilter... filters) {
		// Clearing first keeps repeated calls from adding duplicates. Because candidates are kept,
		// each call re-filters the full candidate set.
		aUpdateItems.clear();
		for (UpdateItem item : aCandidates) {
			if (item.acceptedBy(filters)) {
				aUpdateItems.add(item);
			}
		}

		aCalculated = true;
	}

	/**
	 * @return TRUE if a calculation has been run previous to this invocation, FALSE if not.
	 */
	public boolean isCalculated() {
		return aCalculated;
	}

	/**
	 * Adds the item to this update plan.
	 *
	 * @param item to add to the plan
	 */
	public void addItem(UpdateItem item) {
		// A newly added candidate does not appear in updates() until calculate() is run again.
		aCandidates.add(item);
	}

	/**
	 * @return The list of calculated UpdateItems.
	 * 			Note that this list of updates might be empty, especially if calculate() has not been run.
	 */
	public List<UpdateItem> updates() {
		// Returns the internal list itself, so changes made through it are lost on the next
		// calculate().
		return aUpdateItems;
	}


	@Override
	public String toString() {
		return "Candidates: " + aCandidates + "\n" + "Update items: " + aUpdateItems;
	}
}
