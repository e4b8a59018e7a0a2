package com.velnenor.cs.ma.identifier.command.impl;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;

/**
 * Matches an optional `*ZPPI: 23,` prefix and reports everything after it as SoftwareRev. No
 * quotes are stripped.
 */
public class ZPPI23v6ATCommandResultParser extends AbstractATCommandResultParser {
    /**
     * Contains the regexp used to parse the AT Command Result.
     */
    private static final String REGEXP = "(\\*ZPPI: 23,)?+(.+?)";

    /**
     * Creates a new instance of {@link ZPPI23v6ATCommandResultParser}.
     */
    public ZPPI23v6ATCommandResultParser() {
        super(REGEXP);
    }

    @Override
    Collection<DataIdentifier> getIdentifierNameValues(Matcher matcher) {
        Collection<DataIdentifier> dataIdentifiers = new ArrayList<DataIdentifier>();

        dataIdentifiers.add(new DataIdentifier("SoftwareRev", matcher.group(2)));

        return dataIdentifiers;
    }
}
