package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

import java.util.Hashtable;

/**
 * Class for method "CreateVar".
 */
public class CreateVarMethodParameters extends MethodParameters {

    /** The parameter key for varname-parameter . */
    public static final String PARAM_KEY_NAME = "varname";

    /** The parameter key for type-parameter . */
    public static final String PARAM_KEY_TYPE = "type";

    /** The optional parameter key for data of the variable. */
    public static final String PARAM_KEY_DATA = "data";

    /** The optional parameter key for scope of the variable. Possible values are "local" (default), "global" or "session" */
    public static final String PARAM_KEY_SCOPE = "scope";

    /** The optional parameter key for constant status of the variable. */
    public static final String PARAM_KEY_CONSTANT = "const";

    /** The optional parameter key for maximum length of the variable. */
    public static final String PARAM_KEY_MAXLENGTH = "maxlength";

    /** The optional parameter key for how many integer-variables the selected integer variable contains. */
    public static final String PARAM_KEY_INPARAM = "inparam";

    /** The optional parameter key for how many integer-variables the selected variable shall be divided between. */
    public static final String PARAM_KEY_OUTPARAM = "outparam";

    /** Option for PARAM_KEY_SCOPE. */
    private static final String PARAM_VALUE_SCOPE_GLOBAL = "global";

    /** Option for PARAM_KEY_SCOPE. */
    private static final String PARAM_VALUE_SCOPE_LOCAL = "local";

    /** Option for PARAM_KEY_SCOPE. */
    private static final String PARAM_VALUE_SCOPE_SESSION = "session";

    /**
     * Instantiates a new empty CreateVarMethodParameters. Empty instances of this class may be used
     * for e.g. validation.
     */
    public CreateVarMethodParameters() {

    }

    /**
     * Instantiates a new CreateVarMethodParameters object.
     *
     * @param aParams
     *            The actual input parameters that sets the properties of this object.
     */
    public CreateVarMethodParameters(final DataScriptRowParamValue[] aParams) {
        // The parameter values come from the script row; any checks happen later through validate.
        super(aParams);
    }

    /**
     * Instantiates a new CreateVarMethodParameters object.
     *
     * @param aVarName
     *            The name of the variable to create.
     * @param aType
     *            The type of the variable to create.
     * @param aData
     *            The data to fill the variable with initially.
     * @param aScope
     *            The scope of the variable. Possible values are "local" (default), "global" or "session".
     * @param aConstatnt
     *            Whether the variable is a constant or not. Optional. Possible values "true" or
     *            "false".
     * @param aMaxLength
     *            Maximum length of the variable. Optional.
     * @param aInparam
     *            How many integer-variables the selected variable contains. Optional.
     * @param aOutparam
     *            How many integer-variables the selected variable shall be divided between.
     *            Optional.
     * @param aEvalEnvironment
     *            The EvalEnvironment to use for evaluating expressions.
     */
    private CreateVarMethodParameters(final String aVarName, final String aType, final String aData, final String aScope,
            final String aConstatnt, final String aMaxLength, final String aInparam, final String aOutparam,
            final EvalEnvironment aEvalEnvironment) {
        // Set explicitly supplied parameters
        setParameterValue(PARAM_KEY_NAME, aVarName);
        // Optional parameters are passed through as given. Each getter below checks
        // isParamterStored before reading, and falls back to a default when the parameter is
        // absent.
        setParameterValue(PARAM_KEY_TYPE, aType);
        setParameterValue(PARAM_KEY_DATA, aData);
        setParameterValue(PARAM_KEY_SCOPE, aScope);
        setParameterValue(PARAM_KEY_CONSTANT, aConstatnt);
        setParameterValue(PARAM_KEY_MAXLENGTH, aMaxLength);
        setParameterValue(PARAM_KEY_INPARAM, aInparam);
        setParameterValue(PARAM_KEY_OUTPARAM, aOutparam);
        // The environment is used by createVarValidation during validate.
        this.aEvalEnvironment = aEvalEnvironment;
    }

