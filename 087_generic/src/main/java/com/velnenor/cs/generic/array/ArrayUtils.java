package com.velnenor.cs.generic.array;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Utility class to make lists and operations on them easier. For example
 * compare their content etc.
 */
public final class ArrayUtils {

    /**
     * compareByteArrays return value: arrays are equal.
     */
    public static final int COMPARE_EQUAL = 0;
    
    /**
     * compareByteArrays return value: arrays are not equal.
     */
    public static final int COMPARE_NOTEQUAL = 1;
    
    /**
     * compareByteArrays return value: invalid input.
     */
    public static final int COMPARE_ERROR = 2;

    
    /**
     * Private constructor.
     */
    private ArrayUtils() {

    }

    
    /**
     * Checks if the given array contains a specified element.
     *
     * @param pArray Array to search in.
     * @param pElement Element to check if it is in pArray.
     *
     * @return True if pArray contains pElement, false otherwise.
     */
    public static boolean isInArray(final long[] pArray, final long pElement) {
        for (int vI = 0; vI < pArray.length; vI++) {
            if (pArray[vI] == pElement) {
                return true;
            }
        }

        return false;
    }

    
    /**
     * Checks if the given array contains a specified element.
     *
     * @param pArray Array to search in.
     * @param pElement Element to check if it is in pArray.
     *
     * @return True if pArray contains pElement, false otherwise.
     */
    public static boolean isInArray(final String[] pArray, final String pElement) {
        for (int vI = 0; vI < pArray.length; vI++) {
            // Calls equals on the array element, so a null element throws NullPointerException; a
            // null pElement just never matches.
            if (pArray[vI].equals(pElement)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Checks if the given array contains a specified element.
     *
     * @param pArray Array to search in.
     * @param pElement Element to check if it is in pArray.
     *
     * @return True if pArray contains pElement, false otherwise.
     */
    public static boolean isInArray(final int[] pArray, final int pElement) {
        for (int vI = 0; vI < pArray.length; vI++) {
            if (pArray[vI] == pElement) {
                return true;
            }
        }

        return false;
    }


    /**
     * Checks if two set of objects are the same set (order does not matter)
     * @param pArray1 List of elements.
     * @param pArray2 List of elements.
     * @return true if the two set contains the same elements.
     */
    public static boolean isSameSet(final Object[] pArray1, final Object[] pArray2) {      
        // Different lengths return false even when the distinct elements match, so {1,1,2} against
        // {1,2} is false.
        if (pArray1.length != pArray2.length) {
            return false;
        }

        HashSet<Object> vHashSet1 = new HashSet<Object>();
        HashSet<Object> vHashSet2 = new HashSet<Object>();

        vHashSet1.addAll(Arrays.asList(pArray1));
        vHashSet2.addAll(Arrays.asList(pArray2));

        // Equal lengths plus set equality still let duplicates pass, so {1,1,2} against
        // {1,2,2} is true.
        return vHashSet1.equals(vHashSet2);
    }


    /**
    * Checks if two set of long values are the same set (order does not matter)
    * @param pArray1 List of elements.
    * @param pArray2 List of elements.
    * @return true if the two set contains the same elements.
    */
    public static boolean isSameSet(final long[] pArray1, final long[] pArray2) {
        if (pArray1 == null || pArray2 == null) {
            return false;
        }

        if (pArray1.length != pArray2.length) {
            return false;
        }

        // Boxing lets the Object[] overload compare by Long.equals through hash sets.
        Long[] vArray1 = new Long[pArray1.length];
        Long[] vArray2 = new Long[pArray2.length];

        for (int vI = 0; vI < vArray1.length; vI++) {
            vArray1[vI] = Long.valueOf(pArray1[vI]);
        }
        for (int vI = 0; vI < vArray2.length; vI++) {
            vArray2[vI] = Long.valueOf(pArray2[vI]);
        }

        return isSameSet(vArray1, vArray2);
    }


    /**
     * Checks if pArray1 contains all elements in pArray2.
     *
     * @param pArray1 List of elements.
     * @param pArray2 List of elements.
     *
     * @return True if pArray1 contains all elements in pArray2.
     */
    public static boolean containsAll(final long[] pArray1, final long[] pArray2) {
        // Null input returns false here, while the Object[] overload throws on null.
        if (pArray1 == null || pArray2 == null) {
            return false;
        }

        Long[] vArray1 = new Long[pArray1.length];
        Long[] vArray2 = new Long[pArray2.length];

        for (int vI = 0; vI < vArray1.length; vI++) {
            vArray1[vI] = Long.valueOf(pArray1[vI]);
        }
        for (int vI = 0; vI < vArray2.length; vI++) {
            vArray2[vI] = Long.valueOf(pArray2[vI]);
        }

        return containsAll(vArray1, vArray2);
    }


    /**
     * Checks if pArray1 contains all elements in pArray2.
     *
     * @param pArray1 List of elements.
     * @param pArray2 List of elements.
     *
     * @return True if pArray1 contains all elements in pArray2.
     */
    public static boolean containsAll(final Object[] pArray1, final Object[] pArray2) {
        HashSet<Object> vHashSet1 = new HashSet<Object>();
        HashSet<Object> vHashSet2 = new HashSet<Object>();

        // Duplicates collapse in the sets, so containment ignores how often a value occurs.
        vHashSet1.addAll(Arrays.asList(pArray1));
        vHashSet2.addAll(Arrays.asList(pArray2));

        return vHashSet1.containsAll(vHashSet2);
    }

    
    /**
     * Used to  easily concatenate two long-arrays.
     *
     * @param pArray1 list of longs.
     * @param pArray2 list of longs.
     *
     * @return    The concatenated array (or one of the inputs if the other is empty).
     */
    public static long[] concatenateLongArrays(final long[] pArray1, final long[] pArray2) {
        // The returned array may be one of the inputs rather than a copy, so writing to the result
        // can change the caller's array.
        if (pArray1.length == 0) {
            return pArray2;
        }
    
        if (pArray2.length == 0) {
            return pArray1;
        }
    
        long[] vResult = new long[pArray1.length + pArray2.length];
        System.arraycopy(pArray1, 0, vResult, 0, pArray1.length);
        System.arraycopy(pArray2, 0, vResult, pArray1.length, pArray2.length);
    
        return vResult;
    }

    
    /**
     * Converts a collection of longs to a long array.
     *
     * @param pCollection collection of Longs
     *
     * @return Array of longs
     */
    public static long[] getLongArrayFromCollection(final Collection<Long> pCollection) {
        // The size is read once; a collection that grows during iteration would overrun this
        // array.
        long[] vResult = new long[pCollection.size()];

        int vIndex = 0;
        Iterator<Long> vIter = pCollection.iterator();
        while (vIter.hasNext()) {
           vResult[vIndex] = vIter.next().longValue();
           vIndex++;
        }

        return vResult;
    }

    
    /**
     * Add long array to collection
     * @param pCollection
     * @param pLongArray
     */
    public static void addLongArrayToCollection(final Collection<Long> pCollection,
                                                final long[] pLongArray) {
        for (int vI = 0; vI < pLongArray.length; vI++) {
            pCollection.add(Long.valueOf(pLongArray[vI]));
        }
    }


    /**
     * Converts a collection of Booleans to a boolean-array.
     *
     * @param pCollection collection of Booleans
     *
     * @return Array of booleans
     */
    public static boolean[] getBooleanArrayFromCollection(final Collection<Boolean> pCollection) {
        boolean[] vResult = new boolean[pCollection.size()];

        int vIndex = 0;
        Iterator<Boolean> vIter = pCollection.iterator();
        while (vIter.hasNext()) {
           // Unboxing a null element throws NullPointerException.
           vResult[vIndex] = vIter.next();
           vIndex++;
        }

        return vResult;
    }


    /**
     * Concatenates two byte-arrays into a new array. A null array is treated as empty.
     *
     * @param pByteArrayFirst first byteArray.
     * @param pByteArraySecond second byteArray.
     *
     * @return new array with the content of both arrays, or null if both are null.
     */
    public static byte[] concatenateByteArrays(final byte[] pByteArrayFirst, 
                                                final byte[] pByteArraySecond) {               
        // Stays null only when both inputs are null; every other case returns a fresh copy.
        byte[] vNewArray = null;

        if (pByteArrayFirst == null && pByteArraySecond != null) {
            vNewArray = new byte[pByteArraySecond.length];
            System.arraycopy(pByteArraySecond, 0, vNewArray, 0, pByteArraySecond.length);
        } else if (pByteArrayFirst != null && pByteArraySecond == null) {
            vNewArray = new byte[pByteArrayFirst.length];
            System.arraycopy(pByteArrayFirst, 0, vNewArray, 0, pByteArrayFirst.length);
        } else if (pByteArrayFirst != null && pByteArraySecond != null) {
            vNewArray = new byte[pByteArrayFirst.length + pByteArraySecond.length];
           System.arraycopy(pByteArrayFirst, 0, vNewArray, 0, pByteArrayFirst.length);
           System.arraycopy(pByteArraySecond, 0, vNewArray, pByteArrayFirst.length,
                  pByteArraySecond.length);
        }

        return vNewArray;
    }


    /**
     * Compares two byteArrays and returns a int with the result.
     *
     * @param pByteArray1 byteArray to be compared.
     * @param pByteArray2 byteArray to be compared.
     *
     * @return int Returns 0 in case arrays are equal and 1 in case arrays
     *         are not equal, 2 = error.
     */
    public static int compareByteArrays(final byte[] pByteArray1, final byte[] pByteArray2) {
        if (pByteArray1 == null || pByteArray2 == null) {
            return COMPARE_ERROR;
        }

        // A length mismatch returns COMPARE_ERROR, not COMPARE_NOTEQUAL, so callers testing for
        // "not equal" must check both codes.
        if (pByteArray1.length == pByteArray2.length) {
            for (int vI = 0; vI < pByteArray1.length; vI++) {
                if (pByteArray1[vI] != pByteArray2[vI]) {
                    return COMPARE_NOTEQUAL;
                }
            }
        } else {
            return COMPARE_ERROR;
        }

        return COMPARE_EQUAL;
    }


    /**
     * Get a Copy of byte array or null if byte array was null.
     *
     * @param pByteArray byte array to be copied.
     *
     * @return Return a copy.
     */
    public static byte[] getByteArrayCopyOrNull(final byte[] pByteArray) {
        if (pByteArray == null) {
            return null;
        }

        return Arrays.copyOf(pByteArray, pByteArray.length);
    }


    /**
     * Get a Copy of int array or null if int array was null.
     *
     * @param pIntArray int array to be copied.
     *
     * @return copy of the input int array.
     */
    public static int[] getIntArrayCopyOrNull(final int[] pIntArray) {
        if (pIntArray == null) {
            return null;
        }

        return Arrays.copyOf(pIntArray, pIntArray.length);
    }

    
    /**
     * Finds a sub-array in the specified array. pStartIndex and pLength have to be
     * non-negative integers that together define the start and stop
     * location of the sub part of the array that should be returned. If null,
     * negative values or non valid index values specified, null will be returned.
     * If the whole array is requested, the input array itself is returned.
     *
     * @param pInputArray byte Array to return sub-array from.
     * @param pStartIndex Start index where to start cropping from.
     * @param pLength Length of the returning array.
     *
     * @return A new smaller byteArray where the beginning and the end has been removed.
     */
    public static byte[] getSubByteArray(final byte[] pInputArray, 
                                          final int pStartIndex, final int pLength) {
    
        if (pInputArray == null || pStartIndex < 0 || pLength < 0) {
            return null;
        }

        // Requesting the whole array returns the input itself, not a copy.
        if (pStartIndex == 0 && pLength == pInputArray.length) {
            return pInputArray;
        } else if (pStartIndex + pLength > pInputArray.length) {
            return null;
        }

        byte[] vReturnArray = new byte[pLength]; 

        for (int vI = 0; vI < pLength; vI++) {
            vReturnArray[vI] = pInputArray[pStartIndex + vI];
        }

        return vReturnArray;
    }


    /**
    * Returns a new array with reverse element order. The original array is not changed.
    *
    * @param    pOrgArray array to reverse.
    *
    * @return   A new array with the elements in reversed order
    */
    public static byte[] invertArray(final byte[] pOrgArray) {
        // A null input throws NullPointerException.
        int vLength = pOrgArray.length;
        byte[] vReturnArray = new byte[vLength];
        for (int vI = 0; vI < vLength; vI++) {
            vReturnArray[vI] = pOrgArray[vLength - 1 - vI];
        }
        return vReturnArray;
    }
    
    
    /**
     * Concatenates multiple arrays of equal type.
     *
     * @param <T> Type of returning object and input objects.
     * @param pFirstArray Mandatory array object to start with.
     * @param pOtherArrays additional optional arrays to be concatenated with the first one.
     *
     * @return new array containing the provided arrays content.
     */
    public static <T> T[] concatenateArrays(T[] pFirstArray, T[]... pOtherArrays) {
        int vOtherCount = 0;
        for (Object[] vArray : pOtherArrays) {
            vOtherCount += vArray.length;
        }
        // copyOf keeps the runtime component type of pFirstArray, so the cast to T[] below holds
        // as long as the other arrays hold compatible elements.
        Object[] vResult = Arrays.copyOf(pFirstArray, pFirstArray.length + vOtherCount);

        int vIndex = pFirstArray.length;
        for (Object[] vArray : pOtherArrays) {
            // arraycopy throws ArrayStoreException if an element does not fit the first array's
            // component type.
            System.arraycopy(vArray, 0, vResult, vIndex, vArray.length);
            vIndex += vArray.length;
        }
        return (T[])vResult;
    }
}
