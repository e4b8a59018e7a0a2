package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Provides with get-methods for all the RestoreTA method's
 * parameters.
 *
 */
public class RestoreTAMethodParameters extends MethodParameters
{
    /** Parameter key for the IMEI variable */
    public static final String PARAM_KEY_IMEI = "imei";

    /** Parameter key for the partition */
    public static final String PARAM_KEY_PARTITION = "partition";

    /**
     * Constructor for class.
     */
    public RestoreTAMethodParameters()
    {
        super();
    }

    /**
     * Constructor for class.
     *
     * @param imeiVariable The value of
     *            <code>RestoreTAMethodParameters.PARAM_KEY_IMEI</code>.
     * @param partitionVariable The value of
     *            <code>RestoreTAMethodParameters.PARAM_KEY_PARTITION</code>.
     */
    private RestoreTAMethodParameters(String imeiVariable, String partitionVariable, EvalEnvironment evalEnvironment)
    {
        setParameterValue(PARAM_KEY_IMEI, imeiVariable);
        setParameterValue(PARAM_KEY_PARTITION, partitionVariable);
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
    public RestoreTAMethodParameters(DataScriptRowParamValue[] scriptRowParameterValues)
    {
        super(scriptRowParameterValues);
    }

    /**
     * Static factory method to create new MethodParameters object for
     * this class.
     *
     * @param imeiVariable The value of
     *            <code>RestoreTAMethodParameters.PARAM_KEY_IMEI</code>.
     * @param partitionVariable The value of
     *            <code>RestoreTAMethodParameters.PARAM_KEY_PARTITION</code>.
     *
     * @return the instance that was created.
     *
     * @exception ParameterValidationException If any of the required
     *                                         parameters are missing.
     */
    public static RestoreTAMethodParameters createParams(String imeiVariable, String partitionVariable,
                                                         EvalEnvironment evalEnvironment)
        throws ParameterValidationException
    {
        RestoreTAMethodParameters instance = new RestoreTAMethodParameters(imeiVariable, partitionVariable, evalEnvironment);

        // Both imei and partition must be assigned. Their values are not checked any further.
        instance.paramConsistencyCheck();

        return instance;
    }

    /**
     * Get-method for the IMEI variable.
     *
     * @return IMEI variable.
     */
    public String getImeiVariable()
    {
        return getParameterValue(PARAM_KEY_IMEI);
    }

    /**
     * Get-method for the partition.
     *
     * @return Partition variable.
     */
    public String getPartitionVariable()
    {
        return getParameterValue(PARAM_KEY_PARTITION);
    }

    /**
     * Performs consistency check to see if all required parameters are
     * present.
     *
     * @exception ParameterValidationException If any of the required
     *                                         parameters are missing.
     *
     * @see MethodParameters#paramConsistencyCheck()
     */
    protected void paramConsistencyCheck()
        throws ParameterValidationException
    {
        // The OrNull getter is used, so an absent parameter reaches the check as null.
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_IMEI, getParameterValueOrNull(PARAM_KEY_IMEI));
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_PARTITION, getParameterValueOrNull(PARAM_KEY_PARTITION));
    }

    /**
     * Adds all parameter keys that are valid for the RESTORETA API
     * method.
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
        if ((!parameterKey.equals(PARAM_KEY_IMEI)) &&
            (!parameterKey.equals(PARAM_KEY_PARTITION)))
        {
            String errorDetailMsg = "Parameter: \"" + parameterKey + "\" is not valid for this method!\n\n";

            errorDetailMsg = errorDetailMsg + "Valid parameters are:" + "\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_IMEI + ",\n";
            errorDetailMsg = errorDetailMsg + PARAM_KEY_PARTITION + ".";

            throw new ParameterValidationException(errorDetailMsg);
        }
    }

    /**
     * Checks parameter values to make sure they are also valid.
     *
     * @param parameterKey The parameter key, to which parameter the
     *                     value belongs.
     * @param parameterValue The value of the parameter to be checked.
     *
     * @see MethodParameters#checkIfParamValueValid(java.lang.String, java.lang.String)
     */
    protected void checkIfParamValueValid(String parameterKey, String parameterValue)
    {
        // No checks needed.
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

        if (parameterKey.equals(PARAM_KEY_PARTITION))
        {
            // Offered choices for partition. Because checkIfParamValueValid does nothing, values
            // outside this list are not rejected.
            values = new String[3];
            values[0] = "";
            values[1] = "TA";
            values[2] = "miscTA";
        }

        return values;
    }
}
