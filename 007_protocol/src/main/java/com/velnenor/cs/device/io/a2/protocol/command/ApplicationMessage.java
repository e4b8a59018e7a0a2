package com.velnenor.cs.device.io.a2.protocol.command;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for the application layer messages (APP_REQUEST and APP_RESPONSE), carried in A2
 * data packets of the application data protocol 0x06.
 *
 * An application layer command is sent as one or more messages. Each message holds the command
 * group, the command identifier within the group, a flag telling whether more messages of the same
 * command follow, and its part of the command payload.
 *
 * The command classes name their command with an internal command code. This class maps each
 * code to the command group and identifier used on the wire, and back:
 *
 * System group (0x01)          codes 0..12 are identifiers 0..12, code 76 is identifier 13
 * Flash group (0x02)           codes 13..19 are identifiers 0..6, codes 74, 77, 78 are 7, 8, 9
 * GDFS group (0x03)            codes 20..33 are identifiers 0..13 (access GDFS first)
 * File system group (0x04)     codes 34..52 are identifiers 0..18, code 73 is identifier 19
 * Signature group (0x05)       codes 53..59 are identifiers 0..6, code 75 is identifier 7
 * TA group (0x80)              codes 60..66 are identifiers 0..6
 * Authentication group (0x81)  codes 67..72 are identifiers 0..5, codes 79..81 are 6..8
 */
public abstract class ApplicationMessage extends Message {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The A2 protocol id of application data packets. */
    private static final byte PROTOCOL_APPLICATION_DATA = 0x06;

    /**
     * The second byte of every response message. Requests carry their command identifier there.
     */
    private static final byte RESPONSE_MARKER = (byte) 0xFF;

    /**
     * The largest application message header, that of a response: group, response marker,
     * more-packets flag, identifier and two status bytes. A request header is 3 bytes.
     */
    private static final int MAXIMUM_HEADER_SIZE = 6;

    /* Command groups. */
    private static final byte GROUP_SYSTEM = 0x01;
    private static final byte GROUP_FLASH = 0x02;
    private static final byte GROUP_GDFS = 0x03;
    private static final byte GROUP_FILE_SYSTEM = 0x04;
    private static final byte GROUP_SIGNATURE = 0x05;
    private static final byte GROUP_TA = (byte) 0x80;
    private static final byte GROUP_AUTHENTICATION = (byte) 0x81;

