/*
 * Holds and checks the parameters of a script row that runs one of two fixed commands, with
 * optional store and value keys. createParams puts explicit values in through the private
 * constructor and then runs paramConsistencyCheck, which requires only the command.
 * checkIfParamValid limits keys to command, store and value. checkIfParamValueValid matches the
 * command against getEligibleValues and hands value and store to setVarValidation, together with
 * the evaluation environment kept on the instance.
 */
package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * MsCmd method parameters
 * 
 */
public class MsCmdMethodParameters
		extends
		MethodParameters {

	/** MsCmd parameter keys **/
	public static final String PARAM_KEY_COMMAND = "command";

	public MsCmdMethodParameters() {
	}

	/**
	 * The two values accepted for the command key, returned by getEligibleValues and enforced by
	 * checkIfParamValueValid.
	 */
	public static final String COMMAND_GET_DRIVE_LIST = "getrmvdrvlst";
	public static final String COMMAND_SET_DRIVE_LETTER = "setdrv";

	public static final String PARAM_KEY_STORE = "store";
	public static final String PARAM_KEY_VALUE = "value";

	/**
	 * Stores the three values and the evaluation environment with no checks; createParams calls
	 * paramConsistencyCheck afterwards on the filled instance.
	 */
	private MsCmdMethodParameters(final String aCommand,
								  final String aStore,
								  final String aValue,
								  final EvalEnvironment aEvalEnvironment) {
		setParameterValue(MsCmdMethodParameters.PARAM_KEY_COMMAND, aCommand);
		setParameterValue(MsCmdMethodParameters.PARAM_KEY_STORE, aStore);
		setParameterValue(MsCmdMethodParameters.PARAM_KEY_VALUE, aValue);
		this.aEvalEnvironment = aEvalEnvironment;
	}

	/**
	 * Constructor
	 *
	 * @param aDataScriptParamsValue
	 *            the parameter values of the script row.
	 */
	public MsCmdMethodParameters(
								 final DataScriptRowParamValue[] aDataScriptParamsValue) {
		super(aDataScriptParamsValue);
	}

	/**
	 * Validates and sets the input parameters. Will give error message in
	 * method paramConsistencyCheck()
	 *
	 * @param aCommand
	 *            command type.
	 * @param aEvalEnvironment
	 *            check environment for expression
	 * @throws ParameterValidationException
	 *             If the input values fail to validate
	 */

	public static MsCmdMethodParameters createParams(final String aCommand,
													 final String aStore,
													 final String aValue,
													 final EvalEnvironment aEvalEnvironment)
			throws ParameterValidationException {

		MsCmdMethodParameters params = new MsCmdMethodParameters(
				aCommand, aStore, aValue,
				aEvalEnvironment);
		params.paramConsistencyCheck();

		return params;
	}

	/**
	 * Gets the command type
	 *
	 * @return the command in string format.
	 */
	public String getCommand() {
		return getParameterValue(MsCmdMethodParameters.PARAM_KEY_COMMAND);
	}

	public String getStoreVariable() {
		return getParameterValueOrNull(MsCmdMethodParameters.PARAM_KEY_STORE);
	}

	public String getValue() {
		return getParameterValueOrNull(MsCmdMethodParameters.PARAM_KEY_VALUE);
	}

	@Override
	protected void paramConsistencyCheck()
			throws ParameterValidationException {
		// Only the command is checked here, so store and value may stay unassigned; a failure from
		// assignedValueValidation propagates to createParams' caller.
		final String command = getParameterValueOrNull(PARAM_KEY_COMMAND);

		ParameterValidationUtils.assignedValueValidation(
				PARAM_KEY_COMMAND, command);
	}

	@Override
	protected void checkIfParamValid(final String aKey)
			throws ParameterValidationException {
		// Exactly these three keys are accepted; any other key throws with a message listing them.
		if (!(aKey.equals(PARAM_KEY_COMMAND)
				|| aKey.equals(PARAM_KEY_STORE) || aKey.equals(PARAM_KEY_VALUE))) {
			throw new ParameterValidationException("Parameter: \"" + aKey
					+ "\" is not valid for this method!\n\n"
					+ "Valid parameters are:\n" + PARAM_KEY_COMMAND + "\n"
					+ PARAM_KEY_STORE + "\n" + PARAM_KEY_VALUE);
		}
	}

	@Override
	protected void checkIfParamValueValid(final String aKey,
			final String aValue) throws ParameterValidationException,
			ExpressionWarningException {

		if (aKey.equals(PARAM_KEY_COMMAND)) {
			ParameterValidationUtils.predefinedValueValidation(
					getEligibleValues(aKey), aValue, aKey);
		} else if (aKey.equals(PARAM_KEY_VALUE)) {
			// Value and store both go through setVarValidation with the evaluation environment and
			// differ only in the literal passed: "123" for value and a one-element string-array
			// literal for store.
			ParameterValidationUtils.setVarValidation(aEvalEnvironment, aKey,
					aValue, "123");
		} else if (aKey.equals(PARAM_KEY_STORE)) {
			ParameterValidationUtils.setVarValidation(aEvalEnvironment, aKey,
					aValue, "{\"dummy string array value\"}");
		}
	}

	@Override
	public String[] getEligibleValues(final String aKey) {
		// Fixed choices exist only for the command key; any other key gets null.
		if (aKey.equals(PARAM_KEY_COMMAND)) {
			return new String[] { COMMAND_GET_DRIVE_LIST,
					COMMAND_SET_DRIVE_LETTER };
		} else {
			return null;
		}

	}

}
