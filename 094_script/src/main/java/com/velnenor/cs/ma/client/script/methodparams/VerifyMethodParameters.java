package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Parameter access wrapper for method Verify.
 *
 */
public class VerifyMethodParameters extends MethodParameters {

    /**
     * Only "" and "secs" are accepted as values; see getEligibleValues.
     */
    public static final String PARAM_KEY_COMMAND = "command";

    public static final String PARAM_VALUE_SECS = "secs";


    /**
     * Empty constructor needed for off and history rows.
     */
    public VerifyMethodParameters() {
    }

    /**
     * Constructor for running Verify row with all parameters and evalEnvironment.
     */
    private VerifyMethodParameters(String command, EvalEnvironment aEvalEnv) {
        setParameterValue(PARAM_KEY_COMMAND, command);
        this.aEvalEnvironment = aEvalEnv;
    }


    /**
     * Create method parameters checking input. Throws exceptions.
     *
     * @param command the verify command
     * @return a VerifyMethodParameters object with the values given in the parameters
     * @throws ParameterValidationException on any input data problem
     */

    public static VerifyMethodParameters createParams(String command, EvalEnvironment aEvalEnv)
    throws ParameterValidationException {
        VerifyMethodParameters params = new VerifyMethodParameters(command, aEvalEnv);
        // Fails if command has no assigned value.
        params.paramConsistencyCheck();
        return params;
    }

    /**
     * Create method parameters based on parameter array.
     *
     * @param paramArray member array with name value pairs
     */
    public  VerifyMethodParameters(DataScriptRowParamValue[] paramArray) {
        super(paramArray);
    }

    /**
     * Gets the command parameter value.
     *
     * @return String for the Verify method.
     */
    public String getCommand() {
        return getParameterValue(PARAM_KEY_COMMAND);
    }

    @Override
    protected void checkIfParamValid(String paramName) throws ParameterValidationException {

        if (paramName.equals(PARAM_KEY_COMMAND)) {
            return;
        } else {
            throw new ParameterValidationException(
                    "Parameter: \"" + paramName
                    + "\" is not valid for this method!\n\n"
                    + "Valid parameters are:\n"
                    + PARAM_KEY_COMMAND + ".");
        }
    }

    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        // The command must be assigned, even though an empty string is an eligible value.
        ParameterValidationUtils.assignedValueValidation(
                PARAM_KEY_COMMAND, getParameterValueOrNull(PARAM_KEY_COMMAND));
    }

    @Override
    protected  void checkIfParamValueValid(String paramName, String paramValue)
            throws ParameterValidationException {
        // Only the command is checked; checkIfParamValid already rejects all other names.
        if (paramName.equals(PARAM_KEY_COMMAND)) {
            // No expression validation here, since this method does not use/change any
            // Variables.
            ParameterValidationUtils.predefinedValueValidation(
                    getEligibleValues(paramName), paramValue, paramName);
        }
    }

    @Override
    public String[] getEligibleValues(String paramName) {
        if (paramName.equals(PARAM_KEY_COMMAND)) {
            // An empty string is allowed as a distinct choice next to "secs".
            return new String[] { "", PARAM_VALUE_SECS };
        }
        return null;
    }
}
