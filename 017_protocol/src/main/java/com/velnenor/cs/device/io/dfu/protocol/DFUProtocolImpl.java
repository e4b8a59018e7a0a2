package com.velnenor.cs.device.io.dfu.protocol;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.dfu.DFUProtocol;
import com.velnenor.cs.device.io.dfu.protocol.api.DFUNative;
import com.velnenor.cs.device.io.dfu.protocol.api.DFUNativeFactory;
import com.velnenor.cs.device.io.dfu.protocol.logging.DFUProtocolErrorCodes;
import com.velnenor.cs.device.io.dfu.protocol.utils.DFUIdentifierParser;
import com.velnenor.cs.device.io.dfu.protocol.utils.DFUIdentifierParser.IDENTIFIER_KEY;
import com.velnenor.cs.device.io.dfu.protocol.utils.DFUSuffix;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.checksum.DataChecksum32;
import com.velnenor.cs.usbflashnative.api.DFUChannel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements communication with the device when flashing. Commands are sent according to the
 * USB DFU 1.1 specification.<br>
 * It contains the low level logic for DFU, such as sending and receiving messages according to the
 * protocol used in DFU.
 */
class DFUProtocolImpl implements DFUProtocol{

	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	/** Device status messages according to USB DFU 1.1 specification */
	private static final String OK                 = "No error condition is present.";
	private static final String ERR_TARGET         = "File is not targeted for use by this device.";
	private static final String ERR_FILE           = "File is for this device but fails some vendor-specific verification test.";
	private static final String ERR_WRITE          = "Device is unable to write memory.";
	private static final String ERR_ERASE          = "Memory erase function failed.";
	private static final String ERR_CHECK_ERASED   = "Memory erase check failed.";
	private static final String ERR_PROG           = "Program memory function failed.";
	private static final String ERR_VERIFY         = "Programmed memory failed verification.";
	private static final String ERR_ADDRESS        = "Cannot program memory due to received address that is out of range.";
	private static final String ERR_NOTDONE        = "Received DFU_DNLOAD with wLength = 0, but device does not think it has all of the data yet.";
	private static final String ERR_FIRMWARE       = "Device\u00e2\u20ac\u2122s firmware is corrupt. It cannot return to run-time (non-DFU) operations.";
	private static final String ERR_VENDOR         = "iString indicates a vendor-specific error.";
	private static final String ERR_USBR           = "Device detected unexpected USB reset signaling.";
	private static final String ERR_POR            = "Device detected unexpected power on reset.";
	private static final String ERR_UNKNOWN        = "Something went wrong, but the device does not know what it was.";
	private static final String ERR_STALLEDPKT     = "Device stalled an unexpected request.";
	private static final String DEFAULT_GENERIC    = "The device status is not following the DFU specification.";

    private DFUNative aNativeLayer;

    /**
     * Static and set once by the bundle activator; every instance built by the no-arg constructor
     * shares it.
     */
    private static DFUNativeFactory aNativeFactory;

	/** DFU states according to USB DFU 1.1 specification */
	private enum DFUState {
		APP_IDLE,
		APP_DETACH,
		DFU_IDLE,
		DFU_DNLOAD_SYNC,
		DFU_DNBUSY,
		DFU_DNLOAD_IDLE,
		DFU_MANIFEST_SYNC,
		DFU_MANIFEST,
		DFU_MANIFEST_WAIT_RESET,
		DFU_UPLOAD_IDLE,
		DFU_ERROR,
		UNKNOWN;		// Used when an invalid state is received from the device.
	}

    /**
     * Lets a native layer be given directly, bypassing the static factory.
     */
    DFUProtocolImpl(final DFUNative aNativeLayer) {
        this.aNativeLayer = aNativeLayer;
    }

    /**
     * Throws IllegalStateException if called before setFactory has provided a factory.
     */
    DFUProtocolImpl() {
        if (aNativeFactory == null) {
            throw new IllegalStateException("No native factory for dfu");
        }
        this.aNativeLayer = aNativeFactory.getDFUNative();
    }

    static void setFactory(DFUNativeFactory aNativeFactory) {
        DFUProtocolImpl.aNativeFactory = aNativeFactory;
    }

