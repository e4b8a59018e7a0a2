package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;

/**
 * A {@link SleepMethodParameters} object holds the parameters for the
 * sleep method.
 */
public class SleepMethodParameters extends MethodParameters {

    /** The key used for the time parameter. */
    public static final String PARAM_KEY_TIME = "time";

    /**
     * Creates a new {@link SleepMethodParameters} object.
     */
    public SleepMethodParameters() {
        super();
    }

    private SleepMethodParameters(final String time) {
        setParameterValue(PARAM_KEY_TIME, time);
    }

    /**
     * Creates a new {@link SleepMethodParameters} object. <em>Note:</em> The
     * parameter values are not checked in this constructor.
     * @param dataScriptRowParams The {@link DataScriptRowParamValue}s from which the
     *            parameters' values are obtained.
     */
    public SleepMethodParameters(final DataScriptRowParamValue[] dataScriptRowParams) {
        super(dataScriptRowParams);
    }

    /**
     * Creates a new {@link SleepMethodParameters} object, the time parameter should be
     * a valid integer value.
     * @param time The time parameter.
     * @return A new {@link SleepMethodParameters} object whose time parameter has
     *         been checked to be assigned.
     * @throws ParameterValidationException If the time parameter is not assigned.
     */
    public static SleepMethodParameters createParams(final String time) throws ParameterValidationException {
        final SleepMethodParameters params = new SleepMethodParameters(time);
        params.paramConsistencyCheck();
        return params;
    }

    /**
     * Gets the time parameter value.
     * @return The parameter value.
     */
    public int getTime() {
        // The value is parsed on every call; a non-integer value throws NumberFormatException,
        // because createParams checks only that it is assigned.
        return Integer.parseInt(getParameterValue(PARAM_KEY_TIME));
    }

    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        final String time = getParameterValueOrNull(PARAM_KEY_TIME);
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_TIME, time);
    }

    @Override
    protected void checkIfParamValid(final String paramName) throws ParameterValidationException {
        if (paramName.equals(PARAM_KEY_TIME)) {
            return;
        }
        throw new ParameterValidationException("Parameter: \""
            + paramName
            + "\" is not valid for this method!"
            + "\n\nValid parameters are:\n" + PARAM_KEY_TIME + ".");
    }

    @Override
    protected void checkIfParamValueValid(final String paramName, final String paramValue)
        throws ParameterValidationException {
        // Every key that reaches here is time, since checkIfParamValid rejects all others.
        ParameterValidationUtils.integerValueValidation(paramName, paramValue);
    }

    @Override
    public String[] getEligibleValues(final String paramKey) {
        return null;
    }
}
