/*
 * Represents a response listing the command groups a loader reports, held as a set of one-byte
 * group codes. The constructor turns seven flags into the codes 1 to 5, 0x80 and 0x81, and the
 * is... queries test the set for each code. decodeFromStream reads one code per byte until end of
 * stream and builds an instance through the constructor. encodeToStream writes the present codes
 * back in a fixed order, so decoding and then encoding drops unknown codes and duplicates.
 * toString splits the seven group names into a supported and a not-supported list.
 */
package com.velnenor.cs.device.io.a2.protocol.command.response;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Container for DASH Command: CommandGroupsSupported Response.
 *
 */
public class SupportedCommandGroupsResponse extends ApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {
    /**
     * Shared by all instances; decodeFromStream uses it to warn about unknown group codes.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Holds only the codes the constructor added; a false flag leaves its code out, so an
     * all-false construction gives an empty set.
     */
    private Set<Byte> aSupportedCommandGroups;

    /**
     * Constructor.
     *
     */
    public SupportedCommandGroupsResponse(boolean systemGroupSupported,
                                          boolean flashGroupSupported,
                                          boolean gdfsGroupSupported,
                                          boolean fileSystemGroupSupported,
                                          boolean signatureGroupSupported,
                                          boolean taGroupSupported,
                                          boolean authenticationGroupSupported) {
        super(3, true);
        this.aSupportedCommandGroups = new HashSet<Byte>();
        if (systemGroupSupported) {
            aSupportedCommandGroups.add((byte) 1);
        }
        if (flashGroupSupported) {
            aSupportedCommandGroups.add((byte) 2);
        }
        if (gdfsGroupSupported) {
            aSupportedCommandGroups.add((byte) 3);
        }
        if (fileSystemGroupSupported) {
            aSupportedCommandGroups.add((byte) 4);
        }
        if (signatureGroupSupported) {
            aSupportedCommandGroups.add((byte) 5);
        }
        if (taGroupSupported) {
            // (byte) -128 is 0x80 and -127 below is 0x81; these signed values match what
            // decodeFromStream gets when it casts the bytes 0x80 and 0x81 read from the stream.
            aSupportedCommandGroups.add((byte) -128);
        }
        if (authenticationGroupSupported) {
            aSupportedCommandGroups.add((byte) -127);
        }
    }

    /**
     * Return true if command group file system is supported.
     */
    public boolean isFileSystemGroupSupported() {
        return this.aSupportedCommandGroups.contains((byte) 4);
    }

    /**
     * Return true if command group flash is supported.
     */
    public boolean isFlashGroupSupported() {
        return this.aSupportedCommandGroups.contains((byte) 2);
    }

    /**
     * Return true if command group gdfs is supported.
     */
    public boolean isGdfsGroupSupported() {
        return this.aSupportedCommandGroups.contains((byte) 3);
    }

    /**
     * Return true if command group signature is supported.
     */
    public boolean isSignatureGroupSupported() {
        return this.aSupportedCommandGroups.contains((byte) 5);
    }

    /**
     * Return true if command group system is supported.
     */
    public boolean isSystemGroupSupported() {
        return this.aSupportedCommandGroups.contains((byte) 1);
    }

    /**
     * Return true if command group TA is supported.
     */
    public boolean isTaGroupSupported() {
        return this.aSupportedCommandGroups.contains((byte) -128);
    }

    /**
     * Return true if command group Authentication is supported.
     */
    public boolean isAuthenticationGroupSupported() {
        return this.aSupportedCommandGroups.contains((byte) -127);
    }

    /**
     * Return the supported command group as a Set of Byte.
     */
    public Set<Byte> getSupportedCommandGroups() {
        // Returns the field itself, not a copy, so changes made by the caller are seen by the
        // is... methods and by encodeToStream.
        return aSupportedCommandGroups;
    }

