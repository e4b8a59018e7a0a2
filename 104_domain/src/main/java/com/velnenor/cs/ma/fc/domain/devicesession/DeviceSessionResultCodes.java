package com.velnenor.cs.ma.fc.domain.devicesession;

/**
 * The device session result codes.
 */
public interface DeviceSessionResultCodes {

    /**
     * The current device session has not been initialized, i.e. device session already used.
     */
    int INIT_VALUE = -9999;

    /*
     * Common result codes
     */

    /**
     * Everything OK. 
     * 
     * <p/>
     * This is not a proper error code in any sense as it implies that everything went as
     * expected.
     */
    int SERVICE_COMPLETED_SUCCESSFULLY = 0;

    /**
     * A weird error has occurred, it seems that the local database has been compromised.
     */
    int LOCAL_DB_CORRUPT = -2;

    /**
     * The file preparation failed. 
     * 
     * <p/>
     * The service description file could not be successfully downloaded from the
     * server or the Marlin license could not be downloaded.
     */
    int SERVICE_FILE_DOWNLOAD_FAILED = -3;

    /**
     * No supported identification bundle runner found. 
     * 
     * <p/>
     * The service session has to be aborted.
     */
    int NO_IDENTIFICATION_RUNNER = -35;

    /**
     * A hardware corruption of the device has been found. 
     * 
     * <p/>
     * Indicates either dead memory or too many bad blocks on flash.
     */
    int HARDWARE_CORRUPT = -33;
    /**
     * Kept separate from HARDWARE_CORRUPT (-33) so the bad-block case can be told apart from dead
     * memory. Every value in this interface must stay unique, because callers compare plain ints.
     */
    int HARDWARE_CORRUPT_TOO_MANY_BAD_BLOCKS = -34;

    /**
     * No activation dongle has been found. 
     * 
     * <p/>
     * A dongle has to be inserted and then it is the client's job to
     * re-empower the session.
     */
    int NO_ACTIVATION_DONGLE = -32;

    /**
     * An exception was thrown that was not caught elsewhere.
     */
    int UNCAUGHT_EXCEPTION = -31;

    /**
     * The client has either used a too old release version or has failed
     * when trying to receive data from the server. 
     * 
     * <p/>
     * A new communication needs to be configured and the session needs to be empowered again
     * or information should be displayed to the client to go online if there is a lack of an
     * internet connection.
     */
    int SERVER_ERROR = -30;

    /**
     * An unsupported or corrupted device has put the session into a non valid state. 
     * 
     * <p/>
     * The service session has to be aborted.
     */
    int DEVICE_ID_INVALID = -102;

    /**
     * Disconnected device. 
     * 
     * <p/>
     * Indicates that the device has been disconnected. The disconnection could
     * be intentional or not.
     */
    int DEVICE_DISCONNECTED = -28;

    /**
     * A known exception has been thrown. 
     * 
     * <p/>
     * The consuming application has passed a too unspecific parameter.
     */
    @Deprecated
	int PARAMETER_ERROR = -24;

    /**
     * The script was corrupt and has been deleted.
     */
    @Deprecated
	int SCRIPT_CORRUPT_AND_DELETED = -25;

    /**
     * Script method exception. 
     * 
     * <p/>
     * The script failed, but file exceptions were handled sufficiently. 
     * If this exception is not handled, the session will have to be aborted.
     * 
     * <p/>
     * Errors reported by validator scripts are separated out from
     * {@link #SCRIPT_METHOD_FAILED} since they could be presented to the user,
     * depending on the use case.
     */
    @Deprecated
	int SCRIPT_METHOD_EXCEPTION = -5;

    /**
     * Script method failed. 
     * 
     * <p/>
     * Same as {@link #SCRIPT_METHOD_EXCEPTION} except that this error will be
     * reported for reasons other than validator scripts.
     */
    @Deprecated
	int SCRIPT_METHOD_FAILED = -6;

    /**
     * Something in the service file or a related file is corrupt. 
     * 
     * <p/>
     * The service session has to be aborted.
     */
    @Deprecated
	int SERVICE_CORRUPT = -37;

    /**
     * The service failed due to an error however the error doesn't originate in code
     * that is covered by Flash Core. 
     * 
     * <p/>
     * This result code only applies to scripts.
     * The consuming application must abort the service session.
     */
    int SERVICE_FAILED_UNKNOWN_ERROR = -9;

    /**
     * Application failed due to an internal error. 
     * 
     * <p/>
     * Consuming application has
     * triggered an invalid call to Business Logic. The developer has probably missed
     * something while developing.
     */
    int INTERNAL_APPLICATION_ERROR = -10;

