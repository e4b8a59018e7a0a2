package com.sonyericsson.cs.ma3.common.communication.objectifiers;

import com.sonyericsson.cs.ma3.common.data.ng.FileExtension;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates objects from the stored (generated) form of a resource. Each implementation reads one
 * format, named by the file extension of the resources in that format.
 */
public interface Objectifier {

    /**
     * Reads an object of the given class from the stream. The stream is not closed.
     *
     * @param <T> the type of the object
     * @param pInputStream the stream holding the object in the format of this objectifier
     * @param pClass the class of the object
     * @return the object
     * @throws IOException if the stream cannot be read or does not hold an object of the class
     * @throws ClassNotFoundException if a class named in the stream is not known here
     */
    <T> T objectify(InputStream pInputStream, Class<T> pClass) throws IOException,
            ClassNotFoundException;

    /**
     * Gets the file extension of the resources in the format of this objectifier.
     *
     * @return the file extension
     */
    FileExtension getExtension();
}
