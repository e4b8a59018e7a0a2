/*
 * Keeps the input and output parameters of a script method and checks that each value is an
 * expression of string type. Values can arrive through the stored-row constructor or through
 * createParams, which stores both values with an evaluation environment and rejects missing or
 * blank ones. They can also arrive through the inherited validate, which feeds each name and value
 * to the checks below and ends with paramConsistencyCheck.
 */
package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

public class GetIdentifierMethodParameters extends MethodParameters {

	public static final String PARAM_KEY_INPUT = "input";
	public static final String PARAM_KEY_OUTPUT = "output";

	/**
	 * Constructor
	 */
	public GetIdentifierMethodParameters() {
		super();
	}

	private GetIdentifierMethodParameters(
			final String aInput,
			final String aOutput,
			final EvalEnvironment aEvalEnv) {

		setParameterValue(PARAM_KEY_INPUT, aInput);
		setParameterValue(PARAM_KEY_OUTPUT, aOutput);

		// checkIfParamValueValid needs this environment later. Objects built by the other
		// constructors get it only through setEnvironment.
		aEvalEnvironment = aEvalEnv;
	}

	public GetIdentifierMethodParameters(final DataScriptRowParamValue[] aValues) {
		super(aValues);
	}

	/**
	 * Creates the parameters from the given values and checks that they are consistent.
	 * @param aInput
	 * @param aOutput
	 */
	public static GetIdentifierMethodParameters createParams(
			final String aInput,
			final String aOutput,
			final EvalEnvironment aEvalEnv) throws ParameterValidationException {

		GetIdentifierMethodParameters params =
				new GetIdentifierMethodParameters(aInput, aOutput, aEvalEnv);
		params.paramConsistencyCheck();
		return params;
	}

	public String getInput() {
		return getParameterValue(PARAM_KEY_INPUT);
	}

	/**
	 * Returns the output (e.g. var 1)
	 * @return
	 */
	public String getOutput() {
		// Returns "-1" rather than null when no output value is stored.
		return getParameterValue(PARAM_KEY_OUTPUT);
	}

	/**
	 * Input and output are both required.
	 */
	@Override
	protected void paramConsistencyCheck() throws ParameterValidationException {
		// These calls use getParameterValueOrNull rather than the getters. The getters turn a
		// missing value into "-1", which would pass the blank check.
		String input = getParameterValueOrNull(PARAM_KEY_INPUT);
		String output = getParameterValueOrNull(PARAM_KEY_OUTPUT);

		if ((input != null) && (input.trim().length() == 0)) {
			input = null;
		}
		if ((output != null) && (output.trim().length() == 0)) {
			output = null;
		}

		// Input is tested before output, so when both are missing only the input message is
		// reported.
		if ((input == null)) {
			throw new ParameterValidationException("Input is required!\n\n");
		}
		if ((output == null)) {
			throw new ParameterValidationException("Output is required!\n\n");
		}
	}

	/**
	 * Check that the parameter name is valid for this method
	 * @throws ParameterValidationException
	 */
	@Override
	protected void checkIfParamValid(final String aParamName) throws ParameterValidationException {

		// Valid params are: input & output
		if ((!aParamName.equals(PARAM_KEY_INPUT)) &&
			(!aParamName.equals(PARAM_KEY_OUTPUT))) {

			StringBuilder cmd = new StringBuilder();
			cmd.append("Parameter: \"");
			cmd.append(aParamName);
			cmd.append("\" is not valid for this method!\n\n");

			cmd.append("Valid parameters are:\n");
			cmd.append(PARAM_KEY_INPUT);
			cmd.append(",\n");
			cmd.append(PARAM_KEY_OUTPUT);
			cmd.append(".");

			throw new ParameterValidationException(cmd.toString());
		}
	}

	@Override
	protected void checkIfParamValueValid(final String aParamName, final String aParamValue)
			throws ParameterValidationException, ExpressionWarningException {


		if (aParamName.equals(PARAM_KEY_INPUT) ||
			aParamName.equals(PARAM_KEY_OUTPUT)) {
			ParameterValidationUtils.expressionValidation(aEvalEnvironment, aParamName, aParamValue, new String[] {"string"});
		}
	}

	@Override
	public String[] getEligibleValues(final String aString) {
		// Null means no fixed list of choices is offered for any parameter.
		return null;
	}
}
