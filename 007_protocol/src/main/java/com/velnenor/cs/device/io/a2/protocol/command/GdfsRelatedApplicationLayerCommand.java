package com.velnenor.cs.device.io.a2.protocol.command;

/**
 * Abstract class for application layer commands that work on one of the two GDFS areas.
 *
 * Each GDFS command exists once for the access GDFS (GDFS id 0) and once for the application
 * GDFS (GDFS id 1), under two command codes. The GDFS id is not part of the payload; it only
 * selects which of the two command codes the command is sent and decoded with.
 */
public abstract class GdfsRelatedApplicationLayerCommand extends ApplicationLayerCommand {

    /** GDFS id of the access GDFS. */
    private static final int GDFS_ID_ACCESS = 0;

    /** GDFS id of the application GDFS. */
    private static final int GDFS_ID_APPLICATION = 1;

    /**
     * Constructor.
     *
     * @param aGdfsId
     *            GDFS id, 0 for the access GDFS and 1 for the application GDFS.
     * @param aAccessGdfsCommand
     *            Command ID of the command for the access GDFS.
     * @param aApplicationGdfsCommand
     *            Command ID of the command for the application GDFS.
     * @param aResponse
     *            determines whether this is a response to a command or not.
     * @throws IllegalArgumentException
     *             if the GDFS id is neither 0 nor 1.
     */
    protected GdfsRelatedApplicationLayerCommand(final int aGdfsId, final int aAccessGdfsCommand,
            final int aApplicationGdfsCommand, final boolean aResponse) {
        super(getCommandForGdfs(aGdfsId, aAccessGdfsCommand, aApplicationGdfsCommand), aResponse);
    }

    /**
     * Selects the command ID for a GDFS id.
     *
     * @param aGdfsId
     *            GDFS id, 0 for the access GDFS and 1 for the application GDFS.
     * @param aAccessGdfsCommand
     *            Command ID of the command for the access GDFS.
     * @param aApplicationGdfsCommand
     *            Command ID of the command for the application GDFS.
     * @return The command ID to use.
     */
    private static int getCommandForGdfs(final int aGdfsId, final int aAccessGdfsCommand,
            final int aApplicationGdfsCommand) {
        switch (aGdfsId) {
        case GDFS_ID_ACCESS:
            return aAccessGdfsCommand;
        case GDFS_ID_APPLICATION:
            return aApplicationGdfsCommand;
        default:
            throw new IllegalArgumentException("Unknown GDFS id: " + aGdfsId);
        }
    }
}