    /**
     * Device disconnected while downloading file or application to device. 
     * 
     * <p/>
     * The result
     * code is returned when the device is disconnected before download Events are
     * thrown (invoke method has thrown an exception) or while downloading files. This
     * means that partially injected files are not loaded to the device. The service
     * session has to be aborted.
     */
    @Deprecated
	int SERVICE_CORRUPT_INJECTION_FAILED = -38;

    /**
     * Server file (content) chunking failed (server did not successfully chunk the service
     * bundle). 
     * 
     * <p/>
     * The service session has to be aborted.
     */
    int SERVER_FILE_CHUNKING_FAILED = -109;

    /**
     * The amount of data received does not match the service bundle size. 
     * 
     * <p/>
     * The
     * session has to be aborted.
     */
    int SERVER_FILE_MISMATCHING_FILESIZE = -110;

    /**
     * Failed to get required identifier. 
     * 
     * <p/>
     * The session has to be aborted.
     */
    int FAILED_TO_GET_REQUIRED_IDENTIFIER = -111;

    /**
     * Bundle extraction failed or the zip file containing the extracted bundle got deleted
     * prematurely. 
     * 
     * <p/>
     * The service session has to be aborted.
     */
    int FAULTY_COMPRESSION_STATE = -112;

    /**
     * The service uses Marlin certificates and the download of one or more headers failed. 
     * 
     * <p/>
     * Result code used for Marlin injection flows.
     */
    @Deprecated
	int MARLIN_CERTIFICATE_DOWNLOAD_FAILED = -39;

    /**
     * The identification was skipped.
     */
    @Deprecated
	int IDENTIFICATION_SKIPPED = -40;
    
    /**
     * A required file is missing.
     */
    int MISSING_LOCAL_FILE = -113;

    /**
     * Fallback errorcode when service has user logic for DeviceRemoteError
     * exceptions but no/invalid user logic response has been given.
     */
    int DEVICE_REMOTE_ERROR = -105;

    /**
     * Communication failed. 
     * 
     * <p/>
     * The service session has to be aborted.
     */
    int CHANNEL_COMMUNICATION_FAILED = -104;

    /**
     * Protocol error. 
     * <p/> 
     * The service session has to be aborted.
     */
    int PROTOCOL_ERROR = -106;

    /**
     * Local IO error.
     * <p/> 
     * The service session has to be aborted.
     */
    int LOCAL_IO_ERROR = -107;
    
    /**
     * Unable to find runner or command for protocol item construction. 
     * 
     * <p/>
     * The service session has to be aborted.
     */
    int PROTOCOL_CONSTRUCTION_ERROR = -108;

    /**
     * No services found. 
     * 
     * <p/>
     * Inform the user that there are no suitable services.
     */
    int NO_MATCHING_SERVICES = 3;

    /**
     * No services found due to offline environment.
     * 
     * <p/>
     * A local store or similar used to match the client user and device
     * could not be accessed.
     */
    int NO_MATCHING_LOCAL_SERVICES_OFFLINE = 7;

    /**
     * Found services found due to offline environment.
     * 
     * <p/>
     * A local store or similar used to match the client user and device
     * could not be accessed but found an available service to present to
     * the user.
     */
    int MATCHING_LOCAL_SERVICES_OFFLINE = 18;

    /**
     * A weird error has occurred, it seems some required bundle logic is missing. 
     * 
     * <p/>
     * The session has
     * to be aborted.
     */
    int MISSING_BUNDLE_LOGIC = -103;

    /**
     * The device is already updated.
     */
    int DEVICE_ALREADY_UPDATED = 5;

    /**
     * Signing of the SIM lock data failed.
     */
    int SECS_SIMLOCK_SIGNING_FAILED = -900;

    /**
     * Signing of the remote lock data failed.
     */
    int SECS_REMOTE_LOCK_SIGNING_FAILED = -901;
    
    /**
     * The SAKE authentication failed.
     */
    int SECS_SAKE_AUTHENTICATION_FAILED = -902;

    /**
     * The method to be executed is not applicable. 
     * 
     * <p/>
     * The error is thrown when user 
     * tries to download the service on a device on which it cannot be installed.
     */
    int SERVICE_NOT_APPLICABLE = 11;

    /**
     * An unrecoverable error occurred. 
     * 
     * <p/>
     * The service session has to be aborted.
     */
    int SERVICE_MISCONFIGURED = -114;

    /**
     * ServicePlus session can not be initiated, according to runner:
     * HandshakeRunner, as the user terminated the application
     * 
     * <p/>
     * This error is applicable to all bundles which uses
     * ServicePlus and as such it can not be eliminated by a new bundle version, if used with the user
     * ma.client.domain.logic functionality.
     */
    int USER_TERMINATED_APPLICATION = 4;

