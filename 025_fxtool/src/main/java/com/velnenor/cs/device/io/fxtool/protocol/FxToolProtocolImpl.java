/*
 * Implements the FxTool device protocol by forwarding each operation to an FxToolChannel, which it
 * takes directly or pulls from a GenericChannel with getSubChannel, and by using helper senders
 * for zip, SIN and TA files. Every zip send goes through one ZipFileSender, which gets this
 * object, the shared TA file sender and the fixed file timeout. Device queries wrap channel
 * identifier lookups in Optionals, or decode loader GETVAR replies as trimmed UTF-8 text. The
 * three SIM-lock checks read one TA unit and parse it with the S1SL service, and each maps a
 * failure to a fixed boolean. The only mutable state is the id of the open TA partition, which
 * ties openTa and closeTa together for each instance.
 */
package com.velnenor.cs.device.io.fxtool.protocol;

import com.google.common.primitives.Bytes;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.OverrideableParameter;
import com.velnenor.cs.device.io.fxtool.VirtualPartitions;
import com.velnenor.cs.device.io.fxtool.memory.api.MemoryConfigurationFactory;
import com.velnenor.cs.device.io.fxtool.protocol.logging.FxToolErrorCodes;
import com.velnenor.cs.device.io.fxtool.protocol.utils.SinFileSender;
import com.velnenor.cs.device.io.fxtool.protocol.utils.ZipFileSender;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.filesystem.Partition;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSender;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSenderImpl;
import com.velnenor.cs.device.io.generic.servicelogic.FileSendResult;
import com.velnenor.cs.generic.file.ZipFileProgressReporting;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnit;
import com.velnenor.cs.ma.domain.ta.TAFileParser;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.s1sl.api.S1SLFormatException;
import com.velnenor.cs.s1sl.api.S1SLServiceInterface;
import com.velnenor.cs.s1sl.factory.S1SLServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipFile;

/**
 * The implementation of the FxTool protocol.
 */
public class FxToolProtocolImpl implements FxToolProtocol
{
    /** Global logger. */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
	
    /** Default timeout to be used for FxTool purge operations */
    private static final long FXTOOL_DEFAULT_PURGE_TIMEOUT = 10 * 60 * 1000; // 10 min

	/** Default timeout to be used for FxTool file operations */
    private static final int FXTOOL_DEFAULT_FILE_TIMEOUT = 5 * 60 * 1000; // 5 min

    /** Default timeout when dumping a partition */
    private static final int FXTOOL_DEFAULT_DUMP_PARTITION_TIMEOUT = 60 * 1000; // 1 minute
     
    /**
     * Shared by sendTAFile and by every zip send, which all receive this same instance, so TA
     * entries inside archives and standalone TA sends use one sender.
     */
    private final TAFileSender aTAFileSender;
    /**
     * Performs all zip-archive sends; each call hands it this protocol object so it can call back
     * into the methods here.
     */
    private final ZipFileSender aZipFileSender;
    /**
     * Parses raw SIM-lock data for isFactoryFresh, isSIMLocked and isActivated; it is obtained
     * from the factory once, at construction.
     */
    private final S1SLServiceInterface aS1SIMLockHelper;
    
    /**
     * Holds the partition Id for which the TA partition is opened for.
     * if TA is not opened, aTAPartition variable will be assigned with -1
     */
    private int aTAPartition = -1;
    
    /**
     * Creates the collaborators once per instance, so a new protocol object also starts with no TA
     * partition recorded.
     */
    public FxToolProtocolImpl() {
    	aTAFileSender = new TAFileSenderImpl();
    	aZipFileSender = new ZipFileSender();
		aS1SIMLockHelper = S1SLServiceFactory.getS1SLService();
	}
    
    /**
     * Sends the whole archive from a stream with the shared file timeout of 300000; only this
     * overload takes the partition-image flag.
     */
    @Override
	public List<FileSendResult> sendZipFile(FxToolChannel pChannel, 
			InputStream pInputStream, 
			TAFileParser pTAFileParser, 
			ModifyTAUnit pModifyTAUnit,
			List<String> pFilesToExclude,
			boolean pUseSecureErase,
			boolean pIsPartitionImage,
			List<String> pAvailablePartitions,
			FileToPartitionMapper pFileToPartitionMapper,
			Map<OverrideableParameter, String> pParameterOverrides,
			VirtualPartitions pVirtualPartitions)
    		throws IOException {

    	return aZipFileSender.sendZipFile(this, pChannel, pInputStream, aTAFileSender, pTAFileParser, pModifyTAUnit,
    			pFilesToExclude, pUseSecureErase, pIsPartitionImage, FXTOOL_DEFAULT_FILE_TIMEOUT, pAvailablePartitions, pFileToPartitionMapper, pParameterOverrides, pVirtualPartitions);
    }

