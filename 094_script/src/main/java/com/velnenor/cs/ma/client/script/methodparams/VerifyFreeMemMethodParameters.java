package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;
import com.velnenor.cs.ma.client.script.expreval.ExprCheck;

/**
 * Parameter access wrapper for method VerifyFreeMemory. Holds a file reference and the
 * target variables for the result text and result number.
 *
 */
public class VerifyFreeMemMethodParameters extends MethodParameters {

    /**
     * File reference. validate uses it only when no "file" parameter is given.
     */
    public static final String PARAM_KEY_DATA = "data";

    /**
     * Read through getTipText, but not accepted by checkIfParamValid.
     */
    private static final String PARAM_KEY_TIPTEXT = "tiptext";

    public static final String PARAM_KEY_RESULT_STRING = "text";

    public static final String PARAM_KEY_RESULT_NUMBER = "result";

    /**
     * Not final, so it can be reassigned at runtime.
     */
    public static String OPTION_VALUE_SELECTFILE = "selectfile";

    /**
     * Set only by the private constructor; validate does not read it.
     */
    private String aFileName;

    /**
     * Empty constructor needed for off and history rows.
     */
    public VerifyFreeMemMethodParameters() {
    }

    /**
     * Constructor for running VerifyFreeMem row with all parameters, evalEnvironment
     * and file name.
     */
    private VerifyFreeMemMethodParameters(
            String data,
            String text,
            String result,
            EvalEnvironment aEvalEnv, String fileName) {
        setParameterValue(PARAM_KEY_DATA, data);
        setParameterValue(PARAM_KEY_RESULT_STRING, text);
        setParameterValue(PARAM_KEY_RESULT_NUMBER, result);
        this.aEvalEnvironment = aEvalEnv;
        this.aFileName = fileName;
    }

    /**
     * Create method parameters checking input.
     *
     * @param data file reference
     * @param text variable receiving the result text
     * @param result variable receiving the result number
     * @return a VerifyFreeMemMethodParameters object with the values given in the parameters
     */

    public static VerifyFreeMemMethodParameters createParams(
            String data,
            String text,
            String result,
            EvalEnvironment aEvalEnv,
            String fileName) {
        VerifyFreeMemMethodParameters params = new VerifyFreeMemMethodParameters(
                data, text, result, aEvalEnv, fileName);
        // paramConsistencyCheck is empty here, so createParams performs no checks.
        params.paramConsistencyCheck();
        return params;
    }

    /**
     * Create method parameters based on parameter array.
     *
     * @param paramArray member array with name value pairs
     */
    public VerifyFreeMemMethodParameters(DataScriptRowParamValue[] paramArray) {
        super(paramArray);

    }

    @Override
    protected void paramConsistencyCheck() {

    }

    /**
     * Gets the tiptext parameter value.
     *
     * @return Message to present tipText for user to select file.
     */
    public String getTipText() {
        return getParameterValue(PARAM_KEY_TIPTEXT);
    }

    /**
     * Gets the file reference value.
     * @return String for access to file. empty if no assigned value.
     */
    public String getFileReference() {
        return getParameterValue(PARAM_KEY_DATA);
    }

    /**
     * Gets the result text variable.
     * @return param. empty if no assigned value.
     */
    public String getResultString() {
        return getParameterValue(PARAM_KEY_RESULT_STRING);
    }

    /**
     * Gets the result number variable.
     * @return param. empty if no assigned value.
     */
    public String getResultNumber() {
        return getParameterValue(PARAM_KEY_RESULT_NUMBER);
    }

    /**
     * Overwrites file reference value.
     * @param fileReference reference to identify the file
     */
    public void setFileReference(String fileReference) {
        setParameterValue(PARAM_KEY_DATA, fileReference);

    }

    @Override
    protected void checkIfParamValid(String paramName) throws ParameterValidationException {

        // Only data, text and result are accepted; tiptext and file are not.
        if (paramName.equals(PARAM_KEY_DATA)
                || paramName.equals(PARAM_KEY_RESULT_STRING)
                || paramName.equals(PARAM_KEY_RESULT_NUMBER)) {
            return;
        } else {
            throw new ParameterValidationException("Parameter: \"" + paramName
                    + "\" is not valid for this method!\n\n"
                    + "Valid parameters are:\n"
                    + PARAM_KEY_DATA + ", "
                    + PARAM_KEY_RESULT_STRING + ", "
                    + PARAM_KEY_RESULT_NUMBER + ".");
        }
    }

