package com.velnenor.swup.ma.client.uiresources.configuration;

import com.velnenor.cs.ma.client.api.InstructionState;

/**
 * The Class Instruction.
 */
public class Instruction implements Comparable<Instruction> {

    /** The Instruction State. */
    private InstructionState aState = InstructionState.CONNECT;

    /** The Instruction Sort index. */
    private int aSortIndex;

    /**  The Instruction text value. */
    private String aText;

    /**
     * Gets the state.
     *
     * @return the state
     */
    public InstructionState getState() {
        return aState;
    }

    /**
     * Sets the state value. Converts from string to InstructionState enum.
     *
     * @param aStateValue the value of the instruction state
     */
    public void setStateValue(final String aStateValue) {
        // Matching is case-insensitive, so "connect" maps to CONNECT; an unknown or null value
        // throws.
        aState = InstructionState.valueOf(aStateValue.toUpperCase());
    }


    /**
     * Gets the sort index.
     *
     * @return the sort index
     */
    public int getSortIndex() {
        return aSortIndex;
    }

    /**
     * Sets the sort index.
     *
     * @param aSortIndex the Instruction sort index
     */
    public void setSortIndex(int aSortIndex) {
        this.aSortIndex = aSortIndex;
    }

    /**
     * Gets the text.
     *
     * @return the Instruction text
     */
    public String getText() {
        return aText;
    }

    /**
     * Sets the text.
     *
     * @param aTextValue the Instruction text value
     */
    public void setText(String aTextValue) {
        this.aText = aTextValue;
    }

    /**
     * Orders instructions by ascending sort index. The subtraction can overflow for indexes far
     * apart in sign, for example Integer.MAX_VALUE and -1.
     */
    @Override
    public int compareTo(Instruction another) {
        return getSortIndex() - another.getSortIndex();
    }
}
