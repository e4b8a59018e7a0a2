package com.velnenor.cs.generic.collection;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts elements by their {@link Object#toString()} values, either in ascending or descending order.
 *
 * @param <T>
 *        element type
 */
public class ToStringSorter<T> {

    /** The comparator implementation to use for sorting operations this {@link ToStringSorter}. */
    private final Comparator<T> aComparator;

    /** Flag for activating/disabling natural sorting order of {@link #aComparator}. */
    private final boolean aAscending;

    /**
     * Creates a new {@link ToStringSorter} instance to use for sort operations.
     *
     * @param aAscending
     *        whether to sort in ascending order (lowest first) or descending order (highest first)
     */
    public ToStringSorter(boolean aAscending) {
        this.aAscending = aAscending;
        this.aComparator = new ToStringComparator();
    }

    /**
     * Sorts the given list of elements of type {@link T}.
     *
     * @param aToBeSorted
     *        list of elements to sort
     */
    public void sort(List<T> aToBeSorted) {
        Collections.sort(aToBeSorted, aComparator);
    }

    /**
     * Sorts the given array of elements of type {@link T}.
     *
     * @param aToBeSorted
     *        array of elements to sort
     */
    public void sort(T[] aToBeSorted) {
        Arrays.sort(aToBeSorted, aComparator);
    }

    /**
     * A {@link Comparator} implementation to use for elements of type {@link T}
     *
     */
    private class ToStringComparator implements Comparator<T> {

        /**
         * {@inheritDoc}
         */
        @Override
        public int compare(T aEntry1, T aEntry2) {
            // Null elements throw NullPointerException here, and so do elements whose toString
            // returns null.
            String lStr1 = aEntry1.toString();
            String lStr2 = aEntry2.toString();

            // Descending order swaps the operands rather than negating the result, so equal
            // strings still compare as 0 and the sort keeps their original relative order.
            if (aAscending) {
                return lStr1.compareTo(lStr2);
            }
            // Ordering is by String.compareTo, i.e. by UTF-16 code unit, so upper case sorts
            // before lower case and "10" sorts before "9".
            return lStr2.compareTo(lStr1);
        }
    }
}