    /**
     * Each identifier getter fetches the whole identifier string from the native layer again and
     * picks one key from it.
     */
    public String getSerialNumber(DFUChannel aChannel) throws IOException {
        String lUniqueId = aChannel.getUniqueDeviceId().getUniqueDeviceId();
        String lParsedIdentifiers = aNativeLayer.getIdentifiers(lUniqueId);
        return DFUIdentifierParser.getValue(lParsedIdentifiers, IDENTIFIER_KEY.SERIAL);
    }

    public String getModel(DFUChannel aChannel) throws IOException {
        String lUniqueId = aChannel.getUniqueDeviceId().getUniqueDeviceId();
        String lParsedIdentifiers = aNativeLayer.getIdentifiers(lUniqueId);
        return DFUIdentifierParser.getValue(lParsedIdentifiers, IDENTIFIER_KEY.MODEL);
    }

    public String getSoftwareId(DFUChannel aChannel) throws IOException {
        String lUniqueId = aChannel.getUniqueDeviceId().getUniqueDeviceId();
        String lParsedIdentifiers = aNativeLayer.getIdentifiers(lUniqueId);
        return DFUIdentifierParser.getValue(lParsedIdentifiers, IDENTIFIER_KEY.SOFTWARE_ID);
    }

    public String getSoftwareVersion(DFUChannel aChannel) throws IOException {
        String lUniqueId = aChannel.getUniqueDeviceId().getUniqueDeviceId();
        String lParsedIdentifiers = aNativeLayer.getIdentifiers(lUniqueId);
        return DFUIdentifierParser.getValue(lParsedIdentifiers, IDENTIFIER_KEY.SOFTWARE_VERSION);
    }

    public String getBootSWId(DFUChannel aChannel) throws IOException {
        String lUniqueId = aChannel.getUniqueDeviceId().getUniqueDeviceId();
        String lParsedIdentifiers = aNativeLayer.getIdentifiers(lUniqueId);
        return DFUIdentifierParser.getValue(lParsedIdentifiers, IDENTIFIER_KEY.BOOT_SW_ID);
    }

    public String getBootSWVersion(DFUChannel aChannel) throws IOException {
        String lUniqueId = aChannel.getUniqueDeviceId().getUniqueDeviceId();
        String lParsedIdentifiers = aNativeLayer.getIdentifiers(lUniqueId);
        return DFUIdentifierParser.getValue(lParsedIdentifiers, IDENTIFIER_KEY.BOOT_SW_VERSION);
    }

    public String getCDFId(DFUChannel aChannel) throws IOException {
        String lUniqueId = aChannel.getUniqueDeviceId().getUniqueDeviceId();
        String lParsedIdentifiers = aNativeLayer.getIdentifiers(lUniqueId);
        return DFUIdentifierParser.getValue(lParsedIdentifiers, IDENTIFIER_KEY.CDF_ID);
    }

    public String getCDFVersion(DFUChannel aChannel) throws IOException {
        String lUniqueId = aChannel.getUniqueDeviceId().getUniqueDeviceId();
        String lParsedIdentifiers = aNativeLayer.getIdentifiers(lUniqueId);
        return DFUIdentifierParser.getValue(lParsedIdentifiers, IDENTIFIER_KEY.CDF_VERSION);
    }

    public String getFSId(DFUChannel aChannel) throws IOException {
        String lUniqueId = aChannel.getUniqueDeviceId().getUniqueDeviceId();
        String lParsedIdentifiers = aNativeLayer.getIdentifiers(lUniqueId);
        return DFUIdentifierParser.getValue(lParsedIdentifiers, IDENTIFIER_KEY.FS_ID);
    }

    public String getFSVersion(DFUChannel aChannel) throws IOException {
        String lUniqueId = aChannel.getUniqueDeviceId().getUniqueDeviceId();
        String lParsedIdentifiers = aNativeLayer.getIdentifiers(lUniqueId);
        return DFUIdentifierParser.getValue(lParsedIdentifiers, IDENTIFIER_KEY.FS_VERSION);
    }

