/*
 * Models a script variable whose declared type string, such as "uint8[4]" or "string[]", is parsed
 * into a default value, a numeric subtype and a table of per-dimension defaults. The constructor
 * rejects reserved or malformed names, and it and clear() both call createDataTypeNode, which must
 * run before any assignment because assign reads the length of aDefaultValuesPerDimension. The
 * public assign and assignArrayIndex wrap their target in a DataTypeNodeContainer and hand it to
 * one private recursive assign. That method copies or converts the source node, walks nested
 * arrays through an ArrayContainer, range-checks numbers against the subtype, applies maxlength
 * and adds warnings to the caller's collection.
 */
package com.velnenor.cs.ma.client.script.expreval;

import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects.FileVersionNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects.ScriptRowNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.ArrayNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.BoolNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.HexNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.NumberNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.StringNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes.VarNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class which represents a variable
 */
public class Variable {

	/**
	 * Subtypes select the range check in isInRange; SUBTYPE_NONE is used for non-numeric types and
	 * accepts any number.
	 */
	public static final int SUBTYPE_NONE = 1;
	public static final int SUBTYPE_INT8 = 2;
	public static final int SUBTYPE_INT16 = 3;
	public static final int SUBTYPE_INT32 = 4;
	public static final int SUBTYPE_UINT8 = 5;
	public static final int SUBTYPE_UINT16 = 6;
	public static final int SUBTYPE_UINT32 = 7;

	/**
	 * This flag is only stored and reported by isConstant; the assign methods here never consult
	 * it.
	 */
	private boolean aIsConstant;
	private String aName;
	/**
	 * Starts as the default built from the type and is replaced, not mutated, by the container
	 * used in the public assign.
	 */
	private DataTypeNode aValue;
	private String aType;
	/**
	 * Index 0 holds the scalar default and index k holds an ArrayNode with a null value for k
	 * nested dimensions, so the length is the number of bracket pairs plus one.
	 */
	private DataTypeNode[] aDefaultValuesPerDimension;
	private int aSubType;

	private final static Pattern PATTERN_VARNAME = Pattern.compile("[a-zA-Z_][a-zA-Z_0-9]*");
	/**
	 * Group 1 is the base name (letters plus up to two digits) and group 2 is the whole bracket
	 * suffix; for example, "uint8[4][]" splits into "uint8" and "[4][]".
	 */
	private final static Pattern PATTERN_TYPE = Pattern.compile("([a-zA-Z]+\\d{0,2})((\\[(\\d+)?\\])*)");
	/**
	 * Matches one bracket pair; group 1 is the size digits, or null for "[]".
	 */
	private final static Pattern PATTERN_ARRAY_SIZE = Pattern.compile("\\[(\\d+)?\\]");

	/**
	 * Keys must match the base type name exactly, and the stored node instance is the one handed
	 * out to every variable of that type.
	 */
	private final static HashMap<String, NodeAndSubType> DEFAULT_VALUES = new HashMap<String, NodeAndSubType>();
	static {
		DEFAULT_VALUES.put("string", new NodeAndSubType(new StringNode(""), SUBTYPE_NONE));
		DEFAULT_VALUES.put("int8", new NodeAndSubType(new NumberNode(0L), SUBTYPE_INT8));
		DEFAULT_VALUES.put("int16", new NodeAndSubType(new NumberNode(0L), SUBTYPE_INT16));
		DEFAULT_VALUES.put("int32", new NodeAndSubType(new NumberNode(0L), SUBTYPE_INT32));
		DEFAULT_VALUES.put("uint8", new NodeAndSubType(new NumberNode(0L), SUBTYPE_UINT8));
		DEFAULT_VALUES.put("uint16", new NodeAndSubType(new NumberNode(0L), SUBTYPE_UINT16));
		DEFAULT_VALUES.put("uint32", new NodeAndSubType(new NumberNode(0L), SUBTYPE_UINT32));
		DEFAULT_VALUES.put("bool", new NodeAndSubType(new BoolNode(false), SUBTYPE_NONE));
		DEFAULT_VALUES.put("scriptrow", new NodeAndSubType(new ScriptRowNode(), SUBTYPE_NONE));
		DEFAULT_VALUES.put("fileversion", new NodeAndSubType(new FileVersionNode(), SUBTYPE_NONE));
	}

