package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Issues a ReadAllUnitsReq command to the phone.
 *
 * This is used to read out all the units on TA in one single command.
 */
public class ReadAllTaUnitsRequest extends EmptyRequest implements
        ApplicationLayerCommandNonStreamingInterface {

    public ReadAllTaUnitsRequest() {
        // Command code 66 with no payload. All units come back in one response.
        super(66);
    }

    public static ReadAllTaUnitsRequest decodeFromStream(InputStream aParentInputStream)
            throws IOException {
        // Rejects any payload, because the request carries only its code.
        checkThatPayloadIsEmpty(aParentInputStream);

        return new ReadAllTaUnitsRequest();
    }

}