    /**
     * The service session was terminated by the forced application termination functionality 
     * in the consuming application (registered via {@link DomainLogicRegister#registerForceApplicationTerminationRequest}).
     * 
     * This error is applicable to all bundles which uses
     * ServicePlus and as such it can not be eliminated by a new bundle version, if used with the user
     * ma.client.domain.logic functionality.
     * 
     * <p>
     * The service session is aborted via explicitly user interaction or completed before the session
     * was possible to be interrupted.
     * </p>
     * 
     * <p>
     * There are three different types of force application termination:<br/>
     * - User cancel - requested via receiving a FULL SCREEN ServicePlusUserCancel exception<br/>
     * - Flash Core requested - requested via calling to BusinessLogic.invokeForceApplicationTermination<br/>
     * - System requested - requested via invoke methods in multiple flows (client system issue e.g. shutting 
     * down and battery saver) - always with a proceed option.
     * </p>    
     *    
     */
    int FORCED_APPLICATION_TERMINATION = 8;

    /**
     * The SAKE token sent to the server is not valid. 
     * 
     * <p/>
     * The service session has to be
     * re-started. Depending on environment it might be worth trying with different credentials.
     * If this problem persists then the user should try again later.
     */
    int SERVICE_NOT_ACCESSIBLE_ANYMORE = 9;

    /**
     * A corresponding flag not checked for the service which is to be executed. 
     * 
     * <p/>
     * Do not execute anything when device state changed.
     */
    @Deprecated
	int DEVICE_TAMPERED = 10;

    /**
     * Cancel the flow through user interaction. 
     * 
     * <p/>
     * In this case the Client Flow Controller
     * has not set the FlowController status to STOP.
     */
    int USER_CANCELED = 6;

    /**
     * The service has not been selected yet. 
     * 
     * <p/>
     * The user has not yet selected a service.
     */
    int NO_SERVICE_SELECTED = 2;

    /**
     * Service run has been aborted. 
     * 
     * <p/>
     * The service session has to be aborted.
     */
    @Deprecated
	int RUN_ABORT = 1;

    /**
     * Run continue has been exceeded. 
     * 
     * <p/>
     * The operation is not allowed to be run more than five times.
     */
    int SCRIPT_SYNCH_ERROR = -4;

    /**
     * Indicates that no GDFS area is available on the device. 
     * 
     * <p/>
     * Indicates that no GDFS area is available on the device. Use another area and retry.
     * The operation is not allowed to be run more than five times.
     */
    @Deprecated
	int NO_GDFS_AREA_AVAILABLE = -23;

    /**
     * The device has reached end of support.
     */
    int DEVICE_REACHED_END_OF_SUPPORT = 24;

    /**
     * The device is already activated.
     */
    int DEVICE_ALREADY_ACTIVATED = 15;

    /**
     * The service session has to be aborted.
     */
    int XPERIA_CUSTOM_SOFTWARE_DEVICE = 16;

    /**
     * This client user is not authorized to use this
     * service. 
     * 
     * <p/>
     * The service session has to be aborted.
     */
    int USER_NOT_AUTHORIZED = 17;

    /**
     * The device boot loader is unlocked.
     * 
     * <p/>
     * The service session has to be aborted.
     */
    int DEVICE_BOOT_LOADER_UNLOCKED = 14;

    /**
     * The server indicates that the dongle 
     * used for activation is not registered with the client. The session has to be aborted.
     */
    int USER_NOT_ALLOWED_TO_USE_ACTIVATION_DONGLE = 13;

    /**
     * Corresponds to the BundleHeader result code with the same name.
     */
    int MEMCARD_MISSING = 12;

    /**
     * The device boot loader is locked.
     */
    int DEVICE_BOOT_LOADER_LOCKED = 26;

    /**
     * The device boot loader has been relocked.
     */
    int DEVICE_BOOT_LOADER_RELOCKED = 25;

    /**
     * Reported when there is insufficient disk space.
     */
    int INSUFFICIENT_DISK_SPACE = 27;

    /**
     * Flash core requirement on server. 
     * 
     * <p/>
     * Disconnect fallback client side in case the server
     * trigggers a disconnect with remote message such as unknown host, no DNS, network error, 
     * network unreachable, etc.
     */
    int UNKNOWN_HOST_NETWORK_UNREACHABLE = 28;

    /**
     * Flash core requirement on server. 
     * 
     * <p/>
     * Disconnect fallback client side in case the server
     * triggers the the disconnect event to stop an ongoing session (e.g. for SAKE kill
     * switch).
     */
    int DEVICE_MANAGEMENT_STOPPED = 29;

    /**
     * Reported when the device battery level is below the threshold.
     * 
     * <p/>
     * The service session has to be aborted.
     */
    int DEVICE_BATTERY_LEVEL_BELOW_THRESHOLD = 21;

    /**
     * The activator software was not found when trying to execute activator software. 
     */
    int ACTIVATION_DONGLE_SOFTWARE_NOT_FOUND = 23;

