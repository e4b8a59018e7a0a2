/*
 * Decodes the body of an error response into a list of extra 16-bit status codes and pairs them
 * with a status value and command id supplied by the caller. The constructor is private, so
 * decodeFromStream is the only way to build an instance. toString and
 * getRemoteErrorReceivedExceptionErrorCode both look up the command group of getCommand() and use
 * it to read the status. toString picks one of five code-to-text tables by that group and applies
 * the same table to the extra codes. getRemoteErrorReceivedExceptionErrorCode uses the group to
 * decide whether a few specific statuses become an exception code or whether the response is
 * passed on with -1.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationMessage;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.array.ArrayUtils;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Read and contain the error code from the ErrorResponse.
 *
 */
public class ErrorResponse extends ApplicationLayerCommand implements ApplicationLayerCommandNonStreamingInterface {

    /**
     * Shared by all instances; in this class it is only used to log the protocol violation when a
     * body ends halfway through a status code.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Zero is also the first case of every code-to-text table below, each of which maps it to a
     * success text.
     */
    public static final int STATUS_CODE_SUCCESS = 0x0000;

    /**
     * Comes from the caller of decodeFromStream, not from the stream body. Its meaning depends on
     * the command group, so the same value gives different text in different groups.
     */
    private int aStatus;
    /**
     * Each entry is an unsigned 16-bit value from 0 to 0xFFFF. Within this class the only
     * construction path passes a freshly built array, possibly empty, so toString can read its
     * length without a null check.
     */
    private int[] aExtraStatusCodes;

    /**
     * Create a new error response
     */
    private ErrorResponse(int commandId, int status, int[] extraStatusCodes) {
        // The commandId goes to the superclass. Both group lookups in this class work from
        // getCommand(), so the table chosen for the text and the exception mapping follow this id.
        super(commandId, true);

        this.aStatus = status;
        // The array is stored as given; decodeFromStream builds it just before this call and keeps
        // no other reference to it.
        this.aExtraStatusCodes = extraStatusCodes;
    }

    /**
     * Get the status code
     *
     * @return The status code of the response.
     */
    public int getStatus() {
        // Returns the raw code without translation; use toString for the text form, which depends
        // on the command group.
        return this.aStatus;
    }

    /**
     * Get the extra error codes, sent along with the error response.
     *
     * @return The extra status codes.
     */
    public int[] getExtraStatusCode() {
        // The extra codes come back as ints already masked to the range 0 to 0xFFFF by
        // decodeFromStream.
        return ArrayUtils.getIntArrayCopyOrNull(this.aExtraStatusCodes);
    }

    /**
     * Not supported operation, ErrorResponse can only be decoded.
     */
    public void encodeToStream(OutputStream out) {
        // Not applicable
    }

