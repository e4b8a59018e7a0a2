package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.IncosistentConditionException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * This abstact class provides the basic functionality for
 * performing MethodParameters validation.
 */
public abstract class MethodParameters {

	/** Char that is escapes a ':' character in a parameter value*/
	public static final char PARAM_ESC_CHAR = '\\';

	/** Character(s) used to divide the method parameters */
	public static final String PARAM_STR_PARAMDIVIDER = ":";
	public static final String PARAM_STR_VALUEDIVIDER = ",";
	public static final String PARAM_STR_EQUALS = "=";
	/**
	 * This limit applies to the value after escapes are removed, so "\:" counts as one character.
	 */
	public static final int PARAM_MAX_VALUE_LENGTH = 100;

	/**
	 * getParameterValue returns this when a key has no stored value, so callers get "-1" and not
	 * null.
	 */
	public static final String OPTION_UNSPEC = "-1";

	public static final String OPTION_ZERO = "0";
	public static final String OPTION_ON = "1";
	public static final String OPTION_OFF = "0";

	public static final String OPTION_TRUE = "true";
	public static final String OPTION_FALSE = "false";

	public static final String DND_KEY_FILE = "file";

	/** Parsed method parameter string (key/value-> "param", "value") */
	protected Hashtable<String, String> aMethodParams;
	/** Environment for the evaluator */
	protected EvalEnvironment aEvalEnvironment;


	/**
	 * Constructor
	 */
	public MethodParameters() {
		aMethodParams = new Hashtable<String, String>();
	}

	/**
	 * Constructor storing the given parameter values
	 */
	public MethodParameters(final DataScriptRowParamValue[] aValues)
	{
		// A null array throws NullPointerException; entries with a null name or value are skipped.
		aMethodParams = new Hashtable<String, String>();

		for(int i = 0; i < aValues.length ; i++)
		{
			setParameterValue(aValues[i].aParamName, aValues[i].aParamValue);
		}
	}

	/**
	 * This function generate a correctly formated string
	 * from the stored values.
	 *
	 * For example. StringBuilder Public key, String File
	 * will result "Public key=[userinput]:File=[userInput]"
	 * where [userinput] can for example be the String truck
	 *
	 * @return correctly formated params string
	 */
	public final String getParamsAsString()
	{
		StringBuilder returnString = new StringBuilder();
		String param;
		String paramval;

		// Hashtable enumeration order is not defined, so the key order in the result can vary; the
		// keyed overload below gives a fixed order.
		Enumeration<String> e = aMethodParams.keys();
		while(e.hasMoreElements())
		{
			param = e.nextElement();
			paramval = aMethodParams.get(param);

			returnString.append(param);
			returnString.append(PARAM_STR_EQUALS);
			returnString.append(paramval);

			// The divider goes only between pairs, so "a=1:b=2" has no trailing ':'.
			if(e.hasMoreElements())
			{
				returnString.append(PARAM_STR_PARAMDIVIDER);
			}
		}
		return returnString.toString();
	}

	/**
	 * Builds the parameter string keeping the order of the given keys.
	 * Keys without a stored value are skipped.
	 *
	 * @param aAlignedKeys
	 * @return
	 */
	protected String getParamsAsString(final String[] aAlignedKeys) {
		StringBuilder returnString = new StringBuilder(1000);

		String aCurrentKey = null;

		for(int index = 0; index < aAlignedKeys.length; index++) {

			aCurrentKey = aAlignedKeys[index];

			// Keys that have no stored value are skipped entirely, so no "-1" placeholder gets
			// written.
			if(isParamterStored(aCurrentKey)) {
				returnString.append(aCurrentKey + PARAM_STR_EQUALS);
				returnString.append(getParameterValue(aCurrentKey));
				returnString.append(PARAM_STR_PARAMDIVIDER);
			}
		}

		// This drops the trailing divider; for example "a=1:b=2:" becomes "a=1:b=2". When nothing
		// is stored the result is "".
		if(returnString.length() > 0)
		{
			returnString.setLength
				(returnString.length() - PARAM_STR_PARAMDIVIDER.length());
		}

		return returnString.toString();
	}


