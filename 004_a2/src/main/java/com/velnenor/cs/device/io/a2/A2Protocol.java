package com.velnenor.cs.device.io.a2;

import com.velnenor.cs.device.io.generic.protocol.GenericProtocol;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.protocol.authenticate.Part22AuthenticatingProtocol;
import com.velnenor.cs.device.io.generic.protocol.authenticate.Part96AuthenticatingProtocol;
import com.velnenor.cs.device.io.generic.protocol.authenticate.SakeAuthenticatingProtocol;
import com.velnenor.cs.device.io.generic.protocol.filesystem.FileCreatingProtocol;
import com.velnenor.cs.device.io.generic.protocol.filesystem.FileSystemAccessRights;
import com.velnenor.cs.device.io.generic.protocol.gdfs.GDFSFileSendingProtocol;
import com.velnenor.cs.device.io.generic.protocol.gdfs.GdfsUnit;
import com.velnenor.cs.device.io.generic.protocol.ta.TAFileSendingProtocol;
import com.velnenor.cs.ma.domain.ta.ModifyTAUnit;
import com.velnenor.cs.ma.domain.ta.TAFileParser;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * One interface gathers every A2 operation together with the TA, GDFS, file and three
 * authentication protocol families it extends. Each method takes the channel to talk on, so one
 * instance can serve several devices.
 */