	/**
	 * Matching is exact and case-sensitive, so "AND" is rejected while "And" passes.
	 */
	private final static HashSet<String> RESERVED_NAMES = new HashSet<String>();
	static {
		// values
		RESERVED_NAMES.add("true");
		RESERVED_NAMES.add("false");
		RESERVED_NAMES.add("null");

		// Variable types
		RESERVED_NAMES.add("indata");
		RESERVED_NAMES.add("VarLastMethodResult");
		RESERVED_NAMES.add("VarMMFlashResult");

		// type names
		RESERVED_NAMES.add("int8");
		RESERVED_NAMES.add("int16");
		RESERVED_NAMES.add("int32");
		RESERVED_NAMES.add("uint8");
		RESERVED_NAMES.add("uint16");
		RESERVED_NAMES.add("uint32");
		RESERVED_NAMES.add("string");
		RESERVED_NAMES.add("bool");
		RESERVED_NAMES.add("scriptrow");

		// operators
		RESERVED_NAMES.add("equals");
		RESERVED_NAMES.add("notequals");
		RESERVED_NAMES.add("lessthan");
		RESERVED_NAMES.add("greaterthan");
		RESERVED_NAMES.add("lessthanequals");
		RESERVED_NAMES.add("greaterthanequals");
		RESERVED_NAMES.add("AND");
		RESERVED_NAMES.add("OR");
		RESERVED_NAMES.add("NOT");

		// string functions
		RESERVED_NAMES.add("equalsIgnoreCase");
		RESERVED_NAMES.add("length");
		RESERVED_NAMES.add("indexOf");
		RESERVED_NAMES.add("contains");
		RESERVED_NAMES.add("getBytes");
		RESERVED_NAMES.add("getString");
		RESERVED_NAMES.add("getGDFS");
		RESERVED_NAMES.add("GetClientTypeNode");
		RESERVED_NAMES.add("getProperty");
		RESERVED_NAMES.add("subString");
		RESERVED_NAMES.add("getFileLength");
		RESERVED_NAMES.add("getPresentation");

		// object functions
		RESERVED_NAMES.add("getSize");
		RESERVED_NAMES.add("getName");
		RESERVED_NAMES.add("getVersion");
		RESERVED_NAMES.add("getPropertyAsString");
		RESERVED_NAMES.add("getPropertyAsInt");
	}

	/**
	 * Constructor for the class
	 * @param pName The variable name
	 * @param pType The variable type
	 * @param pIsConstant If the variable is a constant or not
	 * @throws ExprEvalException
	 */
	public Variable(String pName, String pType, boolean pIsConstant) throws ExprEvalException {

		// The reserved-word check runs first, so a reserved name that would also match
		// PATTERN_VARNAME still gets the reserved-word message.
		if (RESERVED_NAMES.contains(pName))
			throw new ExprEvalException("Variable name is a reserved word: " + pName, Problem.CATEGORY_VARIABLE);

		Matcher lMatcher = PATTERN_VARNAME.matcher(pName);
		if (!lMatcher.matches())
			throw new ExprEvalException("Variable name contains other characters than _,a-z,A-Z and 0-9 or starts " +
					"with 0-9 : " + pName, Problem.CATEGORY_VARIABLE);

		aIsConstant = pIsConstant;
		aName = pName;
		aType = pType;

		// Besides returning the default value and subtype, this call fills
		// aDefaultValuesPerDimension, which the later assign calls need.
		NodeAndSubType lNodeAndSubType = createDataTypeNode(aType);
		aValue = lNodeAndSubType.aDataTypeNode;
		aSubType = lNodeAndSubType.aSubType;
	}

