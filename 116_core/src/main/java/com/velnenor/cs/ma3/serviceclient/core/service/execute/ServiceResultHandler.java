/*
 * Records the outcome of one service run and turns it into a tracking result code plus, when the
 * outcome is not a success, a matching exception. Callers first feed a ServiceResult through one
 * of the setResult overloads; only the first non-null result is kept, and later calls are logged
 * and dropped. applyResultAndThrowExceptionIfNeeded then writes the held code into the shared
 * tracking collector, picks the message, and either returns on success or throws.
 * getDefaultResultCode supplies the code when a result carries no specific status code.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.domain.service.BatteryLowException;
import com.velnenor.cs.ma.fc.domain.service.HardwareCorruptException;
import com.velnenor.cs.ma.fc.domain.service.ServiceFailedException;
import com.velnenor.cs.ma.fc.domain.service.ServiceNotApplicableException;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;

/**
 * Class that handles translating ServiceResult to ResultTracking and throws exceptions if appropriate.
 */
class ServiceResultHandler {

    /**
     * Shared session tracking that receives the final result code and supplies the battery level
     * for battery exceptions.
     */
    private final CollectedDeviceUnitSessionTracking aTrackingCollector;
    private ServiceResult aServiceResult;
    private Throwable aCause;
    /**
     * Null means no code has been recorded yet; isResultSet treats either this or aServiceResult
     * being non-null as set.
     */
    private Integer aResultCode;
    private String aMessage;
    private final static LoggerInterface aLogger = LoggingHandler.createLogger();

    ServiceResultHandler(CollectedDeviceUnitSessionTracking aTrackingCollector) {
        this.aTrackingCollector = aTrackingCollector;
    }

    /**
     * This function will store the first result set; later results are ignored.
     */
    void setResult(ServiceResult aServiceResult, int resultCode) {
        // A null result is only logged and does not count as set, so a later non-null result can
        // still be stored.
        if( aServiceResult == null ){
            aLogger.info("ServiceResult set to null, discouraged usage!");
        } else {
            // First result wins: once set, these fields never change through this method.
            if( !isResultSet() ) {
                this.aResultCode = resultCode;
                this.aServiceResult = aServiceResult;
                this.aMessage = aServiceResult.getMessage();
                this.aCause = aServiceResult.getCause();
            } else {
                aLogger.debug(
                        "ServiceResult already set to " + this.toString() + " ignoring attempt to change to " + aServiceResult);
            }
        }
    }

    void setResult(ServiceResult result) {
        // A specific status code on the result takes priority; for example a NOT_APPLICABLE result
        // without one is stored with code 11.
        Integer specificStatusCode = result.getSpecificStatusCode();
        if (specificStatusCode == null) {
            specificStatusCode = getDefaultResultCode(result.getType());
        }
        setResult(result, specificStatusCode);
    }
    
    boolean isResultSet(){
        if( aServiceResult != null || aResultCode != null){
            return true;
        } else {
            return false;
        }
    }
    /**
     * Applies the held result to the tracking and throws the matching exception unless successful.
     * @throws ServiceFailedException - if the result is not successful or no result has been set
     * @throws UserCanceledException - if the user cancelled the operation
     */
    void applyResultAndThrowExceptionIfNeeded()
            throws ServiceFailedException, UserCanceledException, IllegalStateException
    {
        ServiceResultType type = null;
        // With a stored ServiceResult the code overrules whatever the collector held, and the type
        // comes from the result itself.
        if (aServiceResult != null) {
            aTrackingCollector.overruleResult(aResultCode);
            type = aServiceResult.getType();
        } else if (aResultCode != null) {
            aTrackingCollector.setResult(aResultCode);
            if (aTrackingCollector.getResult() == 0) {
                type = ServiceResultType.SUCCESSFUL;
            } else {
                type = ServiceResultType.SERVICE_FAILED;
            }
        }
        String msg;
        // Read after the collector update above, so the fallback message lookup uses the code just
        // applied.
        int result = aTrackingCollector.getResult();
        // A message carried by the stored result always wins over the end-user message looked up
        // from code and type.
        if (this.aMessage != null) {
            msg = aMessage;
        } else {
            msg = EndUserErrorMessages.getMessage(result, type);
        }
        // Type stays null only when nothing was set, which is reported as a plain service failure.
        if (type == null) {
            throw new ServiceFailedException(msg, aCause);
        }
        switch (type) {
        case SUCCESSFUL_NO_RCA_DATA: // Deliberate fall through:
        case SUCCESSFUL:
            return;
        // Types without their own case, such as NO_MEMCARD or PROTOCOL_ERROR, reach the default
        // branch and raise ServiceFailedException.
        case NOT_APPLICABLE:
            throw new ServiceNotApplicableException(msg, aCause);
        case USER_CANCELED:
            throw new UserCanceledException(msg);
        case HARDWARE_CORRUPT_TOO_MANY_BAD_BLOCKS: // Deliberate fall through:
        case HARDWARE_CORRUPT:
            throw new HardwareCorruptException(msg, aCause);
        case DEVICE_BATTERY_LEVEL_BELOW_THRESHOLD:
            // The battery level is taken from the collector's pre-flash reading, not from the
            // result.
            throw new BatteryLowException(aTrackingCollector.getBatteryLevelPreFlash(), msg, aCause);
        default:
            throw new ServiceFailedException(msg, aCause);
        }
    }

