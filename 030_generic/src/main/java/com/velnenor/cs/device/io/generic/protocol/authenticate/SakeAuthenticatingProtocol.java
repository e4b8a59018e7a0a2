package com.velnenor.cs.device.io.generic.protocol.authenticate;

import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * Interface for protocols which support SAKE authentication.
 *
 */
public interface SakeAuthenticatingProtocol {

    /**
     * These arrays are public and mutable, and are shared by all implementations. Writing to them
     * changes every later request.
     */
    static final byte[] HELLO_REQUEST = createHelloRequest();

    static final byte[] VERIFY_DEVICE_CERT_REQUEST = createVerifyDeviceCertRequest();

    private static byte[] createHelloRequest() {
        // The five-byte hello request is all zero except byte 1, which is 0x1.
        final byte[] vRequest = new byte[5];
        vRequest[1] = 0x1;

        return vRequest;
    }

    private static byte[] createVerifyDeviceCertRequest() {
        // The four-byte request has only bytes 1 and 3 set to 0x1.
        final byte[] vRequest = new byte[4];
        vRequest[1] = 0x1;
        vRequest[3] = 0x1;

        return vRequest;
    }

    /**
     * Sends a SAKE Hello message to the device and returns the SAKE Hello response.
     *
     * @param pChannel The channel used for communication
     *
     * @return if successful a sake hello device id
     */
    byte[] getSakeHello(GenericChannel pChannel) throws IOException;

    /**
     * Verifies a device's certificate. Raises an exception if the device could not
     * authenticate SAKE.
     *
     * @param pDeviceCert certificate to verify
     * @param pChannel The channel used for communication
     */
    void verifySakeDeviceCert(final byte[] pDeviceCert, GenericChannel pChannel)
        throws IOException;
}