    @Override
	public List<FileSendResult> sendZipFile(FxToolChannel pChannel, 
			ZipFile pZipFile,
			ZipFileProgressReporting pZipFileProgressReporting,
			TAFileParser pTAFileParser, 
			ModifyTAUnit pModifyTAUnit,
			List<String> pFilesToExclude,
			boolean pUseSecureErase,
			List<String> pAvailablePartitions,
			FileToPartitionMapper pFileToPartitionMapper,
			Map<OverrideableParameter, String> pParameterOverrides,
			VirtualPartitions pVirtualPartitions)
				throws IOException {
    	
		// Unlike the stream overload, this one takes an already opened ZipFile plus a progress
		// reporter, and it has no partition-image flag.
		return aZipFileSender.sendZipFile(this, pChannel, pZipFile, pZipFileProgressReporting, aTAFileSender, pTAFileParser, pModifyTAUnit,
				pFilesToExclude, pUseSecureErase, FXTOOL_DEFAULT_FILE_TIMEOUT, pAvailablePartitions, pFileToPartitionMapper, pParameterOverrides, pVirtualPartitions);

	}

	@Override
	public List<FileSendResult> sendFilesInZipFile(FxToolChannel pChannel, 
			InputStream pInputStream,
			TAFileParser pTAFileParser, 
			ModifyTAUnit pModifyTAUnit, 
			List<String> pFilesToSend,
			List<String> pAvailablePartitions,
			FileToPartitionMapper pFileToPartitionMapper, 
			Map<OverrideableParameter, String> pParameterOverrides, 
			VirtualPartitions pVirtualPartitions)
			throws IOException {

		// Sends only the named entries from the stream rather than the whole archive, with the
		// same fixed file timeout.
		return aZipFileSender.sendFilesInZipFile(this, pChannel, pInputStream, aTAFileSender, pTAFileParser, pModifyTAUnit, pFilesToSend,
                		FXTOOL_DEFAULT_FILE_TIMEOUT, pAvailablePartitions, pFileToPartitionMapper, pParameterOverrides, pVirtualPartitions);
	}

	@Override
	public Optional<FileSendResult> sendFileInZipFile(FxToolChannel pChannel, 
			ZipFile pZipFile,
			ZipFileProgressReporting pZipFileProgressReporting, 
			TAFileParser pTAFileParser, 
			ModifyTAUnit pModifyTAUnit,
			String pFileToSend,
			List<String> pAvailablePartitions, 
			FileToPartitionMapper pFileToPartitionMapper, 
			Map<OverrideableParameter, String> pParameterOverrides,
			VirtualPartitions pVirtualPartitions)
					throws IOException {

		// A null entry name returns empty before anything is handed to the zip sender or sent to
		// the device.
		if (pFileToSend == null) {
			return Optional.empty();
		}
		
		// Reuses the multi-entry path by wrapping the single name in a one-element list.
		List<FileSendResult> vFileSendResults = aZipFileSender.sendFilesInZipFile(
				this, 
				pChannel, 
				pZipFile, 
				pZipFileProgressReporting, 
				aTAFileSender, 
				pTAFileParser, 
				pModifyTAUnit, 
				Arrays.asList(pFileToSend), 
				FXTOOL_DEFAULT_FILE_TIMEOUT, 
				pAvailablePartitions, 
				pFileToPartitionMapper, 
				pParameterOverrides, 
				pVirtualPartitions);
		
		// An empty result list yields empty; otherwise the first result is returned and any
		// further results are dropped.
		if (vFileSendResults.isEmpty()) {
			return Optional.empty();
		}
		else {
			//only allow one file
			return Optional.of(vFileSendResults.get(0));
		}
	}

