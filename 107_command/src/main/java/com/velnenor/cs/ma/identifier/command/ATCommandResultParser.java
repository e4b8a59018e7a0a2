package com.velnenor.cs.ma.identifier.command;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;

import java.util.Collection;

/**
 * Turns the raw text a device returns for one AT command into one or more DataIdentifiers. A
 * single result may produce several values.
 */
public interface ATCommandResultParser {
    /**
     * Parses the result of an AT Command into a Valid {@link DataIdentifier} or {@link DataIdentifier}s.
     * 
     * @param atCommandResult
     *            The result of the AT Command if the read identifier is an AT Command.
     * @return A collection of {@link DataIdentifier}s.
     * @throws ATCommandException
     *             if there was a problem parsing the AT Command Result.
     */
    Collection<DataIdentifier> parse(String atCommandResult) throws ATCommandException;
}
