package com.velnenor.cs.device.io.servicelogic.mgmnt.update;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains UpdateItems and whether they should be performed or not.
 * 
 */
public class UpdatePlan {
	private List<UpdateItem> aUpdateItems = new ArrayList<UpdateItem>();
	private List<UpdateItem> aCandidates = new ArrayList<UpdateItem>();
	private boolean aCalculated;
	
	/**
	 * Selects the candidates that are accepted by all of the UpdateFilters provided as the updates of this plan.
	 * @param theFilters
	 */
	public void calculate(UpdateFilter... theFilters) {
		// Clearing first makes each call depend only on the current candidates and filters. Items
		// added after a calculation are not selected until calculate runs again.
		aUpdateItems.clear(); //reset any previous calculations
		for (UpdateItem eachCandidate : aCandidates) {
			if (eachCandidate.acceptedBy(theFilters)) {
				aUpdateItems.add(eachCandidate);
			}
		}
		
		// Set even when no candidate passes; it means calculate ran, not that any updates were
		// chosen.
		aCalculated = true;
	}
	
	/**
	 * Has there been a successful calculate() call at least once?
	 * @return
	 */
	public boolean isCalculated(){
		return aCalculated;
	}
	
	/**
	 * Adds a candidate for updating.
	 * @param theCandidate
	 */
	public void addItem(UpdateItem theCandidate) {
	    aCandidates.add(theCandidate);
	}
	
	public List<UpdateItem> updates() {
		// Returns the live internal list; changes by the caller alter this plan, and the next
		// calculate clears it.
		return aUpdateItems;
	}
	
	@Override
	public String toString(){
		return "Candidates: " + aCandidates + "\n" + "Update items: " + aUpdateItems;
	}
}