    /** All known commands: internal command code, command group, command identifier and name. */
    private static final CommandDefinition[] COMMANDS = {
        new CommandDefinition(0, GROUP_SYSTEM, 0, "SHUTDOWN"),
        new CommandDefinition(1, GROUP_SYSTEM, 1, "LOADER_VERSION"),
        new CommandDefinition(2, GROUP_SYSTEM, 2, "PROTOCOL_VERSION"),
        new CommandDefinition(3, GROUP_SYSTEM, 3, "SUPPORTED_COMMAND_GROUPS"),
        new CommandDefinition(5, GROUP_SYSTEM, 5, "MEMORY_PROPERTY"),
        new CommandDefinition(8, GROUP_SYSTEM, 8, "LOADER_ON_LOADER"),
        new CommandDefinition(11, GROUP_SYSTEM, 11, "RESET"),
        new CommandDefinition(12, GROUP_SYSTEM, 12, "PHONE_LOCK_RESET"),
        new CommandDefinition(76, GROUP_SYSTEM, 13, "ENABLE_USB_HIGH_SPEED"),

        new CommandDefinition(13, GROUP_FLASH, 0, "VERIFY_SIGNED_HEADER"),
        new CommandDefinition(14, GROUP_FLASH, 1, "SOFTWARE_BLOCK_ADDRESS"),
        new CommandDefinition(15, GROUP_FLASH, 2, "PROGRAM_FLASH"),
        new CommandDefinition(16, GROUP_FLASH, 3, "VERIFY_SOFTWARE_FLASH"),
        new CommandDefinition(17, GROUP_FLASH, 4, "DUMP_FLASH"),
        new CommandDefinition(18, GROUP_FLASH, 5, "RESTORE_FLASH"),
        new CommandDefinition(74, GROUP_FLASH, 7, "MEMORY_BIT_ERRORS"),
        new CommandDefinition(77, GROUP_FLASH, 8, "SET_ECC_MODE"),
        new CommandDefinition(78, GROUP_FLASH, 9, "GET_FLASH_STATISTICS"),

        new CommandDefinition(20, GROUP_GDFS, 0, "FORCE_START_ACCESS_GDFS"),
        new CommandDefinition(21, GROUP_GDFS, 1, "AUTO_START_ACCESS_GDFS"),
        new CommandDefinition(23, GROUP_GDFS, 3, "READ_ACCESS_GDFS_UNIT"),
        new CommandDefinition(24, GROUP_GDFS, 4, "READ_ENTIRE_ACCESS_GDFS"),
        new CommandDefinition(25, GROUP_GDFS, 5, "WRITE_ACCESS_GDFS_UNIT"),
        new CommandDefinition(27, GROUP_GDFS, 7, "FORCE_START_APPLICATION_GDFS"),
        new CommandDefinition(28, GROUP_GDFS, 8, "AUTO_START_APPLICATION_GDFS"),
        new CommandDefinition(30, GROUP_GDFS, 10, "READ_APPLICATION_GDFS_UNIT"),
        new CommandDefinition(31, GROUP_GDFS, 11, "READ_ENTIRE_APPLICATION_GDFS"),
        new CommandDefinition(32, GROUP_GDFS, 12, "WRITE_APPLICATION_GDFS_UNIT"),

        new CommandDefinition(35, GROUP_FILE_SYSTEM, 1, "START_FILE_SYSTEM"),
        new CommandDefinition(39, GROUP_FILE_SYSTEM, 5, "DELETE_FILE"),
        new CommandDefinition(40, GROUP_FILE_SYSTEM, 6, "MAKE_DIRECTORY"),
        new CommandDefinition(41, GROUP_FILE_SYSTEM, 7, "CHANGE_DIRECTORY"),
        new CommandDefinition(44, GROUP_FILE_SYSTEM, 10, "LIST_DIRECTORIES"),
        new CommandDefinition(45, GROUP_FILE_SYSTEM, 11, "LIST_FILES"),
        new CommandDefinition(46, GROUP_FILE_SYSTEM, 12, "STAT"),
        new CommandDefinition(48, GROUP_FILE_SYSTEM, 14, "PUT_FILE"),
        new CommandDefinition(49, GROUP_FILE_SYSTEM, 15, "GET_FILE"),
        new CommandDefinition(52, GROUP_FILE_SYSTEM, 18, "GET_FREE_SPACE"),
        new CommandDefinition(73, GROUP_FILE_SYSTEM, 19, "GET_BLOCK_SIZE"),

        new CommandDefinition(53, GROUP_SIGNATURE, 0, "VERIFY_SIGNED_ARCHIVE_HEADER"),
        new CommandDefinition(54, GROUP_SIGNATURE, 1, "VERIFY_SIGNED_ARCHIVE_DATA"),
        new CommandDefinition(75, GROUP_SIGNATURE, 7, "CALCULATE_DYNAMIC_SIGNATURE"),

        new CommandDefinition(60, GROUP_TA, 0, "FORCE_OPEN_TA"),
        new CommandDefinition(61, GROUP_TA, 1, "OPEN_TA"),
        new CommandDefinition(62, GROUP_TA, 2, "CLOSE_TA"),
        new CommandDefinition(63, GROUP_TA, 3, "FORMAT_TA"),
        new CommandDefinition(64, GROUP_TA, 4, "READ_TA_UNIT"),
        new CommandDefinition(65, GROUP_TA, 5, "WRITE_TA_UNIT"),
        new CommandDefinition(66, GROUP_TA, 6, "READ_ALL_TA_UNITS"),

        new CommandDefinition(67, GROUP_AUTHENTICATION, 0, "PART22_INIT"),
        new CommandDefinition(68, GROUP_AUTHENTICATION, 1, "PART22_RANDOM_SEED"),
        new CommandDefinition(69, GROUP_AUTHENTICATION, 2, "PART22_CHALLENGE_RESPONSE"),
        new CommandDefinition(70, GROUP_AUTHENTICATION, 3, "PART96_INIT"),
        new CommandDefinition(71, GROUP_AUTHENTICATION, 4, "PART96_RANDOM_SEED"),
        new CommandDefinition(72, GROUP_AUTHENTICATION, 5, "PART96_CHALLENGE_RESPONSE"),
        new CommandDefinition(79, GROUP_AUTHENTICATION, 6, "GET_AUTH_METHODS"),
        new CommandDefinition(80, GROUP_AUTHENTICATION, 7, "GET_SAKE_HELLO"),
        new CommandDefinition(81, GROUP_AUTHENTICATION, 8, "VERIFY_DEV_CERT")
    };

    /** The known commands by internal command code. */
    private static final Map<Integer, CommandDefinition> COMMANDS_BY_CODE =
        new HashMap<Integer, CommandDefinition>();

