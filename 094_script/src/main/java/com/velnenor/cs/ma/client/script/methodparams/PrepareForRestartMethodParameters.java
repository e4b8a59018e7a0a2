package com.velnenor.cs.ma.client.script.methodparams;

/**
 * Provides with get-methods for all the prepareforrestart method's
 * parameters.
 */
public class PrepareForRestartMethodParameters extends MethodParameters
{
    /**
     * Constructor for class.
     */
    public PrepareForRestartMethodParameters()
    {
        super();
    }

    /**
     * Checks if the parameter is valid.
     * Does nothing, any parameters are supported.
     *
     * @param parameterKey The key of the parameter to be checked.
     */
    @Override
    protected void checkIfParamValid(String parameterKey)
    {
    }

    /**
     * Performs consistency check to see if all required parameters are
     * present.
     *
     * Does nothing.
     */
    @Override
    protected void paramConsistencyCheck()
    {
    }

    /**
     * Checks parameter values to make sure they are also valid.
     *
     * Does nothing.
     *
     * @param parameterKey The parameter key, to which parameter the
     *                     value belongs.
     * @param parameterValue The value of the parameter to be checked.
     */
    @Override
    protected void checkIfParamValueValid(String parameterKey, String parameterValue)
    {
    }

    /**
     * Supports any optional unspecified parameters.
     *
     * @return true Always, any optional unspecified parameters are supported.
     */
    @Override
    public boolean allowUnspecifiedParameter()
    {
        // Returning true lets scripts pass parameters that this class does not name. This matches
        // checkIfParamValid, which accepts every key.
        return true;
    }

    /**
     * Returns a string array with all available values for the specified parameter.
     *
     * Does nothing.
     *
     * @param parameterKey The key of the parameter
     *
     * @return null
     *
     * @see MethodParameters#getEligibleValues(java.lang.String)
     */
    @Override
    public String[] getEligibleValues(String parameterKey)
    {
        // No parameter has a fixed set of values, so callers must handle null.
        return null;
    }
}
