package com.velnenor.cs.device.io.s1.servicelogic.api;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Public interface for utils for MTK service logics. Methods that will only be used in service logics for MTK devices
 * should be added here.
 */

public interface S1MTKServiceLogicUtils extends S1ServiceLogicUtils
{
    /**
     * Sends the MTK preloader image file and the SECRO image file to the S1 client.
     *
     * @param pChannel
     *        the communication channel
     * @param pS1Protocol
     *        the S1Protocol
     * @param pConfig
     *        the ServiceConfig
     * @param pPkg
     *        the "da" service file
     * @param pPreloaderFileName
     *        the name of the preloader file inside the zip-file
     * @param pSecroFileName
     *        the name of the secro file inside the zip-file
     * @param pSecroEnable
     *        indicates whether a secro image shall be used
     * @return a list containing the checksums for SECRO and Preloader
     * @throws IOException
     *         if communication fails
     * @throws SAXException
     *         if parsing partition list fails
     * @throws ParserConfigurationException
     *         if parsing partition list fails
     * @throws ServiceMisconfiguredException
     *         if there is no corresponding partition
     */
    List<String> sendMTKPreloaderAndSecroImages(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol,
            ServiceFile pPkg, String pPreloaderFileName, String pSecroFileName, boolean pSecroEnable) throws IOException,
            SAXException, ParserConfigurationException, ServiceMisconfiguredException;

    /**
     * Code shared between BL & FW in MTK.
     *
     * @param pChannel
     *        the communication channel
     * @param pConfig
     *        the ServiceConfig
     * @param pS1Protocol
     *        the S1Protocol
     * @param pZipFile
     *        the da service file
     * @param pBootElement
     *        the name of the boot element
     * @param pBootId
     *        the new value for the boot tag in identification response
     * @param pBootChecksum
     *        the boot file checksum
     * @param pUpdateFlash
     *        shall flash be updated with new boot
     * @param pUpdateNvm
     *        shall nvm be updated with new boot
     * @throws IOException
     *         if communication fails
     * @throws SAXException
     *         if parsing partition list fails
     * @throws ParserConfigurationException
     *         if parsing partition list fails
     * @throws ServiceMisconfiguredException
     *         if there is no partition corresponding to the pBootElement value
     */
    String updateMTKBootDelivery(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol,
            ServiceFile pZipFile, String pBootElement, String pBootId, String pBootChecksum, boolean pUpdateFlash,
            boolean pUpdateNvm) throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException;
}
