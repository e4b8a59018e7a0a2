package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Class representing store statistic and its parameters.
 */
public class StoreStatisticMethodParameters extends MethodParameters {

    /** communication type. */
    public static final String STAT_COMMUNICATOR_TYPE       = "commtype";

    /** IMEI. */
    public static final String STAT_IMEI                    = "imei";

    /** Other value. */
    public static final String STAT_MISC_INFORMATION        = "other";

    /** CXC version. */
    public static final String STAT_CXCVERSION              = "cxcversion";

    /** CXC number. */
    public static final String STAT_CXCNUMBER               = "cxcnumber";

    /** CDA version. */
    public static final String STAT_CDAVERSION              = "cdaversion";

    /** CDA number. */
    public static final String STAT_CDANUMBER               = "cdanumber";

    /** Before position. */
    public static final String STAT_BEFORE                  = "before";

    /** After position. */
    public static final String STAT_AFTER                   = "after";

    /** Phone model. */
    public static final String STAT_MODEL                   = "model";

    /** Parameter key. */
    public static final String PARAM_KEY_STORESTATISTIC         = "storestatistic";

    /** Parameter key. */
    public static final String PARAM_KEY_STATISTIC_DATA         = "statisticdata";

    /** Parameter key. */
    public static final String PARAM_KEY_STATISTIC_TYPE         = "statistictype";

    /** Parameter key. */
    public static final String PARAM_KEY_STATISTIC_CXC_VERSION  = "statisticcxcversion";

    /**
     * Constructor for the {@link StoreStatisticMethodParameters} class.
     */
    public StoreStatisticMethodParameters() {
        super();
    }

    /**
     * Creates a new {@link StoreStatisticMethodParameters} object.
     *
     * @param storeStatistic        The store statistic.
     * @param statisticType         The statistic type.
     * @param statisticCxcVersion   The CXC version.
     * @param statisticData         The data to be storedn.
     * @param environment The current evaluation environment.
     */
    private StoreStatisticMethodParameters(
        final String storeStatistic,
        final String statisticType,
        final String statisticCxcVersion,
        final String statisticData,
        final EvalEnvironment environment) {
        super();

        setParameterValue(PARAM_KEY_STORESTATISTIC, storeStatistic);
        setParameterValue(PARAM_KEY_STATISTIC_TYPE, statisticType);
        setParameterValue(PARAM_KEY_STATISTIC_CXC_VERSION, statisticCxcVersion);
        setParameterValue(PARAM_KEY_STATISTIC_DATA, statisticData);
        aEvalEnvironment = environment;
    }

    /**
     * Creates a new {@link StoreStatisticMethodParameters} object. <em>Note:</em> The parameter
     * values are not checked in this constructor.
     * @param dataScriptRowParams The {@link DataScriptRowParamValue}s from which the
     *            parameters' values are obtained.
     */
    public StoreStatisticMethodParameters(final DataScriptRowParamValue[] dataScriptRowParams) {
        super(dataScriptRowParams);
    }

    /**
     * Method for creating new {@link StoreStatisticMethodParameters}.
     *
     * @param storeStatistic        The stored statistic.
     * @param statisticType         The statistic type.
     * @param statisticCxcVersion   The statistic CXC version.
     * @param statisticData         The statistic data.
     * @param environment           The current evaluation environment.
     *
     * @return New {@link StoreStatisticMethodParameters}
     */
    public static StoreStatisticMethodParameters createParams(final String storeStatistic,
                                                              final String statisticType,
                                                              final String statisticCxcVersion,
                                                              final String statisticData,
                                                              final EvalEnvironment environment)
        throws ParameterValidationException {

        final StoreStatisticMethodParameters params =
            new StoreStatisticMethodParameters(
                storeStatistic,
                statisticType,
                statisticCxcVersion,
                statisticData,
                environment);
        params.paramConsistencyCheck();
        return params;
    }

    /**
     * @return The name of the selected store statistic.
     */
    public String getStoreStatisticVariable() {
        return getParameterValue(PARAM_KEY_STORESTATISTIC);
    }

