/*
 * Turns a whole AT command result into a single SoftwareRev data identifier, with no regex
 * matching like the other parsers use.
 */
package com.velnenor.cs.ma.identifier.command.impl;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.velnenor.cs.ma.identifier.command.ATCommandException;
import com.velnenor.cs.ma.identifier.command.ATCommandResultParser;

import java.util.ArrayList;
import java.util.Collection;

public class GMRATCommandResultParser implements ATCommandResultParser {

    @Override
    public Collection<DataIdentifier> parse(String atCommandResult) throws ATCommandException {
        Collection<DataIdentifier> dataIdentifiers = new ArrayList<DataIdentifier>();

        // The raw result is stored as given, without trimming or checking, so this method never
        // throws ATCommandException itself.
        dataIdentifiers.add(new DataIdentifier("SoftwareRev", atCommandResult));

        return dataIdentifiers;
    }

}