    /**
     * Logged in hex, so a size of 4096 appears as 0x1000.
     */
    public int getSemcicSize(DFUChannel aChannel) throws IOException {
        String lUniqueId = aChannel.getUniqueDeviceId().getUniqueDeviceId();
        int lSemcicSize = aNativeLayer.getSemcicSize(lUniqueId);
        aLogger.info("SEMCIC size: 0x" + Integer.toHexString(lSemcicSize));
        return lSemcicSize;
    }

    /**
     * Sends the whole file, including its 16 byte trailing suffix, which is only read for
     * verification. Returns true or throws; it never returns false.
     */
    public boolean sendFile(
            DFUChannel aChannel,
            InputStream aInputStream,
            long aSize) throws IOException {

		DataChecksum32 lCrc32 = new DataChecksum32();

        try {
            // bmAttributes DFU Functional Descriptor, bit 2 = 1 means manifestation tolerant
            boolean lIsManifestationTolerant = isManifestationTolerant(aChannel);
            // Must be reset before any data is added, since the same checksum covers the sent data
            // and then the suffix without its CRC.
            lCrc32.resetForDFU();

            initialize(aChannel);
            sliceAndSendData(aChannel, aInputStream, aSize, lCrc32);
            // Order matters: the stream is positioned at the suffix only after exactly aSize - 16
            // bytes have been read by sliceAndSendData.
            finalize(aChannel, aInputStream, lCrc32, lIsManifestationTolerant);

        } catch (IOException lException) {
            // Abort signal
            aChannel.abortDFU();
            // Abort is sent even if a callee already sent one, then the original exception is
            // rethrown.
            throw lException;
        }

        return true;
    }

    /**
     * Initializes the process of sending a software to the device.<br>
     * The device must be in DFU_IDLE as a first step in the process.
     *
     * @param aChannel the DFU channel on which to perform the operation.
     *
     * @throws IOException if any channel operation fails or if the DFU state is not right.
     */
    private void initialize(DFUChannel aChannel) throws IOException {
        // Clears status at most 5 times; the post-increment allows attempts while the counter is 0
        // to 4.
        int lRetryCounter = 0;
        DFUState lCurrentState = getDFUState(aChannel);
        aLogger.info("Initializing. Current DFU state is: " + lCurrentState);

        // Make sure device is in DFU_IDLE before proceeding
        while (lCurrentState != DFUState.DFU_IDLE && (lRetryCounter++ < 5)) {
            aLogger.debug("Device not in DFU_IDLE state. Sending DFU_CLRSTATUS.");

            aChannel.clearStatusDFU();

            lCurrentState = getDFUState(aChannel);
            aLogger.debug("Status cleared. Current DFU state is: " + lCurrentState);
        }

        if (lCurrentState != DFUState.DFU_IDLE) {
            final String lErrorMessage = "Device cannot enter DFU_IDLE state before flashing starts. Aborting";
            aLogger.error(DFUProtocolErrorCodes.EC_D5_00B, lErrorMessage);
            aChannel.abortDFU();
            throw new LocalIoException(lErrorMessage);
        }
    }

