/*
 * Records the outcome of applying one update item. The name and versions are read from the item on
 * each call, while the message and success flag are fixed at construction.
 */
package com.velnenor.cs.device.io.servicelogic.mgmnt.update;

import org.osgi.framework.Version;

/**
 * Stores the result of a single update action.
 * 
 *
 */
public class UpdateActionResult {
	private boolean aSuccess;
	private String aMsg;
	private UpdateItem aItem;
	
	public UpdateActionResult(UpdateItem theItem, String theMsg, boolean theSuccess) {
		aItem = theItem;
		// A null message becomes empty, so getUpdateMessage and toString never show null.
		aMsg = theMsg!=null?theMsg:"";
		aSuccess = theSuccess;
	}
	
	
	public String getBundleSymbolicName(){
		return aItem.getIdentifier();
	}
	
	public boolean successful(){
		return aSuccess;
	}
	
	public Version newVersion(){
		return aItem.getUpdateVersion();
	}
	
	public Version oldVersion() {
		// Gives 0.0.0 when the item has no installed bundle.
		return aItem.getCurrentVersion();
	}
	
	public String getUpdateMessage(){
		return aMsg;
	}
	
	@Override
	public String toString(){
		StringBuffer wBfStr = new StringBuffer();
		
		wBfStr.append(getBundleSymbolicName()).append(":");
		wBfStr.append(oldVersion().toString()).append(" -> ");
		wBfStr.append(newVersion().toString()).append(" ");
		wBfStr.append(getUpdateMessage()).append(" ");
		wBfStr.append(aSuccess);
		
		return wBfStr.toString();
	}

}
