package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;

/**
 * Class for method "Do".
 */
public class DoMethodParameters extends MethodParameters {

    /**
     * Instantiates a new empty DoMethodParameters. Empty instances of this class may be used for
     * e.g. validation.
     */
    public DoMethodParameters() {

    }

    /**
     * Instantiates a new DoMethodParameters.
     *
     * @param aParams
     *            The actual input parameters that sets the properties of this object.
     */
    public DoMethodParameters(final DataScriptRowParamValue[] aParams) {
        // Any parameters in the row are kept, because no names or values are rejected for this
        // method.
        super(aParams);
    }

    /**
     * Create Do Method Parameters.
     *
     * @return the Do method parameters
     */
    public static DoMethodParameters createParams() {
        // The result is an empty instance with no parameters set and no evaluation environment.
        return new DoMethodParameters();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValueValid(final String aParamName, final String aParamValue) {
        // Nothing to check, any parameter is accepted
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValid(final String aParamName) {
        // Nothing to check, any parameter is accepted
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paramConsistencyCheck() {
        // Nothing to check, any parameter is accepted
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getEligibleValues(final String aParamName) {
        // No parameters have eligible values
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean allowUnspecifiedParameter() {
        // Parameters does not need to be defined
        return true;
    }
}
