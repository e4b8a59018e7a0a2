package com.sonyericsson.cs.ma3.common.communication.objectifiers;

import com.sonyericsson.cs.ma3.common.data.ng.FileExtension;
import com.sonyericsson.cs.ma3.common.data.ng.XStreamFactory;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Objectifier of resources stored as XStream XML (extension "xml").
 */
public class XStreamXmlObjectifier implements Objectifier {

    /** The file extension of XML resources. */
    private static final FileExtension EXTENSION = new FileExtension("xml");

    /** The packages whose classes the XML may name, besides the standard types. */
    private static final String[] ALLOWED_TYPES = new String[] {
        "com.sonyericsson.cs.ma3.common.**"
    };

    /** Creates the XStream instances. */
    private final XStreamFactory aXStreamFactory = new XStreamFactory();

    @Override
    public <T> T objectify(InputStream pInputStream, Class<T> pClass) throws IOException {
        XStream vXStream = aXStreamFactory.createXStreamInstance();
        vXStream.processAnnotations(pClass);
        // Resolves the named classes with the loader of the expected class rather than XStream's
        // own.
        vXStream.setClassLoader(pClass.getClassLoader());
        vXStream.allowTypesByWildcard(ALLOWED_TYPES);
        vXStream.allowTypeHierarchy(pClass);
        try {
            Object vObject = vXStream.fromXML(pInputStream);
            if (vObject != null && !pClass.isInstance(vObject)) {
                throw new IOException("Expected an object of " + pClass.getName() + ", got: "
                        + vObject.getClass().getName());
            }
            return pClass.cast(vObject);
        } catch (XStreamException e) {
            throw new IOException("Failed to read XML of " + pClass.getName() + ": "
                    + e.getMessage(), e);
        }
    }

    @Override
    public FileExtension getExtension() {
        return EXTENSION;
    }
}
