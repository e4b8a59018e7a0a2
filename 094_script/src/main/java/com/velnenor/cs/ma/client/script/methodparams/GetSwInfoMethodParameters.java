/*
 * Defines the three parameters of a script method, input, output and infoid, and validates them.
 * Through the inherited validate, each name must be one of the three and infoid must parse as an
 * int. Input must be an expression of string or uint8 array type, and output one of string type;
 * after that, paramConsistencyCheck runs over all three. createParams stores the values and
 * evaluation environment directly and runs only that final check.
 */
package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;
import com.velnenor.cs.ma.client.script.expreval.ExprEval;

public class GetSwInfoMethodParameters extends MethodParameters {

	public static final String PARAM_KEY_INPUT = "input";
	public static final String PARAM_KEY_OUTPUT = "output";
	public static final String PARAM_KEY_INFO_ID = "infoid";

	/**
	 * Constructor
	 */
	public GetSwInfoMethodParameters() {
		super();

	}

	private GetSwInfoMethodParameters(
			final String aInput,
			final String aOutput,
			final String aInfoId,
			final EvalEnvironment aEvalEnv) {

		setParameterValue(PARAM_KEY_INPUT, aInput);
		setParameterValue(PARAM_KEY_OUTPUT, aOutput);
		setParameterValue(PARAM_KEY_INFO_ID, aInfoId);

		aEvalEnvironment = aEvalEnv;
	}

	public GetSwInfoMethodParameters(final DataScriptRowParamValue[] aValues) {
		super(aValues);
	}

	/**
	 * Creates the parameters from the given values and checks that they are consistent.
	 * @param aInput
	 * @param aOutput
	 * @param aInfoId
	 */
	public static GetSwInfoMethodParameters createParams(
			final String aInput,
			final String aOutput,
			final String aInfoId,
			final EvalEnvironment aEvalEnv) throws ParameterValidationException {
		// Parameter names are not checked on this path, because the keys are fixed constants.
		GetSwInfoMethodParameters params = new GetSwInfoMethodParameters(aInput, aOutput, aInfoId, aEvalEnv);
		params.paramConsistencyCheck();
		return params;
	}

	@Override
	protected void checkIfParamValid(final String aParamName) throws ParameterValidationException {
		// Valid params are: input, output, infoid
		if ((!aParamName.equals(PARAM_KEY_INPUT)) &&
			(!aParamName.equals(PARAM_KEY_OUTPUT)) &&
			(!aParamName.equals(PARAM_KEY_INFO_ID))) {

			StringBuilder errorMessage = new StringBuilder();
			errorMessage.append("Parameter: \"");
			errorMessage.append(aParamName);
			errorMessage.append("\" is not valid for this method!");

			errorMessage.append("Valid parameters are:\n");
			errorMessage.append(PARAM_KEY_INPUT);
			errorMessage.append(",\n");
			errorMessage.append(PARAM_KEY_OUTPUT);
			errorMessage.append(",\n");
			errorMessage.append(PARAM_KEY_INFO_ID);
			errorMessage.append(".");

			throw new ParameterValidationException(errorMessage.toString());
		}
	}

	@Override
	protected void paramConsistencyCheck() throws ParameterValidationException {
		// Each key is passed with its stored value, or null when none was set. A null argument to
		// createParams therefore reaches assignedValueValidation as null.
		ParameterValidationUtils.assignedValueValidation(PARAM_KEY_INPUT, getParameterValueOrNull(PARAM_KEY_INPUT));
		ParameterValidationUtils.assignedValueValidation(PARAM_KEY_OUTPUT, getParameterValueOrNull(PARAM_KEY_OUTPUT));
		ParameterValidationUtils.assignedValueValidation(PARAM_KEY_INFO_ID, getParameterValueOrNull(PARAM_KEY_INFO_ID));
	}

	public String getVariableInput() {
		// Returns "-1" when no input is stored.
		return getParameterValue(PARAM_KEY_INPUT);
	}

	public String getVariableOutput() {
		return getParameterValue(PARAM_KEY_OUTPUT);
	}

	public String getVariableInfoId() {
		// Returns the stored text; callers that need the number must parse it again.
		return getParameterValue(PARAM_KEY_INFO_ID);
	}

	@Override
	protected void checkIfParamValueValid(final String aParamName, final String aParamValue)
			throws ParameterValidationException, ExpressionWarningException {
		if (PARAM_KEY_INFO_ID.equals(aParamName)) {
			try {
				// Only whether the parse succeeds matters. "12" passes, while "abc", "" or
				// "3000000000" (beyond int range) throw NumberFormatException and are rejected.
				Integer.parseInt(aParamValue);
			} catch (NumberFormatException e) {
				throw new ParameterValidationException(PARAM_KEY_INFO_ID + " must be a number", -2);
			}
		}
		else if (aParamName.equals(PARAM_KEY_INPUT)) {
			// Input may be either a string or a uint8 array expression, while output below is
			// limited to string.
			ParameterValidationUtils.expressionValidation(aEvalEnvironment, aParamName, aParamValue, new String[] {"string", ExprEval.VARTYPE_UINT8_ARRAY});
		}
		else if (aParamName.equals(PARAM_KEY_OUTPUT)) {
			ParameterValidationUtils.expressionValidation(aEvalEnvironment, aParamName, aParamValue, new String[] {"string"});
		}
	}

	@Override
	public String[] getEligibleValues(final String aString) {
		return null;
	}
}