	@Override
	public List<FileSendResult> sendFilesInZipFile(FxToolChannel pChannel, 
			ZipFile pZipFile,
			ZipFileProgressReporting pZipFileProgressReporting, 
			TAFileParser pTAFileParser, 
			ModifyTAUnit pModifyTAUnit, 
			List<String> pFilesToSend,
			List<String> pAvailablePartitions, 
			FileToPartitionMapper pFileToPartitionMapper,
			Map<OverrideableParameter, String> pParameterOverrides, 
			VirtualPartitions pVirtualPartitions)
					throws IOException {

		// This overload has no null check; the null guard for a single name exists only in
		// sendFileInZipFile.
		return aZipFileSender.sendFilesInZipFile(
				this, 
				pChannel, 
				pZipFile, 
				pZipFileProgressReporting, 
				aTAFileSender, 
				pTAFileParser, 
				pModifyTAUnit, 
				pFilesToSend, 
				FXTOOL_DEFAULT_FILE_TIMEOUT, 
				pAvailablePartitions, 
				pFileToPartitionMapper, 
				pParameterOverrides, 
				pVirtualPartitions);
	}
	
    @Override
	public void sendTAFile(final GenericChannel pChannel, final TAFileParser pTAFileParser, final ModifyTAUnit pModifyTAUnit)
    		throws LocalIoException {
    	
        // Passes this protocol object to the TA sender, so the sender can use the TA methods here;
        // the timeout is the shared 300000 file timeout.
        aTAFileSender.sendTaFile(this, pChannel, pTAFileParser, pModifyTAUnit, FXTOOL_DEFAULT_FILE_TIMEOUT);
    }

    @Override
    public TAUnit readTaUnit(final GenericChannel pChannel, int pUnit) throws IOException {
        // Resolves the FxTool sub-channel from the generic channel on every call, then reads one
        // TA unit by its number.
        return pChannel.<FxToolChannel>getSubChannel(FxToolChannel.class).readTaUnit(pUnit);
    }

    @Override
    public void writeTAUnit(final GenericChannel pChannel, final TAUnit pUnit) throws IOException {
        pChannel.<FxToolChannel>getSubChannel(FxToolChannel.class).writeTaUnit(pUnit);
    }
    
    @Override
    public byte[] readAllTA(final GenericChannel pChannel) throws IOException {
    	// The channel writes the full TA dump to a file, so a temporary file is created first and
    	// its path is handed over.
    	Path vTmpTaFilePath = Files.createTempFile("dump", "ta");
    	pChannel.<FxToolChannel>getSubChannel(FxToolChannel.class).readAllTA(vTmpTaFilePath);
    	// DELETE_ON_CLOSE removes the temporary file when the stream closes, which happens after
    	// all of its bytes have been read into memory.
    	try (InputStream vTmpInputStream = Files.newInputStream(vTmpTaFilePath, StandardOpenOption.DELETE_ON_CLOSE)) {
    		return vTmpInputStream.readAllBytes();
    	}
    }

    @Override
    public String getBatteryLevel(final FxToolChannel pChannel, boolean pForceRefresh) throws IOException {
        return pChannel.getBatteryLevel(pForceRefresh);
    }

    @Override
    public byte[] getSystemInfoBytes(final FxToolChannel pChannel) throws IOException {
        // For example, system info "AB" gives three bytes: 'A', 'B' and then 0; the lookup does
        // not force a refresh.
        return Bytes.concat(getSystemInfo(pChannel, false).getBytes(), new byte[1]); // System info must end in null-byte
    }

    @Override
    public String getSystemInfo(final FxToolChannel pChannel, final boolean pForceRefresh) throws IOException {
        return pChannel.getSystemInfo(pForceRefresh);
    }

    @Override
    public String getBootInfo(FxToolChannel pChannel) throws IOException
	{
		return pChannel.getBootInfo();
	}

	/**
	 * Uses the purge timeout of 600000, and this is the only use of that constant.
	 */
	@Override
    public void synch(final FxToolChannel pChannel) throws IOException {
        // This operation can take quite some time.
        pChannel.synch(FXTOOL_DEFAULT_PURGE_TIMEOUT);
    }

    @Override
    public void shutdown(FxToolChannel pChannel, int pFlag) throws IOException
    {
    	pChannel.shutdown(pFlag);
    }
    
    /**
     * Tries to get the phone Id.
     * 
     * @param pChannel
     *            the channel
     * @return the phone id, empty if phone Id cannot be retrieved
     * @throws IOException
     *             if the operation fails
     */
    @Override
    public Optional<String> getPhoneId(final FxToolChannel pChannel) throws IOException {
    	// Passes false as the lookup flag, as every system identifier lookup in this class does.
    	return pChannel.getSystemIdentifierValue(FxToolSession.SystemIdentifier.PHONE_ID, false);
    }

