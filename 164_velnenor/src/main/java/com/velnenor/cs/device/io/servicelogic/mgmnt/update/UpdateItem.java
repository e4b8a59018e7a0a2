package com.velnenor.cs.device.io.servicelogic.mgmnt.update;

import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicBundle;

import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Structure used to encapsulate data for resolving the need of an update.
 *
 */
public class UpdateItem {
    private ServiceLogicBundle aUpdate;
    private Bundle aBundle;
    
    /**
     * The bundle (represented by the update) might not be installed or present in any state so
     * the aBundle parameter might be null.
     * @param theBundle
     * @param theUpdate
     */
    public UpdateItem(Bundle theBundle, ServiceLogicBundle theUpdate) {
        aBundle = theBundle;
        aUpdate = theUpdate;
    }
    
    /**
     * The symbolic-name of the bundle represented by the update.
     * @return
     */
    public String getIdentifier(){
        return aUpdate.getSymbolicName();
    }
    
    /**
     * Retrieves the current installed version of the Service Logic bundle, or 0.0.0 if it is not installed.
     * @return
     */
    public Version getCurrentVersion() {
        // With no installed bundle the current version is 0.0.0, so any update version compares as
        // newer, for example 0.0.0 -> 1.2.0.
        if (aBundle == null) {
            return new Version("0.0.0");
        } else {
            return aBundle.getVersion();
        }
    }
    
    /**
     * Retrieves the version of the update.
     * @return
     */
    public Version getUpdateVersion(){
        return aUpdate.getVersion();
    }
    
    /**
     * Does this update "item" accept all of the filters provided?
     * @param theFilters
     * @return true if all filters say "yes" and false if any one of them says "no".
     */
    public boolean acceptedBy(UpdateFilter... theFilters){
        
        // With no filters the loop does not run, so the item is accepted. Evaluation stops at the
        // first rejecting filter, so later filters are not called.
        for(UpdateFilter eachFilter : theFilters){
            // The raw bundle, possibly null, is passed on, so every filter must handle null.
            if(!eachFilter.accept(aBundle, aUpdate)){
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public String toString(){
        StringBuffer wBfStr = new StringBuffer();
        
        wBfStr.append(getIdentifier()).append(" : ");
        wBfStr.append(getCurrentVersion().toString()).append(" -> ");
        wBfStr.append(getUpdateVersion().toString());
        
        return wBfStr.toString();
    }
}
