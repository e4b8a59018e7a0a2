package com.velnenor.cs.device.io.a2.protocol.command;

/**
 * Abstract class for the application layer commands that read or write the flash memory directly
 * (DUMP_FLASH and RESTORE_FLASH).
 *
 * These commands are named by their index among the flash memory commands, which is mapped to
 * the command ID: index 0 is DUMP_FLASH (command 17), index 1 is RESTORE_FLASH (command 18).
 */
public abstract class FlashRelatedApplicationLayerCommand extends ApplicationLayerCommand {

    /** Command ID of the first flash memory command, DUMP_FLASH. */
    private static final int FIRST_FLASH_COMMAND = 17;

    /** Number of flash memory commands. */
    private static final int NUMBER_OF_FLASH_COMMANDS = 2;

    /**
     * Constructor.
     *
     * @param aFlashCommand
     *            Index of the command among the flash memory commands, 0 for DUMP_FLASH and 1 for
     *            RESTORE_FLASH.
     * @param aResponse
     *            determines whether this is a response to a command or not.
     * @throws IllegalArgumentException
     *             if the index is not one of a flash memory command.
     */
    protected FlashRelatedApplicationLayerCommand(final int aFlashCommand, final boolean aResponse) {
        super(getCommandForFlashCommand(aFlashCommand), aResponse);
    }

    /**
     * Maps the index of a flash memory command to its command ID.
     *
     * @param aFlashCommand
     *            Index of the command among the flash memory commands.
     * @return The command ID.
     */
    private static int getCommandForFlashCommand(final int aFlashCommand) {
        if (aFlashCommand < 0 || aFlashCommand >= NUMBER_OF_FLASH_COMMANDS) {
            throw new IllegalArgumentException("Unknown flash command: " + aFlashCommand);
        }
        return FIRST_FLASH_COMMAND + aFlashCommand;
    }
}
