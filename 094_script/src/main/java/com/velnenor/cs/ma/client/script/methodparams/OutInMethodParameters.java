/*
 * Holds and checks the parameters of a script row that sends out data, expects in data, or both,
 * with optional store and statistic targets, delays, a timeout and length bounds. createParams
 * stores all twelve values and then runs paramConsistencyCheck. Its nested fallbacks require at
 * least one of indata, store and outdata, and add requirements when only outdata is given without
 * a statistic store. The int getters parse the stored text, and the delay and timeout getters turn
 * -1 into 0. checkIfParamValueValid sends each key to exactly one kind of check.
 */
package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * OutIn method parameters.
 */
public class OutInMethodParameters
		extends MethodParameters {

	public static final String VAR_TACNUMBER = "TACNUMBER";
	public static final String VAR_IMEINUMBER = "IMEINUMBER";
	public static final String VAR_CHIPID = "CHIPID";
	public static final String VAR_CHIPIDVERSION = "CHIPIDVERSION";

	/**
	 * STAT_IMEI through STAT_CDAVERSION, plus STAT_COMMUNICATOR_TYPE, are the five storestatistic
	 * choices. STAT_BEFORE and STAT_AFTER are the two statistictype choices. getEligibleValues
	 * returns all of these lists.
	 */
	public static final String STAT_IMEI = "imei";
	public static final String STAT_MISC_INFORMATION = "other";
	public static final String STAT_CXCVERSION = "cxcversion";
	public static final String STAT_CDAVERSION = "cdaversion";
	public static final String STAT_BEFORE = "before";
	public static final String STAT_AFTER = "after";

	public static final String STAT_COMMUNICATOR_TYPE = "commtype";

	/** OutIn parameter keys **/
	public static final String PARAM_KEY_OUTDATA = "outdata";
	public static final String PARAM_KEY_INDATA = "indata";
	public static final String PARAM_KEY_STORE = "store";
	public static final String PARAM_KEY_STORESTATISTIC = "storestatistic";
	public static final String PARAM_KEY_DELAYBEFORE = "delaybefore";
	public static final String PARAM_KEY_DELAYAFTER = "delayafter";
	public static final String PARAM_KEY_DELAYBETWEEN = "delaybetween";
	public static final String PARAM_KEY_TIMEOUT = "timeout";
	public static final String PARAM_KEY_MAXLENGTH = "maxlength";
	public static final String PARAM_KEY_MINLENGTH = "minlength";
	public static final String PARAM_KEY_STATISTIC_TYPE = "statistictype";
	public static final String PARAM_KEY_STATISTIC_CXC_VERSION = "statisticcxcversion";

	public OutInMethodParameters() {
	}

	/**
	 * Stores all twelve values and the evaluation environment unchecked; createParams then calls
	 * paramConsistencyCheck on the finished instance, which reads these stored values.
	 */
	private OutInMethodParameters(final String aOutData,
								  final String aInData,
								  final String aStore,
								  final String aDelayBefore,
								  final String aDelayAfter,
								  final String aDelayBetween,
								  final String aTimeout,
								  final String aMinLength,
								  final String aMaxLength,
								  final String aStoreStatistic,
								  final String aStatisticType,
								  final String aStatisticVersion,
								  final EvalEnvironment aEvalEnvironment) {
		setParameterValue(OutInMethodParameters.PARAM_KEY_OUTDATA, aOutData);
		setParameterValue(OutInMethodParameters.PARAM_KEY_INDATA, aInData);
		setParameterValue(OutInMethodParameters.PARAM_KEY_STORE, aStore);
		setParameterValue(OutInMethodParameters.PARAM_KEY_DELAYBEFORE,
				aDelayBefore);
		setParameterValue(OutInMethodParameters.PARAM_KEY_DELAYAFTER,
				aDelayAfter);
		setParameterValue(OutInMethodParameters.PARAM_KEY_DELAYBETWEEN,
				aDelayBetween);
		setParameterValue(OutInMethodParameters.PARAM_KEY_TIMEOUT, aTimeout);
		setParameterValue(OutInMethodParameters.PARAM_KEY_MINLENGTH, aMinLength);
		setParameterValue(OutInMethodParameters.PARAM_KEY_MAXLENGTH, aMaxLength);
		setParameterValue(OutInMethodParameters.PARAM_KEY_STORESTATISTIC,
				aStoreStatistic);
		setParameterValue(OutInMethodParameters.PARAM_KEY_STATISTIC_TYPE,
				aStatisticType);
		setParameterValue(
				OutInMethodParameters.PARAM_KEY_STATISTIC_CXC_VERSION,
				aStatisticVersion);

		this.aEvalEnvironment = aEvalEnvironment;
	}

	/**
	 * Constructor
	 *
	 * @param aDataScriptRowParamValues
	 *            the parameter values of the script row.
	 */
	public OutInMethodParameters(
								 final DataScriptRowParamValue[] aDataScriptRowParamValues) {
		super(aDataScriptRowParamValues);
	}

	/**
	 * Validates and sets the input parameters. Will give error message in
	 * method paramConsistencyCheck()
	 *
	 * @param aOutData
	 *            Data to send.
	 * @param aInData
	 *            Expected received data.
	 * @param aStore
	 *            Store Variable.
	 * @param aTimeout
	 *            TimeOut time.
	 * @param aEvalEnvironment
	 *            check environment for expression
	 * @throws ParameterValidationException
	 *             If the input values fail to validate
	 */
	public static OutInMethodParameters createParams(final String aOutData,
							 final String aInData,
							 final String aStore,
							 final String aDelayBefore,
							 final String aDelayAfter,
							 final String aDelayBetween,
							 final String aTimeout,
							 final String aMinLength,
							 final String aMaxLength,
							 final String aStoreStatistic,
							 final String aStatisticType,
							 final String aStatisticVersion,
							 final EvalEnvironment aEvalEnvironment)
			throws ParameterValidationException {
		OutInMethodParameters params = new OutInMethodParameters(
				aOutData, aInData, aStore, aDelayBefore, aDelayAfter,
				aDelayBetween, aTimeout, aMinLength, aMaxLength, aStoreStatistic,
				aStatisticType, aStatisticVersion, aEvalEnvironment);
		params.paramConsistencyCheck();

		return params;
	}

	/**
	 * Gets the out data
	 *
	 * @return the out data in string format
	 */
	public String getOutData() {
		return getParameterValue(OutInMethodParameters.PARAM_KEY_OUTDATA);
	}

	/**
	 * Gets the in data
	 *
	 * @return the in data in string format
	 */
	public String getInData() {
		return getParameterValue(OutInMethodParameters.PARAM_KEY_INDATA);
	}

	/**
	 * Gets the Store Variable
	 *
	 * @return the Store Variable in string format
	 */
	public String getStoreVariable() {
		return getParameterValue(OutInMethodParameters.PARAM_KEY_STORE);
	}

	public String getStoreStatisticVariable() {
		return getParameterValue(OutInMethodParameters.PARAM_KEY_STORESTATISTIC);
	}

	/**
	 * Gets the Delay Before Time
	 *
	 * @return the Delay Before time in Int format
	 */
	public int getDelayBefore() {
		String delayBefore = getParameterValue(OutInMethodParameters.PARAM_KEY_DELAYBEFORE);

		// Parses the stored text and maps the marker -1 to 0, so "250" gives 250 and "-1" gives 0.
		// Text that is not an integer makes Integer.parseInt throw NumberFormatException.
		int dB = Integer.parseInt(delayBefore);
		if (dB != Integer.parseInt("-1")) {
			return dB;
		}
		return 0;
	}

	/**
	 * Gets the Delay After Time
	 *
	 * @return the Delay After time in Int format
	 */
	public int getDelayAfter() {
		// Same parsing and -1 to 0 rule as getDelayBefore; getDelayBetween and getTimeout below
		// follow it too.
		String delayAfter = getParameterValue(OutInMethodParameters.PARAM_KEY_DELAYAFTER);
		int dA = Integer.parseInt(delayAfter);
		if (dA != Integer.parseInt("-1")) {
			return dA;
		}
		return 0;
	}

	/**
	 * Gets the Delay Between Time
	 *
	 * @return the Delay Between time in Int format
	 */
	public int getDelayBetween() {

		String dB = getParameterValue(OutInMethodParameters.PARAM_KEY_DELAYBETWEEN);
		int dBInt = Integer.parseInt(dB);
		if (dBInt != Integer.parseInt("-1")) {
			return dBInt;
		}
		return 0;
	}

	/**
	 * Gets the TimeOut Time
	 *
	 * @return the TimeOut time in Int format
	 */
	public int getTimeout() {
		String timeOut = getParameterValue(OutInMethodParameters.PARAM_KEY_TIMEOUT);

		int timeOutInt = Integer.parseInt(timeOut);
		if (timeOutInt != Integer.parseInt("-1")) {
			return timeOutInt;
		}
		return 0;
	}

	/**
	 * Gets the Max Length
	 *
	 * @return the Max Length in Int format
	 */
	public int getMaxLength() {
		String lengthStr = getParameterValue(OutInMethodParameters.PARAM_KEY_MAXLENGTH);
		// No marker mapping here: a stored "-1" is returned as -1. getMinLength and
		// getStoreStatisticCXCVersion parse the same way.
		return Integer.parseInt(lengthStr);
	}

	/**
	 * Gets the Min Length
	 *
	 * @return the Min Length in Int format
	 */
	public int getMinLength() {
		String lengthStr = getParameterValue(OutInMethodParameters.PARAM_KEY_MINLENGTH);
		return Integer.parseInt(lengthStr);
	}

	public String getStoreStatisticType() {
		return getParameterValue(OutInMethodParameters.PARAM_KEY_STATISTIC_TYPE);
	}

	public int getStoreStatisticCXCVersion() {
		return Integer
				.parseInt(getParameterValue(OutInMethodParameters.PARAM_KEY_STATISTIC_CXC_VERSION));
	}

	@Override
	protected void paramConsistencyCheck()
			throws ParameterValidationException {
		// Tries the keys in order. An assigned indata ends the check; otherwise an assigned store
		// ends it. Failing both, outdata must be assigned, or the combined error naming all three
		// keys is thrown. So a row with only indata set skips the extra checks, while a row with
		// only outdata set reaches them.
		boolean validation = false;

		try {
			final String inData = getParameterValueOrNull(PARAM_KEY_INDATA);
			ParameterValidationUtils.assignedValueValidation(
					PARAM_KEY_INDATA, inData);
		} catch (ParameterValidationException ex) {
			try {
				final String store = getParameterValueOrNull(PARAM_KEY_STORE);
				ParameterValidationUtils.assignedValueValidation(PARAM_KEY_STORE,
						store);
			} catch (ParameterValidationException ex2) {
				// Neither in data nor store is set, so out data is required
				try {
					final String outData = getParameterValueOrNull(PARAM_KEY_OUTDATA);
					ParameterValidationUtils.assignedValueValidation(
							PARAM_KEY_OUTDATA, outData);
					// Reached only after outdata has passed its assigned-value check.
					validation = true;
				} catch (ParameterValidationException ex3) {
					throw new ParameterValidationException(
							"One of the parameters: \"" + PARAM_KEY_OUTDATA + "\","
									+ PARAM_KEY_INDATA + "\"," + PARAM_KEY_STORE
									+ "\" has to be assigned a value.");

				}

				if (validation) {
					try {
						// Applies the assigned-value check to the storestatistic value, labelled
						// with the store key. When storestatistic holds a value, nothing further
						// runs. When it does not, the fallback checks delaybetween and maxlength
						// on behalf of outdata.
						ParameterValidationUtils.assignedValueValidation(
								PARAM_KEY_STORE,
								getParameterValueOrNull(PARAM_KEY_STORESTATISTIC));
					} catch (ParameterValidationException ex5) {
						// Without a statistic store, out data requires delay between and max length.
						ParameterValidationUtils.unAssignedValueValidation(
								PARAM_KEY_OUTDATA, PARAM_KEY_DELAYBETWEEN,
								getParameterValueOrNull(PARAM_KEY_DELAYBETWEEN));
						ParameterValidationUtils.unAssignedValueValidation(
								PARAM_KEY_OUTDATA, PARAM_KEY_MAXLENGTH,
								getParameterValueOrNull(PARAM_KEY_MAXLENGTH));
					}
				}

			}
		}

	}

	@Override
	protected void checkIfParamValid(final String aKey)
			throws ParameterValidationException {
		// Accepts exactly the twelve keys the private constructor sets; any other key throws with
		// a message listing all of them.
		if (!(aKey.equals(PARAM_KEY_DELAYAFTER) || aKey.equals(PARAM_KEY_DELAYBEFORE)
				|| aKey.equals(PARAM_KEY_DELAYBETWEEN) || aKey.equals(PARAM_KEY_INDATA) || aKey
				.equals(PARAM_KEY_OUTDATA) || aKey.equals(PARAM_KEY_MINLENGTH)
				|| aKey.equals(PARAM_KEY_MAXLENGTH) || aKey.equals(PARAM_KEY_STORE)
				|| aKey.equals(PARAM_KEY_STORESTATISTIC) || aKey.equals(PARAM_KEY_TIMEOUT)
				|| aKey.equals(PARAM_KEY_STATISTIC_TYPE) || aKey
					.equals(PARAM_KEY_STATISTIC_CXC_VERSION))) {
			throw new ParameterValidationException("Parameter: \"" + aKey
					+ "\" is not valid for this method!\n\n"
					+ "Valid parameters are:\n" + PARAM_KEY_INDATA + ",\n"
					+ PARAM_KEY_OUTDATA + ",\n" + PARAM_KEY_STORE + ",\n"
					+ PARAM_KEY_STORESTATISTIC + ",\n" + PARAM_KEY_MINLENGTH
					+ ",\n" + PARAM_KEY_MAXLENGTH + ",\n" + PARAM_KEY_TIMEOUT
					+ ",\n" + PARAM_KEY_DELAYAFTER + ",\n" + PARAM_KEY_DELAYBEFORE
					+ ",\n" + PARAM_KEY_DELAYBETWEEN + ",\n" + PARAM_KEY_STATISTIC_TYPE
					+ ",\n" + PARAM_KEY_STATISTIC_CXC_VERSION + ".");
		}
	}

	@Override
	protected void checkIfParamValueValid(final String aKey,
			final String aValue) throws ParameterValidationException,
			ExpressionWarningException {
		if (aKey.equals(PARAM_KEY_OUTDATA) || aKey.equals(PARAM_KEY_INDATA)) {
			// Out and in data are checked against two allowed types: the uint8 array type name
			// from ScriptVariableTable, and string.
			String[] aAllowedTypes = { ScriptVariableTable
					.getArrayForType("uint8"), "string" };
			ParameterValidationUtils.expressionListValueValidation(
					aEvalEnvironment, aKey, aValue, aAllowedTypes);
		} else if (aKey.equals(PARAM_KEY_DELAYAFTER)
				|| aKey.equals(PARAM_KEY_DELAYBEFORE)
				|| aKey.equals(PARAM_KEY_DELAYBETWEEN)
				|| aKey.equals(PARAM_KEY_TIMEOUT)
				|| aKey.equals(PARAM_KEY_MINLENGTH)
				|| aKey.equals(PARAM_KEY_MAXLENGTH)
				|| aKey.equals(PARAM_KEY_STATISTIC_CXC_VERSION)) {
			// Delays, timeout, both lengths and the statistic version are each checked in integer
			// form, the form their int getters later parse.
			ParameterValidationUtils.integerValueValidation(aKey, aValue);
		} else if (aKey.equals(PARAM_KEY_STORE)) {
			// Calls getMaxLength, so maxlength is parsed with Integer.parseInt at this point; a
			// stored value that is not an integer throws NumberFormatException here instead of a
			// ParameterValidationException.
			ParameterValidationUtils.setVarToProductValueValidation(
					aEvalEnvironment, aKey, aValue, getMaxLength());
		} else if (aKey.equals(PARAM_KEY_STORESTATISTIC)) {
			// The statistic store and statistic type must each be one of their fixed lists from
			// getEligibleValues.
			ParameterValidationUtils.predefinedValueValidation(
					getEligibleValues(aKey), aValue, aKey);
		} else if (aKey.equals(PARAM_KEY_STATISTIC_TYPE)) {
			ParameterValidationUtils.predefinedValueValidation(
					getEligibleValues(aKey), aValue, aKey);
		} else if (aKey.equals(PARAM_KEY_STATISTIC_CXC_VERSION)) {
			ParameterValidationUtils.predefinedValueValidation(
					getEligibleValues(aKey), aValue, aKey);
		}
	}

	@Override
	public String[] getEligibleValues(final String aKey) {
		if (aKey.equals(PARAM_KEY_STORESTATISTIC)) {
			return new String[] { STAT_COMMUNICATOR_TYPE, STAT_IMEI,
					STAT_MISC_INFORMATION, STAT_CXCVERSION, STAT_CDAVERSION };
		} else if (aKey.equals(PARAM_KEY_STATISTIC_TYPE)) {
			return new String[] { STAT_BEFORE, STAT_AFTER };
		} else if (aKey.equals(PARAM_KEY_STATISTIC_CXC_VERSION)) {
			// Version choices are the strings "1" and "2"; any key without a fixed list gets null.
			return new String[] { "1", "2" };
		} else {
			return null;
		}
	}

}