    /**
     * Gets the bootloader version.
     * 
     * @param pChannel
     *            the channel
     * @return the bootloader version (if set)
     * @throws IOException
     *             if the operation fails
     */
    @Override
    public Optional<String> getBootLoaderVersion(final FxToolChannel pChannel) throws IOException {
    	return pChannel.getBootIdentifierValue(FxToolSession.BootIdentifier.BOOTLOADER_VERSION);
    }
    

	@Override
	public Partition getPartition(final FxToolChannel pChannel,
			final String pPartitionName, int pSize) throws IOException {

        // Builds a key=value command: for partition "boot" it reads
        // PARTITION="boot";TIMEOUT="60000"; with the dump timeout written as a plain number.
        String vCommand = "PARTITION=\"" + pPartitionName +  "\";" +
        				  "TIMEOUT=\""   + FXTOOL_DEFAULT_DUMP_PARTITION_TIMEOUT + "\";";

    	// pSize goes to the channel unchanged, and the returned bytes are wrapped together with
    	// the requested name.
    	byte[] vPartitionData = pChannel.dumpFlashToBuffer(vCommand, pSize);
		return new Partition(pPartitionName, vPartitionData);
	}

	@Override
	public Optional<FxToolSession.RootingStatus> getRootingStatus(FxToolChannel pChannel) throws IOException {

		Optional<String> vRootingStatusValue = pChannel.getSystemIdentifierValue(FxToolSession.SystemIdentifier.ROOTING_STATUS, false);

		// A missing ROOTING_STATUS identifier returns empty before any matching is done.
		if (!vRootingStatusValue.isPresent()) {
			return Optional.empty();
		}
		
		Optional<FxToolSession.RootingStatus> vRootingStatus;
		final String vStatus = vRootingStatusValue.get();
		// Matching is exact and case-sensitive, so "rooted" or "ROOTED " falls to the default
		// branch and yields empty, the same as an unknown value.
		switch (vStatus) {
		case "ROOTABLE":
			vRootingStatus = Optional.of(FxToolSession.RootingStatus.ROOTABLE);
			break;
		case "ROOTED":
			vRootingStatus = Optional.of(FxToolSession.RootingStatus.ROOTED);
			break;
		case "NOT_ROOTABLE":
			vRootingStatus = Optional.of(FxToolSession.RootingStatus.NOT_ROOTABLE);
			break;
		default: 
			vRootingStatus = Optional.empty();
		}

		return vRootingStatus;
	}
	
	@Override
	public boolean isFactoryFresh(final FxToolChannel pChannel) {
    	// If TA unit 2010 can't be read or parsed, the method returns false, so a device whose
    	// data can't be checked is not reported as factory fresh; runtime exceptions still
    	// propagate.
    	try {
    		//Check the TA 2010 for s1sl related info 
    		//Get raw data from TA 
    		final byte[] vSIMLockData = readTaUnit(pChannel, 2010).getUnitData();
    		//Parse and check if data is fully fresh
    		return aS1SIMLockHelper.isFactoryFresh(vSIMLockData);
    	} catch (S1SLFormatException pEx) {
    		logS1SLFormatException(pEx);
    		return false;
    	} catch (IOException pEx) {
    		aLogger.debug("Failed to check if device is factory fresh. " + pEx.getMessage());
    		aLogger.trace(pEx);
    		return false;
    	}
    }
	
	@Override
    public boolean isSIMLocked(final FxToolChannel pChannel) {
    	// Unlike the other two S1SL checks, failures here return true, so unreadable or malformed
    	// data counts as SIM locked.
    	try {
    		//Check the TA 2010 for s1sl related info 
    		//Get raw data from TA 
    		final byte[] vSIMLockData = readTaUnit(pChannel, 2010).getUnitData();
    		//Parse and check if data is SIM locked
    		return aS1SIMLockHelper.isSIMLocked(vSIMLockData);
    	} catch (S1SLFormatException pEx) {
    		logS1SLFormatException(pEx);
    		return true;
    	} catch (IOException pEx) {
    		aLogger.debug("Failed to check if device is SIM locked. " + pEx.getMessage());
    		aLogger.trace(pEx);
    		return true;
    	}
    }	
	
