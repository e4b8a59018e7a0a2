package com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.nodes.dataObjects.FileVersionNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

import java.util.HashMap;

/**
 * Script array node. After construction, aElementType gives the common element class and
 * aDimension gives the nesting depth. The value is either a DataTypeNode[] or the NullNode class
 * object for a typed but null array.
 */
public class ArrayNode extends DataTypeNode {
    private static final String DATA_TYPE = "Array";
    /**
     * Null until the array has been identified or is given explicitly.
     */
    private Class<?> aElementType = null;
    private int aDimension = 0;
    /**
     * True when any element was still an undefined variable or null at construction.
     */
    private boolean aHasUndefinedVar = false;

    /**
     * Create an array node. The provided elementType is used as the element type if nodeValue == null,
     * otherwise as the expected element type
     *
     * @param nodeValue
     *                   DataTypeNodes to populate the array
     * @param elementType
     *                   Elementtype used to indicate full dataType for empty arrays
     * @throws ExprEvalException
     *                   if arrays doesn't match dimension / type
     */
    public ArrayNode(DataTypeNode[] nodeValue, Class<?> elementType)
            throws ExprEvalException {
        // With a null nodeValue, this creates a one-dimensional null array of the given element
        // type, for example an uninitialised typed array.
        super("ARRAY", "[..]", DATA_TYPE);
        if (nodeValue != null) {
            // arrayIdentification also sets aElementType, aDimension and aHasUndefinedVar as side
            // effects.
            aNodeValue = arrayIdentification(nodeValue, elementType);
        } else {
            aElementType = elementType;
            aDimension = 1;
            // The NullNode class object, not an instance, is the null-array marker checked
            // throughout this class.
            aNodeValue = NullNode.class;
        }
    }

    /**
     * Create an array node given DataTypeNodes
     *
     * @param nodeValue
     *                   DataTypeNodes to populate the array
     * @throws ExprEvalException
     *                   if arrays doesn't match dimension / type
     */
    public ArrayNode(DataTypeNode[] nodeValue) throws ExprEvalException {
        super("ARRAY", "[..]", DATA_TYPE);
        // No expected type, so the element type is inferred purely from the elements.
        aNodeValue = arrayIdentification(nodeValue, null);
    }

    /**
     * Create a Byte Array
     * <p>
     *
     * @param byteArray
     *                   The byte array to be used in the array node
     * @throws ExprEvalException
     *                   if byteArray elements are not in range [0,255]
     */
    public ArrayNode(int[] byteArray) throws ExprEvalException {
        // Builds a uint8 array. For example, {0, 255} is accepted, while 256 or -1 throws before
        // any node is stored.
        super("ARRAY", "[..]", DATA_TYPE);
        DataTypeNode[] nodeValue = new DataTypeNode[byteArray.length];

        for (int i = 0; i < byteArray.length; ++i) {
            if (byteArray[i] <= -1 || byteArray[i] >= 256) {
                throw new ExprEvalException(
                        "Array elements must be numbers in range [0,255]", 1);
            }
            nodeValue[i] = new NumberNode(byteArray[i]);
        }
        // Elements are already NumberNodes, so identification yields a NumberNode array of
        // dimension 1.
        aNodeValue = arrayIdentification(nodeValue, NumberNode.class);
    }

    /**
     * Creates an empty ArrayNode based on the element data type and the array dimension
     *
     * @param elementType
     *                   Element type of the array
     * @param dimension
     *                   Dimension of the array
     */
    public ArrayNode(Class<?> elementType, int dimension) {
        super("ARRAY", "[..]", DATA_TYPE);
        aElementType = elementType;
        aDimension = dimension;
        // Dimensions below 1 are raised to 1, so 0 or negative still gives a one-dimensional
        // array.
        if (dimension < 1) {
            aDimension = 1;
        }
        aNodeValue = NullNode.class;
    }

    /**
     * Creates an empty ArrayNode of VarNodes
     */
    public ArrayNode() {
        // The formula "[]" differs from the "[..]" of the other constructors.
        super("ARRAY", "[]", DATA_TYPE);
        aElementType = VarNode.class;
        aDimension = 1;
    }

    @Override
    public boolean hasUndefinedVarChildren() {
        return aHasUndefinedVar;
    }

