/*
 * Customizes an MSM8936 device by flashing the partition image, boot delivery, application
 * software, FSP, MS CDF and e-label, then signing the simlock straight away if the FSP step
 * reports that activation is needed. The partition image and boot delivery are sent on their own
 * first, and their file names are then excluded from the application software batch so those files
 * are not sent twice. The result tells whether activation is still pending or was carried out.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8936;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implementation of Service Logic for S1 MSM8936 Cust
 */
class S1MSM8936Cust extends S1MSM8936ServiceLogic
{
    /**
     * Constructor. Sets up Protocol and ServiceLogicUtils. Note that all other
     * fields are null, and some methods may thus throw exceptions on use.
     *
     * @param pProtocol the Protocol to use in the Service
     * @param pServiceLogicUtils the utils to use in the Service
     */
    S1MSM8936Cust(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Registry constructor
     */
    S1MSM8936Cust()
    {
    }
    /** {@inheritDoc} */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
        ServiceMisconfiguredException, SignSimlockException
    {
        // Initialize service
        initService(pContext, pConfig, true, true);

        log("Sending data to the device...");
        // Partition image is sent out separately
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        // Boot Delivery file is separated
        String vBootDeliveryFileName = updateBoot(pConfig);

        separateHeaderAndPayload(true);

        ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        sendAppSw(pConfig, vExcludeFilesAppSw);

        ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
        // No FSP file names are excluded here, and the returned flag tells whether the device
        // needs activation afterwards.
        boolean vActivationRequired = sendFSP(pConfig, vExcludeFilesFSP, true);

        sendMSCDF(pConfig);

        sendELabel(pConfig);
        log("...data sent successfully.");

        finalizeService(pConfig, true, false);

        boolean vActivationPerformed = false;
        // Activation runs only if FSP asked for it, the context does not ask to skip it and the
        // check for being online succeeds; the online check is made only when the first two
        // conditions hold. For example, if activation is required but the device is offline, the
        // result reports activation required and not performed.
        if (vActivationRequired && !pContext.shouldSkipActivation() && pContext.checkOnline())
        {
            log("Activation ongoing...");

            log("Sending data to the device...");
            GenericChannel vChannel = getChannel();
            S1Protocol vS1Protocol = getProtocol();
            IdentificationResult vIdentificationResult = getIdentifiers();
            // Signing uses the IMEI from identification over the channel, which is still open
            // because closeS1 runs only afterwards.
            getUtils().signSimlock(vChannel, pContext, pConfig, vS1Protocol,
                    vIdentificationResult.getIMEI());
            log("...data sent successfully.");
            // Clearing the required flag and setting performed makes getCustomizeResult report the
            // activation as done rather than pending.
            vActivationRequired = false;
            vActivationPerformed = true;
        }

        // The channel is closed only after the optional activation, because signSimlock needs the
        // open channel.
        closeS1();
        return getUtils().getCustomizeResult(vActivationRequired,
                vActivationPerformed);
    }
}
