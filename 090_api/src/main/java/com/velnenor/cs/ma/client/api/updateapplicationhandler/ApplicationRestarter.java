package com.velnenor.cs.ma.client.api.updateapplicationhandler;

/**
 * Interface to inform the caller that the update is about to be executed
 *
 */
public interface ApplicationRestarter {
   /**
    * Implement this to perform actions before caller initiates application termination process that kicks off
    * when the implementation of update() returns false
    */
   void aboutToLaunchUpdate();

   /**
    * A call to this method shall shutdown the application
    */
   void shutdownForRestart();
}
