package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandStreamingInterface;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This command requests us to stay in loader mode so the loader can get updated.
 */
public class LoaderOnLoaderRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandStreamingInterface {

    /** Stream with loader update data */
    private InputStream aInputStream = null;


    /**
     * Create command.
     */
    public LoaderOnLoaderRequest() {
        // Command code 8. The raw loader update bytes follow the header with no framing of their
        // own.
        super(8, false);
    }

    /**
     * Decode a command from stream.
     *
     * @param aInputStream the stream where the command is transported over
     * @return the decoded command
     */
    public static LoaderOnLoaderRequest decodeFromStream(InputStream aInputStream) {
        // Nothing is read here. The caller's stream is kept whole so the consumer reads the update
        // data directly from the transport.
        LoaderOnLoaderRequest lReturnValue = new LoaderOnLoaderRequest();

        lReturnValue.aInputStream = aInputStream;

        return lReturnValue;
    }

    /** {@inheritDoc} */
    @Override
    public OutputStream createOutputStream(OutputStream aParentOutputStream) {
        // The payload is written straight to the parent stream with no wrapping, so the caller
        // writes the raw loader bytes itself.
        return aParentOutputStream;
    }

    /** {@inheritDoc} */
    @Override
    public InputStream getInputStream() {
        return aInputStream;
    }

}