    /**
     * Sends the image data in small chunks to the device.<br>
     * The trailing DFU suffix is not sent.
     *
     * @param aChannel the DFU channel on which to perform the operation.
     *
     * @throws IOException if any channel operation fails or the device ends up in an unexpected state.
     */
    private void sliceAndSendData(
            DFUChannel aChannel,
            InputStream aInputStream,
            long aSize,
            DataChecksum32 lCrc32) throws IOException {

        long lDataSent = 0;
        int lBytesReadFromFile = 0;

		// Last 16 bytes of file is the signature. We don't want to send that to the device.
		long lMsgSize = aSize - 16;

		int lPacketSize = getPacketSize(aChannel);
		byte[] lMessageBytesFromFile = null;
        DFUState lCurrentState = DFUState.UNKNOWN;

		aLogger.info("File size is " + aSize + " bytes");
		aLogger.info("DFU suffix size is 16 bytes. DFU suffix will not be sent to the device");
		aLogger.info("Sending data. Total size to send is " + lMsgSize + " bytes");

        // A file of 16 bytes or less gives a size of zero or below, so no data is sent and the
        // loop is skipped.
        while (lDataSent < lMsgSize) {

			// With packet size 1024 and 2500 bytes to send, packets are 1024, 1024 and 452 bytes.
			lBytesReadFromFile = lPacketSize;

			// For the last packet, set packet size as the amount left to send.
			if ((lDataSent + lBytesReadFromFile) > lMsgSize) {
				// Not going to send everything that is left in the file as it may contain checksum
				lBytesReadFromFile = (int)(lMsgSize - lDataSent);
			}

			// If the stream ends early, fewer bytes are returned and the transfer is stopped.
			lMessageBytesFromFile = getFileBytes(lBytesReadFromFile, aInputStream);
			if (lMessageBytesFromFile.length < lBytesReadFromFile) {
				throw new LocalIoException("Stream ended after " +
						(lDataSent + lMessageBytesFromFile.length) + " of " + lMsgSize + " bytes");
			}
            sendChunkToUnit(aChannel, lMessageBytesFromFile);

            // Updated with the bytes actually read, in the same order they were sent.
            lCrc32.update(lMessageBytesFromFile);
			lDataSent += lBytesReadFromFile;

            // Get status from the device as required by USB DFU.
            checkDFUStatusPayload(getDFUStatusPayload(aChannel));

            lCurrentState = getDFUState(aChannel);

            // One extra GETSTATUS is allowed; a device still in DFU_DNLOAD_SYNC after it fails the
            // check below.
            if (lCurrentState == DFUState.DFU_DNLOAD_SYNC) {
                // Added extra call to DFU_GETSTATUS to move the device out of DFU_DNLOAD_SYNC.
                checkDFUStatusPayload(getDFUStatusPayload(aChannel));
                lCurrentState = getDFUState(aChannel);
            }

            if (lCurrentState != DFUState.DFU_DNLOAD_IDLE) {
                // Device is in a state that we will never manage to recover from or handle here.
                // Let the update of the device fail.
				final String lErrorMsg = "Device is expected to be in DFU_DNLOAD_IDLE state. " +
						"Current state is " + lCurrentState + ". Aborting.";
				aLogger.error(DFUProtocolErrorCodes.EC_D5_009, lErrorMsg);
				aChannel.abortDFU();
				throw new LocalIoException(lErrorMsg);
			}
		}

        // All data sent.
		aLogger.info(lDataSent + " bytes sent");
	}

    /**
     * Finalizes the sending of data to the device.<br>
     * A zero byte message is will initiate the manifestation. If the manifestation is tolerant, the
     * device will send a new GetStatus response after no more then bwPollTimeout milliseconds.
     *
     * @param aChannel the DFU channel on which to perform the operation.
     *
     * @throws IOException if any channel operation fails.
     */
    private void finalize(
            DFUChannel aChannel,
            InputStream aInputStream,
            DataChecksum32 aCrc32,
            boolean aIsManifestationTolerant) throws IOException {

        aLogger.info("Finalizing. Reading and verifying DFU Suffix.");

        // Read suffix
        byte[] lSignatureBytes = getFileBytes(16, aInputStream);
        DFUSuffix lDFUSuffix = new DFUSuffix(lSignatureBytes);

        // The file CRC covers all data plus the suffix bytes except its own CRC field.
        aCrc32.update(lDFUSuffix.getSuffixWithoutCRC());
        // Verification happens before the zero length package, so a bad image is aborted before
        // manifestation starts.
        verifySuffixData(lDFUSuffix, aChannel, aCrc32.getChecksum());

        aLogger.info("All OK. Sending zero length package.");

        // Zero byte data package to initiate manifestation
        sendChunkToUnit(aChannel, new byte[0]);

        // Get status after the zero length package, waiting bwPollTimeout if the device is busy
        checkDFUStatusPayload(getDFUStatusPayload(aChannel));

        // Only a manifestation tolerant device is polled again; a non-tolerant one may reset and
        // no longer answer.
        if (aIsManifestationTolerant) {
            // Ensure zero length package is accepted and device proceeds to DFU_MANIFEST_SYNC
            DFUState lFinalState = getDFUState(aChannel);
            aLogger.info("Device is manifestation tolerant. Current state is: " + lFinalState);

            // Any other state here is only logged; no error is raised.
            if (lFinalState == DFUState.DFU_MANIFEST_SYNC) {
                // Send USB DFU_GETSTATUS command.
                aLogger.info("Sending last DFU_GETSTATUS");
                checkDFUStatusPayload(getDFUStatusPayload(aChannel));
                lFinalState = getDFUState(aChannel);
                aLogger.info("Status OK. Current state is: " + lFinalState);
		    }
		} else {
			aLogger.info("Device is not manifestation tolerant.");
		}

	}