public interface A2Protocol
		extends GenericProtocol, TAFileSendingProtocol, GDFSFileSendingProtocol,
		FileCreatingProtocol, Part96AuthenticatingProtocol, Part22AuthenticatingProtocol,
		SakeAuthenticatingProtocol {

	// ================================================================================
	// Over the air upload
	// ================================================================================

	// 0x0E
	public void sendSignedFileArchive(GenericChannel channel, InputStream inputStream)
			throws IOException;

	// 0x0D
	/**
	 * Sends a signed gear binary. It must be in the format: <SW header> <start
	 * address> <end address> <data> <...data> <more parts, repeated> <SW
	 * footer> <signature>
	 * 
	 * @throws IOException
	 */
	public void sendSignedSoftware(GenericChannel channel, InputStream theStream)
			throws IOException;

	// 0x11
	public void sendLoaderOnLoader(GenericChannel channel, InputStream inputStream, byte index)
			throws IOException;

	// ================================================================================
	// File sending
	// ================================================================================

	// 0x0B - Sends binary to GDFS
	public void sendGDFSFile(GenericChannel channel, InputStream inputStream, String filename)
			throws LocalIoException, ProtocolException;

	// 0x0F
	/** Sends a signed security file. These have file ID 33: *.P0, *.IMEI, *.BIN */
	public void sendTAFile(GenericChannel channel, TAFileParser parser, ModifyTAUnit modifyTAUnit)
			throws LocalIoException;

	// 0x21
	public void sendZipFile(GenericChannel channel, InputStream inputStream) throws IOException;

	// ================================================================================
	// Phone info
	// ================================================================================

	// 0x07 - Responds with CID and SW Build Id
	public String getCid(GenericChannel channel) throws IOException;

	// 0x07 - Responds with IMEI
	public String getImei(GenericChannel channel) throws IOException;

	// 0x16
	public String getOtpLockedStatus(GenericChannel channel) throws IOException;

	// 0x23
	public String getPaf(GenericChannel channel) throws IOException;

	// 0x25 - Responds with Cert - CID only..
	public String getMeDomain(GenericChannel channel) throws IOException;

	// 0x04 - Change protocol
	public void changeProtocolToProtrom(GenericChannel channel) throws IOException;

	// ================================================================================
	// Loader
	// ================================================================================

	// 0x1A - responds with loader version (string)
	public String getLoaderVersion(GenericChannel channel) throws IOException;

	// ================================================================================
	// Protrom
	// ================================================================================

	// 0x02
	public void reset(GenericChannel channel) throws ChannelException, RemoteErrorException;

	// 0x0A 0x27 --> Enters airplanemode...?
	public void shutdown(GenericChannel channel) throws ChannelException, RemoteErrorException;

	// 0x12 - Calculates DynCRC
	public void calcDynamicCRC(GenericChannel channel) throws IOException;

	// 0x1E
	public void enableUSBHighSpeed(GenericChannel channel) throws IOException;

	// 0x03
	public void setECCMode(GenericChannel channel, String mode)
			throws NumberFormatException, IOException;

	// 0x08 - Reads flash from phone
	public byte[] dumpFlash(GenericChannel channel, long startAddress, long endAddress) throws IOException;

	// 0x09 - Write flash to phone
	public void restoreFlash(GenericChannel channel, long offset, long length, byte[] blockData)
			throws ProtocolException, IOException;

	// 0x28 - Get flash statistics
	public byte[] getFlashStatistics(GenericChannel channel) throws IOException;

	// 0x29 - Get Memory Property by id
	public byte[] getMemoryProperty(GenericChannel channel, long id) throws IOException;

	// 0x2A - Get Memory Bit Errors (might be stubbed..?)
	public byte[] getMemoryBitErrors(GenericChannel aDevice) throws IOException;

	// ================================================================================
	// Part 96
	// ================================================================================

	/**
	 * Some of the authing things on, ie. many of the ones that are in
	 * Part96AuthenticatingProtocol are actually in the "A2Protocol" or
	 * "ProtRom"-stuff.
	 */

	// 0x00 0x00
	public void phoneLockReset(GenericChannel channel) throws IOException;

	// ================================================================================
	// GDFS
	// ================================================================================

	// 0x0B --- AutoStart GDFS Command
	public void autoStartGdfs(GenericChannel channel, int gdfsType) throws IOException;

	/** Used when populating the cache with all units. */
	// 0x0C --- Read GDFSF Unit
	public GdfsUnit readGdfsUnit(GenericChannel channel, int unit, long offset, long length)
			throws IOException;

	// 0x0C --- Read ALL GDFSF Units - _should_ only happen when populating
	// cache
	/**
	 * If used wrongly this function will SCREW up the gear. *Your* fault.
	 */
	public List<GdfsUnit> readAllGdfsUnits(GenericChannel channel, int unit) throws IOException;

	// 0x0A --- Write GDFSF Unit
	public void writeGdfsUnit(GenericChannel channel, int unit_id, GdfsUnit value)
			throws IOException;

	/**
	 * openTa has to come before the TA unit reads and writes, and closeTa ends the session.
	 */
	public void openTa(GenericChannel channel, int partition) throws IOException;

	/**
	 * Closes TA and returns errorcode (if any, otherwise 0)
	 */
	public int closeTa(GenericChannel channel) throws IOException;

	/**
	 * Used when populating cache with all units
	 */
	public TAUnit readTaUnit(GenericChannel channel, int unit) throws IOException;

	/**
	 * You probably need to do an A2 SEMCBootup for the Gear to get the new TA
	 * values.
	 */
	public void writeTAUnit(GenericChannel channel, TAUnit unit) throws IOException;

	/**
	 * If used wrongly this function will SCREW up the gear. *Your* fault.
	 */
	public List<TAUnit> readAllTaUnits(GenericChannel channel) throws IOException;

	// ================================================================================
	// Filesystem stuff
	// ================================================================================

	// 0x1C 0x00 0x0A
	public long getFileSize(GenericChannel aDevice, String filename) throws IOException;

	// 0x1C 0x00 0x08
	public long getBlockSize(GenericChannel aDevice, String diskype) throws IOException;

	// 0x20 0x01
	public void startFileSystem(GenericChannel channel) throws IOException;

	// 0x1C 0x00 0x04
	public boolean fileOrDirectoryExists(GenericChannel channel, String filename)
			throws IOException;

	// 0x1C 0x00 0x0D
	public void createDirectory(GenericChannel channel, String path) throws IOException;

	// 0x1C 0x00 0x06
	public void changeCurrentDir(GenericChannel channel, String path) throws IOException;

	// 0x1C 0x00 0x11
	public String[] listDirectories(GenericChannel channel) throws IOException;

	// 0x1C 0x00 0x10
	public String[] listFiles(GenericChannel channel) throws IOException;

	// 0x1C 0x00 0x0C
	public void deleteFile(GenericChannel channel, String file) throws IOException;

	// 0x1C 0x00 0x19
	public byte[] getFile(GenericChannel channel, String filePath) throws IOException;

	// 0x1C 0x00 0x21
	public long getFreeSpace(GenericChannel aDevice, String diskType) throws IOException;

	// 0x20 0x03
	public void putFile(GenericChannel channel, String filename, FileSystemAccessRights rights,
			long size, InputStream data) throws IOException;

	// ================================================================================
	// Part22 auth
	// ================================================================================

	// 0x01 0x03 0x20
	public void part22StartVerification(GenericChannel channel) throws IOException;

	// 0x01 0x03 0x21
	public byte[] part22SendRandomSeed(GenericChannel channel, byte[] part22RandomNumber)
			throws IOException;

	// 0x01 0x03 0x23
	public void part22SendChallengeResponseToPhone(GenericChannel channel, byte[] part22Response)
			throws IOException;

	// ================================================================================
	// Part96 auth
	// ================================================================================

	// 0x01 0x03 0x13
	public byte[] part96SendChallengeResponseToPhone(GenericChannel channel, boolean useExtendedCommands,
			byte[] part96Response) throws IOException;

	// 0x01 0x03 0x12
	public byte[] part96SendRandomSeed(GenericChannel channel, boolean useExtendedCommands, byte[] randomSeed)
			throws IOException;

	// 0x01 0x03 0x10
	public byte[] part96StartVerification(GenericChannel device, boolean useExtendedCommands)
			throws IOException;

	// ================================================================================
	// Sake auth
	// ================================================================================

	// 0x01 0x03 0x05
	public String getAuthMethods(GenericChannel channel) throws IOException;

	// 0x01 0x04 0x00
	public byte[] getSakeHello(GenericChannel channel) throws IOException;

	/**
	 * Takes the reply from getSakeHello, so that call must come first.
	 */
	public void verifySakeDeviceCert(byte[] sakeHello, GenericChannel channel)
			throws IOException;

	// ================================================================================
	// Channel Utilities
	// ================================================================================

	public A2ConnectionProperties getConnectionProperties(GenericChannel channel);

	/**
	 * Replaces the counters and packet sizes kept for this channel, so the next packet is built
	 * from the new values.
	 */
	public void setConnectionProperties(GenericChannel channel, A2ConnectionProperties props);

	// ================================================================================
	// Misc
	// ================================================================================

	public byte getAppAdressConstant();

	/**
	 * These address constants pick the target of a packet: application, accessory or protrom.
	 */
	public byte getAccAdressConstant();

	public byte getProtromAdressConstant();

	/**
	 * Resets the in and out counters so they start again in step with the device, for example
	 * after a protocol change.
	 */
	public void resetSequnceCounters(GenericChannel device);

}