    /**
     * A custom message may have been set in the aServiceResult, 
     *  use this message if existing else defaultMessage.
     */
    String getMessage(String defaultMessage) {
        if (aMessage != null) {
            return aMessage;
        }
        return defaultMessage;
    }

    String getMessage() {
        return getMessage(null); // this returns the message from aServiceResult or null
    }

    /**
     * Maps a result type to its numeric tracking code; success types give 0, matching the
     * code-only path in applyResultAndThrowExceptionIfNeeded. For example HARDWARE_CORRUPT gives
     * -33, and any unlisted type gives -9. A null type throws NullPointerException at the switch.
     */
    static int getDefaultResultCode(ServiceResultType type) {
        switch (type) {
        case SUCCESSFUL_NO_RCA_DATA: // Deliberate fall through:
        case SUCCESSFUL:
            return 0;
        case NOT_APPLICABLE:
            return 11;
        case USER_CANCELED:
            return 6;
        case HARDWARE_CORRUPT_TOO_MANY_BAD_BLOCKS:
            return -34;
        case HARDWARE_CORRUPT:
            return -33;
        case NO_MEMCARD:
            return 12;
        case NO_ACTIVATION_DONGLE:
            return -32;
        case ACTIVATION_DONGLE_SOFTWARE_NOT_FOUND:
            return 23;
        case ACTIVATION_DONGLE_NOT_FOUND_USER_NOT_ADMIN:
            return 22;
        case USER_NOT_ALLOWED_TO_USE_ACTIVATION_DONGLE:
            return 13;
        case DEVICE_ALREADY_ACTIVATED:
            return 15;
        case MISSING_BUNDLE_LOGIC:
            return -103;
        case BACKEND_COMMUNICATION_FAILED:
            return -30;
        case CHANNEL_COMMUNICATION_FAILED:
            return -104;
        case DEVICE_REMOTE_ERROR:
            return -105;
        case PROTOCOL_ERROR:
            return -106;
        case LOCAL_IO_ERROR:
            return -107;
        case PROTOCOL_CONSTRUCTION_ERROR:
            return -108;
        case SECS_SIMLOCK_SIGNING_FAILED:
            return -900;
        case SECS_REMOTE_LOCK_SIGNING_FAILED:
            return -901;
        case SECS_SAKE_AUTHENTICATION_FAILED:
            return -902;
        case DEVICE_BATTERY_LEVEL_BELOW_THRESHOLD:
            return 21;
        default:
            return -9;
        }
    }

    @Override
    public String toString() {
        // Used in the debug log when a second result is ignored, so it describes the result that
        // was kept.
        if( ! isResultSet() ) {
            return "No result set";
        }
        StringBuilder sb = new StringBuilder( "Holding result: " );
        if( aServiceResult != null ){
            sb.append( "type=");
            sb.append( aServiceResult.getType() );
        } else if( aResultCode != null ) {
            sb.append( "statusCode=" );
            sb.append( aResultCode );
        }
        sb.append( ", message=" );
        sb.append( aMessage );
        sb.append( ", cause=" );
        sb.append( aCause );
        return sb.toString();
    }
}
