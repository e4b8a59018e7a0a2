package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Parameters for the show text method.
 */
public class ShowTextMethodParameters extends MethodParameters {

    /** The key used for the text parameter. */
    public static final String PARAM_KEY_TEXT = "text";

    /** Show text location parameter. */
    @Deprecated
    public static final String PARAM_KEY_LOCATION = "location";
    /** Show text location parameter value. */
    @Deprecated
    public static final String PARAM_VALUE_LOCATION_ACTION = "action";
    /** Show text location parameter value. */
    @Deprecated
    public static final String PARAM_VALUE_LOCATION_LOG = "log";
    /** Show text location parameter value. */
    @Deprecated
    public static final String PARAM_VALUE_LOCATION_BOTH = PARAM_VALUE_LOCATION_ACTION + "," + PARAM_VALUE_LOCATION_LOG;
    /** Both locations in reversed order, also accepted as a location value. */
    @Deprecated
    private static final String PARAM_VALUE_LOCATION_BOTH_REVERSED = PARAM_VALUE_LOCATION_LOG + "," + PARAM_VALUE_LOCATION_ACTION;

    /**
     * Creates a new {@link ShowTextMethodParameters} object.
     */
    public ShowTextMethodParameters() {
        super();
    }

    /**
     * Creates a new {@link ShowTextMethodParameters} object.
     * @param text The text to show.
     * @param location The location parameter.
     */
    private ShowTextMethodParameters(final String text, final String location, final EvalEnvironment environment) {

        // The location may be null; paramConsistencyCheck does not look at it.
        setParameterValue(PARAM_KEY_TEXT, text);
        setParameterValue(PARAM_KEY_LOCATION, location);
        aEvalEnvironment = environment;
    }

    /**
     * Creates a new {@link ShowTextMethodParameters} object. <em>Note:</em> The
     * parameter values are not checked in this constructor.
     * @param dataScriptRowParams The {@link DataScriptRowParamValue}s from which
     *            the parameters' values are obtained.
     */
    public ShowTextMethodParameters(final DataScriptRowParamValue[] dataScriptRowParams) {
        super(dataScriptRowParams);
    }

    /**
     * Creates a new {@link ShowTextMethodParameters} object and checks that the
     * text parameter is assigned.
     * @param text The text to show.
     * @param location The location parameter.
     * @return A new {@link ShowTextMethodParameters} object.
     * @throws ParameterValidationException If any of the given parameters are
     *             not valid.
     */
    public static ShowTextMethodParameters createParams(final String text, final String location,
                                                        final EvalEnvironment environment)
        throws ParameterValidationException {

        final ShowTextMethodParameters params =
            new ShowTextMethodParameters(text, location, environment);
        params.paramConsistencyCheck();
        return params;
    }

    /**
     * Gets the text parameter value.
     * @return The parameter value.
     */
    public String getText() {
        return getParameterValue(PARAM_KEY_TEXT);
    }

    /**
     * Gets the location parameter value.
     * @return The parameter value.
     */
    public String getLocation() {
        return getParameterValue(PARAM_KEY_LOCATION);
    }

    @Override
    protected void checkIfParamValid(final String paramKey) throws ParameterValidationException {
        if (paramKey.equals(PARAM_KEY_TEXT) || paramKey.equals(PARAM_KEY_LOCATION)) {
            return;
        }

        throw new ParameterValidationException("Parameter: \""
            + paramKey
            + "\" is not valid for this method!"
            + "\n\nValid parameters are:\n" + PARAM_KEY_TEXT + ",\n" + PARAM_KEY_LOCATION + ".");
    }

    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        final String text = getParameterValueOrNull(PARAM_KEY_TEXT);
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_TEXT, text);

        // The location parameter value is not checked here.
    }

    @Override
    protected void checkIfParamValueValid(final String paramKey, final String paramValue)
        throws ParameterValidationException, ExpressionWarningException {

        if (paramKey.equals(PARAM_KEY_TEXT)) {
            // The text must be an expression that evaluates to a string in the stored environment.
            ParameterValidationUtils.expressionValidation(aEvalEnvironment, paramKey, paramValue,
                new String[] {"string"});
        } else if (paramKey.equals(PARAM_KEY_LOCATION)) {
            final String[] tmpValues = getEligibleValues(paramKey);
            // The eligible list gets one more slot holding "log,action", so both orders pass
            // validation, while only "action,log" is offered as an eligible value.
            final String[] values = new String[tmpValues.length + 1];

            System.arraycopy(tmpValues, 0, values, 0, tmpValues.length);
            values[values.length - 1] = PARAM_VALUE_LOCATION_BOTH_REVERSED;

            ParameterValidationUtils.predefinedValueValidation(values, paramValue, paramKey);
        }
    }

    @Override
    public String[] getEligibleValues(final String paramKey) {
        String[] eligibleValues = null;
        if (paramKey.equals(PARAM_KEY_LOCATION)) {
            eligibleValues =
                new String[] {
                    PARAM_VALUE_LOCATION_ACTION, PARAM_VALUE_LOCATION_LOG,
                    PARAM_VALUE_LOCATION_BOTH
                };
        }
        return eligibleValues;
    }
}
