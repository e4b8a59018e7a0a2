package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;

/**
 * Provides with get-methods for all the <code>Remark</code> method's parameters.
 *
 */
public class RemarkMethodParameters extends MethodParameters
{
    /** PARAM_KEY_TEXT */
    public static final String PARAM_KEY_TEXT = "text";

    /**
     * Constructor for class.
     */
    public RemarkMethodParameters()
    {
        super();
    }

    /**
     * Constructor for class.
     *
     * @param text The value of <code>RemarkMethodParameters.PARAM_KEY_TEXT</code>.
     */
    public RemarkMethodParameters(String text)
    {
        // There is no evaluation environment here, because a remark's text is never validated as
        // an expression.
        setParameterValue(PARAM_KEY_TEXT, text);
    }

    /**
     * Gets the value of <code>RemarkMethodParameters.PARAM_KEY_TEXT</code>.
     *
     * @return The value of <code>RemarkMethodParameters.PARAM_KEY_TEXT</code>.
     */
    public String getText()
    {
        return getParameterValue(PARAM_KEY_TEXT);
    }

    /**
     * Constructor for class.
     *
     * @param scriptRowParameterValues The parameter values from the script.
     *
     * @see MethodParameters#MethodParameters(DataScriptRowParamValue[])
     */
    public RemarkMethodParameters(DataScriptRowParamValue[] scriptRowParameterValues)
    {
        super(scriptRowParameterValues);
    }


    /**
     * Static factory method to create new MethodParameters object for
     * this class.
     *
     * @param text The value of <code>RemarkMethodParameters.PARAM_KEY_TEXT</code>.
     */
    public static RemarkMethodParameters createParams(String text)
        throws ParameterValidationException
    {
        RemarkMethodParameters instance = new RemarkMethodParameters(text);

        // The only check is that text is assigned. Any content is accepted.
        instance.paramConsistencyCheck();

        return instance;
    }


    /**
     * Adds all parameter keys that are valid for the <code>Remark</code> API method.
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
        // Only the key "text" is accepted, and the comparison is case-sensitive.
        if(parameterKey.equals(PARAM_KEY_TEXT))
        {
            // Valid parameter
        }
        else
        {
            String errorDetailMsg;
            errorDetailMsg = "Parameter: \"" + parameterKey + "\" is not valid for this method!\n\n";

            errorDetailMsg = errorDetailMsg + "Valid parameters are:" + "\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_TEXT + ".";

            throw new ParameterValidationException(errorDetailMsg);
        }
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
        // PARAM_KEY_TEXT
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_TEXT, getParameterValueOrNull(PARAM_KEY_TEXT));
    }

    /**
     * Checks parameter values to make sure they are also valid.
     *
     * @param parameterKey The parameter key, to which parameter the value belongs.
     * @param parameterValue The value of the parameter to be checked.
     *
     * @see MethodParameters#checkIfParamValueValid(java.lang.String, java.lang.String)
     */
    protected void checkIfParamValueValid(String parameterKey, String parameterValue)
    {
        // PARAM_KEY_TEXT (no check)
    }

    /**
     * Returns a string array with all available values for the specified parameter.
     *
     * @param parameterKey The key of the parameter
     *
     * @return Null because no predefined values can be set for <code>text</code>.
     *
     * @see MethodParameters#getEligibleValues(java.lang.String)
     */
    public String[] getEligibleValues(String parameterKey)
    {
        String[] values = null;

        // Always null; text has no fixed set of values.
        return values;
    }
}
