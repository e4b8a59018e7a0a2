package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Class for method "BackupTA".
 */
public class BackupTAMethodParameters extends MethodParameters {

    /** The parameter key for imei-parameter. */
    public static final String PARAM_KEY_IMEI = "imei";

    /** The parameter key for partition-parameter. */
    public static final String PARAM_KEY_PARTITION = "partition";

    /**
     * Instantiates a new empty BackupTAMethodParameters. Empty instances of this class may be used
     * for e.g. validation.
     */
    public BackupTAMethodParameters() {

    }

    /**
     * Initiates a new BackupTAMethodParameters object.
     *
     * @param aIMEI
     *            The device imei.
     * @param aPartition
     *            The actual partition.
     * @param aEvalEnvironment
     *            The EvalEnvironment to use for evaluating expressions.
     */
    private BackupTAMethodParameters(final String aIMEI, final String aPartition,
            final EvalEnvironment aEvalEnvironment) {

        // Both values are stored as given; createParams then rejects a missing imei or partition.
        setParameterValue(PARAM_KEY_IMEI, aIMEI);
        setParameterValue(PARAM_KEY_PARTITION, aPartition);
        // The environment is stored even though checkIfParamValueValid here evaluates nothing.
        this.aEvalEnvironment = aEvalEnvironment;
    }

    /**
     * Creates a new BackupTAMethodParameters object.
     *
     * @param aIMEI
     *            The device imei.
     * @param aPartition
     *            The actual partition.
     * @param aEvalEnvironment
     *            The EvalEnvironment to use for evaluating expressions.
     * @return the backup TA method parameters
     * @throws ParameterValidationException
     *             if any parameter fails validation
     */
    public static BackupTAMethodParameters createParams(final String aIMEI, final String aPartition,
            final EvalEnvironment aEvalEnvironment) throws ParameterValidationException {
        // The private constructor does not validate, so the check after it is what rejects
        // incomplete parameters.
        BackupTAMethodParameters params = new BackupTAMethodParameters(aIMEI, aPartition, aEvalEnvironment);
        params.paramConsistencyCheck();
        return params;
    }

    /**
     * Instantiates a new BackupTAMethodParameters.
     *
     * @param aParams
     *            The actual input parameters that sets the properties of this object.
     */
    public BackupTAMethodParameters(final DataScriptRowParamValue[] aParams) {
        super(aParams);
    }

    /**
     * Get imei variable.
     *
     * @return the imei
     */
    public String getImeiVariable() {
        return getParameterValue(PARAM_KEY_IMEI);
    }

    /**
     * Get partition variable.
     *
     * @return the partition
     */
    public String getPartitionVariable() {
        return getParameterValue(PARAM_KEY_PARTITION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        // Both imei and partition are mandatory. The first unassigned one causes the exception,
        // and imei is checked before partition.
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_IMEI, getParameterValueOrNull(PARAM_KEY_IMEI));
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_PARTITION,
                getParameterValueOrNull(PARAM_KEY_PARTITION));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValid(final String aParamName) throws ParameterValidationException {
        // Only imei and partition are accepted as parameter names.
        if (aParamName.equals(PARAM_KEY_IMEI) == false && aParamName.equals(PARAM_KEY_PARTITION) == false) {

            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Parameter: \"");
            errorMessage.append(aParamName);
            errorMessage.append("\" is not valid for this method!\n\n");
            errorMessage.append("Valid parameters are:\n");
            errorMessage.append(PARAM_KEY_IMEI);
            errorMessage.append(",\n");
            errorMessage.append(PARAM_KEY_PARTITION);
            errorMessage.append(".");
            throw new ParameterValidationException(errorMessage.toString());

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkIfParamValueValid(final String aParamName, final String aParamValue) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getEligibleValues(final String aParamName) {
        // Only the partition parameter has a fixed choice list. Values are not checked against
        // this list in checkIfParamValueValid.
        if (aParamName.equals(PARAM_KEY_PARTITION)) {

            // The empty string is one of the offered choices for partition, next to "TA" and
            // "miscTA".
            String[] validValue = new String[] { "", "TA", "miscTA" };

            return validValue;

        } else {
            // The imei parameter has no predefined values.
            return null;
        }
    }

}
