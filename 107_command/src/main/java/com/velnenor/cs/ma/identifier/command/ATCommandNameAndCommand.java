package com.velnenor.cs.ma.identifier.command;

/**
 * Pairs an AT command name with the command text to send; either part may be null, and equality
 * and hashing cover both.
 */
public class ATCommandNameAndCommand {
    private final ATCommandName aATCommandName;
    private final String aCommand;

    private static final String AT = "AT";
    private static final String DEFAULT_CAPABILITY = "default-capability.xml";

    /**
     * Creates a new instance of {@link ATCommandNameAndCommand}.
     * 
     * @param aTCommandName
     *            The {@link ATCommandName} e.g. <CODE>GMR</CODE>
     * @param command
     *            The command associated with the given {@link ATCommandName} e.g. <CODE>GMR</CODE> would associate with
     *            <CODE>AT+GMR</CODE>.
     */
    public ATCommandNameAndCommand(ATCommandName aTCommandName, String command) {
        aATCommandName = aTCommandName;
        aCommand = command;
    }

    /**
     * Gets the {@link ATCommandName} of this {@link ATCommandNameAndCommand}.
     * 
     * @return {@link ATCommandName}.
     */
    public ATCommandName getATCommandName() {
        return aATCommandName;
    }

    /**
     * Gets the command of this {@link ATCommandNameAndCommand} for getting supported resources.
     * 
     * @return Command to use when retrieving the supported resources.
     */
    public String getCommand() {
        return aCommand;
    }

    /**
     * Get the type of the command.
     * 
     * @return AT or default-capability.xml
     */
    public String getType() {
        // Any command starting with "AT" counts as an AT command, for example "AT+GMR"; every
        // other non-null command counts as a default-capability.xml entry. A null command gives a
        // null type.
        if (aCommand != null) {
            return aCommand.startsWith(AT) ? AT : DEFAULT_CAPABILITY;
        }
        return null;
    }

    /**
     * Get a string representation of the object.
     * 
     * @return String representation of the object.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Produces "name=command", for example "GMR=AT+GMR"; a null part prints as "null".
        builder.append(aATCommandName).append("=").append(aCommand);
        return builder.toString();
    }

    /**
     * Generates a hash code for this object.
     * 
     * @return A hash code for this object.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Both fields go into the hash, matching equals, so instances can be used safely as hash
        // keys.
        result = prime * result + ((aATCommandName == null) ? 0 : aATCommandName.hashCode());
        result = prime * result + ((aCommand == null) ? 0 : aCommand.hashCode());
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        ATCommandNameAndCommand other = (ATCommandNameAndCommand) obj;
        if (aATCommandName == null) {
            if (other.aATCommandName != null) {
                return false;
            }
        } else if (!aATCommandName.equals(other.aATCommandName)) {
            return false;
        }
        if (aCommand == null) {
            if (other.aCommand != null) {
                return false;
            }
        } else if (!aCommand.equals(other.aCommand)) {
            return false;
        }
        return true;
    }

}
