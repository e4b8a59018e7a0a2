/*
 * Models a request whose payload is a certificate given as raw bytes. encodeToStream writes those
 * bytes unchanged, with no length check, and the class defines no decoder.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.OutputStream;

public class VerifyDevCertRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {
    private byte[] aDevCert;

    public VerifyDevCertRequest(byte[] aDevCert) {
        super(0x51, false);
        // The caller's array reference is stored without copying, so later changes to that array
        // alter what gets encoded.
        this.aDevCert = aDevCert;
    }

    @Override
    public void encodeToStream(OutputStream aOutputStream) throws IOException {
        aOutputStream.write(aDevCert);
    }
}
