package com.velnenor.cs.ma.identifier.command.impl;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;

/**
 * Matches an optional `*ZPPI: 8,"` prefix and optional closing quote, and reports the quoted text
 * as CDA.
 */
public class ZPPI8ATCommandResultParser extends AbstractATCommandResultParser {
    /**
     * Contains the regexp used to parse the AT Command Result.
     */
    private static final String REGEXP = "(\\*ZPPI: 8,\")?+(.+?)(\")?+";

    /**
     * Creates a new instance of {@link ZPPI8ATCommandResultParser}.
     */
    public ZPPI8ATCommandResultParser() {
        super(REGEXP);
    }

    @Override
    Collection<DataIdentifier> getIdentifierNameValues(Matcher matcher) {
        Collection<DataIdentifier> dataIdentifiers = new ArrayList<DataIdentifier>();

        dataIdentifiers.add(new DataIdentifier("CDA", matcher.group(2)));

        return dataIdentifiers;
    }
}
