package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.methodparams.paramutil.IOTypeCollection;

/**
 * Container for method parameters for the setClassificationType method.
 * 
 */
public class SetClassificationTypeMethodParameters extends MethodParameters {

    public static final String PARAM_KEY_CLASS = "class";
    public static final String PARAM_KEY_TYPE = "type";

    public static final String PARAM_KEY_CPU_ADDRESS = "cpuaddress";
    public static final String PARAM_KEY_GDFS_AREA = "gdfsarea";

    public static final String CLASS_IO = "io";

    public static final String IO_DB3150_ADDRESS_PROTROM = "protrom";
    public static final String IO_DB3150_ADDRESS_ACCESS = "access";
    public static final String IO_DB3150_ADDRESS_APPLICATION = "application";

    public static final String IO_GDFS_AREA_TA = "TA";
    public static final String IO_GDFS_AREA_NV = "NV";
    public static final String IO_GDFS_AREA_MISC_TA = "miscTA";
    public static final String IO_GDFS_AREA_ACCESS = "accessGDFS";
    public static final String IO_GDFS_AREA_APPLICATION = "applicationGDFS";

    /**
     * Creates an empty object, to be used with migration.
     */
    public SetClassificationTypeMethodParameters() {
    }

    /**
     * Constructor for building from parameter list.
     * 
     * @param aDataScriptRowParamValues
     *            Array of arrays of parameters (name and value) for the
     *            method.
     */
    public SetClassificationTypeMethodParameters(final DataScriptRowParamValue[] aDataScriptRowParamValues) {
        // Parameters come from a stored script row; no consistency check runs here.
        super(aDataScriptRowParamValues);
    }

    /**
     * 
     * Constructor to use when called by script runner.
     *
     * @param aClass
     * @param aType
     * @param aCpuaddress
     * @param aGdfsarea
     */
    private SetClassificationTypeMethodParameters(final String aClass, final String aType,
            final String aCpuaddress, final String aGdfsarea) {
        setParameterValue(PARAM_KEY_CLASS, aClass);
        setParameterValue(PARAM_KEY_TYPE, aType);
        setParameterValue(PARAM_KEY_CPU_ADDRESS, aCpuaddress);
        setParameterValue(PARAM_KEY_GDFS_AREA, aGdfsarea);
    }

    /**
     * Creates a new SetClassificationTypeMethodParameters with the specified values.
     * 
     * @param aClass
     * @param aType
     * @param aCpuaddress
     * @param aGdfsarea
     * @return A new SetClassificationTypeMethodParameters with the specified
     *         values.
     * @throws ParameterValidationException
     *             If parameters are missing or not allowed for the method call.
     */
    public static SetClassificationTypeMethodParameters createParams(final String aClass, final String aType,
            final String aCpuaddress, final String aGdfsarea) throws ParameterValidationException {
        SetClassificationTypeMethodParameters lParams = new SetClassificationTypeMethodParameters(aClass, aType,
                aCpuaddress, aGdfsarea);
        lParams.paramConsistencyCheck();
        return lParams;
    }

    /**
     * @return The class param.
     */
    public String getClassification() {
        return getParameterValueOrNull(PARAM_KEY_CLASS);
    }

    /**
     * @return The type param.
     */
    public String getImplementation() {
        return getParameterValueOrNull(PARAM_KEY_TYPE);
    }

    /**
     * @return The cpuaddress param.
     */
    public String getAddress() {
        return getParameterValueOrNull(PARAM_KEY_CPU_ADDRESS);
    }

    /**
     * @return The gdfsarea param.
     */
    public String getGdfsArea() {
        return getParameterValueOrNull(PARAM_KEY_GDFS_AREA);
    }

