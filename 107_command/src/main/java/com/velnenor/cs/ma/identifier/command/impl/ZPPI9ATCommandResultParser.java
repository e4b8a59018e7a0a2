/*
 * Turns a ZPPI 9 AT command reply into a single DataIdentifier named CDFVer. The base parser
 * receives the pattern, and the value comes from its second group.
 */
package com.velnenor.cs.ma.identifier.command.impl;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;

/**
 * Result parser for 'ZPPI9' AT command.
 */
public class ZPPI9ATCommandResultParser extends AbstractATCommandResultParser {

    /**
     * The quoted prefix and closing quote are each optional and possessive, so a bare reply
     * without them still fits the pattern.
     */
    private static final String REGEXP = "(\\*ZPPI: 9,\")?+(.+?)(\")?+";

    public ZPPI9ATCommandResultParser() {
        super(REGEXP);
    }

    @Override
    /* package */ Collection<DataIdentifier> getIdentifierNameValues(Matcher pattern) {
        Collection<DataIdentifier> dataIdentifiers = new ArrayList<>();
        dataIdentifiers.add(new DataIdentifier("CDFVer", pattern.group(2)));
        return dataIdentifiers;
    }
}