	/**
     * Verifies the DFU suffix data of the software image.<br>
	 * After having sent all of the software data to the device, the CRC calculated from the data is compared
     * to the CRC given from the DFU suffix. If it is a mismatch, the software update is aborted.
     *
     * @param aDFUSuffix the object that represents the DFU suffix information.
     * @param aChannel the DFU channel on which to perform the operation.
     * @param aCalculatedChecksum checksum of the previously sent data.
     *
     * @throws IOException if any channel operation fails or data verification fails.
     */
    private void verifySuffixData(DFUSuffix aDFUSuffix, DFUChannel aChannel, long aCalculatedChecksum) throws IOException {

        // CRC inside suffix is stored in little endian byte order
        long lCrcFromFile = ByteUtils.bytesToLong(aDFUSuffix.getCRC(), false);
        byte[] lProductID = aDFUSuffix.getProductID();

        // Assumes the product ID array has at least two bytes.
        final String lLogMessage = "ProductID in DFU suffix: 0x" + ByteUtils.byteToHexString(lProductID[0]) +
                ByteUtils.byteToHexString(lProductID[1]);
        aLogger.info(lLogMessage);

        // Compare checksum sent to device with suffix data
        if (lCrcFromFile != aCalculatedChecksum) {
			aChannel.abortDFU();

			final String lErrorMessage = "Checksum error! DFU_ABORT sent to device. " +
					"Calculated CRC: " + aCalculatedChecksum + ". " +
                    "CRC given from DFU suffix at the end of the file: " + lCrcFromFile;

            aLogger.error(DFUProtocolErrorCodes.EC_D5_004, lErrorMessage);
            throw new LocalIoException(lErrorMessage);
		}
	}

	/**
	 * Reads the maximum DFU packet size supported by the device.
     *
     * @param aChannel the DFU channel used for communication with the device.
	 * @return	the maximum packet size.
	 */
    private int getPacketSize(final DFUChannel aChannel) throws IOException {
        // The packet size is taken from the native layer and used unchecked; zero would make
        // sliceAndSendData loop without progress.
        int lPacketSize = aNativeLayer.getPacketSize(aChannel.getUniqueDeviceId().getUniqueDeviceId());
        aLogger.info("Using packet size: " + lPacketSize + ".");
        return lPacketSize;
    }

	/**
	 * Reads the bmAttributes of the device, to find out if it is manifestation tolerant.
     *
     * @param aChannel the DFU channel on which data is sent.
     * @return true if bit 2 of the bmAttributes in the DFU Functional Descriptor is set.
	 */
    private boolean isManifestationTolerant(final DFUChannel aChannel) throws IOException {

        // Read bmAttributes DFU Functional Descriptor.
        final int MANIFESTATION_TOLERANT_ATTRIBUTE_MASK = (1 << 2);
        byte lBmAttributes = aNativeLayer.getBmAttributes(aChannel.getUniqueDeviceId().getUniqueDeviceId());

        aLogger.debug("bmAttributes fetched from DFU Functional Descriptor: 0x" + ByteUtils.byteToHexString(lBmAttributes) + ".");

        // For bmAttributes 0x0B the mask 0x04 leaves 0, so the device is not tolerant; 0x0F gives
        // true.
        if ((lBmAttributes & MANIFESTATION_TOLERANT_ATTRIBUTE_MASK) > 0) {
            return true;
        } else {
            return false;
        }
	}