	@Override
    public boolean isActivated(final FxToolChannel pChannel) {
    	// Follows the same flow as isFactoryFresh: it reads TA unit 2010, parses it with the S1SL
    	// service, and returns false on a format or I/O failure.
    	try {
    		//Check the TA 2010 for s1sl related info 
    		//Get raw data from TA 
    		final byte[] vSIMLockData = readTaUnit(pChannel, 2010).getUnitData();
    		//Parse and check if device is activated
    		return aS1SIMLockHelper.isActivated(vSIMLockData);
    	} catch (S1SLFormatException pEx) {
    		logS1SLFormatException(pEx);
    		return false;
    	} catch (IOException pEx) {
    		aLogger.debug("Failed to check if device is activated. " + pEx.getMessage());
    		aLogger.trace(pEx);
    		return false;
    	}
    }

	@Override
	public void openTa(GenericChannel pChannel, int pPartitionId) throws IOException {
		FxToolChannel vFXTChannel = pChannel.<FxToolChannel>getSubChannel(FxToolChannel.class);
		
		// Only the first open takes effect. While a partition is recorded, a second request is
		// logged and ignored even if it names another partition, and the channel is not called.
		if (aTAPartition == -1)
        {
			// The id is recorded only after the channel open returns, so if openTa throws, the
			// state stays -1 and a later open can try again.
			vFXTChannel.openTa(pPartitionId);
			aTAPartition = pPartitionId;
        }
		else
		{
			aLogger.warn(FxToolErrorCodes.EC_F5_040, "TA partition already open (" + aTAPartition + "), ignoring request to open partition (" + pPartitionId + ")");
		}
		
	}

	@Override
	public int closeTa(GenericChannel pChannel) throws IOException {
		// Captured before the reset so the caller learns which partition was open, or gets -1 if
		// none was.
		int vPartitionIdToReturn = aTAPartition; 
		
		// Closing with nothing open skips the channel call. If the channel close throws, the id
		// stays recorded and the next open is ignored.
		if (aTAPartition != -1)
		{
			pChannel.<FxToolChannel>getSubChannel(FxToolChannel.class).closeTa();
			aTAPartition = -1;
		}	
		
		return vPartitionIdToReturn;
	}
	
	@Override
	public Optional<String> getSecurityState(FxToolChannel pChannel) throws IOException
	{
		return pChannel.getSystemIdentifierValue(FxToolSession.SystemIdentifier.SECURITY_STATE, false);
	}
	
	@Override
	public Optional<String> getDefaultSecurity(FxToolChannel pChannel) throws IOException
	{
		return pChannel.getSystemIdentifierValue(FxToolSession.SystemIdentifier.DEFAULT_SECURITY, false);
	}

	@Override
	public Optional<String> getLoaderVersion(FxToolChannel pChannel) throws IOException
	{
		return pChannel.getSystemIdentifierValue(FxToolSession.SystemIdentifier.LOADER_VERSION, false);
	}

	@Override
	public void sendSinFileNoProgressHandling(FxToolChannel pChannel, File pPartitionFile, boolean pUseSecureErase, List<String> pAvailablePartitions, FileToPartitionMapper pFileToPartitionMapper,
		Map<OverrideableParameter, String> pParameterOverrides, VirtualPartitions pVirtualPartitions) throws IOException
	{
		// This stream is closed when this method returns.
		try (InputStream vInputStream = new FileInputStream(pPartitionFile)) {
			// Secure erase follows the caller, while the flag after it is fixed to false; the
			// file's length on disk supplies the size.
			SinFileSender.sendFile(pChannel, vInputStream, pPartitionFile.getName(), FXTOOL_DEFAULT_FILE_TIMEOUT, 
									pPartitionFile.length(), pUseSecureErase, false, pAvailablePartitions, 
									pFileToPartitionMapper, pParameterOverrides, pVirtualPartitions);
		}
	}
	
	@Override
	public List<FileSendResult> sendPartitionSinFileNoProgressHandling(FxToolChannel pChannel, InputStream pInputStream, String pFileName, long pFileSize, List<String> pAvailablePartitions, 
			FileToPartitionMapper pFileToPartitionMapper, Map<OverrideableParameter, String> pParameterOverrides, VirtualPartitions pVirtualPartitions)
		throws IOException
	{
		FileSendResult vFileSendResult = new FileSendResult(pFileName, pFileSize);
		// The timing covers only the send. If SinFileSender throws, the exception propagates and
		// no result is returned.
		vFileSendResult.fileSendStart();
		// Compared with sendSinFileNoProgressHandling, secure erase is fixed off and the flag
		// after it is true.
		SinFileSender.sendFile(pChannel, pInputStream, pFileName, FXTOOL_DEFAULT_FILE_TIMEOUT, 
				pFileSize, false, true, pAvailablePartitions, pFileToPartitionMapper, pParameterOverrides, pVirtualPartitions);
		vFileSendResult.fileSendStop();

		aLogger.debug("Entry " + pFileName + " sent successfully");
		// The returned list always holds exactly one result.
		return Arrays.asList(vFileSendResult);
	}