	/**
	 * Verify that the parameter string is a valid parameter string. Correctly formated,
	 * and uses only supported parameters. Store method params and values into Hashtable.
	 *
	 * @param aMethodParamString in the view
	 * @return the validated parameters if none were stored before, otherwise null
	 * @throws ParameterValidationException for any unexpected result of the above
	 * @throws ExpressionWarningException
	 */
	public Hashtable<String, String> validate(
			final String aMethodParamString)
			throws ParameterValidationException, ExpressionWarningException {
		/**
		 * Split the string into parameters
		 */
		ExpressionWarningException warningList = null;
		ArrayList<String[]> delayedParamsVaildation = new ArrayList<String[]>();

		// The string is split on every ':' not preceded by '\', so "x=a\:b:y=c" gives "x=a\:b" and
		// "y=c".
		String[] allParameters = tokenizeParameters(aMethodParamString);
		StringTokenizer nextParameter;
		String currentParam;
		String currentParamValue;
		int index = 0;
		Hashtable<String, String> validated = new Hashtable<String, String>();
		// With an empty table, the values are stored while validating and then cleared in the
		// finally block, and the parsed map is returned. With a non-empty table, this acts as an
		// update check only: nothing is stored and null is returned.
		boolean isDefaultParam = aMethodParams.isEmpty();
		try {
			warningList = new ExpressionWarningException("Script method has expression warnings and may be invalid.");
			while(index < allParameters.length)
			{
				if(allParameters[index].indexOf
					(PARAM_STR_EQUALS) == -1)
				{
					throw new ParameterValidationException(
							"Parameter invalid! " +
							"Parameter and value has to be separated by \"" +
							PARAM_STR_EQUALS +
							"\"!");
				}

				// StringTokenizer skips empty tokens, so "=v" yields "v" as the name, and a
				// parameter such as "name=" fails the value check just below.
				nextParameter =
					new StringTokenizer
					(allParameters[index]
					, PARAM_STR_EQUALS);

				currentParam = nextParameter.nextToken();

				if(!nextParameter.hasMoreTokens())
				{
					throw new ParameterValidationException(
							"A value has to be specified for the parameter \""+
							currentParam +
							"\"!");
				}

				// The value is everything after the first '=', so further '=' characters stay in
				// the value; for example "c=a==b" gives "a==b".
				currentParamValue =
						MethodParameters.removeParameterEscapes
						(allParameters[index]
						                   .substring
						                    (currentParam.length() + 1));

				if(currentParamValue.length() > PARAM_MAX_VALUE_LENGTH)
				{
					throw new ParameterValidationException(
							"Parameter invalid! " +
							"A value length can not be more " +
							"then " +
							PARAM_MAX_VALUE_LENGTH +
							" characters!");
				}
				checkIfParamValid(currentParam);
				// Reserved variable names are rejected for "varname" in every subclass, before any
				// subclass-specific check runs.
				checkVariableNameNotReserved(currentParam, currentParamValue);
				/**
				 * Validate that we have some value assigned.
				 */
				if((currentParamValue == null || currentParamValue.equals("")))
				{
					throw new ParameterValidationException(
							"Parameter invalid! " +
							"A value has to be specified!");
				}
				/**
				 * Verify if this value is correct.
				 */
				try {
					checkIfParamValueValid(currentParam, currentParamValue);
				} catch (ParameterValidationException pe) {
					// On the first validation a failing value may depend on a parameter that comes
					// later in the string, so it is retried after all values are stored.
					if (!isDefaultParam) {
						//incorrect when updating
						throw pe;
					} else {
						//if incorrect - cannot store it yet, the order of passed parameters may not be correct, will be done at the end
						//so store it for now 
						delayedParamsVaildation.add(new String[] {currentParam, currentParamValue});
					}
				}
				catch (ExpressionWarningException ew) {
					// Warnings are collected and do not stop the loop, so every parameter gets
					// checked.
					warningList.addWarning(currentParam, ew.getWarning(currentParam));
				}

				// Only store if always default params
				// when the update is called we will store only if all validation is
				// passed.
				if(isDefaultParam)
				{
					setParameterValue(currentParam,currentParamValue);
					validated.put(currentParam, currentParamValue);
				}
				index++;
			}
			/** complete storing variable */
			for (int i = 0; i < delayedParamsVaildation.size(); i++) {
				// This retry runs with all values stored; a second failure is thrown to the
				// caller.
				checkIfParamValueValid(delayedParamsVaildation.get(i)[0], delayedParamsVaildation.get(i)[1]);
			}
			/**
			 * Check for any mandatory parameters.
			 */
			paramConsistencyCheck();
		} finally {
			// Values stored only for the checks are always removed, even if validation throws, so
			// the object is left empty.
			if (isDefaultParam) {
				aMethodParams.clear();
			}
		}

		/** Throw exception of any warnings on param values have been found
		 * check all params for expression warnings
		 */
		if (warningList.size() > 0) {
			// This is thrown only after every check has passed, and it replaces the return value.
			throw warningList;
		}
		return isDefaultParam ? validated : null;
	}

