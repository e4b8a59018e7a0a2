package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

import java.util.Hashtable;

/**
 * The parameters for the set variable method.
 */
public class SetVarMethodParameters extends MethodParameters {

    /** The key used for the name parameter. */
    public static final String PARAM_KEY_NAME = "varname";

    /** The key used for the data parameter. */
    public static final String PARAM_KEY_DATA = "data";

    /**
     * Creates a new {@link SetVarMethodParameters} object.
     */
    public SetVarMethodParameters() {
        super();
    }

    /**
     * Creates a new {@link SetVarMethodParameters} object. <em>Note:</em> The parameter
     * values are not checked in this constructor.
     * @param dataScriptRowParams The {@link DataScriptRowParamValue}s from which the
     *            parameters' values are obtained.
     */
    public SetVarMethodParameters(final DataScriptRowParamValue[] dataScriptRowParams) {
        super(dataScriptRowParams);
    }

    /**
     * Creates a new {@link SetVarMethodParameters} object.
     */
    private SetVarMethodParameters(final String name, final String data,
                                   final EvalEnvironment environment) {

        setParameterValue(PARAM_KEY_NAME, name);
        setParameterValue(PARAM_KEY_DATA, data);
        aEvalEnvironment = environment;
    }

    /**
     * Creates a new {@link SetVarMethodParameters} object and validates its parameters.
     * @param name The name of the variable.
     * @param data The data of the variable.
     * @param environment The current evaluation environment.
     * @return The new and validated {@link SetVarMethodParameters} object.
     * @throws ParameterValidationException If the validation fails.
     */
    public static SetVarMethodParameters createParams(final String name, final String data,
                                                      final EvalEnvironment environment)
        throws ParameterValidationException {

        final SetVarMethodParameters params =
            new SetVarMethodParameters(name, data, environment);
        params.paramConsistencyCheck();
        return params;
    }

    @Override
    protected void checkIfParamValid(final String paramName) throws ParameterValidationException {
        if (paramName.equals(PARAM_KEY_NAME) || paramName.equals(PARAM_KEY_DATA)) {
            return;
        }

        throw new ParameterValidationException("Parameter: \""
            + paramName
            + "\" is not valid for this method!"
            + "Valid parameters are:\n"
            + PARAM_KEY_NAME + ",\n"
            + PARAM_KEY_DATA + ".");
    }

    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        // Only the name has to be assigned; data may be empty or missing here.
        final String name = getParameterValueOrNull(PARAM_KEY_NAME);
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_NAME, name);

        // No checking on data.
    }

    /**
     * @return The name of the variable.
     */
    public String getVariableName() {
        return getParameterValue(PARAM_KEY_NAME);
    }

    /**
     * @return The variable data.
     */
    public String getVariableData() {
        return getParameterValue(PARAM_KEY_DATA);
    }

    @Override
    protected void checkIfParamValueValid(final String paramKey, final String paramValue) {
    }

    @Override
    public String[] getEligibleValues(final String paramKey) {
        return null;
    }

    @Override
    public Hashtable<String, String> validate(final String aMethodParamString)
        throws ParameterValidationException, ExpressionWarningException {

        // An empty map means no values were loaded yet, so the validated values are put in
        // temporarily for setVarValidation and cleared afterwards.
        if (aMethodParams.isEmpty()) {
            aMethodParams = super.validate(aMethodParamString);

            try {
                ParameterValidationUtils.setVarValidation(this, aEvalEnvironment);
            } finally {
                // The clear sits in finally, so the map is emptied even when setVarValidation
                // throws.
                aMethodParams.clear();
            }
            return null;
        }

        super.validate(aMethodParamString);
        ParameterValidationUtils.setVarValidation(this, aEvalEnvironment);

        return null;
    }
}
