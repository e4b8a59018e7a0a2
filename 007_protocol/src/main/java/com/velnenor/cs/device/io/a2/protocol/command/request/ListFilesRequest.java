package com.velnenor.cs.device.io.a2.protocol.command.request;

/**
 * Tells the phone that we want to acquire the directory listing.
 */
public class ListFilesRequest extends EmptyRequest {

    /**
     * Creates a new command.
     */
    public ListFilesRequest() {
        // Command code 45 with no payload, because the request carries nothing beyond its code.
        super(45);
    }

}
