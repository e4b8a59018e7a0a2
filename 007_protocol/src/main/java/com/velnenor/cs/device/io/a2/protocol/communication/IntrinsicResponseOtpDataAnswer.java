package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;

/**
 * Class which represents a intrinsic answer for a OTP data read request.
 *
 */
public class IntrinsicResponseOtpDataAnswer {
    /** Logger */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** OTP lock status unlocked */
    private static int OTP_LOCK_STATUS_UNLOCKED = 0x00000000;
    /** OTP lock status locked */
    private static int OTP_LOCK_STATUS_LOCKED = 0x00000001;

    /** OTP lock status index */
    private static int OTP_LOCK_STATUS_INDEX = 0;
    /** CID index */
    private static int CID_INDEX = 4;
    /** CHANGEABLE_IMEI index */
    private static int CHANGEABLE_IMEI_INDEX = 5;
    /** PAF index */
    private static int PAF_INDEX = 5;
    /** IMEI index */
    private static int IMEI_INDEX = 6;
    /** CID bit mask */
    private static short CID_BIT_MASK = (short) 0x3FFF;
    /** IMEI changeable bit mask */
    private static byte CHANGEABLE_IMEI_BIT_MASK = 0x40;
    /** PAF bit mask */
    private static byte PAF_BIT_MASK = (byte) 0x80;

    /** CID minimum value */
    private static short CID_MINIMUM_VALE = 0;
    /** CID maximum value */
    private static short CID_MAXIMUM_VALE = 0x3FFF;

    /** Indicates if OTP is locked */
    private boolean aOtpLocked;
    /** The CID. */
    private short aCid;
    /** The IMEI changeable. */
    private boolean aImeiChangeable;
    /** The paf load. */
    private int aPaf;
    /** the IMEI. */
    private String aImei;

    /**
     * Instantiates a {@link IntrinsicResponseOtpDataAnswer}
     *
     * @param pOtpLock
     *            OTP locked boolean
     * @param pCid
     *            CID in data
     * @param pIsImeiChangeable
     *            IMEI is changeable
     * @param pPafLock
     *            PAF lock
     * @param pImei
     *            IMEI
     * @throws ProtocolException
     *             if the declared IMEI is not decodable (wrong format), if the CID is out of range
     *             or if the PAF is neither 0 nor 1
     */
    public IntrinsicResponseOtpDataAnswer(boolean pOtpLock, short pCid,
        boolean pIsImeiChangeable, int pPafLock, String pImei) throws ProtocolException {
        aOtpLocked = pOtpLock;
        aCid = pCid;
        aImeiChangeable = pIsImeiChangeable;
        aPaf = pPafLock;
        aImei = pImei;

        // Check the supplied IMEI value
        encodeImei(aImei);

        if (pCid < CID_MINIMUM_VALE || pCid > CID_MAXIMUM_VALE) {
            String errorString = "CID out of range: " + pCid;

            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0A6, "S1 protocol violation: "
                + errorString);
            throw new ProtocolException(errorString);
        }

