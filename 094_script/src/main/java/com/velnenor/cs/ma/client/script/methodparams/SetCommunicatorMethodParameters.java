package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Container for method parameters for the setCommunicator method.
 * 
 */
public class SetCommunicatorMethodParameters extends MethodParameters
{

    // Parameter key constants
    /** Type of identification to perform. */
    public static final String PARAM_KEY_IDTYPE = "idtype";
    /** Data to search for. */
    public static final String PARAM_KEY_IDDATA = "iddata";

    /**
     * Identify target by IMEI.
     */
    public static final String ID_TYPE_IMEI = "imei";
    /**
     * Identify target by port id.
     */
    public static final String ID_TYPE_PORT_ID = "port";

    /**
     * Creates an empty object, to be used with migration.
     */
    public SetCommunicatorMethodParameters()
    {
    }

    /**
     * Constructor for building from parameter list.
     * 
     * @param aDataScriptRowParamValues
     *            Array of arrays of parameters (name and value) for the
     *            method.
     */
    public SetCommunicatorMethodParameters( final DataScriptRowParamValue[] aDataScriptRowParamValues )
    {
        // Parameters come from a stored script row; no consistency check runs here.
        super( aDataScriptRowParamValues );
    }

    /**
     * Construction to use when method is called by script runner.
     *
     * @param aType	Type of search parameter.
     * @param aData	Search parameter value.
     * @param aEvalEnvironment	Environment to evaluate expressions.
     */
    private SetCommunicatorMethodParameters(final String aType, final String aData, 
            final EvalEnvironment aEvalEnvironment)
    {
        setParameterValue(PARAM_KEY_IDTYPE, aType);
        setParameterValue(PARAM_KEY_IDDATA, aData);
        // The environment is kept so checkIfParamValueValid can evaluate the iddata expression.
        this.aEvalEnvironment = aEvalEnvironment;
    }

    /**
     * Creates a new SetCommunicatorMethodParameters with the specified values.
     * 
     * @param aType	Type of data to search for.
     * @param aData	idi specific search parameter.
     * @param aEvalEnvironment	Environment to evaluate expressions.
     * @return A new SetCommunicatorMethodParameters with the specified values.
     * @throws ParameterValidationException	If parameters are missing or not 
     * 											allowed for the method call.
     */
    public static SetCommunicatorMethodParameters createParams(final String aType, final String aData, 
            final EvalEnvironment aEvalEnvironment) throws ParameterValidationException
    {
        SetCommunicatorMethodParameters lParams = new SetCommunicatorMethodParameters(aType, aData, 
                aEvalEnvironment);
        // Throws if either idtype or iddata is unassigned.
        lParams.paramConsistencyCheck();
        return lParams;
    }

    /**
     * @return Type of id to perform.
     */
    public String getIdType()
    {
        return getParameterValue(PARAM_KEY_IDTYPE);
    }

    /**
     * @return Data to use when performing id.
     */
    public String getIdData()
    {
        return getParameterValue(PARAM_KEY_IDDATA);
    }

    @Override
    protected void checkIfParamValid(final String aParam)
            throws ParameterValidationException
    {
        // Only idtype and iddata are accepted as parameter names.
        if (!aParam.equals(PARAM_KEY_IDTYPE ) && !aParam.equals( PARAM_KEY_IDDATA ))
        {
            throw new ParameterValidationException( "Parameter: \"" + aParam
                    + "\" is not valid for this method!\n\n"
                    + "Valid parameters are:\n"
                    + PARAM_KEY_IDTYPE + ",\n"
                    + PARAM_KEY_IDDATA + "." );
        }
    }

    /**
     * Ckecks that specific parameters is not empty.
     * @throws ParameterValidationException	Thrown if parameters are no valid.
     */
    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException
    {
        // Both parameters are mandatory; an unassigned value raises ParameterValidationException.
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_IDTYPE, getParameterValueOrNull(PARAM_KEY_IDTYPE));
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_IDDATA, getParameterValueOrNull(PARAM_KEY_IDDATA));
    }


    /**
     * Checks that type value is supported.
     * @param aParam	Parameter name.
     * @param aValue	Value to check.
     * @throws ParameterValidationException	Thrown if parameters are no valid.
     * @throws ExpressionWarningException	Throw if warning exist for expression.
     */
    @Override
    protected void checkIfParamValueValid( String aParam,
            String aValue ) throws ParameterValidationException, ExpressionWarningException
    {
        if (aParam.equals(PARAM_KEY_IDDATA))
        {
            // iddata is treated as an expression, checked in the stored environment against the
            // type "string".
            ParameterValidationUtils.expressionValidation(aEvalEnvironment, aParam, aValue,
                    new String[] { "string" });
        }
        else 
            if (aParam.equals( PARAM_KEY_IDTYPE ))
            {
                // idtype must be "imei" or "port".
                ParameterValidationUtils.predefinedValueValidation( getEligibleValues( aParam ), aValue, aParam );
            }
    }

    /**
     * @param	aParam	Parameter to check.
     * @return	Array of possible id types.
     */
    @Override
    public String[] getEligibleValues( String aParam )
    {
        if (aParam.equals( PARAM_KEY_IDTYPE ))
        {
            // Only idtype has a fixed list of values; every other parameter returns null.
            return new String[] { ID_TYPE_IMEI, ID_TYPE_PORT_ID };
        }
        return null;
    }
}
