package com.velnenor.cs.ma.client.script.methodparams;

import com.sonyericsson.cs.ma3.common.data.client.DataScriptRowParamValue;
import com.velnenor.cs.ma.client.script.ExpressionWarningException;
import com.velnenor.cs.ma.client.script.expreval.EvalEnvironment;

/**
 * Parameters for the if script method, holding only a "condition" expression.
 */
public class IfMethodParameters extends MethodParameters {

		public static final String PARAM_KEY_CONDITION = "condition";
		/**
		 * Constructor
		 */
		public IfMethodParameters() {
			super();

		}

		/**
		 * @param aCond condition expression
		 * @param aEvalEnv evaluation environment
		 */
		private IfMethodParameters(
				final String aCond,
				final EvalEnvironment aEvalEnv) {

			setParameterValue(PARAM_KEY_CONDITION, aCond);

			// Set directly so that the condition check can resolve variables against this
			// environment.
			aEvalEnvironment = aEvalEnv;
		}

		/**
		 * @param aValues stored parameter values
		 */
		public IfMethodParameters(final DataScriptRowParamValue[] aValues) {
			super(aValues);
		}

		/**
		 * Creates the parameters from the given condition and checks that they are consistent.
		 * @param aCond Cond
		 */
		public static IfMethodParameters createParams(
				final String aCond,
				final EvalEnvironment aEvalEnv) throws ParameterValidationException {

			IfMethodParameters params =
					new IfMethodParameters(aCond, aEvalEnv);
			params.paramConsistencyCheck();
			return params;
		}


		/**
		 * Check that the parameter name is valid for this method
		 * @param aParamName
		 * @throws ParameterValidationException
		 */
		@Override
		protected void checkIfParamValid(final String aParamName)
				throws ParameterValidationException {

			// The only valid param is: condition
			if (!aParamName.equals(PARAM_KEY_CONDITION)) {

				StringBuilder errorMessage = new StringBuilder();
				errorMessage.append("Parameter: \"");
				errorMessage.append(aParamName);
				errorMessage.append("\" is not valid for this method!\n\n");

				errorMessage.append("Valid parameters are:\n");
				errorMessage.append(PARAM_KEY_CONDITION);
				errorMessage.append(".");

				throw new ParameterValidationException(errorMessage.toString());
			}
		}

		@Override
		protected void paramConsistencyCheck() throws ParameterValidationException {
			// The condition must have a value assigned.
			ParameterValidationUtils.assignedValueValidation(PARAM_KEY_CONDITION, getParameterValueOrNull(PARAM_KEY_CONDITION));
		}

		/**
		 * @return
		 */
		public String getCondition() {
			return getParameterValue(PARAM_KEY_CONDITION);
		}

		/**
		 * Check expressions
		 * @param aParamName
		 * @param aParamValue
		 * @throws ParameterValidationException
		 * @throws ExpressionWarningException
		 */
		@Override
		protected void checkIfParamValueValid(final String aParamName, final String aParamValue)
				throws ParameterValidationException, ExpressionWarningException {

			if (aParamName.equals(PARAM_KEY_CONDITION)) {
				// The condition must evaluate to type "bool".
				ParameterValidationUtils.expressionValidation(aEvalEnvironment, aParamName, aParamValue, new String[] {"bool"});
			}
		}

		@Override
		public String[] getEligibleValues(final String aString) {
			// Null means there is no fixed list of choices, so the condition is typed freely.
			return null;
		}
}
