/*
 * Runs a short service that sends only MSCDF data and then powers the device down. After
 * initService it calls sendMSCDF, forces a sync and shuts the device down. No partition image,
 * partition table read, boot, application software or FSP step runs, and no partition is marked
 * active. The class and its no-argument constructor are package-private, so other classes can
 * create it only from within this package. The result is SUCCESSFUL if nothing throws; otherwise
 * the caught exception type selects the result, and setLoaderLogs runs either way.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

class FXTSDM630MSCL extends FXTSDM630ServiceLogic {

    /**
     * @param protocol 
     *                 Should be an instance of FxToolProtocol
     * @param utils    
     *                 Should be an instance of FxToolServiceLogicUtils
     *                 Dependency injection
     */
    FXTSDM630MSCL(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Instantiate dependencies in the production code
     * Is package private but should only be used by the framework
     */
    FXTSDM630MSCL() {
        super();
    }

    public ServiceResult execute(ExecutingContext serviceContext, ExecutingServiceConfig serviceConfig) {

	ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Both flags are false, as in FXTSDM630ETS and FXTSDM630QxDM.
            initService(serviceContext, serviceConfig, false, false);

	    //Send data
	    log("Sending data to the device...");

	    // This is the only data step; sendMSCDF takes only the config, so no partition table is
	    // read in this flow.
	    sendMSCDF(serviceConfig);

	    log("...data sent successfully.");

	    // No setActivePartionA or finalizeService call follows; the device is synced and shut down
	    // directly.
	    log("Finalizing service. Please allow up to 10 minutes for this step...");

	    // Force changes to disk before power-off
	    getUtils().synch(getChannel().getSubChannel(FxToolChannel.class),
			     getProtocol());

	    // Shut down device
	    getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class),
				getProtocol());

	    // Reached only if synch and shutdown both returned normally.
	    serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);

	    log("...successfully finalized.");

        } catch (ChannelException e) {

            serviceResult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);

        } catch (RemoteErrorException e) {

            serviceResult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);

        } catch (ProtocolException e) {

            serviceResult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);

        } catch (LocalIoException e) {

            serviceResult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);

        } catch (ProtocolConstructionException e) {

            serviceResult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);

        } catch (Exception e) {

	    // This takes any exception not matched above, including unchecked ones; the narrower
	    // catches must stay before it.
	    serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);

        }

	// Runs after success and after any caught exception, before the result is returned.
	setLoaderLogs(serviceConfig);

	return serviceResult;
    }
}
