package com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * This class represents a number node.
 */
public class NumberNode extends DataTypeNode {

    /**
     * The "Number" string.
     */
    private static final String DATA_TYPE = "Number";

    /**
     * Create instance of number node.
     *
     * @param aMatchName name for matched variable (type)
     * @param aValue     number value.
     */
    public NumberNode(String aMatchName, String aValue) {
        super(aMatchName, aValue, DATA_TYPE);
        // Long.valueOf throws NumberFormatException for text that is not a decimal long, including
        // values beyond the range of a long.
        aNodeValue = Long.valueOf(aValue);
    }

    /**
     * Create instance of number node.
     *
     * @param aValue number value.
     */
    public NumberNode(long aValue) {
        super("NUMBER", String.valueOf(aValue), DATA_TYPE);
        aNodeValue = aValue;
    }

    /**
     * Create instance of number with default value "0".
     */
    public NumberNode() {
        super("NUMBER", String.valueOf(0), DATA_TYPE);
        aNodeValue = 0L;
    }

    /**
     * Validates the node.
     *
     * @return number node and no problems
     */
    @Override
    public EvalValue validate() {
        return new EvalValue(this);
    }

    /**
     * Evaluates the node.
     *
     * @return number node
     */
    @Override
    public EvalValue evaluate() {
        return new EvalValue(this);
    }

    /**
     * Get value of node.
     *
     * @return aNodeValue cast as long.
     */
    public long getValue() {
        return (Long) aNodeValue;
    }

    /**
     * Getter that return node value.
     */
    public long getNumber() {
        return getValue();
    }

    /**
     * Compares this node with aNode as numbers.
     */
    @Override
    public boolean equals(DataTypeNode aNode) {

        boolean retValue = false;
        try {
            DataTypeNode node;
            node = replaceVariable(aNode);
            // If still a var that means that the var was not found
            if (node instanceof VarNode) {
                retValue = false;
            } else {
                // The other node is read through its evaluated number, so a HexNode that is too
                // long throws, and that exception leads to the string fallback or to false.
                long tempNumber = node.evaluate().getNumber();
                if (getValue() != tempNumber) {
                    retValue = false;
                } else {
                    retValue = true;
                }
            }
            // catch method from replaceVariable
        } catch (ExprEvalException e) {
            // If our node is JUST a string, then let the string node compare
            if (aNode instanceof StringNode) {
                // Comparison with a string node is handed to that node, so the result matches
                // StringNode.equals.
                retValue = aNode.equals(this);
            } else {
                retValue = false;
            }
        }

        return retValue;
    }

    /**
     * Returns the number as text.
     */
    @Override
    public String toString() {

        return String.valueOf(getNumber());
    }
}