	/**
	 * Method used to check if the variable is constant
	 * @return boolean, true if the variable is a constant, false if not
	 */
	public boolean isConstant() {
		return aIsConstant;
	}

	/**
	 * Method used to get the variable name
	 * @return String, The variable name
	 */
	public String getName() { return aName; }

	/**
	 * Method used to get the variable value
	 * @return DataTypeNode, The variable value
	 */
	public DataTypeNode getValue() {
		return aValue;
	}

	/**
	 * Method used to get the variable type
	 * @return String, The variable type
	 */
	public String getType() { return aType; }

	/**
	 * Method for clearing the value of the variable to the default value
	 */
	public void clear() {

		try {
			// Rebuilding from the type also recreates aDefaultValuesPerDimension. The exception is
			// ignored because the constructor already parsed the same type.
			aValue = createDataTypeNode(aType).aDataTypeNode;
		}
		catch (ExprEvalException e) {
			// can´t happen!, we did this in constructor
		}
	}

	/**
	 * Assigns pNode to element pIndex of this array variable through ArrayNode.getElement and
	 * setElement, with the same conversion, range and maxlength rules as assign.
	 */
	public void assignArrayIndex(final DataTypeNode pNode, final int pIndex,
			Collection<Problem> pProblemCollection, boolean pOnlyValidate, int pMaxLength)
					throws ExprEvalException {

		DataTypeNode lValue = getValue();

		// Only a variable whose current value is an ArrayNode can have an element assigned; any
		// other value throws.
		if (lValue instanceof ArrayNode == false)
			throw new ExprEvalException(ProblemTexts.VARIABLE_IS_NOT_AN_ARRAY, Problem.CATEGORY_VARIABLE);

		// An element has one dimension fewer than the variable; for "uint8[4]" the length is 2, so
		// the element dimension is 0 (a scalar).
		final int lDimension = aDefaultValuesPerDimension.length - 2;
		final ArrayNode vArrayNode = (ArrayNode) lValue;

		// The array node is captured once, so reads and writes go through that node even if aValue
		// is replaced later.
		DataTypeNodeContainer lDataTypeNodeContainer = new DataTypeNodeContainer() {

			@Override
			public DataTypeNode getDataTypeNode() {
				return vArrayNode.getElement(pIndex);
			}

			@Override
			public void setDataTypeNode(DataTypeNode pNewNode) {
				vArrayNode.setElement(pNewNode, pIndex);
			}

			@Override
			public DataTypeNode getElementsDefaultValue() {
				// For a variable with at least one dimension, this returns the default one level
				// below the variable itself; for a scalar variable it returns null.
				int lIndex = aDefaultValuesPerDimension.length-2;
				if (lIndex < 0)
					return null;

				return aDefaultValuesPerDimension[aDefaultValuesPerDimension.length - 2];
			}
		};

		assign(pNode, lDataTypeNodeContainer, aSubType, pMaxLength, pProblemCollection, pOnlyValidate, lDimension);
	}

	/**
	 * Method used to assign a DataTypeNode to this variable
	 * @param pNode the node to assign
	 * @param pProblemCollection An collection to add detected problems to
	 * @param pValidationOnly If true, range checks are skipped and variable references are accepted
	 * @param pMaxLength If the value of the node is a string or array, it will be truncated to pMaxLength length.
	 * @throws ExprEvalException
	 */
	public void assign(final DataTypeNode pNode, Collection<Problem> pProblemCollection, boolean pValidationOnly,
			int pMaxLength)
			throws ExprEvalException {

		// This equals the number of bracket pairs in the type, 0 for a scalar.
		final int lDimension = aDefaultValuesPerDimension.length - 1;
		DataTypeNodeContainer lDataTypeNodeContainer = new DataTypeNodeContainer() {

			@Override
			public DataTypeNode getDataTypeNode() {
				return aValue;
			}

			@Override
			public void setDataTypeNode(DataTypeNode pNewNode) {
				aValue = pNewNode;
			}

			@Override
			public DataTypeNode getElementsDefaultValue() {
				int lIndex = aDefaultValuesPerDimension.length-2;
				if (lIndex < 0)
					return null;

				return aDefaultValuesPerDimension[aDefaultValuesPerDimension.length - 2];
			}
		};
		assign(pNode, lDataTypeNodeContainer, aSubType, pMaxLength, pProblemCollection, pValidationOnly, lDimension);
	}

