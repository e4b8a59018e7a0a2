/*
 * Models a request whose payload is a single mode byte. The constructor accepts only 0, 1 or 2,
 * and encodeToStream writes that byte as the whole payload.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

import java.io.IOException;
import java.io.OutputStream;

public class SetECCModeRequest extends ApplicationLayerCommand implements
        ApplicationLayerCommandNonStreamingInterface {
    private byte aMode;

    public SetECCModeRequest(byte aMode) throws ProtocolException {
        super(0x4d, false);
        this.aMode = aMode;
        // Because byte is signed, a value such as (byte) 0x80 arrives as -128 and fails the lower
        // bound; 3 through 127 fail the upper bound.
        if (aMode < 0 || aMode > 2) {
            throw new ProtocolException(
                    "Parameter 'Mode' in SetECCMode must be 0,1 or 2");
        }
    }

    public byte getMode() {
        return aMode;
    }

    @Override
    public void encodeToStream(OutputStream aOutputStream) throws IOException {
        aOutputStream.write(aMode);
    }
}
