package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;

/**
 * Class for script method "CSCA".
 */
public class CSCAMethodParameters extends MethodParameters {

    /** The parameter key for delayinprocess-parameter . */
    public static final String PARAM_KEY_DELAY_IN_PROCESS = "delayinprocess";

    /** The parameter key for imei-parameter . */
    public static final String PARAM_KEY_IMEI = "imei";

    /** The parameter key for certificate-parameter . */
    public static final String PARAM_KEY_CERTIFICATE = "certificate";

    /** The parameter key for simlockdata-parameter . */
    public static final String PARAM_KEY_SIMLOCK_DATA = "simlockdata";

    /** The parameter key for script variable store-parameter. */
    public static final String PARAM_KEY_STORE = "store";

    /**
     * Instantiates a new empty CSCAMethodParameters. Empty instances of this class may be used for
     * e.g. validation.
     */
    public CSCAMethodParameters() {

    }

    /**
     * Instantiates a new CSCAMethodParameters.
     *
     * @param aDelay
     *            The delay in process.
     * @param aIMEI
     *            The IMEI.
     * @param aCertificate
     *            The certificate.
     * @param aSimlockData
     *            The simlock data.
     * @param aStore
     *            name of script variable to store result in.
     */
    private CSCAMethodParameters(final String aDelay, final String aIMEI, final String aCertificate,
            final String aSimlockData, final String aStore) {
        // No evaluation environment is stored by this constructor, unlike the other method
        // parameter classes.
        setParameterValue(PARAM_KEY_DELAY_IN_PROCESS, aDelay);
        setParameterValue(PARAM_KEY_IMEI, aIMEI);
        setParameterValue(PARAM_KEY_CERTIFICATE, aCertificate);
        setParameterValue(PARAM_KEY_SIMLOCK_DATA, aSimlockData);
        setParameterValue(PARAM_KEY_STORE, aStore);
    }

    /**
     * Instantiates a new CSCAMethodParameters.
     *
     * @param aParams
     *            The actual input parameters that sets the properties of this object.
     */
    public CSCAMethodParameters(final DataScriptRowParamValue[] aParams) {
        super(aParams);
    }

    /**
     * Creates method parameters.
     *
     * @param aDelay
     *            The delay in process.
     * @param aIMEI
     *            The IMEI.
     * @param aCertificate
     *            The certificate.
     * @param aSimlockData
     *            The simlock data.
     * @param aStore
     *            name of script variable to store result in.
     * @return the CSCA method parameters
     */
    public static CSCAMethodParameters createParams(final String aDelay, final String aIMEI,
            final String aCertificate, final String aSimlockData, final String aStore) {
        // paramConsistencyCheck is empty for this class, so createParams accepts any combination
        // of values, including missing ones.
        CSCAMethodParameters params = new CSCAMethodParameters(aDelay, aIMEI, aCertificate, aSimlockData, aStore);
        params.paramConsistencyCheck();
        return params;
    }

    /**
     * Gets the delay in process.
     *
     * @return the delay in process
     */
    public int getDelayInProcess() {
        // Integer.parseInt throws NumberFormatException for a non-integer or out-of-range value,
        // for example "5s" or "3000000000". A value of "1500" returns 1500.
        return Integer.parseInt(getParameterValue(PARAM_KEY_DELAY_IN_PROCESS));
    }

    /**
     * Gets the IMEI.
     *
     * @return the IMEI
     */
    public String getImei() {
        return getParameterValue(PARAM_KEY_IMEI);
    }

    /**
     * Gets the certificate.
     *
     * @return the certificate
     */
    public String getCertificate() {
        return getParameterValue(PARAM_KEY_CERTIFICATE);
    }

    /**
     * Gets the simlock data.
     *
     * @return the simlock data
     */
    public String getSimlockData() {
        return getParameterValue(PARAM_KEY_SIMLOCK_DATA);
    }

    /**
     * Gets the variable name to store result in.
     *
     * @return the store name
     */
    public String getStoreVariable() {
        return getParameterValue(PARAM_KEY_STORE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValid(final String aParamName) throws ParameterValidationException {
        // This accepts exactly five keys: delayinprocess, imei, certificate, simlockdata and
        // store.
        if (aParamName.equals(PARAM_KEY_DELAY_IN_PROCESS) == false && aParamName.equals(PARAM_KEY_IMEI) == false
                && aParamName.equals(PARAM_KEY_CERTIFICATE) == false
                && aParamName.equals(PARAM_KEY_SIMLOCK_DATA) == false && aParamName.equals(PARAM_KEY_STORE) == false) {

            // The message groups delayinprocess apart from the other four keys with "or", but the
            // check itself accepts any mix of the five.
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Parameter: \"");
            errorMessage.append(aParamName);
            errorMessage.append("\" is not valid for this method!\n\n");
            errorMessage.append("Valid parameters are:\n");
            errorMessage.append(PARAM_KEY_DELAY_IN_PROCESS);
            errorMessage.append("\nor\n");
            errorMessage.append(PARAM_KEY_IMEI);
            errorMessage.append(", ");
            errorMessage.append(PARAM_KEY_CERTIFICATE);
            errorMessage.append(", ");
            errorMessage.append(PARAM_KEY_SIMLOCK_DATA);
            errorMessage.append(" and ");
            errorMessage.append(PARAM_KEY_STORE);
            errorMessage.append(".");
            throw new ParameterValidationException(errorMessage.toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paramConsistencyCheck() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValueValid(final String aParamName, final String aParamValue)
            throws ParameterValidationException {
        // Only delayinprocess is checked, and it must be an integer; this matches the parseInt in
        // getDelayInProcess. The other values are free text.
        if (aParamName.equals(PARAM_KEY_DELAY_IN_PROCESS)) {
            // Check that the value is an integer
            ParameterValidationUtils.integerValueValidation(aParamName, aParamValue);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getEligibleValues(final String aParamName) {
        // No parameters have eligible values
        return null;
    }
}
