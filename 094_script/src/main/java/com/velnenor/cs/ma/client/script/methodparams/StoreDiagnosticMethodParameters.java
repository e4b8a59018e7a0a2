package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Class representing store diagnostic and its parameters.
 */
public class StoreDiagnosticMethodParameters extends MethodParameters {

    /** The key used for the version parameter. */
    public static final String PARAM_KEY_VERSION         = "version";

    /** The key used for the IMEI parameter. */
    public static final String PARAM_KEY_IMEI         = "imei";

    /** The key used for the CXC number parameter. */
    public static final String PARAM_KEY_CXC_NUMBER         = "cxcnumber";

    /** The key used for the CXC version parameter. */
    public static final String PARAM_KEY_CXC_VERSION         = "cxcversion";

    /** The key used for the diagnostic data parameter. */
    public static final String PARAM_KEY_DIAGNOSTIC_DATA = "diagnosticdata";

    /**
     * Parameter value for version 1.
     */
    public static final String PARAM_VALUE_VERSION_1 = "01";

    /**
     * Parameter value for version 2.
     */
    public static final String PARAM_VALUE_VERSION_2 = "02";

    /**
     * Parameter value for version 3.
     */
    public static final String PARAM_VALUE_VERSION_3 = "03";

    /**
     * Parameter value for version 4.
     */
    public static final String PARAM_VALUE_VERSION_4 = "04";

    /**
     * Parameter value for version 5.
     */
    public static final String PARAM_VALUE_VERSION_5 = "05";

    /**
     * Creates a new {@link StoreDiagnosticMethodParameters} object.
     */
    public StoreDiagnosticMethodParameters() {
        super();
    }

    /**
     * Creates a new {@link StoreDiagnosticMethodParameters} object.
     *
     * @param version       The version.
     * @param imei          The IMEI
     * @param cxcNumber     The CXC number
     * @param cxcVersion    The CXC version
     * @param data          The diagnostic data.
     * @param environment   The current evaluation environment.
     */
    private StoreDiagnosticMethodParameters(final String version,
                                    final String imei,
                                    final String cxcNumber,
                                    final String cxcVersion,
                                    final String data,
                                    final EvalEnvironment environment) {
        super();
        setParameterValue(PARAM_KEY_VERSION, version);
        setParameterValue(PARAM_KEY_IMEI, imei);
        setParameterValue(PARAM_KEY_CXC_NUMBER, cxcNumber);
        setParameterValue(PARAM_KEY_CXC_VERSION, cxcVersion);
        setParameterValue(PARAM_KEY_DIAGNOSTIC_DATA, data);
        aEvalEnvironment = environment;
    }

    /**
     * Creates a new {@link StoreDiagnosticMethodParameters} object. <em>Note:</em> The parameter
     * values are not checked in this constructor.
     * @param dataScriptRowParams The {@link DataScriptRowParamValue}s from which the
     *            parameters' values are obtained.
     */
    public StoreDiagnosticMethodParameters(final DataScriptRowParamValue[] dataScriptRowParams) {
        super(dataScriptRowParams);
    }

    /**
     * Creates a new {@link StoreDiagnosticMethodParameters} object and validates its parameters.
     * @param version       The version.
     * @param imei          The IMEI
     * @param cxcNumber     The CXC number
     * @param cxcVersion    The CXC version
     * @param data          The diagnostic data.
     * @param environment The current evaluation environment.
     * @return The new and validated {@link StoreDiagnosticMethodParameters} object.
     * @throws ParameterValidationException If the validation fails.
     */
    public static StoreDiagnosticMethodParameters createParams(final String version,
                                                               final String imei,
                                                               final String cxcNumber,
                                                               final String cxcVersion,
                                                               final String data,
                                                               final EvalEnvironment environment)
        throws ParameterValidationException {
        final StoreDiagnosticMethodParameters params =
            new StoreDiagnosticMethodParameters(version, imei, cxcNumber, cxcVersion, data, environment);
        params.paramConsistencyCheck();

        return params;
    }

    /**
     * @return The version
     */
    public String getVersion() {
        return getParameterValue(PARAM_KEY_VERSION);
    }

    /**
     * @return The name of the IMEI variable.
     */
    public String getImeiVariable() {
        return getParameterValue(PARAM_KEY_IMEI);
    }

    /**
     * @return The name of the CXC number variable.
     */
    public String getCxcNumberVariable() {
        // These getters return null when the value is absent, while getVersion and getImeiVariable
        // use the plain getter.
        return getParameterValueOrNull(PARAM_KEY_CXC_NUMBER);
    }

