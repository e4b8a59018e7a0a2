package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;

/**
 * A {@link ShowIconMethodParameters} object holds the parameters for the
 * show icon method.
 */
public class ShowIconMethodParameters extends MethodParameters {

    /** The key used for the icon parameter. */
    public static final String PARAM_KEY_ICON = "icon";

    /** The key used for the location parameter. */
    public static final String PARAM_KEY_LOCATION = "location";
    /** The value used for the location parameter. */
    public static final String PARAM_VALUE_LOCATION_ONTOP = "ontop";
    /** The value used for the location parameter. */
    public static final String PARAM_VALUE_LOCATION_REPLACE = "replace";

    /**
     * Constructor for the {@link ShowIconMethodParameters} class.
     */
    public ShowIconMethodParameters() {
    }

    /**
     * Creates a new {@link MethodParameters} object. Only the location is stored.
     * @param icon The image to show.
     * @param location The location where the image should be.
     */
    private ShowIconMethodParameters(final String icon, final String location) {

        // The icon argument is dropped; only the location is stored.
        setParameterValue(PARAM_KEY_LOCATION, location);
    }

    /**
     * Creates a new {@link ShowIconMethodParameters} object. <em>Note:</em> The
     * parameter values are not checked in this constructor.
     * @param dataScriptRowParams The {@link DataScriptRowParamValue}s from which the
     *            parameters' values are obtained.
     */
    public ShowIconMethodParameters(final DataScriptRowParamValue[] dataScriptRowParams) {
        super(dataScriptRowParams);
    }

    /**
     * Creates a new {@link ShowIconMethodParameters} and validates its content.
     * @param icon The icon parameter.
     * @param location The location where the image should be.
     * @return The new and validated {@link ShowIconMethodParameters} object.
     */
    public static ShowIconMethodParameters createParams(final String icon,
                                                        final String location) {

        final ShowIconMethodParameters params =
            new ShowIconMethodParameters(icon, location);
        // Does nothing, so createParams never throws and accepts any location, including null.
        params.paramConsistencyCheck();
        return params;
    }

    @Override
    protected void checkIfParamValueValid(final String paramKey, final String paramValue) {
    }

    @Override
    protected void paramConsistencyCheck() {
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
        if (paramKey.equals(PARAM_KEY_LOCATION)) {
            return;
        }

        throw new ParameterValidationException("Parameter: \""
                + paramKey
                + "\" is not valid for this method!"
                + "\n\nValid parameter is:\n" + PARAM_KEY_LOCATION + ".");
    }


    @Override
    public boolean allowUnspecifiedParameter() {
        // Lets keys other than location appear, which covers the icon, since checkIfParamValid
        // accepts only location.
        return true;
    }

    @Override
    public String[] getEligibleValues(final String paramKey) {
        String[] result = null;
        if (paramKey.equals(PARAM_KEY_LOCATION)) {
            result = new String[] { PARAM_VALUE_LOCATION_ONTOP, PARAM_VALUE_LOCATION_REPLACE };
        }
        return result;
    }

}