	public boolean allowUnspecifiedParameter() {
		return false;
	}

	public void validate(String methodName, String methodParams)
	throws ParameterValidationException, ExpressionWarningException {
		validate(methodParams);
	}

	/**
	 * Check if the specific parameter is valid for the current method
	 * @param aParamName
	 * @throws ParameterValidationException
	 */
	protected abstract void checkIfParamValid(String aParamName) throws ParameterValidationException;

	private void checkVariableNameNotReserved(String aCurrentParam, String aCurrentParamValue)
	throws ParameterValidationException {
	    if (aCurrentParam.equals("varname")
                ) {
	        if (ReservedVariableManager.getInstance().isVariableNameReserved(aCurrentParamValue)) {
	            throw new ParameterValidationException("Variable name \"" + aCurrentParamValue
	                    + "\" is reserved.\n" +
	            "Please select a different variable name.");
	        }
	    }

	}

	/**
	 * This method must be overridden to valid
	 * end of a valid method call.
	 * @throws ParameterValidationException
	 */
	protected abstract void paramConsistencyCheck()
	throws ParameterValidationException, ExpressionWarningException;

	/**
	 * Return the value for a single parameter (given that "that parameter has a value assigned)
	 * @param aParamName Param name
	 * @return Param value
	 */
	protected String getParameterValue(final String aParamName)
	{
		if(aMethodParams.containsKey(aParamName))
		{
			return aMethodParams.get(aParamName);
		}

		// This returns the "-1" sentinel instead of null when no value is stored.
		return OPTION_UNSPEC;
	}

	/**
	 * Return the value for a single parameter
	 * @param aParamName Param name
	 * @return Param value, null if not defined
	 */
	public String getParameterValueOrNull(final String aParamName)
	{
		return aMethodParams.get(aParamName);
	}

	/**
	 * Return whether a value is stored for a parameter
	 *
	 * @param aParamName
	 * @return
	 */
	protected boolean isParamterStored(final String aParamName)
	{
		return aMethodParams.containsKey(aParamName);
	}
	/**
	 * Save the value for a single parameter
	 * @param aParamName Parameter name
	 * @param aParamValue Parameter value
	 */
	protected void setParameterValue(final String aParamName, final String aParamValue)
	{
		// A null name or null value is silently ignored, so a value cannot be cleared through this
		// method.
		if(aParamName != null && aParamValue != null) {
			aMethodParams.put(aParamName, aParamValue);
		}
	}

	/**
	 * Splits the parameter string at every parameter divider
	 * that is not escaped.
	 */
	public static String[] tokenizeParameters(final String aParamsInOneString)
	{
		ArrayList<String> returnString = new ArrayList<String>();
		String tempStr = aParamsInOneString;

		int index = getNextParameterDivider(tempStr);
		while(index != -1)
		{
			returnString.add(tempStr.subSequence(0,index).toString());
			tempStr = tempStr.substring(index + 1);
			index = getNextParameterDivider(tempStr);
		}

		// An empty trailing part is dropped, so "a=1:" yields a single token, while empty parts in
		// the middle are kept.
		if(tempStr.length() > 0)
		{
			returnString.add(tempStr);
		}

		String[] returnParmArray = new String[returnString.size()];
		for(int i = 0; i < returnString.size(); i++)
		{
			returnParmArray[i] = returnString.get(i);
		}

		return returnParmArray;
	}

	/**
	 * Each divider is prefixed with the escape character; for example "a:b" becomes "a\:b". This
	 * assumes a one-character divider, since it skips ahead by one.
	 */
	public static String insertParameterEscapes(final String aString, final String aParamDivider)
	{
		String preceding = aString;
		int dividerIndex = preceding.indexOf(aParamDivider);
		StringBuilder returnStr = new StringBuilder();

		while(dividerIndex != -1)
		{
			returnStr.append(preceding.substring(0,dividerIndex));
			returnStr.append(PARAM_ESC_CHAR);
			returnStr.append(aParamDivider);
			preceding = preceding.substring(dividerIndex+1);
			dividerIndex = preceding.indexOf(aParamDivider);
		}

		if(preceding.length() > 0)
		{
			returnStr.append(preceding);
		}

		return returnStr.toString();
	}

	/**
	 * If special eligible values are returned these will be
	 * put into a combobox when selecting a from value.
	 *
	 * @param aParamName
	 * @return
	 */
	public abstract String[] getEligibleValues(String aParamName);

