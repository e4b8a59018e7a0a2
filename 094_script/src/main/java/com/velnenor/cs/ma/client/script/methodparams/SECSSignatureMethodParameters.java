package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;

/**
 * Provides with get-methods for all the secsSignature method's parameters.
 *
 */
public class SECSSignatureMethodParameters extends MethodParameters
{
    /** PARAM_IMEI */
    public static final String PARAM_IMEI = "imei";
    /** PARAM_VERSION */
    public static final String PARAM_VERSION = "version";
    /** PARAM_INPUT_NAMES */
    public static final String PARAM_INPUT_NAMES = "inputdatanames";
    /** PARAM_INPUT_DATA */
    public static final String PARAM_INPUT_DATA = "inputdata";
    /** PARAM_OUTPUT_NAMES */
    public static final String PARAM_OUTPUT_NAMES = "outputdatanames";
    /** PARAM_OUTPUT_DATA */
    public static final String PARAM_OUTPUT_DATA = "outputdata";

    /**
     * Constructor for class.
     */
    public SECSSignatureMethodParameters()
    {
        super();
    }

    /**
     * Constructor for class.
     *
     * @param imei IMEI variable
     * @param version Version variable
     * @param inputdatanames Input data names variable
     * @param inputdata Input data variable
     * @param outputdatanames Output data names variable
     * @param outputdata Output data variable
     */
    private SECSSignatureMethodParameters(String imei, String version, String inputdatanames,
                                          String inputdata, String outputdatanames, String outputdata)
    {
        // No evaluation environment is stored, because no value is checked as an expression.
        setParameterValue(PARAM_IMEI, imei);
        setParameterValue(PARAM_VERSION, version);
        setParameterValue(PARAM_INPUT_NAMES, inputdatanames);
        setParameterValue(PARAM_INPUT_DATA, inputdata);
        setParameterValue(PARAM_OUTPUT_NAMES, outputdatanames);
        setParameterValue(PARAM_OUTPUT_DATA, outputdata);
    }

    /**
     * Constructor for class.
     *
     * @param scriptRowParameterValues The parameter values from the
     *                                 script.
     */
    public SECSSignatureMethodParameters(DataScriptRowParamValue[] scriptRowParameterValues)
    {
        super(scriptRowParameterValues);
    }


    /**
     * Static factory method to create new MethodParameters object for
     * this class.
     *
     * @param imei IMEI variable
     * @param version Version variable
     * @param inputdatanames Input data names variable
     * @param inputdata Input data variable
     * @param outputdatanames Output data names variable
     * @param outputdata Output data variable
     */
    public static SECSSignatureMethodParameters createParams(String imei, String version, String inputdatanames,
                                                             String inputdata, String outputdatanames, String outputdata)
    {
        // paramConsistencyCheck is not called, so missing values are not detected on this path.
        SECSSignatureMethodParameters instance = new SECSSignatureMethodParameters(imei, version, inputdatanames,
                                                                                   inputdata, outputdatanames, outputdata);

        return instance;
    }

    /**
     * get-method for IMEI param.
     *
     * @return IMEI variable
     */
    public String getIMEI()
    {
        return getParameterValue(PARAM_IMEI);
    }

    /**
     * get-method for version param.
     *
     * @return Version variable
     */
    public String getVersion()
    {
        return getParameterValue(PARAM_VERSION);
    }

    /**
     * get-method for input data names param.
     *
     * @return Input data names variable
     */
    public String getInputNames()
    {
        return getParameterValue(PARAM_INPUT_NAMES);
    }

    /**
     * get-method for input data param.
     *
     * @return Input data variable
     */
    public String getInputData()
    {
        return getParameterValue(PARAM_INPUT_DATA);
    }

    /**
     * get-method for output data names param.
     *
     * @return Output data names variable
     */
    public String getOutputNames()
    {
        return getParameterValue(PARAM_OUTPUT_NAMES);
    }

    /**
     * get-method for output data param.
     *
     * @return Output data variable
     */
    public String getOutputData()
    {
        return getParameterValue(PARAM_OUTPUT_DATA);
    }

    /**
     * Adds all parameter keys that are valid for the SECSSIGNATURE API method.
     *
     * @param parameterKey The key of the parameter to be checked.
     *
     * @exception ParameterValidationException If the parameter isn't valid.
     */
    protected void checkIfParamValid(String parameterKey)
        throws ParameterValidationException
    {
        // These six keys are the complete accepted set. The comparison is exact and
        // case-sensitive.
        if( (!parameterKey.equals(PARAM_IMEI)) &&
            (!parameterKey.equals(PARAM_VERSION)) &&
            (!parameterKey.equals(PARAM_INPUT_NAMES)) &&
            (!parameterKey.equals(PARAM_INPUT_DATA)) &&
            (!parameterKey.equals(PARAM_OUTPUT_NAMES)) &&
            (!parameterKey.equals(PARAM_OUTPUT_DATA)) )
        {
            String errorDetailMsg = "Parameter: \"" + parameterKey + "\" is not valid for this method!\n\n";

            errorDetailMsg = errorDetailMsg + "Valid parameters are:" + "\n";
            errorDetailMsg = errorDetailMsg + PARAM_IMEI           + ", ";
            errorDetailMsg = errorDetailMsg + PARAM_VERSION        + ", ";
            errorDetailMsg = errorDetailMsg + PARAM_INPUT_NAMES    + ", ";
            errorDetailMsg = errorDetailMsg + PARAM_INPUT_DATA     + ", ";
            errorDetailMsg = errorDetailMsg + PARAM_OUTPUT_NAMES   + ", ";
            errorDetailMsg = errorDetailMsg + PARAM_OUTPUT_DATA    + ".";

            throw new ParameterValidationException(errorDetailMsg);
        }
    }

    /**
     * Performs consistency check to see if all required parameters are present.
     *
     * @exception ParameterValidationException If any of the required parameters are missing.
     */
    protected void paramConsistencyCheck()
        throws ParameterValidationException
    {
        // Check if mandatory parameters were assigned.
        ParameterValidationUtils.assignedValueValidation(PARAM_IMEI, getParameterValue(PARAM_IMEI));
        // These checks use getParameterValue rather than the OrNull variant, unlike the other
        // classes in this package.
        ParameterValidationUtils.assignedValueValidation(PARAM_VERSION, getParameterValue(PARAM_VERSION));
        ParameterValidationUtils.assignedValueValidation(PARAM_INPUT_NAMES, getParameterValue(PARAM_INPUT_NAMES));
        ParameterValidationUtils.assignedValueValidation(PARAM_INPUT_DATA, getParameterValue(PARAM_INPUT_DATA));
        ParameterValidationUtils.assignedValueValidation(PARAM_OUTPUT_NAMES, getParameterValue(PARAM_OUTPUT_NAMES));
        ParameterValidationUtils.assignedValueValidation(PARAM_OUTPUT_DATA, getParameterValue(PARAM_OUTPUT_DATA));
    }

    /**
     * Checks parameter values to make sure they are also valid. Does nothing.
     *
     * @param parameterKey The parameter key, to which parameter the value belongs.
     * @param parameterValue The value of the parameter to be checked.
     */
    protected void checkIfParamValueValid(String parameterKey, String parameterValue)
    {
    }

    /**
     * Returns a string array with all available values for the specified parameter.
     *
     * @param parameterKey The key of the parameter
     *
     * @return Null because no predefined values can be set for any parameter.
     */
    public String[] getEligibleValues(String parameterKey)
    {
        String[] values = null;
        // Always null; no parameter has a fixed set of values.
        return values;
    }
}
