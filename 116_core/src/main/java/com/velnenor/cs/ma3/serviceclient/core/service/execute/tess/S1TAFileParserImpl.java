package com.velnenor.cs.ma3.serviceclient.core.service.execute.tess;

import com.velnenor.cs.ma.domain.ta.TAFileParserImpl;

import java.io.InputStream;

/**
 * {@link TAFileParserImpl} implementation for S1.
 *
 */
public class S1TAFileParserImpl extends TAFileParserImpl {

    /**
     * Create a ta file parser without a ta file.
     */
    public S1TAFileParserImpl() {
        super();
    }

    /**
     * Create a ta file parser with a ta file.
     *
     * @param taFileStream
     *            The ta file stream
     */
    public S1TAFileParserImpl(InputStream taFileStream) {
        super(taFileStream);
    }

    @Override
    public boolean overridePartition() {
        // Always true for this parser, unlike the base behavior it overrides.
        return true;
    }
}