	/**
	 * This method is used to perform any extra logic for the validation of
	 * a given parameter value. The method will be invoked when a new value
	 * for the current parameter has been selected.
	 * @param aParamName Parameter name
	 * @param aParamValue Parameter value
	 * @throws ParameterValidationException if the value isn't valid
	 * @throws ExpressionWarningException
	 */
	protected abstract void checkIfParamValueValid(String aParamName, String aParamValue)
	throws ParameterValidationException, ExpressionWarningException;

	/**
	 * Removes the escape character in front of escaped parameter<br/>
	 * divider characters.<br/>
	 * The backslash('\') is used as the escape character,<br/>
	 * backslashes that do not escape a parameter divider are kept.
	 */
	public static String removeParameterEscapes(final String aWithEscapes)
	{
		if(aWithEscapes == null)
		{
			return null;
		}

		String unescaped = "";
		int p = 0;
		while (p < aWithEscapes.length())
		{
			// A backslash in the last position, or one not followed by ':', is kept as it is.
			if(p < aWithEscapes.length() - 1 && aWithEscapes.charAt(p) == MethodParameters.PARAM_ESC_CHAR)
			{
				if(aWithEscapes.charAt(p+1) ==  MethodParameters.PARAM_STR_PARAMDIVIDER.toCharArray()[0])
				{
					unescaped = unescaped + MethodParameters.PARAM_STR_PARAMDIVIDER;
					p++;
				} else {
					unescaped = unescaped + aWithEscapes.charAt(p);
				}
			} else {
				unescaped = unescaped + aWithEscapes.charAt(p);
			}
			p++;
		}
		return unescaped;
	}

	/**
	 *
	 * @param aParamsInOneString parameter string (<parameter>=<value>:<parameter>=<value> )
	 * @return the first index of the character to be used as a parameter divider
	 */
	private static int getNextParameterDivider(final String aParamsInOneString)
	{
		int startLook = aParamsInOneString.indexOf(PARAM_STR_PARAMDIVIDER);
		if(startLook != -1)
		{
			while(startLook != -1)
			{
				// A divider at index 0 has no preceding character, so it always splits.
				if(startLook <= 0)
				{
					return startLook;
				}
				// Only a single preceding backslash is checked, so "\\:" is still treated as
				// escaped.
				if(aParamsInOneString.charAt(startLook-1) != MethodParameters.PARAM_ESC_CHAR)
				{
					return startLook;
				}

				startLook = aParamsInOneString.indexOf(PARAM_STR_PARAMDIVIDER, startLook+1);
			}
			return -1;
		}

		return -1;
	}

	/**
	 * Set the evaluation environment that should be used when
	 * performing the expression validation
	 *
	 * @param aEvalEnv eval env
	 */
	public void setEnvironment(final EvalEnvironment aEvalEnv)
	{
		aEvalEnvironment = aEvalEnv;
	}

	/**
	 * Class for handling conditions inserted by the user.
	 *
	 */
	protected static class ConditionInterpreter {

		public static final String EQUALS = "==";
		public static final String NOT_EQUALS = "!=";
		public static final String GREATER_THAN = ">";
		public static final String LESS_THAN = "<";
		public static final String EQUALS_OR_GREATER = "=>";
		public static final String EQUALS_OR_LESS = "=<";

		/**
		 * Two-character operators come before single-character ones in the alternation, so "=>" is
		 * not read as "=" followed by ">".
		 */
		private static final String OPERAND_REG_EX =
			"\\s*" +
			"(" +
			EQUALS + "|" +
			EQUALS_OR_GREATER + "|" +
			EQUALS_OR_LESS + "|" +
			GREATER_THAN + "|" +
			LESS_THAN + "|" +
			NOT_EQUALS + ")" +
			"\\s*";

		/**
		 * Each side must be a quoted string, a number or a word; the whole condition must match,
		 * with optional spaces around the operator.
		 */
		private static final String OPERATOR_REG_EX = "(?:\"(.+)\"|(\\d+)|(\\w+))";

		private static Pattern aConditionPattern =
			Pattern.compile(OPERATOR_REG_EX + OPERAND_REG_EX + OPERATOR_REG_EX);


		public static void interpret(final String aCondition) throws IncosistentConditionException
		{
			if(aConditionPattern.matcher(aCondition).matches() == false) {
				throw new IncosistentConditionException(
						"Condtion does not match syntax, available operands are: \n" +
						EQUALS + "\n" +
						EQUALS_OR_GREATER + "\n" +
						EQUALS_OR_LESS + "\n" +
						GREATER_THAN + "\n" +
						LESS_THAN + "\n" +
						NOT_EQUALS);
			}
		}

	}
}
