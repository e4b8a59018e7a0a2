package com.sonyericsson.cs.ma3.common.data.ng;

import java.util.ArrayList;
import java.util.List;

/**
 * The AT commands of a model, stored in the generated storage.
 */
public class ATCommandSet implements Binarifiable {

    private static final long serialVersionUID = 1L;

    /** The AT commands. */
    private final List<ATCommand> aATCommands;

    /**
     * Creates an AT command set.
     *
     * @param pATCommands the AT commands
     */
    public ATCommandSet(List<ATCommand> pATCommands) {
        aATCommands = pATCommands;
    }

    /**
     * @return the AT commands, empty if none
     */
    public List<ATCommand> getATCommands() {
        if (aATCommands == null) {
            return new ArrayList<ATCommand>();
        }
        return aATCommands;
    }
}
