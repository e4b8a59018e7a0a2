package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Provides with get-methods for all the resetCommunicator method's
 * parameters.
 *
 */
public class ResetCommunicatorMethodParameters extends MethodParameters
{
    /** Parameter key for version */
    public static final String PARAM_KEY_VERSION = "version";

    /** Parameter value for Version A2 */
    public static final String PARAM_VALUE_VERSION_A2 = "A2";

    /**
     * Constructor for class.
     */
    public ResetCommunicatorMethodParameters()
    {
        super();
    }

    /**
     * Constructor for class.
     *
     * @param version The value of
     *            <code>ResetCommunicatorMethodParameters.PARAM_KEY_VERSION</code>.
     */
    private ResetCommunicatorMethodParameters(String version, EvalEnvironment evalEnvironment)
    {
        // version is stored without being checked. An unassigned version is still accepted,
        // because paramConsistencyCheck does nothing.
        setParameterValue(PARAM_KEY_VERSION, version);
        this.aEvalEnvironment = evalEnvironment;
    }

    /**
     * Gets the value of <code>ResetCommunicatorMethodParameters.PARAM_KEY_VERSION</code>.
     * (Mandatory)
     *
     * NOTE: The presence of the parameter (too early instance) is never
     *       checked for in this method (see
     *       <code>paramConsistencyCheck</code>).
     *
     * @return The value of
     *         <code>ResetCommunicatorMethodParameters.PARAM_KEY_VERSION</code>.
     *
     * @see #paramConsistencyCheck
     */
    public String getVersion()
    {
        return getParameterValue(PARAM_KEY_VERSION);
    }

    /**
     * Constructor for class.
     *
     * @param scriptRowParameterValues The parameter values from the
     *                                 script.
     *
     * @see MethodParameters#MethodParameters(DataScriptRowParamValue[])
     */
    public ResetCommunicatorMethodParameters(DataScriptRowParamValue[] scriptRowParameterValues)
    {
        super(scriptRowParameterValues);
    }


    /**
     * Static factory method to create new MethodParameters object for
     * this class.
     *
     * @param version The value of
     *            <code>ResetCommunicatorMethodParameters.PARAM_KEY_VERSION</code>.
     */
    public static ResetCommunicatorMethodParameters createParams(String version, EvalEnvironment evalEnvironment)
    {
        ResetCommunicatorMethodParameters instance
            = new ResetCommunicatorMethodParameters(version, evalEnvironment);

        // This call never throws, which is why createParams declares no
        // ParameterValidationException.
        instance.paramConsistencyCheck();

        return instance;
    }

    /**
     * Adds all parameter keys that are valid for the RESETCOMMUNICATOR
     * API method.
     *
     * @param parameterKey The key of the parameter to be checked.
     *
     * @exception ParameterValidationException If the parameter isn't
     *                                         valid.
     *
     * @see MethodParameters#checkIfParamValid(java.lang.String)
     */
    protected void checkIfParamValid(String parameterKey)
        throws ParameterValidationException
    {
        // "version" is the only key accepted.
        if( (!parameterKey.equals(PARAM_KEY_VERSION )))
        {
            String errorDetailMsg = "Parameter: \"" + parameterKey + "\" is not valid for this method!\n\n";

            errorDetailMsg = errorDetailMsg + "Valid parameters are:" + "\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_VERSION    + ".";

            throw new ParameterValidationException(errorDetailMsg);
        }
    }

    /**
     * Performs consistency check to see if all required parameters are
     * present. Does nothing.
     *
     * @see MethodParameters#paramConsistencyCheck()
     */
    protected void paramConsistencyCheck()
    {
    }

    /**
     * Checks parameter values to make sure they are also valid.
     *
     * @param parameterKey The parameter key, to which parameter the
     *                     value belongs.
     * @param parameterValue The value of the parameter to be checked.
     *
     * @exception ParameterValidationException If the version is invalid.
     *
     * @see MethodParameters#checkIfParamValueValid(java.lang.String, java.lang.String)
     */
    protected void checkIfParamValueValid(String parameterKey, String parameterValue)
        throws ParameterValidationException
    {
        // Check if value is OK for the parameter 'version'.
        if (parameterKey.equals(PARAM_KEY_VERSION) &&
            (!parameterValue.equals(PARAM_VALUE_VERSION_A2)))
        {
            // Only "A2" is accepted, with a case-sensitive match. The empty entry from
            // getEligibleValues is rejected here.
            throw new ParameterValidationException("Invalid version");
        }
    }

    /**
     * Returns a string array with all available values for the specified parameter.
     *
     * @param parameterKey The key of the parameter
     *
     * @return String array with available values for the specified parameter.
     *
     * @see MethodParameters#getEligibleValues(java.lang.String)
     */
    public String[] getEligibleValues(String parameterKey)
    {
        String[] values = null;

        // Get eligible values for the parameter 'Version'.
        if (parameterKey.equals(PARAM_KEY_VERSION))
        {
            values = new String[2];
            // The empty first entry gives an unselected choice. It is not a valid version.
            values[0] = "";
            values[1] = PARAM_VALUE_VERSION_A2;

        }

        return values;
    }
}