    /**
     * Validates the parameter values
     * @throws ParameterValidationException
     */
    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        // class and type must both be assigned before the address and area rules below are
        // checked.
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_CLASS, getClassification());
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_TYPE, getImplementation());

        String lType = getImplementation();
        // Guards the IOTypeCollection lookups below against a missing type.
        if (lType != null) {
            // For a type that has addresses, cpuaddress is required; for any other type,
            // cpuaddress must be left unassigned.
            if (IOTypeCollection.hasAddresses(lType)) {
                ParameterValidationUtils
                        .assignedValueValidation(PARAM_KEY_CPU_ADDRESS,
                                getParameterValueOrNull(PARAM_KEY_CPU_ADDRESS));
            } else {
                ParameterValidationUtils.unAssignedValueValidation(PARAM_KEY_TYPE, PARAM_KEY_CPU_ADDRESS,
                        getParameterValueOrNull(PARAM_KEY_CPU_ADDRESS));
            }

            // gdfsarea is optional for a type with GDFS areas and must be unassigned for any other
            // type.
            if (!IOTypeCollection.hasGdfsAreas(lType)) {
                ParameterValidationUtils.unAssignedValueValidation(PARAM_KEY_TYPE, PARAM_KEY_GDFS_AREA,
                        getParameterValueOrNull(PARAM_KEY_GDFS_AREA));
            }
        }
    }

    /**
     * Checks whether parameter name is valid
     * @param aParam
     * @throws ParameterValidationException
     */
    @Override
    protected void checkIfParamValid(final String aParam) throws ParameterValidationException {
        if (!aParam.equals(PARAM_KEY_CLASS) && !aParam.equals(PARAM_KEY_TYPE)
                && !aParam.equals(PARAM_KEY_CPU_ADDRESS) && !aParam.equals(PARAM_KEY_GDFS_AREA)) {
            throw new ParameterValidationException("Parameter: \"" + aParam + "\" is not valid for this method!\n" +
                    "\n" +
                    "Valid parameters are:\n" +
                    PARAM_KEY_CLASS + ",\n" +
                    PARAM_KEY_TYPE + ",\n" +
                    PARAM_KEY_CPU_ADDRESS + ",\n" +
                    PARAM_KEY_GDFS_AREA + ".");
        }
    }

    /**
     * Checks whether the parameter value is valid
     * @param aParam
     * @param aValue
     * @throws ParameterValidationException
     */
    @Override
    protected void checkIfParamValueValid(final String aParam, final String aValue) throws ParameterValidationException {
        // Every parameter is checked against the list from getEligibleValues, which depends on
        // values already stored.
        ParameterValidationUtils.predefinedValueValidation(getEligibleValues(aParam), aValue, aParam);
    }

    @Override
    public String[] getEligibleValues(final String aParam) {
        if (aParam.equals(PARAM_KEY_CLASS)) {
            // The empty string is an accepted class value next to "io".
            return new String[] { "", CLASS_IO };
        } else if (aParam.equals(PARAM_KEY_TYPE)) {
            // The type list depends on the stored class, so only class "io" gives the IO types.
            String lClassification = getClassification();
            if (lClassification != null && lClassification.equals(CLASS_IO)) {
                return IOTypeCollection.getIOClassificationTypes();
            }
        } else if (aParam.equals(PARAM_KEY_CPU_ADDRESS)) {
            // The address list depends on the stored type.
            String lType = getImplementation();
            if (lType != null) {
                return IOTypeCollection.getAddresses(lType);
            }
        } else if (aParam.equals(PARAM_KEY_GDFS_AREA)) {
            // The GDFS area list depends on the stored type.
            String lType = getImplementation();
            if (lType != null) {
                return IOTypeCollection.getGdfsAreas(lType);
            }
        }
        return null;
    }

    /**
     * Returns the IO classification types
     * @param aClassification
     * @return supported IO classification types
     */
    public String[] getDynamicEligibleTypes(final String aClassification) {
        // Works like the type branch of getEligibleValues, but for a class passed in rather than
        // the stored one.
        if (aClassification != null && aClassification.equals(CLASS_IO)) {
            return IOTypeCollection.getIOClassificationTypes();
        }
        return null;
    }

    /**
     * Returns a list of available addresses
     * @param aType
     * @return supported addresses
     */
    public String[] getDynamicEligibleAddresses(final String aType) {
        // The type is passed to IOTypeCollection without a null check.
        return IOTypeCollection.getAddresses(aType);
    }

    /**
     * Returns a list of available GDFS areas
     * @param aType
     * @return GDFS areas
     */
    public String[] getDynamicEligibleGdfsAreas(final String aType) {
        return IOTypeCollection.getGdfsAreas(aType);
    }
}
