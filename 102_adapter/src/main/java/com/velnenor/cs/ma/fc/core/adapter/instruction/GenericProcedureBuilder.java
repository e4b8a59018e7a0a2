package com.velnenor.cs.ma.fc.core.adapter.instruction;

import com.velnenor.cs.ma.client.api.InstructionState;
import com.velnenor.cs.ma.fc.core.instruction.Step;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Util class which builds a full {@link UpdateProcedure}.
 * 
 */
class GenericProcedureBuilder {

    /**
     * Creates a new UpdateProcedure from the given instructions.
     * 
     * @param pInstructionSet
     *            the instructions per instruction state
     * @return new UpdateProcedure instance
     */
    static UpdateProcedure createProcedure(final Map<InstructionState, List<String>> pInstructionSet) {
        // Only the CONNECT instructions are used; entries for other instruction states are
        // ignored.
        List<Step> vConnectDevice = GenericProcedureBuilder.getSteps(pInstructionSet.get(InstructionState.CONNECT));
        return new UpdateProcedureImpl(vConnectDevice);
    }

    /**
     * Get the steps from the list.
     * 
     * @param pInstructionList The instruction list to add steps from
     * @return the list of steps
     */
    private static List<Step> getSteps(List<String> pInstructionList) {
        List<Step> vReturn;

        // A missing CONNECT entry yields one step with empty text, not an empty list, so the
        // procedure always has at least one step in that case.
        if (pInstructionList == null) {
            vReturn = new ArrayList<Step>();
            final Step vEmptyStep = new StepImpl("");
            vReturn.add(vEmptyStep);
        } else {
            // Null strings in the list are dropped by StepListBuilder, so the result may be
            // shorter than the input or empty.
            vReturn = StepListBuilder.build(getStringArray(pInstructionList));
        }

        return vReturn;
    }

    /**
     * Converts the given String List to a String array.
     * 
     * @param pList the list to be converted into an array
     * @return the string array for composing Steps
     */
    private static String[] getStringArray(List<String> pList) {
        return pList.toArray(new String[pList.size()]);
    }
}
