/*
 * A payload-free request on EmptyRequest; the class declares only a constructor that fixes its
 * superclass value.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommandNonStreamingInterface;

/**
 * Starts part96 negotiation
 */
public class Part96InitRequest extends EmptyRequest implements
        ApplicationLayerCommandNonStreamingInterface {

    public Part96InitRequest() {
        super(70);
    }

}
