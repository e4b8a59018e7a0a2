package com.velnenor.cs.device.io.a2;

import com.velnenor.cs.device.io.generic.protocol.GenericProtocol;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * Queries a device through the IC protocol. Most methods throw a plain Exception, so callers must
 * catch it broadly.
 */
public interface ICProtocol extends GenericProtocol {

	/**
	 * The enum values mirror the HW_PLATFORM_ strings in A2Constants.
	 */
	public enum IC_PLATFORM {
		DB_3350,
		DB_3210,
		DB_3200,
		DB_3150
	}

	public IC_PLATFORM getPlatform(GenericChannel device) throws Exception;

	/**
	 * Reports whether keys 2 and 5 are held down on the device.
	 */
	public boolean is2and5Pressed(GenericChannel channel) throws Exception;

	public String getImei(GenericChannel device) throws Exception;

	public String getOTPCID(GenericChannel device) throws Exception;

	public String getOTPLocked(GenericChannel device) throws Exception;

	public String getPAF(GenericChannel device) throws Exception;

	public String getDomain(GenericChannel device) throws Exception;

	public String getCertCID(GenericChannel device) throws Exception;

	/**
	 * Reads a single named file from the given GDFS file system; readEntireGDFS returns everything
	 * in one array.
	 */
	public byte[] readGDFS(GenericChannel device, String fileSystem, String fileName)
			throws IOException;

	public byte[] readEntireGDFS(GenericChannel device) throws IOException;

	public String getSEMCBootInfo(GenericChannel device) throws IOException;

	/**
	 * False on IC_BB_TIMEOUT, true on IC_BB_OK
	 * 
	 */
	public boolean isSIMLocked(GenericChannel device) throws IOException;

	/**
	 * False on IC_BB_TIMEOUT, true on IC_BB_OK
	 * 
	 */
	public boolean isActivated(GenericChannel device) throws IOException;

	/**
	 * Checks OCMP flash images, returns true if fresh from factory or freshly
	 * reflashed, returns false if device is in use.
	 * 
	 */
	public boolean isFactoryFresh(GenericChannel device) throws IOException;
}
