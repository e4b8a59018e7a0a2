package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Parameter access wrapper for method WaitForCommunicator.
 *
 */
public class WaitForCommunicatorMethodParameters extends MethodParameters {

    /**
     * Only "imei" is eligible as a value.
     */
    public static final String PARAM_KEY_IDTYPE = "idtype";

    public static final String PARAM_KEY_IDDATA = "iddata";

    public static final String PARAM_KEY_COMMUNICATORTYPE = "communicatortype";

    /**
     * Optional; getTimeout maps "-1" to 0.
     */
    public static final String PARAM_KEY_TIMEOUT = "timeout";

    public static final String ID_TYPE_IMEI = "imei";

    /**
     * Together with COM_TYPE_USBFSERIAL this is the complete list of eligible communicator types;
     * matching is case sensitive as written.
     */
    public static final String COM_TYPE_USBFLASH = "USBF";

    public static final String COM_TYPE_USBFSERIAL = "USBS";


    /**
     * Empty constructor needed for off and history rows.
     */
    public WaitForCommunicatorMethodParameters() {
    }

    /**
     * Constructor for running with all parameters and evalEnvironment.
     */
    private WaitForCommunicatorMethodParameters(String idType,
                                                String idData,
                                                String communicatorType,
                                                String timeout,
                                                EvalEnvironment aEvalEnv) {
        setParameterValue(PARAM_KEY_IDTYPE, idType);
        setParameterValue(PARAM_KEY_IDDATA, idData);
        setParameterValue(PARAM_KEY_COMMUNICATORTYPE, communicatorType);
        setParameterValue(PARAM_KEY_TIMEOUT, timeout);
        this.aEvalEnvironment = aEvalEnv;
    }


    /**
     * Create method parameters checking input. Throws exceptions.
     *
     * @return a WaitForCommunicatorMethodParameters object with the values given in the parameters
     * @throws ParameterValidationException on any input data problem
     */
    public static WaitForCommunicatorMethodParameters createParams(String idType,
                                                                   String idData,
                                                                   String communicatorType,
                                                                   String timeout,
                                                                   EvalEnvironment aEvalEnv)
    throws ParameterValidationException {
        WaitForCommunicatorMethodParameters params =
            new WaitForCommunicatorMethodParameters(idType, idData, communicatorType,
                                                    timeout, aEvalEnv);
        // idtype, iddata and communicatortype must be assigned; timeout may be left unassigned.
        params.paramConsistencyCheck();
        return params;
    }

    /**
     * Create method parameters based on parameter array.
     *
     * @param paramArray member array with name value pairs
     */
    public  WaitForCommunicatorMethodParameters(DataScriptRowParamValue[] paramArray) {
        super(paramArray);
    }

    /**
     * Gets the idType parameter value.
     *
     * @return String for the IdType type field.
     */
    public String getIdType() {
        return getParameterValue(PARAM_KEY_IDTYPE);
    }

    /**
     * Gets the iddata parameter value.
     *
     * @return String for accessing the iddata field.
     */
    public String getIdData() {
        return getParameterValue(PARAM_KEY_IDDATA);
    }

    /**
     * Gets the communicatorType parameter value.
     *
     * @return String for access to communicatorType,
     * See the COM_TYPE... constants in this class
     * for supported values.
     */
    public String getCommunicatorType() {
        return getParameterValue(PARAM_KEY_COMMUNICATORTYPE);
    }

    /**
     * Gets the timeout parameter value.
     *
     * @return wait timeout, 0 if not assigned.
     */
    public int getTimeout() {

        // Throws NumberFormatException if the stored value is not an integer. Values are meant to
        // be checked beforehand by integerValueValidation.
        int timeout = Integer.parseInt(getParameterValue(PARAM_KEY_TIMEOUT));
        // -1 marks an unset timeout, and the method returns 0 instead, so "-1" gives 0 and "30"
        // gives 30.
        if (timeout != Integer.parseInt("-1")) {
            return timeout;
        }

        return 0;

    }

    @Override
    protected  void checkIfParamValid(String paramName) throws ParameterValidationException {

        if (paramName.equals(PARAM_KEY_IDTYPE)
            || paramName.equals(PARAM_KEY_COMMUNICATORTYPE)
            || paramName.equals(PARAM_KEY_IDDATA)
            || paramName.equals(PARAM_KEY_TIMEOUT)) {
            return;
        } else {
            throw new ParameterValidationException(
                "Parameter: \"" + paramName
                + "\" is not valid for this method!\n\n"
                + "Valid parameters are:\n"
                + PARAM_KEY_IDTYPE + ",\n"
                + PARAM_KEY_IDDATA + ",\n"
                + PARAM_KEY_COMMUNICATORTYPE + ",\n"
                + PARAM_KEY_TIMEOUT + "."
            );
        }
    }

    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        ParameterValidationUtils.assignedValueValidation(
            PARAM_KEY_IDTYPE, getParameterValueOrNull(PARAM_KEY_IDTYPE));
        ParameterValidationUtils.assignedValueValidation(
            PARAM_KEY_IDDATA, getParameterValueOrNull(PARAM_KEY_IDDATA));
        ParameterValidationUtils.assignedValueValidation(
            PARAM_KEY_COMMUNICATORTYPE, getParameterValueOrNull(PARAM_KEY_COMMUNICATORTYPE));
    }

    @Override
    protected  void checkIfParamValueValid(String paramName, String paramValue)
            throws ParameterValidationException, ExpressionWarningException {
        if (paramName.equals(PARAM_KEY_IDDATA)) {
            // iddata must be an expression of type string.
            ParameterValidationUtils.expressionValidation(
                    aEvalEnvironment, paramName, paramValue, new String[] {"string"});
        } else if (paramName.equals(PARAM_KEY_TIMEOUT)) {
            ParameterValidationUtils.integerValueValidation(paramName, paramValue);
        } else if (paramName.equals(PARAM_KEY_COMMUNICATORTYPE)
                || paramName.equals(PARAM_KEY_IDTYPE)) {
            // Values must be one of getEligibleValues, so communicatortype must be "USBF" or
            // "USBS", and idtype "imei".
            ParameterValidationUtils.predefinedValueValidation(
                    getEligibleValues(paramName), paramValue, paramName);
        }
    }

    @Override
    public String[] getEligibleValues(String paramName) {
        if (paramName.equals(PARAM_KEY_IDTYPE)) {
            return new String[] {ID_TYPE_IMEI };
        }
        if (paramName.equals(PARAM_KEY_COMMUNICATORTYPE)) {
            return new String[] {COM_TYPE_USBFLASH, COM_TYPE_USBFSERIAL };
        }
        return null;
    }
}
