package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;

/**
 * Set service result method parameters.
 */
public class SetServiceResultMethodParameters extends MethodParameters {

    /** Enum for checking valid result types. */
    enum ServiceResultType {
        /**
         * Each constant's name() is an accepted result value, so renaming or reordering a constant
         * changes what scripts may use.
         */
        SUCCESSFUL, NOT_APPLICABLE, USER_CANCELED, HARDWARE_CORRUPT_TOO_MANY_BAD_BLOCKS,
        HARDWARE_CORRUPT, DEVICE_TAMPERED, NO_MEMCARD
    }
    /** The key used for the result parameter. */
    public static final String PARAM_KEY_RESULT = "result";

    public SetServiceResultMethodParameters() {

    }

    /**
     * Creates a new object holding the given result.
     * @param paramValues The values to set.
     */
    private SetServiceResultMethodParameters(final String paramValues) {
        setParameterValue(PARAM_KEY_RESULT, paramValues);
    }

    /**
     * Creates a new object from data script row params.
     * @param dataScriptRowParams The data script row params.
     */
    public SetServiceResultMethodParameters(final DataScriptRowParamValue[] dataScriptRowParams) {
        super(dataScriptRowParams);
    }

    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        // Unlike the other classes, this uses the plain getter rather than the OrNull one, so a
        // missing result is handled by that getter and never reaches the check as null.
        final String result = getParameterValue(PARAM_KEY_RESULT);
        ParameterValidationUtils.predefinedValueValidation(getEligibleValues(PARAM_KEY_RESULT), result,
            PARAM_KEY_RESULT);
    }

    /**
     * Create setservice result param method.
     * @param paramValues The values to use in creation.
     * @return New instance of {@link SetServiceResultMethodParameters}.
     * @throws ParameterValidationException If parameter values are not valid.
     */
    public static SetServiceResultMethodParameters createParams(final String paramValues)
        throws ParameterValidationException {
        final SetServiceResultMethodParameters result =
            new SetServiceResultMethodParameters(paramValues);
        result.paramConsistencyCheck();
        return result;
    }

    /**
     * Gets the result parameter value.
     * @return The parameter value.
     */
    public String getLocation() {
        // Despite its name, this returns the result parameter.
        return getParameterValue(PARAM_KEY_RESULT);
    }

    @Override
    protected void checkIfParamValid(final String paramKey) throws ParameterValidationException {
        if (!paramKey.equals(PARAM_KEY_RESULT)) {
            throw new ParameterValidationException("Parameter: \""
                + paramKey
                + "\" is not valid for the setservicereuslt method.");
        }
    }

    @Override
    protected void checkIfParamValueValid(final String paramKey, final String paramValue)
        throws ParameterValidationException {

        // Always checks against the result values, whatever key is given; checkIfParamValid only
        // lets the result key through.
        ParameterValidationUtils.predefinedValueValidation(getEligibleValues(PARAM_KEY_RESULT), paramValue,
            paramKey);
    }

    @Override
    public String[] getEligibleValues(final String paramKey) {
        // Rebuilt on every call from the enum, so the list stays in enum declaration order.
        final ServiceResultType[] serviceResultTypes = ServiceResultType.values();
        final String[] result = new String[serviceResultTypes.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = serviceResultTypes[i].name();
        }
        return result;
    }
}
