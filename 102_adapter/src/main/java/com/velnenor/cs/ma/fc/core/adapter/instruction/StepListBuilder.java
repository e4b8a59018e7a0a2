package com.velnenor.cs.ma.fc.core.adapter.instruction;

import com.velnenor.cs.ma.fc.core.instruction.Step;

import java.util.LinkedList;
import java.util.List;

/**
 * Handles the translation between a list of strings and a list of steps regardless of its type.
 * <p>
 * All null steps will be ignored here. No exception will be thrown and the steps will not be added.
 */
class StepListBuilder {

    /** A utility class must have a private ctor to prevent instantiation. */
    private StepListBuilder() {
    }

    /**
     * Builds a list of Steps from a list of strings.
     *
     * @param pStepStrings
     *            Each string represents a separate step.
     * @return A list of steps, one for each non-null string.
     */
    static List<Step> build(final String... pStepStrings) {
        // Steps keep the order of the input strings. An empty or all-null input gives an empty
        // list rather than null.
        List<Step> vSteps = new LinkedList<Step>();

        // Passing a null array itself throws NullPointerException here; only null elements are
        // skipped.
        for (String vStepString : pStepStrings) {
            if (vStepString != null) {
                Step vStep = new StepImpl(vStepString);
                vSteps.add(vStep);
            }
        }
        return vSteps;
    }

}
