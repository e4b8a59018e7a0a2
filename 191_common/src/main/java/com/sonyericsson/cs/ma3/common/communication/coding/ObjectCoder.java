package com.sonyericsson.cs.ma3.common.communication.coding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

/**
 * Encodes and decodes the objects sent between client and server: an array of objects written
 * with java serialization, optionally followed by the raw content of a file.
 */
public final class ObjectCoder {

    /** Size of the buffer used when copying a file. */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Private constructor, only static methods.
     */
    private ObjectCoder() {
        // Nothing to do
    }

    /**
     * Writes the objects to the stream, then the content of the file if one is given, and closes
     * the stream.
     *
     * @param pOutputStream the stream to write to
     * @param pObjects the objects to write, all serializable
     * @param pFile a file whose content follows the objects, may be <code>null</code>
     * @throws IOException if writing fails
     */
    public static void encodeObjectStream(OutputStream pOutputStream, Object[] pObjects, File pFile)
            throws IOException {
        ObjectOutputStream vObjectStream = new ObjectOutputStream(pOutputStream);
        try {
            vObjectStream.writeObject(pObjects);
            vObjectStream.flush();
            if (pFile != null) {
                InputStream vFileStream = new FileInputStream(pFile);
                try {
                    byte[] vBuffer = new byte[BUFFER_SIZE];
                    int vRead;
                    while ((vRead = vFileStream.read(vBuffer)) != -1) {
                        pOutputStream.write(vBuffer, 0, vRead);
                    }
                } finally {
                    vFileStream.close();
                }
                pOutputStream.flush();
            }
        } finally {
            vObjectStream.close();
        }
    }

    /**
     * Reads an array of objects, as written by
     * {@link #encodeObjectStream(OutputStream, Object[], File)}, and closes the stream.
     *
     * @param pInputStream the stream to read from
     * @return the objects
     * @throws IOException if reading fails or the stream holds no object array
     * @throws ClassNotFoundException if the class of a read object is not known here
     */
    public static Object[] decodeObjectInputStream(InputStream pInputStream) throws IOException,
            ClassNotFoundException {
        ObjectInputStream vObjectStream = new ObjectCoderInputStream(pInputStream);
        try {
            Object vObject = vObjectStream.readObject();
            if (!(vObject instanceof Object[])) {
                throw new IOException("Expected an array of objects, got: "
                        + (vObject == null ? "null" : vObject.getClass().getName()));
            }
            return (Object[]) vObject;
        } finally {
            vObjectStream.close();
        }
    }

    /**
     * Object input stream that also looks for classes with the class loader of this library and
     * the context class loader, as the default one may not see them when run in an OSGi framework.
     */
    private static final class ObjectCoderInputStream extends ObjectInputStream {

        /**
         * Creates the stream.
         *
         * @param pInputStream the stream to read from
         * @throws IOException if the stream header cannot be read
         */
        ObjectCoderInputStream(InputStream pInputStream) throws IOException {
            super(pInputStream);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass pDesc) throws IOException,
                ClassNotFoundException {
            try {
                return super.resolveClass(pDesc);
            } catch (ClassNotFoundException e) {
                try {
                    return Class.forName(pDesc.getName(), false, ObjectCoder.class.getClassLoader());
                } catch (ClassNotFoundException e2) {
                    ClassLoader vContextLoader = Thread.currentThread().getContextClassLoader();
                    if (vContextLoader == null) {
                        throw e;
                    }
                    return Class.forName(pDesc.getName(), false, vContextLoader);
                }
            }
        }
    }
}
