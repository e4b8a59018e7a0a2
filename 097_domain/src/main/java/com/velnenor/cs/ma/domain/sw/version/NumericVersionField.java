/*
 * Holds one non-negative number of a version and orders fields numerically.
 */
package com.velnenor.cs.ma.domain.sw.version;

class NumericVersionField implements Comparable<NumericVersionField>, VersionField
{
    private final int aNumber;

    NumericVersionField(final int aNumber)
    {
        // Zero is accepted; only negative values are rejected.
        if (aNumber >= 0)
        {
            this.aNumber = aNumber;
        }
        else
        {
            throw new IllegalArgumentException("The version number has to be positive.");
        }
    }

    int getNumericValue()
    {
        return aNumber;
    }

    /**
     * Both numbers are non-negative, so the subtraction cannot overflow; 3 against 10 gives -7,
     * meaning this field sorts first.
     */
    @Override
    public int compareTo(final NumericVersionField other)
    {
        // For NumericVersionField (single numbers), numeric comparison is done
        return this.aNumber - other.getNumericValue();
    }

    @Override
    public String getAsString()
    {
        return Integer.toString(aNumber);
    }

    @Override
    public String toString()
    {
        return getAsString();
    }

    static NumericVersionField parse(final String strVal) throws NumberFormatException
    {
        // Non-numeric text throws NumberFormatException, and "-1" parses but is then rejected by
        // the constructor.
        return new NumericVersionField(Integer.parseInt(strVal));
    }
}
