package com.sonyericsson.cs.ma3.common.data.ng;

import java.io.Serializable;

/**
 * An AT command that reads an identifier from a device: the name of the command and the command.
 */
public class ATCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The name of the command. */
    private final String aName;

    /** The command. */
    private final String aCommand;

    /**
     * Creates an AT command.
     *
     * @param pName the name of the command
     * @param pCommand the command
     */
    public ATCommand(String pName, String pCommand) {
        aName = pName;
        aCommand = pCommand;
    }

    /**
     * @return the name of the command
     */
    public String getName() {
        return aName;
    }

    /**
     * @return the command
     */
    public String getCommand() {
        return aCommand;
    }
}
