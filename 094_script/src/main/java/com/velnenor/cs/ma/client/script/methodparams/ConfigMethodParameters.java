package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;

/**
 * Class for method "Config".
 */
public class ConfigMethodParameters extends MethodParameters {

    /** The parameter key for file-parameter. */
    public static final String PARAM_KEY_FILENAME = "file";

    /** The parameter key for tiptext-parameter. */
    private static final String PARAM_KEY_TIPTEXT = "tiptext";

    /** The parameter key for type-parameter. */
    public static final String PARAM_KEY_TYPE = "type";

    /** The parameter key for data-parameter. */
    public static final String PARAM_KEY_DATA = "data";

    /** Processor logical file type: Profile file */
    public static final String OPTION_TYPE_PRFL = "prfl";

    /** Processor logical file type: Calypso memory map */
    public static final String OPTION_TYPE_CALYPSO_MEMORY_MAP = "camm";

    /** Calypso memory map data: Memory config file */
    public static final String OPTION_DATA_MEMORYCONFIG = "memoryconfig";

    /** Calypso memory map data: GDFS config file */
    public static final String OPTION_DATA_GDFSCONFIG = "gdfsconfig";

    /** Calypso memory map data: File system config file */
    public static final String OPTION_DATA_FILESYSTEMCONFIG = "filesystemconfig";

    /**
     * Instantiates a new empty ConfigMethodParameters. Empty instances of this class may be used for
     * e.g. validation.
     */
    public ConfigMethodParameters() {

    }

    /**
     * Initiates a new ConfigMethodParameters object.
     *
     * @param aFileName
     *            The data file.
     * @param aType
     *            The type of data.
     * @param aData
     *            The data.
     */
    private ConfigMethodParameters(final String aFileName, final String aType, final String aData) {
        // The file name is stored here alongside type and data.
        setParameterValue(PARAM_KEY_FILENAME, aFileName);
        setParameterValue(PARAM_KEY_TYPE, aType);
        setParameterValue(PARAM_KEY_DATA, aData);
    }

    /**
     * Initiates a new ConfigMethodParameters object.
     *
     * @param aParams
     *            The actual input parameters that sets the properties of this object.
     */
    public ConfigMethodParameters(final DataScriptRowParamValue[] aParams) {
        super(aParams);
    }

    /**
     * Create and verify ConfigMethodParameters.
     *
     * @param aFileName
     *            The data file.
     * @param aType
     *            The type of data.
     * @param aData
     *            The data.
     * @return the configuration method parameters
     * @throws ParameterValidationException
     *             if any parameter fails validation
     */
    public static ConfigMethodParameters createParams(final String aFileName, final String aType, final String aData)
            throws ParameterValidationException {
        // Construction does not validate; the check below requires both type and data.
        ConfigMethodParameters params = new ConfigMethodParameters(aFileName, aType, aData);
        params.paramConsistencyCheck();
        return params;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        // Make sure that required parameters have been assigned
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_TYPE, getParameterValueOrNull(PARAM_KEY_TYPE));
        // The file and tiptext parameters are not required.
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_DATA, getParameterValueOrNull(PARAM_KEY_DATA));
    }

    /**
     * Returns the stored file name.
     */
    public String getFile() {
        return getParameterValue(PARAM_KEY_FILENAME);
    }

    /**
     * Reads the tiptext key, which no constructor in this class sets.
     */
    public String getTipText() {
        return getParameterValue(PARAM_KEY_TIPTEXT);
    }

    /**
     * One of "prfl" or "camm" once value validation has passed.
     */
    public String getType() {
        return getParameterValue(PARAM_KEY_TYPE);
    }

    /**
     * One of "memoryconfig", "gdfsconfig" or "filesystemconfig" once value validation has passed.
     */
    public String getData() {
        return getParameterValue(PARAM_KEY_DATA);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValid(final String aParamName) throws ParameterValidationException {
        // Only file, tiptext, type and data pass this name check.
        if (aParamName.equals(PARAM_KEY_FILENAME) == false && aParamName.equals(PARAM_KEY_TIPTEXT) == false
                && aParamName.equals(PARAM_KEY_TYPE) == false && aParamName.equals(PARAM_KEY_DATA) == false) {

            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Parameter: \"");
            errorMessage.append(aParamName);
            errorMessage.append("\" is not valid for this method!\n\n");
            errorMessage.append("Valid parameters are:\n");
            errorMessage.append(PARAM_KEY_FILENAME);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_TIPTEXT);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_TYPE);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_DATA);
            errorMessage.append(".");
            throw new ParameterValidationException(errorMessage.toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValueValid(final String aParamName, final String aParamValue)
            throws ParameterValidationException {
        // Type and data each have their own predefined list. The two values are checked
        // separately, so any type may be paired with any data option.
        if (aParamName.equals(PARAM_KEY_TYPE) || aParamName.equals(PARAM_KEY_DATA)) {
            // Check that result is set to a valid value.
            String[] validValues = getEligibleValues(aParamName);
            ParameterValidationUtils.predefinedValueValidation(validValues, aParamValue, aParamName);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getEligibleValues(final String aParamName) {
        if (aParamName.equals(PARAM_KEY_TYPE)) {
            // This list gives the processor logical file types, profile and Calypso memory map.
            String[] validValue = new String[] { OPTION_TYPE_PRFL, OPTION_TYPE_CALYPSO_MEMORY_MAP };

            return validValue;
        } else if (aParamName.equals(PARAM_KEY_DATA)) {
            // This list gives the Calypso memory map data options; it is the same regardless of
            // type.
            String[] validValue = new String[] { OPTION_DATA_MEMORYCONFIG, OPTION_DATA_GDFSCONFIG, OPTION_DATA_FILESYSTEMCONFIG };

            return validValue;
        } else {
            // Names other than type and data have no fixed choices.
            return null;
        }
    }
}
