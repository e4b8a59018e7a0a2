package com.velnenor.cs.ma.domain.service;

/**
 * A SalesItem represents a list of ids with the same spc.
 *
 */
public class SalesItem implements Comparable<SalesItem> {

    private final String aId;
    private final String aSpc;
    private final String aDescription;

    /**
     * Creates a sales item.
     *
     * @param pId
     *            id of the SalesItem
     * @param pSpc
     *            spc of the SalesItem
     * @param pDescription
     *            description of the SalesItem
     */
    public SalesItem(String pId, String pSpc, String pDescription) {
        aId = pId;
        aSpc = pSpc;
        aDescription = pDescription;
    }

    public String getId() {
        return aId;
    }

    public String getSpc() {
        return aSpc;
    }

    public String getDescription() {
        return aDescription;
    }

    /**
     * @return the Id and Spc as a String where both are non-null. If only one of those are available, only this String
     *         is returned. If both are null, "null" is returned. A non-null description is appended.
     */
    @Override
    public String toString() {
        // Builds the canonical text that compareTo, equals and indirectly hashCode depend on;
        // changing the format changes ordering and equality. Example: id "A1", spc "S9",
        // description "Foo" gives "A1 (S9) Foo".
        StringBuilder sb = new StringBuilder();
        if (aSpc != null) {
            if (aId != null) {
                sb.append(aId).append(" (").append(aSpc).append(")");
            } else {
                sb.append(aSpc);
            }
        } else {
            // With both id and spc null, this appends the literal "null".
            sb.append(aId);
        }
        if (aDescription != null) {
            sb.append(" ").append(aDescription);
        }
        return sb.toString();
    }

    @Override
    public int compareTo(SalesItem pOtherSalesItem) {
        // Ordering is lexicographic on toString(), so the id, if present, sorts first.
        return toString().compareTo(pOtherSalesItem.toString());
    }

    @Override
    public boolean equals(Object pItem) {
        if (pItem instanceof SalesItem) {
            // Equality covers id, spc and description through their rendered text, so two items
            // with the same id but different descriptions are not equal.
            return toString().equals(pItem.toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes on id alone, or on spc when id is null, which stays consistent with equals
        // because equal strings imply equal id and spc. If both are null, 0 is returned.
        if (getId() != null) {
            return getId().hashCode();
        }
        return getSpc() != null ? getSpc().hashCode() : 0;
    }

}