    /**
     * @return The name of the CXC version variable.
     */
    public String getCxcVersionVariable() {
        return getParameterValueOrNull(PARAM_KEY_CXC_VERSION);
    }

    /**
     * @return The name of the diagnostic data variable.
     */
    public String getDiagnosticDataVariable() {
        return getParameterValueOrNull(PARAM_KEY_DIAGNOSTIC_DATA);
    }


    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        String imei = getParameterValueOrNull(PARAM_KEY_IMEI);
        String cxcNumber = getParameterValueOrNull(PARAM_KEY_CXC_NUMBER);
        String cxcVersion = getParameterValueOrNull(PARAM_KEY_CXC_VERSION);
        String diagnosticData = getParameterValueOrNull(PARAM_KEY_DIAGNOSTIC_DATA);
        // Blank or whitespace-only values count as absent, so "  " fails just like a missing
        // value.
        if (imei != null && imei.trim().length() == 0) {
            imei = null;
        }

        if (cxcNumber != null && cxcNumber.trim().length() == 0) {
            cxcNumber = null;
        }

        if (cxcVersion != null && cxcVersion.trim().length() == 0) {
            cxcVersion = null;
        }

        if (diagnosticData != null && diagnosticData.trim().length() == 0) {
            diagnosticData = null;
        }

        // The version is not required here; only the four variables are checked, in the order
        // imei, CXC number, CXC version, diagnostic data.
        if (imei == null) {
            throw new ParameterValidationException("IMEI is required!\n\n");
        }

        if (cxcNumber == null) {
            throw new ParameterValidationException("CXC number is required!\n\n");
        }

        if (cxcVersion == null) {
            throw new ParameterValidationException("CXC version is required!\n\n");
        }

        if (diagnosticData == null) {
            throw new ParameterValidationException("Diagnostic data is required!\n\n");
        }
    }

    @Override
    protected void checkIfParamValid(final String paramName) throws ParameterValidationException {
        if (paramName.equals(PARAM_KEY_VERSION) ||
            paramName.equals(PARAM_KEY_IMEI) ||
            paramName.equals(PARAM_KEY_CXC_NUMBER) ||
            paramName.equals(PARAM_KEY_CXC_VERSION) ||
            paramName.equals(PARAM_KEY_DIAGNOSTIC_DATA)) {
            return;
        }

        // The message does not list version, although version passes the check above.
        throw new ParameterValidationException("Parameter: \""
            + paramName
            + "\" is not valid for this method!"
            + "\n\nValid parameters are:\n"
            + PARAM_KEY_IMEI + ",\n"
            + PARAM_KEY_CXC_NUMBER + ",\n"
            + PARAM_KEY_CXC_VERSION + ",\n"
            + PARAM_KEY_DIAGNOSTIC_DATA + ".");
    }

    /**
     * Diagnostic data is validated as a variable against the sample value {1,2,3}; version must be
     * 01 to 04, so 05 (PARAM_VALUE_VERSION_5) is rejected here.
     */
    @Override
    protected void checkIfParamValueValid(final String paramKey, final String paramValue)
            throws ParameterValidationException, ExpressionWarningException {

        // Check the diagnostic data.
        if (paramKey.equals(PARAM_KEY_DIAGNOSTIC_DATA)) {
            // The diagnostic data must be an array of bytes.
            ParameterValidationUtils.setVarValidation(aEvalEnvironment, paramKey, paramValue, "{1,2,3}");
        }
        // Check the version
        if (paramKey.equals(PARAM_KEY_VERSION)) {
            // Throw an exception if the version is not one of the accepted values.
            if (!(paramValue.equals(PARAM_VALUE_VERSION_1)      ||
                paramValue.equals(PARAM_VALUE_VERSION_2)        ||
                paramValue.equals(PARAM_VALUE_VERSION_3)        ||
                paramValue.equals(PARAM_VALUE_VERSION_4))) {

                // A null version value would throw NullPointerException at the equals calls above
                // rather than this exception.
                throw new ParameterValidationException("Invalid version");
            }
        }
    }

    @Override
    public String[] getEligibleValues(final String paramKey) {
        String[] result = null;
        if (paramKey.equals(PARAM_KEY_VERSION)) {
            // Kept in step with the accepted versions above; 05 is left out of both lists.
            result = new String[] { PARAM_VALUE_VERSION_1,
                                    PARAM_VALUE_VERSION_2,
                                    PARAM_VALUE_VERSION_3,
                                    PARAM_VALUE_VERSION_4};
        }
        return result;
    }
}
