package com.velnenor.cs.ma3.serviceclient.core.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * All Core related exceptions, with explanations, are defined here.
 */
public enum ErrorCodes implements ErrorCode {

    // *************************** HTTP_HELPER ***************************
    // - The errors that can happen in HttpHelper.
    // -------------------------------------------------------------------

    /**
     * Failed to create temp directory This happens in the HttpHelper.downloadFileFromURI(URI
     * URIfile) method
     */
    EC_01_001,

    /**
     * Failed to create stream This happens in the HttpHelper.downloadFileFromURI(URI URIfile) method
     */
    EC_01_002,

    /**
     * Failed to close stream This happens in the HttpHelper.downloadFileFromURI(URI URIfile) method
     */
    EC_01_003,

    /**
     * Failed to close InputStream This happens in the HttpHelper.downloadFileFromURI(URI URIfile)
     * method
     */
    EC_01_016,

    /**
     * Failed to close HttpClient This happens in the HttpHelper.downloadFileFromURI(URI URIfile)
     * method
     */
    EC_01_018,

    // ***************************** CONFIG *****************************
    // - The errors that can happen in Configuration.
    // ------------------------------------------------------------------

    /**
     * Exception in initialization of Configuration This happens in the
     * Configuration.initialize(Bundle bundle) method
     */
    EC_03_03B,

    /**
     * Exception, cannot instantiate Configuration, The current version and latest version
     * variables are set to null. This happens in the createInstance() method
     */
    EC_03_03C,

    /**
     * Exception in initialization of Configuration This happens in the Configuration.close() method
     */
    EC_03_113,

    // ************************** VI API **************************
    // - The errors that can happen in vi API
    // ------------------------------------------------------------

    /**
     * An unexpected error when calling stopApplications() or the occurred during the executing of
     * execution of the stopApplications() method
     */
    EC_05_041,

    /**
     * Could not find any existing bundle with this name This happens in
     * VIApi.setTarget(OSGIBundle bundle)
     */
    EC_05_065,

    /**
     * Could not extract device operation result
     */
    EC_05_116,

    // ************************** FILE HANDLERS *****************************
    // - The errors that can happen in File and Folder handlers
    // ----------------------------------------------------------------------

    /**
     * Exception when trying to create a FileOutputStream from the zipEntry
     */
    EC_07_05C,

    /**
     * Exception trying to read the zipEntry
     */
    EC_07_05D,

    /**
     * Exception in getFolder, cannot create a new file object given this path constant. This
     * happens in the getFolder() method
     */
    EC_07_0D9,

    /**
     * Exception when unzipping, cannot make a file from this zipentry name. This happens in the
     * unzip() method
     */
    EC_07_0DA,

    /**
     * Exception when unzipping, cannot make or move a file from this zipfile. This happens in the
     * unzip() method
     */
    EC_07_0DB,

    /**
     * Exception when unzipping, cannot access files from zipfile or inputstream. This happens in
     * the unzip() method
     */
    EC_07_0DC,

    /**
     * Exception when creating a FileOutputStream from File object. This happens in the unzip()
     * method
     */
    EC_07_0DD,

    /**
     * Exception when creating a FileOutputStream from File object. This happens in the unzip()
     * method
     */
    EC_07_0DE,

    // ******************************** SERVICE IMPLEMENTATION *********************************
    // - The errors that can happen in Service implementation
    // -----------------------------------------------------------------------------------------

    /**
     * Invalid device specified in service component execution parameter
     */
    EC_08_029,

    /**
     * Required execution parameter is missing
     */
    EC_08_02A,

    /**
     * Invalid parameter value for service component execution
     */
    EC_08_02B,

    /**
     * Exception in fetchDeviceInformation() This happens in fetchDeviceInformation() method
     */
    EC_08_040,

    /**
     * Exception in unzipFile() This happens in unzipFile() method
     */
    EC_08_041,

    /**
     * Exception in transferFile() This happens in transferFile() method
     */
    EC_08_042,

    /**
     * Exception in setToDFAMode() This happens in setToDFAMode() method
     */
    EC_08_043,

    /**
     * Exception in gainRoot() This happens in gainRoot() method
     */
    EC_08_044,

    /**
     * Exception in getSoftwareVersion(String mctPlatformName) This happens in
     * getSoftwareVersion(String mctPlatformName) method
     */
    EC_08_05E,

    /**
     * Exception in unlockBL() This happens in unlockBL() method
     */
    EC_08_05F,

    // ************************************* SERVICE UTILITIES ****************************************
    // - The errors that can happen in utility classes for Services
    // ------------------------------------------------------------------------------------------------

    /**
     * Process error when working with PhoneFlashingUtil
     */
    EC_09_045,
    /**
     * Process error when working with PhoneFlashingUtilDevInfoIndex99
     */
    EC_09_046,

}
