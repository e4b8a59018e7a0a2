package com.velnenor.cs.ma.domain;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility class for serializing enums.
 * Note: The de-serialization method has to be called within an explicitly
 * typed context, to ensure the returned enum is of the correct type.
 *
 */
public final class EnumSerializer
{
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private EnumSerializer()
    {
        // Hide constructor.
    }

    /**
     * Returns a string representation of the provided enum.
     *
     * @param <E> the type of the enumeration
     * @param pEnum the enum to serialize.
     * @return The string representation of the enum, or null if the enum is null
     */
    public static <E extends Enum<E>> String serialize(final Enum<E> pEnum)
    {
        if (pEnum == null)
        {
            return null;
        }
        return pEnum.name();
    }

    /**
     * Converts the provided string representation of the enum into
     * the corresponding enum if possible.
     *
     * @param <E> the type of the enumeration
     * @param pType the enumeration type (class)
     * @param pValue the string version of the enum
     * @return the enum if possible, null otherwise
     */
    public static <E extends Enum<E>> E deSerialize(final Class<E> pType, final String pValue)
    {
        // A null string is treated as "no value" and returns null without logging, unlike an
        // unknown name, which is logged.
        if (pValue == null)
        {
            return null;
        }
        try
        {
            // Enum.valueOf matches the constant name exactly and is case sensitive, so "red" does
            // not resolve to RED. Only the IllegalArgumentException for an unknown name is caught;
            // it is logged and turned into null.
            return Enum.valueOf(pType, pValue);
        }
        catch (final IllegalArgumentException pEx)
        {
            aLogger.error("Failed to get enum from string", pEx);
            return null;
        }
    }

    /**
     * Returns an array of string representations of the array of enums.
     *
     * @param <E> the type of the enumerations
     * @param pEnums the array of enums to serialize
     * @return the string array
     */
    public static <E extends Enum<E>> String[] serialize(final Enum<E>[] pEnums)
    {
        if (pEnums == null)
        {
            return null;
        }
        final int vLength = pEnums.length;
        final String[] vStrings = new String[vLength];
        for (int vI = 0; vI < vLength; vI++)
        {
            // Null elements stay null in the result, so the output array always has the same
            // length and order as the input.
            vStrings[vI] = serialize(pEnums[vI]);
        }
        return vStrings;
    }

    /**
     * Converts the provided array of string representations of the enums to an array
     * of enums, if possible.
     *
     * @param <E> the type of the enumerations
     * @param pType the enumeration type (class)
     * @param pValues the string arrays containing string enums
     * @return the array of corresponding deserialized enums
     */
    public static <E extends Enum<E>> E[] deSerialize(final Class<E> pType, final String[] pValues)
    {
        if (pValues == null)
        {
            return null;
        }
        final int vLength = pValues.length;
        // The array is created by reflection on pType because a generic E[] cannot be allocated
        // directly; its runtime component type is the real enum class, so the cast below holds.
        final Enum<E>[] vEnumArray = createEnumArray(pType, vLength);
        for (int vI = 0; vI < vLength; vI++)
        {
            // Strings that do not resolve become null entries rather than being dropped, so
            // indexes line up with pValues.
            vEnumArray[vI] = deSerialize(pType, pValues[vI]);
        }

        @SuppressWarnings("unchecked")
        final E[] vResult = (E[])vEnumArray;

        return vResult;
    }

    /**
     * Returns an array of the provided Class type, created using Java reflection.
     *
     * @param pType the Class type of the Enum for which to create an array
     * @param pLength The length of the array
     * @return The array of enums initiated to null
     */
    private static <E> E[] createEnumArray(final Class<E> pType, final int pLength)
    {
        @SuppressWarnings("unchecked")
        final E[] vEnums = (E[])Array.newInstance(pType, pLength);
        return vEnums;
    }

    /**
     * Returns a set of string representations of the set of enums.
     *
     * @param <E> the type of the enumerations
     * @param pEnums the set of enums to serialize
     * @return the string set
     */
    public static <E extends Enum<E>> Set<String> serialize(final Set<E> pEnums)
    {
        if (pEnums == null)
        {
            return null;
        }
        // A HashSet does not keep the iteration order of the input set. A null element in the
        // input maps to a single null entry.
        final Set<String> vStrings = new HashSet<String>();
        for(final Enum<E> vEnum : pEnums)
        {
            vStrings.add(serialize(vEnum));
        }
        return vStrings;
    }

    /**
     * Converts the provided set of string representations of the enums to a set
     * of enums, if possible.
     *
     * @param <E> the type of the enumerations
     * @param pType the enumeration type (class)
     * @param pValues the string sets containing string enums
     * @return the set of corresponding deserialized enums
     */
    public static <E extends Enum<E>> Set<E> deSerialize(final Class<E> pType, final Set<String> pValues)
    {
        if (pValues == null)
        {
            return null;
        }

        final Set<E> vEnumSet = new HashSet<>();
        for (final String vString : pValues)
        {
            // Every unknown string deserializes to null, so several bad strings collapse into one
            // null entry and the result can be smaller than pValues.
            vEnumSet.add(deSerialize(pType, vString));
        }
        return vEnumSet;
    }
}