    @Override
    public void encodeToStream(OutputStream outputStream) throws IOException {
        // Bytes go out in the fixed order 1, 2, 3, 4, 5, 0x80, 0x81 whatever the set's iteration
        // order; with no groups nothing is written.
        if (isSystemGroupSupported()) {
            outputStream.write(1);
        }
        if (isFlashGroupSupported()) {
            outputStream.write(2);
        }
        if (isGdfsGroupSupported()) {
            outputStream.write(3);
        }
        if (isFileSystemGroupSupported()) {
            outputStream.write(4);
        }
        if (isSignatureGroupSupported()) {
            outputStream.write(5);
        }
        if (isTaGroupSupported()) {
            // write(int) keeps only the low eight bits, so -128 goes out as byte 0x80 and -127 as
            // 0x81.
            outputStream.write(-128);
        }
        if (isAuthenticationGroupSupported()) {
            outputStream.write(-127);
        }
    }

    /**
     * Decode the message from the stream.
     *
     * @param inputStream
     *            The stream to that holds the response.
     */
    public static SupportedCommandGroupsResponse decodeFromStream(InputStream inputStream) throws IOException {
        boolean systemGroupSupported = false;
        boolean flashGroupSupported = false;
        boolean gdfsGroupSupported = false;
        boolean fileSystemGroupSupported = false;
        boolean signatureGroupSupported = false;
        boolean taGroupSupported = false;
        boolean authenticationGroupSupported = false;
        // read() returns 0 to 255 for each byte and -1 at end of stream, so the loop consumes
        // every remaining byte as a group code; an empty stream yields all flags false, and a
        // repeated code just sets the same flag again.
        for (int readData = inputStream.read(); readData != -1; readData = inputStream.read()) {
            // The cast turns 128 and 129 into -128 and -127 so they reach those cases; values 0 to
            // 127 keep their value.
            switch ((byte)readData) {
                case 1:
                    systemGroupSupported = true;
                    break;
                case 2:
                    flashGroupSupported = true;
                    break;
                case 3:
                    gdfsGroupSupported = true;
                    break;
                case 4:
                    fileSystemGroupSupported = true;
                    break;
                case 5:
                    signatureGroupSupported = true;
                    break;
                case -128:
                    taGroupSupported = true;
                    break;
                case -127:
                    authenticationGroupSupported = true;
                    break;
                case 6:
                    // Group 6 is ignored without a warning.
                    break;
                default: // Everything else is ignored, but reported to the log.
                    // The hex text uses the unsigned read value, so byte 0x07 is logged as
                    // "(0x7)"; decoding continues after the warning, so an unknown code never
                    // aborts it.
                    String message = "A2 protocol warning: Loader supports unknown command group (0x"
                        + Integer.toHexString(readData) + ")";
                    aLogger.warn(A2ProtocolErrorCodes.EC_F7_0B6, "A2 protocol violation: " + message);
            }
        }
        // Going through the constructor rebuilds the set from the flags, so only the seven known
        // codes can end up in it.
        return new SupportedCommandGroupsResponse(systemGroupSupported,
                flashGroupSupported,
                gdfsGroupSupported,
                fileSystemGroupSupported,
                signatureGroupSupported,
                taGroupSupported,
                authenticationGroupSupported);
    }

    @Override
    public String toString() {
        // Each group name goes into exactly one of the two buffers with a trailing space; with
        // only System and Flash set, the result begins "Command groups supported: System Flash ,
        // command groups not supported: GDFS ".
        StringBuffer supportedGroupsString = new StringBuffer();
        StringBuffer notSupportedGroupsString = new StringBuffer();

        (isSystemGroupSupported() ? supportedGroupsString : notSupportedGroupsString)
                .append("System ");
        (isFlashGroupSupported() ? supportedGroupsString : notSupportedGroupsString)
                .append("Flash ");
        (isGdfsGroupSupported() ? supportedGroupsString : notSupportedGroupsString)
                .append("GDFS ");
        (isFileSystemGroupSupported() ? supportedGroupsString : notSupportedGroupsString)
                .append("File_system ");
        (isSignatureGroupSupported() ? supportedGroupsString : notSupportedGroupsString)
                .append("Signature ");
        (isTaGroupSupported() ? supportedGroupsString : notSupportedGroupsString)
                .append("TA ");
        (isAuthenticationGroupSupported() ? supportedGroupsString : notSupportedGroupsString)
                .append("Authentication ");

        return "Command groups supported: " + supportedGroupsString
                + ", command groups not supported: " + notSupportedGroupsString;
    }
}