	/**
	 * Internal method for assigning a data type to this variable
	 * @throws ExprEvalException
	 */
	private void assign(DataTypeNode pNode, DataTypeNodeContainer pContainer, int pSubType, int pMaxLength,
			Collection<Problem> pProblems, boolean pValidateOnly, int pDimension)
			throws ExprEvalException {

		// The classes are compared exactly, so a subclass does not count as the same type as its
		// parent in the branch below.
		Class lNodeClass = pNode.getClass();
		Class lContainerClass = pContainer.getDataTypeNode().getClass();

		// During validation only, a variable reference cannot be resolved yet, so it is accepted
		// without any checks, including maxlength.
		if (pValidateOnly && lNodeClass == VarNode.class)
			return;

		// just assign
		if (lNodeClass == lContainerClass) {

			// Copies an array element by element into the destination, resizing only when the
			// destination has no fixed length yet.
			if (lNodeClass == ArrayNode.class) {

				ArrayNode lSourceArray = (ArrayNode) pNode;
				ArrayNode lDestArrayNode = (ArrayNode) pContainer.getDataTypeNode();

				DataTypeNode[] lSourceArrayValue = lSourceArray.getValue();

				// A source array without elements counts as empty, so the length
				// logic still runs.
				if (lSourceArrayValue == null)
					lSourceArrayValue = new DataTypeNode[] {};

				int lSrcLength = lSourceArrayValue.length;
				int lDestLength;

				// A destination declared with "[]" adopts the source length and is filled with the
				// default of the next lower dimension.
				if (lDestArrayNode.isNullArray()) {
					lDestLength = lSrcLength;

					DataTypeNode[] lNewArray = new DataTypeNode[lDestLength];
					for (int i = 0; i < lNewArray.length; i++) {
						// The same default instance is placed in every slot; the copy loop below
						// then overwrites the slots it reaches.
						DataTypeNode lDefaultValue  = aDefaultValuesPerDimension[pDimension - 1];
						lNewArray[i] = lDefaultValue;
					}

					// The new destination takes its element type from the source array, not from
					// the declared type.
					lDestArrayNode = new ArrayNode(lNewArray, lSourceArray.getElementType());
					pContainer.setDataTypeNode(lDestArrayNode);

				}
				else
					if (lDestArrayNode.validAsHex() && lSourceArray.validAsHex()) {
						lDestLength = lSrcLength;

						DataTypeNode[] lNewArray = new DataTypeNode[lDestLength];
						for (int i = 0; i < lNewArray.length; i++) {
							DataTypeNode lDefaultValue = aDefaultValuesPerDimension[pDimension - 1];
							lNewArray[i] = lDefaultValue;
						}

						lDestArrayNode = new ArrayNode(lNewArray, lSourceArray.getElementType());
						pContainer.setDataTypeNode(lDestArrayNode);

					}
					else
						lDestLength = lDestArrayNode.getValue().length;

				// For example, a source of 6 elements into a uint8[4] gives 4 and a length
				// warning; with pMaxLength 2 only elements 0 and 1 are copied, and elements 2 and
				// 3 keep their earlier values.
				int lLength = Math.min(lSrcLength, lDestLength);

				if (lSrcLength != lDestLength) {
					String lErrorMsg = ProblemTexts.VARIABLE_ARRAY_INDEX_DIFFERS.replaceFirst("\\?",
							Integer.toString(lSrcLength)).replaceFirst("\\!", Integer.toString(lDestLength));
					pProblems.add(new Problem(Problem.TYPE_WARNING, Problem.CATEGORY_VARIABLE, lErrorMsg));
				}

				if (pMaxLength != -1) {
					lLength = Math.min(lLength, pMaxLength);
				}

				// In the innermost dimension the element default is null; above it, each element's
				// default is the next lower dimension's empty array.
				DataTypeNode lDefaultValue;
				if (pDimension == 1)
					lDefaultValue = null;
				else
					lDefaultValue = aDefaultValuesPerDimension[pDimension - 1];

				// The container writes straight into the array returned by getValue, and the loop
				// reuses this one container by moving its index.
				ArrayContainer lArrayContainer = new ArrayContainer(lDestArrayNode.getValue(), lDefaultValue);

				for (int i = 0; i < lLength; i++) {
					lArrayContainer.setIndex(i);

					// Elements recurse one dimension down with maxlength -1, so the limit applies
					// only to the outermost element count.
					assign(lSourceArrayValue[i], lArrayContainer, pSubType, -1, pProblems, pValidateOnly, pDimension - 1);
				}

			}
			else
				if (lContainerClass == NumberNode.class) {
					long lNumber = ((NumberNode) pNode).getNumber();

					// The range check is skipped during validation; otherwise a value outside the
					// subtype throws, for example 300 for uint8.
					if (!pValidateOnly && !isInRange(lNumber, pSubType))
						throw new ExprEvalException(ProblemTexts.NUMBER_VARIABLE_OUT_OF_RANGE + lNumber,
								Problem.CATEGORY_EXPRESSION);
					// The source node instance itself is stored, not a copy.
					pContainer.setDataTypeNode(pNode);

				}
				else
					pContainer.setDataTypeNode(pNode);

		}
		else
			if (lContainerClass == ScriptRowNode.class && lNodeClass.getSuperclass() == ScriptRowNode.class) {
				pContainer.setDataTypeNode(pNode);
			}
			else
				if (lContainerClass == StringNode.class) {
					EvalValue lEvalValue = new EvalValue(pNode);
					String lString = lEvalValue.getString();
					pContainer.setDataTypeNode(new StringNode(lString));
				}
				else
					if (lNodeClass == HexNode.class && lContainerClass == NumberNode.class) {
						// if container is a number
						DataTypeNode lHexNumberNode = ((HexNode)pNode).getNumberNode();
						long lHexNumber = ((NumberNode) lHexNumberNode).getNumber();
						if (!pValidateOnly && !isInRange(lHexNumber, pSubType))
							throw new ExprEvalException(ProblemTexts.NUMBER_VARIABLE_OUT_OF_RANGE + lHexNumber,
									Problem.CATEGORY_EXPRESSION);
						pContainer.setDataTypeNode(lHexNumberNode);
					}
					else
						if ((lNodeClass == HexNode.class) && lContainerClass == ArrayNode.class) {
							// If container is an array
							ArrayNode lArrayNode = ((HexNode)pNode).getArrayNode();
							assign(lArrayNode, pContainer, pSubType, pMaxLength, pProblems, pValidateOnly, pDimension);
						}
						else {
							// Every remaining pair of node classes is rejected.
							throw new ExprEvalException(ProblemTexts.TYPES_ARE_INCOMPATIBLE, Problem.CATEGORY_EXPRESSION);
						}

		// The container class was read before the assignment; string results are truncated here,
		// while arrays were already limited in the copy loop.
		if (pMaxLength != -1) {

			if (lContainerClass == StringNode.class) {
				String lStringValue = ((StringNode) pContainer.getDataTypeNode()).getString();

				// For example, "abcdef" with pMaxLength 3 becomes a new StringNode "abc", so the
				// source node is left unchanged.
				if (lStringValue.length() > pMaxLength) {
					lStringValue = lStringValue.substring(0, pMaxLength);
					pContainer.setDataTypeNode(new StringNode(lStringValue));
				}
			}
			else {

				// For numbers, bools and other non-array values, a maxlength is reported as a
				// warning rather than an error.
				if (lContainerClass != ArrayNode.class)
					pProblems.add(new Problem(Problem.TYPE_WARNING, Problem.CATEGORY_MAXLENGTH,
							ProblemTexts.MAXLENGTH_HAS_NO_EFFECT));

			}

		}

	}

