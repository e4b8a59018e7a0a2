/*
 * Defines command 0x2C, whose empty body is encoded by EmptyRequest.
 */
package com.velnenor.cs.device.io.a2.protocol.command.request;

public class ListDirectoriesRequest extends EmptyRequest {

    public ListDirectoriesRequest() {
        super(0x2C);
    }


}
