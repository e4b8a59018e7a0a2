package com.velnenor.cs.ma.fc.core.instruction;

/**
 * A single step of an instruction.
 */
public interface Step {

    /**
     * Retrieves the string representation of this step
     * 
     * @return the string representation
     */
    String getAsString();
}
