/*
 * Turns a ZPPI 8 AT command reply into a single DataIdentifier named CDA. The base parser receives
 * the pattern, and the value comes from its second group.
 */
package com.velnenor.cs.ma.identifier.command.impl;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;

/**
 * Result parser for 'ZPPI8' AT command.
 */
public class ZPPI8v6ATCommandResultParser extends AbstractATCommandResultParser {

    /**
     * The optional prefix accepts "8," or "08,". Being possessive, it is never given back once
     * matched, so group 2 holds only what follows it.
     */
    private static final String REGEXP = "(\\*ZPPI: 0?+8,)?+(.+?)";

    public ZPPI8v6ATCommandResultParser() {
        super(REGEXP);
    }

    @Override
    /* package */ Collection<DataIdentifier> getIdentifierNameValues(Matcher pattern) {
        Collection<DataIdentifier> dataIdentifiers = new ArrayList<>();
        dataIdentifiers.add(new DataIdentifier("CDA", pattern.group(2)));
        return dataIdentifiers;
    }
}
