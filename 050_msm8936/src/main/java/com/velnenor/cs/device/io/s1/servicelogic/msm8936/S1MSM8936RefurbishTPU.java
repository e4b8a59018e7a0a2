package com.velnenor.cs.device.io.s1.servicelogic.msm8936;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implementation of Service Logic for S1 MSM8936 RefurbishTPU
 */
class S1MSM8936RefurbishTPU extends S1MSM8936ServiceLogic
{
    /**
     * Constructor. Sets up Protocol and ServiceLogicUtils. Note that all other
     * fields are null, and some methods may thus throw exceptions on use.
     *
     * @param pProtocol the Protocol to use in the Service
     * @param pServiceLogicUtils the utils to use in the Service
     */
    S1MSM8936RefurbishTPU(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }
    /**
     * Registry constructor
     */
    S1MSM8936RefurbishTPU()
    {
    }
    /** {@inheritDoc} */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
        ServiceMisconfiguredException, SignRemoteLockException
    {
        // Initialize service
        initService(pContext, pConfig, false, true);

        // Unlock Sequence

        log("Theft Protection Unlock ongoing...");

        // Perform the Unlock Sequence
        aUtils.signRemoteLock(aChannel, pContext, pConfig, aProtocol, aIdentificationResult.getColor() == Color.RED,
                aIdentificationResult.getIMEI(), aProtocol.getCachedVersionResponseBytes(aChannel));

        // Reached only if signRemoteLock does not throw; a failed unlock stops before any
        // flashing.
        log("...device successfully unlocked.");

        // Perform the refurbish flashing
        return new S1MSM8936Refurbish(aProtocol, aUtils, pContext).executeLogic(pConfig);
    }
}