	/**
	 * Checks pNumber against the inclusive bounds of the subtype; SUBTYPE_NONE and any unknown
	 * subtype accept every value.
	 */
	private static boolean isInRange(long pNumber, int pSubType) {

		switch (pSubType) {

			case SUBTYPE_NONE:
				return true;
			case SUBTYPE_INT8:
				if (pNumber < Byte.MIN_VALUE)
					return false;

				if (pNumber > Byte.MAX_VALUE)
					return false;

				return true;
			case SUBTYPE_INT16:
				if (pNumber < Short.MIN_VALUE)
					return false;

				if (pNumber > Short.MAX_VALUE)
					return false;

				return true;
			case SUBTYPE_INT32:
				if (pNumber < Integer.MIN_VALUE)
					return false;

				if (pNumber > Integer.MAX_VALUE)
					return false;

				return true;
			case SUBTYPE_UINT8:
				if (pNumber < 0)
					return false;

				if (pNumber > 255)
					return false;

				return true;

			case SUBTYPE_UINT16:
				if (pNumber < 0)
					return false;

				// Character.MAX_VALUE - Character.MIN_VALUE is 65535, the largest uint16 value.
				if (pNumber > (Character.MAX_VALUE - Character.MIN_VALUE))
					return false;

				return true;

			case SUBTYPE_UINT32:
				if (pNumber < 0)
					return false;

				// Computed in long: 2147483647 - (-2147483648) = 4294967295, the largest uint32
				// value.
				if (pNumber > ((long) Integer.MAX_VALUE - (long) Integer.MIN_VALUE))
					return false;

				return true;

				default:
					return true;

		}

	}

