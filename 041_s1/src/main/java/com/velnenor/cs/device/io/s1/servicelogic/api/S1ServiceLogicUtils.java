package com.velnenor.cs.device.io.s1.servicelogic.api;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.ess.shared.service.FileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Public interface for utils for Android (service logic for Xperia devices), S1 protocol service logics.
 */

public interface S1ServiceLogicUtils extends GenericServiceLogicUtils
{
    /**
     * Open TA for mid and write.
     *
     * @param pChannel
     *        Touch point
     * @param pS1Protocol
     *        S1
     * @param pPartition
     *        the TA partition to open
     * @throws IOException
     *         on fail
     */
    void openTa(GenericChannel pChannel, S1Protocol pS1Protocol, int pPartition) throws IOException;

    /**
     * Close TA for TA mid, but only if TA was requested to be opened (E.g. it is not closed on failures in
     * initializeTa)
     *
     * @param pChannel
     *        Touch point
     * @param pS1Protocol
     *        S1
     * @throws IOException
     *         on no connection
     */
    void closeTa(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException;

    /**
     * The DeviceService (GenericServiceLogic) provides operations to open and close a TA session and read/write an
     * arbitrary number of units to be contained in this session.
     *
     * Moreover the DeviceService keeps the state of the TA Ids read from the device. This allows a TA Id that has
     * been read from the device during a pre-condition, to be accessed later on during execution.
     *
     * The GenericServiceLogic keeps track of all open/close requests from service logics and sending the correct
     * open/close protocol commands to the S1Client is taken care of automatically. The appropriate way to handle TA
     * session is for the service logic to implement a matching open/close pair when needing TA access. The open/close
     * pair can be a completely independent pair and not necessarily synchronized with TA open/close in any other part
     * of the service logic.
     *
     * @param pTaAccess
     *        If TA access shall be managed
     */
    void manageTa(boolean pTaAccess);

    /**
     * Reset the "FOTA repartitioning performed" flag.
     *
     * @param pChannel
     *        communication channel
     * @param pS1Protocol
     *        the S1Protocol
     * @throws IOException
     *         if communication fails
     */
    @Deprecated
    void resetFotaRepartitioningFlag(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException;

    /**
     * Reset startup reason by setting startup flag to 0xaa and startup reason to 0x20.
     *
     * @param pChannel
     *        channel
     * @param pS1Protocol
     *        communication with open TA
     * @throws IOException
     *         on communication failure
     */
    void resetStartupReason(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException;

    /**
     * Read boot id, update if required and set startup flags accordingly. This method does not check if we need to
     * update at all, that is up to the service logic.
     *
     * @param pChannel
     *        channel
     * @param pS1Protocol
     *        communication with open TA
     * @throws IOException
     *         on communication failure
     */
    @Deprecated
    void resetStartupFlag(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException;

    /**
     * Read boot id, update if required and set startup flags accordingly.
     *
     * @param pChannel
     *        channel
     * @param pS1Protocol
     *        communication with open TA
     * @param pContext
     *        Service context
     * @param pReset
     *        If the startup flag shall be reset; only Boolean.TRUE resets it
     * @throws IOException
     *         on communication failure
     */
    @Deprecated
    void resetStartupFlag(GenericChannel pChannel, S1Protocol pS1Protocol, ExecutingContext pContext, Boolean pReset)
            throws IOException;

    /**
     * Reset flash login attempts by setting flash failed to 0x00.
     *
     * @param pChannel
     *        channel
     * @param pS1Protocol
     *        communication with open TA
     * @throws IOException
     *         on communication failure
     */
    void resetFLAFLA(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException;

    /**
     * Enables the final verification of flashed file contents.
     *
     * @param pChannel
     *        Touch point
     * @param pS1Protocol
     *        S1
     * @throws IOException
     *         on failed communication
     */
    void enableFinalVerification(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException;

    /**
     * Disables the final verification of flashed file contents.
     *
     * @param pChannel
     *        Touch point
     * @param pS1Protocol
     *        S1
     * @throws IOException
     *         on failed communication
     */
    void disableFinalVerification(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException;

    /**
     * Enables the secure erase on a file #1 level when writing to memory card.
     *
     * @param pChannel
     *        Touch point
     * @param pS1Protocol
     *        S1
     * @throws IOException
     *         on failed communication
     */
    void enableEraseBeforeWrite(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException;

    /**
     * Disables the secure erase of file #1 when writing.
     *
     * @param pChannel
     *        Touch point
     * @param pS1Protocol
     *        S1
     * @throws IOException
     *         on failed communication
     */
    void disableEraseBeforeWrite(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException;

    /**
     * Disables the CRC calculation of the SIN file transfer and flash operations in the S1.
     *
     * @param pChannel
     *        Touch point
     * @param pS1Protocol
     *        S1
     * @throws IOException
     *         on failed communication
     */
    void disableCRCCalculation(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException;

    /**
     * Activates the usage of large packets in the S1 make file and flash functions.
     *
     * @param pChannel
     *        Touch point
     * @param pS1Protocol
     *        S1
     * @throws IOException
     *         on failed communication
     */
    void allowLargePackets(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException;

    /**
     * Updates the flash in progress state in MiscTA, only allowed if this feature is enabled in MiscTA by the Settings
     * module.
     *
     * @param pChannel
     *        a Touch point
     * @param pInProgress
     *        the flashInProgress flag, set to true at the beginning of a flash and set to false at the end of the flash
     * @param pS1Protocol
     *        the current protocol
     * @throws IOException
     *         if communication fails
     */
    void setFlashInProgress(GenericChannel pChannel, S1Protocol pS1Protocol, boolean pInProgress) throws IOException;

    /**
     * Updates the last flash timestamp in flash config TA.
     *
     * @param pChannel
     *        the channel.
     * @param pS1Protocol
     *        the current protocol
     * @throws IOException
     *         if communication fails.
     */
    void setFlashTimestamp(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException;

    /**
     * Resets the phone lock of the phone.
     *
     * @param pChannel
     *        channel
     * @param pS1Protocol
     *        the S1Protocol
     * @throws IOException
     *         on communication failure
     */
    void resetPhoneLock(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException;

    /**
     * Resets the total call time of the phone.
     *
     * @param pChannel
     *        channel
     * @param pS1Protocol
     *        the S1Protocol
     * @throws IOException
     *         on communication failure
     */
    void resetTotalCallTime(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException;

    /**
     * Reads the KDDI product id of the phone and keeps it in the tracking as the original one.
     *
     * @param pChannel
     *        channel
     * @param pS1Protocol
     *        the S1Protocol
     * @param pConfig
     *        the service config, whose tracking keeps the id
     * @return the KDDI product id
     * @throws IOException
     *         on communication failure
     */
    String readKDDIProductId(GenericChannel pChannel, S1Protocol pS1Protocol, ExecutingServiceConfig pConfig)
            throws IOException;

    /**
     * Writes the KDDI product id of the phone and keeps it in the tracking as the updated one.
     *
     * @param pChannel
     *        channel
     * @param pS1Protocol
     *        the S1Protocol
     * @param pConfig
     *        the service config, whose tracking keeps the id
     * @param pProductId
     *        the new KDDI product id
     * @throws IOException
     *         on communication failure
     */
    void writeKDDIProductId(GenericChannel pChannel, S1Protocol pS1Protocol, ExecutingServiceConfig pConfig,
            String pProductId) throws IOException;

    /**
     * Writes new MAC addresses, given by the server for the device, to the given TA units.
     *
     * @param pContext
     *        the execution context, through which the addresses are requested
     * @param pChannel
     *        the channel
     * @param pS1Protocol
     *        the current protocol
     * @param pPartition
     *        the TA partition of the units
     * @param pUnits
     *        the units to write, one new address each; their data is not used
     * @throws IOException
     *         if communication fails, or a MACAddressException if the server gives no addresses
     */
    void writeNewMacAddress(ExecutingContext pContext, GenericChannel pChannel, S1Protocol pS1Protocol, int pPartition,
            TAUnit[] pUnits) throws IOException;

    /**
     * Stores the diagnostics (except for log and SIN partitions) to Signum for analysis if needed.
     *
     * @param pCommercialDevice
     *        If this is a commercial device
     * @param pContext
     *        Service execution context
     * @param pChannel
     *        Touch point
     * @param pS1Protocol
     *        Service protocol
     * @param pVersion
     *        Diagnostics version given by the platform
     * @throws IOException
     *         on failed communication
     */
    @Deprecated
    void storeMiscTADiagnostics(ExecutingContext pContext, GenericChannel pChannel, S1Protocol pS1Protocol,
            int pVersion, boolean pCommercialDevice) throws IOException;

    /**
     * Stores the RCA data to Signum for analysis if needed.
     *
     * @param pContext
     *        Execution context
     * @param pChannel
     *        Touch point
     * @param pS1Protocol
     *        Service protocol
     * @param pCommercial
     *        If this is a commercial RCA instance
     * @param pRcaApplog
     *        If apps.log shall be read and sent for this RCA instance
     * @throws IOException
     *         on failed communication
     */
    void storeRCADiagnostics(ExecutingContext pContext, GenericChannel pChannel, S1Protocol pS1Protocol,
            boolean pCommercial, boolean pRcaApplog) throws IOException;

    /**
     * Updates the Simlock data based on the value given at service execution time.
     *
     * @param pChannel
     *        channel
     * @param pConfig
     *        service config
     * @param pS1Protocol
     *        the S1Protocol
     * @param pSimlockTAFile
     *        the SIM lock TA file, sent if activation is required
     * @param pSimlockReusable
     *        true if the SIM lock is reusable
     * @return a boolean, true if the phone is a Mexican Telcel Device Registration phone
     * @throws IOException
     *         if communication fails
     * @throws TamperSimlockException
     *         if a Simlock tamper error occurs
     */
    boolean customizeSimlock(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol,
            ServiceFile pSimlockTAFile, boolean pSimlockReusable) throws IOException, TamperSimlockException;

    /**
     * returns true if a booster based activation is required. This is based on the product
     * property in combination with the phone's status in primary partition.
     *
     * @param pPhoneAlreadyCustomized
     *        true if the phone is already customize to something different than sony
     * @param pConfig
     *        service config
     * @return true if a booster based activation is required otherwise false
     */
    boolean isActivationRequired(boolean pPhoneAlreadyCustomized, ExecutingServiceConfig pConfig);

    /**
     * This method is used to tamper simlock data when receiving error 0x35. Once it is called there will be two options
     * depending if this is the first or second time we are falling into 0x35: 1. The first time 0x35 returns: Reset the
     * tampering flag in TA and request reflash. The service will do this with replong flag enabled. 2. The second time
     * 0x35 comes: Tamper the simlock data. If simlock data is already tampered reflash without customization
     * (customization flag = false). The service logic then will fail.
     *
     * @param pChannel
     *        Channel
     * @param pS1Protocol
     *        protocol
     * @throws IOException
     *         error
     * @throws TamperSimlockException
     *         error
     */
    void tamperSimlockData(GenericChannel pChannel, S1Protocol pS1Protocol) throws IOException, TamperSimlockException;

    /**
     * Updates the boot.img. If the boot.img in the phone is of a version older than 8.2.B.0.A some TAs will be erased in
     * order to import the SIN file without problems. The flag DefaultUserData will be set to true in any case.
     *
     * @param pChannel
     *        a Touch point
     * @param pConfig
     *        the config that leads this service
     * @param pS1Protocol
     *        the S1Protocol
     * @param pS1Boot
     *        the S1 boot service file
     * @param pS1BootConfig
     *        the boot configuration TA file, or null
     * @param pDeviceBootVersion
     *        the S1 boot version read from the phone
     * @return a boolean value: true if the boot was updated
     * @throws IOException
     *         if communication fails
     */
    @Deprecated
    boolean updateBootIfNeeded(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol, ServiceFile pS1Boot,
            ServiceFile pS1BootConfig, String pDeviceBootVersion) throws IOException;

    /**
     * Updates the boot.img. If the boot.img in the phone is of a version older than 8.2.B.0.A some TAs will be erased in
     * order to import the SIN file without problems. The flag DefaultUserData will be set to true in any case.
     * <p>
     * This is the same as { link {@link #updateBootIfNeeded(GenericChannel, ExecutingServiceConfig, S1Protocol, ServiceFile, ServiceFile, String)} but will not
     * access the boot ID from the device, instead the given boot ID will be used.
     *
     *
     * @param pChannel
     *        a Touch point
     * @param pConfig
     *        the config that leads this service
     * @param pS1Protocol
     *        the S1Protocol
     * @param pS1Boot
     *        the S1 boot service file
     * @param pS1BootConfig
     *        the boot configuration TA file, or null
     * @param pDeviceBootVersion
     *        the S1 boot version read from the phone
     * @return a boolean value: true if the boot was updated
     * @throws IOException
     *         if communication fails
     */
    @Deprecated
    boolean updateBoot(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol, ServiceFile pS1Boot,
            ServiceFile pS1BootConfig, String pDeviceBootVersion) throws IOException;

    /**
     * Updates the boot in two phases, first flash the boot image, then reboot into loader mode and erase DiiO and MTA.
     *
     * @param pChannel
     *        a Touch point
     * @param pConfig
     *        the config that leads this service
     * @param pS1Protocol
     *        the S1Protocol
     * @param pFile
     *        the service file holding the boot delivery
     * @param pBootDeliveryZipFileNameTag
     *        the tag naming the boot delivery zip file
     * @param pVersionResponse
     *        the version response of the phone
     * @param pDeviceBootVersion
     *        the boot version of the phone
     * @param pForceUpdate
     *        true to update even if the boot is current
     * @return -1 fail on pre check, failed on upgrade: 0, succeed: 1
     * @throws IOException
     *         if communication fails
     */
    String updateBootDelivery(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol, ServiceFile pFile,
            String pBootDeliveryZipFileNameTag, String pVersionResponse, String pDeviceBootVersion, boolean pForceUpdate) throws IOException,
            SAXException, ParserConfigurationException, ServiceMisconfiguredException;

    /**
     * Stores the uploaded AppSWTracking backup in fsdb.
     *
     * @param pContext
     *        Execution context
     * @param pFile
     *        File to store
     */
    @Deprecated
    void storeAppSWTrackingAfter(ExecutingContext pContext, ServiceFile pFile);

    /**
     * Stores the uploaded tracking data after command in fsdb.
     *
     * @param pContext
     *        Execution context
     * @param pAppSWFile
     *        Application software file
     * @param pCDFFile
     *        CDF file
     */
    @Deprecated
    void storeTrackingAfter(ExecutingContext pContext, ServiceFile pAppSWFile, ServiceFile pCDFFile);

    /**
     * Sends the boot file included in the executed service.
     *
     * @param pChannel
     *        Touch point
     * @param pConfig
     *        the config that leads this service
     * @param pS1Protocol
     *        the S1Protocol
     * @param pPkg
     *        the service file containing the boot
     * @throws IOException
     *         if communication fails
     */
    void sendLoader(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol, ServiceFile pPkg)
            throws IOException;

    /**
     * Sets the life count for loader TA Unit.
     *
     * @param pChannel
     *        Touch Point
     * @param pConfig
     *        the service config
     * @param pS1Protocol
     *        S1 Protocol
     * @param pDisableFinalVerification
     *        true to disable the final verification of flashed file contents
     * @throws IOException
     *         if communication fails
     */
    void configureLoader(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol, boolean pDisableFinalVerification)
            throws IOException;

    /**
     * Sends a file and flash it in specified partition.
     *
     * @param pChannel
     *        a Touch point
     * @param pConfig
     *        the service config
     * @param pS1Protocol
     *        the S1Protocol
     * @param pPkg
     *        the service file to flash (e.g. a function cab)
     * @param pPartitionName
     *        the partition where the file will be flashed ("<empty result>" for primary)
     * @return the checksum in hex format
     * @throws IOException
     *         if communication fails
     * @throws SAXException
     *         if parsing partition list fails
     * @throws ParserConfigurationException
     *         if parsing partition list fails
     * @throws ServiceMisconfiguredException
     *         if pPartitionName is not found in partition list if pPartitionName is "<empty result>" no exception will
     *         be thrown even if there is no primary partition
     */
    String sendPartitionImage(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol,
            ServiceFile pPkg, String pPartitionName) throws IOException, SAXException, ParserConfigurationException,
            ServiceMisconfiguredException;

    /**
     * Sends the SIN file included in the executed service.
     *
     * @param pChannel
     *        Touch point
     * @param pConfig
     *        the config that leads this service
     * @param pS1Protocol
     *        the S1Protocol
     * @param pPkg
     *        the service file containing the SIN
     * @throws IOException
     *         if communication fails
     */
    void sendSinFile(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol, ServiceFile pPkg)
            throws IOException;

    /**
     * Sends an array of files to specified protocol.
     *
     * @param pChannel
     *        a Touch point
     * @param pConfig
     *        the service config
     * @param pS1Protocol
     *        the S1Protocol
     * @param pPkg
     *        the service file to flash (e.g. a function cab)
     * @param pFilesToExclude
     *        names of the files inside zip not to send
     * @throws IOException
     *         if communication fails
     */
    void sendZipFile(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol, ServiceFile pPkg,
            String[] pFilesToExclude) throws IOException;

    /**
     * Sends the files from the main zip file, no checksum or file name validation will be made, it is assumed that
     * checksum has been compared and validated in a pre-condition or other previously executed method.
     *
     * @param pChannel
     *        a Touch point
     * @param pConfig
     *        the service config
     * @param pS1Protocol
     *        the S1Protocol
     * @param pPkg
     *        the service file to flash (e.g. a function cab)
     * @param pEntryNames
     *        names of the files inside zip
     * @throws IOException
     *         if communication fails
     */
    void sendFilesInZipFile(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol, ServiceFile pPkg,
            String[] pEntryNames) throws IOException;

    /**
     * Sends a file inside the zip file, no checksum or file name validation will be made, it is assumed that checksum
     * has been compared and validated in a pre-condition or other previously executed method.
     *
     * @param pChannel
     *        a Touch point
     * @param pConfig
     *        the service config
     * @param pS1Protocol
     *        the S1Protocol
     * @param pPkg
     *        the service file to flash (e.g. a function cab)
     * @param pEntryName
     *        name of the file inside zip
     * @throws IOException
     *         if communication fails
     */
    void sendFileInZipFile(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol, ServiceFile pPkg,
            String pEntryName) throws IOException;

    /**
     * Sends the tie (ta.img) file to the S1 client.
     *
     * @param pChannel
     *        the communication channel
     * @param pConfig
     *        the ServiceConfig
     * @param pS1Protocol
     *        the S1Protocol
     * @param pFile
     *        the service file containing ta.img
     * @throws IOException
     *         if communication fails
     */
    void sendTaFile(GenericChannel pChannel, ExecutingServiceConfig pConfig, S1Protocol pS1Protocol, ServiceFile pFile)
            throws IOException;

    /**
     * Sends the Ta file to the S1 software.
     * <p/>
     * This file is a full file, containing tag data that should only be updated if a new version is available. Before
     * sending the SW will check the version of this file. If the version is different, then the file shall be sent and
     * the code library (SWUP common) will take care of reflecting that against the new version.
     * <p/>
     * This method is intended for files that Hapi has placed on the device. During execution time, if any of the files
     * listed is of a different checksum than the one present on the device, the execution will fail by throwing a
     * MissingServiceFileException that will be logged in the error log.
     *
     * @param pChannel
     *        the communication channel
     * @param pProtocol
     *        the S1Protocol
     * @param pConfig
     *        the ServiceConfig
     * @param pFailIfNotComplete
     *        true to send nothing unless every listed TA file is found
     * @param pTaFileKeys
     *        list of TA files to update.
     * @throws IOException
     *         if communication fails
     * @throws MissingServiceFileException
     *         if checksum doesn't match any file in service
     */
    @Deprecated
    void sendTAFiles(GenericChannel pChannel, S1Protocol pProtocol, ExecutingServiceConfig pConfig, boolean pFailIfNotComplete,
            String... pTaFileKeys) throws IOException; // String is checksum

    /**
     * Sends the Ta file to the S1 software.
     * <p/>
     * This file is a full file, containing tag data that should only be updated if a new version is available. Before
     * sending the SW will check the version of this file. If the version is different, then the file shall be sent and
     * the code library (SWUP common) will take care of reflecting that against the new version.
     * <p/>
     * This method is intended for files that Hapi has placed on the device. During execution time, if any of the files
     * listed is of a different checksum than the one present on the device, the execution will fail by throwing a
     * MissingServiceFileException that will be logged in the error log.
     *
     * @param pChannel
     *        the communication channel
     * @param pProtocol
     *        the S1Protocol
     * @param pConfig
     *        the ServiceConfig
     * @param pFailIfNotComplete
     *        true to send nothing unless every listed TA file is found
     * @param pTaFileKeys
     *        list of TA files to update.
     * @throws IOException
     *         if communication fails
     * @throws MissingServiceFileException
     *         if checksum doesn't match any file in service
     */
    void sendTAFiles(GenericChannel pChannel, S1Protocol pProtocol, ExecutingServiceConfig pConfig, boolean pFailIfNotComplete,
            FileKey... pTaFileKeys) throws IOException;

    /**
     * Do NOT use this. It is temporary for lockServiceSimlock service
     *
     * @param pProtocol
     *        NG protocol
     * @param pChannel
     *        channel
     * @param pContext
     *        Service Context for sentry report
     * @param pConfig
     *        Service Config
     * @param pDeviceID
     *        device id
     * @throws Exception
     *         fail
     */
    @Deprecated
    void signSimlockAndResetSyncStatus(GenericChannel pChannel, ExecutingContext pContext, ExecutingServiceConfig pConfig,
            S1Protocol pProtocol, String pDeviceID) throws Exception;

    /**
     * DO NOT use this method! This is a temp method for old GFS services that needs to be moved to new framework.
     *
     * Update TA with simlock data, signed by SPC application. If the SPC application does not react or responds in an
     * incorrect way, this will reflect back on the failcounter and the communication will be aborted. When a
     * communication abort is detected, the framework is responsible to reset the Touchpoint.
     *
     * @param pChannel
     *        channel
     * @param pContext
     *        Service Context for sentry report
     * @param pConfig
     *        Service Config
     * @param pProtocol
     *        communication pChannel
     * @param pDeviceID
     *        device id
     * @throws IOException
     *         if failed to communicate
     * @throws SignSimlockException
     *         if failed to sign simlock
     */
    void signSimlock(GenericChannel pChannel, ExecutingContext pContext, ExecutingServiceConfig pConfig, S1Protocol pProtocol,
            String pDeviceID) throws IOException, SignSimlockException;

    /**
     * DO NOT use this method! This is a temp method for old GFS services that needs to be moved to new framework.
     *
     * Update TA with RemoteLock data, signed by SPC application. If the SPC application does not react or responds in
     * an incorrect way, this will reflect back on the failcounter and the communication will be aborted. When a
     * communication abort is detected, the framework is responsible to reset the Touchpoint.
     *
     * @param pChannel
     *        channel
     * @param pContext
     *        Service Context for sentry report
     * @param pConfig
     *        Service Config
     * @param pProtocol
     *        communication pChannel
     * @param pCommercialDevice
     *        true if this is a commercial device
     * @param pDeviceID
     *        device id
     * @param pVersionResponse
     *        the version response of the phone
     * @throws IOException
     *         if failed during communication
     * @throws SignRemoteLockException
     *         if failed to sign remote lock
     */
    void signRemoteLock(GenericChannel pChannel, ExecutingContext pContext, ExecutingServiceConfig pConfig, S1Protocol pProtocol,
            boolean pCommercialDevice, String pDeviceID, byte[] pVersionResponse) throws IOException, SignRemoteLockException;

    /**
     * Fetch values for a number of tags in one single SAX parse.
     *
     * @param pFile
     *        the file containing the data
     * @param pConfig
     *        the service execution configuration
     * @param pTags
     *        the tags to fetch
     * @return a list of values ordered as in the provided tags
     * @throws IOException
     *         if an IO error happens
     * @throws SAXException
     *         if parsing fails
     * @throws ParserConfigurationException
     *         if the XMLReader fails to be acquired
     */
    List<String> getTagValues(ExecutingServiceConfig pConfig, ServiceFile pFile, String... pTags)
            throws IOException, SAXException, ParserConfigurationException;

    /**
     * Fetch multi select values. For a specific multi value item, it will return item:value pairs for all select values.
     *
     * @param pConfig
     *        the execution config
     * @param pFile
     *        the file to parse
     * @return map of select value name:value pairs
     * @throws IOException
     *         on file error
     * @throws SAXException
     *         on parsing error
     * @throws ParserConfigurationException
     *         on parsing error
     */
    Map<String, String> getMultiSelectValues(ExecutingServiceConfig pConfig, ServiceFile pFile)
            throws IOException, SAXException, ParserConfigurationException;

    /**
     * Returns the result for a customize command based on what has been changed and rebooted.
     *
     * @param pActivationRequired
     *        indicates whether activation is required
     * @param pActivationPerformed
     *        indicates whether activation has been performed
     * @return the result on success
     */
    ServiceResult getCustomizeResult(boolean pActivationRequired, boolean pActivationPerformed);

    /**
     * Sets the maximum USB buffer size during normal operation. This size will be used for all USB operations in NG and
     * S1 until disconnection.
     *
     * @param pChannel
     *        the USB channel
     * @throws IOException
     *         if failed to set max buffer size
     */
    void useMaxUSBBufferSize(GenericChannel pChannel) throws IOException;

    /**
     * Closes S1 software. The reboot parameter controls whether the device is rebooted.
     *
     * Important to note that once S1 has been closed, disconnecting the device would not drop connection related phone
     * tags and phone acquirement would fail when this service has been acquired. This should be reserved for devices
     * which will last in the current mode after boot (i.e. a manufacture, automated loader flash, a modifyAnything) or
     * when the yield time for the next serviceLogic is large. In this last use case an in-S1 wait condition should be
     * implemented rather than closing Simain in between service executions. Wait condition code can be has hard as a
     * simple Thread.sleep(5000) followed by a new callCommand("identification") call. As an example, reflashing device,
     * the yield time of flash including scripter resume is long enough to use closeS1.
     *
     * @param pChannel
     *        Channel
     * @param pProtocol
     *        S1 protocol
     * @param pRestart
     *        controls the rebooting of the phone
     * @throws IOException
     *         if failed to write bytes
     */
    void closeS1(GenericChannel pChannel, S1Protocol pProtocol, boolean pRestart) throws IOException;
}
