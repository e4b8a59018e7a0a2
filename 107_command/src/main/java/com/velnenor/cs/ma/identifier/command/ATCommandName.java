package com.velnenor.cs.ma.identifier.command;

/**
 * Value type for a validated AT command name; every instance holds a name listed in
 * ValidATCommandNames, so aName is never null in practice.
 */
public class ATCommandName {
    /**
     * Contains the {@link ATCommandNameConstants} of type {@link String} that describes this type of {@link ATCommandName} e.g.
     * <CODE>GMR</CODE>.
     */
    private final String aName;

    /**
     * Creates a new instance of {@link ATCommandName}.
     * 
     * @param name
     *            The name used when creating this {@link ATCommandName}.
     */
    public ATCommandName(String name) {
        // Names outside the valid list, including null, are rejected at construction, so invalid
        // names never reach the maps keyed by this type.
        if (isValidName(name)) {
            aName = name;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(name).append(" is not a valid name for the ").append(getClass().getSimpleName()).append(" class.");
            throw new IllegalArgumentException(builder.toString());
        }
    }

    /**
     * @param name
     *            The name to validate if is a valid {@link ATCommandName}.
     * @return <CODE>true</CODE> if the name is valid.
     */
    public static boolean isValidName(String name) {
        // Depends on the ValidATCommandNames singleton being fully built before the first
        // ATCommandName is created.
        return ValidATCommandNames.getInstance().contains(name);
    }

    /**
     * @return The AT-Command name e.g. <CODE>GMR</CODE>. This is the technical name. This may not be the same as the user
     *         friendly name as this must be retrieved from the appropriate NG data.
     */
    public String getName() {
        return aName;
    }

    /**
     * @return The AT-Command name e.g. <CODE>GMR</CODE>. This is a technical name that is not meant for presenting to Users in UI
     *         steps.
     */
    public String toString() {
        return aName;
    }

    /**
     * Generates a hash code for this object.
     * 
     * @return A hash code for this object.
     */
    @Override
    public int hashCode() {
        // Hash and equality use only aName, so two instances built from the same string are
        // interchangeable as map keys.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aName == null) ? 0 : aName.hashCode());
        return result;
    }

    /**
     * Checks if this object is equal to the specified object.
     * 
     * @param obj
     *            The object with which this object will be compared.
     * @return <CODE>true</CODE> if the specified object is equal to this object, <CODE>false</CODE> if the specified object is not
     *         equal to this object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a subclass instance never equals a plain ATCommandName,
        // even with the same name.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ATCommandName other = (ATCommandName) obj;
        if (aName == null) {
            if (other.aName != null) {
                return false;
            }
        } else if (!aName.equals(other.aName)) {
            return false;
        }
        return true;
    }
}
