/*
 * Flashes MediaTek boot images, the preloader and the secro image, to a device over the S1
 * protocol, in a fixed order of channel settings. One entry point sends a single preloader and
 * secro entry, each named by an XML tag of the service file. The other sends a whole boot delivery
 * archive and splits its entries into preloader, secro and remaining groups. Final verification
 * stays off while the preloader and secro are written. Erase-before-write is off for the preloader
 * and on for everything after it.
 */
package com.velnenor.cs.device.io.s1.servicelogic.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.FileSendResult;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnitImpl;
import com.velnenor.cs.ma.domain.ta.TAFileParserImpl;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class S1MTKServiceLogicUtilsImpl extends S1ServiceLogicUtilsImpl
        implements S1MTKServiceLogicUtils
{
    /**
     * Shared by all instances, since it is static.
     */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Compared against a resolved tag value so that an empty entry name is rejected before
     * anything is sent.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Returns two names, the preloader entry at index 0 and the secro entry at index 1. Both names
     * come from XML tags, so a bad tag throws ServiceMisconfiguredException before that image is
     * sent. An exception from either send leaves the channel settings as they were last set, and
     * the closing closeTa call is skipped.
     */
    @Override
    public List<String> sendMTKPreloaderAndSecroImages(GenericChannel pChannel,
            ExecutingServiceConfig pServiceConfig,
            S1Protocol pS1Protocol,
            ServiceFile pFile,
            String pPreloaderXmlTagName,
            String pSecroXMLTagName,
            boolean pEnableFinalFlashVerification)
                    throws IOException,
                    SAXException,
                    ParserConfigurationException,
                    ServiceMisconfiguredException
    {
        List<String> vCriticalMTKFiles = new ArrayList<>();

        // The device-side settings made below persist across sends. Each image therefore picks up
        // whatever was set just before it.
        closeTa(pChannel, pS1Protocol);

        // First send Preloader image in the Zip file
        disableFinalVerification(pChannel, pS1Protocol);
        // Erase-before-write is off only for the preloader. It is switched back on before the
        // secro image is sent.
        disableEraseBeforeWrite(pChannel, pS1Protocol);
        // The name is added only after the send returns, so a failed preloader send adds nothing
        // to the list.
        vCriticalMTKFiles
                .add(sendPreloaderImage(pChannel,
                        pServiceConfig,
                        pS1Protocol,
                        pFile,
                        pPreloaderXmlTagName,
                        pEnableFinalFlashVerification));

        // Second send Secro image in the Zip file
        enableEraseBeforeWrite(pChannel, pS1Protocol);
        vCriticalMTKFiles.add(
                sendSecroImage(pChannel,
                        pServiceConfig,
                        pS1Protocol,
                        pFile,
                        pSecroXMLTagName,
                        pEnableFinalFlashVerification)
        );

        // When the flag is false, final verification stays disabled after this method returns.
        if (pEnableFinalFlashVerification)
        {
            enableFinalVerification(pChannel, pS1Protocol);
        }

        closeTa(pChannel, pS1Protocol);

        return vCriticalMTKFiles;
    }

    /**
     * Returns null, with no device command issued, when no boot delivery archive name is resolved
     * for the tag. Otherwise it returns the archive name, even when no entries turn out to need
     * sending. In that case no channel setting is changed.
     */
    @Override
    public String updateMTKBootDelivery(GenericChannel pChannel,
            ExecutingServiceConfig pServiceConfig,
            S1Protocol pS1Protocol,
            ServiceFile pFile,
            String pBootDeliveryZipFileNameTag,
            String pVersionResponse,
            String pDeviceBootVersion,
            boolean pForceUpdate,
            boolean pEnableFinalFlashVerification)
                    throws IOException,
                    SAXException,
                    ParserConfigurationException,
                    ServiceMisconfiguredException
    {
        String vBootDeliveryZipFileName =
                getBootDeliveryZipFileName(pServiceConfig, pFile, pBootDeliveryZipFileNameTag);

        if (vBootDeliveryZipFileName == null)
        {
            return null;
        }

        aLogger.debug("Updating boot delivery in file: " + pFile.getFileName());
        logFileInfo(pFile);

        // The version response, the device boot version and the force flag decide which entries
        // are selected. Both null and an empty list mean nothing is sent.
        List<String> vBootDeliveryFiles = getBootDeliveryFiles(pServiceConfig,
                pFile,
                vBootDeliveryZipFileName,
                pVersionResponse,
                pDeviceBootVersion,
                pForceUpdate);

        if ((vBootDeliveryFiles != null) && !vBootDeliveryFiles.isEmpty())
        {

            // Entries are grouped by a case-insensitive name prefix. For example,
            // ["Preloader_a.bin", "secro.img", "lk.bin"] gives preloader ["Preloader_a.bin"],
            // secro ["secro.img"] and remaining ["lk.bin"]. An entry lands in at most one group,
            // because no name can start with both prefixes.
            List<String> vPreloaderFiles = getFiles(vBootDeliveryFiles, "preloader");
            List<String> vSecroFiles = getFiles(vBootDeliveryFiles, "secro");
            List<String> vRemainingBootDeliveryFiles = new ArrayList<>(vBootDeliveryFiles);

            // Filter out preloader and secro below
            vRemainingBootDeliveryFiles.removeAll(vPreloaderFiles);
            vRemainingBootDeliveryFiles.removeAll(vSecroFiles);

            // The settings follow the same order as in sendMTKPreloaderAndSecroImages:
            // verification off, then erase off for the preloader group.
            disableFinalVerification(pChannel, pS1Protocol);
            disableEraseBeforeWrite(pChannel, pS1Protocol);

            // First send Preloader image in the Zip file
            sendBootDeliveryFiles(pChannel,
                    pServiceConfig,
                    pS1Protocol,
                    pFile,
                    vBootDeliveryZipFileName,
                    vPreloaderFiles.toArray(new String[vPreloaderFiles.size()]),
                    false);

            // Second send Secro image in the Zip file
            enableEraseBeforeWrite(pChannel, pS1Protocol);
            // An empty group is still passed as an empty array. The last argument is false for the
            // preloader and secro groups and true only for the remaining files.
            sendBootDeliveryFiles(pChannel,
                    pServiceConfig,
                    pS1Protocol,
                    pFile,
                    vBootDeliveryZipFileName,
                    vSecroFiles.toArray(new String[vSecroFiles.size()]),
                    false);

            // Verification is re-enabled before the remaining files are sent. Those files are
            // therefore written with final verification when it was requested, while the preloader
            // and secro groups are not.
            if (pEnableFinalFlashVerification)
            {
                enableFinalVerification(pChannel, pS1Protocol);
            }

            // Send the remaining files, without preloader and secro
            sendBootDeliveryFiles(pChannel,
                    pServiceConfig,
                    pS1Protocol,
                    pFile,
                    vBootDeliveryZipFileName,
                    vRemainingBootDeliveryFiles.toArray(new String[vRemainingBootDeliveryFiles
                            .size()]),
                    true);
        }
        return vBootDeliveryZipFileName;
    }

    /**
     * Fetches the name of the Preloader file from the Zip
     * and sends it to the device
     * 
     * @param pFile the service file from the package configuration
     * @param pPreloaderXmlTagName the XML TAG name from the XML file whose
     *            value points to the Preloader file in the Zip
     * @return the name of the Preloader file
     * @throws IOException on read or send errors
     * @throws SAXException occurs while parsing
     * @throws ParserConfigurationException occurs while parsing
     * @throws ServiceMisconfiguredException if the XML tag value is missing or empty
     */
    private String sendPreloaderImage(GenericChannel pChannel,
            ExecutingServiceConfig pServiceConfig,
            S1Protocol pS1Protocol,
            ServiceFile pFile,
            String pPreloaderXmlTagName,
            boolean pEnableFinalFlashVerification)
                    throws IOException,
                    SAXException,
                    ParserConfigurationException,
                    ServiceMisconfiguredException
    {
        // The entry name is resolved before any data is read. A missing, duplicated or empty tag
        // value throws ServiceMisconfiguredException, and no send is tracked.
        String vPreloaderFileName =
                getFileNameForXmlTag(pServiceConfig, pFile, pPreloaderXmlTagName);

        aLogger.debug("Sending preloader image in file: " + pFile.getFileName());
        aLogger.debug("\tEntry: " + vPreloaderFileName);

        logFileInfo(pFile);

        // This starts empty, so the finally block records an empty result in three cases: the send
        // throws, the archive yields no results, or the stream send returns nothing.
        Optional<FileSendResult> vFileSendResult = Optional.empty();
        try
        {
            // An archive opened as a ZipFile is sent through the per-entry API. Otherwise the
            // service file is read as a stream and scanned for the single entry.
            Optional<ZipFile> vZipFileOptional = pServiceConfig.getZipFile(pFile);

            if (vZipFileOptional.isPresent())
            {
                // Try-with-resources closes the ZipFile obtained from the config once the send
                // ends, whether it succeeds or fails.
                try (ZipFile vZipFile = vZipFileOptional.get())
                {
                    // A one-element name list is passed, so at most the first result is kept. The
                    // TA file callback does nothing with what it receives.
                    List<FileSendResult> vFileSendResults = pS1Protocol.sendFilesInZipFile(pChannel,
                            vZipFile,
                            tafileIgnored -> {},
                            new TAFileParserImpl(),
                            new ModifyTAUnitImpl(),
                            Arrays.asList(vPreloaderFileName));

                    if (!vFileSendResults.isEmpty())
                    {
                        vFileSendResult = Optional.of(vFileSendResults.get(0));
                    }
                }
            }
            else
            {
                // Progress reporting is not attached to this stream.
                try (InputStream vInputStream = pServiceConfig.getInputStreamNoProgress(
                        pFile)
                )
                {
                    vFileSendResult = pS1Protocol.sendFileInZipFile(pChannel,
                            vInputStream,
                            new TAFileParserImpl(),
                            new ModifyTAUnitImpl(),
                            vPreloaderFileName);
                }
            }
        }
        finally
        {
            // The result is tracked under the service file name, not the entry name, and this runs
            // even when the send throws.
            trackSentFile(pServiceConfig, pFile.getFileName(), vFileSendResult);
        }
        return vPreloaderFileName;
    }

    /**
     * Fetches the name of the Secro file from the Zip and sends it to the device
     * 
     * @param pFile the service file from the package configuration
     * @param pXmlSecroTagName the XML TAG name from the XML file whose value
     *            points to the Secro file in the Zip
     * @return the name of the Secro file
     * @throws IOException on read or send errors
     * @throws SAXException occurs while parsing
     * @throws ParserConfigurationException occurs while parsing
     * @throws ServiceMisconfiguredException if the XML tag value is missing or empty
     */
    private String sendSecroImage(GenericChannel pChannel,
            ExecutingServiceConfig pServiceConfig,
            S1Protocol pS1Protocol,
            ServiceFile pFile,
            String pXmlSecroTagName,
            boolean pEnableFinalFlashVerification)
                    throws IOException,
                    SAXException,
                    ParserConfigurationException,
                    ServiceMisconfiguredException
    {
        // Unlike the preloader path, file info is not logged here. Otherwise the resolution and
        // send steps match sendPreloaderImage.
        String vSecroFileName = getFileNameForXmlTag(pServiceConfig,
                pFile,
                pXmlSecroTagName);

        aLogger.debug("Sending secro image in file: " + pFile.getFileName());
        aLogger.debug("\tEntry: " + vSecroFileName);

        // This stays empty unless a send returns a result, so failures are still tracked in the
        // finally block below.
        Optional<FileSendResult> vFileSendResult = Optional.empty();
        try
        {
            Optional<ZipFile> vZipFileOptional = pServiceConfig.getZipFile(pFile);

            if (vZipFileOptional.isPresent())
            {
                try (ZipFile vZipFile = vZipFileOptional.get())
                {
                    List<FileSendResult> vFileSendResults = pS1Protocol.sendFilesInZipFile(pChannel,
                            vZipFile,
                            tafileIgnored -> {},
                            new TAFileParserImpl(),
                            new ModifyTAUnitImpl(),
                            Arrays.asList(vSecroFileName));

                    if (!vFileSendResults.isEmpty())
                    {
                        vFileSendResult = Optional.of(vFileSendResults.get(0));
                    }
                }
            }
            else
            {
                try (InputStream vInputStream = pServiceConfig.getInputStreamNoProgress(
                        pFile)
                )
                {
                    vFileSendResult = pS1Protocol.sendFileInZipFile(pChannel,
                            vInputStream,
                            new TAFileParserImpl(),
                            new ModifyTAUnitImpl(),
                            vSecroFileName);
                }
            }
        }
        finally
        {
            // The tracking call is the same as for the preloader: keyed by the service file name
            // and run on both success and failure.
            trackSentFile(pServiceConfig, pFile.getFileName(), vFileSendResult);
        }
        return vSecroFileName;
    }

    /**
     * Resolves exactly one tag value to an entry name. Zero values, or more than one, fail with
     * EC_D9_020. A single empty value fails with EC_D9_001. Both cases are logged and thrown as
     * ServiceMisconfiguredException. A value of only spaces counts as non-empty and is returned.
     */
    private String getFileNameForXmlTag(ExecutingServiceConfig pServiceConfig,
            ServiceFile pFile,
            String pXmlTagName)
                    throws IOException,
                    SAXException,
                    ParserConfigurationException,
                    ServiceMisconfiguredException
    {
        aLogger.debug("Fetching file name for the corresponding xml tag: " + pXmlTagName);
        List<String> vTagValues = aUpdateXMLUtils.getTagValues(pServiceConfig,
                pFile,
                new String[] {pXmlTagName});
        // For example, a tag present twice in the XML yields two values and fails here rather than
        // picking one.
        if (vTagValues.size() == 1)
        {
            String vFileName = vTagValues.get(0);
            if (vFileName.equals(EMPTY_STRING))
            {
                String vMessage = "Invalid tag value: " + pXmlTagName;
                aLogger.error(S1ServiceLogicErrorCodes.EC_D9_001,
                        vMessage);
                throw new ServiceMisconfiguredException(vMessage);

            }
            return vFileName;
        }
        else
        {
            String vMessage = "Error when getting the filename for the corresponding xml tag: " +
                    pXmlTagName;
            aLogger.error(S1ServiceLogicErrorCodes.EC_D9_020,
                    vMessage);
            throw new ServiceMisconfiguredException(vMessage);
        }
    }

    /**
     * Returns, in input order, every name whose lower-cased form starts with the lower-cased
     * prefix. With the prefix "secro", "SECRO_v2.img" matches but "boot_secro.img" does not. An
     * empty input gives an empty list, and duplicates are kept.
     */
    private List<String> getFiles(List<String> pList, String pPrefix)
    {
        List<String> vFiles = new ArrayList<>();
        for (String vBootFile : pList)
        {
            if (vBootFile.toLowerCase().startsWith(pPrefix.toLowerCase()))
            {
                vFiles.add(vBootFile);
            }
        }
        return vFiles;
    }

}