    /**
     * Checks the dimension of the array
     *
     * @return int Returns the dimension of the array
     */
    public int getDimension() {
        return aDimension;
    }

    /**
     * Checks the type of elements in the array
     *
     * @return Class representing the data type of the array elements
     */
    public Class<?> getElementType() {
        return aElementType;
    }

    /**
     * Get the value of the ArrayNode (the target)
     *
     * @return The ArrayNode value
     */
    public DataTypeNode[] getValue() {
        // The null array yields null here, while getLength() yields 0 and getBytes() an empty
        // array.
        if (aNodeValue.equals(NullNode.class)) {
            return null;
        }
        return (DataTypeNode[])aNodeValue;
    }

    /**
     * Checks if the target of the ArrayNode is null
     *
     * @return True if target is null
     */
    public boolean isNullArray() {
        if (aNodeValue.equals(NullNode.class)) {
            return true;
        }
        return false;
    }

    /**
     * Get the length of the array. Returns 0 for null array.
     *
     * @return Length of array.
     */
    public int getLength() {
        if (aNodeValue.equals(NullNode.class)) {
            return 0;
        }
        return ((DataTypeNode[])aNodeValue).length;
    }

    /**
     * Convert ArrayNode to byte values
     *
     * @return The byte values as int[]
     */
    public int[] getBytes() {
        // Each element is cast to NumberNode and truncated to int. Callers should check
        // validAsHex() first, because another element type fails the cast.
        if (aNodeValue.equals(NullNode.class)) {
            return new int[0];
        }

        int[] byteArray = new int[getValue().length];
        for (int i = 0; i < byteArray.length; ++i) {
            byteArray[i] = (int)((NumberNode)getValue()[i]).getNumber();
        }
        return byteArray;
    }

    /**
     * Checks if the target of the ArrayNode contains arrays as elements
     *
     * @return True if array dimension > 1
     */
    public boolean hasSubArrays() {
        if (aDimension > 1) {
            return true;
        }
        return false;
    }

    /**
     * Get an ArrayNode as the equivalent hex string
     *
     * @throws ExprEvalException
     *                   if value isn't a hex array (byte[])
     */
    public String getHex() throws ExprEvalException {
        // For example, elements {10, 255} become "0x0AFF": one uppercase two-digit pair per byte.
        if (validAsHex()) {
            return "0x"
                    + ByteUtils
                            .encodeHex(ByteUtils.unsignedByteToSignedByte(getBytes()))
                            .toUpperCase();
        }
        throw new ExprEvalException("Expression must be a hex (or uint8[])", 1);
    }

