package com.velnenor.cs.ma.client.script.expreval.dataobjectinterface;

import java.io.InputStream;

/**
 * Represents a file object type.
 */
public interface FileVersionInterface extends ObjectInterface
{
    /**
     * Get the file name.
     * 
     * @return File name as String.
     */
    String getName();

    long getId();

    String getVersion();

    int getSize();

    /**
     * Get property as string.
     * 
     * @param aProperty
     *            Property name.
     * @return Propertys string value.
     */
    String getPropertyAsString(String aProperty);

    /**
     * Get property as int.
     * 
     * @param aProperty
     *            Property name.
     * @return Propertys integer value.
     */
    int getPropertyAsInt(String aProperty);

    /**
     * Gives the file's content as a stream.
     */
    InputStream getInputStream();

    /**
     * Returns a tag that classifies the file type.
     */
    String getFileTypeTag();

    Object getDataFileProperties();
}