	/**
	 * Gives the recursive assign a single read/write slot, whether that is the variable's value,
	 * one element of an ArrayNode or an index in a raw node array.
	 */
	private static interface DataTypeNodeContainer {

		public DataTypeNode getDataTypeNode();

		public void setDataTypeNode(DataTypeNode pNode);

		public DataTypeNode getElementsDefaultValue();
	}

	/**
	 * A slot in a raw array whose position is chosen by setIndex; nested recursion creates its own
	 * instance, so reusing one across a loop keeps positions separate.
	 */
	private static class ArrayContainer implements DataTypeNodeContainer {

		int aIndex;
		DataTypeNode[] aArray;
		DataTypeNode aElementsDefaultValue;

		public ArrayContainer(DataTypeNode[] pArray, DataTypeNode pElementsDefaultValue) {
			aArray = pArray;
			aElementsDefaultValue = pElementsDefaultValue;
		}

		@Override
		public DataTypeNode getDataTypeNode() {
			return aArray[aIndex];
		}

		@Override
		public void setDataTypeNode(DataTypeNode pNode) {
			aArray[aIndex] = pNode;
		}

		public void setIndex(int pIndex) {
			aIndex = pIndex;
		}

		@Override
		public DataTypeNode getElementsDefaultValue() {
			return aElementsDefaultValue;
		}
	}

