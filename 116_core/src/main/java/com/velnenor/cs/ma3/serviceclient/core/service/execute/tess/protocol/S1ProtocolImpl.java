/*
 * Adapts the session's USB device to the S1 protocol service found through OSGi: most methods
 * forward to that service over the device's current channel and turn any IOException into a
 * ServiceException carrying the API name, the calling method's name and a numeric code. The field
 * aCurrentTA records which data area (TA or MISC_TA) is open. Unit reads and writes, backup and
 * restore refuse to run until openDataArea has set it, and opening a different area first closes
 * the current one. File sending is chosen by legacy file type: loaders and software go straight to
 * the service, and ZIP archives are sent whole with exclusions or as one named entry. TA content
 * is parsed to find its target partition, which is opened for the send before the previously open
 * area is reopened. SIM lock signatures come from the SECS service under a transaction id built
 * from the service context, with unit data copied between two SECSUnitData types in each
 * direction.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.protocol;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.domain.service.ServiceException;
import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.sonyericsson.cs.ma.tess.api.memory.Partition;
import com.sonyericsson.cs.ma.tess.api.protocols.DataArea;
import com.sonyericsson.cs.ma.tess.api.protocols.VersionResponse;
import com.sonyericsson.cs.ma.tess.api.protocols.s1.S1Protocol;
import com.velnenor.cs.ma3.secs.SECSUnitData;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.protocol.filesystem.PartitionEntry;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnit;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnitImpl;
import com.velnenor.cs.ma.domain.ta.TAFileParser;
import com.velnenor.cs.ma.domain.ta.TAFileParserImpl;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.domain.service.config.LegacyFileType;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSService;
import com.velnenor.cs.ma3.secs.SECSServiceException;
import com.velnenor.cs.ma3.secs.SECSTransactionId;
import com.velnenor.cs.ma3.serviceclient.core.service.context.ServiceContext;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.secs.SECSTransactionIdMethodCall;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.secs.SECSTransactionUsageInfo;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.AbstractTessFile;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.DataAreaBackupRestoreHelper;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.PartitionImpl;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.S1ModifyTAUnitImpl;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.S1TAFileParserImpl;
import com.velnenor.cs.ma3.serviceclient.core.service.execute.tess.util.StackUtil;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Implementation of S1Protocol interface.
 *
 */
class S1ProtocolImpl implements S1Protocol {

    /**
     * Built from the simple name of the device-level S1Protocol interface rather than this class's
     * interface; every ServiceException thrown here uses it as its first argument.
     */
    private static final String API_NAME = com.velnenor.cs.device.io.s1.S1Protocol.class
            .getSimpleName();

    /**
     * Logger instance.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * A serviceable unit consisting of a handset and it's driver.
     */
    private final USBDevice aServiceableUnit;

    /**
     * Progress monitor for the entire service session.
     */
    private final ProgressMonitor aProgressMonitor;

    /**
     * Currently active data area.
     */
    private DataArea aCurrentTA;

    /**
     * S1Protocol.
     */
    private com.velnenor.cs.device.io.s1.S1Protocol aS1Protocol;

    /**
     * The service context of the current session.
     */
    private final ServiceContext aServiceContext;

    /**
     * Creates a S1Protocol instance, which provides access to the S1 protocol.
     *
     * @param handset
     *            the handset to access through the instance
     * @param serviceContext
     *            The current service context.
     * @param progressMonitor
     *            the service's progress monitor
     */
    S1ProtocolImpl(USBDevice handset, ServiceContext serviceContext,
            ProgressMonitor progressMonitor) {
        // serviceContext is stored before the argument check and is never checked for null; only
        // getS1SIMLockSignature reads it.
        aServiceContext = serviceContext;

        // Both are needed by nearly every method: the device supplies the channel for each
        // command, and the monitor is handed to every file stream that is opened.
        if (handset == null || progressMonitor == null) {
            throw new IllegalArgumentException("Device and ProgressMonitor objects missing.");
        }
        aServiceableUnit = handset;
        aProgressMonitor = progressMonitor;

        // The S1 service is looked up once through this class's own OSGi bundle context and kept
        // in aS1Protocol for all later device commands, so the class must be loaded from a bundle
        // that has a context.
        final BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
        final ProtocolServiceUtility protocolUtil = new ProtocolServiceUtility(context);
        aS1Protocol = protocolUtil.getProtocolService("PROTOCOL_S1",
                com.velnenor.cs.device.io.s1.S1Protocol.class);
    }

