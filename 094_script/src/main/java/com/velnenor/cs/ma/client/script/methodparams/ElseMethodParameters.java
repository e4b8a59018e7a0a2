package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;

/**
 * Class for method "Else".
 */
public class ElseMethodParameters extends MethodParameters {

    /**
     * Instantiates a new empty ElseMethodParameters. Empty instances of this class may be used for
     * e.g. validation.
     */
    public ElseMethodParameters() {

    }

    /**
     * Instantiates a new ElseMethodParameters.
     *
     * @param aParams
     *            The actual input parameters that sets the properties of this object.
     */
    public ElseMethodParameters(final DataScriptRowParamValue[] aParams) {
        // Any parameters in the row are stored without checks, because all the check methods below
        // are empty.
        super(aParams);
    }

    /**
     * Create Else Method Parameters.
     *
     * @return the Else method parameters
     */
    public static ElseMethodParameters createParams() {
        // The result is an empty instance; Else carries no parameters.
        return new ElseMethodParameters();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValueValid(final String aParamName, final String aParamValue) {
        // Nothing to check
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValid(final String aParamName) {
        // Nothing to check
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paramConsistencyCheck() {
        // Nothing to check
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getEligibleValues(final String aParamName) {
        // Nothing, no parameters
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