    /**
     * Sends a GetStatus command that determines which state the device is in.
     *
     * @param aChannel the DFU channel on which the GetStatus command is sent.
     * @return a byte array containing the device status.
     */
    byte[] getDFUStatusPayload(final DFUChannel aChannel) throws IOException {
        byte[] lStatusPayload = null;

        // Send USB DFU_GETSTATUS command. Status payload contains 6 byte.
        lStatusPayload = aChannel.getStatusDFU();

        // A payload shorter than 6 bytes is rejected here, so checkDFUStatusPayload can index
        // bytes 0 to 4 freely.
        if (lStatusPayload == null || lStatusPayload.length < 6) {
            String lErrorLog = "Error getting unit status, ";
            if (lStatusPayload == null) {
                lErrorLog += "null returned";
            } else {
                lErrorLog += "status length is " + lStatusPayload.length + " but should be 6";
            }
            throw new LocalIoException(lErrorLog);
        }

        return lStatusPayload;
    }

    /**
     * Checks the device status as defined in the USB DFU 1.1 specification.<br>
     * Possible device states can be found in the enumeration {@link DFUState}.
     *
     * @param aStatusPayload a byte with the status described within chapter 6 in the USB DFU 1.1 specification.
     * @throws IOException if the device status contains an error message.
     */
    void checkDFUStatusPayload(byte[] aStatusPayload) throws IOException {

        // Byte 0 is bStatus; any value but 0 is an error and is reported with its description.
        if (aStatusPayload[0] != 0) {
            final String lErrorString = "DFU_GETSTATUS responds status (0x" +
                    ByteUtils.byteToHexString(aStatusPayload[0]) +
                    "): " + getDeviceStatusString(aStatusPayload[0]);
            aLogger.error(DFUProtocolErrorCodes.EC_D5_003, lErrorString);
            throw new LocalIoException(lErrorString);
        }

        // If state is DFU_DNBUSY or DFU_MANIFEST, device requests that we wait for bwPollTimeout milliseconds.
        // Trigger next GetStatus command after bwPollTimeout.
        if (getStateFromByte(aStatusPayload[4]) == DFUState.DFU_DNBUSY ||
            getStateFromByte(aStatusPayload[4]) == DFUState.DFU_MANIFEST) {

            long lMs = 0;
            long lTenthOfMs = 0;

            // Time where to wait is given in 3 least significant bytes in little endian.
            final int MID_MASK = 0xFF00;
            final int HIGH_MASK = 0xFF0000;
            // Bytes 1 to 3 are bwPollTimeout in little endian; bytes 0x10 0x27 0x00 give 0x002710,
            // which is 10000 ms. The masks undo sign extension of the byte values.
            lMs = (HIGH_MASK & (aStatusPayload[3] << 16)) |
                    (MID_MASK & (aStatusPayload[2] << 8)) |
                    (aStatusPayload[1] & 0xFF);

            try {
                // lTenthOfMs is always 0, so the sleep is whole milliseconds only.
                Thread.sleep(lMs, (int) lTenthOfMs);
            } catch (InterruptedException e) {
                // Ignore interruptions.
            }
        }
    }

    /**
     * Returns the current DFU state reported by the device.<br>
     *
     * @param aChannel the DFU channel from which the state is read.
     */
    private DFUState getDFUState(DFUChannel aChannel) throws IOException {
        // Only the low 8 bits of the reported state are kept before mapping.
        byte lState = (byte)aChannel.getStateDFU();
        return getStateFromByte(lState);
    }

    /**
     * Converts a byte to a DFU state as defined in the USB DFU 1.1 specification.
     *
     * @param aState a byte representing the device state.
     */
    private DFUState getStateFromByte(byte aState) {
        switch (aState) {
            case 0x00: return DFUState.APP_IDLE;
            case 0x01: return DFUState.APP_DETACH;
            case 0x02: return DFUState.DFU_IDLE;
            case 0x03: return DFUState.DFU_DNLOAD_SYNC;
            case 0x04: return DFUState.DFU_DNBUSY;
            case 0x05: return DFUState.DFU_DNLOAD_IDLE;
            case 0x06: return DFUState.DFU_MANIFEST_SYNC;
            case 0x07: return DFUState.DFU_MANIFEST;
            case 0x08: return DFUState.DFU_MANIFEST_WAIT_RESET;
            case 0x09: return DFUState.DFU_UPLOAD_IDLE;
            case 0x0A: return DFUState.DFU_ERROR;
            // Any value above 0x0A maps to UNKNOWN, which never equals an expected state, so
            // callers treat it as a failure.
            default:   return DFUState.UNKNOWN;
        }
    }

