package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * A {@link SetIdentifierMethodParameters} object holds the parameters for the
 * set identifier method.
 */
public class SetIdentifierMethodParameters extends MethodParameters {

    /** The key used for the identifier parameter. */
    public static final String PARAM_KEY_IDENTIFIER = "identifier";
    /** The key used for the identifier data parameter. */
    public static final String PARAM_KEY_DATA = "data";

    /**
     * Stays null until setIdentifiers is called, so until then getEligibleValues returns null for
     * the identifier key as well.
     */
    private String[] aIdentifierCategories;

    /**
     * Constructor for the {@link SetIdentifierMethodParameters} class.
     */
    public SetIdentifierMethodParameters() {
    }

    /**
     * Creates a new {@link MethodParameters} object.
     * @param identifier The identifier to set.
     * @param data The identifier data to set.
     * @param environment The current eval environment.
     */
    private SetIdentifierMethodParameters(final String identifier, final String data,
                                          final EvalEnvironment environment) {

        setParameterValue(PARAM_KEY_IDENTIFIER, identifier);
        setParameterValue(PARAM_KEY_DATA, data);
        // Kept so that checkIfParamValueValid can evaluate the data parameter as an expression
        // against this environment.
        aEvalEnvironment = environment;
    }

    /**
     * Creates a new {@link SetIdentifierMethodParameters} object. <em>Note:</em> The
     * parameter values are not checked in this constructor.
     * @param dataScriptRowParams The {@link DataScriptRowParamValue}s from which the
     *            parameters' values are obtained.
     */
    public SetIdentifierMethodParameters(final DataScriptRowParamValue[] dataScriptRowParams) {
        super(dataScriptRowParams);
    }

    /**
     * Creates a new {@link SetIdentifierMethodParameters} and validates its content.
     * @param identifier The identifier to set.
     * @param data The identifier data to set.
     * @param environment The current eval environment.
     * @return The new and validated {@link SetIdentifierMethodParameters} object.
     * @throws ParameterValidationException If the validation fails.
     */
    public static SetIdentifierMethodParameters createParams(final String identifier,
                                                            final String data,
                                                            final EvalEnvironment environment)
        throws ParameterValidationException {

        final SetIdentifierMethodParameters params =
            new SetIdentifierMethodParameters(identifier, data, environment);
        // Checks only that both values are assigned; the identifier is not matched against the
        // categories here.
        params.paramConsistencyCheck();
        return params;
    }

    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        // The OrNull getter lets an absent key reach the assigned-value check instead of failing
        // inside the getter.
        final String identifier = getParameterValueOrNull(PARAM_KEY_IDENTIFIER);
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_IDENTIFIER, identifier);

        final String data = getParameterValueOrNull(PARAM_KEY_DATA);
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_DATA, data);
    }

    /**
     * Gets the identifier parameter value.
     * @return The parameter value.
     */
    public String getIdentifier() {
        return getParameterValue(PARAM_KEY_IDENTIFIER);
    }

    /**
     * Gets the identifier data parameter value.
     * @return The parameter value.
     */
    public String getIdentifierData() {
        return getParameterValue(PARAM_KEY_DATA);
    }

    @Override
    protected void checkIfParamValid(final String paramKey) throws ParameterValidationException {
        if (paramKey.equals(PARAM_KEY_DATA) || paramKey.equals(PARAM_KEY_IDENTIFIER)) {
            return;
        }

        throw new ParameterValidationException("Parameter: \""
            + paramKey
            + "\" is not valid for this method!"
            + "\n\nValid parameters are:\n" + PARAM_KEY_DATA + ",\n" + PARAM_KEY_IDENTIFIER + ".");
    }

    @Override
    protected void checkIfParamValueValid(final String paramKey, final String paramValue)
        throws ParameterValidationException, ExpressionWarningException {

        // The identifier must be one of the categories set through setIdentifiers, while the data
        // must be an expression that evaluates to a string.
        if (paramKey.equals(PARAM_KEY_IDENTIFIER)) {
            ParameterValidationUtils.predefinedValueValidation(getEligibleValues(paramKey), paramValue, paramKey);
        } else if (paramKey.equals(PARAM_KEY_DATA)) {
            ParameterValidationUtils.expressionValidation(aEvalEnvironment, paramKey, paramValue,
                new String[] {"string"});
        }
    }

    @Override
    public String[] getEligibleValues(final String paramKey) {
        String[] eligibleValues = null;
        if (paramKey.equals(PARAM_KEY_IDENTIFIER)) {
            // Returns the stored array itself, so a later change to the caller's array changes
            // what counts as eligible.
            eligibleValues = aIdentifierCategories;
        }

        return eligibleValues;
    }

    /**
     * Sets th identifier categories.
     * @param identifierCategories The identifier categories.
     */
    public void setIdentifiers(final String[] identifierCategories) {
        aIdentifierCategories = identifierCategories;
    }
}
