/*
 * Collects and checks the parameters of a data-modifying script row: a file reference under the
 * data key, a command that picks between two options, the current unit number, and the new unit or
 * block number. createParams stores explicit values through the private constructor and then runs
 * paramConsistencyCheck. That check demands a command and a unit number and, depending on the
 * command, the matching new number. Per-key checks limit which keys exist and what form their
 * values take. validate runs the superclass validation, then takes the data value from the script
 * expression, raising a warning when it is absent and storing it when present.
 */
package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

import java.util.Hashtable;

/**
 * Modify data method parameters
 * 
 */
public class ModifyDataMethodParameters
		extends MethodParameters {

	/** Modify data parameter keys **/
	public static final String PARAM_KEY_DATA = "data";
	public static final String PARAM_KEY_COMMAND = "command";

	/**
	 * The two accepted command values, offered by getEligibleValues; paramConsistencyCheck
	 * compares the command against each, ignoring case, to decide whether newblockno or newunitno
	 * is required.
	 */
	public static final String OPTION_INPUT_BLOCKNO = "ChangeBlockNo";
	public static final String OPTION_INPUT_UNITNO = "ChangeUnitNo";

	public static final String PARAM_KEY_UNITNO = "unitno";
	public static final String PARAM_KEY_NEWUNITNO = "newunitno";
	public static final String PARAM_KEY_NEWBLOCKNO = "newblockno";

	public ModifyDataMethodParameters() {
	}

	/**
	 * Stores each argument under its key and keeps the evaluation environment without checking
	 * anything; createParams runs the checks once all values are in place.
	 */
	private ModifyDataMethodParameters(final String aFileReference,
					   final String aCommand,
					   final String aUnitNo,
					   final String aNewUnitNo,
					   final String aNewBlockNo,
					   final EvalEnvironment aEvalEnvironment) {
		setParameterValue(PARAM_KEY_DATA, aFileReference);
		setParameterValue(PARAM_KEY_COMMAND, aCommand);
		setParameterValue(PARAM_KEY_UNITNO, aUnitNo);
		setParameterValue(PARAM_KEY_NEWUNITNO, aNewUnitNo);
		setParameterValue(PARAM_KEY_NEWBLOCKNO, aNewBlockNo);
		this.aEvalEnvironment = aEvalEnvironment;
	}

	/**
	 * Constructor
	 *
	 * @param aDataScriptParamsValue
	 *            the parameter values of the script row.
	 */
	public ModifyDataMethodParameters(
									  final DataScriptRowParamValue[] aDataScriptParamsValue) {
		super(aDataScriptParamsValue);
	}

	/**
	 * Validates and sets the input parameters. Will give error message in
	 * method paramConsistencyCheck()
	 *
	 * @param command
	 *            command type.
	 * @param aEvalEnvironment
	 *            check environment for expression
	 * @throws ParameterValidationException
	 *             If the input values fail to validate
	 */

	public static ModifyDataMethodParameters createParams(final String data,
							      final String command,
							      final String unitNo,
							      final String newUnitNo,
							      final String newBlockNo,
							      final EvalEnvironment aEvalEnvironment)
			throws ParameterValidationException {

		ModifyDataMethodParameters params = new ModifyDataMethodParameters(
				data, command, unitNo, newUnitNo, newBlockNo, aEvalEnvironment);
		// The check reads the values just stored, so it must follow construction; any
		// ParameterValidationException reaches the caller and no instance is returned.
		params.paramConsistencyCheck();

		return params;
	}

	@Override
	protected void paramConsistencyCheck()
			throws ParameterValidationException {
		final String command = getParameterValue(PARAM_KEY_COMMAND);
		final String unitno = getParameterValue(PARAM_KEY_UNITNO);
		final String newUnitno = getParameterValue(PARAM_KEY_NEWUNITNO);
		final String newBlockNo = getParameterValue(PARAM_KEY_NEWBLOCKNO);

		// A value counts as unset when it is null, blank after trimming, or the text "-1"; the
		// same three tests repeat for each key below.
		if (command == null
				|| command.trim().equalsIgnoreCase("")
				|| command
						.equalsIgnoreCase("-1")) {
			throw new ParameterValidationException(
					"Parameter must be set: " + PARAM_KEY_COMMAND);
		}
		if (unitno == null
				|| unitno.trim().equalsIgnoreCase("")
				|| unitno
						.equalsIgnoreCase("-1")) {
			throw new ParameterValidationException(
					"Parameter must be set: "
							+ PARAM_KEY_UNITNO);
		}

		// Enforced only when the command is ChangeUnitNo in any letter case. Command
		// "changeunitno" with newunitno "-1" throws, while command ChangeBlockNo lets a missing
		// newunitno pass. The command cannot be null here because the first check would already
		// have thrown.
		if ((newUnitno == null
				|| newUnitno.trim().equalsIgnoreCase("")
				|| newUnitno
						.equalsIgnoreCase("-1"))
				&& (command.equalsIgnoreCase(OPTION_INPUT_UNITNO))) {
			throw new ParameterValidationException(
					"Parameter must be set: "
							+ PARAM_KEY_NEWUNITNO);
		}

		// Mirrors the previous check for ChangeBlockNo, so at most one of the new-number keys is
		// demanded, chosen by the command.
		if ((newBlockNo == null
				|| newBlockNo.trim().equalsIgnoreCase("")
				|| newBlockNo
						.equalsIgnoreCase("-1"))
				&& (command.equalsIgnoreCase(OPTION_INPUT_BLOCKNO))) {
			throw new ParameterValidationException(
					"Parameter must be set: "
							+ PARAM_KEY_NEWBLOCKNO);
		}

	}

	/**
	 * Gets the command
	 *
	 * @return the command
	 */
	public String getCommand() {
		return getParameterValue(PARAM_KEY_COMMAND);
	}

	/**
	 * Gets the file reference
	 *
	 * @return the file reference in string format.
	 */
	public String getFileReference() {
		return getParameterValue(PARAM_KEY_DATA);
	}

	public void setFileReference(String aFileReference) {
		setParameterValue(PARAM_KEY_DATA, aFileReference);
	}

	/**
	 * Gets the UnitNo
	 *
	 * @return the UnitNo in string format.
	 */
	public String getUnitNo() {
		return getParameterValue(PARAM_KEY_UNITNO);
	}

	/**
	 * Gets the NewUnitNo
	 *
	 * @return the NewUnitNo in string format.
	 */
	public String getNewUnitNo() {
		return getParameterValue(PARAM_KEY_NEWUNITNO);
	}

	/**
	 * Gets the NewBlockNo
	 *
	 * @return the NewBlockNo in string format.
	 */
	public String getNewBlockNo() {
		return getParameterValue(PARAM_KEY_NEWBLOCKNO);
	}

	@Override
	protected void checkIfParamValid(final String aKey)
			throws ParameterValidationException {
		// Only the five keys declared above are accepted; any other key throws with a message
		// listing them.
		if (!(aKey.equals(PARAM_KEY_COMMAND) || aKey.equals(PARAM_KEY_DATA)
				|| aKey.equals(PARAM_KEY_NEWBLOCKNO)
				|| aKey.equals(PARAM_KEY_NEWUNITNO)
				|| aKey.equals(PARAM_KEY_UNITNO))) {
			throw new ParameterValidationException("Parameter: \"" + aKey
					+ "\" is not valid for this method!\n\n"
					+ "Valid parameters are:\n" + PARAM_KEY_COMMAND + "\n"
					+ PARAM_KEY_DATA + "\n" + PARAM_KEY_NEWBLOCKNO + "\n"
					+ PARAM_KEY_NEWUNITNO + "\n" + PARAM_KEY_UNITNO + ".");
		}
	}

	@Override
	protected void checkIfParamValueValid(final String aKey,
			final String aValue) throws ParameterValidationException {
		if (aKey.equals(PARAM_KEY_COMMAND)) {
			ParameterValidationUtils.predefinedValueValidation(
					getEligibleValues(aKey), aValue, aKey);
		}

		if (aKey.equals(PARAM_KEY_UNITNO) || aKey.equals(PARAM_KEY_NEWUNITNO)
				|| aKey.equals(PARAM_KEY_NEWBLOCKNO)) {
			// Tests only that the value starts with "0x" and is at least six characters long.
			// "0x1234" (length 6) passes and "0x123" (length 5) fails. "1234ab" fails because
			// indexOf("0x") is not 0, and a null value also fails.
			if (aValue == null || aValue.length() < 6 || aValue.indexOf("0x") != 0) {
				throw new ParameterValidationException("Parameter "
						+ aKey
						+ " must be a hex value of length 4 or greater. E.g. 0x1234 or 0x12345678");
			}
		}

	}

	@Override
	public Hashtable<String, String> validate(
			final String aDataScriptExpression)
			throws ParameterValidationException, ExpressionWarningException {
		// The inherited aMethodParams table is filled from the superclass result only while it is
		// empty; later calls still run the superclass validation but keep the table already held.
		if (aMethodParams.isEmpty()) {
			aMethodParams = super.validate(aDataScriptExpression);
		} else {
			super.validate(aDataScriptExpression);
		}
		String fileReference = getFileReferenceParam(aDataScriptExpression);

		// Unlike paramConsistencyCheck, nothing is trimmed here, so a value made only of spaces
		// passes this test.
		if (fileReference == null || fileReference.equals("")
				|| fileReference.equals("-1")) {
			String warning = "Make sure to either use the file reference field or file drag a file into this script row";
			ExpressionWarningException re = new ExpressionWarningException();
			re.addWarning(ModifyDataMethodParameters.PARAM_KEY_DATA, warning);
			throw re;

		}

		// The found reference is written back into the parameters, and an empty table is returned
		// rather than the superclass result.
		this.setFileReference(fileReference);
		return new Hashtable<String, String>();

	}

	/**
	 * Splits each token from tokenizeParameters at its first "=", so "data=a=b" yields key "data"
	 * and value "a=b". When several tokens carry the data key the last one wins, and null is
	 * returned if none does.
	 */
	private String getFileReferenceParam(String aDataScriptExpression) {
		String args[] = null;
		String fileReferenceURL = null;
		args = tokenizeParameters(aDataScriptExpression);
		for (int i = 0; i < args.length; ++i) {
			String key = args[i].substring(0, args[i].indexOf("="));
			String value = args[i].substring(args[i].indexOf("=") + 1);

			if (key.equals(ModifyDataMethodParameters.PARAM_KEY_DATA)) {
				fileReferenceURL = value;

			}
		}
		return fileReferenceURL;
	}

	/**
	 * Returns true; unspecified parameters are allowed.
	 */
	@Override
	public boolean allowUnspecifiedParameter() {
		return true;
	}

	@Override
	public String[] getEligibleValues(final String aKey) {
		// Only the command key has a fixed set of choices; every other key gets null.
		if (aKey.equals(PARAM_KEY_COMMAND)) {
			return new String[] { OPTION_INPUT_BLOCKNO,
					OPTION_INPUT_UNITNO };
		} else {
			return null;
		}

	}

}