    /**
     * True only for a one-dimensional NumberNode array whose values all lie in 0..255. An empty or
     * null array of that type also qualifies, since its length is 0.
     */
    public boolean validAsHex() {
        if (NumberNode.class.equals(getElementType()) && getDimension() == 1) {
            for (int i = 0; i < getLength(); i++) {
                try {
                    if (((NumberNode)getValue()[i]).getNumber() < 0L
                            || ((NumberNode)getValue()[i]).getNumber() > 255L) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sets an element in the array (if the class type is the same and the index is within range)
     *
     * @param value
     *                   DataTypeNode to be set as element (of the same class type as the current element)
     * @param index
     *                   int index of the array
     */
    public void setElement(DataTypeNode value, int index) {
        // Replacement happens only in range and when the new value has exactly the same class as
        // the current element. Otherwise the call is silently ignored.
        if (index < getLength() && index >= 0
                && ((DataTypeNode[])aNodeValue)[index].getClass().equals(value.getClass())) {
            ((DataTypeNode[])aNodeValue)[index] = value;
        }
    }

    /**
     * Get the DataTypeNode value at the specified index
     *
     * @param index
     * @return DataTypeNode value at index
     */
    public DataTypeNode getElement(int index) {
        // Out-of-range indexes return null instead of throwing. Use evaluateIndex for a checked
        // lookup.
        if (index < getLength() && index >= 0) {
            return ((DataTypeNode[])aNodeValue)[index];
        }
        return null;
    }

    /**
     * Checks if two arrays are, semantically, the same
     *
     * @param toCompare
     *                   DataTypeNode to be compared
     * @return True only if both DataTypeNodes are arrays with the same length and the same elements
     */
    @Override
    public boolean equals(DataTypeNode toCompare) {
        try {
            // The other side may be a variable, so it is resolved before its type is checked.
            DataTypeNode node = replaceVariable(toCompare);

            // A HexNode compares as the byte array it wraps, so an array can equal a hex literal
            // of the same bytes.
            if (!node.getClass().equals(ArrayNode.class)
                    && !node.getClass().equals(HexNode.class)) {
                return false;
            }

            boolean otherNull = node.getClass().equals(ArrayNode.class) && ((ArrayNode)node).isNullArray();
            if (isNullArray() || otherNull) {
                return isNullArray() && otherNull;
            }

            if (node.getClass().equals(ArrayNode.class)) {
                if (getValue().length != ((ArrayNode)node).getValue().length) {
                    return false;
                }
            }

            if (node.getClass().equals(HexNode.class)) {
                if (getValue().length != ((HexNode)node).getArrayNode()
                        .getValue().length) {
                    return false;
                }
            }

            DataTypeNode[] resolvedArray = null;
            if (node.getClass().equals(HexNode.class)) {
                resolvedArray = (((HexNode)node).getArrayNode()).getValue();
            } else {
                resolvedArray = ((ArrayNode)node).getValue();
            }
            // Elements are compared pairwise in order. Both lengths were already checked to match.
            for (int i = 0; i < getValue().length; i++) {
                if (!getValue()[i].equals(resolvedArray[i])) {
                    return false;
                }
            }

        } catch (ExprEvalException e) {
            return false;
        }
        return true;
    }

    @Override
    public EvalValue evaluate() throws ExprEvalException {
        if (NullNode.class.equals(aNodeValue)) {
            return new EvalValue(new NullNode());
        }
        // Each element is evaluated, and a new ArrayNode is built from the results with the same
        // element type. That constructor runs identification again, so conversions are re-checked.
        DataTypeNode[] array = new DataTypeNode[getLength()];
        for (int i = 0; i < getLength(); ++i) {
            array[i] = getValue()[i].evaluate().getDataTypeNode();
        }

        return new EvalValue(new ArrayNode(array, aElementType));
    }

    @Override
    public EvalValue validate() {
        if (NullNode.class.equals(aNodeValue)) {
            return new EvalValue(new NullNode());
        }
        return new EvalValue(this);
    }

    /*
     * Identifies the elements in an array and returns validated array according to its children types and dimension
     */
    private DataTypeNode[] arrayIdentification(DataTypeNode[] value, Class<?> expectedClass) throws ExprEvalException {
        boolean onlyHexArrays = true;
        boolean onlyNumericHexArrays = true;
        boolean unbalancedDimensions = false;

        // Key set of subarray element types. The VarNode key marks a subarray that holds only
        // undefined elements.
        HashMap<Class<?>, Object> objectsFound = new HashMap<Class<?>, Object>();
        Class<?> foundClass = expectedClass;

        Object arrayType = null;
        int arrayCount = 0;
        int hexCount = 0;
        int undefinedCount = 0;
        int numberCount = 0;
        int boolCount = 0;
        int fileVersionCount = 0;
        int stringCount = 0;
        int dimension = 0;
        boolean foundNullArray = false;

        // validate array and children and collect info on the structure of the array
        EvalValue[] resultArray = new EvalValue[value.length];
        for (int i = 0; i < value.length; i++) {

            EvalValue result = null;
            // Expressions that depend on undefined variables are only validated. All other
            // expressions are evaluated, and the element is replaced by its constant result.
            if (value[i] instanceof ExpressionNode) {
                if (value[i].hasUndefinedVarChildren()) {
                    result = value[i].validate();
                } else {
                    result = value[i].evaluate();
                    // replace child.
                    value[i] = result.getDataTypeNode();
                }
            } else {
                result = value[i].validate();
            }
            DataTypeNode resultNode = result.getDataTypeNode();
            resultArray[i] = result;
            // Identify array
            if (resultNode instanceof ArrayNode) {
                arrayCount++;
                onlyHexArrays = onlyHexArrays
                        && ((ArrayNode)resultNode).validAsHex();

                // register element type of the subarray
                objectsFound
                        .put(((ArrayNode)resultNode).getElementType(), ((ArrayNode)resultNode).getElementType());

                // NULL arrays are checked afterwards, since they can be converted to all types
                if (dimension == 0) {
                    dimension = ((ArrayNode)resultNode).getDimension();
                } else {
                    if (dimension != ((ArrayNode)resultNode).getDimension()) {
                        if (!unbalancedDimensions) {
                            unbalancedDimensions = true;
                        }
                    }
                }
            } // Identify HexNode
            else if (resultNode instanceof HexNode) {
                hexCount++;
                onlyNumericHexArrays = onlyNumericHexArrays
                        && ((HexNode)resultNode).validAsNumber();
            } // Identify nullNode
            else if (resultNode instanceof NullNode) {
                undefinedCount++;
                // A null result coming from an ArrayNode is remembered, so an array of null arrays
                // still counts as two-dimensional.
                if (value[i] instanceof ArrayNode) {
                    foundNullArray = true;
                }
            } else if (resultNode instanceof VarNode) {
                undefinedCount++;
            } // Identify other allowed types
            else if (resultNode instanceof NumberNode) {
                numberCount++;
            } else if (resultNode instanceof StringNode) {
                stringCount++;
            } else if (resultNode instanceof BoolNode) {
                boolCount++;
            } else if (resultNode instanceof FileVersionNode) {
                fileVersionCount++;
            } else {
                // Only arrays, hex, null or undefined, number, string, bool and FileVersion
                // elements are allowed.
                throw new ExprEvalException("Not a valid type: "
                        + resultNode.getNodeName(), 1);
            }

        }

        // check type and convert only if necessary

        // case array in array
        if (arrayCount > 0) {// instead of adding restriction that arrays can't be mixed with other type.
            if (unbalancedDimensions) {
                throw new ExprEvalException(
                        "All subarrays must have same dimention", 1);
            }

            //if all elements are arrays
            if (arrayCount + undefinedCount == value.length) {
                // Instead of creating this object with arrayType we could throw exceptions earlier as soon as we detect failure

                Object toCheckUndefinedArrays = objectsFound.remove(VarNode.class);
                // arrays contain only undefined
                if (objectsFound.isEmpty() && toCheckUndefinedArrays != null) {
                    foundClass = checkElementType((Class<?>)toCheckUndefinedArrays,
                            expectedClass);
                }
                // arrays contain a single element type
                else if (objectsFound.size() == 1) {
                    foundClass = checkElementType((Class<?>)objectsFound.keySet()
                            .iterator().next(), expectedClass);
                    // arrays contain two different element types
                } else if (objectsFound.size() == 2) {
                    // if number and hex it is ok.
                    if (objectsFound.containsKey(NumberNode.class)
                            && objectsFound.containsKey(HexNode.class)) {
                        for (int i = 0; i < value.length; i++) {

                            if (value[i] instanceof ArrayNode
                                    && ((ArrayNode)value[i]).getElementType().equals(HexNode.class)) {
                                subArrayConvertion((ArrayNode)value[i],
                                        NumberNode.class);
                            }

                        }
                        foundClass = checkElementType(NumberNode.class, expectedClass);
                        // if string and hex it is ok.
                    } else if (objectsFound.containsKey(StringNode.class)) {
                        for (int i = 0; i < value.length; i++) {

                            if (value[i] instanceof ArrayNode
                                    && ((ArrayNode)value[i]).getElementType().equals(HexNode.class)) {
                                subArrayConvertion((ArrayNode)value[i],
                                        StringNode.class);
                            }

                        }
                        foundClass = checkElementType(StringNode.class, expectedClass);
                    } else {
                        throw new ExprEvalException(
                                "Illegal combination of elements in array", 1);
                    }
                    // arrays contain mixed elements.
                } else if (objectsFound.size() > 2) {
                    // With three or more types, only the presence of strings lets them merge.
                    // Without strings, foundClass stays as expectedClass.
                    if (objectsFound.containsKey(StringNode.class)) {
                        for (int i = 0; i < value.length; i++) {

                            if (value[i] instanceof ArrayNode
                                    && ((ArrayNode)value[i]).getElementType().equals(HexNode.class)) {
                                subArrayConvertion((ArrayNode)value[i],
                                        StringNode.class);
                            }

                        }
                        foundClass = checkElementType(StringNode.class, expectedClass);
                    }
                } else {
                    throw new ExprEvalException(
                            "Illegal combination of elements in array", 1);
                }

                // If array contain both subarrays and other node types
            } else if (arrayCount + undefinedCount + hexCount == value.length
                    && onlyHexArrays) {

                if (expectedClass != null && expectedClass != NumberNode.class) {
                    // With an expected hex type, literal byte subarrays become HexNodes.
                    // Expression elements are left untouched.
                    if (expectedClass == HexNode.class) {
                        for (int i = 0; i < value.length; i++) {
                            if (resultArray[i].getDataTypeNode() instanceof ArrayNode
                                    && !(value[i] instanceof ExpressionNode)) {
                                value[i] = new HexNode(
                                        ((ArrayNode)resultArray[i].getDataTypeNode()).getHex());
                            }
                        }
                    } else {
                        throw new ExprEvalException(
                                "Illegal combination of elements in array", 1);
                    }
                } else {
                    // Otherwise, literal hex elements are unwrapped to their byte arrays, and the
                    // element type becomes NumberNode.
                    for (int i = 0; i < value.length; i++) {
                        if (resultArray[i].getDataTypeNode() instanceof HexNode
                                && !(value[i] instanceof ExpressionNode)) {
                            value[i] = ((HexNode)resultArray[i].getDataTypeNode()).getArrayNode();
                        }
                    }
                    foundClass = NumberNode.class;
                }
            } // if array contain arrays and hex -> change to array of arrays
            else if (arrayCount + undefinedCount + hexCount == value.length) {
                // Some subarrays are not valid bytes, so hex elements must become number arrays,
                // and only a number or unspecified type is allowed.
                if (expectedClass != null && expectedClass != NumberNode.class) {
                    throw new ExprEvalException(
                            "Illegal combination of elements in array", 1);
                }
                for (int i = 0; i < value.length; i++) {
                    if (resultArray[i].getDataTypeNode() instanceof HexNode
                            && !(value[i] instanceof ExpressionNode)) {
                        value[i] = ((HexNode)resultArray[i].getDataTypeNode()).getArrayNode();
                    }
                }

                foundClass = checkElementType(NumberNode.class, expectedClass);

            } // Extra treatment on StringNodes
            else if (stringCount > 0 && onlyHexArrays) {
                if (expectedClass != null && expectedClass != StringNode.class) {
                    throw new ExprEvalException(
                            "Illegal combination of elements in array", 1);
                }
                arrayConvertion(value, resultArray, StringNode.class);
                foundClass = StringNode.class;
            } else {
                throw new ExprEvalException(
                        "All subarrays must have same dimention", 1);
            }

        }
        // case hex elements without subarrays
        else if (hexCount > 0) {
            // Only hex elements and undefined variables
            if (undefinedCount + hexCount == value.length) {
                // Hex becomes Hex
                if (expectedClass == null) {
                    foundClass = HexNode.class;
                } else if (expectedClass == HexNode.class) {
                    // do nothing
                } else if (expectedClass == StringNode.class) {
                    arrayConvertion(value, resultArray, StringNode.class);
                    foundClass = StringNode.class;
                } else {
                    throw new ExprEvalException(
                            "Illegal combination of elements in array", 1);
                }
            }
            // Hex and Number and Undefined elements
            else if (hexCount + numberCount + undefinedCount == value.length
                    && onlyNumericHexArrays) {
                if (expectedClass == null || expectedClass == NumberNode.class) {
                    arrayConvertion(value, resultArray, NumberNode.class);
                    foundClass = NumberNode.class;
                } else if (expectedClass == StringNode.class) {
                    arrayConvertion(value, resultArray, StringNode.class);
                    foundClass = StringNode.class;
                } else {
                    throw new ExprEvalException(
                            "Illegal combination of elements in array", 1);
                }
            }
            // Hex and string
            else if (stringCount > 0) {
                if (expectedClass != null && expectedClass != StringNode.class) {
                    throw new ExprEvalException(
                            "Illegal combination of elements in array", 1);
                }
                arrayConvertion(value, resultArray, StringNode.class);
                foundClass = StringNode.class;
            }
            //Hex and bools
            else if (boolCount + undefinedCount == value.length) {
                if (expectedClass != null && expectedClass != BoolNode.class) {
                    throw new ExprEvalException(
                            "Illegal combination of elements in array", 1);
                }
                arrayConvertion(value, resultArray, BoolNode.class);
                foundClass = BoolNode.class;
            }
            // Hex and FileVersions
            else if (fileVersionCount + undefinedCount == value.length) {
                if (expectedClass != null
                        && expectedClass != FileVersionNode.class) {
                    throw new ExprEvalException(
                            "Illegal combination of elements in array", 1);
                }
                arrayConvertion(value, resultArray, FileVersionNode.class);
                foundClass = FileVersionNode.class;
            }
            // Hex and other mixed elements
            else {
                throw new ExprEvalException(
                        "Illegal combination of elements in array", 1);
            }
        }
        else {
            // If no array
            // only undefined elements is array definition
            // for ex. uint8[] xx;
            if (undefinedCount == value.length) {
                foundClass = checkElementType(VarNode.class, expectedClass);
                // [undefined, bool] <-> [bool] BOOL
            } else if (boolCount + undefinedCount == value.length) {
                if (expectedClass == null) {
                    foundClass = BoolNode.class;
                } else if (expectedClass == StringNode.class) {
                    // Bools are converted to strings but foundClass keeps expectedClass, which is
                    // StringNode here.
                    arrayConvertion(value, resultArray, StringNode.class);
                } else if (expectedClass != BoolNode.class) {
                    throw new ExprEvalException(
                            "Illegal combination of elements in array", 1);
                } // if expectedClass is boolNode we do nothing.
                // [undefined, fileVersion] <-> [version] FILEVERSION
            } else if (fileVersionCount + undefinedCount == value.length) {
                if (expectedClass == null) {
                    foundClass = FileVersionNode.class;
                } else if (expectedClass == StringNode.class) {
                    arrayConvertion(value, resultArray, StringNode.class);
                } else if (expectedClass != FileVersionNode.class) {
                    throw new ExprEvalException(
                            "Illegal combination of elements in array", 1);
                } // if expectedClass is FileVersionNode we do nothing.
                // [undefined, number] <-> [number] NUMBER
            } else if (numberCount + undefinedCount == value.length) {
                if (expectedClass == null) {
                    foundClass = NumberNode.class;
                } else if (expectedClass == StringNode.class) {
                    arrayConvertion(value, resultArray, StringNode.class);
                } else if (expectedClass != NumberNode.class) {
                    throw new ExprEvalException(
                            "Illegal combination of elements in array", 1);
                } // if expectedClass NumberNode it's ok.
                // string
            } else {
                // Any remaining mix becomes a string array when strings appear or when no
                // non-string type was requested.
                if (stringCount > 0 || expectedClass == null || expectedClass == StringNode.class) {
                    arrayConvertion(value, resultArray, StringNode.class);
                    foundClass = StringNode.class;
                } else {
                    throw new ExprEvalException(
                            "Illegal combination of elements in array", 1);
                }
            }
        }
        // For example, subarrays of dimension 1 give 2, an array of only null arrays gives 2, and
        // a flat array gives 1.
        aDimension = 1 + (dimension > 0 ? dimension : (foundNullArray ? 1 : 0));// If array of null arrays then adjust dimension to 1
        aHasUndefinedVar = undefinedCount > 0;
        aNodeValue = value;
        aElementType = foundClass;
        // set parent node of the children.
        for (int i = 0; i < value.length; ++i) {
            value[i].setParentNode(this);
        }
        return value;
    }

    /*
     * Checks if both the expected and found classes are of the same expected type and raises an exception if they are not
     */
    private Class<?> checkElementType(Class<?> found, Class<?> expected) throws ExprEvalException {
        // With no expectation or an undefined one, the found type wins. A string expectation
        // accepts anything, since elements can be stringified.
        if (expected == null || expected.equals(VarNode.class)) {
            return found;
        }
        if (expected.equals(StringNode.class)) {
            return expected;
        }
        if (expected.equals(NumberNode.class) || expected.equals(HexNode.class)) {
            if (found.equals(NumberNode.class) || found.equals(HexNode.class) || found.equals(VarNode.class)) {
                return expected;
            }
            throw new ExprEvalException("Illegal combination of elements in array", 1);
        }
        if (expected.equals(BoolNode.class) && found.equals(BoolNode.class)) {
            return expected;
        }
        throw new ExprEvalException("Illegal combination of elements in array", 1);
    }

    /*
     * Call every node in array and convert to given type if possible.
     */
    private void arrayConvertion(DataTypeNode[] nodeArray, EvalValue[] resultArray, Class<?> targetClass) throws ExprEvalException {
        for (int i = 0; i < nodeArray.length; i++) {
            if (!(resultArray[i].getDataTypeNode() instanceof VarNode) && !(nodeArray[i] instanceof ExpressionNode)) {
                if (StringNode.class.equals(targetClass)) {
                    nodeArray[i] = new StringNode(resultArray[i].getString());
                } else if (NumberNode.class.equals(targetClass)) {
                    nodeArray[i] = new NumberNode(resultArray[i].getNumber());
                } else if (BoolNode.class.equals(targetClass)) {
                    nodeArray[i] = new BoolNode(resultArray[i].getBool());
                }
            }
        }
    }

    /*
     * Call every node in array and convert to given type if possible.
     * This method is different from arrayConvertion in such that it take DataTypeNode[] and
     * change the values for this instead of ArrayNode.value with ExpressionNodes.
     * This is due to that the child node is not in the ArrayNode.value but in the parent of
     * ArrayNode.
     *
     * This method cannot be merged with arrayConvertion because the converted containers are of
     * different class.
     */
    private void subArrayConvertion(ArrayNode subArray, Class<?> targetClass) throws ExprEvalException {
        DataTypeNode[] DataTypeNodeArray = subArray.toArray();
        for (int i = 0; i < DataTypeNodeArray.length; i++) {
            if (!(DataTypeNodeArray[i] instanceof VarNode) && !(DataTypeNodeArray[i] instanceof ExpressionNode)) {
                if (StringNode.class.equals(targetClass)) {
                    if (!(DataTypeNodeArray[i] instanceof StringNode)) {
                        DataTypeNodeArray[i] = new StringNode(new EvalValue(DataTypeNodeArray[i]).getString());
                    }
                } else if (NumberNode.class.equals(targetClass)) {
                    if (!(DataTypeNodeArray[i] instanceof StringNode)) {
                        DataTypeNodeArray[i] = new NumberNode(new EvalValue(DataTypeNodeArray[i]).getNumber());
                    }
                } else if (BoolNode.class.equals(targetClass)) {
                    if (!(DataTypeNodeArray[i] instanceof StringNode)) {
                        DataTypeNodeArray[i] = new BoolNode(new EvalValue(DataTypeNodeArray[i]).getBool());
                    }
                }
            }
        }
    }

    /**
     * Evaluate the DataTypeNode at the specified index
     *
     * @param index
     * @return EvalValue
     * @throws ExprEvalException
     *                   if given index is out of bounds
     */
    public EvalValue evaluateIndex(int index) throws ExprEvalException {
        // Unlike getElement, an out-of-range index throws. For example, index 5 gives the message
        // "Array index out of bounds '5' ".
        if (index < getLength() && index >= 0) {
            return getValue()[index].evaluate();
        } else {
            throw new ExprEvalException("Array index out of bounds '?' "
                    .replaceFirst("\\?", Integer.toString(index)), 1);
        }
    }

    /**
     * Returns the raw value, with no copy and no null-array check.
     */
    @Override
    public DataTypeNode[] toArray() {
        return (DataTypeNode[])aNodeValue;
    }

    @Override
    public String toString() {

        if (NullNode.class.equals(aNodeValue)) {
            return new NullNode().toString();
        }

        // Print as hex unless already written as arrays or if parent node is array of arrays
        if (validAsHex()
                && (getElementType().equals(HexNode.class) || !(getParentNode() instanceof ArrayNode))) {
            try {
                return getHex();
            } catch (ExprEvalException e) {
                // Do nothing
            }
        }

        // Falls back to brace form, for example {1,2,3}. Each element prints with its own
        // toString.
        StringBuilder str = new StringBuilder();
        str.append("{");
        for (int i = 0; i < getLength(); ++i) {
            if (i != 0) {
                str.append(",");
            }
            str.append(toArray()[i].toString());
        }
        str.append("}");
        return str.toString();
    }

}
