package com.velnenor.cs.device.io.s1.servicelogic.msm8936;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implementation of Service Logic for S1 MSM8936 SU
 */
class S1MSM8936SU extends S1MSM8936ServiceLogic
{
    /**
     * Constructor. Sets up Protocol and ServiceLogicUtils. Note that all other
     * fields are null, and some methods may thus throw exceptions on use.
     * 
     * @param pProtocol the Protocol to use in the Service
     * @param pServiceLogicUtils the utils to use in the Service
     */
    S1MSM8936SU(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }
    /**
     * Registry constructor
     */
    S1MSM8936SU()
    {
    }
    /** {@inheritDoc} */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException, TamperSimlockException,
        ServiceMisconfiguredException
    {
        // Initialize service
        initService(pContext, pConfig, true, false);

        // Update keeps NOERASE files and simlock data while reflashing the rest.
        log("Sending data to the device...");
        // Partition image is sent out separately
        String vPartitionImageFileName = sendPartitionImage(pConfig);
        // Boot Delivery file is separated
        String vBootDeliveryFileName = updateBoot(pConfig);

        separateHeaderAndPayload(true);

        ArrayList<String> vExcludeFilesAppSw = new ArrayList<>();
        // Partition image and boot file were sent separately and must not be resent with the
        // application software.
        vExcludeFilesAppSw.add(vPartitionImageFileName);
        vExcludeFilesAppSw.add(vBootDeliveryFileName);
        // Exclude application files tagged NOERASE
        if (keepsNoEraseFiles())
        {
            vExcludeFilesAppSw.addAll(getUtils().getTagValues(pConfig, pConfig
                    .getAttribute(ServiceFile.class, S1MSM8936Constants.APPSW),
                    new String[] {
                        S1MSM8936Constants.UPDATE_XML_NOERASE
                    }));
        }

        sendAppSw(pConfig, vExcludeFilesAppSw);

        // Exclude FSP files tagged NOERASE, SIMLOCK or B2B
        ArrayList<String> vExcludeFilesFSP = new ArrayList<>();
        // NOERASE (unless the content is erased), SIMLOCK and B2B FSP files are skipped so that this
        // data on the device is kept.
        vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig, pConfig
                .getAttribute(ServiceFile.class, S1MSM8936Constants.FSP), keepsNoEraseFiles() ? new String[] {
                S1MSM8936Constants.UPDATE_XML_NOERASE, S1MSM8936Constants.UPDATE_XML_SIMLOCK,
                S1MSM8936Constants.UPDATE_XML_B2B
        } : new String[] {
                S1MSM8936Constants.UPDATE_XML_SIMLOCK, S1MSM8936Constants.UPDATE_XML_B2B
        }));

        sendFSP(pConfig, vExcludeFilesFSP, false);

        // MSCDF not to be sent out

        sendELabel(pConfig);
        log("...data sent successfully.");

        // The first flag is false here, unlike Cust and Refurbish, which pass true.
        finalizeService(pConfig, false, true);

        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }

    /**
     * Tells whether the update keeps the files tagged NOERASE on the device; the content erase
     * update flashes them too.
     *
     * @return true to leave them out of the application software and FSP
     */
    boolean keepsNoEraseFiles()
    {
        return true;
    }
}