    /**
     * Read the message body data from the stream and decode the contents.
     *
     * @param stream
     *         The stream containing the message data.
     * @return The ErrorResponse object
     * @throws IOException
     *         if there is a IOException
     */
    public static ErrorResponse decodeFromStream(int command, InputStream stream, int status) throws IOException {
        // The number of codes is unknown until the stream ends, so they are gathered in a growable
        // list first and copied into an int array afterwards.
        List<Integer> codeList = new ArrayList<Integer>();
        // The loop stops only when end of stream falls on a code boundary. An empty body therefore
        // gives zero extra codes, not an error.
        boolean eofReached = false;
        // Each pass consumes exactly two bytes or ends the loop, so a body of 2n bytes gives n
        // codes in stream order.
        while(!eofReached) {
            int nextByte = stream.read();
            // A -1 from read() at the first byte of a code means the whole body has been consumed
            // cleanly.
            if(nextByte == -1) {
                eofReached = true;
                // Using continue with the flag set re-tests the loop condition, which then exits;
                // no byte after this point is read.
                continue;
                // If end of code list is reached, break out
            }
            // Each status code is two bytes. A fresh buffer per code keeps one code's bytes from
            // being reused for the next.
            byte[] codeBytes = new byte[2];
            // The int from read() is 0 to 255; the byte cast keeps its low eight bits, which is
            // all a code byte needs.
            codeBytes[0] = (byte) nextByte;
            // A code is now started, so have to read the next byte no matter what
            nextByte = stream.read();
            // A body with an odd length ends here. For example, with a three-byte body the first
            // two bytes form one code; the third byte starts a second code, the next read returns
            // -1, and the method logs and throws instead of returning a partial list.
            if(nextByte == -1) {
                String realReason = "Message ends in the middle of a status code.";
                // The warning is logged before the throw so that the violation is recorded even if
                // the caller handles the exception without logging it.
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_094, "A2 protocol violation: " + realReason);
                throw new RemoteErrorException(realReason);
            }
            codeBytes[1] = (byte) nextByte;
            // Have read one more status code, so read the next (if any).
            int code = ByteUtils.bytesToShort(codeBytes, true) & 0xffff;
            // Autoboxing stores the int as an Integer in the list.
            codeList.add(code);
        }
        // The array is sized to the exact number of codes read, so an empty body gives a
        // zero-length array rather than null.
        int[] codes = new int[codeList.size()];
        for(int i = 0; i < codes.length; i++) {
            // Auto-unboxing turns each stored Integer back into an int in the same order as read
            // from the stream.
            codes[i] = codeList.get(i);
        }

