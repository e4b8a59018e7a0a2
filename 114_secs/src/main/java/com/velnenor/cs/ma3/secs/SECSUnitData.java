package com.velnenor.cs.ma3.secs;

/**
 *
 * Data container class for SECS protected data, consists of two parts, the name and the data.
 * <p>
 */
public class SECSUnitData implements Comparable<SECSUnitData> {

    private String aUnitName;
    private byte[] aUnitData;

    /**
     * Constructor for this class.
     *
     * @param unitName the unit name
     * @param unitData the unit data
     */
    public SECSUnitData(final String unitName, final byte[] unitData) {
        this.aUnitName = unitName;
        this.aUnitData = unitData;
    }

    /**
     * The getter method for unit data.
     *
     * @return The unit data
     */
    public byte[] getUnitData() {
        return aUnitData;
    }

    /**
     * Get the unit data size.
     *
     * @return The unit data size
     */
    public int getUnitDataSize() {
        // Null data counts as size zero, which keeps toString, compareTo and hashCode free of null
        // checks on the data.
        if (aUnitData != null) {
            return aUnitData.length;
        } else {
            return 0;
        }
    }

    /**
     * Get the unit name.
     *
     * @return The unit name.
     */
    public String getUnitName() {
        return aUnitName;
    }

    /**
     * Returns the name, the size and a hex dump of the data, 16 bytes per line.
     */
    @Override
    public String toString() {
        int pos;
        int rem;

        StringBuffer str = new StringBuffer();
        if (aUnitName == null) {
            str.append("null");
        } else {
            str.append(aUnitName);
        }
        str.append(" ");
        str.append(Integer.toString(getUnitDataSize()));

        pos = 0;
        while (pos < getUnitDataSize()) {
            str.append("\n");
            str.append("\t");
            // At most 16 bytes go on each line. For 20 bytes this gives one line of 16 and one
            // line of 4.
            rem = aUnitData.length - pos;
            for (int i = 0; i < rem && i < 16; i++) {
                str.append(toHexByte(aUnitData[pos++]));
                str.append(" ");
            }
        }

        return str.toString();
    }

    private String toHexByte(final byte b) {
        // The mask turns a negative byte into 0..255, so -1 prints as "ff" rather than a
        // sign-extended value.
        int x = b & 0xff;
        String str = Integer.toHexString(x);
        if (str.length() < 2) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Implementation of the Comparable interface. When sorting we first want to sort on name
     * and secondly on length.
     */
    @Override
    public int compareTo(final SECSUnitData other) {
        // A null name on either side throws NullPointerException here.
        int nameComp = getUnitName().compareTo(other.getUnitName());
        if (nameComp > 0) {
            return 1;
        } else if (nameComp < 0) {
            return -1;
        }

        // Units with equal names sort shorter data first. The subtraction cannot overflow because
        // both sizes are non-negative.
        int len = getUnitDataSize() - other.getUnitDataSize();
        if (len > 0) {
            return 1;
        } else if (len < 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean res = false;
        if (obj instanceof SECSUnitData) {
            // Equality looks at name and data size, so units with different contents but the
            // same name and length are equal. This matches compareTo.
            SECSUnitData other = (SECSUnitData)obj;
            res = (getUnitName() == null ? other.getUnitName() == null
                    : getUnitName().equals(other.getUnitName()))
                    && other.getUnitDataSize() == getUnitDataSize();
        }
        return res;
    }

    @Override
    public int hashCode() {
        // Using the size keeps this consistent with equals, since equal sizes give equal hashes.
        return getUnitDataSize();
    }
}
