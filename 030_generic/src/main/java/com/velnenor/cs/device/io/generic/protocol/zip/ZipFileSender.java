package com.velnenor.cs.device.io.generic.protocol.zip;

import com.velnenor.cs.device.io.generic.protocol.filesystem.FileCreatingProtocol;
import com.velnenor.cs.device.io.generic.protocol.filesystem.GenericFileCreator;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * Sends the contents of Zip files to the device
 */
public class ZipFileSender  {

    /**
     *
     * @param xfsProtocol the FileCreatingProtocol object used to send to the device
     * @param channel channel used to be able to send data on
     * @param stream the Zip file as an input stream
     * @return true if the zip file was successfully handled
     * @throws IOException on io errors
     */
    public boolean sendZipFile(FileCreatingProtocol xfsProtocol, GenericChannel channel,
        InputStream stream) throws IOException {

        // A new creator and helper are made for each call, so the extracted-directory set starts
        // empty for every ZIP file.
        GenericFileCreator fileCreater = new GenericFileCreator(xfsProtocol, channel);

        new ZipFileHelper(fileCreater)
            .sendFile(new ZippedFileSet(new ZipInputStream(stream)));

        // Always returns true; failures are reported only as an IOException.
        return true;
    }
}