    @Override
    public void backupDataArea(String deviceId) throws ServiceException {

        // The open area is required both to label the backup on the server and to ensure the
        // device has a TA partition open to read from.
        if (aCurrentTA == null) {
            throw new ServiceRuntimeException(ServiceResultType.SERVICE_CORRUPT, "The"
                    + " service behavior is corrupt. No TA partition has been opened yet.", null);
        }

        List<TAUnit> taUnits = null;
        try {
            // readAllTA takes no partition argument, so it reads whatever area the last
            // openDataArea call opened on the device.
            taUnits = aS1Protocol.readAllTA(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -300,
                    "Failed to read all " + aCurrentTA + " units.", e);
        }

        try {
            // The units are uploaded under the device ID together with the area, and
            // restoreDataArea retrieves them with the same pair; a server failure is wrapped with
            // the device ID in the message.
            DataAreaBackupRestoreHelper.backupDataArea(deviceId, aCurrentTA, taUnits);
        } catch (Ma3ServerException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -300,
                    "Failed to back up all " + aCurrentTA
                            + " units on the server for device ID " + deviceId, e);
        }
    }

    @Override
    public void restoreDataArea(String deviceId) throws ServiceException {
        if (aCurrentTA == null) {
            throw new ServiceRuntimeException("No TA partition has been opened yet.");
        }

        byte[] dataArea = null;
        try {
            // Fetches the stored bytes for this device ID and the currently open area.
            dataArea = DataAreaBackupRestoreHelper.retrieveDataArea(deviceId, aCurrentTA);
        } catch (Ma3ServerException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(),
                    -308, "Failed to retrieve " + aCurrentTA
                            + " units from the server for device ID " + deviceId, e);
        }
        try {
            // The bytes are replayed as a TA file through the standard parser and modifier. The
            // target partition is read from the data itself, so sendTAFileFromStream may switch
            // areas; because aCurrentTA is non-null here, it reopens the area that was open
            // before.
            sendTAFileFromStream(new ByteArrayInputStream(dataArea), new TAFileParserImpl(),
                    new ModifyTAUnitImpl());
        } catch (LocalIoException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -301,
                    "Failed to restore all " + aCurrentTA
                            + " units for device ID " + deviceId, e);
        }
    }

    @Override
    public Partition[] getPartitionList(int target) throws ServiceException {
        try {
            // target is passed through unchanged to the service.
            PartitionEntry[] memoryPartitions = aS1Protocol.getPartitionList(getActiveChannel(), target);
            // Each entry maps one-to-one, in order, to a PartitionImpl with the same id,
            // attribute, start block and block count; an empty device list yields an empty array.
            PartitionImpl[] retPartitions = new PartitionImpl[memoryPartitions.length];
            for (int i = 0; i < retPartitions.length; ++i) {
                retPartitions[i] = new PartitionImpl(memoryPartitions[i].getPartitionId(),
                        memoryPartitions[i].getPartitionAttribute(),
                        memoryPartitions[i].getStartBlock(), memoryPartitions[i].getNbrOfBlocks());
            }
            return retPartitions;
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -311, e);
        }
    }

    @Override
    public long getPartitionListVersion() throws ServiceException {
        try {
            // Pure pass-through; only the IOException wrapping is added.
            return aS1Protocol.getPartitionListVersion(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -312, e);
        }
    }

    @Override
    public void readMemoryImage(long startAddress, long length, int memoryDevice, long bufferSize,
        OutputStream memoryOut)
        throws ServiceException {
        try {
            // The memory image is streamed by the service into memoryOut in chunks governed by
            // bufferSize.
            aS1Protocol.readMemoryImage(getActiveChannel(), startAddress, length, memoryDevice,
                bufferSize, memoryOut);
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -313, e);
        }
    }

    @Override
    public byte[] bindToHardware(byte[] spid) throws ServiceException {
        try {
            // Returns exactly the bytes the service gives back for the given spid.
            return aS1Protocol.bindToHardware(getActiveChannel(), spid);
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -302, e);
        }
    }

    @Override
    public void sendFile(TessFile tessFile) throws ServiceException {
        // Conversion gives access to the legacy file type and the monitored input stream that the
        // private sendFile needs.
        AbstractTessFile abstractTessFile = AbstractTessFile.toAbstractTessFile(tessFile);

        // Any TA content reached through this file, directly or inside a ZIP, uses the standard
        // parser and modifier.
        sendFile(abstractTessFile, new TAFileParserImpl(), new ModifyTAUnitImpl());
    }

    @Override
    public void sendS1File(TessFile tessFile) throws ServiceException {
        AbstractTessFile abstractTessFile = AbstractTessFile.toAbstractTessFile(tessFile);

        // Differs from sendFile only in the parser and modifier pair; loader and software files
        // are sent the same way.
        sendFile(abstractTessFile, new S1TAFileParserImpl(), new S1ModifyTAUnitImpl());
    }

    @Override
    public void sendZipFile(TessFile tessFile, String[] entriesToExclude)
            throws ServiceException {
        // The public ZIP variants insist on at least one excluded name; the private sendFile
        // reaches the same private method with an empty array.
        if (entriesToExclude == null || entriesToExclude.length == 0) {
            throw new IllegalArgumentException("No file entry has been specified to be excluded!");
        }

        AbstractTessFile abstractTessFile = AbstractTessFile.toAbstractTessFile(tessFile);

        // The standard parser and modifier apply to any TA entries inside the archive.
        sendZipFile(abstractTessFile, entriesToExclude, new TAFileParserImpl(),
                new ModifyTAUnitImpl());
    }

    @Override
    public void sendS1ZipFile(TessFile tessFile, String[] entriesToExclude)
            throws ServiceException {
        if (entriesToExclude == null || entriesToExclude.length == 0) {
            throw new IllegalArgumentException("No file entry has been specified to be excluded!");
        }

        AbstractTessFile abstractTessFile = AbstractTessFile.toAbstractTessFile(tessFile);

        // S1 pair for TA entries inside the archive; everything else matches sendZipFile.
        sendZipFile(abstractTessFile, entriesToExclude, new S1TAFileParserImpl(),
                new S1ModifyTAUnitImpl());
    }

    @Override
    public void sendFileInZipFile(TessFile zipFile, String entryFilename) throws ServiceException {
        // The name is the only thing that selects which archive entry is sent, so an empty one is
        // rejected before the file is opened.
        if (entryFilename == null || entryFilename.length() == 0) {
            throw new IllegalArgumentException("No file entry has been specified to be excluded!");
        }

        AbstractTessFile abstractTessFile = AbstractTessFile.toAbstractTessFile(zipFile);

        // Standard parser and modifier, used only if the chosen entry ends in .ta.
        sendFileInZipFile(abstractTessFile, entryFilename, new TAFileParserImpl(),
                new ModifyTAUnitImpl());
    }

    @Override
    public void sendFileInS1ZipFile(TessFile zipFile, String entryFilename)
            throws ServiceException {
        if (entryFilename == null || entryFilename.length() == 0) {
            throw new IllegalArgumentException("No file entry has been specified to be excluded!");
        }

        AbstractTessFile abstractTessFile = AbstractTessFile.toAbstractTessFile(zipFile);

        // This variant pairs the S1 parser with the S1 modifier, like sendS1ZipFile.
        sendFileInZipFile(abstractTessFile, entryFilename, new S1TAFileParserImpl(),
                new S1ModifyTAUnitImpl());
    }

    @Override
    public void sendS1TAFile(TessFile tessFile) throws ServiceException {
        // No type dispatch happens on this path: whatever the legacy type, the file's contents are
        // parsed as TA data.
        AbstractTessFile abstractTessFile = AbstractTessFile.toAbstractTessFile(tessFile);

        sendTAFile(abstractTessFile, new S1TAFileParserImpl(), new S1ModifyTAUnitImpl());
    }

    @Override
    public void sendTAFileFromStream(InputStream stream) throws ServiceException {
        // LocalIoException must extend IOException for this catch to compile, so a failure while
        // parsing or sending surfaces here with code -303.
        try {
            sendTAFileFromStream(stream, new TAFileParserImpl(), new ModifyTAUnitImpl());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -303, e);
        } finally {
            // The caller's stream is always closed, on success or failure, so it cannot be reused
            // afterwards.
            StreamUtils.closeQuietly(stream);
        }
    }

    @Override
    public SECSUnitData[] getS1SIMLockSignature(SECSUnitData[] imeis, String simLockType) {

        // Copies each input unit's name and data into the SECS-side type in the same order; a null
        // array fails with NullPointerException at the length read.
        com.velnenor.cs.ma3.secs.SECSUnitData[] units =
                new com.velnenor.cs.ma3.secs.SECSUnitData[imeis.length];
        int unitIndex = 0;
        for (SECSUnitData tessSecsUnit : imeis) {
            units[unitIndex++] =
                    new com.velnenor.cs.ma3.secs.SECSUnitData(tessSecsUnit.getUnitName(),
                            tessSecsUnit.getUnitData());
        }

        // The SECS service is looked up on each call. The method declares no checked exception, so
        // its absence and every later failure are reported as ServiceRuntimeException.
        OSGiServiceLookUp osgiServiceLookUp = new OSGiServiceLookUpUtil(getClass());
        SECSService secsService = osgiServiceLookUp.getService(SECSService.class);

        if (secsService == null) {
            throw new ServiceRuntimeException("SECS service unavailable when excecuting S1SIMLockSignature.");
        }

        com.velnenor.cs.ma3.secs.SECSUnitData[] responseUnits;
        try {
            // Do SECS transaction.
            SECSTransactionUsageInfo usageInfo = SECSTransactionUsageInfo.create(aServiceContext);
            if (usageInfo == null) {
                throw new SECSAuthorizationException("Unable to create usage info. for SECS transaction.", null);
            }
            // The transaction id is obtained with the service's own authorization certificate, and
            // both the id and its signature travel with the signing request.
            SECSTransactionId secsTrans = SECSTransactionIdMethodCall.getSECSTransactionId(secsService.getAuthCert(), usageInfo);
            responseUnits =
                    secsService.getS1SimlockSignature(units, simLockType,
                            secsTrans.getTransactionId(), secsTrans.getTransactionIdSignature());
        } catch (SECSAuthorizationException e) {
            // Each failure kind maps to its own result type; the message here is fixed and does
            // not include the cause's text.
            throw new ServiceRuntimeException(
                    ServiceResultType.USER_NOT_ALLOWED_TO_USE_ACTIVATION_DONGLE,
                    "You are not allowed to use this dongle.", e);
        } catch (SECSServiceException e) {
            // Only this branch puts the SECS service's displayable message in front of the user.
            throw new ServiceRuntimeException(ServiceResultType.NO_ACTIVATION_DONGLE,
                    "SIM lock signature failed. " + e.getDisplayableMessage(), e);
        } catch (SignatureException e) {
            // A signature problem is treated as a corrupt service rather than a user or network
            // error.
            throw new ServiceRuntimeException(ServiceResultType.SERVICE_CORRUPT, e.getMessage(), e);
        } catch (Ma3ServerException e) {
            // Server communication errors keep the underlying message after a fixed prefix.
            throw new ServiceRuntimeException(ServiceResultType.BACKEND_COMMUNICATION_FAILED,
                    "Network communication failed: " + e.getMessage(), e);
        }

        // The output has as many units as the service returned, which need not equal the number
        // sent.
        int uhUnitIndex = 0;
        SECSUnitData[] responseUhUnits = new SECSUnitData[responseUnits.length];
        for (com.velnenor.cs.ma3.secs.SECSUnitData unit : responseUnits) {
            responseUhUnits[uhUnitIndex++] = new SECSUnitData(unit.getUnitName(),
                    unit.getUnitData());
        }

        return responseUhUnits;
    }


    @Override
    public byte[] readDataArea(long unitId) throws ServiceException {
        // A read with no area open fails fast instead of sending a command the device would
        // reject.
        if (aCurrentTA == null) {
            throw new ServiceRuntimeException("No TA partition has been opened yet.");
        }

        try {
            // The long id is cast to int, so only its low 32 bits reach the device; for example
            // 0x100000001 is sent as 1. The error message still shows the full long in hex.
            return aS1Protocol.readTaUnit(getActiveChannel(), (int) unitId).getUnitData();
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -308,
                    "Failed to read " + aCurrentTA + " unit " + "0x"
                            + Long.toHexString(unitId), e);
        }
    }

    @Override
    public void writeToDataArea(long unitId, byte[] unitData) throws ServiceException {
        if (aCurrentTA == null) {
            throw new ServiceRuntimeException("No TA partition has been opened yet.");
        }

        try {
            // Unlike the read, the full long id is kept when the TAUnit is built.
            aS1Protocol.writeTAUnit(getActiveChannel(), new TAUnit(unitId, unitData));
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -308,
                    "Failed to write unit " + "0x" + Long.toHexString(unitId) + " to "
                            + aCurrentTA, e);
        }
    }

    @Override
    public void openDataArea(DataArea partition) throws ServiceException {
        // Only TA and MISC_TA are accepted; null also fails this test and produces "Illegal
        // partion, null."
        if (partition != DataArea.TA && partition != DataArea.MISC_TA) {
            throw new IllegalArgumentException("Illegal partion, " + partition + ".");
        } else if (aCurrentTA == partition) {
            // Asking for the area that is already open sends nothing to the device.
            return; // Partion already open.
        } else if (aCurrentTA != null) {
            try {
                // Only one area is kept open, so the current one is closed first; if closing
                // fails, aCurrentTA still names it.
                aS1Protocol.closeTa(getActiveChannel());
            } catch (IOException e) {
                throw new ServiceException(API_NAME, StackUtil.getMethodName(), -308,
                        "Failed to close " + aCurrentTA + "before opening " + partition, e);
            }
            // Cleared before the open attempt, so a failed open leaves the state as "none open",
            // which matches the device since the old area is already closed.
            aCurrentTA = null;
        }

        try {
            aS1Protocol.openTa(getActiveChannel(), partition.toInt());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -308,
                    "Failed to open " + partition, e);
        }
        // Set only after the device accepted the open, so aCurrentTA never names an area that
        // failed to open.
        aCurrentTA = partition;
    }

    @Override
    public void closeDataArea() throws ServiceException {
        if (aCurrentTA == null) {
            // A no-op when nothing is open, which lets shutdownDevice call this unconditionally.
            return; // Partion not open.
        }

        try {
            aS1Protocol.closeTa(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -308,
                    "Failed to close " + aCurrentTA, e);
        }
        // Cleared only after a successful close; on failure the area is still recorded as open.
        aCurrentTA = null;
    }

    @Override
    public void setLoaderConfiguration(byte[] data, byte[] signature) throws ServiceException {
        try {
            // Data and signature are forwarded untouched.
            aS1Protocol.setLoaderConfiguration(getActiveChannel(), data, signature);
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -307, e);
        }
    }

    @Override
    public void shutdownDevice(ShutdownMode shutdownMode) throws ServiceException {
        try {
            // A close failure throws its own ServiceException with code -308, which is not an
            // IOException, so it escapes this catch and no shutdown command is sent.
            closeDataArea();

            // NORMAL maps to legacyShutdown and RESTART to restart; any other mode, including
            // null, falls to shutdown because the comparisons use ==.
            if (shutdownMode == ShutdownMode.NORMAL) {
                aS1Protocol.legacyShutdown(getActiveChannel());
            } else if (shutdownMode == ShutdownMode.RESTART) {
                aS1Protocol.restart(getActiveChannel());
            } else {
                aS1Protocol.shutdown(getActiveChannel());
            }
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -309,
                    "Failed to shut down the device in \"" + shutdownMode + "\" mode.", e);
        }
    }

    /**
     * Convenience method for getting the currently active channel of the device.
     *
     * @return the channel
     */
    private GenericChannel getActiveChannel() {
        // Looked up on every call rather than cached, so each command uses whatever channel the
        // device currently reports.
        return aServiceableUnit.getChannel();
    }

    @Override
    public boolean readSIMLockStatus() throws ServiceException {
        try {
            // Returns the device's lock state as reported by the service.
            return aS1Protocol.isSIMLocked(getActiveChannel());
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -310, e);
        }
    }

    @Override
    public VersionResponse getVersionResponse() {
        // A new response object is built on each call, sharing the device and protocol service
        // with this instance.
        return new S1VersionResponse(aServiceableUnit, aS1Protocol);
    }

    private void sendFile(AbstractTessFile tessFile, TAFileParser taFileParser,
            ModifyTAUnit modifyTAUnit) throws ServiceException {

        InputStream sourceStream = null;

        // The type is read before the try so that it can be named in the error message.
        LegacyFileType tessFileType = tessFile.getLegacyFileType();
        try {

            // The stream is opened with the session's progress monitor and closed in the finally
            // block on every branch.
            sourceStream = tessFile.getInputStream(aProgressMonitor);

            // A null file type would make this switch throw NullPointerException.
            switch (tessFileType) {

            case LOADER_FILE:
                // Loader and software files are streamed to the device as they are, with no
                // parsing.
                aS1Protocol.sendLoader(getActiveChannel(), sourceStream);
                break;
            case SOFTWARE_FILE:
                aS1Protocol.sendSinFile(getActiveChannel(), sourceStream);
                break;
            case SIN_ZIP_FILE:
                // An empty exclusion list is passed on, so every entry of the ZIP is eligible. The
                // public ZIP methods instead require a non-empty list.
                sendZipFile(tessFile, new String[0], taFileParser, modifyTAUnit);
                break;
            case TA_FILE:
                // sendTAFile opens the file's stream itself and may temporarily switch the open
                // data area to the one named inside the file.
                sendTAFile(tessFile, taFileParser, modifyTAUnit);
                break;
            default:
                // Any type not handled above, such as a type with no case here, is rejected as an
                // argument error.
                throw new IllegalArgumentException("Incorrect file type: " + tessFileType);
            }

        } catch (IOException e) {
            // IOExceptions from the loader and software sends are reported with code -304, naming
            // both the file and its type.
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -304,
                    "Failed to send file " + tessFile + " type " + tessFileType, e);
        } finally {
            StreamUtils.closeQuietly(sourceStream);
        }
    }

    private void sendZipFile(AbstractTessFile tessFile, String[] entriesToExclude,
            TAFileParser taFileParser, ModifyTAUnit modifyTAUnit) throws ServiceException {

        LegacyFileType tessFileType = tessFile.getLegacyFileType();
        // Both the public ZIP methods and the SIN_ZIP_FILE branch of sendFile end here, so the
        // type is checked once in this method.
        if (tessFileType != LegacyFileType.SIN_ZIP_FILE) {
            throw new IllegalArgumentException("Incorrect file type: " + tessFileType + ", "
                    + LegacyFileType.SIN_ZIP_FILE + " expected.");
        }

        InputStream sourceStream = null;
        try {
            sourceStream = tessFile.getInputStream(aProgressMonitor);
            // Arrays.asList gives a fixed-size list backed by the exclusion array, handed to the
            // service along with the parser and modifier for TA entries.
            aS1Protocol.sendZipFile(getActiveChannel(), sourceStream, taFileParser, modifyTAUnit,
                    Arrays.asList(entriesToExclude));
        } catch (IOException e) {
            // Send failures are reported with code -305.
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -305,
                    "Failed to send ZIP file " + tessFile, e);
        } finally {
            StreamUtils.closeQuietly(sourceStream);
        }
    }

    private void sendFileInZipFile(AbstractTessFile tessZipFile, String entryFilename,
            TAFileParser taFileParser, ModifyTAUnit modifyTAUnit) throws ServiceException {

        LegacyFileType tessFileType = tessZipFile.getLegacyFileType();
        if (tessFileType != LegacyFileType.SIN_ZIP_FILE) {
            throw new IllegalArgumentException("Incorrect file type: " + tessFileType + ", "
                    + LegacyFileType.SIN_ZIP_FILE + " expected.");
        }

        InputStream sourceStream = null;
        try {
            ZipInputStream inZipStream = null;

            sourceStream = tessZipFile.getInputStream(aProgressMonitor);
            // The ZIP stream wraps the monitored source; closing sourceStream in the finally block
            // is what releases it.
            inZipStream = new ZipInputStream(sourceStream);

            boolean fileFound = false;
            ZipEntry zipEntry = null;
            // getNextEntry is evaluated before fileFound, so after a match one more entry header
            // is read before the loop ends.
            while (((zipEntry = inZipStream.getNextEntry()) != null) && !fileFound) {
                // Lower-casing lets the extension tests below match names such as KERNEL.SIN.
                String zipEntryName = zipEntry.getName().toLowerCase();
                // Matching ignores case, so a requested "Kernel.sin" selects the entry
                // "kernel.sin".
                boolean isDesiredFile = toIncludeFile(entryFilename, zipEntryName);
                if (isDesiredFile) {
                    fileFound = true;

                    // Entry is to be sent to device!
                    if (zipEntryName.endsWith(".sin")) {
                        aLogger.debug("Sending entry: " + zipEntryName);
                        // The ZIP stream is passed positioned at this entry; ZipInputStream
                        // reports end of data at the entry's end, so only this entry's bytes are
                        // sent.
                        aS1Protocol.sendSinFile(getActiveChannel(), inZipStream);

                        aLogger.debug("Entry " + zipEntryName + " sent successfully");
                    } else if (zipEntryName.endsWith(".ta")) {
                        aLogger.debug("Sending entry: " + zipEntryName);
                        // A TA entry goes through the given parser and modifier pair and may
                        // temporarily switch the open data area.
                        sendTAFileFromStream(inZipStream, taFileParser, modifyTAUnit);

                        aLogger.debug("Entry " + zipEntryName + " sent successfully");
                    } else {
                        // A matched entry with another extension is only logged. The method also
                        // returns normally when no entry matches at all.
                        aLogger.debug("Specified entry is unsupported entry, "
                                + "entry will be skipped: " + zipEntryName);
                    }
                }

                // closeEntry skips any unread bytes of the entry so that the next getNextEntry
                // starts at the following header.
                inZipStream.closeEntry();
            }
        } catch (IOException e) {
            // ZIP reading and send failures share code -305 with sendZipFile.
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -305,
                    "Failed to send ZIP file " + tessZipFile, e);
        } finally {
            StreamUtils.closeQuietly(sourceStream);
        }
    }

    private void sendTAFile(AbstractTessFile tessFile, TAFileParser taFileParser,
            ModifyTAUnit modifyTAUnit) throws ServiceException {

        InputStream sourceStream = null;

        // The type is read only to be named in the error message; no type check is made here.
        LegacyFileType tessFileType = tessFile.getLegacyFileType();
        try {

            sourceStream = tessFile.getInputStream(aProgressMonitor);
            // The whole stream is handed over, and the partition it targets is taken from its
            // contents.
            sendTAFileFromStream(sourceStream, taFileParser, modifyTAUnit);
        } catch (IOException e) {
            throw new ServiceException(API_NAME, StackUtil.getMethodName(), -303,
                    "Failed to send file " + tessFile + " type " + tessFileType, e);
        } finally {
            // The stream opened here is closed even when parsing or sending fails.
            StreamUtils.closeQuietly(sourceStream);
        }
    }

    private void sendTAFileFromStream(InputStream sourceStream, TAFileParser taFileParser,
            ModifyTAUnit modifyTAUnit) throws ServiceException, LocalIoException {
        // The whole stream is parsed before anything is sent, so the target partition is known
        // from the file's contents.
        taFileParser.parse(sourceStream);
        DataArea toPartition;
        // Partition 1 maps to TA and 2 to MISC_TA; any other number throws an unchecked
        // IllegalArgumentException that no caller here wraps.
        if (taFileParser.getPartition() == 1) {
            toPartition = DataArea.TA;
        } else if (taFileParser.getPartition() == 2) {
            toPartition = DataArea.MISC_TA;
        } else {
            throw new IllegalArgumentException(
                    "Illegal TA partition number: " + taFileParser.getPartition());
        }
        // Open the right partition.
        DataArea fromPartition = aCurrentTA;
        // If the target area is already open this does nothing, and the reopen below is then also
        // a no-op.
        openDataArea(toPartition);

        // An exception here propagates before the swap back, leaving toPartition open and recorded
        // in aCurrentTA.
        aS1Protocol.sendTAFile(getActiveChannel(), taFileParser, modifyTAUnit);

        // If any partition was open before swap back.
        if (fromPartition != null)
            openDataArea(fromPartition);
    }

    /**
     * Checks if the specified (zip) entry filename (the first parameter) does
     * match the second filename.
     *
     * @param zipEntryName
     *            the file (zip) entryFilename name to check.
     * @param zipEntryFilename
     *            the second defined file (zip) entryFilename, to check against
     *            the {@code zipEntryName} parameter.
     *
     * @return <code>true</code> if zip entry filename is to be include
     *         <code>false</code> otherwise.
     */
    private boolean toIncludeFile(String zipEntryName, String zipEntryFilename) {

        // A null or empty requested name never matches any entry.
        if (zipEntryName == null || zipEntryName.length() == 0) {
            return false;
        }

        // equalsIgnoreCase returns false for a null second argument, so a nameless entry simply
        // does not match.
        boolean match = zipEntryName.equalsIgnoreCase(zipEntryFilename);

        if (match) {
            // Logged only on a match, giving one log line per selected entry.
            aLogger.debug("Found zip file entry to include: " + zipEntryFilename);
        }

        return match;
    }
}