    /**
     * Instantiates a new CreateVarMethodParameters object.
     *
     * @param aVarName
     *            The name of the variable to create.
     * @param aType
     *            The type of the variable to create.
     * @param aData
     *            The data to fill the variable with initially.
     * @param aScope
     *            The scope of the variable. Possible values are "local" (default), "global" or "session".
     * @param aConstatnt
     *            Whether the variable is a constant or not. Optional. Possible values "true" or
     *            "false".
     * @param aMaxLength
     *            Maximum length of the variable. Optional.
     * @param aInparam
     *            How many integer-variables the selected variable contains. Optional.
     * @param aOutparam
     *            How many integer-variables the selected variable shall be divided between.
     *            Optional.
     * @param aEvalEnvironment
     *            The EvalEnvironment to use for evaluating expressions.
     * @return the create var method parameters
     * @throws ParameterValidationException
     *             if any parameter fails validation
     */
    public static CreateVarMethodParameters createParams(final String aVarName, final String aType,
            final String aData, final String aScope, final String aConstatnt, final String aMaxLength,
            final String aInparam, final String aOutparam, final EvalEnvironment aEvalEnvironment)
                    throws ParameterValidationException {
        // The private constructor does not validate; only varname is enforced afterwards.
        CreateVarMethodParameters params = new CreateVarMethodParameters(aVarName, aType, aData, aScope, aConstatnt,
                aMaxLength, aInparam, aOutparam, aEvalEnvironment);
        // This throws when varname was not assigned. Type, data, scope and the other parameters
        // stay optional.
        params.paramConsistencyCheck();
        return params;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValid(final String aParamName) throws ParameterValidationException {
        // These are the eight accepted keys: varname, type, data, scope, const, maxlength, inparam
        // and outparam.
        if (aParamName.equals(PARAM_KEY_NAME) == false && aParamName.equals(PARAM_KEY_TYPE) == false
                && aParamName.equals(PARAM_KEY_DATA) == false && aParamName.equals(PARAM_KEY_SCOPE) == false
                && aParamName.equals(PARAM_KEY_CONSTANT) == false && aParamName.equals(PARAM_KEY_MAXLENGTH) == false
                && aParamName.equals(PARAM_KEY_INPARAM) == false && aParamName.equals(PARAM_KEY_OUTPARAM) == false) {

            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Parameter: \"");
            errorMessage.append(aParamName);
            errorMessage.append("\" is not valid for this method!\n\n");
            errorMessage.append("Valid parameters are:\n");
            errorMessage.append(PARAM_KEY_NAME);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_TYPE);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_DATA);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_SCOPE);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_CONSTANT);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_MAXLENGTH);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_INPARAM);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_OUTPARAM);
            errorMessage.append(".");
            throw new ParameterValidationException(errorMessage.toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        // The variable name is the only mandatory parameter of CreateVar.
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_NAME, getParameterValueOrNull(PARAM_KEY_NAME));
    }

    /**
     * Gets the name of the variable to create.
     *
     * @return the variable name
     */
    public String getVariableName() {
        // The name is guaranteed to be assigned only for instances built by createParams.
        return getParameterValue(PARAM_KEY_NAME);
    }

    /**
     * Gets the type of the variable.
     *
     * @return the variable type as a string. Defaults to "string" if no value is set.
     */
    public String getVariableType() {
        // When no type is given, the variable is created as "string".
        return isParamterStored(PARAM_KEY_TYPE) ? getParameterValue(PARAM_KEY_TYPE)
                : "string";
    }

    /**
     * Gets the data to fill the variable with.
     *
     * @return the data to fill the variable with, or null if no value is set.
     */
    public String getVariableData() {
        // Null here means that no initial data was supplied, as opposed to an empty value.
        return isParamterStored(PARAM_KEY_DATA) ? getParameterValue(PARAM_KEY_DATA) : null;
    }

    /**
     * Gets the scope of the variable.
     *
     * @return the scope of the variable. Possible values are "local" (default), "global" or "session".<br>
     * Defaults to "local" if no value is set.
     */
    public String getVariableScope() {
        // When scope is absent the value falls back to "local". A stored value is returned as it
        // is.
        return isParamterStored(PARAM_KEY_SCOPE) ? getParameterValue(PARAM_KEY_SCOPE) : PARAM_VALUE_SCOPE_LOCAL;
    }

    /**
     * Gets the scope id.
     *
     * @return the scope id: 1 for local (default), 2 for global, 3 for session.
     */
    public int getScopeId() {
        // The numeric ids map local to 1, global to 2 and session to 3.
        int scopeId = 1;
        // A scope that is absent, or stored but matching neither "global" nor "session", keeps id
        // 1. For example, "Global" differs in case and yields 1.
        if (isParamterStored(PARAM_KEY_SCOPE)) {
            // The comparison is case-sensitive.
            if (getParameterValue(PARAM_KEY_SCOPE).equals(PARAM_VALUE_SCOPE_GLOBAL)) {
                scopeId = 2;
            } else if (getParameterValue(PARAM_KEY_SCOPE).equals(PARAM_VALUE_SCOPE_SESSION)) {
                scopeId = 3;
            }
        }
        // Scope "session" yields 3.
        return scopeId;
    }

    /**
     * Checks if the variable is a constant.
     *
     * @return <i>true</i> if the variable is a constant, <i>false</i> otherwise.
     */
    public boolean getVariableConstant() {
        // The result is true only for the exact text "true", which is what String.valueOf(true)
        // produces. A value such as "TRUE" or "1" gives false.
        return getParameterValue(PARAM_KEY_CONSTANT).equals(String.valueOf(true));
    }

    /**
     * Gets the maximum length of the variable.
     *
     * @return the maximum length of the variable, or -1 if no value is set.
     */
    public int getVariableMaxLength() {
        // When maxlength is absent the result is -1, which means no limit was set. Otherwise
        // parseInt is used, and the value has already passed integerValueValidation.
        return isParamterStored(PARAM_KEY_MAXLENGTH) ? Integer.parseInt(getParameterValue(PARAM_KEY_MAXLENGTH)) : -1;
    }

    /**
     * Gets the amount of integer-variables inside the specified variable.
     *
     * @return the amount of integer-variables inside the specified variable. This is an optional
     * parameter.<br>
     * Defaults to -1 if no value is set.
     */
    public int getVariableInParam() {
        // Absent inparam gives -1. A stored "4" returns 4.
        return isParamterStored(PARAM_KEY_INPARAM) ? Integer.parseInt(getParameterValue(PARAM_KEY_INPARAM)) : -1;
    }

    /**
     * Gets the amount of integer-variables the specified variable shall be divided between.
     *
     * @return the amount of integer-variables the specified variable shall be divided between. This
     * is an optional parameter.<br>
     * Defaults to -1 if no value is set.
     */
    public int getVariableOutParam() {
        // Absent outparam gives -1. A value outside the int range would make parseInt throw.
        return isParamterStored(PARAM_KEY_OUTPARAM) ? Integer.parseInt(getParameterValue(PARAM_KEY_OUTPARAM)) : -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValueValid(final String aParamName, final String aParamValue)
            throws ParameterValidationException {
        // Each parameter gets its own check: scope against its list, const as a boolean
        // expression, and the three counts as integers. Varname, type and data are not checked
        // here.
        if (aParamName.equals(PARAM_KEY_SCOPE)) {
            // "local", "global" or "session"
            String[] validValues = getEligibleValues(aParamName);
            // Values outside "local", "global" and "session" are rejected.
            ParameterValidationUtils.predefinedValueValidation(validValues, aParamValue, aParamName);
        } else if (aParamName.equals(PARAM_KEY_CONSTANT)) {
            // Should be a boolean expression
            ParameterValidationUtils.booleanExpressionValidation(aParamName, aParamValue);
        } else if (aParamName.equals(PARAM_KEY_MAXLENGTH) || aParamName.equals(PARAM_KEY_INPARAM)
                || aParamName.equals(PARAM_KEY_OUTPARAM)) {
            // Should be an integer value
            ParameterValidationUtils.integerValueValidation(aParamName, aParamValue);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getEligibleValues(final String aParamName) {
        // Scope and type both have choice lists, but only the scope list is used to validate
        // values in checkIfParamValueValid.
        if (aParamName.equals(PARAM_KEY_SCOPE)) {
            // This array order is the order in which the choices are listed.
            String[] validValue = new String[] { PARAM_VALUE_SCOPE_LOCAL, PARAM_VALUE_SCOPE_GLOBAL,
                    PARAM_VALUE_SCOPE_SESSION };

            return validValue;
        } else if (aParamName.equals(PARAM_KEY_TYPE)) {
            // The type choices come from the types registered in ScriptVariableTable, so they
            // follow that table rather than a list kept here.
            String[] validValue = ScriptVariableTable.getAllAvailableTypes();

            return validValue;
        } else {
            // Other parameters are free-form.
            return null;
        }
    }

    /**
     * Validates a method call by validating the all parameters individually. If the current
     * parameters is empty it will first create new parameters and then validate them to catch any
     * syntactical errors. After that validation is done the parameters are cleared again.
     *
     * @param aText
     *            The text to validate
     * @return always null
     * @throws ParameterValidationException
     *             With a message indicating what part of the parameters that failed the
     *             verification.
     * @throws ExpressionWarningException
     *             the expression warning exception
     */
    @Override
    public Hashtable<String, String> validate(final String aText)
            throws ParameterValidationException, ExpressionWarningException {

        // If parameters are defined, use them.
        if (aMethodParams.isEmpty()) {
            // Parameters not defined, create a new set of parameters before initializing the set.
            aMethodParams = super.validate(aText);
            // The parameters parsed from aText are used temporarily so that createVarValidation
            // can read them through the getters.
            try {
                // Do the validation on that set.
                ParameterValidationUtils.createVarValidation(this, aEvalEnvironment);
            } finally {
                // Whatever happens, cleanup aMethodParameters
                aMethodParams.clear();
            }
            // The parsed parameters are not returned and are cleared again, so a validation-only
            // instance stays empty between calls.
            return null;
        } else {
            // Validate the current parameters.
            super.validate(aText);
            // The existing parameters are validated in place and are not cleared.
            ParameterValidationUtils.createVarValidation(this, aEvalEnvironment);
            // Callers always receive null from this override, on both paths.
            return null;
        }
    }
}