    /** The known commands by command group and identifier, see getGroupAndIdentifierKey. */
    private static final Map<Integer, CommandDefinition> COMMANDS_BY_GROUP_AND_IDENTIFIER =
        new HashMap<Integer, CommandDefinition>();

    static {
        for (int i = 0; i < COMMANDS.length; i++) {
            COMMANDS_BY_CODE.put(COMMANDS[i].aCommand, COMMANDS[i]);
            COMMANDS_BY_GROUP_AND_IDENTIFIER.put(
                getGroupAndIdentifierKey(COMMANDS[i].aCommandGroup, COMMANDS[i].aCommandIdentifier),
                COMMANDS[i]);
        }
    }

    private byte aCommandGroup;
    private byte aCommandIdentifier;
    private boolean aMorePackets;
    private byte[] aPayloadData;

    /**
     * Constructor.
     *
     * @param commandGroup
     *            The command group of the command.
     * @param commandIdentifier
     *            The identifier of the command within its group.
     * @param morePackets
     *            true if more messages of the same command follow this one.
     * @param payloadData
     *            This message's part of the command payload, may be empty.
     */
    protected ApplicationMessage(byte commandGroup, byte commandIdentifier, boolean morePackets,
            byte[] payloadData) {
        super(PROTOCOL_APPLICATION_DATA);
        aCommandGroup = commandGroup;
        aCommandIdentifier = commandIdentifier;
        aMorePackets = morePackets;
        aPayloadData = payloadData;
    }

    /**
     * @return The command group of the command.
     */
    public byte getCommandGroup() {
        return aCommandGroup;
    }

    /**
     * @return The identifier of the command within its group.
     */
    public byte getCommandIdentifier() {
        return aCommandIdentifier;
    }

    /**
     * @return true if more messages of the same command follow this one.
     */
    public boolean isMorePackets() {
        return aMorePackets;
    }

    /**
     * @return This message's part of the command payload, never null.
     */
    public byte[] getPayloadData() {
        return aPayloadData;
    }

    /**
     * Tells request data from response data. Both travel with the same protocol; a response has
     * the marker 0xFF where a request has its command identifier.
     *
     * @param rawData
     *            The data of a received application data packet.
     * @return true if the data is a request message, false if it is a response message. Data too
     *         short to hold the marker is taken as a request, whose decoding then rejects it.
     */
    public static boolean isPayloadFromRequest(byte[] rawData) {
        return rawData.length < 2 || rawData[1] != RESPONSE_MARKER;
    }

    /**
     * Get the maximum size of the payload part that fits in one application message.
     *
     * @param maximumPacketSize
     *            The maximum A2 packet size of the connection.
     * @return The maximum payload size of one message, enough room being left for the largest
     *         (response) header.
     */
    public static int getMaximumPayloadSize(int maximumPacketSize) {
        // For example, the default packet size of 2010 bytes leaves 1996 bytes of packet data and
        // 1990 bytes of payload.
        return A2DataPacket.getMaximumDataSize(maximumPacketSize) - MAXIMUM_HEADER_SIZE;
    }

    /**
     * Get the command group of an internal command code.
     *
     * @param command
     *            The internal command code.
     * @return The command group sent on the wire.
     * @throws IllegalArgumentException
     *             if the command code is unknown.
     */
    public static byte getCommandGroupForCommand(int command) {
        return getCommandDefinition(command).aCommandGroup;
    }

    /**
     * Get the command identifier of an internal command code.
     *
     * @param command
     *            The internal command code.
     * @return The command identifier within its group sent on the wire.
     * @throws IllegalArgumentException
     *             if the command code is unknown.
     */
    public static byte getCommandIdentifierForCommand(int command) {
        return getCommandDefinition(command).aCommandIdentifier;
    }

    /**
     * Get the internal command code of a command group and identifier received on the wire.
     *
     * @param commandGroup
     *            The command group.
     * @param commandIdentifier
     *            The identifier of the command within its group.
     * @return The internal command code.
     * @throws IllegalArgumentException
     *             if no command has this group and identifier.
     */
    public static int getCommandForCommandGroupAndIdentifier(byte commandGroup, byte commandIdentifier) {
        CommandDefinition definition = COMMANDS_BY_GROUP_AND_IDENTIFIER.get(
            getGroupAndIdentifierKey(commandGroup, commandIdentifier));
        // Not logged here; the caller turns this into a remote error and logs it.
        if (definition == null) {
            throw new IllegalArgumentException("Unknown command, group 0x"
                + Integer.toHexString(commandGroup & 0xff) + ", identifier 0x"
                + Integer.toHexString(commandIdentifier & 0xff));
        }
        return definition.aCommand;
    }