    /**
     * @return The data to be stored.
     */
    public String getStoreStatisticData() {
        return getParameterValue(PARAM_KEY_STATISTIC_DATA);
    }

    /**
     * @return The type of the selected store statistic.
     */
    public String getStoreStatisticType() {
        return getParameterValue(PARAM_KEY_STATISTIC_TYPE);
    }

    /**
     * @return The CXC version of the selected store statistic.
     */
    public int getStoreStatisticCxcVersion() {
        // Parsed on every call; an absent or non-integer value throws rather than returning a
        // default.
        return Integer.parseInt(getParameterValue(PARAM_KEY_STATISTIC_CXC_VERSION));
    }

    @Override
    protected void paramConsistencyCheck() throws ParameterValidationException {
        // Only the statistic name and the data must be assigned; the type and CXC version may be
        // missing.
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_STORESTATISTIC,
            getParameterValueOrNull(PARAM_KEY_STORESTATISTIC));
        ParameterValidationUtils.assignedValueValidation(PARAM_KEY_STATISTIC_DATA,
            getParameterValueOrNull(PARAM_KEY_STATISTIC_DATA));
    }

    @Override
    protected void checkIfParamValid(final String paramName) throws ParameterValidationException {
        if (paramName.equals(PARAM_KEY_STORESTATISTIC) ||
            paramName.equals(PARAM_KEY_STATISTIC_DATA) ||
            paramName.equals(PARAM_KEY_STATISTIC_TYPE) ||
            paramName.equals(PARAM_KEY_STATISTIC_CXC_VERSION)) {
            return;
        }

        throw new ParameterValidationException("Parameter: \""
            + paramName
            + "\" is not valid for this method!"
            + "\n\nValid parameters are:\n"
            + PARAM_KEY_STORESTATISTIC + ",\n"
            + PARAM_KEY_STATISTIC_DATA + ",\n"
            + PARAM_KEY_STATISTIC_TYPE + ",\n"
            + PARAM_KEY_STATISTIC_CXC_VERSION + ".");
    }


    @Override
    protected void checkIfParamValueValid(final String paramKey,
                                          final String paramValue) throws ParameterValidationException {
        if (paramKey.equals(PARAM_KEY_STATISTIC_CXC_VERSION)) {
            ParameterValidationUtils.integerValueValidation(paramKey, paramValue);
        } else if (paramKey.equals(PARAM_KEY_STORESTATISTIC)) {
            ParameterValidationUtils.predefinedValueValidation(getEligibleValues(PARAM_KEY_STORESTATISTIC),
                paramValue, paramKey);
        } else if (paramKey.equals(PARAM_KEY_STATISTIC_TYPE)) {
            ParameterValidationUtils.predefinedValueValidation(getEligibleValues(PARAM_KEY_STATISTIC_TYPE),
                paramValue, paramKey);
        } else if (paramKey.equals(PARAM_KEY_STATISTIC_DATA)) {
            // getEligibleValues has no list for the data key and returns null, so the result
            // depends on how predefinedValueValidation treats a null list.
            ParameterValidationUtils.predefinedValueValidation(getEligibleValues(PARAM_KEY_STATISTIC_DATA),
                paramValue, paramKey);
        }
    }

    @Override
    public String[] getEligibleValues(final String paramKey) {
        if (paramKey.equals(PARAM_KEY_STORESTATISTIC)) {
            return new String[] { STAT_COMMUNICATOR_TYPE
                                , STAT_IMEI
                                , STAT_MISC_INFORMATION
                                , STAT_CDAVERSION
                                , STAT_CDANUMBER
                                , STAT_CXCVERSION
                                , STAT_CXCNUMBER
                                , STAT_MODEL
            };
        } else if (paramKey.equals(PARAM_KEY_STATISTIC_TYPE)) {
            return new String[] { STAT_BEFORE, STAT_AFTER };
        } else if (paramKey.equals(PARAM_KEY_STATISTIC_CXC_VERSION)) {
            // CXC version is offered as "1" to "10", yet the value check only requires an integer,
            // so for example "11" passes.
            return new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        }

        // Keys with no fixed list, such as statistic data, get null.
        return null;
    }
}
