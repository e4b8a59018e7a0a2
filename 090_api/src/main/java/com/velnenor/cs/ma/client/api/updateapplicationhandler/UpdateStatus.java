package com.velnenor.cs.ma.client.api.updateapplicationhandler;

/**
 * An enum describing the result of a checkForNewVersion()
 */
public enum UpdateStatus {
   /**
    * An update is available
    */
   UPDATE_AVAILABLE,
   /**
    * An update is available but pre-update command execution is ongoing
    */
   UPDATE_BLOCKED,
   /**
    * No update is needed at time of check
    */
   NO_UPDATE
}
