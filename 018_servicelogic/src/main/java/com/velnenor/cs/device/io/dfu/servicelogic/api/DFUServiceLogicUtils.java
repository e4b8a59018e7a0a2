package com.velnenor.cs.device.io.dfu.servicelogic.api;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.device.io.dfu.DFUProtocol;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogicUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * This interface contains DFU specific logic for service logic executors.
 */
public interface DFUServiceLogicUtils extends GenericServiceLogicUtils {

    /**
     * Update boot if deemed necessary and required
     * @param aChannel Generic device channel
     * @param aServiceConfig Service config
     * @param aDFUProtocol DFU protocol
     * @param aBootFile Boot file maybe null
     * @param aBootVersionInDevice Boot version in device
     * @return true if boot was updated, false otherwise
     * @throws IOException if DFU file can not be read
     */
    boolean updateBootIfNeeded(GenericChannel aChannel,
                ExecutingServiceConfig aServiceConfig,
                DFUProtocol aDFUProtocol,
                TessFile aBootFile,
                String aBootVersionInDevice) throws IOException;

    /**
     * Store statistics before flash
     * @param aContext Executing context
     */
    void storeStatisticsBefore(ExecutingContext aContext);

    /**
     * Store statistics after flash
     * @param aContext Executing context
     * @param aAppSwFile TESS file
     */
    void storeStatisticsAfter(ExecutingContext aContext, TessFile aAppSwFile);

    /**
     * Send DFU file
     * @param aChannel Device channel
     * @param aServiceConfig Service configuration
     * @param aDFUProtocol DFU protocol
     * @param aFile DFU file
     * @throws IOException If file can not be retrieved or sent
     */
    void sendDFUFile(GenericChannel aChannel,
                ExecutingServiceConfig aServiceConfig,
                DFUProtocol aDFUProtocol,
                TessFile aFile) throws IOException;
}