	/**
	 * Parses a type such as "uint8[4]" and creates its default value, filling aDefaultValuesPerDimension.
	 */
	private NodeAndSubType createDataTypeNode(String pType) throws ExprEvalException {

		// Parses the type into a base name and bracket sizes, looks up the base default, and
		// builds the nested default value while filling aDefaultValuesPerDimension.
		Matcher lMatcher = PATTERN_TYPE.matcher(pType);

		if (lMatcher.matches()) {
			String lSimpleType = lMatcher.group(1);
			String lDimentions = lMatcher.group(2);

			if (lDimentions == null)
				lDimentions = "";

			ArrayList<Integer> lSizes = new ArrayList<Integer>();

			lMatcher = PATTERN_ARRAY_SIZE.matcher(lDimentions);

			while (lMatcher.find()) {
				String lSize = lMatcher.group(1);
				// An empty "[]" is recorded as size -1, which later yields an array with a null
				// value.
				lSizes.add(lSize == null ? -1 : Integer.parseInt(lSize));
			}

			NodeAndSubType lNodeAndSubType = createBasicDataTypeNode(lSimpleType);

			// A scalar type gives an empty size list, a length of 1, and only the base default at
			// index 0.
			aDefaultValuesPerDimension = new DataTypeNode[lSizes.size() + 1]; // one extra for the data type

			DataTypeNode lDefaultValue = createArrayDataTypeNode(lNodeAndSubType.aDataTypeNode, lSizes,
					aDefaultValuesPerDimension);
			return new NodeAndSubType(lDefaultValue, lNodeAndSubType.aSubType);
		}

		throw new ExprEvalException(ProblemTexts.NOT_A_VALID_TYPE + pType, Problem.CATEGORY_TYPE);
	}

	private static DataTypeNode createArrayDataTypeNode(DataTypeNode pBasicType, ArrayList<Integer> pSizes,
			DataTypeNode[] pDefaultValuesPerDimension)
					throws ExprEvalException {

		return createArrayDataTypeNode(pBasicType, pSizes, pSizes.size() - 1, pDefaultValuesPerDimension);
	}

	/**
	 * Recursively builds the array value for the given dimension; a size of -1 gives a null array.
	 */
	private static DataTypeNode createArrayDataTypeNode(DataTypeNode pBasicType, ArrayList<Integer> pSizes,
			int pDimension, DataTypeNode[] pDefaultValuesPerDimension) throws ExprEvalException {

		// When the dimensions are exhausted, the base default is recorded at index 0 and used
		// directly as the element.
		if (pDimension == -1) {
			pDefaultValuesPerDimension[0] = pBasicType;
			return pBasicType;
		}

		// Slot pDimension + 1 holds the empty array default for this level; it is rewritten with
		// an equal value at each visit.
		pDefaultValuesPerDimension[pDimension + 1] = new ArrayNode(null, pBasicType.getClass());

		int lSize = pSizes.get(pDimension);

		DataTypeNode[] lArray;

		// The last bracket pair is the outermost level: "uint8[2][3]" starts with size 3 and
		// yields 3 arrays of 2 elements each.
		if (lSize != -1) {
			lArray = new DataTypeNode[lSize];
			for (int i = 0; i < lArray.length; i++)
				lArray[i] = createArrayDataTypeNode(pBasicType, pSizes, pDimension - 1, pDefaultValuesPerDimension);

		}
		else {
			// An unsized level holds no elements, but the recursion still runs so that the lower
			// slots of the defaults table get filled.
			lArray = null;
			// still needed to fill in the default values of the lower dimensions
			createArrayDataTypeNode(pBasicType, pSizes, pDimension - 1, pDefaultValuesPerDimension);
		}

		return new ArrayNode(lArray, pBasicType.getClass());
	}

	private static NodeAndSubType createBasicDataTypeNode(String pType) throws ExprEvalException {

		// The shared map entry is returned as is, so every variable of that base type starts from
		// the same node instance.
		NodeAndSubType lBasicType = DEFAULT_VALUES.get(pType);

		if (lBasicType == null)
			throw new ExprEvalException(ProblemTexts.NOT_A_VALID_TYPE + pType, Problem.CATEGORY_TYPE);

		return lBasicType;
	}

	/**
	 * Pairs a default node with its numeric subtype, so a single lookup yields both.
	 */
	private static class NodeAndSubType {

		NodeAndSubType(DataTypeNode pDataTypeNode, int pSubType) {
			aDataTypeNode = pDataTypeNode;
			aSubType = pSubType;
		}

		DataTypeNode aDataTypeNode;
		int aSubType;
	}

}