        // The status and command id are passed straight through from the caller. Only the extra
        // codes come from the stream.
        return new ErrorResponse(command, status, codes);
    }

    /**
     * Get the String representation of a status code.
     *
     * @param statusCode
     *         The status code that should be translated to a string.
     * @return The string describing the status code.
     */
    private static String genericStatusCodeToString(int statusCode) {
        // This is the fallback table for every command group that statusCodeToString does not
        // route elsewhere. It matches on the full int value. A status outside the listed cases,
        // including any negative value, reaches the default text.
        switch(statusCode) {
            case 0x0000:
                return "The command was successful";
            case 0x0001:
                return "The property is not supported";
            case 0x0002:
                return "The property is read only";
            case 0x0003:
                return "The property value is invalid";
            case 0x0004:
                return "Authentication declined. The ME is automatically shut down after sending this.";
            case 0x0005:
                return "The authentication type is not supported";
            case 0x0006:
                return "Failed to allocate memory";
            case 0x0007:
                return "Invalid time specified";
            case 0x0008:
                return "Unknown property id";
            case 0x0009:
                return "Failed to start the AAIF in the loader on loader";
            case 0x000A:
                return "The loader does not support the requested command";
            case 0x000B:
                return "The pointer was not correctly aligned";
            case 0x000C:
                return "Failed to store the boot record in flash boot image";
            case 0x000D:
                return "The currdate string array variable has invalid length";
            case 0x000E:
                return "No command groups have been set";
            case 0x000F:
                return "Failed to read the OTP data from the Security Library";
            case 0x0010:
                return "The command is not implemented for this type of loader on access/application side";
            case 0x0011:
                return "Failed to get the ASIC fuses and COPS settings";
            case 0x0012:
                return "Failed to set a platform property";
            case 0x0013:
                return "The memory pool creation failed";
            case 0x0014:
                return "The JTAG unlock has failed";
            case 0x0015:
                return "The auto configuration of the flash driver has failed";
            case 0x0016:
                return "Getting the first flash device failed";
            case 0x0017:
                return "The initialization of the Security Library has failed";
            case 0x0018:
                return "OTP check is not OK";
            case 0x0019:
                return "I2C bus error";
            case 0x001A:
                return "Could not get the static data from the Security Library";
            case 0x001B:
                return "Storing of MAC in the boot image has failed";
            case 0x001C:
                return "General security library error message";
            case 0x001D:
                return "Verification of the hash has failed";
            case 0x001E:
                return "Reading from flash has failed";
            case 0x001F:
                return "Handshake with Application side failed";
            case 0x0020:
                return "Memory config boot record is invalid";
            case 0x0021:
                return "The signature boot record is incorrect";
            case 0x0022:
                return "Failed to read the boot image";
            case 0x0023:
                return "Failed to allocate memory buffer for boot image";
            case 0x0024:
                return "Invalid parameters to the function (Bootimage driver)";
            case 0x0025:
                return "The length of a boot record in the .ssw file is invalid";
            case 0x0026:
                return "The Maced header received from the access loader was zero in length";
            case 0x0027:
                return "Flash device was protected";
            case 0x0028:
                return "The write to flash was suspended";
            case 0x0029:
                return "Flash voltage range error";
            case 0x002A:
                return "An error has occurred when programming flash";
            case 0x002B:
                return "An error has occurred when erasing flash";
            case 0x002C:
                return "The erase of flash was suspended";
            case 0x002D:
                return "The sequence of the flash commands was invalid";
            case 0x002E:
                return "Operation was not supported in flashdriver";
            case 0x002F:
                return "Invalid in-parameter specified when reading/writing to flash";
            case 0x0030:
                return "No flash device was found on the physical address";
            case 0x0031:
                return "Configuration error of flash device";
            case 0x0032:
                return "Invalid flash start address specified";
            case 0x0033:
                return "Invalid physical address of the parameter";
            case 0x0034:
                return "Invalid length of the flash data";
            case 0x0035:
                return "Invalid flash region specified";
            case 0x0036:
                return "The pointer to flash data was NULL";
            case 0x0037:
                return "An error has occurred when reading from NAND flash";
            case 0x0038:
                return "Invalid page size specified for NAND flash";
            case 0x0039:
                return "An error has occurred when writing to flash";
            case 0x003A:
                return "An error has occurred when reading flash ID";
            case 0x003B:
                return "Hardware error in the flash status";
            case 0x003C:
                return "Failed to read from the flash device";
            case 0x003D:
                return "Failed to add a new instance of a flash device";
            case 0x003E:
                return "OTP is not support in the current flash device";
            case 0x003F:
                return "The OTP size is to small for the length requested";
            case 0x0040:
                return "Failed to read the OTP area in the flash device";
            case 0x0041:
                return "The flash type is unknown";
            case 0x0042:
                return "Failed to flush the NAND write buffer";
            case 0x0043:
                return "Failed to flush the NOR write buffer";
            case 0x0044:
                return "Invalid loader on loader state";
            case 0x0045:
                return "Invalid status from setting the Loader on loader state";
            case 0x0046:
                return "Failed to write the static data to flash";
            case 0x0047:
                return "The header has not been verified yet, but it should have been";
            case 0x0048:
                return "Failed to verify all the blocks in the payload";
            case 0x0049:
                return "The handshake over the AAIF between the app and acc loaders failed";
            case 0x004A:
                return "Failed to read the static data";
            case 0x004B:
                return "Failed to enable the clock in a hardware IP block";
            case 0x004C:
                return "Failed to enable a specific IP block";
            case 0x004D:
                return "Indicates that the loader did not find any header in the bootimage records that could be MAC’ed";
            case 0x004E:
                return "The MMU failed to initialize";
            case 0x004F:
                return "The size of the command is invalid";
            case 0x0050:
                return "The hashlist counter in the verification of SFA is incorrect";
            case 0x0051:
                return "The expected value into the function was incorrect";
            case 0x0052:
                return "Failed to initialize the MSL driver in the explorer loader";
            case 0x0053:
                return "The request to update the security data was denied";
            case 0x0054:
                return "Invalid ASIC fuses received from the access side.";
            case 0x0055:
                return "This indicate that the first command to the loader is not a system group command "
                        + "(This error only happens on the application CPU side)";
            case 0x0056:
                return "Failed to initialize the cops data man, this can be caused by an corrupt boot image. "
                        + "You probably just need to flash a platform software to get it work";
            case 0x0057:
                return "Failed to setup the uart driver, could be for the debug or normal for communications";
            case 0x0058:
                return "This type of loader is not allowed to be executed in the product domain or service domain.";
            case 0x0059:
                return "Indicate that the requested functionality is forbidden in the product domain.";
            case 0x005A:
                return "Could not find the default data variable for calculating the dynamic data!";
            case 0x005B:
                return "Failed to send the header to access side to be MAC'ed, "
                        + "could be something wrong with the header..";
            case 0x005C:
                return "Not allowed to download this loader since the pre loader on the application side "
                        + "has not been downloaded/started";
            case 0x005D:
                return "Not allowed to download a loader to ITCM";
            case 0x005E:
                return "Failed to initilize the system application";
            case 0x005F:
                return "Failed to initilize the flash application";
            case 0x0060:
                return "Failed to initilize the signature application";
            case 0x0061:
                return "Failed to initilize the reset application";
            case 0x0062:
                return "Failed to initilize the internal security application";
            // 0x03ED and 0x03EE are also the two codes that
            // getRemoteErrorReceivedExceptionErrorCode maps to exception codes for group 1. Group
            // 1 has no table of its own, so their text comes from here.
            case 0x03ED:
                return "Operation not supported, no USB High Speed transceiver";
            case 0x03EE:
                return "Operation not needed, already in USB High Speed mode";
            case 0x0FFF:
                return "Access for writing was denied (Property read-only)";
            case 0x1000:
                return "Access to flash was denied";
            case 0x1001:
                return "A hash error in the header verification";
            case 0x1002:
                return "Maximum GDFS unit size was to large";
            case 0x1003:
                return "The GDFS unit was missing";
            case 0x1004:
                return "The verification of software block failed";
            case 0x1005:
                return "Failure of a customer identity comparison (CID)";
            case 0x1006:
                return "Malfunction when handling OTP register";
            case 0x1007:
                return "Failure of the RSA decrypt";
            case 0x1008:
                return "GDFS was not formatted";
            case 0x1009:
                return "Invalid version on received certificate";
            case 0x100A:
                return "Invalid depth on received certificate";
            case 0x100B:
                return "Invalid signer/owner on received certificate";
            case 0x100C:
                return "Invalid tos on received certificate";
            case 0x100D:
                return "Invalid key usage on received certificate";
            case 0x100E:
                return "Invalid ETX in key usage on received certificate";
            case 0x100F:
                return "Invalid JTAG in key usage on received certificate";
            case 0x1010:
                return "Condition for the certificate is not fulfilled";
            case 0x1011:
                return "The verification of internal data in the Security Library failed";
            case 0x1012:
                return "ETX or JTAG verification failed";
            case 0x1013:
                return "Could not find a flash device to use";
            case 0x1014:
                return "The header was not verified as expected";
            case 0x1015:
                return "All blocks was not successfully verified";
            case 0x1016:
                return "The routine was called in an illegal mode";
            case 0x1017:
                return "The calculated hash do not match the header";
            case 0x1018:
                return "Failed to store secure data";
            case 0x1019:
                return "The allocated buffer size was to small";
            case 0x101A:
                return "Calculated hash don't match the header of BlueTooth data";
            case 0x101B:
                return "General Security Library failure";
            case 0x101C:
                return "Invalid color of the certificate";
            case 0x101D:
                return "The verification of hash list in the Security Library failed";
            case 0x101E:
                return "The DRM calculation has failed internally";
            case 0x101F:
                return "The Key Sharing setup has failed";
            case 0x1020:
                return "The function that was called did not have correct inparameters";
            case 0x1021:
                return "The function that was called in an incorrect order, "
                        + "or that the internal state was incorrect for this call to be made at this time";
            case 0x1022:
                return "The verification of the A2 header has failed";
            case 0x1023:
                return "The I2C communication has failed during read operation";
            case 0x1024:
                return "The I2C communication has failed during write operation";
            case 0x1025:
                return "A fatal hardware error, could be getting wrong values from I2C";
            case 0x1026:
                return "OTP lock status comparison failed";
            case 0x1027:
                return "OTP missmatch";
            case 0x1028:
                return "Invalid lock status of OTP";
            case 0x1029:
                return "The OTP is not locked, it has to be locked to write the static data";
            case 0x102A:
                return "The CID value in OTP is invalid";
            case 0x102B:
                return "The fuse values is invalid";
            case 0x102C:
                return "The PAF in OTP is invalid";
            case 0x102D:
                return "Invalid domain level";
            case 0x102E:
                return "Mixed signal chip unsupported";
            case 0x102F:
                return "Failed read OTP data";
            case 0x1030:
                return "The payload block hash was invalid";
            case 0x1031:
                return "Error code was never updated";
            case 0x1032:
                return "Failed to read the asic fuses";
            case 0x1033:
                return "Asic fuses comparison failed";
            case 0x1034:
                return "Failed to read the OTP from Boot";
            case 0x1035:
                return "The current domain is not allowed";
            case 0x1036:
                return "The sec lib init function has been called 2 times";
            case 0x1037:
                return "Invalid domain for static data";
            case 0x1038:
                return "The property is read only";
            case 0x1039:
                return "The property data value is invalid";
            case 0x103A:
                return "The property is not supported";
            case 0x103B:
                return "All of the properties was not set before writing and locking OTP";
            case 0x103C:
                return "OTP is not locked (It should be locked)";
            case 0x103D:
                return "The CID value is to low";
            case 0x103E:
                return "The OTP does not match when it was readback after the OTP have been written";
            case 0x103F:
                return "Failed to lock the OTP register";
            case 0x1040:
                return "Failed to put data thru the protrom function";
            case 0x1041:
                return "Failed to get data thru the protrom function";
            case 0x1042:
                return "Protrom function returned with invalid response";
            case 0x1043:
                return "ETX MAC Init has failed";
            case 0x1044:
                return "ETX MAC Update has failed";
            case 0x1045:
                return "ETX MAC Final has failed";
            case 0x1046:
                return "Failed to lock the ETX down";
            case 0x1047:
                return "The pointer must be 32 bit aligned";
            case 0x1048:
                return "The payload of the loader is too large to fit into the ITCM on application side";
            case 0x1049:
                return "Failed to read the static data from the flash";
            case 0x104A:
                return "This indicate that the check of the static data has failed";

            // This matches only the unsigned value 65535. A caller passing status -1 gets the
            // unknown text instead; codes decoded from the stream are masked, so they do reach
            // this case.
            case 0xFFFF:
                return "General failure (Unexpected error)";

            // Unlisted codes get a placeholder rather than an exception, so toString always yields
            // a string even for codes the table lacks.
            default:
                return "<UNKNOWN GENERIC STATUS CODE>";
        }
    }

    /**
     * Get the String representation of a GDFS status code.
     *
     * @param statusCode
     *         The status code that should be translated to a string.
     * @return The string describing the status code.
     */
    private String gdfsStatusCodeToString(int statusCode) {
        // Used only for command group 3. The codes overlap numerically with the generic table but
        // carry GDFS-specific meanings; for example, 0x0005 here means GDFS not mounted, whereas
        // in the generic table it is an unsupported authentication type.
        switch(statusCode) {
            case 0x0000:
                return "The command was successful";
            case 0x0001:
                return "Unsupported GDFS property ID";
            case 0x0002:
                return "The GDFS property is read only";
            case 0x0003:
                return "The property value is invalid";
            case 0x0004:
                return "Invalid start property";
            case 0x0005:
                return "GDFS has not been started/mounted";
            case 0x0006:
                return "Failed to format the GDFS area";
            case 0x0007:
                return "The GDFS is not formatted, as it should";
            case 0x0008:
                return "Invalid block unit number.";
            case 0x0009:
                return "Could not find any GDFS configuration software in the flash.";
            case 0x000A:
                return "Failed to close the GDFS";
            case 0x000B:
                return "Failed to open to GDFS area";

            case 0xFFFF:
                return "General Failure. Unknown error.";

            default:
                return "<UNKNOWN GDFS STATUS CODE>";
        }
    }

    /**
     * Get the String representation of a file system status code.
     *
     * @param statusCode
     *         The status code that should be translated to a string.
     * @return The string describing the status code.
     */
    private String fileSystemStatusCodeToString(int statusCode) {
        // Used only for command group 4. Its 0x0006 (path does not exist) and 0x000D (file does
        // not exist) are the two statuses that getRemoteErrorReceivedExceptionErrorCode turns into
        // exception code 0 for that group.
        switch(statusCode) {
            case 0x0000:
                return "The command was successful";
            case 0x0001:
                return "An unsupported property was specified";
            case 0x0002:
                return "The property is read only";
            case 0x0003:
                return "The specified property value was invalid";
            case 0x0004:
                return "The access permission attributes do not allow operation";
            case 0x0005:
                return "The file system is formatting";
            case 0x0006:
                return "The path does not exist";
            case 0x0007:
                return "The path already exists";
            case 0x0008:
                return "The path is read only";
            case 0x0009:
                return "Insufficient space";
            case 0x000A:
                return "The directory is not empty";
            case 0x000B:
                return "Invalid access restrictions specified";
            case 0x000C:
                return "No file system property";
            case 0x000D:
                return "The file does not exist";
            case 0x000E:
                return "Failed to change directory";
            case 0x000F:
                return "Failed to set new CH mod";
            case 0x0010:
                return "Failed to get the current directory";
            case 0x0011:
                return "Failed to open a file in the file system";
            case 0x0012:
                return "Failed to read the stat from file";
            case 0x0013:
                return "Failed to list volumes";
            case 0x0014:
                return "No free space left";
            case 0x0015:
                return "Failed to close a file in the file system";
            case 0x0016:
                return "Failed to close the directory";
            case 0x0017:
                return "Failed to remove a file from the file system";
            case 0x0018:
                return "Failed to rename a file in the file system";
            case 0x0019:
                return "Failed to create a new directory in the file system";
            case 0x001A:
                return "Failed to remove a directory from the file system";

            // The cases 0xDDDD and 0xEEEE, like 0xFFFF, exceed the signed short range, so they are
            // only matched because decoded codes are masked to unsigned values.
            case 0xDDDD:
                return "Error in the core supervisor";

            case 0xEEEE:
                return "Failed to allocate memory buffer";

            case 0xFFFF:
                return "General Failure. Unknown error.";

            default:
                return "<UNKNOWN FILE SYSTEM STATUS CODE>";
        }
    }

    /**
     * Get the String representation of a TA status code.
     *
     * @param statusCode
     *         The status code that should be translated to a string.
     * @return The string describing the status code.
     */
    private String taStatusCodeToString(int statusCode) {

        // Used only for command group -128. Codes 0x0001 to 0x0009 are TA-specific meanings;
        // anything else that is not 0 or 0xFFFF gets the placeholder.
        switch(statusCode) {
            case 0x0000:
                return "Success.";
            case 0x0001:
                return "General TA Error.";
            case 0x0002:
                return "Non compliant TA version (loader vs. phone).";
            case 0x0003:
                return "Memory related error";
            case 0x0004:
                return "Unit could not be found.";
            case 0x0005:
                return "Permission.";
            case 0x0006:
                return "TA is invalid. A format may be required, or the supplied addresses are pointing to the wrong location.";
            case 0x0007:
                return "Invalid parameters.";
            case 0x0008:
                return "Flash memory related error.";
            case 0x0009:
                return "Command not supported.";

            case 0xFFFF:
                return "General Failure. Unknown error.";

            default:
                return "<UNKNOWN TA STATUS CODE>";

        }
    }

    /**
     * Get the String representation of an authentication status code.
     *
     * @param statusCode
     *         The status code that should be translated to a string.
     * @return The string describing the status code.
     */
    private String authenticationStatusCodeToString(int statusCode) {

        // Used only for command group -127. Only three values are known here, so every other
        // authentication code falls to the placeholder.
        switch(statusCode) {
            case 0x0000:
                return "Success.";
            case 0x1000:
                return "Not authenticated";
            case 0x1002:
                return "Authentication failed";

            default:
                return "<UNKNOWN AUTHENTICATION STATUS CODE>";

        }
    }


    /**
     * Get the String representation of a status code, depending on the command group of this message.
     *
     * @param statusCode
     *         The status code that should be translated to a string.
     * @return The string describing the status code.
     */
    private String statusCodeToString(int statusCode) {
        // The group is a signed byte, so its negative cases are written as negative literals.
        byte group = ApplicationMessage.getCommandGroupForCommand(getCommand());
        // Groups -128, -127, 3 and 4 have their own tables. Every other group, including 1, uses
        // the generic table.
        switch(group) {
            case -128:
                return taStatusCodeToString(statusCode);
            case -127:
                return authenticationStatusCodeToString(statusCode);
            case 3:
                return gdfsStatusCodeToString(statusCode);
            case 4:
                return fileSystemStatusCodeToString(statusCode);
            default:
                return genericStatusCodeToString(statusCode);
        }

    }

    /**
     * Get the String representation of the error response status.
     *
     * @return The string describing the error code of this object..
     */
    public String toString() {
        // Builds, for example with status 0x2B, one extra code 0x1001 and a group that falls to
        // the generic table: Code 0x2b ('An error has occurred when erasing flash'). Additional
        // error codes: Code 0x1001 ('A hash error in the header verification').
        StringBuffer sb = new StringBuffer();
        sb.append("Code 0x");
        // Integer.toHexString gives lowercase digits without leading zeros, so status 0x000D
        // prints as d.
        sb.append(Integer.toHexString(this.aStatus));
        sb.append(" ('");
        // The main status and every extra code are translated through the same group table, since
        // all of them belong to this one command.
        sb.append(statusCodeToString(this.aStatus));
        sb.append("')");
        // The additional-codes section is left out completely when the body had no codes, so the
        // output then ends right after the main status text.
        if(this.aExtraStatusCodes.length > 0) {
            sb.append(". Additional error codes: ");
            for(int i = 0; i < this.aExtraStatusCodes.length; i++) {
                // Each extra code is formatted the same way as the main status, as a hex value
                // followed by its quoted text.
                int code = this.aExtraStatusCodes[i];
                sb.append("Code 0x");
                sb.append(Integer.toHexString(code));
                sb.append(" ('");
                sb.append(statusCodeToString(code));
                sb.append("')");
                // The comma is only written between items, so a list of three codes gets two
                // separators and no trailing comma.
                if(i != this.aExtraStatusCodes.length - 1) {
                    // If not last, add an extra , to separate items
                    sb.append(", ");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Control if this error response code should be transformed to a an exception thrown to the caller of
     * the command, instead of passing the error response to the caller.
     *
     * @return The error code for the exception, or -1 if the error response should be passed on.
     */
    public int getRemoteErrorReceivedExceptionErrorCode() {
        // The group decides which statuses are converted. Any return value other than -1,
        // including 0, means the caller should raise an exception with that code instead of
        // receiving this response.
        byte group = ApplicationMessage.getCommandGroupForCommand(getCommand());
        switch(group) {
            // For group 4, only missing-path and missing-file statuses are converted, both to code
            // 0; every other file system status is passed on.
            case 4:
                switch(aStatus) {
                    case 0x0006: // Path not found
                        return 0x0000;
                    case 0x000D: // File not found
                        return 0x0000;
                    default:
                        return -1;
                }
            // For group 1, the two USB High Speed statuses keep their own value as the exception
            // code, so 0x03ED returns 0x03ED.
            case 1:
                switch(aStatus) {
                    case 0x03ED: // "Operation not supported"
                        return 0x03ED;
                    case 0x03EE: // "Operation not needed, already in USB High Speed mode"
                        return 0x03EE;
                    default:
                        return -1;
                }
            // Every group other than 1 and 4 always passes the response on, whatever its status.
            default:
                return -1;
        }
    }

}
