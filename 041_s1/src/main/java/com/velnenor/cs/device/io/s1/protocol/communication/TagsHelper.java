/*
 * Turns a null-terminated ASCII tag list from an S1 message into a Properties map of tag names to
 * values. decodeTags strips the terminating zero byte, then parseTags normalizes the trailing
 * semicolons and tries the quoted form TAG="VALUE"; first, falling back to the unquoted form
 * TAG=VALUE; only if the quoted pass finds nothing. Every malformed input ends in a logged warning
 * and a ProtocolException; a list that is empty or only whitespace yields an empty map.
 */
package com.velnenor.cs.device.io.s1.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.s1.protocol.logging.S1ProtocolErrorCodes;

import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * To be used for parsing tag lists of the S1 protocol.
 *
 */
public final class TagsHelper
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Both pair patterns are applied with find, so text between matches is skipped; a name group
     * may still pick up leading spaces, which the name check then rejects. For example 'A="1";
     * B="2";' yields the name ' B' and fails.
     */
    private static final Pattern TAG_PAIR_PATTERN = Pattern.compile("([^=]*)=\"([^\"]*)\";");
    private static final Pattern INCORRECT_TAG_PAIR_PATTERN_WITHOUT_QUOTATION_MARKS =
            Pattern.compile("([^=]*)=([^;]*);");

    /**
     * A name must be non-empty and free of '=', quotes, spaces, tabs and semicolons; a value may
     * be empty but must hold no quote.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("^([^=\" \t;]+)$");
    private static final Pattern TAG_VALUE_PATTERN = Pattern.compile("^([^\"]*)$");

    private static final String S1_PROTOCOL_VIOLATION = "S1 protocol violation: ";

    private TagsHelper()
    {
        // Static usage
    }

    /**
     * Decode a whole bytes array to tags.
     * @param pTags the null terminated tag list.
     * @return the decoded tags as Properties object.
     * @throws ProtocolException if the tag list can not be parsed.
     */
    public static Properties decodeTags(byte[] pTags) throws ProtocolException
    {
        byte[] vTagsAsBytes = removeNullTermination(pTags);

        // Decoded as US-ASCII, so bytes above 127 become replacement characters rather than
        // causing an error.
        String vTags = new String(vTagsAsBytes, StandardCharsets.US_ASCII);

        aLogger.debug("Tags: " + vTags);

        return parseTags(vTags);
    }

    private static byte[] removeNullTermination(byte[] pTags)
            throws ProtocolException
    {
        // Only one trailing zero byte is removed; an array that is empty or ends in any other byte
        // is rejected.
        if (pTags.length >= 1 && pTags[pTags.length - 1] == 0x00)
        {
            byte[] vResult = new byte[pTags.length - 1];
            System.arraycopy(pTags, 0, vResult, 0, pTags.length - 1);
            return vResult;
        }
        else
        {
            String vMessage = "Unable to parse tags, no null termination found.";
            aLogger.warn(S1ProtocolErrorCodes.EC_F6_037, S1_PROTOCOL_VIOLATION + vMessage);
            throw new ProtocolException(vMessage);
        }
    }

    private static Properties parseTags(String pTags) throws ProtocolException
    {
        Properties vResult = new Properties();

        String vTags = pTags.trim();
        if ("".equals(vTags))
        {
            // There are no tags, so return empty result
            // empty tag is not a problem either, it is allowed.
            return vResult;
        }

        // Collapses repeated trailing semicolons and ensures one is present, so the last pair
        // matches patterns that require a closing semicolon; for example 'A="1";;;' becomes
        // 'A="1";' and 'A="1"' becomes 'A="1";'.
        while (vTags.endsWith(";;"))
        {
            // Reduce trailing duplicate semicolons to one.
            vTags = vTags.substring(0, vTags.length() - 1);
        }
        if (!vTags.endsWith(";"))
        {
            vTags = vTags + ";";
        }
        if (vTags.trim().startsWith(";"))
        {
            String vMessage = "Tags string violates S1 standard (starts with semicolon). " +
                    "Entire tag string: " + pTags;
            aLogger.warn(S1ProtocolErrorCodes.EC_F6_038, S1_PROTOCOL_VIOLATION + vMessage);
            throw new ProtocolException(vMessage);
        }

        try
        {
            // The unquoted pattern is tried only when no quoted pair was found, so a list with at
            // least one quoted pair is never reparsed without quotes.
            vResult = parseCorrectFormattedTags(vTags);

            if (vResult.isEmpty())
            {
                // Fall back to tags without quotation marks.
                vResult = parseTagsWithoutQuotationMarks(vTags);
            }

        }
        catch (ProtocolException vGpve)
        {
            // Validation errors from either pass are logged again and rethrown with a message
            // quoting the whole tag list.
            String vMessage = " Error parsing Tag-List: " + pTags;
            aLogger.warn(S1ProtocolErrorCodes.EC_F6_039, S1_PROTOCOL_VIOLATION + vMessage);
            aLogger.trace(vGpve);
            throw new ProtocolException(vMessage);
        }

        // Non-empty input where neither pattern matched is rejected, unlike blank input which
        // returned an empty map earlier.
        if (vResult.isEmpty())
        {
            String vMessage = "Tags string violates S1 standard " +
                    "(Did not get any match on pattern: " +
                    "TAG=\"VALUE\"; or any of the specification exceptions from Flash and Security). " +
                    "Entire tag string: " + pTags;
            aLogger.warn(S1ProtocolErrorCodes.EC_F6_03A, S1_PROTOCOL_VIOLATION + vMessage);
            throw new ProtocolException(vMessage);
        }

        return vResult;
    }

    private static Properties parseCorrectFormattedTags(String pTags)
            throws ProtocolException
    {
        // S1 protocol compliant tag listing TAG="Value";
        return parseTagsWithPattern(pTags, TAG_PAIR_PATTERN);
    }

    private static Properties parseTagsWithoutQuotationMarks(String pTags)
            throws ProtocolException
    {
        // Tag listing without quotation marks TAG=Value;
        return parseTagsWithPattern(pTags, INCORRECT_TAG_PAIR_PATTERN_WITHOUT_QUOTATION_MARKS);

    }

    private static Properties parseTagsWithPattern(String pTags, Pattern pPattern)
            throws ProtocolException
    {
        Properties vResult = new Properties();

        Matcher vMatcher = pPattern.matcher(pTags);

        // Each found pair is validated before storing; one bad pair aborts the whole parse, and a
        // repeated name keeps the last value.
        while (vMatcher.find())
        {
            if (vMatcher.groupCount() == 2)
            {
                final String vTagName = vMatcher.group(1);
                final String vTagValue = vMatcher.group(2);

                if (TAG_PATTERN.matcher(vTagName).matches() && TAG_VALUE_PATTERN.matcher(vTagValue).matches())
                {
                    vResult.setProperty(vTagName, vTagValue);
                }
                else
                {
                    String vMessage = "Error parsing tag-list. Tag name and/or tag value mismatch. "
                            + "TagName: "
                            + vTagName
                            + " TagValue: " + vTagValue;
                    aLogger.warn(S1ProtocolErrorCodes.EC_F6_03B, S1_PROTOCOL_VIOLATION + vMessage);
                    throw new ProtocolException(vMessage);

                }
            }
            else
            {
                String vMessage = "Error parsing tag-list.";

                aLogger.warn(S1ProtocolErrorCodes.EC_F6_03C, S1_PROTOCOL_VIOLATION + vMessage);
                throw new ProtocolException(vMessage);
            }

        }
        return vResult;
    }
}