	@Override
	public void setActivePartition(FxToolChannel pChannel, String pActivePartitionName) throws IOException
	{
		// The active partition is selected by writing its name as the platform configuration.
		pChannel.writePlatformConfig(pActivePartitionName);
	}
	
	/**
	 * Gets the partition info data from the memory configuration of the device.
	 * 
	 * @param pChannel The FxTool channel.
	 * @return list of partition infos.
	 * @throws IOException IOException.
	 */
	@Override
	public List<String> getPartitionInfoData(FxToolChannel pChannel) throws IOException
	{
		// The memory configuration is chosen from the channel first, and then queried with that
		// same channel.
		return MemoryConfigurationFactory.getMemoryConfiguration(pChannel).getPartitionInfoData(pChannel);
	}
   
    /**
     * Used by all three S1SL checks: it logs the message at debug level and the full stack trace
     * at trace level.
     */
    private static void logS1SLFormatException(S1SLFormatException pEx) {
		aLogger.debug("Simlock data is not correct. " + pEx.getMessage());
        aLogger.trace(pEx);
	}

    @Override
	public List<String> getRollbackCounters(final FxToolChannel pChannel) throws IOException {
 		List<String> vRollbackCounterList = new ArrayList<>();
         // Asks the loader for the counter count; the reply is decoded as UTF-8 and trimmed, so
         // trailing whitespace such as a newline does not break parsing.
         String vStrIndexCount = (new String(pChannel.getLoaderInfo("TYPE=\"GETVAR\";NAME=\"Rollback-index-count\";"), StandardCharsets.UTF_8)).trim();
         try {
	         // A non-numeric reply, or one outside the short range, throws NumberFormatException,
	         // which is caught below and leaves the list empty.
	         short vIndexCount = Short.valueOf(vStrIndexCount);
	         aLogger.debug("Rollback-index-count: " + vIndexCount);
	         // For example, a count of 3 sends GETVAR Rollback-index:0, adds its trimmed reply and
	         // then breaks, giving one entry; a count of 0 or less sends nothing and returns an
	         // empty list.
	         for (short vIndex = 0; vIndex < vIndexCount; vIndex++) {
	         	vRollbackCounterList.add((new String(pChannel.getLoaderInfo("TYPE=\"GETVAR\";NAME=\"Rollback-index:" + vIndex + "\";"), StandardCharsets.UTF_8)).trim());
	         	if (vIndex == 0)
	         	{
	         		break; // only the first rollback counter is read
	         	}
	         }
         } catch (NumberFormatException nfe) {
         	aLogger.warn("Problem when parsing Rollback-index-count:\"" + vStrIndexCount + "\". Disregarding rollback counters.");
         }
         return vRollbackCounterList;
 	}

    @Override
	public String getHasEverBeenUnlocked(final FxToolChannel pChannel) throws IOException {
 		// Returns the loader's trimmed reply text without interpreting it.
 		return (new String(pChannel.getLoaderInfo("TYPE=\"GETVAR\";NAME=\"Has-been-unlocked\";"), StandardCharsets.UTF_8)).trim();
 	}

	@Override
	public byte[] getSakeHello(GenericChannel pChannel) throws IOException 
	{
		// Starts a SAKE authentication exchange at customer-service level and returns the response
		// bytes from the sub-channel.
		return pChannel.<FxToolChannel>getSubChannel(FxToolChannel.class).initAuthResponse(
				FxToolSession.AuthProtocol.PROTOCOL_SAKE, FxToolSession.AuthLevel.LEVEL_CUSTOMER_SERVICE);
	}

	@Override
	public void verifySakeDeviceCert(byte[] pSakeDeviceCert, GenericChannel pChannel) throws IOException 
	{
		// Hands the certificate to the sub-channel's challenge step; nothing is returned, so a
		// failure surfaces only as an exception from the channel.
		pChannel.<FxToolChannel>getSubChannel(FxToolChannel.class).challengeAuthResponse(pSakeDeviceCert);		
	} 
				
}
