package com.velnenor.cs.ma.domain.service;

/**
 * An id of a service from the ESS backend (EveId), under both the names that the program gives it. The string form
 * is the id with the prefix "EveId:", which is the form that {@link ServiceIdFactory#parse(String)} reads back. Ids
 * of different classes are not equal.
 */
abstract class EveId implements ServiceId {

    private static final String PREFIX = "EveId:";

    /**
     * The id as the backend knows it, without prefix.
     */
    private final String aId;

    /**
     * Creates a service id.
     *
     * @param pId
     *            the id from the backend, with or without the prefix "EveId:"
     */
    EveId(String pId) {
        if (pId != null && pId.startsWith(PREFIX)) {
            aId = pId.substring(PREFIX.length());
        } else {
            aId = pId;
        }
    }

    @Override
    public String getAsString() {
        return PREFIX + aId;
    }

    @Override
    public String getIdWithoutPrefix() {
        return aId;
    }

    @Override
    public String toString() {
        return getAsString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aId == null) ? 0 : aId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        EveId other = (EveId) obj;
        if (aId == null) {
            if (other.aId != null) {
                return false;
            }
        } else if (!aId.equals(other.aId)) {
            return false;
        }
        return true;
    }

}
