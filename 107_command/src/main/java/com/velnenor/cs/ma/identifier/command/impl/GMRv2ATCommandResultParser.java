package com.velnenor.cs.ma.identifier.command.impl;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;

/**
 * Reads a "+GMR:" header followed by exactly thirteen CRLF-terminated lines. Any other line count
 * or line ending fails the full match.
 */
public class GMRv2ATCommandResultParser extends AbstractATCommandResultParser {
    /**
     * Contains the regexp used to parse the AT Command Result.
     */
    private static final String REGEXP = "(\\+GMR:\r\n){1}(.*\r\n)(.*\r\n)(.*\r\n)(.*\r\n)(.*\r\n)(.*\r\n)(.*\r\n)(.*\r\n)(.*\r\n)(.*\r\n)(.*\r\n)(.*\r\n)(.*\r\n)";

    /**
     * Representing the group with the software revision value.
     */
    private static final int SOFTWARE_REV_GROUP = 11;

    /**
     * Representing the group with the CDA value.
     */
    private static final int CDA_GROUP = 12;

    /**
     * Creates a new instance of {@link GMRv2ATCommandResultParser}.
     */
    public GMRv2ATCommandResultParser() {
        super(REGEXP);
    }

    @Override
    Collection<DataIdentifier> getIdentifierNameValues(Matcher matcher) {
        Collection<DataIdentifier> dataIdentifiers = new ArrayList<DataIdentifier>();

        // trim removes the CRLF kept inside the group, along with any surrounding spaces.
        dataIdentifiers.add(new DataIdentifier("SoftwareRev", matcher.group(SOFTWARE_REV_GROUP).trim()));
        dataIdentifiers.add(new DataIdentifier("CDA", matcher.group(CDA_GROUP).trim()));

        return dataIdentifiers;
    }
}