    /**
     * Get a readable name of an internal command code, to be used when logging.
     *
     * @param command
     *            The internal command code.
     * @return The command name, or "UNKNOWN" for an unknown code.
     */
    public static String getCommandName(int command) {
        CommandDefinition definition = COMMANDS_BY_CODE.get(command);
        if (definition == null) {
            return "UNKNOWN";
        }
        return definition.aName;
    }

    /**
     * Checks that a command group and identifier received on the wire name a known command.
     *
     * @param commandGroup
     *            The command group.
     * @param commandIdentifier
     *            The identifier of the command within its group.
     * @throws RemoteErrorException
     *             if no command has this group and identifier.
     */
    protected static void checkThatCommandGroupAndIdAreValid(byte commandGroup, byte commandIdentifier)
            throws RemoteErrorException {
        if (!COMMANDS_BY_GROUP_AND_IDENTIFIER.containsKey(
            getGroupAndIdentifierKey(commandGroup, commandIdentifier))) {
            String errorDescription = "Application message with unknown command, group 0x"
                + Integer.toHexString(commandGroup & 0xff) + ", identifier 0x"
                + Integer.toHexString(commandIdentifier & 0xff);
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_044, "A2 protocol violation: " + errorDescription);
            throw new RemoteErrorException(errorDescription);
        }
    }

    /**
     * Writes the message header to a buffer, to be used when logging.
     *
     * @param buffer
     *            The buffer to append to.
     * @param messageType
     *            The message type shown first, e.g. "APP REQ".
     */
    protected void writeHeaderToStringBufferForDebug(StringBuffer buffer, String messageType) {
        buffer.append(messageType);
        buffer.append(": Group 0x");
        buffer.append(Integer.toHexString(aCommandGroup & 0xff));
        buffer.append(", Command 0x");
        buffer.append(Integer.toHexString(aCommandIdentifier & 0xff));
        buffer.append(" (");
        CommandDefinition definition = COMMANDS_BY_GROUP_AND_IDENTIFIER.get(
            getGroupAndIdentifierKey(aCommandGroup, aCommandIdentifier));
        buffer.append(definition == null ? "UNKNOWN" : definition.aName);
        buffer.append("), More packets: ");
        buffer.append(aMorePackets ? "yes" : "no");
        buffer.append(" ");
    }

    /**
     * Writes the payload to a buffer in hex, to be used when logging.
     *
     * @param buffer
     *            The buffer to append to.
     * @param maximumBytes
     *            The maximum number of payload bytes written; "..." marks a longer payload.
     */
    protected void writePayloadToStringBufferForDebug(StringBuffer buffer, int maximumBytes) {
        buffer.append("Payload (");
        buffer.append(aPayloadData.length);
        buffer.append(" byte(s)): '");
        // bytesToHexString takes 0 as "all bytes", so an empty limit prints nothing.
        if (maximumBytes > 0) {
            buffer.append(ByteUtils.bytesToHexString(aPayloadData, maximumBytes));
        }
        buffer.append("'");
    }

    /**
     * Get the definition of an internal command code.
     *
     * @throws IllegalArgumentException
     *             if the command code is unknown.
     */
    private static CommandDefinition getCommandDefinition(int command) {
        CommandDefinition definition = COMMANDS_BY_CODE.get(command);
        if (definition == null) {
            String errorDescription = "Unknown command code: " + command;
            aLogger.error(A2ProtocolErrorCodes.EC_F7_045, errorDescription);
            throw new IllegalArgumentException(errorDescription);
        }
        return definition;
    }

    /**
     * The key of a command group and identifier in COMMANDS_BY_GROUP_AND_IDENTIFIER, the group in
     * the high byte and the identifier in the low byte.
     */
    private static Integer getGroupAndIdentifierKey(byte commandGroup, byte commandIdentifier) {
        return Integer.valueOf(((commandGroup & 0xff) << 8) | (commandIdentifier & 0xff));
    }

    /**
     * One known command: internal command code, command group, identifier and name.
     */
    private static final class CommandDefinition {
        private final int aCommand;
        private final byte aCommandGroup;
        private final byte aCommandIdentifier;
        private final String aName;

        private CommandDefinition(int command, byte commandGroup, int commandIdentifier, String name) {
            aCommand = command;
            aCommandGroup = commandGroup;
            aCommandIdentifier = (byte) commandIdentifier;
            aName = name;
        }
    }
}