    /**
     * Reads a given amout of bytes from the input stream.
     *
     * @param aAmountOfBytes the amount of bytes to be read.
     * @param aInputStream the stream that contains the information to be read.
     * @return A byte array with the requested byte information.
     */
    byte[] getFileBytes(int aAmountOfBytes, InputStream aInputStream) throws IOException {
        // The result has exactly the requested length unless the stream runs short, in which case
        // it is trimmed.
        byte[] lRetArr = new byte[aAmountOfBytes];
        byte[] lBuf = new byte[aAmountOfBytes];
		int lBytesTotal = 0;
		int lBytesRead = 0;
		int lRetArrPos = 0;

        // Make sure we actually do read byte from file if it requires more than one read attempt
        while (lBytesTotal < aAmountOfBytes) {
			lBytesRead = aInputStream.read(lBuf);
			// A read of -1 at end of stream ends the loop.
			if (lBytesRead < 0) {
				break;
			}
			lBytesTotal += lBytesRead;

			if (lBytesRead <= lBuf.length && lBytesRead > -1) {
	    		System.arraycopy(lBuf, 0, lRetArr, lRetArrPos, lBytesRead);
				lRetArrPos += lBytesRead;
			}

			// The next buffer only fits what is still missing, so one read can never overfill the
			// result.
			lBuf = new byte[aAmountOfBytes - lBytesTotal];
		}


        // Trim the result if the stream ran out of data
        if (lRetArrPos < aAmountOfBytes) {
	    	byte lTrimmedRet[] = new byte[lRetArrPos];
            System.arraycopy(lRetArr, 0, lTrimmedRet, 0, lRetArrPos);
	    	lRetArr = lTrimmedRet;
		}

		return lRetArr;
	}

    /**
     * Sends a given message and type to the device that is connected to the channel.
     *
     * @param aChannel the DFU channel on which information is sent.
     * @param aDataToSend the data to be sent through the channel.
     */
    void sendChunkToUnit(DFUChannel aChannel, byte[] aDataToSend) throws IOException {
        // downloadDFU reports failure by returning false, which is turned into an exception here.
        boolean lErrorDetected = !aChannel.downloadDFU(aDataToSend);

        if (lErrorDetected) {
            String lLogMessage = "Error when sending data to the device. Software download failed.";
            aLogger.error(DFUProtocolErrorCodes.EC_D5_00A, lLogMessage);
            throw new LocalIoException(lLogMessage);
        }
    }

    /**
     * Returns a user friendly string that represents a DFU status code as defined in USB DFU 1.1 specification Chapter 6.1.2.
     * It is up to the caller if this information is to be presented to the end-user.
     *
     * @param aStatus A byte representing the DFU status code received from the device.
     * @return A string representation that describes the status code, to be used for debugging and logging.
     */
    private String getDeviceStatusString(byte aStatus) {

		String lRet;

        // Codes 0x00 to 0x0F follow the DFU bStatus list; anything else gets the generic text.
        switch (aStatus) {
		case 0x00:
			lRet = OK;
			break;
		case 0x01:
			lRet = ERR_TARGET;
			break;
		case 0x02:
			lRet = ERR_FILE;
			break;
		case 0x03:
			lRet = ERR_WRITE;
			break;
		case 0x04:
			lRet = ERR_ERASE;
			break;
		case 0x05:
			lRet = ERR_CHECK_ERASED;
			break;
		case 0x06:
			lRet = ERR_PROG;
			break;
		case 0x07:
			lRet = ERR_VERIFY;
			break;
		case 0x08:
			lRet = ERR_ADDRESS;
			break;
		case 0x09:
			lRet = ERR_NOTDONE;
			break;
		case 0x0A:
			lRet = ERR_FIRMWARE;
			break;
		case 0x0B:
			lRet = ERR_VENDOR;
			break;
		case 0x0C:
			lRet = ERR_USBR;
			break;
		case 0x0D:
			lRet = ERR_POR;
			break;
		case 0x0E:
			lRet = ERR_UNKNOWN;
			break;
		case 0x0F:
			lRet = ERR_STALLEDPKT;
			break;
		default:
			lRet = DEFAULT_GENERIC;
			break;
		}

		return lRet;
	}
}
