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
     * @param pPreloaderXmlTagName
     *        the update XML tag that names the preloader file inside the zip-file
     * @param pSecroXMLTagName
     *        the update XML tag that names the secro file inside the zip-file
     * @param pEnableFinalFlashVerification
     *        indicates whether final flash verification shall be enabled again afterwards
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
            ServiceFile pPkg, String pPreloaderXmlTagName, String pSecroXMLTagName, boolean pEnableFinalFlashVerification) throws IOException,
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
     * @param pFile
     *        the da service file
     * @param pBootDeliveryZipFileNameTag
     *        the tag naming the boot delivery zip file
     * @param pVersionResponse
     *        the version response of the phone
     * @param pDeviceBootVersion
     *        the boot version of the phone
     * @param pForceUpdate
     *        true to update even if the boot is current
     * @param pEnableFinalFlashVerification
     *        indicates whether final flash verification shall be enabled again afterwards
     * @throws IOException
     *         if communication fails
     * @throws SAXException
     *         if parsing partition list fails
     * @throws ParserConfigurationException
     *         if parsing partition list fails
     * @throws ServiceMisconfiguredException
     *         if there is no partition corresponding to the pBootDeliveryZipFileNameTag value
     */
    String updateMTKBootDelivery(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol,
            ServiceFile pFile, String pBootDeliveryZipFileNameTag, String pVersionResponse, String pDeviceBootVersion, boolean pForceUpdate,
            boolean pEnableFinalFlashVerification) throws IOException, SAXException, ParserConfigurationException, ServiceMisconfiguredException;
}
