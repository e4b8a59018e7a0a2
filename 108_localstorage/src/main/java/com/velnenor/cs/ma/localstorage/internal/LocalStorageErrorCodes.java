package com.velnenor.cs.ma.localstorage.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Error codes used by the local storage package that are unique to the bundle.
 */
public enum LocalStorageErrorCodes implements ErrorCode
{
    /** The service database hash does not match the one computed locally. */
    EC_B5_300,
    /** The service database version was not recognized. */
    EC_B5_301,
    /** The service database could not be deserialized properly using GSON. */
    EC_B5_302,
    /** The service database could not be inserted into the database. */
    EC_B5_303,
    /** The custom property provided for a partition did not contain a part id value. */
    EC_B5_304,
    /** The property provided for a partition did not contain a version nor release state value. */
    EC_B5_305,
    /** The SQL DELETE that should delete the specified services from the subscription tab led to the database table containing any values. */
    EC_B5_306,
    /** The file that is supposed to be deleted could not be deleted on disk, this needs to be dealt with in code. */
    EC_B5_307,
    /** The file that is supposed to be deleted could still be found as a file, this needs to be dealt with in code. */
    EC_B5_308,
    /** The File storage properties could not be instantiated. The error cause is possible hidden in the thrown exception. */
    EC_B5_309,
    /** Error occurred while importing a zip file. */
    EC_B5_30A,
    /** Error occurred while saving a service file to disk. */
    EC_B5_30B,
    /** Error occurred while creating a service file in memory. */
    EC_B5_30C,
    /** The file storage location has been removed from file system. */
    EC_B5_30D,
    /** The file for the file info cannot be found. Please make sure the file path contains correct file. */
    EC_B5_30E,
    /** Could not add the service to the database. Please check the logs for details. */
    EC_B5_30F,
    /** Could not read the JSON String to build the service. Please check the logs for details. */
    EC_B5_310,
    /** Could not read the JSON String as a header. Please check the logs for details. */
    EC_B5_311,
    /** Could not read the JSON String as a header, due to missing or invalid FileName. Please check the logs for details. */
    EC_B5_312,
    /** Could not read the JSON String as a header, due to missing or invalid FileType. Please check the logs for details. */
    EC_B5_313,
    /** Missing file being removed from file storage on disk. Please check the logs for details. */
    EC_B5_314,
    /** Profiles could not be loaded from file. Please check the logs for details. */
    EC_B5_315
}
