package com.velnenor.cs.generic.array;

import java.util.Vector;

/**
 * ArrayVector class.
 * Can contain an unlimited number of byte-arrays.
 */
public class ArrayVector extends Vector<ArrayContainer> {
    
    /**
     * Shut up serialization warning.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Running total of all stored bytes; only addArray updates it, so Vector methods that remove
     * or replace elements leave it stale.
     */
    private long aSize = 0;


    /**
     * Constructor, creates an ArrayVector.
     *
     * @param pInitialCapacity initial capacity of the ArrayVector.
     */
    public ArrayVector(final int pInitialCapacity) {
        // Create the basic vector.
        super(pInitialCapacity);
    }


    /**
     * Add an array to the ArrayVectorArrayContainer.
     *
     * @param pBytes The array to add.
     */
    public void addArray(final byte[] pBytes) {
        // Create the container.
        ArrayContainer vContainer = new ArrayContainer(pBytes);

        // Add it
        addElement(vContainer);

        // Increase the size
        aSize += vContainer.length();
    }


    /**
     * Returns a reference to the array at the desired index.
     * Throws ArrayIndexOutOfBoundsException if the index is out of bounds.
     *
     * @param pIndex    the index of the wanted array
     * @return  A reference to the wanted array
     */
    public byte[] arrayAt(final long pIndex) {
        // The long index is cut to int, so indices above Integer.MAX_VALUE wrap.
        ArrayContainer vContainer = elementAt((int) pIndex);
        return vContainer.contents();
    }


    /**
     * Returns the length of the specified index.
     *
     * @param pIndex index of the wanted length parameter
     * @return the length of the wanted array
     */
    public long getIndexLength(final long pIndex) {
        return arrayAt(pIndex).length;
    }


    /**
     * Returns the index of a specified offset.
     *
     * @param pOffset The offset in this array
     * @return  The index where the offset is inside or -1 if index is not inside the array.
     */
    public long getIndexFromOffset(final long pOffset) {
        // pOffset equal to aSize passes this check but then falls through to -1 in the loop below.
        if (pOffset > aSize) {
            return -1;
        }

        long vI;
        long vJ = 0;  // Index of the current in my offset mapper
        for (vI = 0; vI < size(); vI++) {
            vJ += getIndexLength(vI);
            // Strict greater-than maps an offset to the chunk it lies inside; for chunks of
            // lengths 3 and 2, offset 3 gives index 1.
            if (vJ > pOffset) {
                return vI;
            }
        }
        
        return -1;	// vJ didn't find the offset inside the array stored.
    }


    /**
     * Returns the smallest offset for pIndex in this array.
     *
     * @param pIndex The index to get the offset for.
     *
     * @return Smallest offset for pIndex in this array, or -1 if pIndex is beyond the size.
     */
    public long getOffsetFromIndex(final long pIndex) {
        // pIndex equal to size() is allowed and yields the total length, i.e. the end offset.
        if (pIndex > size()) {
            return -1;
        }

        long vJ;
        long vOffset = 0;

        for (vJ = 0; vJ < pIndex; vJ++) {
            vOffset += getIndexLength(vJ);
        }
        return vOffset;
    }
}
