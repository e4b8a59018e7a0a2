package com.velnenor.cs.ma.client.script.methodparams;

/**
 * Thrown when parameter validation fails.
 * 
 */
public class ParameterValidationException
		extends
		Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Undefined errors use a positive code, while syntax and expression errors use negative ones.
	 */
	public static final int TYPE_UNDEFINED_ERROR = 1;
	public static final int TYPE_SYNTAX_ERROR = -1;
	public static final int TYPE_EXPRESSION_ERROR = -2;

	private int aErrorType;

	/**
	 * Constructor with undefined error type
	 */
	public ParameterValidationException(final String aMessage) {
		super(aMessage);
		// Errors created from just a message are always of the undefined type.
		aErrorType = TYPE_UNDEFINED_ERROR;
	}

	/**
	 * Constructor
	 * 
	 * @param aErrorType
	 *            one of TYPE_*
	 */
	public ParameterValidationException(final String aMessage,
			final int aErrorType) {
		super(aMessage);
		this.aErrorType = aErrorType;
	}

	public int getErrorType() {
		return this.aErrorType;
	}

}
