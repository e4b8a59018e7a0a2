package com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * This class represents a hex node.
 */
public class HexNode extends DataTypeNode {

    /**
     * The "Hex" string.
     */
    private static final String DATA_TYPE = "Hex";

    /**
     * The "0x00" string.
     */
    private static final String HEX_0x00 = "0x00";

    /**
     * The array node.
     */
    private ArrayNode aArrayNode = null;

    /**
     * The number node.
     */
    private NumberNode aNumberNode = null;

    /**
     * Create instance of hex node.
     *
     * @param aMatchName name for matched variable (type)
     * @param aValue     hex value, starting with a two character prefix
     */
    public HexNode(String aMatchName, String aValue) {
        super(aMatchName, aValue, DATA_TYPE);
        // Keep the prefix and upper-case the hex digits
        aNodeValue = aValue.substring(0, 2) + aValue.substring(2).toUpperCase();
        // createLong must run before createArray and after aNodeValue is set, since both read
        // getValue.
        createLong();
        createArray();
    }

    /**
     * Create instance of hex node.
     *
     * @param aValue hex value, starting with a two character prefix
     */
    public HexNode(String aValue) {
        super("HEX", aValue, DATA_TYPE);
        // Keep the prefix and upper-case the hex digits
        aNodeValue = aValue.substring(0, 2) + aValue.substring(2).toUpperCase();
        createLong();
        createArray();
    }

    /**
     * Create instance of hex with default value "0x00".
     */
    public HexNode() {
        super("HEX", HEX_0x00, DATA_TYPE);
        aNodeValue = HEX_0x00;
        // The default "0x00" sets the number directly instead of calling createLong; the result is
        // the same value 0.
        aNumberNode = new NumberNode(0);
        createArray();
    }

    /**
     * Validates the node.
     *
     * @return hex node and no problems
     */
    @Override
    public EvalValue validate() {
        return new EvalValue(this);
    }

    /**
     * Evaluates the node.
     *
     * @return hex node
     */
    @Override
    public EvalValue evaluate() {
        return new EvalValue(this);
    }

    /**
     * Get value of node.
     *
     * @return aNodeValue cast as string
     */
    public String getValue() {
        return (String) aNodeValue;
    }

    /**
     * Getter that return node value.
     */
    public String getHex() {
        return (String) aNodeValue;
    }

    /**
     * Gets the value as a number.
     *
     * @throws ExprEvalException if the value is too long for a number
     *
     * @return number value
     */
    public long getNumber() throws ExprEvalException {
        // The number form exists only for values short enough for createLong; longer hex strings
        // can still be compared as arrays.
        if (validAsNumber()) {
            return aNumberNode.getNumber();
        } else {
            String msg = "Can\u00c2\u00b4t convert '?' (to many bytes) to Number".replaceFirst("\\?", getValue());
            throw new ExprEvalException(msg, 1);
        }
    }

    /**
     * Gets the number node.
     *
     * @throws ExprEvalException if the value is too long for a number
     *
     * @return number node
     */
    public NumberNode getNumberNode() throws ExprEvalException {
        if (aNumberNode == null) {
            String msg = "Can\u00c2\u00b4t convert '?' (to many bytes) to Number".replaceFirst("\\?", getValue());
            throw new ExprEvalException(msg, 1);
        } else {
            return aNumberNode;
        }
    }

    /**
     * Gets the array node.
     *
     * @return array node
     */
    public ArrayNode getArrayNode() {
        return aArrayNode;
    }

    /**
     * Checks if aNumberNode is set.
     *
     * @return true or false depending on aNumberNode.
     */
    public boolean validAsNumber() {
        if (aNumberNode != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares this node with an array, hex, string or number node.
     *
     * @return true if the values are equal, false otherwise
     */
    @Override
    public boolean equals(DataTypeNode aNode) {

        boolean retValue = false;
        try {
            DataTypeNode node;
            node = replaceVariable(aNode);
            // Check data types
            if (!node.getClass().equals(ArrayNode.class) && !node.getClass().equals(HexNode.class)
                    && !node.getClass().equals(StringNode.class) && !node.getClass().equals(NumberNode.class)) {
                retValue = false;
            } else {
                retValue = true;
                // Check length on HexNode/ArrayNode
                if (node.getClass().equals(ArrayNode.class)) {
                    // The byte counts must match before the elements are compared, so the loop
                    // below never reads past the end of aNodes.
                    if (getArrayNode().getValue().length != ((ArrayNode) node).getValue().length) {
                        retValue = false;
                    } else {
                        retValue = true;
                    }
                } else if (node.getClass().equals(HexNode.class)) {
                    if (getArrayNode().getValue().length != ((HexNode) node).getArrayNode().getValue().length) {
                        retValue = false;
                    } else {
                        retValue = true;
                    }
                }
                if (retValue) {
                    if (node.getClass().equals(StringNode.class)) {
                        // A string is compared with the upper-cased hex text including its prefix,
                        // so "0xab" as a string does not match this node.
                        retValue = getHex().equals(((StringNode) node).getString());
                    } else {
                        // COMPARE NUMBER
                        if (node.getClass().equals(NumberNode.class)) {
                            // COMPARE THESE AS NUMBERS
                            if (validAsNumber()) {
                                // Hex-to-number comparison uses the decoded long, e.g. "0x0A"
                                // equals the number 10.
                                retValue = getNumber() == ((NumberNode) node).getNumber();
                            } else {
                                retValue = false;
                            }
                        } else {
                            // COMPARE ARRAYS
                            DataTypeNode[] aNodes = null;
                            if (node.getClass().equals(HexNode.class)) {
                                aNodes = ((HexNode) node).getArrayNode().getValue();
                            } else {
                                aNodes = ((ArrayNode) node).getValue();
                            }
                            for (int i = 0; i < getArrayNode().getValue().length; i++) {
                                // Each byte is compared as a NumberNode, element by element, and
                                // the loop stops at the first mismatch.
                                retValue = getArrayNode().getValue()[i].equals(aNodes[i]);
                                if (!retValue) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // catch value from replaceVariable
        } catch (ExprEvalException e) {
            // If the variable cannot be resolved, the nodes are treated as unequal rather than the
            // error being passed on.
            retValue = false;
        }

        return retValue;
    }

    /**
     * Returns the hex value.
     */
    @Override
    public String toString() {
        return getHex();
    }

    /**
     * Creates a array from hex value.
     */
    private void createArray() {
        // The bytes are turned into unsigned values 0 to 255, so "0xFF" becomes 255, not -1.
        int[] b = ByteUtils.signedByteToUnsignedByte(ByteUtils.decodeHex(getValue()));
        DataTypeNode[] aNodes = new DataTypeNode[b.length];
        for (int i = 0; i < b.length; i++) {
            aNodes[i] = new NumberNode(b[i]);
        }
        try {
            // If building the ArrayNode fails, aArrayNode stays null and later calls to
            // getArrayNode return null.
            aArrayNode = new ArrayNode(b);
        } catch (ExprEvalException e) {

        }
    }

    /**
     * Creates a long from hex value.
     */
    private void createLong() {
        // Only values with at most eight hex digits are kept as numbers
        if (getValue().length() < 11) {
            // A length below 11 allows the two-character prefix plus up to eight digits, e.g.
            // "0xFFFFFFFF" decodes to 4294967295 and fits a long.
            aNumberNode = new NumberNode(Long.decode(getValue()));
        }
    }
}
