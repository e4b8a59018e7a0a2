package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.generic.string.StringUtility;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Parameter access wrapper for Method "SubScript".
 *
 */
public class SubScriptMethodParameters extends MethodParameters {

    /**
     * Name of the script to invoke. The private constructor never stores it, and checkIfParamValid
     * rejects it as a row parameter.
     */
    public static final String PARAM_KEY_SCRIPT = "script";

    /**
     * Comma separated input parameter list.
     */
    public static final String PARAM_KEY_INPARAMS = "inparams";

    /**
     * Comma separated output parameter list.
     */
    public static final String PARAM_KEY_OUTPARAMS = "outparams";

    /**
     * If true run in thread parallel to executing script, if false wait for return.
     */
    public static final String PARAM_KEY_RUN_IN_THREAD = "runinthread";

    /**
     * Empty constructor needed for off and history rows.
     */
    public SubScriptMethodParameters() {
    }

    /**
     * Constructor for running SubScript row with all parameters and evalEnvironment.
     * The script parameter is not stored.
     */
    private SubScriptMethodParameters(
            String script,
            String inparams,
            String outparams,
            String runinthread,
            EvalEnvironment aEvalEnv)
    {
        // Only inparams, outparams and runinthread are stored; the script argument is ignored
        // here.
        setParameterValue(PARAM_KEY_INPARAMS, inparams);
        setParameterValue(PARAM_KEY_OUTPARAMS, outparams);
        setParameterValue(PARAM_KEY_RUN_IN_THREAD, runinthread);
        this.aEvalEnvironment = aEvalEnv;
    }

    /**
     * Create method parameters checking input.
     *
     * @param script the client script to invoke
     * @param inparams comma separated input parameter list
     * @param outparams comma separated output parameter list
     * @param runinthread
     *            if true then subscript will be started in parallel thread without waiting
     * @param evalEnv
     *            Current scriptExecutors evaluation environment for variable access
     * @return new instance with checked values
     */
    public static SubScriptMethodParameters createParams(String script,
                                                        String inparams,
                                                        String outparams,
                                                        String runinthread,
                                                        EvalEnvironment evalEnv)
    {
        SubScriptMethodParameters params = new SubScriptMethodParameters(
                script, inparams, outparams, runinthread, evalEnv);
        // paramConsistencyCheck is empty in this class, so no input is actually checked at
        // creation.
        params.paramConsistencyCheck();
        return params;
    }

    /**
     * Create method parameters based on parameter array.
     *
     * @param paramArray member array with name value pairs
     */
    public SubScriptMethodParameters(DataScriptRowParamValue[] paramArray) {
        super(paramArray);
    }

    /** {@inheritDoc} */
    @Override
    protected void checkIfParamValid(String paramName) throws ParameterValidationException {
        // runinthread is not accepted here, although the constructor stores it; only inparams and
        // outparams pass as row parameters.
        if (paramName.equals(PARAM_KEY_INPARAMS) || paramName.equals(PARAM_KEY_OUTPARAMS)) {
            return;
        } else {
            throw new ParameterValidationException("Parameter: \"" + paramName
                    + "\" is not valid for this method!\n\n"
                    + "Valid parameters are:\n"
                    + PARAM_KEY_INPARAMS + ",\n"
                    + PARAM_KEY_OUTPARAMS + ".");
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void paramConsistencyCheck() {
    }

    /**
     * Retrieve all names of input parameters.
     *
     * @return Array with all names of the input parameters ({@link #PARAM_KEY_INPARAMS}).
     */
    public String[] getInputParamNames() {
        String paramValue = getParameterValue(PARAM_KEY_INPARAMS);
        // "-1" marks an unassigned list and yields an empty array. An empty string still splits
        // into one empty name.
        if ("-1".equals(paramValue)) {
            return new String[]{};
        } else {
            // Names are split on commas and trimmed, so "a, b" gives {"a", "b"}.
            return StringUtility.trimAll(paramValue.split(","));
        }
    }

    /**
     * Retrieves all names of the output parameters.
     *
     * @return Array with all names of the output parameters ({@link #PARAM_KEY_OUTPARAMS}).
     */
    public String[] getOutputParamNames() {
        String paramValue = getParameterValue(PARAM_KEY_OUTPARAMS);
        if ("-1".equals(paramValue)) {
            return new String[]{};
        } else {
            return StringUtility.trimAll(paramValue.split(","));
        }
    }

    /**
     * Gets whether the sub script should be executed in a separate thread. Value is
     *         retrieved from the {@link #PARAM_KEY_RUN_IN_THREAD} parameter.
     * @return true if this sub script should be executed in a separate thread.
     */
    public boolean isForked() {
        // Only the exact lowercase "true" counts as forked; "TRUE" or an unassigned value gives
        // false. A null value would throw here.
        if (getParameterValue(PARAM_KEY_RUN_IN_THREAD).equals("true")) {
            return true;
        }

        return false;
    }

    /**
     * This method allows unspecified parameters.
     *
     * @return true
     */
    @Override
    public boolean allowUnspecifiedParameter() {
        // Unlisted parameter names are tolerated, so extra keys in a row do not fail.
        return true;
    }

    /**
     * No parameter has a fixed value list.
     */
    @Override
    public String[] getEligibleValues(String paramName) {
        return null;
    }

    @Override
    protected void checkIfParamValueValid(String paramname, String paramValue)
            throws ParameterValidationException, ExpressionWarningException
    {
        // Both lists are validated as comma separated expressions against the current evaluation
        // environment, with no type restriction.
        if (paramname.equals(PARAM_KEY_INPARAMS)) {
            ParameterValidationUtils.expressionListValueValidation(aEvalEnvironment,
                    paramname, paramValue, null);
        } else if (paramname.equals(PARAM_KEY_OUTPARAMS)) {
            ParameterValidationUtils.expressionListValueValidation(aEvalEnvironment, paramname,
                    paramValue, null);
            }
        }

}
