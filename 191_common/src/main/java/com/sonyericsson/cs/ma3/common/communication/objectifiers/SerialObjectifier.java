package com.sonyericsson.cs.ma3.common.communication.objectifiers;

import com.sonyericsson.cs.ma3.common.data.ng.FileExtension;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Objectifier of resources stored with java serialization (extension "ser").
 */
public class SerialObjectifier implements Objectifier {

    /** The file extension of serialized resources. */
    private static final FileExtension EXTENSION = new FileExtension("ser");

    @Override
    public <T> T objectify(InputStream pInputStream, Class<T> pClass) throws IOException,
            ClassNotFoundException {
        // Not closed: closing the object stream would close the caller's stream.
        ObjectInputStream vObjectStream = new ClassAwareObjectInputStream(pInputStream,
                pClass.getClassLoader());
        Object vObject = vObjectStream.readObject();
        if (vObject != null && !pClass.isInstance(vObject)) {
            throw new IOException("Expected an object of " + pClass.getName() + ", got: "
                    + vObject.getClass().getName());
        }
        return pClass.cast(vObject);
    }

    @Override
    public FileExtension getExtension() {
        return EXTENSION;
    }

    /**
     * Object input stream that resolves classes with the class loader of the expected class first,
     * as the default one may not see them when run in an OSGi framework.
     */
    private static final class ClassAwareObjectInputStream extends ObjectInputStream {

        /** The class loader to try first, may be <code>null</code>. */
        private final ClassLoader aClassLoader;

        /**
         * Creates the stream.
         *
         * @param pInputStream the stream to read from
         * @param pClassLoader the class loader to try first, may be <code>null</code>
         * @throws IOException if the stream header cannot be read
         */
        ClassAwareObjectInputStream(InputStream pInputStream, ClassLoader pClassLoader)
                throws IOException {
            super(pInputStream);
            aClassLoader = pClassLoader;
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass pDesc) throws IOException,
                ClassNotFoundException {
            if (aClassLoader != null) {
                try {
                    return Class.forName(pDesc.getName(), false, aClassLoader);
                } catch (ClassNotFoundException e) {
                    // Try the default resolution below
                }
            }
            return super.resolveClass(pDesc);
        }
    }
}
