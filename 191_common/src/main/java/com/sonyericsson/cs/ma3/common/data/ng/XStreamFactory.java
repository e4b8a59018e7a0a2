package com.sonyericsson.cs.ma3.common.data.ng;

import com.thoughtworks.xstream.XStream;

/**
 * Creates the XStream instances that read and write the XML resources. The caller allows the
 * types it reads and processes their annotations.
 */
public class XStreamFactory {

    /**
     * Creates an XStream instance.
     *
     * @return a new XStream instance, with the class loader of this class
     */
    public XStream createXStreamInstance() {
        XStream vXStream = new XStream();
        vXStream.setClassLoader(XStreamFactory.class.getClassLoader());
        return vXStream;
    }
}
