package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Provides with get-methods for all the return method's parameters.
 *
 */
public class ReturnMethodParameters extends MethodParameters
{
    /** PARAM_KEY_RETURNVALUE */
    public static final String PARAM_KEY_RETURNVALUE = "returnvalue";


    /**
     * Constructor for class.
     */
    public ReturnMethodParameters()
    {
        super();
    }

    /**
     * Constructor for class.
     *
     * @param returnValue The value of
     *            <code>ReturnMethodParameters.PARAM_KEY_RETURNVALUE</code>.
     */
    private ReturnMethodParameters(String returnValue, EvalEnvironment evalEnvironment)
    {
        // The value is only stored. Its boolean type is checked in checkIfParamValueValid, and
        // createParams does not call that check.
        setParameterValue(PARAM_KEY_RETURNVALUE, returnValue);
        this.aEvalEnvironment = evalEnvironment;
    }

    /**
     * Constructor for class.
     *
     * @param scriptRowParameterValues The parameter values from the
     *                                 script.
     *
     * @see MethodParameters#MethodParameters(DataScriptRowParamValue[])
     */
    public ReturnMethodParameters(DataScriptRowParamValue[] scriptRowParameterValues)
    {
        super(scriptRowParameterValues);
    }


    /**
     * Static factory method to create new MethodParameters object for
     * this class.
     *
     * @param returnValue The value of
     *            <code>ReturnMethodParameters.PARAM_KEY_RETURNVALUE</code>.
     */
    public static ReturnMethodParameters createParams(String returnValue, EvalEnvironment evalEnvironment)
        throws ParameterValidationException
    {
        ReturnMethodParameters instance
            = new ReturnMethodParameters(returnValue, evalEnvironment);

        // Only checks that returnvalue is assigned.
        instance.paramConsistencyCheck();

        return instance;
    }

    /**
     * Adds all parameter keys that are valid for the Return API method.
     *
     * @param parameterKey The key of the parameter to be checked.
     *
     * @exception ParameterValidationException If the parameter isn't valid.
     *
     * @see MethodParameters#checkIfParamValid(java.lang.String)
     */
    protected void checkIfParamValid(String parameterKey)
        throws ParameterValidationException
    {
        if(parameterKey.equals(PARAM_KEY_RETURNVALUE))
        {
            // Valid parameter
        }
        else
        {
            String errorDetailMsg;
            errorDetailMsg = "Parameter: \"" + parameterKey + "\" is not valid for this method!\n\n";

            errorDetailMsg = errorDetailMsg + "Valid parameters are:" + "\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_RETURNVALUE + ".";

            throw new ParameterValidationException(errorDetailMsg);
        }

    }

    /**
     * Gets the value of ReturnMethodParameters.PARAM_KEY_RETURNVALUE.
     *
     * @return The value of <code>ReturnMethodParameters.PARAM_KEY_RETURNVALUE</code>.
     */
    public String getReturnValue()
    {
        return getParameterValue(PARAM_KEY_RETURNVALUE);
    }


    /**
     * Performs consistency check to see if all required parameters are
     * present.
     *
     * @exception ParameterValidationException If any of the required parameters are missing.
     *
     * @see MethodParameters#paramConsistencyCheck()
     */
    protected void paramConsistencyCheck()
        throws ParameterValidationException
    {
        // Check if mandatory parameter were assigned.
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_RETURNVALUE, getParameterValueOrNull(PARAM_KEY_RETURNVALUE));
    }



    /**
     * Checks parameter values to make sure they are also valid.
     *
     * @param parameterKey The parameter key, to which parameter the
     *                     value belongs.
     * @param parameterValue The value of the parameter to be checked.
     *
     * @exception ParameterValidationException If the parameter is invalid.
     *
     * @see MethodParameters#checkIfParamValueValid(java.lang.String, java.lang.String)
     */
    protected void checkIfParamValueValid(String parameterKey, String parameterValue)
        throws ParameterValidationException, ExpressionWarningException
    {

        // returnvalue
        if (parameterKey.equals(PARAM_KEY_RETURNVALUE))
        {
            // Check that the parameter is boolean.
            String[] validTypes = new String[1];
            // returnvalue must evaluate to a boolean expression.
            validTypes[0] = ScriptVariableTable.VARIABLE_TYPE_BOOLEAN;

            ParameterValidationUtils.expressionValidation(this.aEvalEnvironment, parameterKey, parameterValue, validTypes);
        }

    }


    /**
     * Returns a string array with all available values for the specified parameter.
     *
     * @param parameterKey The key of the parameter
     *
     * @return Null because no predefined values can be set for <code>returnvalue</code>.
     *
     * @see MethodParameters#getEligibleValues(java.lang.String)
     */
    public String[] getEligibleValues(String parameterKey)
    {
        // Always null; returnvalue has no fixed set of values.
        return null;
    }
}
