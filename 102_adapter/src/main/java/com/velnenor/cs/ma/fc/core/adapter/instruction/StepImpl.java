package com.velnenor.cs.ma.fc.core.adapter.instruction;

import com.velnenor.cs.ma.fc.core.instruction.Step;

/**
 * The most simplistic form of a step.
 */
class StepImpl implements Step {

    /** The string representation of the step. */
    private final String aText;

    /**
     * Creates a step with the given text.
     *
     * @param pText
     *            is the text representation of the step, which can't be null.
     * @throws IllegalArgumentException
     *             If a null is provided as a parameter, it'll be thrown.
     */
    StepImpl(String pText) throws IllegalArgumentException {
        // An empty text is accepted; only null is rejected, so the placeholder step built by
        // GenericProcedureBuilder is allowed.
        if (pText == null) {
            throw new IllegalArgumentException("A step must have a text, null is not allowed.");
        }
        aText = pText;
    }

    public String getAsString() {
        return aText;
    }

    @Override
    public String toString() {
        return this.getAsString();
    }
}
