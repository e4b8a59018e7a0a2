package com.velnenor.swup.servicelog.api;

/**
 * The <code>ServiceLogEntry</code> have the entry name, and the entry value.
 * If an entry should be excluded from the signature, the visible property
 * should be set to false.
 * 
 * @see ServiceLog
 */
public interface ServiceLogEntry {

    /**
     * Gets the name property of the <code>ServiceLog</code>.
     * 
     * @return the name of the service log
     */
    String getName();

    /**
     * Gets the value property of the <code>ServiceLog</code>.
     * 
     * @return the value of the service log
     */
    Object getValue();

    /**
     * Gets the visible property of the <code>ServiceLog</code>.
     * Tells if this entry should be added to the signature or not. 
     * 
     * @return true if the service log entry is visible, false otherwise
     */
    boolean isVisible();

    /**
     * Gets the string used to delimit the entry name and value.
     * 
     * @return the separator
     */
    String getNameValueSeparator();
}
