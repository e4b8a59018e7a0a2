package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.IncosistentConditionException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Parameter access wrapper for method While.
 *
 */
public class WhileMethodParameters extends MethodParameters {

    public static final String PARAM_KEY_MAXLOOPS = "maxloops";

    public static final String PARAM_KEY_CONDITION = "condition";

    /**
     * Returned by getMaxloops when maxloops is not stored, so callers can tell an unset value from
     * any actual count.
     */
    public static final int MAXLOOPS_NOT_SET = -1;

    /**
     * Empty constructor needed for off and history rows.
     */
    public WhileMethodParameters() {
    }

    /**
     * Constructor for running with all parameters and evalEnvironment.
     */
    private WhileMethodParameters(String condition,
                                  String maxLoops,
                                  EvalEnvironment aEvalEnv) {
        setParameterValue(PARAM_KEY_CONDITION, condition);
        setParameterValue(PARAM_KEY_MAXLOOPS, maxLoops);
        this.aEvalEnvironment = aEvalEnv;
    }


    /**
     * Create method parameters checking input. Throws exceptions.
     *
     * @return a WhileMethodParameters object with the values given in the parameters
     * @throws ParameterValidationException on any input data problem
     */

    public static WhileMethodParameters createParams(String condition,
                                                     String maxLoops,
                                                     EvalEnvironment aEvalEnv)
    throws ParameterValidationException {
        WhileMethodParameters params =
                new WhileMethodParameters(condition, maxLoops, aEvalEnv);
        params.paramConsistencyCheck();
        return params;
    }

    /**
     * Create method parameters based on parameter array.
     *
     * @param paramArray member array with name value pairs
     */
    public  WhileMethodParameters(DataScriptRowParamValue[] paramArray) {
        super(paramArray);
    }

    @Override
    protected  void checkIfParamValid(String paramName) throws ParameterValidationException {

        // Only condition and maxloops are accepted.
        if (paramName.equals(PARAM_KEY_CONDITION)
            || paramName.equals(PARAM_KEY_MAXLOOPS)) {
            return;
        } else {
            throw new ParameterValidationException(
                    "Parameter: \"" + paramName
                    + "\" is not valid for this method!\n\n"
                    + "Valid parameters are:\n"
                    + PARAM_KEY_CONDITION + ",\n"
                    + PARAM_KEY_MAXLOOPS + "."
            );
        }
    }

    /**
     * Checks validity of given parameter name and, for the condition, its value.
     * Throws an exception if not valid.
     *
     * @param paramName  String containing name of attribute (param) to set
     * @param paramValue the parameter value to check
     * @throws ParameterValidationException if the parameter is not valid
     */
    protected  void checkIfParamValid(String paramName, String paramValue)
            throws ParameterValidationException {
        if (paramName.equals(PARAM_KEY_CONDITION)) {
            try {
                // Interpreter errors are rethrown as validation errors and carry over their
                // message.
                ConditionInterpreter.interpret(paramValue);
            } catch (IncosistentConditionException e) {
                throw new ParameterValidationException(e.getMessage());
            }
        } else if (paramName.equals(PARAM_KEY_MAXLOOPS)) {
            // Nothing to check for maxloops here.
        } else {
            throw new ParameterValidationException(
                    "Parameter: \"" + paramName
                    + "\" is not valid for this method!\n\n"
                    + "Valid parameters are:\n"
                    + PARAM_KEY_CONDITION + ",\n"
                    + PARAM_KEY_MAXLOOPS + "."
            );
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        // The condition must be assigned; maxloops is optional.
        ParameterValidationUtils.assignedValueValidation(
            PARAM_KEY_CONDITION, getParameterValueOrNull(PARAM_KEY_CONDITION));
    }

    /**
     * Gets the condition parameter value.
     *
     * @return String for the condition parameter.
     */
    public String getCondition() {
        return getParameterValue(PARAM_KEY_CONDITION);
    }

    /**
     * Gets the maximum loops value.
     *
     * @return int based on the maxloops parameter. MAXLOOPS_NOT_SET if not assigned.
     */
    public int getMaxloops() {
        // An explicitly stored "-1" is parsed as -1, which equals MAXLOOPS_NOT_SET. A non-numeric
        // stored value throws NumberFormatException.
        if (isParamterStored(PARAM_KEY_MAXLOOPS)) {
            return Integer.parseInt(getParameterValue(PARAM_KEY_MAXLOOPS));
        }
        return MAXLOOPS_NOT_SET;
    }

    @Override
    protected  void checkIfParamValueValid(String paramName, String paramValue)
            throws ParameterValidationException, ExpressionWarningException {
        if (paramName.equals(PARAM_KEY_CONDITION)) {
            // The condition must evaluate to bool in the current environment.
            ParameterValidationUtils.expressionValidation(
                    aEvalEnvironment, paramName, paramValue, new String[] {"bool"});
        } else if (paramName.equals(PARAM_KEY_MAXLOOPS)) {
            ParameterValidationUtils.integerValueValidation(paramName, paramValue);
        }
    }

    @Override
    public String[] getEligibleValues(String paramName) {
        return null;
    }
}