    @Override
    protected  void checkIfParamValueValid(String paramName, String paramValue)
            throws ParameterValidationException {
        // The type is looked up for every parameter, including data, although only text and result
        // are checked against it.
        String type = ExprCheck.getVariableType(aEvalEnvironment, paramValue);
        if (paramName.equals(PARAM_KEY_RESULT_STRING)) {
            // The text target must be a string variable, ignoring case.
            if (!"string".equalsIgnoreCase(type)) {
                throw new ParameterValidationException("Parameter: \"" + paramName
                    + "\" is not valid!\n\n"
                    + "Parameter value must refer to a string variable.");
            }
        }
        if (paramName.equals(PARAM_KEY_RESULT_NUMBER)) {
            // The result target must be an int8 or uint8 variable; wider integer types are
            // rejected.
            if (!"int8".equalsIgnoreCase(type) && !"uint8".equalsIgnoreCase(type)) {
                throw new ParameterValidationException("Parameter: \"" + paramName
                        + "\" is not valid!\n\n"
                        + "Parameter value must refer to a (u)int8 variable.");
            }
        }
    }

    /**
     * Validates parameters and the file reference.
     *
     * @param methodParamString in raw format
     * @param fileParamString in raw format
     * @throws ParameterValidationException on validation error
     * @throws ExpressionWarningException if neither a file nor a file reference is given
     */
    @Override
    public void validate(String methodParamString,
                         String fileParamString)
            throws ParameterValidationException, ExpressionWarningException {

        // Main parsing, except of setting the file reference.
        if (aMethodParams.isEmpty()) {
            // The first validation fills the parameter map; later ones only check, leaving the
            // stored map as it is.
            aMethodParams = super.validate(methodParamString);
        } else {
            super.validate(methodParamString);
        }

        String fileName = getFileParam(fileParamString);
        String dataReference = getFileReferenceParam(methodParamString);
        // null, "" and "-1" all mean no file was given, so the data reference has to supply it.
        if (fileName == null || fileName.equals("") || fileName.equals("-1")) {
            if (dataReference != null && !dataReference.equals("") && !dataReference.equals("-1")) {
                // The reference is stored before verifyFreeMemValidation runs, so the check sees
                // the new value.
                this.setFileReference(dataReference);
                ParameterValidationUtils.verifyFreeMemValidation(this, this.aEvalEnvironment);
            } else {
                // Neither a file nor a reference was given. This is raised as a warning, not as a
                // validation error.
                String warningMessage = "Make sure to either use the file reference "
                        + "field or file drag a file into this script row";
                ExpressionWarningException warning = new ExpressionWarningException();
                warning.addWarning(PARAM_KEY_DATA, warningMessage);
                throw warning;
            }
        }



    }

    /**
     * Returns the value of the last "file" entry, or null if none exists. An entry without "="
     * makes substring throw.
     */
    private String getFileParam(String methodParamString) {
        String result = null;

        if (methodParamString != null) {
            // Despite its name, the argument is the raw file parameter string passed in by
            // validate.
            String[] params = tokenizeParameters(methodParamString);
            for (int count = 0; count < params.length; count++) {
                String methodParamName = params[count].substring(0, params[count].indexOf("="));
                String methodParamValue = params[count].substring(params[count].indexOf("=") + 1);
                if (methodParamName.equals("file")) {
                    result = methodParamValue;
                }
            }
        }

        return result;
    }

    /**
     * Unlike getFileParam there is no null guard, so a null input goes straight to
     * tokenizeParameters. The last "data" entry wins.
     */
    private String getFileReferenceParam(String methodParamString) {
        String result = null;

        String[] params = tokenizeParameters(methodParamString);
        for (int count = 0; count < params.length; count++) {
            // Splits at the first "=", so "data=a=b" gives the value "a=b".
            String methodParamName = params[count].substring(0, params[count].indexOf("="));
            String methodParamValue = params[count].substring(params[count].indexOf("=") + 1);
            if (methodParamName.equals("data")) {
                result = methodParamValue;
            }
        }


        return result;
    }
    /**
     * This method allows unspecified parameters.
     *
     * @return true
     */
    @Override
    public boolean allowUnspecifiedParameter() {
        return true;
    }

    @Override
    public String[] getEligibleValues(String string) {
        return null;
    }

}
