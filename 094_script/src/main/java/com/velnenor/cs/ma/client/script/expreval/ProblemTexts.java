/*
 * Holds the message texts used when a Problem or ExprEvalException is raised. Texts ending in ": "
 * expect the offending name or value appended, as Variable does with NOT_A_VALID_TYPE and
 * NUMBER_VARIABLE_OUT_OF_RANGE. Texts containing '?' are templates: callers put in the actual
 * values with String.replaceFirst, so each call fills the leftmost remaining '?'.
 * VARIABLE_ARRAY_INDEX_DIFFERS uses '!' as a second, separate marker so its two numbers can be
 * replaced independently.
 */
package com.velnenor.cs.ma.client.script.expreval;

/**
 * Class used to collect texts for Problems.
 */
public class ProblemTexts {

	/**
	 * Callers append the name of the variable after the trailing colon and space.
	 */
	public static final String VARIABLE_NOT_FOUND = "Variable not found: ";
	public static final String GDFS_VARIABLE_NOT_FOUND = "GDFS variable not found: ";
	public static final String TYPES_ARE_INCOMPATIBLE = "Expression type and variable type is incompatible";
	public static final String MAXLENGTH_HAS_NO_EFFECT = "Maxlength has no effect";
	/**
	 * The Variable constructor writes this same text out inline instead of using this constant, so
	 * editing it here does not change that message.
	 */
	public static final String ILLEGAL_CHARS_IN_VARIABLE_NAME =
			"Variable name contains other characters than _,a-z,A-Z and 0-9 or starts with 0-9 : ";
	/**
	 * The Variable constructor also builds this text inline, so a change here does not reach the
	 * name check there.
	 */
	public static final String VARIABLE_NAME_IS_A_RESERVED_WORD = "Variable name is a reserved word: ";
	public static final String NOT_A_VALID_TYPE = "Not a valid type: ";
	public static final String NUMBER_VARIABLE_OUT_OF_RANGE = "Number variable out of range: ";
	public static final String EXPRESSION_MUST_BE_A_NUMBER_ARRAY = "Expression must be a number array";
	public static final String VARIABLE_IS_A_CONSTANT = "Cannot set variable, variable is a constant: ";
	public static final String EXPRESSION_TYPE_MUST_BE_ONE_OF = "Expression type must be one of: ";
	public static final String VARIABLE_MUST_BE_GLOBAL = "Variable not found (must be global or session): ";
	public static final String VARIABLE_EXISTS_IN_SESSION = "Variable does already exist in session: ";
	public static final String VARIABLE_EXISTS_GLOBALLY = "Variable does already exist globally: ";
	public static final String VARIABLE_EXISTS_LOCALLY = "Variable does already exist locally: ";
	public static final String ARRAY_ELEMENTS_OUT_OF_RANGE = "Array elements must be numbers in range [0,255]";
	public static final String VARIABLE_IS_NOT_AN_ARRAY = "Variable is not an array: ";
	public static final String VARIABLE_ARRAY_INVALID = "Variable might not be a valid array: ";
	/**
	 * Variable.assign fills this text with replaceFirst("\\?", source length) and then
	 * replaceFirst("\\!", dest length); for example, 6 and 4 give "Source length: '6'. Dest
	 * length: '4'".
	 */
	public static final String VARIABLE_ARRAY_INDEX_DIFFERS =
			"Source and destination variable array lengths differs. Source length: '?'. Dest length: '!'";
	/**
	 * The single '?' is filled with the operator symbol, and the same holds for the templates that
	 * follow up to UNKNOWN_RETURNTYPE.
	 */
	public static final String MISSING_AN_OPERAND = "Operand is missing for operator '?'";
	public static final String MISSING_VALIDATION = "Validation is missing for operator '?'";
	public static final String UNKNOWN_RETURNTYPE = "Unknown return type '?'";
	public static final String TO_MANY_LEFT_OPERANDS = "To many left operands for '?'";
	public static final String TO_MANY_RIGHT_OPERANDS = "To many right operands for '?'";
	public static final String TO_FEW_RIGHT_OPERANDS = "To few right operands for '?'";
	public static final String CANT_CONVERT_HEX = "Can\u00c2\u00b4t convert '?' (to many bytes) to Number";
	public static final String UNSUPPORTED_CHARACTER_SET = "Unsupported character set '?'";
	public static final String EXPRESSION_MUST_BE_A_BOOLEAN = "Expression must be a boolean";
	public static final String EXPRESSION_MUST_BE_A_NUMBER = "Expression must be a number";
	public static final String EXPRESSION_MUST_BE_A_HEX = "Expression must be a hex (or uint8[])";
	public static final String EXPRESSION_MUST_BE_A_STRING = "Expression must be a string (or a boolean, a uint8[]"
			+ " or a number which will be converted)";
	public static final String EXPRESSION_MUST_BE_A_STRING_ARRAY = "Expression must be an array of strings";
	public static final String EXPRESSION_MUST_BE_AN_ARRAY = "Expression must be an array";
	public static final String UNPARSABLE_EXPRESSION = "Couldn\u00c2\u00b4t parse expression";
	public static final String UNPARSABLE_EXPRESSION_AT = "Couldn\u00c2\u00b4t parse expression at '?'";
	public static final String UNEXPECTED_RIGHT_PARANTHES = "Found unexpected right '?'";
	public static final String RIGHT_PARANTHES_IS_MISSING = "Right parenthesis is missing";
	/**
	 * This text holds two '?' markers, so two successive replaceFirst calls fill them left to
	 * right: the first gives the preceding token and the second the following one.
	 */
	public static final String MAY_NOT_BE_FOLLOWED = "'?' may not be followed by '?'";
	/**
	 * The first '?' receives the operator and the second the operand description, again filled in
	 * left-to-right order.
	 */
	public static final String OPERATOR_NOTSUPPORTED_FOR = "Operator '?' is not supported for operands ?";
	public static final String NO_COMMA_IN_ARRAY_INDEX = "To many operands in array index";
	public static final String ARRAY_INDEX_OUT_OF_BOUNDS = "Array index out of bounds '?' ";
	public static final String VARIABLE_IS_NULL = "Unassigned variable (null)";
	public static final String ILLEGAL_ARRAY_ELEMENT_COMBINATION = "Illegal combination of elements in array";
	public static final String DIFFERENT_DIMENTIONS_IN_ARRAY = "All subarrays must have same dimention";
	public static final String UNCLOSED_STRING = "Unclosed string";
	/**
	 * The Java literal "\\?" gives a backslash followed by the '?' marker, so the replaced
	 * character appears right after a backslash in the message.
	 */
	public static final String ILLEGAL_ESCAPE = "Illegal escape character \\?";
	public static final String BACKSLASH_NOT_VALID = "Backslash '\\' not valid here";
	public static final String CUSTOM_PRESENTATION_NOT_VALIDATED =
			"Custom presentation can only be validated in runtime";
	public static final String CUSTOM_PRESENTATION_NOT_VALID = "Custom presentation isn\u00c2\u00b4t valid";
}
