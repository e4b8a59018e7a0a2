/*
 * Holds the single-letter field of a version and orders it by char value, so 'A' sorts before 'B'
 * and any uppercase ASCII letter sorts before any lowercase one.
 */
package com.velnenor.cs.ma.domain.sw.version;

class CharVersionField implements Comparable<CharVersionField>, VersionField
{
    private final Character aChar;


    CharVersionField(final Character character)
    {
        if (character == null)
        {
            throw new IllegalArgumentException("A character has to be set.");
        }

        aChar = character;
    }

    @Override
    public int compareTo(final CharVersionField other)
    {
        // For CharVersionField (single characters), character comparison is done
        return this.aChar.compareTo(other.aChar);
    }

    @Override
    public String getAsString()
    {
        return aChar.toString();
    }

    @Override
    public String toString()
    {
        return getAsString();
    }

    static CharVersionField parse(final String versionString)
            throws IllegalArgumentException
    {
        // Any Unicode letter is accepted, lowercase included. Digits, empty text or more than one
        // character throw, and null text throws NullPointerException.
        if (versionString.length() == 1 && Character.isLetter(versionString.charAt(0)))
        {
            return new CharVersionField(versionString.charAt(0));
        }

        throw new IllegalArgumentException(
                "The version field should contain a single letter.");
    }
}
