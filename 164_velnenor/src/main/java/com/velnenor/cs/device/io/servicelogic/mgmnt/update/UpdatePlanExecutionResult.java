package com.velnenor.cs.device.io.servicelogic.mgmnt.update;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores all the results from running an update plan.
 * 
 */
public class UpdatePlanExecutionResult {
	private List<UpdateActionResult> aActionResults = new ArrayList<UpdateActionResult>();
	
	public void addUpdateActionResult(UpdateActionResult theResult){
		// UpdateActionResult does not override equals, so this only skips adding the same instance
		// twice. Results with equal content are all kept.
		if(!aActionResults.contains(theResult)){
			aActionResults.add(theResult);	
		}
	}
	
	@Override 
	public String toString(){
		StringBuffer wBfStr = new StringBuffer();
		wBfStr.append("===[ UpdatePlanExecutionResult ]===");
		wBfStr.append("\n");
		
		if(!aActionResults.isEmpty()){
			for(UpdateActionResult eachResult : aActionResults){
				wBfStr.append(eachResult.toString());
				wBfStr.append("\n");
			}
		}else{
			wBfStr.append("No updates done!");
			wBfStr.append("\n");
		}
		
		wBfStr.append("===[ UpdatePlanExecutionResult ]===");
		return wBfStr.toString();
	}
	
	/**
	 * An update is successful ONLY if all the recorded updateActionResults are successful.
	 * 
	 * This is a convenience method.  The caller is free to do whatever inspection is necessary on the
	 * recorded results.
	 * 
	 * @return whether all update action results are successful or not.
	 */
	public boolean updateSuccessful() {
	    // With no recorded results the loop does not run, so an empty execution reports success.
	    for (UpdateActionResult eachUpdateActionResult : aActionResults) {
	        if (!eachUpdateActionResult.successful()) {
	            return false;
	        }
	    }
	    
	    return true;
	}
}
