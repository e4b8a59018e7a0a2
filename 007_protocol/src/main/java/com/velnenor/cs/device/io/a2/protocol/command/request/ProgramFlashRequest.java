package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandStreamingInterface;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This command is for updating firmware to the phone.
 */
public class ProgramFlashRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandStreamingInterface {

    private InputStream aInputStream = null;

    /**
     * Create command.
     */
    public ProgramFlashRequest() {
        // Command code 15. The firmware data follows as an unframed stream.
        super(15, false);
    }

    /**
     * Decode a command from stream.
     *
     * @param aInputStream the stream where the command is transported over
     * @return the decoded command
     */
    public static ProgramFlashRequest decodeFromStream(InputStream aInputStream) {
        // Keeps the transport stream so the receiver can read the firmware bytes as they arrive,
        // without buffering.
        ProgramFlashRequest lReturnValue = new ProgramFlashRequest();

        lReturnValue.aInputStream = aInputStream;

        return lReturnValue;
    }

    /** {@inheritDoc} */
    @Override
    public OutputStream createOutputStream(OutputStream aParentOutputStream) {
        // No header bytes are added. The caller writes the firmware data straight to the parent
        // stream.
        return aParentOutputStream;
    }

    /** {@inheritDoc} */
    @Override
    public InputStream getInputStream() {
        return aInputStream;
    }

}