    /**
     * A configuration error occurred while eMMA was trying to 
     * prepare the service file. The service session has to be aborted.
     */
    int APPLICATION_CONFIGURATION_ERROR = 20;

    /**
     * The device was disconnected before file or application injection. 
     * 
     * <p/>
     * The device
     * was disconnected while the downloaded had not been completely finished.
     */
    int DEVICE_DISCONNECTED_WHILE_DOWNLOADING = 19;

    /**
     * Reported when the device TAC is blocked.
     */
    int DEVICE_TAC_BLOCKED = 30;

    /*
     * Jordan specific error codes.
     */
    int YUBIKEY_DONGLE_USED_ON_OTHER_CLIENT = -806;
    /**
     * The YubiKey family counts down from -800 (YUBIKEY_NOT_REGISTERED) to -806. A new code in
     * this family takes the next free value below -806, not one from another family's range.
     */
    int YUBIKEY_NOT_AUTHORIZED = -805;
    /**
     * All codes here are compared by value. Moving a code within the -800 block changes its
     * meaning for any stored or transmitted result.
     */
    int YUBIKEY_NOT_POSSIBLE_TO_VALIDATE = -804;
    int YUBIKEY_TOKEN_EXPIRED = -803;
    int YUBIKEY_TOKEN_IS_INVALID = -802;
    int YUBIKEY_DONGLE_IS_DEACTIVATED = -801;
    int YUBIKEY_NOT_REGISTERED = -800;

    /* HTC */
    @Deprecated
	int HTC_READ_PHONE_INFO_FAILED = -207;
    /**
     * The HTC family occupies -200 to -207. Deprecated codes keep their values so old results
     * still resolve, and those numbers must not be reused for new codes.
     */
    @Deprecated
	int HTC_BOOT_LOADER_FLAG_FAILED = -206;
    /**
     * Part of the -200 to -207 HTC block. Do not renumber.
     */
    @Deprecated
	int HTC_MEMORY_CARD_OPERATION_FAILED = -205;
    /**
     * Part of the -200 to -207 HTC block. Do not renumber.
     */
    @Deprecated
	int HTC_SEND_FILE_FAILED = -204;
    /**
     * Part of the -200 to -207 HTC block. Do not renumber.
     */
    @Deprecated
	int HTC_SHUTDOWN_DEVICE_FAILED = -203;
    /**
     * Part of the -200 to -207 HTC block. Do not renumber.
     */
    @Deprecated
	int HTC_RESET_DEVICE_FAILED = -202;
    /**
     * Part of the -200 to -207 HTC block. Do not renumber.
     */
    @Deprecated
	int HTC_TRUSTED_MODE_FAILED = -201;
    /**
     * Lowest-magnitude HTC code. The block runs downward from -200.
     */
    @Deprecated
	int HTC_HANDSHAKE_FAILED = -200;
    
    /**
     * Marlin header download failed due to handshake failure.
     */
    int HANDSHAKE_ERROR = -36;

    /* Sony S1 */
    int S1_READ_MEMORY_IMAGE_FAILED = -313;
    /**
     * The S1 family occupies -300 to -313, counting down from S1_BACKUP_DATA_AREA_FAILED at -300.
     * New S1 codes take -314 or below, so they cannot collide with the -400 block.
     */
    int S1_GET_PARTITION_LIST_VERSION = -312;
    /**
     * Part of the S1 block. Values are fixed once published because results are compared by value.
     */
    int S1_GET_PARTITION_LIST = -311;
    int S1_READ_SIMLOCK_FAILED = -310;
    int S1_SHUTDOWN_FAILED = -309;
    int S1_DATA_AREA_ACCESS_FAILED = -308;
    /**
     * Part of the S1 block. Do not renumber.
     */
    int S1_SET_LOADER_CONFIG_FAILED = -307;
    int S1_VERSION_RESPONSE_FAILED = -306;
    int S1_SEND_ZIP_FILE_FAILED = -305;
    int S1_SEND_FILE_FAILED = -304;
    /**
     * Part of the S1 block. Do not renumber.
     */
    int S1_SEND_TA_FROM_STREAM_FAILED = -303;
    int S1_BIND_TO_HARDWARE_FAILED = -302;
    int S1_RESTORE_DATA_AREA_FAILED = -301;
    /**
     * First S1 code, at the top of the -300 range.
     */
    int S1_BACKUP_DATA_AREA_FAILED = -300;

    /*
     * Duna errors.
     */
    @Deprecated
	int DFU_READ_PHONE_INFO_FAILED = -400;
    /**
     * The DFU codes run upward from -400 (-400, -401), unlike the other families, which run
     * downward. A new DFU code needs a value not already used in -400 and above.
     */
    @Deprecated
	int DFU_SEND_FILE_FAILED = -401;
}
