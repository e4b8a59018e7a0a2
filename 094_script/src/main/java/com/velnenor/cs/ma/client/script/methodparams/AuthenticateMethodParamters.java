package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Class for method "Authenticate".
 */
public class AuthenticateMethodParamters extends MethodParameters {

    /** The parameter key for authtype-parameter. */
    public static final String PARAM_KEY_AUTHTYPE = "authtype";

    /** The parameter key for key-parameter. */
    public static final String PARAM_KEY_KEY = "key";

    /** The parameter key for imei-parameter. */
    public static final String PARAM_KEY_IMEI = "imei";

    /** Part22 auth option for authtype-parameter. */
    public static final String OPTION_AUTH_TYPE_PART22 = "part22";

    /** Part96 auth option for authtype-parameter. */
    public static final String OPTION_AUTH_TYPE_PART96 = "part96";

    /**
     * Instantiates a new empty AuthenticateMethodParamters. Empty instances of this class may be
     * used for e.g. validation.
     */
    public AuthenticateMethodParamters() {

    }

    /**
     * Initiates a new AuthenticateMethodParamters object.
     *
     * @param aAuthType
     *            The type of authentication
     * @param aKey
     *            The authentication key.
     * @param aIMEI
     *            The IMEI.
     * @param aEvalEnvironment
     *            The EvalEnvironment to use for evaluating expressions.
     */
    private AuthenticateMethodParamters(final String aAuthType, final String aKey, final String aIMEI,
            final EvalEnvironment aEvalEnvironment) {

        // All three keys are set even when an argument is null; what the base class stores for a
        // null value decides what getParameterValueOrNull later reports.
        setParameterValue(PARAM_KEY_AUTHTYPE, aAuthType);
        setParameterValue(PARAM_KEY_KEY, aKey);
        setParameterValue(PARAM_KEY_IMEI, aIMEI);
        // The environment is kept so that checkIfParamValueValid can evaluate the imei expression
        // when part96 is selected.
        this.aEvalEnvironment = aEvalEnvironment;
    }

    /**
     * Create method params.
     *
     * @param aAuthType
     *            the a auth type
     * @param aKey
     *            the a key
     * @param aIMEI
     *            the a imei
     * @param aEvalEnvironment
     *            the a eval environment
     * @return the authenticate method parameters
     * @throws ParameterValidationException
     *             if any parameter fails validation
     */
    public static AuthenticateMethodParamters createParams(final String aAuthType, final String aKey,
            final String aIMEI, final EvalEnvironment aEvalEnvironment)
                    throws ParameterValidationException {
        // The private constructor runs no validation of its own, so the consistency check below is
        // the only check applied to programmatically built parameters.
        AuthenticateMethodParamters params = new AuthenticateMethodParamters(aAuthType, aKey, aIMEI,
                aEvalEnvironment);
        // This throws ParameterValidationException when no authtype was assigned, so callers never
        // receive an instance without an authentication type.
        params.paramConsistencyCheck();
        return params;
    }

    /**
     * Instantiates a new AuthenticateMethodParameters.
     *
     * @param aParams
     *            The actual input parameters that sets the properties of this object.
     */
    public AuthenticateMethodParamters(final DataScriptRowParamValue[] aParams) {
        super(aParams);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        // Only authtype is required; key and imei may be left out because their use depends on the
        // chosen authentication type.
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_AUTHTYPE,
                getParameterValueOrNull(PARAM_KEY_AUTHTYPE));
    }

    /**
     * Get authentication key.
     *
     * @return the key
     */
    public String getKey() {
        return getParameterValue(PARAM_KEY_KEY);
    }

    /**
     * Get authentication imei.
     *
     * @return the IMEI
     */
    public String getImei() {
        return getParameterValue(PARAM_KEY_IMEI);
    }

    /**
     * Check if authentication is of type part22.
     *
     * @return <i>true</i> if authentication is part22, <i>false</i> otherwise
     */
    public boolean performPart22Auth() {
        // This assumes authtype is set, which paramConsistencyCheck enforces for instances built
        // by createParams. The comparison is case-sensitive, so "Part22" does not match.
        if (getParameterValue(PARAM_KEY_AUTHTYPE).equals(OPTION_AUTH_TYPE_PART22)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if authentication is of type part96.
     *
     * @return <i>true</i> if authentication is part96, <i>false</i> otherwise
     */
    public boolean performPart96Auth() {
        // This is case-sensitive like the part22 check. A value that is neither option makes both
        // checks return false.
        if (getParameterValue(PARAM_KEY_AUTHTYPE).equals(OPTION_AUTH_TYPE_PART96)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValid(final String aParamName) throws ParameterValidationException {
        // This accepts exactly the three keys authtype, key and imei; any other name is rejected
        // with a message that lists them.
        if (aParamName.equals(PARAM_KEY_AUTHTYPE) == false && aParamName.equals(PARAM_KEY_KEY) == false
                && aParamName.equals(PARAM_KEY_IMEI) == false) {

            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Parameter: \"");
            errorMessage.append(aParamName);
            errorMessage.append("\" is not valid for this method!\n\n");
            errorMessage.append("Valid parameters are:\n");
            errorMessage.append(PARAM_KEY_AUTHTYPE);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_KEY);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_IMEI);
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
        if (aParamName.equals(PARAM_KEY_AUTHTYPE)) {
            // Check that authentication is set to a valid value.
            String[] validValues = getEligibleValues(aParamName);
            // Values outside the list from getEligibleValues, "part22" and "part96", fail here.
            ParameterValidationUtils.predefinedValueValidation(validValues, aParamValue, aParamName);
        } else if (aParamName.equals(PARAM_KEY_IMEI)) {
            // Check for IMEI if PART 96 is active
            if (performPart96Auth()) {
                // Check if IMEI is valid
                String[] types = new String[] { "string" };
                // The imei is checked as a string expression only when part96 is already stored.
                // Whether this runs therefore depends on authtype being set before imei is
                // validated.
                ParameterValidationUtils.expressionValidation(aEvalEnvironment, aParamName, aParamValue, types);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getEligibleValues(final String aParamName) {
        if (aParamName.equals(PARAM_KEY_AUTHTYPE)) {
            // This list drives both value validation and the choices offered for authtype. Adding
            // an option here also needs a matching perform check.
            String[] validValue = new String[] { OPTION_AUTH_TYPE_PART22, OPTION_AUTH_TYPE_PART96 };

            return validValue;
        } else {
            // Parameters other than authtype have free-form values.
            return null;
        }
    }

}
