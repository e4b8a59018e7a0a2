package com.velnenor.swup.servicelog.api;

import java.util.Enumeration;

/**
 * The <code>ServiceLog</code> interface represents the logging functionality.
 * The <code>list</code> gives information about all the entries in the service log.
 * <p>
 * If the user wants the signature to exclude some types of entries in the service log
 * the <code>ServiceLogEntry</code> property visible has to be set to false. Default
 * visible has to be set to true.
 * 
 * @see ServiceLogEntry
 */
public interface ServiceLog {

    /**
     * Checks whether the given entry exists in log or not.
     * 
     * @param entry the entry to check presence for
     * @return true if the given entry exists, false otherwise
     */
    boolean contains(ServiceLogEntry entry);
    
    /**
     * Returns an enumeration of the entries in the log. Use the Enumeration
     * methods on the returned object to fetch the keys and values.
     * 
     * @return an enumeration of the values in log
     */
    Enumeration<String> list();

    /**
     * Returns an enumeration of the entries in the log. Use the Enumeration
     * methods on the returned object to fetch the keys and the values.
     * 
     * @return an enumeration of the values in log
     * @see Enumeration
     */
    Enumeration<ServiceLogEntry> entries();

    /**
     * Appends the given entry to the list in the log if the entry is not present
     * in the list. Otherwise the value of the already existing entry is replaced with
     * the value from the given entry.
     * 
     * @param entry the entry to add and replace entry with the same key
     * @return false if the given entry already exists with the same value, true otherwise
     */
    boolean add(ServiceLogEntry entry);
    
    /**
     * Returns an entry for the specified name of the service log.
     * If the log is updated after the entry is retrieved, the entry
     * should <b>not</b> be updated.
     * 
     * @param name of the service log entry
     * @return the entry with the given key, null otherwise
     */
    ServiceLogEntry get(String name);
    
    /**
     * Returns token used to delimit entries in log.
     * 
     * @return the separator
     */
    String getEntrySeparator();

}
