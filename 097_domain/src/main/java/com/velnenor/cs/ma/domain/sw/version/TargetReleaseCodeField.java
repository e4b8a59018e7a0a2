/*
 * Holds the leading two or three numbers of a version; the third is optional and is null when
 * absent. parse builds the field from strings, compareTo orders codes number by number, and
 * getAsString writes them back joined by dots, leaving out a missing third number.
 */
package com.velnenor.cs.ma.domain.sw.version;

class TargetReleaseCodeField implements Comparable<TargetReleaseCodeField>, VersionField
{
    private final Integer aVer1;
    private final Integer aVer2;
    private final Integer aVer3;

    TargetReleaseCodeField(final Integer ver1, final Integer ver2,
            final Integer ver3)
    {
        // Only the third number may be null.
        if (ver1 == null || ver2 == null)
        {
            throw new IllegalArgumentException(
                    "Target release code has to contain at least two numbers.");
        }

        aVer1 = ver1;
        aVer2 = ver2;
        aVer3 = ver3;
    }

    @Override
    public int compareTo(final TargetReleaseCodeField other)
    {
        int result = this.aVer1.compareTo(other.aVer1);

        if (result == 0)
        {
            result = this.aVer2.compareTo(other.aVer2);

            if (result == 0)
            {
                // When neither code has a third number the result stays 0, so 28.3 equals 28.3,
                // while 28.3 sorts before 28.3.0.
                if (this.aVer3 == null || other.aVer3 == null)
                {
                    // A code with a third number sorts after one without
                    if (this.aVer3 != null)
                    {
                        result = 1;
                    }
                    else if (other.aVer3 != null)
                    {
                        result = -1;
                    }
                }
                else
                {
                    result = this.aVer3.compareTo(other.aVer3);
                }
            }
        }

        return result;
    }

    static TargetReleaseCodeField parse(final String ver1String,
            final String ver2String, final String ver3String)
            throws NumberFormatException
    {
        // Null or non-numeric text in the first two strings throws NumberFormatException; negative
        // numbers are not rejected here.
        final Integer ver1 = Integer.parseInt(ver1String);
        final Integer ver2 = Integer.parseInt(ver2String);
        Integer ver3 = null;

        if (ver3String != null)
        {
            ver3 = Integer.parseInt(ver3String);
        }


        return new TargetReleaseCodeField(ver1, ver2, ver3);
    }

    @Override
    public String getAsString()
    {
        final StringBuilder resultBuilder = new StringBuilder();
        // For example, 28, 3 and null give "28.3", and with 1 as the third number the result is
        // "28.3.1".
        resultBuilder.append(aVer1).append(".").append(aVer2);

        if (aVer3 != null)
        {
            resultBuilder.append(".").append(aVer3);
        }

        return resultBuilder.toString();
    }

    @Override
    public String toString()
    {
        return getAsString();
    }
}
