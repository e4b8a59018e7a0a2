package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Class for method "Exit".
 */
public class ExitMethodParameters extends MethodParameters {

    /** The parameter key for exitcode-parameter. */
    public static final String PARAM_KEY_EXITCODE = "exitcode";

    /** Exit code: all is ok */
    public static final String EXITCODE_OK = "0";

    /** Exit code: errors have occurred */
    public static final String EXITCODE_ERROR = "-1";

    /** The parameter key for restart-parameter. */
    public static final String PARAM_KEY_RESTART = "mode";

    /** Restart option: normal mode. */
    public static final String RESTART_NORMAL = "normal";

    /** Restart option: recovery mode. */
    public static final String RESTART_RECOVERY = "recovery";

    /** The parameter key for timeout-parameter. */
    public static final String PARAM_KEY_TIMEOUT = "timeout";

    /**
     * Instantiates a new empty ExitMethodParameters. Empty instances of this class may be used for
     * e.g. validation.
     */
    public ExitMethodParameters() {

    }

    /**
     * Creates new parameter values based on input in the script command.
     *
     * @param aExitCode
     *            The exit code
     * @param aRestart
     *            Not used
     * @param aMode
     *            Restart mode: normal or recovery
     * @param aTimeout
     *            The timeout
     * @param aEvalEnvironment
     *            The EvalEnvironment to use for evaluating expressions.
     */
    private ExitMethodParameters(final String aExitCode, final String aRestart, final String aMode,
            final String aTimeout, final EvalEnvironment aEvalEnvironment) {

        // Keep parameters
        setParameterValue(PARAM_KEY_EXITCODE, aExitCode);
        // The mode argument is stored under the "mode" key, and aRestart is not stored.
        setParameterValue(PARAM_KEY_RESTART, aMode);
        setParameterValue(PARAM_KEY_TIMEOUT, aTimeout);
        // The environment is needed to evaluate the timeout expression during value validation.
        this.aEvalEnvironment = aEvalEnvironment;
    }

    /**
     * Creates new parameter values based on input in the script command.
     *
     * @param aExitCode
     *            The exit code
     * @param aRestart
     *            Not used
     * @param aMode
     *            Restart mode: normal or recovery
     * @param aTimeout
     *            The timeout
     * @param aEvalEnvironment
     *            The EvalEnvironment to use for evaluating expressions.
     * @return the exit method parameters
     * @throws ParameterValidationException
     *             if any parameter fails validation
     */
    public static ExitMethodParameters createParams(final String aExitCode, final String aRestart,
            final String aMode, final String aTimeout, final EvalEnvironment aEvalEnvironment)
                    throws ParameterValidationException {
        // Construction does not validate; the check below requires an exit code.
        ExitMethodParameters params = new ExitMethodParameters(aExitCode, aRestart, aMode, aTimeout, aEvalEnvironment);
        params.paramConsistencyCheck();
        // Mode and timeout may still be absent on the returned instance.
        return params;
    }

    /**
     * Instantiates a new ExitMethodParameters.
     *
     * @param aParams
     *            The actual input parameters that sets the properties of this object.
     */
    public ExitMethodParameters(final DataScriptRowParamValue[] aParams) {
        // Values from the script row are validated later through the check methods.
        super(aParams);
    }

    /**
     * Get the exit code.
     *
     * @return the exit code, or null if no parameter have been specified.
     */
    public String getExitCode() {
        // Unlike getParameterValue, this returns null when exitcode is absent.
        return getParameterValueOrNull(PARAM_KEY_EXITCODE);
    }

    /**
     * Is the exit code ok or not.
     *
     * @return True if it is ok, false otherwise.
     */
    public boolean isExitOK() {
        // Reading the value with OrNull lets a missing exit code simply return false.
        String exitCode = getParameterValueOrNull(PARAM_KEY_EXITCODE);
        // Only the exact code "0" counts as ok. Case-insensitive matching has no effect on digits.
        if (exitCode != null && exitCode.equalsIgnoreCase(EXITCODE_OK)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is the exit code error or not.
     *
     * @return True if it is error, false otherwise.
     */
    public boolean isExitError() {
        // A missing exit code gives false here as well, so it counts as neither ok nor error.
        String exitCode = getParameterValueOrNull(PARAM_KEY_EXITCODE);
        // Only the exact code "-1" counts as an error; any other exit code is neither ok nor
        // error.
        if (exitCode != null && exitCode.equalsIgnoreCase(EXITCODE_ERROR)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        // Make sure that required parameters have been assigned
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_EXITCODE,
                getParameterValueOrNull(PARAM_KEY_EXITCODE));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValid(final String aParamName) throws ParameterValidationException {
        // The accepted keys are exitcode, mode and timeout; the restart key's text is "mode".
        if (aParamName.equals(PARAM_KEY_EXITCODE) == false && aParamName.equals(PARAM_KEY_RESTART) == false
                && aParamName.equals(PARAM_KEY_TIMEOUT) == false) {

            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Parameter: \"");
            errorMessage.append(aParamName);
            errorMessage.append("\" is not valid for this method!\n\n");
            errorMessage.append("Valid parameters are:\n");
            errorMessage.append(PARAM_KEY_EXITCODE);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_RESTART);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_TIMEOUT);
            errorMessage.append(".");
            throw new ParameterValidationException(errorMessage.toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValueValid(final String aParamName, final String aParamValue)
            throws ParameterValidationException, ExpressionWarningException {
        // The exit code must be one of the literal texts "0" or "-1". Other numbers, and
        // expressions that would evaluate to them, are rejected.
        if (aParamName.equals(PARAM_KEY_EXITCODE)) {
            String[] validValues = getEligibleValues(aParamName);
            ParameterValidationUtils.predefinedValueValidation(validValues, aParamValue, aParamName);
        } else if (aParamName.equals(PARAM_KEY_RESTART)) {
            // The mode must be "normal" or "recovery".
            String[] validValues = getEligibleValues(PARAM_KEY_RESTART);
            ParameterValidationUtils.predefinedValueValidation(validValues, aParamValue, aParamName);
        } else if (aParamName.equals(PARAM_KEY_TIMEOUT)) {
            // The timeout may be an expression, but it must evaluate to an int32 in the stored
            // evaluation environment.
            String[] types = new String[] { "int32" };
            ParameterValidationUtils.expressionValidation(aEvalEnvironment, aParamName, aParamValue, types);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getEligibleValues(final String aParamName) {
        // This list drives both validation and the exit code choices offered.
        if (aParamName.equals(PARAM_KEY_EXITCODE)) {
            String[] validValue = new String[] { EXITCODE_OK, EXITCODE_ERROR };

            return validValue;
        } else if (aParamName.equals(PARAM_KEY_RESTART)) {
            // These are the restart mode choices.
            String[] validValue = new String[] { RESTART_NORMAL, RESTART_RECOVERY };

            return validValue;
        } else {
            // Timeout has no predefined values.
            return null;
        }
    }
}
