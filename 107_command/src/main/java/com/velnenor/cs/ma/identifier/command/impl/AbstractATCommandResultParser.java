package com.velnenor.cs.ma.identifier.command.impl;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.velnenor.cs.ma.identifier.command.ATCommandException;
import com.velnenor.cs.ma.identifier.command.ATCommandResultParser;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for regex-driven parsers. The whole result must match the pattern, and subclasses
 * read capture groups from the resulting matcher.
 */
public abstract class AbstractATCommandResultParser implements ATCommandResultParser {
    /**
     * Contains the regexp used to parse the AT Command Result.
     */
    private final Pattern aPattern;

    /**
     * Creates a new instance of {@link AbstractATCommandResultParser}.
     * 
     * @param regex
     *            The regex to be used by the {@link #parse(String)} method.
     */
    public AbstractATCommandResultParser(String regex) {
        // The pattern is compiled once per parser and reused for every parse call; a compiled
        // Pattern can be shared between threads.
        aPattern = Pattern.compile(regex);
    }

    @Override
    public Collection<DataIdentifier> parse(String atCommandResult) throws ATCommandException {
        // A null result makes matcher throw NullPointerException, not ATCommandException.
        Matcher matcher = aPattern.matcher(atCommandResult);
        Collection<DataIdentifier> values;

        // matches() requires the entire input to match, not just a substring, so trailing text a
        // pattern does not allow makes parsing fail.
        if (matcher.matches()) {
            values = getIdentifierNameValues(matcher);
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("Failed to parse AT Command result. Result to parse was: ");
            builder.append(atCommandResult);

            // The raw result is included in the message so the failing device output can be seen.
            throw new ATCommandException(builder.toString());
        }

        return values;
    }

    /**
     * Parses the application result.
     * 
     * @param matcher
     *            The matcher used to retrieve the grouped AT Command result.
     * @return A {@link DataIdentifier}s.
     */
    abstract Collection<DataIdentifier> getIdentifierNameValues(Matcher matcher);
}
