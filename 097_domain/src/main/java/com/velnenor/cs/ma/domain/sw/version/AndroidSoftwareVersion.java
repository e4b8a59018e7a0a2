/*
 * Parses and orders Android-style software version strings like the example below. Such a string
 * has a release code of two or three numbers, a letter, and two more numbers. parse turns the text
 * into four field objects, compareTo orders versions field by field, and getAsString joins the
 * fields back with dots. isValidString is a stricter pattern check that parse does not apply
 * itself.
 */
package com.velnenor.cs.ma.domain.sw.version;

import com.velnenor.cs.generic.string.StringUtility;

import java.util.regex.Pattern;

public class AndroidSoftwareVersion implements Comparable<AndroidSoftwareVersion>
{
    // Example: "28.3.1.A.1.187"
    private static final String REG_EXP_STR = "^[0-9]{1,3}(\\.[0-9]{1,3}){1,2}\\.[A-Z]\\.[0-9]{1,3}\\.[0-9]{1,4}$";

    private static final Pattern SW_VER_PATTERN = Pattern.compile(REG_EXP_STR);

    private final TargetReleaseCodeField aTargetReleaseCode;
    private final CharVersionField aBranchTargetIndicator;
    private final NumericVersionField aReleaseBranchIndicator;
    private final NumericVersionField aSequenceNbr;


    AndroidSoftwareVersion(final TargetReleaseCodeField targetReleaseCode, final CharVersionField branchTargetIndicator,
            final NumericVersionField releaseBranchIndicator, final NumericVersionField sequenceNbr)
    {
        aTargetReleaseCode = targetReleaseCode;
        aBranchTargetIndicator = branchTargetIndicator;
        aReleaseBranchIndicator = releaseBranchIndicator;
        aSequenceNbr = sequenceNbr;
    }

    public static boolean isValidString(final String versionText)
    {
        if (versionText == null) { return false; }

        // Surrounding whitespace is ignored here, as it is in parse.
        return SW_VER_PATTERN.matcher(versionText.trim()).matches();
    }


    public static AndroidSoftwareVersion parse(final String version) throws IllegalArgumentException
    {
        // A null version fails here with NullPointerException. The token count decides the layout:
        // "28.3.1.A.1.187" gives six tokens, meaning release code 28.3.1, letter A, release branch
        // 1 and sequence 187, while "28.3.A.1.187" gives five tokens and a two-number release
        // code.
        String [] tokens = StringUtility.tokenize(version.trim(), ".");

        final TargetReleaseCodeField targetReleaseCode;
        final CharVersionField branchTargetIndicator;
        final NumericVersionField releaseBranchIndicator;
        final NumericVersionField sequenceNbr;
        // Any other count throws, and bad tokens throw NumberFormatException or
        // IllegalArgumentException from the field parsers.
        if (tokens.length == 5)
        {
            targetReleaseCode = TargetReleaseCodeField.parse(tokens[0], tokens[1], null);
            branchTargetIndicator = CharVersionField.parse(tokens[2]);
            releaseBranchIndicator = NumericVersionField.parse(tokens[3]);
            sequenceNbr = NumericVersionField.parse(tokens[4]);
        }
        else if (tokens.length == 6)
        {
            targetReleaseCode = TargetReleaseCodeField.parse(tokens[0], tokens[1], tokens[2]);
            branchTargetIndicator = CharVersionField.parse(tokens[3]);
            releaseBranchIndicator = NumericVersionField.parse(tokens[4]);
            sequenceNbr = NumericVersionField.parse(tokens[5]);
        }
        else
        {
            throw new IllegalArgumentException(
                    "Not a valid Android software version string: " + version);
        }

        return new AndroidSoftwareVersion(targetReleaseCode, branchTargetIndicator,
                releaseBranchIndicator, sequenceNbr);
    }

    @Override
    public int compareTo(final AndroidSoftwareVersion o)
    {
        // Fields are compared from most to least significant, each only when all earlier ones are
        // equal, so 28.3.A.9.1 sorts before 28.4.A.0.0.
        int result = this.aTargetReleaseCode.compareTo(o.aTargetReleaseCode);

        if (result == 0)
        {
            result = this.aBranchTargetIndicator.compareTo(o.aBranchTargetIndicator);

            if (result == 0)
            {
                result =
                        this.aReleaseBranchIndicator.compareTo(o.aReleaseBranchIndicator);

                if (result == 0)
                {
                    result = this.aSequenceNbr.compareTo(o.aSequenceNbr);
                }
            }
        }

        return result;
    }

    /**
     * Numbers are written back through Integer.toString, so "028.3.A.1.1" comes out as
     * "28.3.A.1.1".
     */
    String getAsString()
    {
        final StringBuilder resultBuilder = new StringBuilder();
        resultBuilder.append(aTargetReleaseCode.getAsString())
        .append(".")
        .append(aBranchTargetIndicator.getAsString())
        .append(".")
        .append(aReleaseBranchIndicator.getAsString())
        .append(".")
        .append(aSequenceNbr.getAsString());

        return resultBuilder.toString();
    }

    @Override
    public String toString()
    {
        return getAsString();
    }
}
