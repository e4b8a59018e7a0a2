package com.velnenor.cs.ma.client.script.expreval.nodes.dataTypes;

import com.velnenor.cs.ma.client.script.expreval.ExprEvalException;
import com.velnenor.cs.ma.client.script.expreval.nodes.DataTypeNode;
import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

/**
 * This class represents a boolean node.
 */
public class BoolNode extends DataTypeNode {

    /**
     * The "Bool" string.
     */
    private static final String DATA_TYPE = "Bool";

    /**
     * Create instance of boolean node.
     *
     * @param aMatchName name for matched variable (type)
     * @param aValue     bool value. Only "true" gives true, any other value gives false.
     */
    public BoolNode(String aMatchName, String aValue) {
        // Only the exact lower-case "true" gives true; "TRUE", "True" and " true" all give false,
        // and a null aValue throws a NullPointerException here.
        super(aMatchName, aValue, DATA_TYPE);
        // evaluate aValue to boolean
        if (aValue.equals("true")) {
            aNodeValue = true;
        } else {
            aNodeValue = false;
        }
    }

    /**
     * Create instance of boolean node.
     *
     * @param aValue bool value.
     */
    public BoolNode(boolean aValue) {
        super("BOOL", Boolean.toString(aValue), DATA_TYPE);
        aNodeValue = aValue;
    }

    /**
     * Create instance of boolean node with default value "false".
     */
    public BoolNode() {
        super("BOOL", Boolean.toString(false), DATA_TYPE);
        aNodeValue = false;
    }

    /**
     * Validates the node.
     *
     * @return boolean node and no problems
     */
    @Override
    public EvalValue validate() {
        return new EvalValue(this);
    }

    /**
     * Evaluates the node.
     *
     * @return boolean node
     */
    @Override
    public EvalValue evaluate() {
        return new EvalValue(this);
    }

    /**
     * Get value of node.
     *
     * @return aNodeValue cast as boolean
     */
    public boolean getValue() {
        return (Boolean) aNodeValue;
    }

    /**
     * Getter that return node value.
     */
    public boolean getBool() {
        return getValue();
    }

    /**
     * Compares this node with aNode as booleans.
     */
    @Override
    public boolean equals(DataTypeNode aNode) {

        boolean retValue = false;
        try {
            DataTypeNode node;
            // replaceVariable may throw ExprEvalException; that case is handled in the catch
            // below, not as a mismatch.
            node = replaceVariable(aNode);
            // If still a var that means that the var was not found
            if (node instanceof VarNode) {
                retValue = false;
            } else {
                // check if node value is the same
                boolean tempBool = node.evaluate().getBool();
                // aNodeValue holds a boxed Boolean, so equals compares values, not identity.
                if (!aNodeValue.equals(tempBool)) {
                    retValue = false;
                } else {
                    retValue = true;
                }

            }
            // catch method from replaceVariable
        } catch (ExprEvalException e) {
            // If our node is JUST a string, then let the string node compare
            if (aNode instanceof StringNode) {
                // The comparison is handed to the string node, so a BoolNode and a StringNode give
                // the same result whichever side starts it.
                retValue = aNode.equals(this);
            } else {
                retValue = false;
            }
        }

        return retValue;
    }

    /**
     * Returns the boolean value as text.
     */
    @Override
    public String toString() {
        return Boolean.toString(getBool());
    }
}
