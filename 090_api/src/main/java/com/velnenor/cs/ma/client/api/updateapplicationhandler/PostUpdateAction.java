package com.velnenor.cs.ma.client.api.updateapplicationhandler;

/**
 * Provides update applications means for additional actions like restarts, reboots etc
 *
 */
public interface PostUpdateAction {
   /**
    * Define any additional actions one wants performed after an application was updated
    * @return true if action was performed
    */
   boolean performAction();
}