        // Check PAF
        if (pPafLock != 0 && pPafLock != 1) {
            String errorString = "PAF must be 0 or 1";

            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0A7, errorString);
            throw new ProtocolException(errorString);
        }
    }

    /**
     * Gets the CID.
     *
     * @return the CID
     */
    public short getCid() {
        return aCid;
    }

    /**
     * Gets the IMEI.
     *
     * @return the IMEI
     */
    public String getImei() {
        return aImei;
    }

    /**
     * Checks if is IMEI changeable.
     *
     * @return <tt>true</tt> if IMEI changeable; <tt>false</tt> otherwise
     */
    public boolean isImeiChangeable() {
        return aImeiChangeable;
    }

    /**
     * Check for OTP lock.
     *
     * @return <tt>true</tt> if OTP is locked; <tt>false</tt> otherwise
     */
    public boolean isOtpLocked() {
        return aOtpLocked;
    }

    /**
     * Gets the PAF.
     *
     * @return the PAF
     */
    public int getPaf() {
        return aPaf;
    }

    /**
     * Creates an intrinsic response OTP data from an array of bytes.
     *
     * @param pBuffer
     *            Byte array with intrinsic response full data (12 bytes)
     * @return Intrinsic response OTP data
     * @throws ProtocolException
     *             If an error occurred with, for example, the decoding of the IMEI
     * @throws RemoteErrorException
     *             if a serious protocol error occurs, such as unexpected buffer length
     */
    public static IntrinsicResponseOtpDataAnswer createFromByteArray(
        byte[] pBuffer) throws ProtocolException, RemoteErrorException {
        // The layout is a 4-byte lock status, then 2 CID bytes (offsets 4 and 5), with byte 5 also
        // carrying the IMEI-changeable bit 0x40 and the PAF bit 0x80, then a 6-byte IMEI at
        // offsets 6 to 11.
        if (pBuffer.length != 12) {
            String errorString = "Wrong length of intrinsic response OTP answer: was " + pBuffer.length + ", expected 12";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0A8, "A2 protocol violation: "
                + errorString);
            throw new RemoteErrorException(errorString);
        }
        boolean otpLocked;

        // Get OTP lock status
        byte[] otpLockStatus = new byte[4];
        System.arraycopy(pBuffer, OTP_LOCK_STATUS_INDEX, otpLockStatus, 0, 4);
        int otpLockStatusValue =
            ByteUtils.bytesToInt(ByteUtils.getSubByteArray(otpLockStatus, 0, otpLockStatus.length), true);
        // Only 1 (locked) and 0 (unlocked) are accepted; any other status value is rejected.
        if (otpLockStatusValue == OTP_LOCK_STATUS_LOCKED) {
            otpLocked = true;
        } else if (otpLockStatusValue == OTP_LOCK_STATUS_UNLOCKED) {
            otpLocked = false;
        } else {
            String errorString =
                "Invalid OTP lock status: 0x" + Integer.toHexString(otpLockStatusValue);

            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0A9, "A2 protocol violation: "
                + errorString);
            throw new RemoteErrorException(errorString);
        }

        // Get CID from OTP. Mask keeps the lower 14 bits of the 2 bytes
        byte[] cidbytes = new byte[2];
        System.arraycopy(pBuffer, CID_INDEX, cidbytes, 0, 2);
        // Byte 5 is the high byte of the CID, so masking it with 0x3F removes the IMEI and PAF
        // flag bits. For example, bytes 0x34 and 0xFF give CID 0x3F34.
        cidbytes[1] &= (byte) (CID_BIT_MASK >> 8);
        // After masking, the CID can be at most 0x3FFF and is never negative, so it always passes
        // the range check in the constructor.
        short cid = ByteUtils.bytesToShort(cidbytes, true);

        boolean isImeiChangeable = false;

        // Check if IMEI is changeable
        if ((pBuffer[CHANGEABLE_IMEI_INDEX] & CHANGEABLE_IMEI_BIT_MASK) != 0) {
            isImeiChangeable = true;
        }

        // Check PAF lock
        int paf = 0;

        // PAF_INDEX and CHANGEABLE_IMEI_INDEX are the same byte as the CID high byte, and each
        // flag is read from its own bit.
        if ((pBuffer[PAF_INDEX] & PAF_BIT_MASK) != 0) {
            paf = 1;
        }

        // Get IMEI
        byte[] imeiBytes = new byte[6];
        System.arraycopy(pBuffer, IMEI_INDEX, imeiBytes, 0, 6);

        // The 14 stored digits are decoded and the Luhn check digit is appended, which gives 15
        // characters.
        String imeiString = decodeImei(imeiBytes);

        return new IntrinsicResponseOtpDataAnswer(otpLocked, cid, isImeiChangeable, paf, imeiString);
    }

    /**
     * Decodes the device IMEI stored in OTP (byte array of length 6) to a string representation of
     * the IMEI (14 digits + checksum digit).
     *
     * @param pRawImei
     *            A 6-byte array representing a digits-coded IMEI as stored in OTP
     * @return A 15-digits string representing the IMEI
     * @throws ProtocolException
     *             if the Luhn checksum cannot be computed
     */
    private static String decodeImei(byte[] pRawImei) throws ProtocolException {
        // The IMEI is packed as three fields: digits 1 to 6 in a 20-bit field, digits 7 to 8 in 8
        // bits, and digits 9 to 14 in 20 bits, split across nibbles. This is the reverse of
        // encodeImei.
        int imeiFirst = (pRawImei[0] & 0xFF) | ((pRawImei[1] & 0xFF) << 8) | ((pRawImei[2] & 0x0F) << 16);
        int imeiSecond = ((pRawImei[2] & 0xF0) >> 4) | ((pRawImei[3] & 0x0F) << 4);
        int imeiThird = ((pRawImei[3] & 0xF0) >> 4) | ((pRawImei[4] & 0xFF) << 4) | ((pRawImei[5] & 0xFF) << 12);

        StringBuffer imeiBuffer = new StringBuffer();
        // Each field is printed with a fixed width, so leading zeros stay. For example, imeiSecond
        // = 5 gives "05".
        imeiBuffer.append(getDigitInDecimalPlace(imeiFirst, 5));
        imeiBuffer.append(getDigitInDecimalPlace(imeiFirst, 4));
        imeiBuffer.append(getDigitInDecimalPlace(imeiFirst, 3));
        imeiBuffer.append(getDigitInDecimalPlace(imeiFirst, 2));
        imeiBuffer.append(getDigitInDecimalPlace(imeiFirst, 1));
        imeiBuffer.append(getDigitInDecimalPlace(imeiFirst, 0));
        imeiBuffer.append(getDigitInDecimalPlace(imeiSecond, 1));
        imeiBuffer.append(getDigitInDecimalPlace(imeiSecond, 0));
        imeiBuffer.append(getDigitInDecimalPlace(imeiThird, 5));
        imeiBuffer.append(getDigitInDecimalPlace(imeiThird, 4));
        imeiBuffer.append(getDigitInDecimalPlace(imeiThird, 3));
        imeiBuffer.append(getDigitInDecimalPlace(imeiThird, 2));
        imeiBuffer.append(getDigitInDecimalPlace(imeiThird, 1));
        imeiBuffer.append(getDigitInDecimalPlace(imeiThird, 0));

        imeiBuffer.append(computeLuhnChecksumToAddOnEnd(imeiBuffer.toString()));

        return imeiBuffer.toString();
    }

    /**
     * Computes the Luhn "check digit" for a given string of digits (to be added at the end, this
     * will give the standard Luhn checksum).
     *
     * @param pNumber
     *            A number string
     * @return The digit that would be appended to pNumber if appending to the whole of pNumber
     *         would make the Luhn algorithm valid for this number
     * @throws ProtocolException
     *             If pNumber is an invalid number string
     */
    public static int computeLuhnChecksumToAddOnEnd(String pNumber) throws ProtocolException {
        int sum, parity;

        parity = 0;
        sum = 0;

        for (int k = 0; k < pNumber.length(); ++k) {
            // Counting from the right end, the digit that will sit next to the appended check
            // digit is doubled, along with every second digit after it. For "7992739871" the sum
            // is 67, so the method returns 3.
            boolean odd = (((pNumber.length() - k) % 2) != 0);
            parity = pNumber.charAt(k) - '0';

            // Any non-digit character, a sign included, is rejected before it can affect the sum.
            if ((parity < 0) || (parity > 9)) {
                String errorString = "Only digits allowed in Luhn checksum computation";
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_0AA, errorString);

                throw new ProtocolException(errorString);
            }

            if (odd) {
                parity *= 2; // Multiply by 2
            }

            if (parity > 9) {
                parity = parity % 10 + parity / 10; // Add the digits
            }

            sum += parity;
        }

        // The outer % 10 maps a sum that is already a multiple of 10 to 0 instead of 10.
        return (10 - (sum % 10)) % 10;
    }

    /**
     * Gets the digit in the target decimal place of an integer by shifting unnecessary digits out.
     * E.g., given the integer 123465 and targetDecimalPlace=3, this method returns the integer 3
     * (the third decimal ten-power digit).
     *
     * @param targetInt
     *            An integer number
     * @param targetDecimalPlace
     *            The target base-10 decimal place (counted from right to left)
     * @return The digit located at the nth base 10 decimal place of the supplied number (where n is
     *         the supplied decimal place)
     */
    private static int getDigitInDecimalPlace(int targetInt, int targetDecimalPlace) {
        int returnInt = targetInt;

        // For example, 123456 with place 2 is divided twice to give 1234, then % 10 gives 4.
        for (int i = 0; i < targetDecimalPlace; i++) {
            returnInt /= 10;
        }

        return returnInt % 10;
    }

    /**
     * Generates a byte array chunk representing the supplied IMEI code in digits-coded IMEI binary
     * storage format (6 bytes).
     *
     * @param pImei
     *            IMEI string-represented code
     * @return Byte array representing the IMEI in a IMEI digits-coded binary IMEI format (6 bytes)
     * @throws ProtocolException
     *             in case the IMEI given is not 14 or 15 characters long or its first 14
     *             characters are not numeric
     */
    private static byte[] encodeImei(String pImei) throws ProtocolException {
        // Only the first 14 characters are parsed, so a 15th character, normally the check digit,
        // is never checked.
        if (pImei.length() != 14 && pImei.length() != 15) {
            String errorString = "Not a valid IMEI (length must be 14 or 15): " + pImei;

            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0AB, errorString);
            throw new ProtocolException(errorString);
        }

        int imei1, imei2, imei3;

        try {
            // Prepare the integers for encoding
            imei1 = Integer.parseInt(pImei.substring(0, 6));
            imei2 = Integer.parseInt(pImei.substring(6, 8));
            imei3 = Integer.parseInt(pImei.substring(8, 14));
        } catch (NumberFormatException e) {
            String errorString = "Not a valid IMEI: " + pImei;

            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0AC, errorString);
            throw new ProtocolException(errorString);
        }

        // Encode
        byte[] digitsCodedImei = new byte[6];
        // The mask widths match the packed layout that decodeImei reads back; the result is used
        // only to validate the IMEI in the constructor.
        digitsCodedImei[0] = (byte) (imei1 & 0xFF);
        digitsCodedImei[1] = (byte) ((imei1 & 0xFF00) >> 8);
        digitsCodedImei[2] = (byte) ((imei1 & 0x0F0000) >> 16);
        digitsCodedImei[2] |= (byte) ((imei2 & 0x0F) << 4);
        digitsCodedImei[3] = (byte) ((imei2 & 0xF0) >> 4);
        digitsCodedImei[3] |= (byte) ((imei3 & 0x0F) << 4);
        digitsCodedImei[4] = (byte) ((imei3 & 0x0FF0) >> 4);
        digitsCodedImei[5] = (byte) ((imei3 & 0x0FF000) >> 12);

        return digitsCodedImei;
    }
}
